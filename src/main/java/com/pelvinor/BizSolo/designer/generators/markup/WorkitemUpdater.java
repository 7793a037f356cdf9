package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * WorkItemUpdater is an abstract EntityUpdater that allows one to design an
 * updater for some generic workitem-based screen, like data entry or pre-
 * actions.
 */

public abstract class WorkitemUpdater extends EntityUpdater {
    //To be able to recognize the workitem-specific jsp elements, we need
    //several new static variables and methods.

    public static final String INSTRUCTION_INFO = "instruction";
    public static final String TASK_PRIORITY = "priority";


    public static final String START_DATE = "startDate";
    public static final String DUE_DATE = "dueDate";

    public static final String BIZSITE_PREFIX_HTML = "bizsite_";
    public static final String BIZSITE_PREFIX_JSP = "BIZSITE_";
    public static final String LABEL_SUFIX = "_LABEL";

    //The vector of found entity nodes, filled by getOldEntities.
    protected Vector entityNodes;
    protected Searcher entitySearcher;

    //The table that receives instruction entities.
    protected Node ancestor;
    //The row that receives all other entities.
    protected Node second_tr;



    /**
     * This inits the WorkItemUpdater with the generic entity array described in
     * EntityUpdater, and a workitem-specific searcher that will locate 
     * the entity nodes in a page.
     *@param document the current entire DOM
     *@param newEntities an array containing Objects representing new entities
     *@param entitySearcher a concrete implementation of Searcher, whose
     *                      predicate should return true for the entity nodes.
     */
    public WorkitemUpdater(Node document, Object[] newEntities, Searcher
            entitySearcher) {
        super(document, newEntities);
        this.entitySearcher = entitySearcher;
    }

    /**
     * Get the entity name from the passed node. If the passed node is not an
     * entity, return null.
     *@param n the node to test
     *@return the name or null in case of failure
     */
    protected abstract String entityNameFromNode(Node n);

    /**
     * Return the elementary node of an entity container: for a labeled field,
     * this is the label; for an unlabeled field with a banner, this should be
     * the first <tr> inside the banner element of the parent table.
     *@param n the entity container node
     *@return the node or null if there is none
     */
    protected abstract Node elementaryEntityNode(Node n);

    /** 
     * Create a node containing an entity table row --- a tr
     * containing an instruction or property table entitry containing
     * the fullName attribute in a td.
     * 
     *@return the newly created node
     */

    protected abstract Node newEntityNode(Object entity);

    protected abstract Matcher entityMatcher(String entityName);

    abstract protected Node getMandatoryAncestor();

    abstract protected String getMandatoryAncestorName();

    abstract protected Node getStartUnderMandatoryAncestor(Node mandatoryAs);

    /**
     * Uses the entity searcher to find all entities in the document, keeps
     * them in entityNodes, and matches each of them to build the list of
     * entity patterns.
     *@return the patterns of the entities found in the page, or null if
     *        there is no document
     */

    protected Collection getOldEntities() {

        if (document == null) return null;

        // ancestorMissing and findSecondTr read entityNodes directly, so this must run before
        // them.
        entityNodes = findEntities(document);

        return findContextEntities(entityNodes);

    }

    private Vector findEntities(Node ancestor) {
        //Find the nodes that contain this page's entities
        SearchVisitor sv = new SearchVisitor(entitySearcher);
        ancestor.accept(sv);
        Vector nodes = sv.getFoundNodes();
        Console.log(Console.LOG_ERR, this, "Found " + nodes.size()
                + " entities");
        return nodes;
    }


    //After finding the nodes, we match each one against the matcher for
    //its entity name and collect the resulting patterns.
    private Collection findContextEntities(Vector entities) {

        if (entities == null) return null;

        List list = new ArrayList(entities.size());

        for (int i = 0; i < entities.size(); i++) {

            // Every node the entity searcher accepts must be an ElementNode, or this cast fails.
            ElementNode en = ((ElementNode)entities.get(i));
            Matcher matcher = entityMatcher(entityNameFromNode(en));

            // The pattern is added whether or not the match succeeded; matched() is only logged.
            matcher.match(en);
            list.add(matcher.getPattern());
            Console.log(Console.LOG_ERR, this, "Context entity "
                    + matcher.getPattern() + " matched: "
                    + matcher.matched());
        }

        return list;

    }

    protected Object[] getOldEntitiesArray() {
        return null;
    }

    /**
     * Does nothing; the ancestor is located or built in ancestorMissing.
     */
    protected void insertAncestor() {

    }

    /**
     * Removals make no assumptions about entities, so all is done here is
     * the accept to a RemoveVisitor.
     *@param entity a DOM Element pointing to an Entity.
     */
    protected void removeEntity(Object entity) {
        ((Node)entity).accept(new RemoveVisitor());
    }

    /**
     * Builds the node for the new entity and, unless a matching old entity
     * is already in the page, transfers its children into the ancestor for
     * that entity.
     *@param newEntity the name of the entity to insert.
     */
    protected void insertEntity(Object newEntity) {

        // A null node means the entity is skipped, with nothing logged or inserted.
        Node newEntityNode = newEntityNode(newEntity);

        if (newEntityNode == null)
            return;

        Console.log(Console.LOG_ERR, this, "Looking for " + newEntity
                + "... ");

        if (!memberOfOldEntities(newEntity)) {
            Console.log(Console.LOG_ERR, this, "does not exist, inserting");
            //Transfer the children to this ancestor
            entityAncestor(newEntity).transferChildrenAt(newEntityNode, 0);

        } else {
            Console.log(Console.LOG_ERR, this, "is there");
        }
    }



    protected boolean entityEquals(Object oldEntity, Object newEntity) {

        // Assumes newEntity is a String and oldEntity a Node. Case is ignored, so "Priority"
        // equals "priority". A null name from entityNameFromNode gives false.
        return ((String)newEntity).equalsIgnoreCase(entityNameFromNode
                ((Node)oldEntity));

    }

    /**
     * Instructions go into the ancestor table, all other entities into the
     * second tr.
     *@param entityName the name of the entity
     *@return the node that receives that entity
     */
    protected Node entityAncestor(Object entityName) {

        // Case is ignored, so "Instruction" goes to ancestor. Every other name, including unknown
        // ones, goes to second_tr.
        if (INSTRUCTION_INFO.equalsIgnoreCase((String)entityName)) return
                ancestor;
        else return second_tr;

    }

    /**
     * Locates the ancestor for the entities: first as the common table
     * ancestor of the entity nodes, then heuristically from each entity
     * node, and otherwise builds it under the mandatory ancestor.
     *@return true only if there are neither entity nodes nor new entities
     */
    protected boolean ancestorMissing() {


        Console.log(Console.LOG_ERR, this, "newEntities : ");
        // newEntities must not be null; its length also decides the result when the page has no
        // entities.
        for (int i = 0; i < newEntities.length; i++) {
            Console.log(Console.LOG_ERR, this, newEntities[i]);
        }

        // Every path that returns false has already assigned ancestor and second_tr. Only the
        // empty case returns true and leaves them unchanged.
        if (!entityNodes.isEmpty()) {
            if (findCommonAncestor(getMandatoryAncestorName())) {
                return false;
            }

            else {
                if (heuristicFindMandatoryAncestor(entityNodes,
                        getMandatoryAncestorName())) {
                    return false; //found it already
                } else {
                    buildAncestor(getMandatoryAncestor());
                    return false;
                }

            }
        } else {
            // With no entities on the page and none to add, nothing needs a home, so nothing is
            // built.
            if (newEntities.length == 0) {
                return true;
            } else {
                buildAncestor(getMandatoryAncestor());
                return false;
            }
        }

    }

    //For each entity node inside the mandatory ancestor, take the nearest
    //table ancestor inside that tag; the first one found wins.
    private boolean heuristicFindMandatoryAncestor(Vector entities,
            String mandatoryName) {

        if (entities == null)
            return false;

        //Find the mandatory ancestor, and from there go to the nearest
        //table ancestor inside it
        for (int i = 0; i < entities.size(); i++) {

            // Entity nodes outside the mandatory tag are skipped.
            Node form = NodeUtil.findAncestorNamed(mandatoryName, (Node)
                    entities.get(i));
            if (form != null) {
                //Find the immediate descendant instruction-like table
                ancestor = NodeUtil.findTableAncestorInNamedTag((Node)
                        entities.get(i), mandatoryName);
                //Create or find a tr inside that table
                second_tr = findSecondTr(ancestor);

                if (ancestor != null)
                    return true;

            }
        }

        return false;
    }

    //Last resort: find or insert a table for the entities under the
    //mandatory ancestor.
    protected void buildAncestor(Node mandatoryAncestor) {

        //Find where to start under the mandatory ancestor
        Node first_table = getStartUnderMandatoryAncestor(mandatoryAncestor);

        //Search for an ancestor table that is "only empty trs and tds".
        if (first_table != null) {
            ancestor = first_table.findDescendant(new Searcher() {

                // Character data children, such as whitespace between rows, are ignored. Any other
                // child must be a tr that itself holds only character data.
                private boolean hasOnlyEmptyTrChildren(Node node) {
                    for (int i = 0; i < node.getChildrenCount(); i++) {
                        if (!(node.getChildAt(i) instanceof CharDataNode)) {
                            if (!(node.getChildAt(i)).isNamed("tr")) {
                                return false;
                            } else {
                                if (!NodeUtil.hasOnlyCharDataChildren(node.
                                        getChildAt(i)))
                                    return false;

                            }

                        }
                    }
                    return true;
                }

                // A table qualifies if it holds only character data, or only empty rows as defined
                // above.
                public boolean predicate(Node node) {
                    return node.isNamed("table") &&
                            (NodeUtil.hasOnlyCharDataChildren(node) ||
                            this.hasOnlyEmptyTrChildren(node));
                }

                public boolean accumulate() {
                    return false;
                }

            });
            //No suitable table was found, so insert one.
            if (ancestor == null)
                ancestor = NodeUtil.insertEntityTable(first_table, NodeUtil.
                        buildEntityTableRowNode());
        } else
            ancestor = NodeUtil.insertEntityTable(mandatoryAncestor, NodeUtil.
                    buildEntityTableNode());

        // Runs for both the found table and the inserted one, so second_tr always follows the
        // final ancestor.
        second_tr = findSecondTr(ancestor);
    }

    //Take the nearest common table ancestor of all entity nodes inside the
    //mandatory tag.
    private boolean findCommonAncestor(String mandatoryName) {

        //Find the nearest common ancestor table and define ancestor node
        ancestor = NodeUtil.findCommonTableAncestorInNamedTag(entityNodes,
                mandatoryName);

        //Find the second tr inside the ancestor table
        second_tr = findSecondTr(ancestor);

        // Reports only whether a table was found. second_tr is null whenever ancestor is null.
        return ancestor != null;
    }

    private Node findSecondTr(Node ancestor) {

        if (ancestor == null)
            return null;

        //Prefer the tr of an existing non-instruction entity, then an
        //empty tr in the ancestor, and otherwise add a new tr.
        Node second_tr = findSecondTrAncestor(entityNodes);
        if (second_tr == null)
            second_tr = ancestor.findDescendant(NodeUtil.getEmptySearcher(
                    "tr"));
        if (second_tr == null)
            second_tr = ancestor.transferElement(NodeUtil.parseDocument(
                    "<tr></tr>"));

        return second_tr;
    }

    /**
     * Returns the first non-instruction entity whose elementary node sits in a tr. Instruction
     * entities are skipped because they belong in ancestor.
     */
    private Node findSecondTrAncestor(Vector entityNodes) {

        for (int i = 0; i < entityNodes.size(); i++) {
            //Only non-instruction entities are considered
            if (!INSTRUCTION_INFO.equalsIgnoreCase(entityNameFromNode((Node)
                    entityNodes.get(i)))) {
                Node node = elementaryEntityNode((Node)entityNodes.get(i));
                Node ancestor = NodeUtil.findAncestorNamed("tr", node);
                if (ancestor != null)
                    return ancestor;
            }
        }
        return null;
    }

}

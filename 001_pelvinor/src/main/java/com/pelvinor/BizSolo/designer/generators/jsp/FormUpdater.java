/*
 * Reconciles a page's markup tree with the current dataslots, leaving out workitem dataslots
 * (names starting with "bizsite_" or "workitemName"). It finds the bizsolo:getDS tags, wraps each
 * in a table-row pattern labelled with the localized name, and finds or builds the form and table
 * that hold them. Then it inserts, replaces or leaves each dataslot presentation. getOldEntities
 * fills dataslotNodes; ancestorMissing, insertEntity and checkAttributes read it later. The form
 * and dataslotAncestor fields are set as side effects of the container search and reused
 * afterwards. postProcessing wraps a missing form, body and html around the container, then runs
 * checks that align instructions, buttons, heads, scripts, links and XSL tags with markup
 * generated by BL_JSPGen.
 */
package com.pelvinor.BizSolo.designer.generators.jsp;

import com.pelvinor.BizSolo.Server.BL_JSPGen;
import com.pelvinor.BizSolo.Server.Ds;
import com.pelvinor.BizSolo.Server.DsFormatInfo;
import com.pelvinor.BizSolo.Server.Page;
import com.pelvinor.BizSolo.beans.UtilityBean;
import com.pelvinor.BizSolo.designer.generators.markup.CharDataNode;
import com.pelvinor.BizSolo.designer.generators.markup.Console;
import com.pelvinor.BizSolo.designer.generators.markup.DocumentNode;
import com.pelvinor.BizSolo.designer.generators.markup.ElementNode;
import com.pelvinor.BizSolo.designer.generators.markup.ElementSearcher;
import com.pelvinor.BizSolo.designer.generators.markup.EntityUpdater;
import com.pelvinor.BizSolo.designer.generators.markup.JspNode;
import com.pelvinor.BizSolo.designer.generators.markup.Matcher;
import com.pelvinor.BizSolo.designer.generators.markup.Node;
import com.pelvinor.BizSolo.designer.generators.markup.NodeUtil;
import com.pelvinor.BizSolo.designer.generators.markup.PatternNode;
import com.pelvinor.BizSolo.designer.generators.markup.RemoveVisitor;
import com.pelvinor.BizSolo.designer.generators.markup.SearchVisitor;
import com.pelvinor.BizSolo.designer.generators.markup.Searcher;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Retrieves dataslot presentation tags from the input markup,
 * calculates the XOR of the dataslots in the input markup and the dataslots
 * retrieved from the server, then adds or removes dataslot presentations
 * from the document.
 *
 * This class does it for all dataslots except the ones from the workitem.
 */

public class FormUpdater extends EntityUpdater {
    /**
     * Element name that marks one dataslot presentation. Its name attribute holds the dataslot
     * name, and its required attribute is compared with the format info by dataslotChanged.
     */
    public static final String DSGET_TAG = "bizsolo:getDS";
    public static final String DSGET_NAME_ATTR = "name";
    public static final String DSGET_REQUIRED_ATTR = "required";
    public static final String INSTRUCTION_TAG = "bizsolo:pageInstruction";
    /**
     * Container that buildAncestorInForm inserts when the form has no table holding only character
     * data.
     */
    public static final String EMPTY_DS_TABLE = "\n<table  border=\"0\" class=\"ApSegDataTbl\">\n</table>\n";



    /**
     * Supplies localized labels and the generated markup strings that are parsed into node trees.
     */
    protected BL_JSPGen jspgen;
    /**
     * Supplies the page type, the description used as page instruction, and page-level format info
     * per dataslot.
     */
    protected Page     page;


    /** The node where a new pattern is to be added, a parent of dataslot pattern nodes */
    protected Node dataslotAncestor;
    /** The form where dataslots are located */
    protected Node form;

    /** The dataslot tags found in the document, without the workitem ones */

    protected Vector dataslotNodes;

    /**
     * Determines whether the specified dataslot name is from the workitem.
     *
     * @param dsName  the dataslots name to check
     * @return  true for dataslots from the workitem
     */
    public static boolean isWorkitemDataslot(String dsName) {
        // Both helpers return false for null, so a null name is never a workitem dataslot.
        return isBizsiteWorkiteminfo(dsName) ||
               isWorkitemName(dsName);
    }

    /**
     * Case-sensitive prefix test: "bizsite_priority" gives true, "Bizsite_priority" gives false.
     */
    public static boolean isBizsiteWorkiteminfo(String dsName) {
        if (dsName != null)
            return dsName.startsWith("bizsite_");
        else
            return false;
    }

    /**
     * A prefix test, so "workitemNameOld" also counts as a workitem dataslot.
     */
    public static boolean isWorkitemName(String dsName) {
        if (dsName != null)
            return dsName.startsWith("workitemName");
        else
            return false;
    }


    /**
     * Null when no getDS element is found under the node.
     */
    public static String dataslotNameFromNode(Node node) {
        ElementNode e = elementaryDataslotNode(node);
        return (e != null) ? e.getAttributeValue(DSGET_NAME_ATTR) : null;
    }

    /**
     * For a PatternNode only the subtree matched as DSGET_TAG is searched; any other node is
     * searched below itself. The found node is cast to ElementNode.
     */
    public static ElementNode elementaryDataslotNode(Node n) {
        ElementNode ds = null;
        if (n instanceof PatternNode) {
            PatternNode r = (PatternNode) n;
            Node rootOfTag = r.getMatchNamed(DSGET_TAG);
            if (rootOfTag != null)
                ds = (ElementNode) NodeUtil.findDescendantNamed(DSGET_TAG, rootOfTag);
        } else {
             ds = (ElementNode) NodeUtil.findDescendantNamed(DSGET_TAG, n);
        }
        return ds;
    }


    /**
     * The markup tree and new entities go to EntityUpdater; the generator and page stay here for
     * the later markup steps.
     */
    public FormUpdater(
        Node oldDocument,
        Object[] newEntities,
        BL_JSPGen jspgen,
        Page page)
    {
        super(oldDocument, newEntities);
        this.jspgen = jspgen;
        this.page = page;
    }

    /**
     * Sets dataslotNodes as a side effect, and later steps rely on it. Returns null when there is
     * no document or no non-workitem getDS tag, which keeps the old-entity collection null.
     */
    protected Collection getOldEntities() {
        if (document == null) return null;
        dataslotNodes = findDescendantDataslots(document);
        return findContextDataslots(dataslotNodes);
    }

    /**
     * Produces one row pattern per dataslot tag, in document order.
     */
    private Collection findContextDataslots(Vector dsNodes) {
        if (dsNodes == null) return null;
        ArrayList contextDss = new ArrayList(dsNodes.size());
        for(int i= 0; i< dsNodes.size(); i++) {
            ElementNode dataslot = (ElementNode) dsNodes.get(i);
            String dataslotName = dataslotNameFromNode(dataslot);
            Matcher dsMatcher = matchDataslot(dataslotName, dataslot);

            // The pattern is added whether or not the match succeeded. When neither template
            // matched, this is the pattern of the last template tried.
            contextDss.add(dsMatcher.getPattern());

            // Logged at error level even though it reports normal progress.
            Console.log(Console.LOG_ERR, this, "Context entity " + dsMatcher.getPattern() + " matched: " + dsMatcher.matched());
        }
        return contextDss;
    }

    /**
     * Find the first matching pattern for dataslot presentation
     */
    protected Matcher matchDataslot(String name, ElementNode dataslot) {
        // Row templates where {0} becomes the localized label. The variant with an empty span
        // after the label is tried first, so it wins when both would match.
        String[] dataslotPatterns = {
            "<tr><td>{0}<span></span></td><td><?pattern expression=\"*\" focus=\"true\"></?pattern></td></tr>",
            "<tr><td>{0}</td><td><?pattern expression=\"*\" focus=\"true\"></?pattern></td></tr>"
            };
        // Never null on return, because the template array is not empty. When nothing matched, the
        // last matcher tried is returned.
        Matcher m = null;
        for (int i=0; i<dataslotPatterns.length; i++) {
            m = createDataslotMatcher(dataslotPatterns[i], name);
            m.match(dataslot);
            if (m.matched()) return m;
        }
        return m;
    }

    /**
     * Create a dataslot matcher
     */
    private Matcher createDataslotMatcher(String patternFormat, String name) {
        // The label is a format argument, so quotes or braces in it are not interpreted. Example:
        // label "Amount" with the second template gives "<tr><td>Amount</td><td>…</td></tr>".
        String pattern = MessageFormat.format(patternFormat, jspgen.getLocalizedLabel(name));
        return new BizSoloDataslotMatcher(pattern);
    }

    /*
     * Removes from the collection of context dataslots all the dataslots,
     * which are from the workitem
     */
    private static Vector filterDataslots(Vector dataslots) {
        // Removes entries through the iterator, so the given Vector itself is shrunk and then
        // returned. Every entry must be an ElementNode.
        for (Iterator iter = dataslots.iterator(); iter.hasNext();) {
            ElementNode dataslot = (ElementNode) iter.next();
            String dsName = dataslot.getAttributeValue("name");
            if (isWorkitemDataslot(dsName))
                iter.remove();
        }
        return dataslots;
    }

    /**
     * Finds the bizsolo dataslot tags below the node, except the
     * workitem ones; null when there are none.
     */
    private Vector findDescendantDataslots(Node n) {
      // Collects every DSGET_TAG element anywhere under n before any filtering.
      SearchVisitor v = new SearchVisitor(new ElementSearcher(DSGET_TAG));
      n.accept(v);

      //Find the dataslot presentations and filter the workitem dataslots
      Vector dsNodes = filterDataslots(v.getFoundNodes());

      Console.log(Console.LOG_ERR, this, "Found " + v.getFoundNodes().size() + " BS DS");

      // Null rather than an empty Vector, because callers such as ancestorMissing test for null.
      return (dsNodes.size() != 0) ? dsNodes : null;
    }

    /**
     * The container's children serve as the old entities. This depends on dataslotAncestor having
     * been set by ancestorMissing or by heuristicFindForm.
     */
    protected Object[] getOldEntitiesArray() {
        return dataslotAncestor.getChildren();
    }

    /**
     * Starting from the common ancestor of the dataslot tags, the nearest table or form within a
     * form decides the container. A table inside a form is used as is. A form gets a table chosen
     * or created inside it. Anything else falls back to buildAncestor.
     */
    protected Node findDataslotAncestor() {
        Node commonAncestor = findRealDataslotAncestor();

        // Find a table ancestor relative to form
        Node tableAncestor = NodeUtil.findTableAncestorInNamedTag(commonAncestor, "form");
        if (tableAncestor == null)
            return buildAncestor();

        // A table whose ancestors include no form falls through to buildAncestor.
        if (tableAncestor.isNamed("table")) {
            form = NodeUtil.findAncestorNamed("form", tableAncestor);
            if (form != null)
                return tableAncestor;
        } else if (tableAncestor.isNamed("form")) {
            // The form is recorded because the check methods in postProcessing work on it.
            form = tableAncestor;
            return buildAncestorInForm(tableAncestor);
        }

        // Otherwise build an ancestor, inserting a form or a table where needed
        return buildAncestor();
    }


    /**
     * Only called when dataslotNodes is non-null, because ancestorMissing tests it first.
     */
    private Node findRealDataslotAncestor() {
        Node commonAncestor = NodeUtil.findCommonAncestor(dataslotNodes.iterator());
        if (commonAncestor != null)
            return commonAncestor;

        // A single tag may yield no common ancestor, so its parent is used instead.
        if (dataslotNodes.size() == 1)
            return ((Node) dataslotNodes.get(0)).getParent();

        Console.log(Console.LOG_ERR, this, "Internal error: Was sure to find a dataslot ancestor but can't find it");
        return null;
    }


    /**
     * Three outcomes. A table found in a form by the heuristic is reused. Otherwise a table is
     * picked or created in the chosen form. With no form on the page, a new form is appended.
     */
    private Node buildAncestor() {
        form = heuristicFindForm(dataslotNodes);
        if (form != null) {
            Console.log(Console.LOG_ERR, this, "Found Form");
            // heuristicFindForm sets dataslotAncestor when a dataslot lies inside a form; that
            // table ancestor is reused here.
            if (dataslotAncestor != null)
                return dataslotAncestor;
            return buildAncestorInForm(form);
        }

        // No form in the page, so insert one and put a table into it
        Console.log(Console.LOG_ERR, this, "Form not found have to insert one");
        // The form field stays null on this path, so postProcessing later finds the inserted form
        // by searching the document.
        Node bizsoloNode = NodeUtil.parseDocument("\n<form>\n</form>\n");
        Node formNode = NodeUtil.findDescendantNamed("form", bizsoloNode);
        Node parent = NodeUtil.getFormAncestor(document);
        // The parsed fragment's nodes are appended after the last child of the node that
        // getFormAncestor returns. formNode was located beforehand and is used as the container.
        parent.transferChildrenAt(bizsoloNode, parent.getChildrenCount());
        return buildAncestorInForm(formNode);
    }

    /**
     * The first dataslot, in document order, that has a form ancestor decides the form. As a side
     * effect, its table ancestor within that form becomes dataslotAncestor.
     */
    private Node heuristicFindForm(Vector dsNodes) {
        if (dsNodes == null) return null;

        for(int i = 0; i < dsNodes.size(); i++) {
            Node form = NodeUtil.findAncestorNamed("form", (Node) dsNodes.get(i));
            if (form != null) {
                dataslotAncestor = NodeUtil.findTableAncestorInNamedTag((Node) dsNodes.get(i), "form");
                return form;
            }
        }

        // No dataslot is inside a form, so take the first form of the page
        ElementNode firstForm = document.findElement("form");
        if (firstForm  == null) {
            Console.log(Console.LOG_ERR, this, "No form found");
        } else {
            Console.log(Console.LOG_ERR, this, "Taken the first form in the page");
        }
        return firstForm;
    }

// Find the ancestor of dataslots tag in form for update
    private Node buildAncestorInForm(Node formAncestor) {
        // Reuses the first table whose children are only character data, such as an empty table
        // with whitespace.
        Vector tabs = formAncestor.findElements("table");
        for(int i = 0; i < tabs.size(); i++)
            if (NodeUtil.hasOnlyCharDataChildren((Node) tabs.get(i))) {
                return (Node) tabs.get(i);
            }

        // Create a new empty dataslot table
        Node parsed = NodeUtil.parseDocument(EMPTY_DS_TABLE);

        // parsed --> <table> </table>
        Node ancestorNode = NodeUtil.findDescendantNamed("table", parsed);
        // Inserted at index 0, so the new table comes before the form's existing content.
        // ancestorNode was taken from the parsed fragment beforehand and is the table now in the
        // form.
        formAncestor.transferChildrenAt(parsed, 0);

        return ancestorNode;
    }

    protected boolean ancestorMissing() {
        // Tested first, so in XSL mode the dataslot container is never computed and insertAncestor
        // handles the XSL tags instead.
        if (isXslUsed()) {
            Console.log(Console.LOG_ERR, this, "xsl used so declare ancestor missing");
            return true;
        }

        // Tags of entities are looked for inside of a container tag, which is called
        // ancestor in this class.
        // When no tag belonging to an entity is found, it is not obvious, where to
        // insert it, so a container tag should be found in the document (or created).
        // However when no entities are found, new ones do not have to be inserted
        // and ancestor is not needed.
        if (dataslotNodes != null) {
            // This is the only place where dataslotAncestor is assigned from the full ancestor
            // search.
            dataslotAncestor = findDataslotAncestor();
            return false;
        } else {
            Console.log(Console.LOG_ERR, this, "ancestor missing");
            return true;
        }
    }

    /**
     * Handles the case where ancestorMissing reported no container. Inside an existing form it
     * fills an empty table or adds the presentation table. With no form but a body, it inserts the
     * generated activity form. Otherwise it supplies a generated html page.
     */
    protected void insertAncestor() throws Exception {
        Node body = NodeUtil.findDescendantNamed("body", document);
        Node html = NodeUtil.findDescendantNamed("html", document);


        if (form == null) {
            // form may still be null here when ancestorMissing returned early.
            form = NodeUtil.findDescendantNamed("form", document);
        }

        if (form != null) {
            if (isXslUsed()) {
                // In XSL mode the form gets the createXML/applyXSL tags instead of dataslot
                // markup.
                processXslCalls(form);
                return;
            }

            // Process only tables, not form
            Vector tables = form.findElements("table");

            for (int i = 0; i < tables.size(); i++) {
                if (NodeUtil.hasOnlyCharDataChildren((Node) tables.get(i))) {

                    // Markup for all dataslot presentations is placed at the start of the first
                    // table holding only character data.
                    Node dateFormatNode = NodeUtil.parseDocument(
                    	jspgen.getAllDsPresentation()
                    );

                    if (dateFormatNode != null)
                    	((Node) tables.get(i)).transferChildrenAt(dateFormatNode, 0);
                    // Returns after the first such table, even if parsing gave null and nothing
                    // was inserted.
                    return;
                }
            }

            // With no new entities no table is added. Otherwise the position depends on the page
            // type.
            if (newEntities.length != 0)
                form.transferChildrenAt(
                    NodeUtil.parseDocument(
                    	jspgen.getDsPresentationTable()
                    ),
                    ancestorPosition());
            return;

        } else {
            // Reached only when the document has no form at all.
            if (body != null) {
                Console.log(Console.LOG_ERR, this, "inserting form");
                body.transferChildren(NodeUtil.parseDocument(
                	jspgen.getActivityForm()
                ));
                return;
            }
        }
        // Reached when neither a form nor a body exists. An html element without a parent is left
        // alone; otherwise it is replaced by the generated page. With no html element, the
        // generated page is moved into the document.
        if (html != null) {
            if (html.getParent() == null)
                return;
            html.getParent().replaceChild(html, NodeUtil.parseDocument(
            	jspgen.getHtml()
            ));
        } else
            document.transferChildren(NodeUtil.parseDocument(
            	jspgen.getHtml()
            ));
    }

    /**
     * START pages put the new table right after the last table child of the form; other pages put
     * it at index 0. Example: children [text, table, input, table] give index 4. With no table the
     * result is 0.
     */
    private int ancestorPosition() {
        if (page.getType() == "START") {
            // Position after last Table, because there can be other
            // form elements
            int lastTablePos = -1;
            for (int i= 0; i< form.getChildrenCount(); i++) {
                if (form.getChildAt(i).isNamed("table"))
                    lastTablePos = i;
            }
            return lastTablePos +1;
        } else return 0;
    }

    /**
     * Detaches the old pattern's matched markup from the document.
     */
    protected void removeEntity(Object entity) {
        ((Node)entity).accept(new RemoveVisitor());
    }

    /**
     * Three cases. A missing dataslot is appended. One whose required flag differs is removed and
     * appended again, so it moves to the end of the container. An unchanged one only gets its
     * attributes merged.
     */
    protected void insertEntity(Object entity) {
        // Markup of the new dataslot presentation
        Node newTag = createDataslotNode((Ds)entity);
        // The generator gave no parseable markup, so the dataslot is skipped.
        if (newTag == null)
        	return;

        Console.log(Console.LOG_ERR, this, "Looking for " + entity + "... ");
        if (!memberOfOldEntities(entity)) {
            Console.log(Console.LOG_ERR, this, "does not exist, inserting");
            // New rows first copy the attributes shared by existing rows and cells.
            dataslotAncestor.transferChildren(imitateNeighbours(newTag));
        } else if (dataslotChanged((Ds) entity)) {
            Console.log(Console.LOG_ERR, this, "changed");
            removeEntity(findOldEntity(((Ds) entity).getName()));
            dataslotAncestor.transferChildren(imitateNeighbours(newTag));
        } else {
            Console.log(Console.LOG_ERR, this, "is there");
            checkAttributes(newTag);
        }
    }

    /**
     * Only reached for dataslots already in the old entities. The existing tag's required
     * attribute is parsed with Boolean.valueOf, so a missing attribute counts as false. Example:
     * the tag has required="TRUE" and the format info says "false", so the result is true and the
     * presentation is rebuilt.
     */
    private boolean dataslotChanged(Ds ds) {
        return Boolean.valueOf(
                elementaryDataslotNode(findOldEntity(ds.getName()))
                .getAttributeValue(DSGET_REQUIRED_ATTR)).booleanValue() != isRequired(ds);
    }

    private boolean isRequired(Ds ds) {
        // Page-level format info takes precedence over the dataslot's own format info.
        DsFormatInfo dsFI = page.getFormatInfo(ds.getName());
        if (dsFI == null) dsFI =  ds.getFormatInfo();
        return Boolean.valueOf(dsFI.getRequired()).booleanValue();
    }

    /*
     * Copies the attributes of the new dataslot tag onto the existing
     * dataslot tags of the same name
     */
    private void checkAttributes(Node dataSlotPattern) {
        // New markup without a getDS element leaves the existing tags untouched.
        ElementNode dataslot = (ElementNode) NodeUtil.findDescendantNamed(DSGET_TAG, dataSlotPattern );
        if (dataslot == null) return;

        String newDsName = dataslot.getAttributeValue("name");

        // Find the dataslot presentation and update the attribute
        for (Iterator iter = dataslotNodes.iterator(); iter.hasNext();) {
            ElementNode node = (ElementNode) iter.next();
            String oldDSName = node.getAttributeValue("name");
            // Names are compared case-insensitively, and every matching tag is overridden,
            // including duplicates.
            if (oldDSName != null && oldDSName.equalsIgnoreCase(newDsName)) {
                node.overrideAttributes(dataslot.getAttributes());
            }
        }
    }

    /*
     * Examine whether the label of the dataslot changed, if so update
     * the dataslot presentation in the page
     */
    protected void checkLabel(final Ds ds) {
        // Walks old pattern, then its first child pattern, then that pattern's first matched node,
        // then its first td. The td's first character-data child is replaced by the current label,
        // or a new one is appended. Any step that yields null or the wrong type ends the method
        // without changes.
        final String curLabel = ds.getLabel();


        final Node old = findOldEntity(ds.getName());

        if (old == null || !(old instanceof PatternNode)) return;
        final PatternNode r = (PatternNode) old;
        if (r == null) return;
        final PatternNode tdPattern = (PatternNode) r.getChildAt(0);
        if (tdPattern == null) return;
        final Node[] nd_arr = tdPattern.getMatch();
        if (nd_arr == null || nd_arr.length == 0) return;
        final Node nd = nd_arr[0];
        if (nd == null) return;
        Node td = nd.findFirstChildNamed("td");
        if (td == null) return;

        Node label = td.findFirstChildNamed("CHARDATA");
        if (label == null) {
            td.addChild(new CharDataNode(curLabel));
            return;
        }
        ((CharDataNode) label).setCharData(curLabel);
    }

    /**
     * The result may be null, which insertEntity treats as nothing to insert.
     */
    private Node createDataslotNode(Ds ds) {

        String format = jspgen.getDsPresentation(ds);

        return NodeUtil.parseDocument(format);
    }

    /**
     * Cached attribute intersections for row, label cell and value cell. They stay null until
     * fillCustomizedAttrs first runs.
     */
    Vector tr_attrs;
    Vector first_td_attrs;
    Vector second_td_attrs;

    /**
     * Only tr_attrs is tested, so all three caches are filled together exactly once per instance.
     */
    protected void fillCustomizedAttrs () {
        // Collects the attributes shared by the rows and cells
        // of the existing dataslot presentations, only once

        if (tr_attrs != null)
            return;

        Vector tr_list = new Vector();
        Vector td1_list = new Vector();
        Vector td2_list = new Vector();
        // Casts every old entity to PatternNode, as produced by findContextDataslots. Entities
        // without a tr pattern add nothing.
        for (Iterator iter = oldEntities.iterator();
        iter.hasNext(); ) {
            PatternNode ds_markup = (PatternNode)iter.next();
            Node trTag = ds_markup.firstPatternNamed("tr");
            if (trTag != null) {
                tr_list.add( trTag );
                // The two td lookups may give null, and that null is stored in the lists.
                td1_list.add( trTag.findFirstChildNamed("td") );
                td2_list.add( trTag.findSecondChildNamed("td") );
            }
        }

        tr_attrs = ElementNode.intersectAttributes(tr_list);
        first_td_attrs = ElementNode.intersectAttributes(td1_list);
        second_td_attrs = ElementNode.intersectAttributes(td2_list);
    }

    protected Node imitateNeighbours(Node new_ds_markup) {
        fillCustomizedAttrs ();

        // Only a tr directly under the parsed root is adjusted; markup without one is returned
        // unchanged.
        ElementNode trTag = (ElementNode)
                new_ds_markup.findFirstChildNamed("tr");
        if (trTag == null)
            return new_ds_markup;
        trTag.overrideAttributes(tr_attrs);

        ElementNode td1Tag = (ElementNode)
                trTag.findFirstChildNamed("td");
        if (td1Tag != null)
            td1Tag.overrideAttributes(first_td_attrs);

        ElementNode td2Tag = (ElementNode)
                trTag.findSecondChildNamed("td");
        if (td2Tag != null)
            td2Tag.overrideAttributes(second_td_attrs);

        return new_ds_markup;
    }

    /**
     * Case-insensitive name match: "Amount" equals "AMOUNT". An old node without a name never
     * matches, because equalsIgnoreCase(null) is false.
     */
    protected boolean entityEquals(Object oldEntity, Object newEntity) {
        Node dataslot = (Node)oldEntity;
        String oldName = dataslotNameFromNode(dataslot);
        return ((Ds)newEntity).getName().equalsIgnoreCase(oldName);
    }

    /**
     * Returns the first old entity whose dataslot name matches case-insensitively, or null.
     */
    private Node findOldEntity(String name) {
        for (Iterator iter = oldEntities.iterator(); iter.hasNext();) {
            Node n = (Node) iter.next();
            if (name.equalsIgnoreCase(dataslotNameFromNode(n)))
                return n;
        }
        return null;
    }

    /**
     * Wrapping goes inside out: a missing form around the container, a missing body around the
     * form, a missing html around the body. The checks then run in a fixed order, and checkXsl
     * comes last.
     */
    protected void postProcessing() {
        super.postProcessing();
        Node body = NodeUtil.findDescendantNamed("body", document);
        Node html = NodeUtil.findDescendantNamed("html", document);

        if (form == null)
            form = NodeUtil.findDescendantNamed("form", document );
        if (form == null) {
            // A standalone form element is taken from a parsed fragment so it can be inserted
            // above dataslotAncestor.
            form = NodeUtil.findDescendantNamed("form", NodeUtil.parseDocument("<form></form>"));
            NodeUtil.insertParent(dataslotAncestor, form);
        }

        if (body == null) {
            // The parsed fragment, not its body element, is what gets inserted above the form.
            body = NodeUtil.parseDocument(
                  "<body bgcolor=\"#FFFFFF\"></body>");
            NodeUtil.insertParent(form, body);
        }

        if (html == null) {
            NodeUtil.insertParent(body, NodeUtil.parseDocument("<html></html>"));
        }
        checkInstruction();
        checkButtons();
        checkExtraInfo();
        checkHtmlHead();
        checkJspHead();
        checkScript();
        checkWorkitemInfo();
        checkFormAttributes();
        checkLinks();
        checkXsl();
    }

    /**
     * The form's attributes are aligned with those of the form element in the generated activity
     * form.
     */
    protected void checkFormAttributes() {

        // Form can be implicitly inserted when dataslots exist but no form is present
        if (form == null) return;

        Node formPattern = NodeUtil.parseDocument( jspgen.getActivityForm() );
        ElementNode comparator = (ElementNode) NodeUtil.findDescendantNamed("form", formPattern);
        NodeUtil.checkElementAttributes((ElementNode) form, comparator);
    }

    // remove or insert pageinstruction tag
    protected void checkInstruction() {
        // Mode 2 leaves instructions untouched. A null description removes an existing instruction
        // tag. Otherwise the tag is replaced, or inserted at the start of the form. Example:
        // "Enter data" becomes "\n<bizsolo:pageInstruction>\nEnter
        // data\n</bizsolo:pageInstruction>\n". The description goes into the markup before
        // parsing.
        if (!introducePageInstructionTag())  return;
        if (form == null) return;
        String instruction = page.getDescription();

        Node instruction_node =  NodeUtil.findDescendantNamed(INSTRUCTION_TAG, form);
        if (instruction != null) {
            Node new_instruction_node = NodeUtil.parseDocument(new StringBuilder()
                .append("\n<").append(INSTRUCTION_TAG).append(">\n")
                .append(instruction)
                .append("\n</").append(INSTRUCTION_TAG).append(">\n").toString()
            );

            if (instruction_node == null) {
                form.transferChildrenAt(new_instruction_node, 0);
                return;
            }
            instruction_node.getParent().replaceChild(instruction_node, new_instruction_node);
            return;
            }
            if (instruction_node != null)
                instruction_node.removeFromParent();
    }



    /**
     * For each input named SB_Name anywhere in the document, the first template that matches
     * removes its enclosing button table. The with-row template is tried before the without-row
     * one.
     */
    protected void deleteBizSoloButtons() {
        String[] startPatterns = new String[2];
        startPatterns[0] = "<table><tr><td><?pattern expression=\"*\" focus=\"true\"></?pattern></td></tr></table>";
        // table without a row
        startPatterns[1] = "<table><td><?pattern expression=\"*\" focus=\"true\"></?pattern></td></table>";


        ElementSearcher searcher = new ElementSearcher("input", "name", "SB_Name");

        SearchVisitor sv = new SearchVisitor(searcher);

        document.accept(sv);

        Vector onlyDsNodes = sv.getFoundNodes();

        for(int i = 0; i < onlyDsNodes.size(); i++)
            deleteMatch(startPatterns, (ElementNode) onlyDsNodes.get(i));
    }

    private boolean isModeBizSolo() {
        int mode = jspgen.getMode();
        // Modes 0 and 1 rebuild the buttons completely; other modes only reconcile inputs by name.
        return mode == 0 || mode == 1;
    }


    private boolean introducePageInstructionTag() {
        int mode = jspgen.getMode();
        if (mode == 2)
            return false;
        return true;
    }

    /**
     * In modes 0 and 1 the generated buttons are appended at the end of the form only if they
     * contain an input.
     */
    protected void checkButtons() {
        // Form can be implicitly inserted when dataslots exist but no form is present
        if (form == null) return;

        if (isModeBizSolo()) {
            deleteBizSoloButtons();
            Node buttonsNode = NodeUtil.parseDocument(jspgen.getButtonInfo(page.getType()));
            if (buttonsNode != null && NodeUtil.findDescendantNamed("input", buttonsNode) != null)
                form.transferChildrenAt(buttonsNode, form.getChildrenCount());
        } else
            NodeUtil.checkElementsOfType(form, jspgen.getButtonInfo(page.getType()), "input", "name", form.getChildrenCount());
    }

    protected void checkExtraInfo() {
        // Form can be implicitly inserted when dataslots exist but no form is present
        if (form == null) return;

        // Generated extra-info inputs are matched by name against the form, at the end of the
        // form.
        NodeUtil.checkElementsOfType(form, jspgen.getExtraInfo(), "input", "name", form.getChildrenCount());
    }

    protected void checkHtmlHead() {

        // The generated head is moved into a temporary DocumentNode so it can be compared as a
        // unit. It is merged into an existing head, or inserted as the first child of html. Only
        // an html element that is a direct child of the document is handled.
        String headPattern = jspgen.getHtmlHead();
        Node top = NodeUtil.parseDocument(headPattern);
        Node head = NodeUtil.findDescendantNamed("head", top);
        if (head != null) {
            Node doc = new DocumentNode();
            doc.transferChildrenAt(head, 0);
            Node docHtml = document.findChildNamed("html");
            if (docHtml != null) {
                Node docHead = docHtml.findChildNamed("head");
                if (docHead != null) {
                    NodeUtil.checkUniqueElements(docHead, doc, 0);
                    return;
                }
                docHtml.insertChildAt(head, 0);
            }
        }
    }

    protected void checkJspHead() {
        // Generated JSP nodes are reconciled first. Then jsp:useBean elements by id, and the
        // jspinit markup, are placed relative to the html element's index.
        String jspHead = jspgen.getJspHead();
        Node patHead = NodeUtil.parseDocument(jspHead);

        // Compare the JSP nodes
        NodeUtil.checkNodes(document, NodeUtil.collectNodes(patHead, new Searcher() {
            public boolean predicate(Node n) {return n instanceof JspNode; }
            public boolean accumulate() {return true;}
            }), JspNode.class, 0);

        NodeUtil.checkElementsOfType(document, NodeUtil.collectNodes(patHead, new ElementSearcher("jsp:useBean")), "jsp:useBean", "id", NodeUtil.positive(document.findChildNamedIndex("html")));
        NodeUtil.checkNodesInserting(document, NodeUtil.parseDocument(jspgen.get_jspinit() + jspgen.get_jspinit_result() ), JspNode.class, NodeUtil.positive(document.findChildNamedIndex("html")));
    }

    protected void checkScript() {
        // Script includes go into the body starting at position 0; a page without a body is
        // skipped.
        Node body = NodeUtil.findDescendantNamed("body", document);
        if (body != null)
            NodeUtil.checkElements(body, NodeUtil.parseDocument(jspgen.getIncludeJSLib() + jspgen.getUploadDocJS()), 0);
    }
    protected void checkWorkitemInfo() {
        Node body = NodeUtil.findDescendantNamed("body", document);
        if (body != null) {
            // Workitem getDS tags are matched by name at the start of the body, followed by the
            // header's script elements.
            String workitemHeader = jspgen.getWorkitemHeader(page.getType());
            NodeUtil.checkElementsOfType(body, workitemHeader, "bizsolo:getDS", "name", 0);
            NodeUtil.checkElements(body, NodeUtil.collectNodes(NodeUtil.parseDocument(workitemHeader), new ElementSearcher("script")), 0);
        }
    }

    protected void checkLinks() {
        // Old-style links are removed: anchors around an img whose src starts with
        // "<bizsolo:getDS", and anchors around getLabel tags of type LINK. Then the generated
        // links are ensured at the end of the body.
        String linkPattern = jspgen.getJspLinks();
        final ElementSearcher linkSearcher = new ElementSearcher("img", "src", "<bizsolo:getDS",
                                                           new ElementSearcher.AttrComparator() {
            // A prefix test; an image without the attribute never matches.
            public boolean compare(String attrPattern, String attrValue) {
                if (attrValue == null) return false;
                return attrValue.startsWith(attrPattern);
            }
        });
        SearchVisitor sv = new SearchVisitor(linkSearcher);
        // Remove the old-style dataslot presentation
        document.accept(sv);

        Vector onlyDsNodes = sv.getFoundNodes();
        for(int i = 0; i < onlyDsNodes.size(); i++)
            deleteMatch("<a><?pattern expression=\"*\" focus=\"true\"></a>", (Node) onlyDsNodes.get(i));

        sv = new SearchVisitor(new ElementSearcher("bizsolo:getLabel", "type", "LINK"));
        document.accept(sv);
        onlyDsNodes = sv.getFoundNodes();
        for(int i = 0; i < onlyDsNodes.size(); i++)
            deleteMatch("<a><?pattern expression=\"*\" focus=\"true\"></a>", (Node) onlyDsNodes.get(i));

        Node body = NodeUtil.findDescendantNamed("body", document );
        if (body != null)
            NodeUtil.checkElements(body, NodeUtil.parseDocument(linkPattern), body.getChildrenCount());
    }

    /**
     * When the template matches around the given node, the whole matched markup is removed and
     * true is returned.
     */
    private static boolean deleteMatch(String matchPattern, Node deletePattern) {
        PatternNode[] patterns = PatternNode.create(NodeUtil.parseDocument(matchPattern), new PatternNode[2]);
        Matcher m = new Matcher(patterns);
        m.match(deletePattern);
        Console.log(Console.LOG_ERR, FormUpdater.class,
                    "Delete matcher matched: " + m.matched());
        if (m.matched()) {
            m.getPattern().accept(new RemoveVisitor());
            return true;
        }
        return false;
    }

    /**
     * Stops at the first template that deletes, so later templates are not tried.
     */
    private static boolean deleteMatch(String[] matchPatterns, Node deletePattern) {
        for (int i=0; i<matchPatterns.length; i++)
            if (deleteMatch(matchPatterns[i], deletePattern))
                return true;
        return false;
    }

    /**
     * Tags placed in XSL mode and removed by checkXsl when XSL is off.
     */
    protected static final String CREATE_XML_TAG = "bizsolo:createXML";
    protected static final String APPLY_XSL_TAG = "bizsolo:applyXSL";


    protected boolean isXslUsed()  {
        // Only a UseXSL value of "true", in any case, enables XSL mode; a missing value disables
        // it.
        return Boolean.valueOf(UtilityBean.getConfigParameter("UseXSL")).booleanValue();
    }


    /**
     * Ensures the createXML tag, then places applyXSL right after it. If createXML is not a direct
     * child, the index -1 plus 1 puts applyXSL at 0. Afterwards every old dataslot presentation is
     * removed.
     */
    protected void processXslCalls(Node form) {
        Node doc = NodeUtil.parseDocument(jspgen.getDsPresentationTable());

        NodeUtil.checkUniqueElement(form, (ElementNode) NodeUtil.findDescendantNamed(CREATE_XML_TAG, doc), true, 0);
        NodeUtil.checkUniqueElement(form, (ElementNode) NodeUtil.findDescendantNamed(APPLY_XSL_TAG, doc), false, form.findChildNamedIndex(CREATE_XML_TAG) + 1);
        if (oldEntities == null)
            return;
        // Have to remove possible old-style dataslots
        for (Iterator iter = oldEntities.iterator(); iter.hasNext();) {
            removeEntity(iter.next());
        }
    }

    /**
     * Only the first occurrence of each XSL tag in the document is removed.
     */
    protected void checkXsl() {
        if (isXslUsed()) {
            return;
        }

        // When XSL setting is off the XSL bizsolo tags are removed
        Node createXmlTag = NodeUtil.findDescendantNamed(CREATE_XML_TAG, document);
        if (createXmlTag != null)
                createXmlTag.removeFromParent();

        Node applyXslTag = NodeUtil.findDescendantNamed(APPLY_XSL_TAG, document);
        if (applyXslTag != null)
                applyXslTag.removeFromParent();
    }



}

/*
 * A workitem updater that manages "reassign" buttons, found as input elements named
 * "bizsite_reassignTask". The entity name is the input name minus the "bizsite_" prefix.
 * ancestorMissing makes sure an ancestor exists: it uses a common form ancestor of the existing
 * entity nodes, or else builds one. It reports missing only when there are neither entity nodes
 * nor new entities, which makes update skip synchronisation. insertEntity adds nodes only for
 * entities not already present.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import com.pelvinor.BizSolo.Server.BL_JSPGen;

public abstract class FooterUpdater extends WorkitemUpdater {
    protected BL_JSPGen jspgen;
    final public static String REASSIGN_BUTTON = "reassignTask";
    final public static String REASSIGNEE_BOX = "assigneeName";

    public FooterUpdater(Node doc, Object[] de) {
        super(doc, de, new ElementSearcher("input", "name",
                "bizsite_" + REASSIGN_BUTTON));
    }

    protected Node getMandatoryAncestor() {
        ElementNode form = document.findElement("form");
        // Falls back to the whole document when it contains no form.
        return (form != null ? form : document);
    }

    protected String getMandatoryAncestorName() {
        return "form";
    }

    protected Node elementaryEntityNode(Node node) {
        Node msg = null;

        Node tn = null;

        // Pattern nodes are searched through their matches, other nodes through their descendants;
        // either search may return null.
        if (node instanceof PatternNode) {
            msg = ((PatternNode) node).searchMatch(new ElementSearcher("input",
                    "name", "bizsite_" + REASSIGN_BUTTON));
        } else {
            msg = node.findDescendant(new ElementSearcher("input", "name",
                    "bizsite_" + REASSIGN_BUTTON));
        }
        return msg;
    }

    protected String entityNameFromNode(Node node) {
        String val = (String) ((ElementNode) elementaryEntityNode(node)).getAttributeValue("name");
        // Strips the prefix by length, so "bizsite_reassignTask" gives "reassignTask"; a missing
        // name gives "".
        val = (val != null ? val.substring("bizsite_".length()) : "");
        return val;
    }

    protected boolean ancestorMissing() {
        Console.log(Console.LOG_ERR, this, "newEntities : ");
        for (int _i = 0; _i < newEntities.length; _i++) {
            Console.log(Console.LOG_ERR, this, newEntities[_i]);
        }

        // Existing entities without a common form get a built ancestor; with no entities, nothing
        // new means missing, and anything new gets a built ancestor.
        if (entityNodes.size() != 0) {
            if (findCommonAncestor(getMandatoryAncestorName())) {
                return false;
            } else {
                buildAncestor(getMandatoryAncestor());
                return false;
            }
        } else {
            if (newEntities.length == 0) {
                return true;
            } else {
                buildAncestor(getMandatoryAncestor());
                return false;
            }
        }
    }

    private boolean findCommonAncestor(String ancName) {
        Node ancestorNode = NodeUtil.findCommonTableAncestorInNamedTag(entityNodes,
                ancName);
        // Stored even when null, replacing any previous ancestor.
        ancestor = ancestorNode;
        return ancestorNode != null;
    }

    protected void insertEntity(Object x) {
        Node en = newEntityNode(x);
        // A new entity with no node is skipped silently.
        if (en == null)
            return;
        Console.log(Console.LOG_ERR, this, "Looking for " + x + "... ");
        if (!memberOfOldEntities(x)) {
            Console.log(Console.LOG_ERR, this, "does not exist, inserting");

            // The new node goes through the ancestor chosen or built in ancestorMissing, which
            // must run first.
            this.ancestor.transferChildren(en);
        } else {
            Console.log(Console.LOG_ERR, this, "is there");
        }

    }
}

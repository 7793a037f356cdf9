/*
 * Adds the JSP footer's required entities, which in the shown code can only be the reassign-task
 * button row, on top of the generic markup FooterUpdater. The page's mandatory-reassign flag
 * decides whether the single "reassignTask" entity is handed to the base constructor. Every entity
 * is matched by one row shape and built from jspgen's reassign button markup. buildAncestor
 * redirects the inherited ancestor field to the last table under the mandatory ancestor, creating
 * an empty table there when none exists.
 */
package com.pelvinor.BizSolo.designer.generators.jsp;

import com.pelvinor.BizSolo.Server.BL_JSPGen;
import com.pelvinor.BizSolo.Server.Page;
import com.pelvinor.BizSolo.designer.generators.markup.Console;
import com.pelvinor.BizSolo.designer.generators.markup.FooterUpdater;
import com.pelvinor.BizSolo.designer.generators.markup.Matcher;
import com.pelvinor.BizSolo.designer.generators.markup.Node;
import com.pelvinor.BizSolo.designer.generators.markup.NodeUtil;

import java.util.Vector;

public class JspFooterUpdater extends FooterUpdater {

    // --------------------------------
    // Data
    // --------------------------------

    protected BL_JSPGen jspgen;

    // --------------------------------
    // Constructors
    // --------------------------------

    public JspFooterUpdater(Node document, BL_JSPGen jspgen, Page page) {
	// buildNewEntitites must be static because it runs as an argument to super, before any
	// instance field exists.
	super(document, buildNewEntitites(page));
	this.jspgen = jspgen;
    }

    // --------------------------------
    // Static Methods
    // --------------------------------

    private static String[] buildNewEntitites(Page page) {
	Vector v = new Vector();

	// Example: mandatory reassign set gives {"reassignTask"}; otherwise the array is empty.
	if (page.getMandatoryReassign()) {
	    v.add("reassignTask");
	}
	return (String[]) v.toArray(new String[0]);
    }

    // ------------------------------------
    // Accessor redefinitions
    // ------------------------------------

    protected Node getStartUnderMandatoryAncestor(Node mandatoryAncestor) {
	// Returns the last "table" child, or null when there is none, a case buildAncestor handles.
	return mandatoryAncestor.findLastChildNamed("table");
    }

    protected Matcher entityMatcher(String entityName) {
	// entityName is not used, so every entity matches the same row: an empty first cell and any
	// content in the second cell.
	return new Matcher("<tr><td></td><td><?pattern expression=\"*\" focus=\"true\"></?pattern></td></tr>");
    }

    protected Node newEntityNode(Object dataslot) {
	// The dataslot argument is ignored; the result is always the reassign button wrapped in a row.
	return NodeUtil.parseDocument("<tr>" + jspgen.getReassignButton() + "</tr>");
    }

    protected void buildAncestor(Node ancestor) {

	Console.log(Console.LOG_ERR, this, "mandatoryAncestor " + ancestor.getName());

	Node startUnderMandatoryAncestor = getStartUnderMandatoryAncestor(ancestor);

	// With no table, a new one is parsed so that the footer rows have a container.
	if (startUnderMandatoryAncestor == null) {
	    // No table yet: create an empty one and use it as the ancestor
	    Node node = NodeUtil
		    .parseDocument("\n<table  border=\"0\" class=\"ApSegDataTbl\">\n"
			    + "</table>\n");
	    // The parse result wraps the table, so the table element is looked up inside it and
	    // becomes the ancestor instead of the wrapper.
	    Node tableNode = NodeUtil.findDescendantNamed("TABLE", node);
	    ancestor.transferChildren(node);
	    this.ancestor = tableNode;
	} else {
	    this.ancestor = startUnderMandatoryAncestor;
	}

    }

}

/*
 * Adds the workitem fields the page marks mandatory (instruction, priority, start date and due
 * date) on top of the markup WorkitemUpdater. The page flags choose which entities are required. A
 * searcher passed to the base class collects every bizsolo:getDS element that FormUpdater classes
 * as bizsite workitem info. Existing entities are named by stripping the BIZSITE_ prefix, and
 * missing ones are built from jspgen fragments. They all live directly under the bizsolo:if block
 * that tests for a non-null workitemName, or under the document itself when that block is absent.
 */
package com.pelvinor.BizSolo.designer.generators.jsp;

import com.pelvinor.BizSolo.Server.BL_JSPGen;
import com.pelvinor.BizSolo.Server.Page;
import com.pelvinor.BizSolo.designer.generators.markup.ElementNode;
import com.pelvinor.BizSolo.designer.generators.markup.ElementSearcher;
import com.pelvinor.BizSolo.designer.generators.markup.Matcher;
import com.pelvinor.BizSolo.designer.generators.markup.Node;
import com.pelvinor.BizSolo.designer.generators.markup.NodeUtil;
import com.pelvinor.BizSolo.designer.generators.markup.Searcher;

import java.util.Vector;

public class WorkitemUpdater extends com.pelvinor.BizSolo.designer.generators.markup.WorkitemUpdater {

    // --------------------------------
    // Data
    // --------------------------------

    protected BL_JSPGen jspgen;

    // --------------------------------
    // Constructors
    // --------------------------------

    public WorkitemUpdater(Node document, BL_JSPGen jspgen, Page page) {
	// The searcher is an anonymous class built before super runs, so it uses only static
	// FormUpdater helpers.
	super(document, buildNewEntitites(page), new Searcher() {
	    public boolean predicate(Node node) {
		if (node instanceof ElementNode && node.isNamed("bizsolo:getDS")) {
		    String dsName = ((ElementNode) node).getAttributeValue("name");
		    return FormUpdater.isBizsiteWorkiteminfo(dsName);
		} else {
		    return false;
		}
	    }

	    public boolean accumulate() {
		return true;
	    }
	});
	this.jspgen = jspgen;
    }

    // --------------------------------
    // Static Methods
    // --------------------------------

    private static String[] buildNewEntitites(Page page) {
	Vector v = new Vector();

	// Order is fixed. Example: instruction and due date mandatory give {"instruction", "dueDate"}.
	if (page.getMandatoryInstruction()) {
	    v.add("instruction");
	}
	if (page.getMandatoryPriority()) {
	    v.add("priority");
	}
	if (page.getMandatoryStartDate()) {
	    v.add("startDate");
	}
	if (page.getMandatoryDueDate()) {
	    v.add("dueDate");
	}
	return (String[]) v.toArray(new String[0]);
    }

    // --------------------------------
    // Methods
    // --------------------------------

    protected Matcher entityMatcher(String dataslotName) {
	return new BizSoloDataslotMatcher(entityPattern(dataslotName));
    }

    private String entityPattern(String dataslotName) {
	// An instruction is matched as a whole row; the other fields are matched as two bare cells.
	if ("instruction".equalsIgnoreCase(dataslotName)) {
	    return "<tr>" + twoColsPattern(dataslotName) + "</tr>";
	} else {
	    return twoColsPattern(dataslotName);
	}
    }

    private String twoColsPattern(String dataslotName) {
	// Example: "startDate" gives the label name BIZSITE_STARTDATE_LABEL.
	return "<td><bizsolo:getLabel name=\"BIZSITE_" + dataslotName.toUpperCase() + "_LABEL"
		+ "\"</td><td><?pattern expression=\"*\" focus=\"true\"></?pattern></td>";
    }

    protected String entityNameFromNode(Node node) {
	String name = FormUpdater.dataslotNameFromNode(node);
	// Example: "BIZSITE_PRIORITY" gives "PRIORITY"; a node with no dataslot name gives "".
	return name != null ? name.substring("BIZSITE_".length()) : "";
    }

    protected Node elementaryEntityNode(Node node) {
	return FormUpdater.elementaryDataslotNode(node);
    }

    protected Node newEntityNode(Object dataslotName) {
	// The checks ignore case, so an upper-case name taken from a node still matches; an unknown
	// name gives null.
	if ("instruction".equalsIgnoreCase((String) dataslotName)) {
	    return NodeUtil.parseDocument(jspgen.getInstruction());
	} else if ("priority".equalsIgnoreCase((String) dataslotName)) {
	    return NodeUtil.parseDocument(jspgen.getPriority());
	} else if ("startDate".equalsIgnoreCase((String) dataslotName)) {
	    return NodeUtil.parseDocument(jspgen.getStartDate());
	} else if ("dueDate".equalsIgnoreCase((String) dataslotName)) {
	    return NodeUtil.parseDocument(jspgen.getDueDate());
	} else {
	    return null;
	}
    }

    protected Node getMandatoryAncestor() {
	Node node = document.findDescendant(new ElementSearcher("bizsolo:if", "test",
		"<%=bean.getPropString(\\\"workitemName\\\") != null %>",
		new ElementSearcher.AttrComparator() {
		    public boolean compare(String docValue, String modelValue) {
			return NodeUtil.removeSpaces(docValue).equalsIgnoreCase(NodeUtil.removeSpaces(modelValue));
		    }
		}));

	// Falls back to the whole document when no workitemName block is found.
	return node != null ? node : document;

    }

    protected String getMandatoryAncestorName() {
	return "bizsolo:if";
    }

    protected Node getStartUnderMandatoryAncestor(Node ancestor) {
	// Entities go directly under the ancestor, with no intermediate table.
	return ancestor;
    }

}

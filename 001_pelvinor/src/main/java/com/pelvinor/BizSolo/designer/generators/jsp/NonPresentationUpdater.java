/*
 * Regenerates the JSP code block of pages with no visible form: subprocess, web service, hidden
 * adapter, decision split and end pages. update looks for a bizsolo:ifCrtWS element whose name
 * attribute equals the page file name, ignoring spaces and case. A found block is replaced with
 * freshly generated code, and a missing one is appended after the document's last child. findBlock
 * stores its hit in target, which patch reads, so exists must run before patch. The block tag and
 * attribute values are static fields that each constructor resets, so all instances see the page
 * file name of the latest one built.
 */
package com.pelvinor.BizSolo.designer.generators.jsp;

import com.pelvinor.BizSolo.Server.BL_JSPGen;
import com.pelvinor.BizSolo.Server.Builder;
import com.pelvinor.BizSolo.Server.Page;
import com.pelvinor.BizSolo.Server.WebAppJSPBuilder;
import com.pelvinor.BizSolo.designer.generators.markup.Console;
import com.pelvinor.BizSolo.designer.generators.markup.ElementSearcher;
import com.pelvinor.BizSolo.designer.generators.markup.Node;
import com.pelvinor.BizSolo.designer.generators.markup.NodeUtil;
import com.pelvinor.BizSolo.designer.generators.markup.SearchVisitor;
import com.pelvinor.BizSolo.designer.generators.markup.Updater;

public class NonPresentationUpdater implements Updater, Constants {

    // --------------------------------
    // Data
    // --------------------------------

    protected Node document;
    protected BL_JSPGen jspgen;
    protected WebAppJSPBuilder builder;
    protected Page page;
    protected Node target;

    /**
     * Static, so every initConstants call overwrites these for all instances; findBlock reads
     * them.
     */
    protected static String BLOCK_TAG;
    protected static String BLOCK_ATTR;
    protected static String BLOCK_ATTR_VAL;

    // --------------------------------
    // Constructors
    // --------------------------------

    public NonPresentationUpdater(Node document, BL_JSPGen jspgen, Builder builder, Page page) {
	this.document = document;
	this.jspgen = jspgen;
	// Throws ClassCastException if the builder is not a WebAppJSPBuilder.
	this.builder = (WebAppJSPBuilder) builder;
	this.page = page;
	// Runs last because it reads page; subclasses override it to set their own tag values.
	initConstants();
    }

    // --------------------------------
    // Methods
    // --------------------------------

    public void update() {
	if (exists()) {
	    // changed() always returns true here, so an existing block is always regenerated unless a
	    // subclass overrides it.
	    if (changed()) {
		patch();
	    } else {
		return;
	    }
	} else {
	    insert();
	}
    }

    protected void initConstants() {
	BLOCK_TAG = "bizsolo:ifCrtWS";
	BLOCK_ATTR = "name";
	BLOCK_ATTR_VAL = page.getFileName();
    }

    protected boolean changed() {
	// Always change
	return true;
    }

    protected boolean exists() {
	target = findBlock();
	return target != null;
    }

    protected void patch() {
	// A target with no parent is left as it is.
	if (target.getParent() != null) {
	    Node newNode = create();
	    target.getParent().replaceChild(target, newNode);
	}
    }

    protected void insert() {
	Node newNode = create();
	// insertAncestorPosition returns the child count, so the new code goes after all existing
	// children.
	document.transferChildrenAt(newNode, insertAncestorPosition());
    }

    protected int insertAncestorPosition() {
	return document.getChildrenCount();
    }

    protected Node findBlock() {
	SearchVisitor visitor = new SearchVisitor(new ElementSearcher(BLOCK_TAG, BLOCK_ATTR, BLOCK_ATTR_VAL,
		new ElementSearcher.AttrComparator() {
		    public boolean compare(String docValue, String modelValue) {
			// Example: a document value "a b.jsp" matches a model value "ab.JSP".
			return NodeUtil.removeSpaces(docValue).equalsIgnoreCase(NodeUtil.removeSpaces(modelValue));
		    }
		}));

	document.accept(visitor);

	Console.log(Console.LOG_ERR, this, "Found " + visitor.getFoundNodes().size() + " " + BLOCK_TAG);
	if (visitor.getFoundNodes().size() > 0) {
	    // Only the first match in visit order is used; any others stay untouched.
	    return (Node) visitor.getFoundNodes().get(0);
	} else {
	    return null;
	}
    }

    protected Node create() {

	String code = null;
	String type = page.getType();
	// The case-sensitive page type string selects which builder method produces the JSP fragment.
	if ("SUBPROCESS".equals(type)) {
	    code = builder.getSubprocessCode(jspgen);
	} else if ("WEBSERVICE".equals(type)) {
	    code = builder.getWebServiceCode(jspgen);
	} else if ("HIDDEN".equals(type)) {
	    code = builder.getAdapterCode(jspgen);
	} else if ("DECISIONSPLIT".equals(type)) {
	    code = builder.getDecisionCode(jspgen);
	} else if ("END".equals(type)) {
	    code = builder.getEndCode(jspgen);
	}

	return NodeUtil.parseDocument(code);
    }

}

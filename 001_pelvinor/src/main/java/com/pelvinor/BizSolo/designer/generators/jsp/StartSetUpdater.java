/*
 * Sets up CodeUpdater to keep bizsolo:setDS elements inside the bizsolo:ifCrtWS block named after
 * the page file, with the block code taken from the builder's activity code. The dataslot ancestor
 * is the first bizsolo:when in the document, and it is looked up only once the inherited blockNode
 * is set. New blocks are appended after the document's last child. Each dataslot is emitted as a
 * tab-indented setDS fragment from jspgen.
 */
package com.pelvinor.BizSolo.designer.generators.jsp;

import com.pelvinor.BizSolo.Server.BL_JSPGen;
import com.pelvinor.BizSolo.Server.Builder;
import com.pelvinor.BizSolo.Server.Ds;
import com.pelvinor.BizSolo.Server.Page;
import com.pelvinor.BizSolo.Server.WebAppJSPBuilder;
import com.pelvinor.BizSolo.designer.generators.markup.Console;
import com.pelvinor.BizSolo.designer.generators.markup.ElementSearcher;
import com.pelvinor.BizSolo.designer.generators.markup.Node;
import com.pelvinor.BizSolo.designer.generators.markup.SearchVisitor;

public class StartSetUpdater extends CodeUpdater {

    // --------------------------------
    // Data
    // --------------------------------

    public static final String DSSET_TAG = "bizsolo:setDS";
    public static final String DSSET_NAME_ATTR = "name";

    // --------------------------------
    // Constructors
    // --------------------------------

    public StartSetUpdater(Node document, Object dataslots[], BL_JSPGen jspgen, Builder builder, Page page) {
	super(document, dataslots, jspgen, builder, page);
    }

    // --------------------------------
    // Methods
    // --------------------------------

    protected void initConstants() {
	DS_TAG = DSSET_TAG;
	DS_NAME_ATTR = DSSET_NAME_ATTR;
	BLOCK_TAG = "bizsolo:ifCrtWS";
	BLOCK_ATTR = "name";
	BLOCK_ATTR_VAL = page.getFileName();
    }

    protected String createDataslotString(Ds dataslot) {
	return "\n\t" + jspgen.getSetDs(dataslot);
    }

    protected String getBlock() {
	WebAppJSPBuilder webAppBuilder = (WebAppJSPBuilder) builder;
	// Throws ClassCastException unless the builder is a WebAppJSPBuilder.
	return "\n" + webAppBuilder.getActivityCode(jspgen) + "\n";
    }

    // -------------------------------
    // Redefinitions
    // -------------------------------

    protected int insertAncestorPosition() {
	return document.getChildrenCount();
    }

    protected Node findAncestor() {

	// Without a block there is no ancestor, and null is returned.
	if (blockNode == null)
	    return null;
	// The search covers the whole document, not only blockNode, and the first bizsolo:when found
	// is used.
	SearchVisitor visitor = new SearchVisitor(new ElementSearcher("bizsolo:when"));
	document.accept(visitor);

	Console.log(Console.LOG_ERR, this, "Found " + visitor.getFoundNodes().size() + " "
		+ "bizsolo:when");
	if (visitor.getFoundNodes().size() > 0) {
	    return (Node) visitor.getFoundNodes().get(0);
	} else {
	    return null;
	}
    }

    protected void postProcessing() {
	super.postProcessing();

	if (dataslotAncestor != null) {
	}
    }

}

/*
 * Sets up CodeUpdater to keep bizsolo:setDS elements inside the bizsolo:if block whose test checks
 * the submitted page name. Each dataslot becomes a tab-indented setDS fragment from jspgen. The
 * enclosing block's code comes from BizSiteJSPBuilder's update code for the page type.
 */
package com.pelvinor.BizSolo.designer.generators.jsp;

import com.pelvinor.BizSolo.Server.BL_JSPGen;
import com.pelvinor.BizSolo.Server.BizSiteJSPBuilder;
import com.pelvinor.BizSolo.Server.Builder;
import com.pelvinor.BizSolo.Server.Ds;
import com.pelvinor.BizSolo.Server.Page;
import com.pelvinor.BizSolo.designer.generators.markup.Node;

public class SetUpdater extends CodeUpdater {

    // --------------------------------
    // Data
    // --------------------------------

    public static final String DSSET_TAG = "bizsolo:setDS";
    public static final String DSSET_NAME_ATTR = "name";

    // --------------------------------
    // Constructors
    // --------------------------------

    public SetUpdater(Node document, Object dataslots[], BL_JSPGen jspgen, Builder builder, Page page) {
	super(document, dataslots, jspgen, builder, page);
    }

    // --------------------------------
    // Methods
    // --------------------------------

    protected void initConstants() {
	DS_TAG = DSSET_TAG;
	DS_NAME_ATTR = DSSET_NAME_ATTR;
	BLOCK_TAG = "bizsolo:if";
	BLOCK_ATTR = "test";
	// The doubled escapes leave backslash-quote sequences in the string, so it matches the test
	// attribute as written inside the JSP text.
	BLOCK_ATTR_VAL = "<%=_PageName.equals(request.getParameter(\\\"_PageName\\\")) %>";
    }

    protected String createDataslotString(Ds dataslot) {
	return "\n\t" + jspgen.getSetDs(dataslot);
    }

    protected String getBlock() {
	// Throws ClassCastException unless the builder is a BizSiteJSPBuilder.
	BizSiteJSPBuilder bizSiteBuilder = (BizSiteJSPBuilder) builder;
	return bizSiteBuilder.getBizSiteUpdateCode(jspgen, page.getType()) + "\n";
    }

}

/*
 * Sets up CodeUpdater to keep bizsolo:initDS elements inside the bizsolo:ifCrtWS block named after
 * the page file, with the block code taken from the start code. It replaces the base dataslot
 * search so that initDS elements naming a system dataslot from BL_JSPGen.sysDsList are not counted
 * as model dataslots. It also places new initDS entries right after the last existing one under
 * the dataslot ancestor, or at the start when none exist.
 */
package com.pelvinor.BizSolo.designer.generators.jsp;

import com.pelvinor.BizSolo.Server.BL_JSPGen;
import com.pelvinor.BizSolo.Server.Builder;
import com.pelvinor.BizSolo.Server.Ds;
import com.pelvinor.BizSolo.Server.Page;
import com.pelvinor.BizSolo.Server.WebAppJSPBuilder;
import com.pelvinor.BizSolo.designer.generators.markup.Attribute;
import com.pelvinor.BizSolo.designer.generators.markup.ElementNode;
import com.pelvinor.BizSolo.designer.generators.markup.Node;
import com.pelvinor.BizSolo.designer.generators.markup.Searcher;

public class StartInitUpdater extends CodeUpdater {

    // --------------------------------
    // Data
    // --------------------------------

    public static final String DSINIT_TAG = "bizsolo:initDS";
    public static final String DSINIT_NAME_ATTR = "name";

    // --------------------------------
    // Constructors
    // --------------------------------

    public StartInitUpdater(Node document, Object dataslots[], BL_JSPGen jspgen, Builder builder, Page page) {
	super(document, dataslots, jspgen, builder, page);
    }

    // --------------------------------
    // Methods
    // --------------------------------

    protected void initConstants() {
	DS_TAG = DSINIT_TAG;
	DS_NAME_ATTR = DSINIT_NAME_ATTR;
	BLOCK_TAG = "bizsolo:ifCrtWS";
	BLOCK_ATTR = "name";
	BLOCK_ATTR_VAL = page.getFileName();
    }

    protected String createDataslotString(Ds dataslot) {
	return "\n\t" + jspgen.getInitDS(dataslot);
    }

    protected String getBlock() {
	WebAppJSPBuilder webAppBuilder = (WebAppJSPBuilder) builder;
	return "\n" + webAppBuilder.getStartCode(jspgen) + "\n";
    }

    // --------------------------------
    // Redefinitions
    // --------------------------------

    protected Searcher getDataslotSearcher() {
	// Copied into final locals so the anonymous Searcher can capture them.
	final String[] sysDsList = BL_JSPGen.sysDsList;
	final String tag = DSINIT_TAG;
	final String nameAttr = DSINIT_NAME_ATTR;

	return new Searcher() {
	    public boolean predicate(Node node) {
		if (node instanceof ElementNode) {
		    // A node is matched only if it is an initDS element and its name passes the
		    // system-list filter.
		    return ((ElementNode) node).isNamed(tag) && testAttribute((ElementNode) node);
		} else {
		    return false;
		}
	    }

	    public boolean accumulate() {
		return true;
	    }

	    /**
	     * add the dataslot only if it is not contained sysDsList
	     */
	    protected boolean testAttribute(ElementNode node) {
		Attribute attribute = node.getAttribute(nameAttr);

		if (attribute != null) {
		    for (int i = 0; i < sysDsList.length; i++) {
			// The comparison ignores case, and an element with no name attribute is also rejected.
			if (sysDsList[i].equalsIgnoreCase(attribute.getValue())) {
			    return false;
			}
		    }
		    return true;
		} else {
		    return false;
		}
	    }
	};
    }

    protected int insertionPosition() {
	boolean found = false;
	int pos = 0;

	// The loop does not stop early, so pos ends at the last initDS child. Example: children [text,
	// initDS, initDS, text] give pos 2 and a return of 3.
	for (int i = 0; i < dataslotAncestor.getChildrenCount(); i++) {
	    Node node = dataslotAncestor.getChildAt(i);
	    if (node.isNamed(DSINIT_TAG)) {
		pos = i;
		found = true;
	    }
	}

	if (found) {
	    return pos + 1;
	} else {
	    // Nothing found: insert at start
	    return 0;
	}
    }

}

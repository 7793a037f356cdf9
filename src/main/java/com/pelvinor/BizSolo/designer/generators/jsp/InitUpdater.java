/*
 * Specialises CodeUpdater for bizsolo:initDS tags held in a bizsolo:if block that tests whether
 * the request's _PageName differs from the page's own. The block markup comes from a
 * BizSiteJSPBuilder, so the builder passed in must be one, and each dataslot line comes from
 * jspgen.getInitDS. System dataslots from JSPGenerator.getSysDSList are left out of the search, so
 * they are never treated as old entities. New tags go after the last existing initDS, or after
 * bizsolo:initApp when there is none.
 */
package com.pelvinor.BizSolo.designer.generators.jsp;

import com.pelvinor.BizSolo.Server.BL_JSPGen;
import com.pelvinor.BizSolo.Server.BizSiteJSPBuilder;
import com.pelvinor.BizSolo.Server.Builder;
import com.pelvinor.BizSolo.Server.Ds;
import com.pelvinor.BizSolo.Server.JSPGenerator;
import com.pelvinor.BizSolo.Server.Page;
import com.pelvinor.BizSolo.designer.generators.markup.Attribute;
import com.pelvinor.BizSolo.designer.generators.markup.ElementNode;
import com.pelvinor.BizSolo.designer.generators.markup.Node;
import com.pelvinor.BizSolo.designer.generators.markup.Searcher;

import java.util.List;

public class InitUpdater extends CodeUpdater
{
    public static final String  DSINIT_TAG       = "bizsolo:initDS";
    public static final String  DSINIT_NAME_ATTR = "name";
    public static final String  APPINIT_TAG      = "bizsolo:initApp";

    public InitUpdater(Node document, Object[] newEntities, BL_JSPGen jspgen,
                       Builder builder, Page page)
    {
        super(document, newEntities, jspgen, builder, page);
    }

    /**
     * Writes the static fields that CodeUpdater's searches and name comparisons read.
     */
    protected final synchronized void initConstants()
    {
        DS_TAG         = DSINIT_TAG;
        DS_NAME_ATTR   = DSINIT_NAME_ATTR;
        BLOCK_TAG      = "bizsolo:if";
        BLOCK_ATTR     = "test";
        // This is compared with the block's test attribute with spaces removed and case ignored,
        // so every other character, escapes included, must match exactly.
        BLOCK_ATTR_VAL = "<%= ! _PageName.equals(request.getParameter(\\\"_PageName\\\")) %>";
    }

    protected String createDataslotString(Ds ds)
    {
        return "\n\t" + jspgen.getInitDS(ds);
    }

    protected String getBlock()
    {
        return ((BizSiteJSPBuilder) builder).getBizSiteInitCode(jspgen,page.getType()) + "\n";
    }

    protected Searcher getDataslotSearcher()
    {
        final List sysDsList = JSPGenerator.getSysDSList();;
        final String elemName = DSINIT_TAG;
        final String attrName = DSINIT_NAME_ATTR;
        return new Searcher(){
            public boolean predicate(Node node) {
                if (node instanceof ElementNode)
                {
                    return ((ElementNode)node).isNamed(elemName) && testAttribute((ElementNode)node);
                }
                else
                {
                    return false;
                }
            }

            public boolean accumulate() {
                return true;
            }

            // An initDS without a name attribute is excluded, and so is one whose name equals any
            // system dataslot, ignoring case.
            protected boolean testAttribute(ElementNode elem)
            {
              //Check if attribute name is supported system given dataslot.
              //if so return false else return true
                Attribute attr = elem.getAttribute(attrName);
                if(attr != null) {
                    for(int i = 0; i < sysDsList.size(); i++) {
                        if(((String)sysDsList.get(i)).equalsIgnoreCase(attr.getValue())) {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * For children [text, initApp, text, initDS, text, initDS] this returns 6, just after the last
     * initDS. With no initDS and initApp at index 1 it returns 2. Math.max keeps the result at 0
     * or above.
     */
    protected int insertionPosition()
    {
        int result = 0;
        boolean changed = false;
        for(int i = 0; i < dataslotAncestor.getChildrenCount(); i++)
        {
            if(dataslotAncestor.getChildAt(i).isNamed(DSINIT_TAG))
            {
                changed = true;
                result = i;
            }
        }
        int appInitIndex = dataslotAncestor.findChildNamedIndex(APPINIT_TAG);
        return changed ? result + 1: Math.max(0,appInitIndex +1);
    }
}

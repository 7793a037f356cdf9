/*
 * Keeps the bizsolo:initDS tags of a generated page in step with its dataslots. The tags sit
 * inside the bizsolo:if block whose test compares _PageName with the request parameter of that
 * name. Init tags come from the generator and the whole block from the builder. System dataslots
 * are left out of the old entities.
 */
package com.pelvinor.BizSolo.designer.generators.jsp;

import com.pelvinor.BizSolo.Server.BL_JSPGen;
import com.pelvinor.BizSolo.Server.BizSiteJSPBuilder;
import com.pelvinor.BizSolo.Server.Builder;
import com.pelvinor.BizSolo.Server.Ds;
import com.pelvinor.BizSolo.Server.Page;
import com.pelvinor.BizSolo.designer.generators.markup.Attribute;
import com.pelvinor.BizSolo.designer.generators.markup.ElementNode;
import com.pelvinor.BizSolo.designer.generators.markup.Node;
import com.pelvinor.BizSolo.designer.generators.markup.Searcher;

/**
 * InitUpdater implements updating initialization code.
 */

public class InitUpdater extends CodeUpdater
{

	public static final String DSINIT_TAG = "bizsolo:initDS";
	public static final String DSINIT_NAME_ATTR = "name";
	public static final String APPINIT_TAG = "bizsolo:initApp";

	public InitUpdater(Node root, Object[] entities, BL_JSPGen jspgen, Builder builder, Page page)
	{
		super(root, entities, jspgen, builder, page);
	}

	protected void initConstants()
	{
		DS_TAG = DSINIT_TAG;
		DS_NAME_ATTR = DSINIT_NAME_ATTR;
		BLOCK_TAG = IF_TAG;
		BLOCK_ATTR = IF_TEST_ATTR;
		// This value is compared after spaces are removed, ignoring case, so differences in
		// spacing in the page still match.
		BLOCK_ATTR_VAL = "<%= ! _PageName.equals(request.getParameter(\\\"_PageName\\\")) %>";
	}

	protected String createDataslotString(Ds ds)
	{
		return "\n\t" + jspgen.getInitDS(ds);
	}

	protected String getBlock()
	{
		// Casts builder to BizSiteJSPBuilder, so this updater needs that builder type.
		return ((BizSiteJSPBuilder)builder).getBizSiteInitCode(jspgen, page.getType()) + "\n";
	}

	protected Searcher getDataslotSearcher()
	{
		return new Searcher()
		{
			private String sysDsList[] = BL_JSPGen.sysDsList;
			public boolean predicate(Node node)
			{
				if(node instanceof ElementNode)
					return ((ElementNode)node).isNamed(DSINIT_TAG) && testAttribute((ElementNode)node);
				else
					return false;
			}

			public boolean accumulate()
			{
				return true;
			}

			protected boolean testAttribute(ElementNode e)
			{
				Attribute a = e.getAttribute(DSINIT_NAME_ATTR);
				if(a != null)
				{
					// An initDS tag with no name, or whose name matches any system dataslot
					// ignoring case, is not counted.
					for(int i = 0; i < sysDsList.length; i++)
						if(sysDsList[i].equalsIgnoreCase(a.getValue()))
							return false;

					return true;
				}
				else
					return false;
			}

		};
	}

	protected int insertionPosition()
	{
		// Place new dataslot after last dataslot, but if no dataslots are found place new node
		// immediately after init app block
		int index = 0;
		boolean foundDs = false;
		for(int i = 0; i < dataslotAncestor.getChildrenCount(); i++)
		{
			if(dataslotAncestor.getChildAt(i).isNamed(DSINIT_TAG))
			{
				index = i;
				foundDs = true;
			}
		}
		int appInitPosition = dataslotAncestor.findChildNamedIndex(APPINIT_TAG);
		// For example, initDS children at 2 and 5 give 6; with no initDS and initApp at 3 the
		// result is 4. Math.max keeps the result at 0 or above when the initApp index is negative.
		return foundDs ? index + 1 : Math.max(0, appInitPosition + 1);
	}

}

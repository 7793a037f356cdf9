/*
 * Updates a parsed JSP document step by step so that its dataslot elements follow a set of Ds
 * entities, building on EntityUpdater's old-versus-new comparison. Subclasses supply the tag and
 * attribute names through initConstants, the text of the enclosing block, and the markup for one
 * dataslot. getOldEntities finds the block and the dataslot elements inside it. Entities match
 * existing nodes by name, ignoring case: new ones are parsed and inserted, while existing ones
 * have their attributes overridden. postProcessing then refreshes executeAction attributes from
 * the generator.
 */
package com.pelvinor.BizSolo.designer.generators.jsp;

import com.pelvinor.BizSolo.Server.BL_JSPGen;
import com.pelvinor.BizSolo.Server.Builder;
import com.pelvinor.BizSolo.Server.Ds;
import com.pelvinor.BizSolo.Server.Page;
import com.pelvinor.BizSolo.designer.generators.markup.Console;
import com.pelvinor.BizSolo.designer.generators.markup.ElementNode;
import com.pelvinor.BizSolo.designer.generators.markup.ElementSearcher;
import com.pelvinor.BizSolo.designer.generators.markup.EntityUpdater;
import com.pelvinor.BizSolo.designer.generators.markup.Node;
import com.pelvinor.BizSolo.designer.generators.markup.NodeUtil;
import com.pelvinor.BizSolo.designer.generators.markup.SearchVisitor;
import com.pelvinor.BizSolo.designer.generators.markup.Searcher;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * CodeUpdater is the base class that implements updating jsp/pro files
 * incrementally.
 */

public abstract class CodeUpdater extends EntityUpdater implements Constants
{

	protected BL_JSPGen jspgen;
	protected Builder builder;
	protected Page page;
	
	protected Node dataslotAncestor;
	protected Node blockNode;

	/**
	 * These names are static and therefore shared by every updater; each constructor's
	 * initConstants call sets them for all instances.
	 */
	protected static String DS_TAG;
	protected static String DS_NAME_ATTR;
	protected static String BLOCK_TAG;
	protected static String BLOCK_ATTR;
	protected static String BLOCK_ATTR_VAL;

	public CodeUpdater(Node root, Object[] entities, BL_JSPGen jspgen, Builder builder, Page page)
	{
		super(root, entities);
		this.jspgen = jspgen;
		this.builder = builder;
		this.page = page;
		initConstants();
	}

	protected abstract void initConstants();

	protected Collection getOldEntities()
	{
		if(document == null) {
			return null;
		}

		// The block must be found first, because findAncestor returns it by default;
		// ancestorMissing checks blockNode.
		blockNode = findBlock();
		dataslotAncestor = findAncestor();

		return findDataslots();
	}

	private Vector findDataslots()
	{
		// Without a dataslot ancestor there are no old dataslots, and null is returned rather than
		// an empty Vector.
		if(dataslotAncestor == null)
			return null;
		SearchVisitor visitor = new SearchVisitor(getDataslotSearcher());
		dataslotAncestor.accept(visitor);
		Console.log(Console.LOG_ERR,this,"Found "+visitor.getFoundNodes().size()+" "+DS_TAG);
		return visitor.getFoundNodes();
	}

	protected Searcher getDataslotSearcher()
	{
		return new ElementSearcher(DS_TAG);
	}

	protected Node findAncestor()
	{
		return blockNode;
	}

	protected Node findBlock()
	{
		// Finds the block tag whose block attribute equals the expected value once spaces are
		// removed from both, ignoring case; only the first match is used.
		SearchVisitor visitor = new SearchVisitor(
					new ElementSearcher(BLOCK_TAG, BLOCK_ATTR, BLOCK_ATTR_VAL, new ElementSearcher.AttrComparator()
	{
		public boolean compare(String attr1, String attr2)
		{
			return NodeUtil.removeSpaces(attr1).equalsIgnoreCase(NodeUtil.removeSpaces(attr2));
		}
	}));
		document.accept(visitor);
		Console.log(Console.LOG_ERR,this,"Found "+visitor.getFoundNodes().size()+" "+BLOCK_TAG);
		if(visitor.getFoundNodes().size() > 0)
			return (Node)visitor.getFoundNodes().get(0);
		return null;
	}

	protected Object[] getOldEntitiesArray()
	{
		return dataslotAncestor.getChildren();
	}

	protected boolean ancestorMissing()
	{
		return blockNode == null;
	}

	protected void insertAncestor()
	{
		document.transferChildrenAt(NodeUtil.parseDocument(getBlock()), insertAncestorPosition());
	}

	protected int insertAncestorPosition()
	{
		// Returns the index of the first top-level html child, or 0 when there is none.
		int pos = 0;

		// Find position of html element.
		for(int i = 0; i < document.getChildrenCount(); i++)
		{
			if(document.getChildAt(i).isNamed("html"))
			{
				pos = i;
				break;
			}
		}

		return pos;
	}

	protected abstract String getBlock();

	protected void removeEntity(Object element)
	{
		((Node)element).removeFromParent();
	}

	protected void insertEntity(Object entity)
	{
		Ds ds = (Ds)entity;
		Node newNode = createDataslotNode(ds);
		if(newNode == null)
		 return;
		Console.log(Console.LOG_ERR,this,"Looking for "+ds+"... ");

		// If the dataslot already exists, its node keeps its place and gets the attributes from
		// the newly generated markup; otherwise the parsed markup goes into the ancestor at
		// insertionPosition.
		if(! memberOfOldEntities(ds))
		{
			Console.log(Console.LOG_ERR,this,"does not exist, inserting");
			dataslotAncestor.transferChildrenAt(newNode, insertionPosition());
		}
		else
		{
			Console.log(Console.LOG_ERR,this,"is there");
			checkAttributes(newNode);
		}
	}

	protected int insertionPosition()
	{
		return 0;
	}

	private void checkAttributes(Node newNode)
	{
		// The generated markup may wrap the dataslot tag, so the tag is searched for among its
		// descendants; every old node with the same name, ignoring case, takes its attributes.
		ElementNode tmp = (ElementNode)NodeUtil.findDescendantNamed(DS_TAG, newNode);
		if(tmp == null)
			return;
		String tmpName = tmp.getAttributeValue(DS_NAME_ATTR);
		Iterator iter;
		for(iter = oldEntities.iterator(); iter.hasNext();)
		{
			ElementNode node = (ElementNode)iter.next();
			String nodeName = node.getAttributeValue(DS_NAME_ATTR);
			if (nodeName != null && nodeName.equalsIgnoreCase(tmpName))
					node.overrideAttributes(tmp.getAttributes());
		}
	}

	protected Node createDataslotNode(Ds ds)
	{
		return NodeUtil.parseDocument(createDataslotString(ds));
	}

	protected abstract String createDataslotString(Ds ds);

	protected boolean entityEquals(Object oldEntity, Object newEntity)
	{
		Node node = (Node)oldEntity;
		Ds ds = (Ds)newEntity;
		// An old node that is not an element gives a null name and so never matches.
		return ds.getName().equalsIgnoreCase(dataslotNameFromNode(node));
	}

	private String dataslotNameFromNode(Node node)
	{
		return (node instanceof ElementNode) ? ((ElementNode)node).getAttributeValue(DS_NAME_ATTR) : null;
	}

	protected void postProcessing()
	{
		updateExecuteAction();
	}

	protected void updateExecuteAction()
	{
		if(dataslotAncestor == null)
			return;
		SearchVisitor visitor = new SearchVisitor(new ElementSearcher(EXECUTE_TAG));
		dataslotAncestor.accept(visitor);
		Console.log(Console.LOG_ERR,this,"Found "+visitor.getFoundNodes().size()+" "+EXECUTE_TAG);
		Vector result = visitor.getFoundNodes();
		for(int i = 0; i < result.size(); i++)
		{
			ElementNode action = (ElementNode)result.get(i);
			ElementNode baseAction;
			String epClassName = action.getAttributeValue(EXECUTE_EP_ATTR);
			String epMethod = action.getAttributeValue(EXECUTE_METHOD_ATTR);
			// Only actions that name both an EP class and a perform method are refreshed. dsi and
			// dso are removed first, then the regenerated action's attributes are applied.
			if(epClassName != null && epMethod != null)
			{
				String actionStr = jspgen.getActionCode(epClassName, epMethod);
				Node document = NodeUtil.parseDocument(actionStr);
				// Action code that does not parse leaves this action unchanged.
				if(document == null)
					continue;
				baseAction = (ElementNode)NodeUtil.findDescendantNamed(EXECUTE_TAG, document);
				action.removeAttribute("dsi");
				action.removeAttribute("dso");
				action.overrideAttributes(baseAction.getAttributes());
			}
		}
	}

}

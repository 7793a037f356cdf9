package com.pelvinor.BizSolo.designer.generators.markup;

/**
  * A Visitor removing from their parents the Nodes matched by a tree of
  * PatternNodes, usually matched using the PatternMatcher Class.
  * Matched Nodes that still have element children are kept.
  *
  * @see PatternMatcher
*/
public class RemoveVisitor implements Visitor 
{
	/**
	 * A matched element with at least one element child is kept unless its pattern claims its
	 * children. Character data children alone never keep it.
	 */
	protected boolean hasSignificantChildren(PatternNode node, Node matchingNode)
	{
		if (node.matchIncludesChildren())
		{
			return false; 
		}
		else
		{
			if (matchingNode instanceof ElementNode)
			{
				ElementNode enode = (ElementNode)matchingNode;
				for (int i = 0; i < enode.getChildrenCount(); i++)
					if ((enode.getChildAt(i) instanceof ElementNode)) 
					{
						return true;
					}
				return false;
			} 
			else 
			{
				return false;
			}
		}
	}

	/** Delete all match instances...
	 */
	protected void deleteMatches(PatternNode node) 
	{
		Node[] matchingNodes = node.getMatch();
		if (matchingNodes != null) 
		{
			for (int i = 0; i < matchingNodes.length; i++) 
			{
				if (!hasSignificantChildren(node, matchingNodes[i])) 
				{
					matchingNodes[i].removeFromParent();
				}
			}
		}
	}

	public void visit(BasicNode node) {}

	public void visit(ElementNode node) {}

	public void visit(JspNode node) {}

	public void visit(CharDataNode node) {}

	public void visit(DocumentNode node) 
	{
		for (int i = 0; i < node.getChildrenCount(); i++) 
		{
			node.getChildAt(i).accept(this);
		}
	}

	/**
	 * Children are handled first, so inner matches are removed before the enclosing match is
	 * tested. Those removals can leave the parent with no element children, which makes it
	 * removable.
	 */
	public void visit(PatternNode node) 
	{
		for (int i = 0; i < node.getChildrenCount(); i++) 
		{
			node.getChildAt(i).accept(this);
		}
		deleteMatches(node);
	}
}

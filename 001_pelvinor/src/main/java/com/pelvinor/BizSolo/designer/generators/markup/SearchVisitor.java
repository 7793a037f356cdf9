package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Vector;

/**
  * SearchVisitor is a Visitor implementing a simple algorithm/condition
  * scheme for parsing.
  *
  * A condition, given by the Searcher Interface, is associated with the visitor.
  * The visit collects in a Vector all Nodes matching this condition.
  *
  * @see Searcher
*/
public class SearchVisitor implements Visitor 
{
	protected Searcher searcher;
	/**
	 * getFoundNodes returns this live list. Results build up across repeated accept calls on the
	 * same visitor.
	 */
	protected Vector foundNodes;

	public SearchVisitor(Searcher searcher) 
	{
		foundNodes = new Vector();
		this.searcher = searcher;
	}

	public void visit(BasicNode node) 
	{
		boolean found = false;

		if (searcher.predicate(node)) 
		{
			foundNodes.add(node);
			found = true;
		}
		// Descends unless the node matched and accumulate is false. With accumulate false, no
		// result ever lies inside another result.
		if (found == false || searcher.accumulate()) 
		{
			for (int i = 0; i < node.getChildrenCount(); i++) 
			{
				node.getChildAt(i).accept(this);
			}
		}
	}

	public void visit(ElementNode node) 
	{
		boolean found = false;

		if (searcher.predicate(node)) 
		{
			foundNodes.add(node);
			found = true;
		}
		if (found == false || searcher.accumulate()) 
		{
			for (int i = 0; i < node.getChildrenCount(); i++) 
			{
				node.getChildAt(i).accept(this);
			}
		}
	}

	/**
	 * Children of JspNodes and CharDataNodes are never visited.
	 */
	public void visit(JspNode node) 
	{
		if (searcher.predicate(node)) 
		{
			foundNodes.add(node);
		}
	}

	public void visit(CharDataNode node) 
	{
		if (searcher.predicate(node)) 
		{
			foundNodes.add(node);
		}
	}

	/**
	 * The DocumentNode itself is never passed to the predicate, only its descendants are.
	 */
	public void visit(DocumentNode node) 
	{
		for (int i = 0; i < node.getChildrenCount(); i++) 
		{
			node.getChildAt(i).accept(this);
		}
	}

	public void visit(PatternNode node) 
	{
		boolean found = false;

		if (searcher.predicate(node)) 
		{
			foundNodes.add(node);
			found = true; // Note that we accept that big ones enclose smaller ones. This might not always be what we want.
		}
		if (found == false || searcher.accumulate()) 
		{
			for (int i = 0; i < node.getChildrenCount(); i++) 
			{
				node.getChildAt(i).accept(this);
			}
		}
	}

	public Vector getFoundNodes() 
	{
		return foundNodes;
	}
}

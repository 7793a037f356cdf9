package com.pelvinor.BizSolo.designer.generators.markup;

/**
 * Searcher inteface. Useful to represents functional side inside SearchVisitor.
 *
 *  @see SearchVisitor
 */
public interface Searcher 
{
	/** Predicative, tested on node to visit, true if node to keep.
	 */
	public boolean predicate(Node node);

	/** If accumulate is true, and a node matches, visit will still
	 * expand on children of the node even if it matches.
	 */
	public boolean accumulate();
}

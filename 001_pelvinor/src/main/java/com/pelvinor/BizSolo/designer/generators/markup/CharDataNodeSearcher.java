/*
 * Matches a node only when it is a CharDataNode whose non-null text contains lookFor as a
 * substring; accumulate returns false for every instance.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

//=============================================================================
/**
 * Search for character nodes in markup documents
 */
public class CharDataNodeSearcher implements Searcher {

	private String lookFor;

	public CharDataNodeSearcher(String lookFor) {
		this.lookFor = lookFor;
  	}

	public boolean predicate( Node node ) {

		// A null node also returns false here, because instanceof is false for null, and null text
		// is rejected before indexOf is reached.
		if ( ! ( node instanceof CharDataNode) ) {
			return false;
		}

		String nodeValue = ((CharDataNode)node).getCharData();

		if (nodeValue == null) {
			return false;		
		}
		
		if (nodeValue.indexOf(lookFor) != -1)
			return true;
		else
			return false;
	}

	public boolean accumulate() {
		return false;
	}
}

/*
 * Search predicate that matches text nodes whose content contains a given substring,
 * case-sensitively; non-text nodes and null text never match, and accumulate is false.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

public class CharDataNodeSearcher implements Searcher {
	private final String lookFor;
	
	public CharDataNodeSearcher(String aLookFor) {
		this.lookFor = aLookFor;
	}

	public boolean predicate(Node aNode) {
		if (!(aNode instanceof CharDataNode)) {
			return false;
		}
		
		String charData = ((CharDataNode)aNode).getCharData();
		
		return charData != null && charData.indexOf(lookFor) != -1;
	}

	public boolean accumulate() {
		return false;
	}
}

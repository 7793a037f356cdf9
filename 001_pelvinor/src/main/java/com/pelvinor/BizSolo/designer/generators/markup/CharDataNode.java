/*
 * Holds one piece of markup text in charData, which may be null, and passes itself to the
 * Visitor's visit overload through accept.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

/**
 * BasicNode for characters in a markup document
 */
public class CharDataNode extends BasicNode {
	protected String charData;
	
	public CharDataNode() {
	}
	
	public CharDataNode(String s) {
		charData = s;
	}	
	
	public void setCharData(String that) {
		charData = that;
	}		

	public String getCharData() {
		return charData;
	}

	public void accept(Visitor v) {
		v.visit( this );
	}
}

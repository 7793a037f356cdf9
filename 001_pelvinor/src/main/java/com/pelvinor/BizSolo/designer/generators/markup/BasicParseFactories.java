package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Vector;

/**
 * BasicParseFactories provide a basic implementation of a factory for parse
 * objects..
 * 
 * 
 * @see ParseFactories
 */
public class BasicParseFactories implements ParseFactories {
	/**
	 * Create an attribute from a set of tokens.
	 * 
	 * @param name
	 *            the name of the attribute.
	 * @param op
	 *            attribute name/value separators, e.g., equals sign.
	 * @param value
	 *            the value of the attribute.
	 * @return the attribute.
	 * @see Attribute
	 */
	@Override
	public Attribute createAttribute(Token name, Token op, Token value) {
		// Op and value may be null for a name-only attribute; hasValue is then false and toString
		// prints just the name.
		Attribute a = new BasicAttribute(name, op, value);
		return a;
	}

	/**
	 * Create an attribute from a single token (e.g., name without value).
	 * 
	 * @param name
	 *            the name of the attribute.
	 * @return the attribute.
	 * @see Attribute
	 */
	@Override
	public Attribute createAttribute(Token name) {
		// Gives an attribute with no op or value, which setValue can fill in later.
		Attribute a = new BasicAttribute(name);
		return a;
	}

	/**
	 * Make an ElementStart object from a set of tokens and a Vector of its
	 * attributes.
	 * 
	 * @param open_tag_start
	 *            the characters beginning the opening tag.
	 * @param name
	 *            the name of the element.
	 * @param tag_end
	 *            the characters ending the opening tag.
	 * @param attrs
	 *            a Vector containing the element's attributes.
	 * @return an ElementStart.
	 * @see ElementStart
	 * @see BasicElementStart
	 */
	@Override
	public ElementStart createElementStart(Token open_tag_start, Token name,
			Token tag_end, Vector attrs) {
		// The attrs Vector is stored without copying, so later changes to it show in the element
		// start.
		ElementStart rVal = new BasicElementStart(open_tag_start, name,
				tag_end, attrs);
		return rVal;
	}

	/**
	 * Create an ElementStart object from a set of tokens.
	 * 
	 * @param open_tag_start
	 *            the characters beginning the opening tag.
	 * @param name
	 *            the name of the element.
	 * @param tag_end
	 *            the characters culminating the opening tag.
	 * @return an ElementStart.
	 * @see ElementStart
	 * @see BasicElementStart
	 */
	@Override
	public ElementStart createElementStart(Token open_tag_start, Token name,
			Token tag_end) {
		// No attribute Vector is stored, so getAttributes returns null for this element start.
		ElementStart rVal = new BasicElementStart(open_tag_start, name, tag_end);
		return rVal;
	}

	/**
	 * Create an ElementEnd object from a set of tokens.
	 * 
	 * @param close_tag_start
	 *            the characters beginning the closing tag.
	 * @param name
	 *            the name of the element.
	 * @param tag_end
	 *            the characters culminating the closing tag.
	 * @return an ElementEnd.
	 * @see ElementEnd
	 * @see BasicElementEnd
	 */
	@Override
	public ElementEnd createElementEnd(Token close_tag_start, Token name,
			Token tag_end) {
		// The BasicElementEnd constructor is package-private, so outside code obtains one through
		// this method.
		ElementEnd rVal = new BasicElementEnd(close_tag_start, name, tag_end);
		return rVal;
	}

	/**
	 * Make jsp code from a token.
	 * 
	 * @param code
	 *            the jsp code token.
	 * @return jsp code.
	 * @see JspCode
	 * @see BasicJspCode
	 */
	public JspCode createJspCode(Token code) {
		// The BasicJspCode constructor is package-private, so outside code obtains one through
		// this method.
		return new BasicJspCode(code);
	}
}

package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Vector;

/**
 * Parse listener that stores the parse events in order.
 * 
 * 
 * @see ParseListener
 */
public class BasicParseListener implements ParseListener {
	/** Storage for parse events. */
	Vector parsedObjs = new Vector();

	/**
	 * Called each time a start element is parsed.
	 * 
	 * @param es
	 *            the ElementStart.
	 */
	@Override
	public void startElement(ElementStart es) {
		// Events are kept in arrival order, and start and end tags can only be paired correctly if
		// that order is preserved.
		parsedObjs.add(es);
	}

	/**
	 * Called each time an end element is parsed.
	 * 
	 * @param ee
	 *            the ElementEnd.
	 */
	@Override
	public void endElement(ElementEnd ee) {
		parsedObjs.add(ee);
	}

	/**
	 * Called each time a character data is parsed.
	 * 
	 * @param data
	 *            the String of character data.
	 */
	@Override
	public void charData(String data) {
		parsedObjs.add(data);
	}

	/**
	 * Called each time jsp code is parsed.
	 * 
	 * @param code
	 *            the jsp code.
	 */
	public void jsp(JspCode code) {
		parsedObjs.add(code);
	}

	/**
	 * Called each time a comment is parsed.
	 * 
	 * @param comment
	 *            the comment.
	 */
	public void comment(String comment) {
		// Comments are stored as plain Strings, the same as character data, so later consumers
		// cannot tell them apart.
		parsedObjs.add(comment);
	}

	/**
	 * Called each time a directive is parsed.
	 * 
	 * @param directive
	 *            the directive.
	 */
	public void directive(String directive) {
		// Directives are also stored as plain Strings and are indistinguishable from character
		// data.
		parsedObjs.add(directive);
	}
}

package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Iterator;

/**
 * BasicAttribute implements Attribute
 * 
 * 
 */
public class BasicAttribute implements Attribute {
	/** The name of the attribute. */
	protected Token name;

	/** The value of the attribute, if any. */
	protected Token value;

	/** The equals sign separating name and value. */
	protected Token op;

	/**
	 * Separators are tried in order, and only a matching pair that opens and closes the text is
	 * stripped: 'x' gives x, but "x' is returned as it is.
	 */
	private static String[] separators = { "'", "\"" };

	/**
	 * Remove value separators (quotes) from the argument, and return the
	 * argument if it does not begin and end with similar separator characters.
	 * 
	 * @param value
	 *            string that may contain separators.
	 * @return string with separators removed or the original string if no
	 *         separators are present.
	 */
	public static String removeSeparators(String value) {
		boolean z = com.pelvinor.BizSolo.designer.generators.markup.BasicNode.z;
		String rVal;
		if (value == null)
			rVal = null;
		else {
			// The text is trimmed first, so " 'a' " gives a. Text shorter than two characters
			// comes back trimmed but otherwise unchanged.
			rVal = value.trim();
			if (rVal.length() < 2)
				rVal = value.trim();
			else {
				int idx = 0;
				while (true) {
					int length = separators.length;
					if (idx < length) {
						if (!rVal.startsWith(separators[idx])
								|| !rVal.endsWith(separators[idx])) {
							idx += 1;
							if (z)
								break;
							continue;
						}
						// Only one pair is removed, so ''a'' gives 'a'.
						return rVal.substring(1, rVal.length() - 1);
					}
					break;
				}
			}
		}
		return rVal;
	}

	@Override
	public String getName() {
		return name.getValue();
	}

	@Override
	public String getValue() {
		String rVal;
		if (hasValue())
			rVal = removeSeparators(value.getValue());
		else
			rVal = null;
		return rVal;
	}

	@Override
	public void setValue(String value) {
		boolean z = com.pelvinor.BizSolo.designer.generators.markup.BasicNode.z;
		if (value == null) {
			String str = "";
			value = str;
		}
		String v;
		// A null value becomes the empty string. Text containing a double quote is wrapped in
		// single quotes; anything else is wrapped in double quotes.
		if ((value.indexOf("\"") >= 0)) {
			String str2 = "'" + value + "'";
			v = str2;
		} else {
			String str3 = "\"" + value + "\"";
			v = str3;
		}
		if (hasValue()) {
			this.value.setValue(v);
			if (!z)
				return;
		}
		// A valueless attribute gains both a value token and an "=" token, so hasValue becomes
		// true and toString prints name, op and value.
		this.value = new Token(v, "");
		op = new Token("=", "");
	}

	@Override
	public boolean hasValue() {
		boolean rVal;
		// Both the value and the op token are required; a value token without "=" counts as no
		// value.
		if ((value != null) && (op != null))
			rVal = true;
		else
			rVal = false;
		return rVal;
	}

	public BasicAttribute(String name, String v) {
		this.name = new Token(name, "");
		op = new Token("=", "");
		value = new Token(v, "");
	}

	public BasicAttribute(Token name, Token op, Token value) {
		this.name = name;
		this.op = op;
		this.value = value;
	}

	public BasicAttribute(Token tk) {
		this(tk, null, null);
	}

	public String toString() {
		if (hasValue()) {
			String str = name.toString() + op.toString() + value.toString();
			return str;
		} else {
			String str2 = name.toString();
			return str2;
		}
	}

	@Override
	public boolean same(Attribute a) {
		boolean rVal;
		// Names compare ignoring case and values compare exactly after quote removal, so a="x"
		// matches A='x'. Two valueless attributes with the same name also match.
		if ((getName() == null) || (a.getName() == null))
			rVal = false;
		else if (!getName().equalsIgnoreCase(a.getName()))
			rVal = false;
		else if (((getValue() != null) && getValue().equals(a.getValue()))
				|| ((getValue() == null) && (a.getValue() == null)))
			rVal = true;
		else
			rVal = false;
		return rVal;
	}

	@Override
	public boolean memberOf(Iterator set) {
		while (set.hasNext()) {
			if (same((Attribute) set.next()))
				return true;
		}
		return false;
	}
}

package com.pelvinor.BizSolo.designer.generators.markup;

/**
 * A token is a value together with the characters preceding it in a text line.
*/
public class Token 
{
	protected String charsBefore;
	/**
	 * The shown constructor never sets this, so getCharsAfter returns null unless something else
	 * assigns it.
	 */
	protected String charsAfter;
	protected String value;

	public String getCharsBefore() 
	{
		return charsBefore;
	}

	public String getCharsAfter() 
	{
		return charsAfter;
	}

	public String getValue() 
	{
		return value;
	}

	public void setValue(String value) 
	{
		this.value = value;
	}

	public Token(String value, String charsBefore) 
	{
		this.value = value;
		this.charsBefore = charsBefore;
	}

	/**
	 * charsAfter is left out. A null charsBefore prints as "null".
	 */
	public String toString() 
	{
		return (charsBefore + value);
	}
}

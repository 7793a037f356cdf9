/*
 * Holds one markup attribute as name, operator and value tokens, so it can be written back out as
 * parsed. A bare attribute has null operator and value tokens, and hasValue requires both.
 * getValue strips surrounding quotes, while toString keeps the raw token text. setValue adds
 * quotes and creates the missing tokens for a bare attribute.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Iterator;

public class BasicAttribute implements Attribute {
  protected Token name;
  protected Token value;
  protected Token op;
  /**
   * These are the quote characters removeSeparators strips; both ends must carry the same one.
   */
  private static String[] separators = new String[] {"'", "\""};

  /**
   * Removes quotes (single or double) if any and returns the content
   * as a new String
   */
  public static String removeSeparators(String value) {
    if (value == null) {
      return null;
    }
    value = value.trim();
    // A string shorter than two characters cannot hold a quote pair, so a lone quote is returned
    // as is.
    if (value.length() < 2) {
      return value;
    }
    for (int i = 0; i < separators.length; i++) {
      // For example 'abc' becomes abc, but a value opening with a single quote and ending with a
      // double quote is returned unchanged.
      if (value.startsWith(separators[i]) && value.endsWith(separators[i])) {
        return value.substring(1, value.length() - 1);
      }
    }
    return value;
  }

  public String getName() {
    return name.getValue();
  }

  public String getValue() {
    if (hasValue()) {
      return removeSeparators(value.getValue());
    }
    return null;
  }

  public void setValue(String value) {
    if (value == null) {
      value = "";
    }
    // Single quotes are chosen whenever the value contains a double quote. For example, say "hi"
    // is stored as 'say "hi"'; all other values get double quotes.
    String str = value.indexOf("\"")>=0 ? "'"+value+"'" : "\""+value+"\"";
    if (hasValue())
      this.value.setValue(str);
    else {
      this.value = new Token(str, "");
      this.op = new Token("=", "");
    }
  }

  public boolean hasValue() {
    return value != null && op != null;
  }

  /**
   * The value token holds the text as given, so toString writes it unquoted and getValue returns
   * it unchanged unless it already starts and ends with the same quote.
   */
  public BasicAttribute(String name, String value) {
    this.name = new Token(name, "");
    this.op = new Token("=", "");
    this.value = new Token(value, "");
  }

  public BasicAttribute(Token name, Token op, Token value) {
    this.name = name;
    this.op = op;
    this.value = value;
  }

  public BasicAttribute(Token name) {
    this(name, null, null);
  }

  public String toString() {
    return hasValue() ?
        name.toString() + op.toString() + value.toString() :
        name.toString();
  }

  /**
   * Names compare ignoring case but values compare exactly after quote removal, and two valueless
   * attributes with the same name count as the same.
   */
  public boolean same(Attribute attr) {
    if (getName() == null || attr.getName() == null)
      return false;
    return getName().equalsIgnoreCase(attr.getName()) &&
        ( (getValue() != null && getValue().equals(attr.getValue())) ||
         (getValue() == null && attr.getValue() == null));
  }

  /**
   * Advances the iterator only up to the first matching attribute.
   */
  public boolean memberOf(Iterator iter) {
    while (iter.hasNext()) {
      if (same( (Attribute) iter.next())) {
        return true;
      }
    }
    return false;
  }
}

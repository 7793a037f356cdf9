/*
 * Default factory set that wraps the given tokens in the matching Basic* implementation without
 * checking or altering them. The single-token createAttribute yields a bare attribute, and the
 * three-token createElementStart yields a start tag whose attribute list is null.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Vector;

public class BasicParseFactories implements ParseFactories {
  public BasicParseFactories() {
  }

  public Attribute createAttribute(Token name, Token op, Token value) {
    return new BasicAttribute(name, op, value);
  }

  /**
   * The result has no operator or value, so its hasValue is false and getValue returns null.
   */
  public Attribute createAttribute(Token name) {
    return new BasicAttribute(name);
  }

  public ElementStart createElementStart(Token open_tag_start,
                                         Token name,
                                         Token tag_end,
                                         Vector attrs) {
    return new BasicElementStart(open_tag_start, name, tag_end, attrs);
  }

  public ElementStart createElementStart(Token open_tag_start,
                                         Token name,
                                         Token tag_end) {
    // BasicElementStart.toString handles the null attribute list by writing only the open token,
    // name and end token.
    return new BasicElementStart(open_tag_start, name, tag_end);
  }

  public ElementEnd createElementEnd(Token close_tag_start,
                                     Token name,
                                     Token tag_end) {
    return new BasicElementEnd(close_tag_start, name, tag_end);
  }

  public JspCode createJspCode(Token jsp) {
    return new BasicJspCode(jsp);
  }
}

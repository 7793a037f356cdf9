/*
 * Leaf node holding a run of text; its accept override makes a visitor run its CharDataNode
 * overload. The one-argument constructor leaves id and name unset, unlike BasicNodeFactory.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

public class CharDataNode extends BasicNode {
  protected String charData;

  public CharDataNode() {
    super();
  }

  public CharDataNode(String charData) {
    this.charData = charData;
  }

  public void setCharData(String value) {
    charData = value;
  }

  public String getCharData() {
    return charData;
  }

  public void accept(Visitor v) {
    v.visit(this);
  }
}

package com.pelvinor.BizSolo.designer.generators.markup;

/**
 * A JSP scriptlet, expression or declaration of a parsed page; its code is
 * the &lt;% ... %&gt; text exactly as it was read, and is written back as is.
 */
public class JspNode extends BasicNode {
  protected String code;

  /**
   * A node built without code has a null code, which NodeUtil.sameJsp never treats as equal to any
   * node.
   */
  public JspNode() {
    super();
  }

  public JspNode(String code) {
    this.code = code;
  }

  public void setCode(String value) {
    code = value;
  }

  public String getCode() {
    return code;
  }

  public void accept(Visitor v) {
    v.visit(this);
  }
}

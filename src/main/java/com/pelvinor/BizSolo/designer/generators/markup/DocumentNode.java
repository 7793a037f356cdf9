/*
 * Root node of a parsed tree with no content of its own; overriding accept routes visitors to
 * their DocumentNode overload.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

public class DocumentNode extends BasicNode {
  public DocumentNode() {
  }

  public void accept(Visitor v) {
    v.visit(this);
  }
}

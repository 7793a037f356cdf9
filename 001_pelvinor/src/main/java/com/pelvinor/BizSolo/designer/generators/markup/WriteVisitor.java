package com.pelvinor.BizSolo.designer.generators.markup;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * The Visitor to write the BasicNode Implementor to the Writer.
 */
public class WriteVisitor implements Visitor {
  /**
   * Writer used for document generation.
   */
  protected Writer out;

  /**
   * Creates a WriteVisitor with out as the Writer.
   * @param out The Writer to be used.
   */
  public WriteVisitor(Writer out) {
    this.out = out;
  }

  /**
   * Writes nothing for a plain BasicNode.
   * @param node The Node to be visited.
   */
  public void visit(BasicNode node) {
  }

  /**
   * Writes the ElementNodeImpl to the Writer.
   * @param node The Node to be visited.
   */
  public void visit(ElementNode node) {
    try {
      // Attributes are written through their toString with nothing added between them, so any
      // spacing has to come from Attribute itself.
      out.write("<" + node.getName());
      Vector attrs = node.getAttributes();
      if (attrs != null) {
        for (int ii = 0; ii < attrs.size(); ii++) {
          out.write(((Attribute)attrs.elementAt(ii)).toString());
        }
      }
      // Self-closing and closing are independent flags here: a self-closed element still has its
      // children visited and still gets an end tag if isClosed is true.
      if (node.isSelfClosed())
        out.write("/>");
      else
        out.write(">");

      for (int ii = 0; ii < node.getChildrenCount(); ii++) {
        node.getChildAt(ii).accept(this);
      }

      if (node.isClosed()) {
        out.write("</" + node.getName() + ">");
      }
    }
    catch(IOException e) {
      // An IOException stops the rest of this element, including its children and end tag, and is
      // only logged, so the caller sees no failure.
      Console.log(Console.LOG_ERR, this, e);
    }
  }

  /**
   * Writes the CharDataNodeImpl to the Writer.
   * @param node The Node to be visited.
   */
  public void visit(CharDataNode node) {
    try {
      out.write(node.getCharData());
    }
    catch(IOException e) {
      Console.log(Console.LOG_ERR, this, e);
    }
  }

  /**
   * Writes the JspNodeImpl to the Writer.
   * @param node The Node to be visited.
   */
  public void visit(JspNode node) {
    try {
      out.write(node.getCode());
    }
    catch(IOException e) {
      Console.log(Console.LOG_ERR, this, e);
    }
  }

  /**
   * Writes the DocumentNodeImpl to the Writer.
   * @param node The Node to be visited.
   */
  public void visit(DocumentNode node) {
    // A document writes no markup of its own; only its children produce output.
    for (int ii = 0; ii < node.getChildrenCount(); ii++) {
      node.getChildAt(ii).accept(this);
    }
  }

  /**
   * Writes nothing for a PatternNode.
   * @param node The Node to be visited.
   */
  public void visit(PatternNode node) {
  }
}

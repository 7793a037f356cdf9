/*
 * Prints a node tree as indented pseudo-markup to a given stream, recursing into element, pattern
 * and document children through accept. The level field holds the current depth, and each level
 * indents by INDENT spaces. verbose, on by default, adds attributes, text and JSP code to the
 * output.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.io.PrintStream;
import java.util.Vector;

public class DebugVisitor implements Visitor {
  protected PrintStream out;
  protected boolean verbose = true;
  protected int level = 0;

  public DebugVisitor(PrintStream out) {
    this.out = out;
  }

  /**
   * Spaces per depth level, so level 3 with INDENT 2 prints six spaces.
   */
  public int INDENT = 2;
  public void indent(int level) {
    for (int i=0; i < level * INDENT; i++) {
      out.print(" ");
    }
  }

  public void visit(BasicNode node) {
    out.print("ERROR: BasicNode visited");
  }

  public void visit(ElementNode node) {
    indent(level);
    out.print("<" + node.getName());
    if (verbose) {
      Vector attrs = node.getAttributes();
      if (attrs != null) {
        for (int i=0; i < attrs.size(); i++) {
          out.print(((Attribute)attrs.elementAt(i)).toString());
        }
      }
    }
    if (node.isSelfClosed()) {
      out.print("/>\n");
    }
    else {
      out.print(">\n");
    }
    // Saving the depth makes each child start one level deeper even after a nested visit changed
    // level, and lets the end tag print at this element's own depth.
    int myLevel = level;
    for (int i=0; i < node.getChildrenCount(); i++) {
      level = myLevel + 1;
      node.getChildAt(i).accept(this);
    }
    level = myLevel;
    indent(level);
    // Unclosed elements print no end tag, though the indent before it is still written.
    if (node.isClosed()) {
      out.print("</" + node.getName() + ">\n");
    }
  }

  public void visit(CharDataNode node) {
    if (verbose) {
      out.print("CHARDATA{" + node.getCharData() + "}");
    }
  }

  public void visit(JspNode node) {
    if (verbose) {
      out.print("JSP{" + node.getCode() + "}");
    }
  }

  public void visit(PatternNode node) {
    out.println("Pattern name " + node.getPattern().getName());
    // A null match array is reported as 0 matches.
    out.println("Matches " + (node.getMatch() != null ? node.getMatch().length : 0));
    for(int i=0; i < node.getChildrenCount(); i++) {
      node.getChildAt(i).accept(this);
    }
  }

  public void visit(DocumentNode node) {
    // Prints nothing for the document itself; its children are visited at the current level.
    for(int i=0; i < node.getChildrenCount(); i++) {
      node.getChildAt(i).accept(this);
    }
  }
}

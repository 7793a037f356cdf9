/*
 * Prints a node tree as an indented, human-readable outline to the stream given at construction.
 * Each element starts on its own line, indented by its depth times INDENT spaces. Child elements
 * are visited one level deeper, and the depth is restored afterwards so the closing tag lines up
 * with the opening tag. In verbose mode (the default) it also prints attributes and inline
 * CHARDATA{...} and JSP{...} text. Pattern nodes print their name and match count, then their
 * children. Document nodes pass straight through to their children.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Visitor driven tree object debugger. Pretty prints HTML file.
 */
public class DebugVisitor implements Visitor {
    protected PrintStream out;

    /**
     * Generates human readable tree-like structure.
     */
    public DebugVisitor(PrintStream out) {
        this.out = out;
    }

    /**
     * Number of spaces per indentation level.
     */
    public int INDENT = 2;

    /**
     * Last indentation level.
     */
    protected int level = 0;

    /**
     * HTML viewing mode.
     */
    protected boolean verbose = true;

    /**
     * Indent to the level <code>ind</code>;
     */
    public void indent(int ind) {
        // Prints ind * INDENT spaces and no newline; a level of zero or below prints nothing.
        for (int _i = 0; _i < (ind * INDENT); _i++) {
            out.print(" ");
        }
    }

    /**
     * Basic node.
     */
    public void visit(BasicNode node) {
        // No newline is written, so this message runs into whatever is printed next.
        out.print("ERROR: BasicNode visited");
    }

    /**
     * Element node.
     */
    public void visit(ElementNode node) {
        indent(level);
        out.print("<" + node.getName());
        // Each attribute's toString is appended right after the tag name with no separator printed
        // here, so any spacing must come from Attribute.toString.
        if (verbose) {
            Vector attr = node.getAttributes();
            if (attr != null) {
                for (int _i = 0; _i < attr.size(); _i++) {
                    out.print(((Attribute) attr.elementAt(_i)).toString());
                }
            }
        }
        if (node.isSelfClosed()) {
            out.print("/>\n");
        } else {
            out.print(">\n");
        }

        // prev holds this element's depth; level is set back to prev + 1 before every child so
        // that each sibling gets the same depth, whatever the previous child's visit left behind.
        int prev = level;
        for (int _i = 0; _i < node.getChildrenCount(); _i++) {
            level = prev + 1;
            node.getChildAt(_i).accept(this);
        }
        level = prev;
        // The indentation is written before the isClosed check, so it is printed even when no
        // closing tag follows.
        indent(level);
        if (node.isClosed()) {
            out.print("</" + node.getName() + ">\n");
        }
    }

    /**
     * CharData node.
     */
    public void visit(CharDataNode node) {
        if (verbose) {
            out.print("CHARDATA{" + node.getCharData() + "}");
        }
    }

    /**
     * JSP node
     */
    public void visit(JspNode node) {
        if (verbose) {
            out.print("JSP{" + node.getCode() + "}");
        }
    }

    /**
     * Pattern node.
     */
    public void visit(PatternNode node) {
        // getPattern() is dereferenced without a check, while a null match array is reported as 0
        // matches.
        out.println("Pattern name " + node.getPattern().getName());
        out.println("Matches " + (node.getMatch() != null ? node.getMatch().length : 0));
        // Only the children are visited, at the current level; the matched nodes themselves are
        // never printed here.
        for (int _i = 0; _i < node.getChildrenCount(); _i++) {
            node.getChildAt(_i).accept(this);
        }
    }

    /**
     * Document node.
     */
    public void visit(DocumentNode node) {
        for (int _i = 0; _i < node.getChildrenCount(); _i++) {
            node.getChildAt(_i).accept(this);
        }
    }
}

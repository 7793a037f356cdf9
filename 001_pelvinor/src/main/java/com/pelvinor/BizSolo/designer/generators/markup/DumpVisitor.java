/*
 * Writes a node tree back out as markup text to a stream, or to System.err by default, without
 * adding indentation or line breaks. Element tags are rebuilt from the name, the attribute
 * toString values and the two closing flags. Character data and JSP code are copied verbatim.
 * Pattern nodes print a header, dump each matched node through this same visitor, and then dump
 * their children.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Visitor driven tree object dumper.
 */
public class DumpVisitor implements Visitor {
    protected PrintStream out;

    /**
     * Dumper to err stream.
     */
    public DumpVisitor() {
        this.out = System.err;
    }

    /**
     * Dumper to a stream.
     */
    public DumpVisitor(PrintStream out) {
        this.out = out;
    }

    /**
     * Basic node.
     */
    public void visit(BasicNode node) {
        out.print("ERROR: BasicNode visited");
    }

    /**
     * Element node.
     */
    public void visit(ElementNode node) {
        // No space is printed between the name and the attributes, so spacing depends on
        // Attribute.toString.
        out.print("<" + node.getName());
        Vector attr = node.getAttributes();
        if (attr != null) {
            for (int _i = 0; _i < attr.size(); _i++) {
                out.print(((Attribute) attr.elementAt(_i)).toString());
            }
        }
        // The closing tag is chosen separately by isClosed, so when both flags are set the output
        // has both "/>" and a closing tag.
        if (node.isSelfClosed()) {
            out.print("/>");
        } else {
            out.print(">");
        }
        for (int _i = 0; _i < node.getChildrenCount(); _i++) {
            node.getChildAt(_i).accept(this);
        }
        if (node.isClosed()) {
            out.print("</" + node.getName() + ">");
        }
    }

    /**
     * CharData node.
     */
    public void visit(CharDataNode node) {
        out.print(node.getCharData());
    }

    /**
     * JSP node.
     */
    public void visit(JspNode node) {
        out.print(node.getCode());
    }

    /** 
     * Pattern node.
     */
    public void visit(PatternNode node) {
        out.println("Pattern name " + node.getPattern().getName());
        // Each match is labelled "Match no. k", dumped recursively, and followed by a newline; a
        // null array counts as 0 and skips the loop.
        Node node_[] = node.getMatch();
        out.println("Matches " + (node_ != null ? node_.length : 0));
        if (node_ != null) {
            for (int k = 0; k < node_.length; k++) {
                out.println("Match no. " + k);
                node_[k].accept(this);
                out.println();
            }
        }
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

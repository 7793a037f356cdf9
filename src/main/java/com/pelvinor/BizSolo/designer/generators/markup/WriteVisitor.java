/*
 * Serializes a node tree back to markup text on the given writer, depth first. Elements become
 * tags with their attributes and children, character data and JSP code are written verbatim, and a
 * document node writes only its children. Basic and pattern nodes, with their subtrees, produce no
 * output.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

public class WriteVisitor implements Visitor {

    protected Writer out;

    public WriteVisitor (Writer out) {
        this.out = out;
    }

    public void visit(BasicNode node) {}

    public void visit(ElementNode node) {
        try {
            out.write("<"+node.getName());

            Vector attrs = node.getAttributes();
            if (attrs != null) {
                for (int i=0; i<attrs.size(); i++) 
                    out.write(((Attribute)attrs.elementAt(i)).toString());
            }

            if (node.isSelfClosed()) out.write("/>");
            else out.write(">");

            for (int i=0; i<node.getChildrenCount(); i++) 
                node.getChildAt(i).accept(this);

            // The end tag depends only on isClosed, so an unclosed element is written without one.
            if (node.isClosed()) out.write("</"+node.getName()+">");
        }
        catch (IOException e) {
            // The failure is logged rather than rethrown, so this element's remaining output is
            // skipped and the walk continues with the next sibling.
            Console.log(Console.LOG_ERR, this, e);
        }
    }

    public void visit(CharDataNode node) {
        try {
            out.write(node.getCharData());
        }
        catch (IOException e) {
            Console.log(Console.LOG_ERR, this, e);
        }


    }

    public void visit(JspNode node) {
        try{
            out.write(node.getCode());
        }
        catch (IOException e) {
            Console.log(Console.LOG_ERR, this, e);
        }
    }

    public void visit(DocumentNode node) {
        for (int i=0; i<node.getChildrenCount(); i++) 
            node.getChildAt(i).accept(this);
	}

    public void visit(PatternNode node) {}

}

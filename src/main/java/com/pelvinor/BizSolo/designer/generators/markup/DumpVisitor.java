package com.pelvinor.BizSolo.designer.generators.markup;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Visits every node of a parsed markup tree and prints it as markup.
 *
 */

public class DumpVisitor implements Visitor {
	
    protected PrintStream out;
    
    /**
     * Without an explicit stream, the dump goes to standard error.
     */
    public DumpVisitor() {
        this.out = System.err;
    }
    
    public DumpVisitor(PrintStream out) {
        this.out = out;
    }
    
    // BasicNode case never happens
    public void visit(BasicNode node) {
        // Prints a marker instead of throwing, so the rest of the tree is still dumped.
        out.print("ERROR: BasicNode visited");
    }
    
    /**
     * Prints an element (table, tr, td etc.) with its attributes, its children and its closing tag. 
     */
    
    public void visit(ElementNode node) {
        out.print("<" + node.getName());
        Vector attrs = node.getAttributes();
        if (attrs != null) {
            for (int i = 0; i < attrs.size(); i++)
                out.print(((Attribute)attrs.elementAt(i)).toString());
        }
        if (node.isSelfClosed())
            out.print("/>");
        else {
            out.print(">");
        }
        
        for (int i = 0; i < node.getChildrenCount(); i++) {
            node.getChildAt(i).accept(this);
        }
        
        // The end tag is printed only for nodes marked closed, so an unclosed element in the
        // source stays unclosed in the dump.
        if (node.isClosed())
            out.print("</" + node.getName() + ">");
    }
    
    public void visit(CharDataNode node) {
        out.print(node.getCharData());
    }
    
    public void visit(JspNode node) {
        out.print(node.getCode());
    }
    
    
    public void visit(PatternNode patternnode) {
        out.println("Pattern name " + patternnode.getPattern().getName());
        Node matches[] = patternnode.getMatch();
        // A null match array is reported as 0 matches and skipped.
        out.println("Matches " + (matches != null ? matches.length : 0));
        if (matches != null) {
            for (int i = 0; i < matches.length; i++) {
                out.println("Match no. " + i);
                matches[i].accept(this);
                out.println();
            }
        }
        // The pattern's children are printed after all of its matches.
        for (int i = 0; i < patternnode.getChildrenCount(); i++) { //then the children of the pattern node are visited.
            patternnode.getChildAt(i).accept(this);
        }
    }
    
    public void visit(DocumentNode node) {
        for (int i = 0; i < node.getChildrenCount(); i++) {	//the document itself produces no output, only its children do.
            node.getChildAt(i).accept(this);
        }
    }
}

/*
 * Walks a document tree and, for each pattern node, removes the nodes that pattern matched from
 * their parents. A matched node is kept only if the pattern's match excludes children and the node
 * is an element with at least one element child. Other node kinds are ignored, so only patterns
 * that are direct children of the document or nested in other patterns are reached.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

public class RemoveVisitor implements Visitor {

    protected boolean hasSignificantChildren(PatternNode pattern, Node node) {

        // When the match already covers the children, nothing under the node is worth keeping.
        if (pattern.matchIncludesChildren()) return false;

        if (node instanceof ElementNode) {
            ElementNode elem = (ElementNode)node;
            for (int i=0; i<elem.getChildrenCount(); i++) {
                if (elem.getChildAt(i) instanceof ElementNode) return true;
            }
            return false;
        }

        return false;
    }

    protected void deleteMatches(PatternNode node) {
        Node[] match = node.getMatch();
        if (match!=null) for (int i=0; i<match.length; i++) {
            if (!hasSignificantChildren(node, match[i])) 
                match[i].removeFromParent();
        }
    }

    public void visit(BasicNode node) {}

    public void visit(ElementNode node) {}

    public void visit(JspNode node) {}

    public void visit(CharDataNode node) {}

    public void visit(DocumentNode node) {
        for (int i=0; i<node.getChildrenCount(); i++)
            node.getChildAt(i).accept(this);
    }

    public void visit(PatternNode node) {
        for (int i=0; i<node.getChildrenCount(); i++)
            node.getChildAt(i).accept(this);
        // Nested patterns are handled first, so their matches are removed before the enclosing
        // pattern's matches.
        deleteMatches(node);
    }

}

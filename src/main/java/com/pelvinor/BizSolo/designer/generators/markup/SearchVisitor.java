package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Vector;

/**
 * Collects the nodes that the searcher's predicate accepts. A node is added before its
 * descendants, so the list is in document order.
 */
public class SearchVisitor implements Visitor {

    protected Searcher searcher;
    /**
     * getFoundNodes returns this same Vector, so later visits keep adding to the list the caller
     * holds.
     */
    protected Vector foundNodes;


    public SearchVisitor (Searcher searcher) {
        foundNodes = new Vector();
        this.searcher = searcher;
    }


    /* Recursively visit all the children of this node and tests
     * all children (and itself of course) to the predicate returned
     * by the searcher. Adds nodes that test true to the foundNodes 
     * list. If the searcher does not accumulate, the children of a
     * matching node are not visited.
     */
    public void visit(BasicNode node) {

        boolean hit = false;
        if (searcher.predicate(node)) {
            foundNodes.add(node);
            hit = true;
        }

        // When accumulate is false, a match cuts off its subtree, so matches nested inside it are
        // never reported.
        if(hit == false || searcher.accumulate()) 
            for (int i=0; i<node.getChildrenCount(); i++)
                node.getChildAt(i).accept(this);

    }

    /* Recursively visit all the children of this node and tests
     * all children (and itself of course) to the predicate returned
     * by the searcher. Adds nodes that test true to the foundNodes 
     * list. If the searcher does not accumulate, the children of a
     * matching node are not visited.
     */
    public void visit(ElementNode node) {

        boolean hit = false;
        if (searcher.predicate(node)) {
            foundNodes.add(node);
            hit = true;
        }

        if (hit == false || searcher.accumulate()) 
            for (int i=0; i<node.getChildrenCount(); i++)
                node.getChildAt(i).accept(this);

    }

    /* Tests this node to the predicate returned
     * by the searcher. Adds nodes that test true to the foundNodes 
     * list. 
     */
    public void visit(JspNode node) {

        // JSP nodes are treated as leaves, and children are never visited from here.
        if (searcher.predicate(node)) foundNodes.add(node);
    }

    /* Tests this node to the predicate returned
     * by the searcher. Adds nodes that test true to the foundNodes 
     * list. 
     */
    public void visit(CharDataNode node) {

        // Character data nodes are treated as leaves, and children are never visited from here.
        if (searcher.predicate(node)) foundNodes.add(node);
    }

    /* Visits all the children of this node; the document node itself
     * is not tested.
     */
    public void visit(DocumentNode node) {
        // The document node itself is never added, even if the predicate would accept it.
        for (int i=0; i<node.getChildrenCount(); i++)
            node.getChildAt(i).accept(this);
    }

    /* Recursively visit all the children of this node and tests
     * all children (and itself of course) to the predicate returned
     * by the searcher. Adds nodes that test true to the foundNodes 
     * list. If the searcher does not accumulate, the children of a
     * matching node are not visited.
     */
    public void visit(PatternNode node) {
        boolean hit = false;
        if (searcher.predicate(node)) {
            foundNodes.add(node);
            hit = true;
        }
            
        if (hit == false || searcher.accumulate())
            for (int i=0; i<node.getChildrenCount(); i++)
                node.getChildAt(i).accept(this);
    }



    public Vector getFoundNodes() {
        return foundNodes;
    }

}

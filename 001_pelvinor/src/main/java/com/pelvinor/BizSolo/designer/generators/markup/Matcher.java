/*
 * Holds a pattern tree (root) and a current focus node inside it, both produced by parsing a
 * pattern string and passing the result to PatternNode.create. Matching starts at the focus: match
 * hands this matcher to the focus node, which can record or retract target nodes through addMatch
 * and removeMatch. Those target nodes collect in one shared vector. findFocus can move the focus
 * to the pattern node that wraps a given node, and matchNode applies the per-node test of name
 * plus required attributes.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Vector;

/**
 * Class to define a match rule in a Pattern.
 */
public class Matcher
{
    protected PatternNode root;
    protected PatternNode focus;
    /**
     * Target nodes matched so far. Adding does not check for duplicates, and Vector.remove(Object)
     * drops only the first equal entry.
     */
    protected Vector matches = new Vector();


    public static Matcher createMatcher(String pattern)
    {
        PatternNode[] nodes = new PatternNode[2];
        // PatternNode.create returns a two-slot array that is read as index 0 for the root and
        // index 1 for the initial focus.
        nodes = PatternNode.create(NodeUtil.parseDocument(pattern), nodes);
        
        return new Matcher(nodes);
    }
    
    public Matcher(PatternNode[] nodes)
    {
        root = nodes[0];
        focus = nodes[1];
    }

    public Matcher(String pattern)
    {
        PatternNode[] nodes = new PatternNode[2];
        nodes = PatternNode.create(NodeUtil.parseDocument(pattern), nodes);
        
        root = nodes[0];
        focus = nodes[1];
    }

    public boolean findFocus(final Node patternFocus)
    {
        SearchVisitor search = new SearchVisitor(
            new Searcher()
             {
                 public boolean predicate(Node node)
                 {
                     // Uses reference identity, so only the pattern node wrapping this exact node
                     // qualifies, not one that is merely equal.
                     return (patternFocus == ((PatternNode) node).getPattern());
                 }
                 public boolean accumulate()
                 {
                     return false;
                 }
             }
        );

        root.accept(search);

        Vector result = search.getFoundNodes();
        
        // Only the first found node becomes the focus. If nothing is found, the old focus is kept
        // and false is returned.
        if (result.size() > 0)
        {
            focus = (PatternNode) result.get(0);
            return true;
        }
        else
            return false;
    }

    public void match(Node t)
    {
        focus.match(this, t, false);
    }
    
    public void addMatch(Node m)
    {
        matches.add(m);
    }
    
    public void removeMatch(Node m)
    {
        matches.remove(m);
    }

    public void addMatch(Node[] matchedNodes)
    {
        // A null array throws NullPointerException here, whereas removeMatch(Node[]) skips null.
        for (int i=0; i < matchedNodes.length; i++)
            matches.add(matchedNodes[i]);
    }
    
    public void removeMatch(Node[] matchedNodes)
    {
        if (matchedNodes != null)
            for (int i=0; i < matchedNodes.length; i++)
                matches.remove(matchedNodes[i]);
    }
    
    public boolean containsMatch(Node m)
    {
        return matches.contains(m);
    }

    public boolean matched()
    {
        return root.matched();
    }
    
    public PatternNode getPattern()
    {
        return root;
    }
    
    /** Helper methods **/
    private boolean matchAttributes(Node pNode, Node tNode)
    {
        //check the attributes in the pNode with the one
        //corresponds to the tNode
        if(pNode instanceof ElementNode && tNode instanceof ElementNode) {
            
            //get the vector of attributes from pNode
            Vector pAttribute = ((ElementNode)pNode).getAttributes();
            
            // Every attribute on the pattern element must be present on the target, and extra
            // target attributes are ignored. For example, a pattern with a and b matches a target
            // with a, b and c, but not one with only a.
            if(pAttribute != null) {
            
                Attribute a;

                for(int i = 0; i < pAttribute.size(); i++) {
                    
                    a = (Attribute) pAttribute.get(i);
                    
                    //if the tNode doesn't have this attribute then
                    //return false
                    if(((ElementNode)tNode).hasAttribute(a) == false)
                        return false;
                    
                }
            }
            
            return true;
        }
            
        // If either node is not an ElementNode, attributes are not compared and the pair passes.
        return true;
        
    }
    
    public boolean matchNode(Node pNode, Node tNode)
    {
        // The && short-circuits, so attributes are only compared once the target's name satisfies
        // the pattern node's isNamed.
        return ( (pNode.isNamed(tNode.getName()) == true) 
                    && (matchAttributes(pNode, tNode) == true) );                    
    }
}

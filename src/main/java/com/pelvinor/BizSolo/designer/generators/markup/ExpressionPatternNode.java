/*
 * Builds a pattern node whose match is the set of siblings of a candidate node rather than the
 * node alone. The constructor reads the expression and nodeclass attributes of the pattern
 * element. matchNode then requires the expression to be "*" when one is given, and drops the
 * siblings whose runtime class name differs from nodeclass. The siblings that remain become the
 * inherited match and are also handed to the matcher.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Pattern node matched by an expression, such as *.
 * When it matches, all siblings of the matched node
 * (optionally restricted to a node class) form the match.
 */

public class ExpressionPatternNode extends PatternNode { 
	
	protected String expression; //special case: *
	protected String nodeClassName;
    protected Node multipleMatch[];

	public ExpressionPatternNode(Node pattern) {
		super(pattern);
        // The pattern must be an ElementNode or this cast throws; an absent attribute leaves its
        // field null, which makes matchNode skip that test.
        expression = ((ElementNode)pattern).getAttributeValue("expression");
        nodeClassName = ((ElementNode)pattern).getAttributeValue("nodeclass");
	}
    
    private List copyToList(Object[] arr, List l){
        for(int i=0; i<arr.length; i++)
            l.add(arr[i]);
        return l;
    }
    
	private boolean matchExpression(Node toMatch, List l) {
	    return "*".equals(expression); 
	}
    
    /**
     * Removes in place every element whose fully qualified class name differs from nodeClassName.
     * It fails only when something was removed and nothing is left: siblings [A, B] with nodeclass
     * naming neither class give false, while an empty sibling list gives true and an empty match.
     */
    private boolean matchNodeClass(List<Object> list) {
        boolean result = true;
        for(Iterator iter = list.iterator(); iter.hasNext();) {
            Object node = iter.next();
            if(!node.getClass().getName().equals(nodeClassName)) {
                iter.remove();
                result = false;
            }
        }
        return result || !list.isEmpty();
    }

	protected boolean matchNode(Matcher matcher, Node toMatch) {
        // Works on a LinkedList copy so that matchNodeClass can remove non-matching siblings
        // through its iterator.
        List siblingsList = copyToList(toMatch.getSiblings(), new LinkedList());
		if (expression != null)
			if (!matchExpression(toMatch, siblingsList))
				return false;
        if (nodeClassName != null)
            if (!matchNodeClass(siblingsList))
                return false;
        
        Node[] siblings = (Node[])siblingsList.toArray(new Node[0]);
        match = siblings;
        matcher.addMatch(siblings);
		return true;
        
	}

	public boolean matchIncludesChildren() {
		return true;
	}
       
}

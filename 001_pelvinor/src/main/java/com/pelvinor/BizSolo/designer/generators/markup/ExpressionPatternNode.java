/*
 * A pattern node configured from the "expression" and "nodeclass" attributes of its defining
 * element. matchNode takes the siblings of the candidate node. If an expression is set, the match
 * fails unless it is "*". If a class name is set, siblings of other runtime classes are filtered
 * out. The surviving siblings are stored as this pattern's match and passed to the matcher.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Pattern which finds siblings.
 */
public class ExpressionPatternNode extends PatternNode {
    public ExpressionPatternNode(Node news) {
        super(news);
        // The defining node must be an ElementNode; otherwise the cast throws.
        expression = ((ElementNode) news).getAttributeValue("expression");
        nodeClassName = ((ElementNode) news).getAttributeValue("nodeclass");
    }

    private List copyToList(Object[] array, List list) {
        for (int _i = 0; _i < array.length; _i++) {
            list.add(array[_i]);
        }
        return list;
    }

    private boolean matchExpression(Node node, List list) {
        // "*" is the only expression accepted.
        if ("*".equals(expression))
            return true;
        return false;
    }

    private boolean matchNodeClass(Node node, List list) {
        boolean match = true;
        for (Iterator ii = list.iterator(); ii.hasNext();) {
            // Compares the fully qualified runtime class name and removes siblings that differ.
            if (!((Object) ii.next()).getClass().getName().equals(nodeClassName)) {
                ii.remove();
                match = false;
            }
        }
        // Fails only when something was removed and nothing remains; for example, 3 siblings with
        // 1 removed still match, and an empty list matches.
        return match || !list.isEmpty();
    }

    protected boolean matchNode(Matcher matcher, Node node) {
        List list = copyToList(node.getSiblings(), new LinkedList());
        if (expression != null) {
            if (!matchExpression(node, list))
                return false;
        }
        if (nodeClassName != null) {
            if (!matchNodeClass(node, list))
                return false;
        }
        Node mm[] = (Node[]) list.toArray(new Node[0]);
        // The inherited match field and the matcher receive the same array.
        match = mm;
        matcher.addMatch(mm);
        return true;
    }

    protected Node multipleMatch[];
    protected String expression;
    protected String nodeClassName;

    public boolean matchIncludesChildren() {
        return true;
    }
}

/*
 * A Matcher with an extra rule for nodes whose names start with "bizsolo": on top of the base
 * match, both nodes need name attributes that are equal, ignoring case. For any other pair of
 * nodes the base match alone decides.
 */
package com.pelvinor.BizSolo.designer.generators.jsp;

import com.pelvinor.BizSolo.designer.generators.markup.ElementNode;
import com.pelvinor.BizSolo.designer.generators.markup.Matcher;
import com.pelvinor.BizSolo.designer.generators.markup.Node;

public class BizSoloDataslotMatcher extends Matcher
{

    BizSoloDataslotMatcher(String pattern)
    {
        super(pattern);
    }

    public boolean matchNode(Node pattern, Node toMatch)
    {
        if (pattern.getName() != null && toMatch.getName() != null &&
            pattern.getName().startsWith("bizsolo") && toMatch.getName().startsWith("bizsolo"))
        {
            // Both nodes are cast to ElementNode, so bizsolo-named nodes must be elements. A
            // missing name attribute on either side fails the match.
            return super.matchNode(pattern, toMatch) &&
                compare(((ElementNode) pattern).getAttributeValue("name"), ((ElementNode) toMatch).getAttributeValue("name"));
        }
        else
        {
            return super.matchNode(pattern, toMatch);
        }
    }

    private boolean compare(String one, String two)
    {
        return (one != null && two != null && one.equalsIgnoreCase(two));
    }
}

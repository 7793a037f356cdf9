/*
 * Refines the inherited node match for element names starting with bizsolo: such pairs must also
 * carry equal name attributes, ignoring case. Any other pair, or a pair with a null name, uses the
 * inherited check alone.
 */
package com.pelvinor.BizSolo.designer.generators.jsp;

import com.pelvinor.BizSolo.designer.generators.markup.ElementNode;
import com.pelvinor.BizSolo.designer.generators.markup.Matcher;
import com.pelvinor.BizSolo.designer.generators.markup.Node;

/**
 * BizSoloDataslotMatcher defines matching criteria for BizSolo dataslots.
 */

public class BizSoloDataslotMatcher extends Matcher
{	

	BizSoloDataslotMatcher(String desc)
	{
		super(desc);
	}

	public boolean matchNode(Node n1, Node n2)
	{
		if(	n1.getName() == null
			|| n2.getName() == null
			|| ! n1.getName().startsWith("bizsolo")
			|| ! n2.getName().startsWith("bizsolo"))
			return super.matchNode(n1, n2);
		return super.matchNode(n1, n2)
			&& compare( ((ElementNode)n1).getAttributeValue("name"),
					  ((ElementNode)n2).getAttributeValue("name") );
	}

	private boolean compare(String s1, String s2)
	{
		// A missing name on either side means no match.
		return s1 != null && s2 != null && s1.equalsIgnoreCase(s2);
	}
}

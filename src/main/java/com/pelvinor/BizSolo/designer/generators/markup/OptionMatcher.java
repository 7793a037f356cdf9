package com.pelvinor.BizSolo.designer.generators.markup;

/**
	Customized matching facility comparing option, script, select and
	choiceOptionLabel nodes by their content.
 */
public class OptionMatcher extends Matcher {
	
	/**
		@param rootPatterns provide top-level nodes
	 */
	 public OptionMatcher(PatternNode[] rootPatterns) {
		 super(rootPatterns);
	}

	 /**
		Nodes match if they have the same name and, for option, script,
		select and choiceOptionLabel nodes, the same content.
	 */
	 public boolean matchNode(Node pattern, Node toMatch) {
		// Names must agree before anything else, so each branch below compares two nodes of the
		// same name.
		if(!pattern.isNamed(toMatch.getName())) {
			return false;
		}

		// compare specific node type
		if(pattern.isNamed("option")) 
		{
		  	String patternAttr = ((ElementNode)pattern).getAttributeValue("value");
			String toMatchAttr = ((ElementNode)toMatch).getAttributeValue("value");
	 		// Option values compare without regard to case; two nodes both lacking a value match,
	 		// but one lacking it never matches one that has it.
	 		return (patternAttr!=null && patternAttr.equalsIgnoreCase(toMatchAttr)) || (patternAttr == null && toMatchAttr == null);
		}
		else if (pattern.isNamed("script"))
		{
        	if (pattern.getChildrenCount() != toMatch.getChildrenCount())
				return false;

			// Children pair up by position; only pairs where both are char data are compared,
			// others count only toward the child total.
			for (int i=0; i<pattern.getChildrenCount(); i++) 
			{
				if (pattern.getChildAt(i) instanceof CharDataNode &&
					toMatch.getChildAt(i)  instanceof CharDataNode)
				{
					if (!equalsIgnoreSpaces(((CharDataNode)pattern.getChildAt(i)).getCharData(),
											((CharDataNode)toMatch.getChildAt(i)).getCharData()))
			  			return false;
				}
			}
			return true;
		}
		else if (pattern.isNamed("select"))
			return (pattern.getChildrenCount() == toMatch.getChildrenCount());
		else if (pattern.getName().indexOf("choiceOptionLabel") != -1)
		{
		  	if(!pattern.getName().equals(toMatch.getName()))
		  	{
		  		return false;
		  	}
		  	else
		  	{
		  		return true;
			}
		}				
		else
			return true;
	}
	
	public boolean equalsIgnoreSpaces(String s1, String s2) {
        // Two nulls are equal; a single null never equals a string.
        if (s1 == null && s2 == null) return true;
        if (s1 == null || s2 == null) return false;
        
		return NodeUtil.removeSpaces(s1).equalsIgnoreCase(NodeUtil.removeSpaces(s2));
	}
	
}

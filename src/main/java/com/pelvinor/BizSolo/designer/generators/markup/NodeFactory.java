/*
 * Creates Node instances from a parsed element start, a plain string, or a JspCode value.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

public interface NodeFactory 
{
    public Node createNode(ElementStart element);
    
    public Node createNode(String str);
    
    public Node createNode(JspCode jspCode);
    
}

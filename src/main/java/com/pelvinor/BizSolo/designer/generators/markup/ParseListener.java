/*
 * Callbacks for parse events: start and end tags, character data, JSP code, comments and
 * directives.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

public interface ParseListener {

    public void startElement(ElementStart element);

    public void endElement(ElementEnd element);

    public void charData(String string);

    public void jsp(JspCode jspCode);

    public void comment(String string);

    public void directive(String string);

}

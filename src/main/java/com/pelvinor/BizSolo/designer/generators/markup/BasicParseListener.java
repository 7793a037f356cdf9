/*
 * Records every parse callback in arrival order in one vector. Comments and directives are stored
 * as plain Strings just like character data, so a consumer that branches on type, as buildDocument
 * does, treats them as text.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Vector;

public class BasicParseListener implements ParseListener {
  Vector parsedObjs;

  public BasicParseListener() {
    parsedObjs = new Vector();
  }

  public void startElement(ElementStart elStart) {
    parsedObjs.add(elStart);
  }

  public void endElement(ElementEnd elEnd) {
    parsedObjs.add(elEnd);
  }

  public void charData(String data) {
    parsedObjs.add(data);
  }

  public void jsp(JspCode code) {
    parsedObjs.add(code);
  }

  public void comment(String comment) {
    parsedObjs.add(comment);
  }

  public void directive(String directive) {
    parsedObjs.add(directive);
  }
}

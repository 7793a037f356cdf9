/*
 * Binds a text-area dataslot to HTTP. doReqProcessing copies the request parameter named after the
 * slot into its value. getPresentation renders that value as an HTML textarea, using the
 * presentation arguments for rows, cols, the CSS class and the required and validationType flags
 * that become its alt attribute.
 */
package com.pelvinor.BizSolo.beans;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class BSTextArea extends BSObject {
  public BSTextArea() {
    setType("textarea");
  }

  @Override
  public BSObject doReqProcessing(HttpServletRequest req) throws Exception {
    // A missing parameter leaves the current value unchanged, so a request without this field does
    // not blank it.
    String value = BizSoloAPI.getUTFString(req, getName());
    if (value != null) {
      setValue(value);
    }
    return this;
  }

  /**
   * get the presentation string for this datalsot
   * @param inout the mode
   * @param presArgs the presentation arguments
   */
  @Override
  @SuppressWarnings("unchecked")
  public String getPresentation(boolean inout, Hashtable presArgs) {
    //The code for generating presentation string,
    // depending on the presentation arguments belongs here.
    String required = (String)presArgs.get("required");
    String label = (String)presArgs.get("label");
    String styleClass = (String)presArgs.get("styleClass");

    String validationType = (String)presArgs.get("validationType");
    // For a required field the "|bok" suffix is cut off, so "email|bok" becomes "email". A
    // required field with no validation type gets "blank" instead.
    if(("true".equals(required))&&(validationType != null)
        &&(validationType.endsWith("|bok"))) {
      validationType = validationType.substring(0,validationType.indexOf("|bok"));
    } else if(("true".equals(required))&&((validationType == null)||(validationType.length() == 0))) {
      validationType = "blank";
    }

    if (styleClass == null) {
      styleClass = "ApInptTxtArea";
    }
    StringBuffer sb = new StringBuffer();

    //This assumes that the dsname is a valid BS dataslot name.
    String name = getName();

    sb.append("<textarea name=\"").append(name)
        .append("\" rows=\"").append(presArgs.get("rows"))
        .append("\" cols=\"").append(presArgs.get("cols"))
        .append("\"");

    // Output mode marks the textarea read-only, but the current value is still rendered inside it.
    if (inout == false) {
      sb.append(" readOnly=\"true\"");
    }

    if (validationType != null && validationType.length() != 0) {
      sb.append(" alt=\"").append(validationType).append("\"");
    }

    sb.append(" class=\"")
        .append(styleClass)
        .append("\">");

    String val = (String) getValue();
    if (val != null) {
      // Escaping keeps characters such as < or & in the value as text, so they cannot close the
      // textarea or add markup to the page.
      appendEscaped(sb, val);
    }
    sb.append("</textarea>");

    return sb.toString();
  }

  private static void appendEscaped(StringBuffer sb, String text) {
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
  }
}

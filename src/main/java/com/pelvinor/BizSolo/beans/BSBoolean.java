package com.pelvinor.BizSolo.beans;

import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Converts a Boolean type to a Html representation. This method is called both
 * for display and edit use. If edit is checked, the rendering contains a ds
 * drop-down box, else it is a read-only rendition.
 */

public class BSBoolean extends BSObject {

  /** dropdown select options for TRUE and FALSE **/
  String[] options = { SBMConf.BIZSOLO_LABEL_BOOLEAN_TRUE,
      SBMConf.BIZSOLO_LABEL_BOOLEAN_FALSE };

  /** boolean values corresponding to the options **/
  private static boolean[] bools = { true, false };

  /**
   * Constructor
   */
  public BSBoolean() {
    setType("BOOLEAN");
  }

  /**
   * Extract request parameter and set in the object. A missing parameter sets
   * FALSE.
   * 
   * @param req
   *          The http request made to the server.
   * 
   * @return The current <code>BSObject</code> after loading from request.
   * 
   * @throws Exception
   *           The exception that caused the operation to fail.
   */
  public BSObject doReqProcessing(HttpServletRequest req) throws Exception {
    // Boolean.valueOf gives true only for "true" in any case; other text, such as "yes" or "1",
    // becomes false.
    String val = BizSoloAPI.getUTFString(req, getName());

    try {
      if (val != null) {
        setValue(Boolean.valueOf(val));
        if (!Log.z) {
          return this;
        }
      }
      setValue(Boolean.FALSE);
    } catch (Exception e) {
      throw e;
    }
    return this;
  }

  /**
   * returns HTML representation of this object
   * 
   * @param editTag
   *          <code>true</code> to render a drop-down box, <code>false</code>
   *          to render the read-only label.
   * @param attrib
   *          attributes of the HTML element; "styleClass" gives its CSS class.
   * 
   * @return HTML representation of this object.
   */

  public String getPresentation(boolean editTag, Hashtable attrib) {

    // This local array shadows the label field. options[i] is the boolean and this.options[i] is
    // its label; both use index 0 for true and 1 for false.
    boolean[] options = bools;
    Object valObj = this.getValue();
    StringBuffer s = new StringBuffer();
    String startV = null;

    // A Boolean or String value is accepted. Anything else is logged and left null, so it renders
    // as the FALSE label or with no option selected.
    if (valObj != null) {
      if (valObj instanceof Boolean) {
        startV = valObj.toString();
      } else if (valObj instanceof String) {
        startV = (String) valObj;
      } else {
        Log.log("Incorrect Boolean value: " + valObj
            + ". Defaulting to FALSE");
      }
    }

    // Read-only mode returns only the label text, with no HTML element.
    if (editTag == false) {
      return this.getYNValue(startV);
    }

    String dsName = this.getName();
    s.append("<select name=\"" + dsName + "\"");

    // className
    String styleClass = (String) attrib.get("styleClass");
    // In edit mode attrib must be non-null; a missing styleClass falls back to ApInptSelect.
    if (styleClass == null) {
      styleClass = "ApInptSelect";
    }

    s.append(" class=\"").append(styleClass).append("\">\n");

    for (int i = 0; i < options.length; ++i) {
      String key = this.options[i];
      s.append("<option value=\"").append(String.valueOf(options[i])).append(
          "\"");

      // An option is selected when its boolean equals the parsed value; a null value selects
      // neither.
      if (startV != null && (Boolean.valueOf(startV).booleanValue()) == options[i]) {
        s.append(" selected");
      }
      s.append(" >").append(key).append("\n");
      if (Log.z) {
        break;
      }
    }
    s.append("</select>");
    return s.toString();
  }

  /**
   * return the TRUE or FALSE label for readonly form
   * 
   * @param boolVal
   * @return the TRUE label if boolVal is true, the FALSE label otherwise
   */
  private String getYNValue(String boolVal) {
    // Null or unparseable input yields the FALSE label.
    return (Boolean.valueOf(boolVal).booleanValue()) ? options[0] : options[1];
  }

}

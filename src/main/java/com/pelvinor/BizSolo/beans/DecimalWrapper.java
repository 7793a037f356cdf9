package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.util.BizSoloUtil;
import com.pelvinor.sbm.bpmportal.util.PortalNumberFormatUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * This class represents a BizSolo DECIMAL dataslot. The value is kept as the
 * text of a BigDecimal (plain notation) rounded to the dataslot's scale when
 * the page gave one, or "" when no value is set; it is shown and read as a
 * number of the user's locale.
 */
public class DecimalWrapper extends BSObject {

  public DecimalWrapper() {
    super();
    setType(DECIMAL_TYPE);
  }

  /**
   * Stores a number (a BigDecimal, another Number or the text of one) as its
   * BigDecimal text at the scale of the dataslot; other values are kept as
   * they are.
   */
  @Override
  public void setValue(Object val) {
    BigDecimal number = toDecimal(val);
    // With scale "2", 1.005 is stored as "1.01" (HALF_UP). Plain notation turns "1E+3" into
    // "1000".
    super.setValue(number == null ? val : scaled(number).toPlainString());
  }

  /**
   * Returns the value formatted for the locale (grouping and decimal
   * separators, at the scale of the dataslot), or "" when no value is set.
   */
  @Override
  public Object getLocalizedValue(Locale locale) {
    BigDecimal value = toDecimal(getValue());
    return value == null ? "" : PortalNumberFormatUtil.prepareLocalizedNumber(scaled(value), locale);
  }

  /**
   * Reads the number typed in the page, in the user's locale; an empty field
   * clears the value.
   */
  @Override
  public BSObject doReqProcessing(HttpServletRequest req) throws Exception {
    String value = req.getParameter(getName());
    if (value == null) {
      return this;
    }
    BigDecimal number = PortalNumberFormatUtil.parseLocalizedBigDecimal(value, BizSoloUtil.getLocale(req));
    // A null parse result stores "", which reads as no value.
    setValue(number == null ? "" : number);
    Log.log("Process request parameter: " + getName() + ", value: " + getValue(), Log.DEBUG);
    return this;
  }

  @Override
  public String getPresentation(boolean inout, Hashtable presArgs) {
    setPresentationArgs(presArgs);
    String name = getName();
    Object value = getLocalizedValue((Locale) presArgs.get("locale"));
    if (!inout) {
      return value.toString();
    }
    String id = (String) presArgs.get("id");
    String size = (String) presArgs.get("size");
    String maxlength = (String) presArgs.get("maxlength");
    String required = (String) presArgs.get("required");
    String valid = (String) presArgs.get("validationType");
    // A required field drops a trailing "|bok". With no type, a number check is added, plus "|bok"
    // when the field is not required, giving "number|1|bok".
    if ("true".equals(required) && valid != null && valid.endsWith("|bok")) {
      valid = valid.substring(0, valid.indexOf("|bok"));
    } else if (valid == null || valid.length() == 0) {
      valid = "number|1" + ("true".equals(required) ? "" : "|bok");
    }
    String styleClass = (String) presArgs.get("styleClass");
    StringBuffer sb = new StringBuffer("<input type=\"text\" name=\"").append(name).append("\" ");
    sb.append("id=\"").append(id != null ? id : name).append("\" ");
    sb.append("value=\"").append(value).append("\" ");
    if (size != null) {
      sb.append("size=\"").append(size).append("\" ");
    }
    if (maxlength != null) {
      sb.append("maxlength=\"").append(maxlength).append("\" ");
    }
    sb.append("alt=\"").append(valid).append("\" ");
    sb.append("class=\"").append(styleClass == null ? "ApInptText" : styleClass).append("\">");
    return sb.toString();
  }

  /**
   * Returns a number, or the number a text holds in plain notation, as a
   * BigDecimal; null for any other value.
   */
  private static BigDecimal toDecimal(Object val) {
    if (val instanceof BigDecimal) {
      return (BigDecimal) val;
    }
    try {
      // Other Numbers go through toString, so Double 0.1 gives "0.1". Locale text such as "1,5"
      // gives null here.
      return val == null ? null : new BigDecimal(val.toString().trim());
    } catch (NumberFormatException ex) {
      return null;
    }
  }

  /**
   * Rounds the number to the scale given by the page ("scale" presentation
   * argument, the dataslot's Storage/@scale); unchanged when none is given.
   */
  private BigDecimal scaled(BigDecimal number) {
    Object scale = presArgs != null ? presArgs.get("scale") : null;
    try {
      // The scale is read from presArgs, so values set before getPresentation are not rounded. A
      // scale that is not an integer leaves the number as is.
      return scale == null ? number : number.setScale(Integer.parseInt(scale.toString().trim()), RoundingMode.HALF_UP);
    } catch (NumberFormatException ex) {
      return number;
    }
  }
}

package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.util.BizSoloUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * This class represents a BizSolo DECIMAL dataslot. The value is kept as the
 * text of a BigDecimal (plain notation), or "" when no value is set; it is
 * shown and read as a number of the user's locale.
 */
public class DecimalWrapper extends BSObject {

  public DecimalWrapper() {
    super();
    setType(DECIMAL_TYPE);
  }

  /**
   * Stores a number (BigDecimal or other) as its BigDecimal text; texts and
   * other values are kept as they are.
   */
  @Override
  public void setValue(Object val) {
    if (val instanceof BigDecimal) {
      val = ((BigDecimal) val).toPlainString();
    } else if (val instanceof Number) {
      val = new BigDecimal(val.toString()).toPlainString();
    }
    super.setValue(val);
  }

  /**
   * Returns the value formatted for the locale (grouping and decimal
   * separators, the scale of the value kept), or "" when no value is set.
   */
  @Override
  public Object getLocalizedValue(Locale locale) {
    BigDecimal value = getDecimal();
    if (value == null) {
      return "";
    }
    NumberFormat format = NumberFormat.getNumberInstance(locale != null ? locale : Locale.getDefault());
    int scale = Math.max(value.scale(), getScale());
    format.setMinimumFractionDigits(scale);
    format.setMaximumFractionDigits(scale);
    return format.format(value);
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
    value = value.trim();
    if (value.length() == 0) {
      setValue("");
    } else {
      setValue(parse(value, BizSoloUtil.getLocale(req)).toPlainString());
    }
    Log.log("Process request parameter: " + getName() + ", value: " + getValue(), 1);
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
   * Returns the value as a BigDecimal, or null when none is set.
   */
  private BigDecimal getDecimal() {
    Object val = getValue();
    if (val == null || val.toString().trim().length() == 0) {
      return null;
    }
    try {
      return new BigDecimal(val.toString().trim());
    } catch (NumberFormatException ex) {
      return null;
    }
  }

  /** The scale given by the page ("scale" presentation argument), 0 if none. */
  private int getScale() {
    Object scale = presArgs != null ? presArgs.get("scale") : null;
    try {
      return scale == null ? 0 : Integer.parseInt(scale.toString().trim());
    } catch (NumberFormatException ex) {
      return 0;
    }
  }

  private static BigDecimal parse(String value, Locale locale) {
    NumberFormat format = NumberFormat.getNumberInstance(locale != null ? locale : Locale.getDefault());
    if (format instanceof DecimalFormat) {
      ((DecimalFormat) format).setParseBigDecimal(true);
      ParsePosition pos = new ParsePosition(0);
      Number number = format.parse(value, pos);
      if (number != null && pos.getIndex() == value.length()) {
        return number instanceof BigDecimal ? (BigDecimal) number : new BigDecimal(number.toString());
      }
    }
    // plain notation, as written by the generator or a script
    return new BigDecimal(value);
  }
}

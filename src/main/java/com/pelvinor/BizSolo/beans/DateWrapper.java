package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.util.BizSoloUtil;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * This class represents a BizSolo DATETIME dataslot. The value is kept as
 * text: the milliseconds of the date, or "" when no date is set; it is shown
 * and read in the date format of the page (the portal's formatter when one is
 * given, yyyy-MM-dd HH:mm:ss or yyyy-MM-dd otherwise).
 */
public class DateWrapper extends BSObject {

  private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
  private static final String DATE_PATTERN = "yyyy-MM-dd";

  public DateWrapper() {
    super();
    setType(DATETIME_TYPE);
  }

  /**
   * Stores the value as milliseconds text: a Date or a number is converted, as
   * is a text in the JDBC timestamp form (yyyy-mm-dd hh:mm:ss[.f]); other
   * values are kept as they are.
   */
  @Override
  public void setValue(Object val) {
    // A Date or Number becomes its milliseconds text, and JDBC timestamp text is converted. For
    // example, "1000" stays "1000", while "abc" is kept as is.
    super.setValue(toMillisText(val));
  }

  /**
   * Stores the values as milliseconds text, as setValue does (the defaults of
   * the template reach the dataslot this way).
   */
  @Override
  public void setValues(Vector values) {
    // Elements are converted in place, so the caller's Vector changes too. A null Vector reaches
    // super unchanged.
    for (int i = 0; values != null && i < values.size(); i++) {
      values.setElementAt(toMillisText(values.elementAt(i)), i);
    }
    super.setValues(values);
  }

  /**
   * Returns the date formatted for the locale, or "" when no date is set.
   */
  @Override
  public Object getLocalizedValue(Locale locale) {
    Date date = getDate();
    // The format depends on presArgs from the latest getPresentation. Before that call, yyyy-MM-dd
    // HH:mm:ss is used.
    return date == null ? "" : getFormat(isDateOnly()).format(date);
  }

  /**
   * Reads the date typed in the page; an empty field clears the value.
   */
  @Override
  public BSObject doReqProcessing(HttpServletRequest req) throws Exception {
    String value = req.getParameter(getName());
    if (value == null) {
      return this;
    }
    value = value.trim();
    // Whitespace-only input clears the value just as empty input does.
    if (value.length() == 0) {
      setValue("");
    } else {
      Date date = parse(value, BizSoloUtil.getLocale(req));
      if (date == null) {
        // Unparsable input throws instead of keeping the previous value.
        throw new BizSoloRuntimeException("Invalid date for " + getName() + ": " + value);
      }
      setValue(String.valueOf(date.getTime()));
    }
    Log.log("Process request parameter: " + getName() + ", value: " + getValue(), Log.DEBUG);
    return this;
  }

  @Override
  public String getPresentation(boolean inout, Hashtable presArgs) {
    setPresentationArgs(presArgs);
    String name = getName();
    String value = (String) getLocalizedValue((Locale) presArgs.get("locale"));
    if (!inout) {
      return value;
    }
    String id = (String) presArgs.get("id");
    String size = (String) presArgs.get("size");
    String required = (String) presArgs.get("required");
    String validationType = (String) presArgs.get("validationType");
    // A required field drops a trailing "|bok", so "date|bok" becomes "date". A required field
    // with no type gets "blank".
    if ("true".equals(required) && (validationType != null) && (validationType.endsWith("|bok"))) {
      validationType = validationType.substring(0, validationType.indexOf("|bok"));
    } else if ("true".equals(required) && ((validationType == null) || (validationType.length() == 0))) {
      validationType = "blank";
    }
    String styleClass = (String) presArgs.get("styleClass");
    if (styleClass == null) {
      styleClass = "ApInptText";
    }
    StringBuffer sb = new StringBuffer("<input type=\"text\" name=\"").append(name).append("\" ");
    sb.append("id=\"").append(id != null ? id : name).append("\" ");
    sb.append("value=\"").append(value).append("\" ");
    if (size != null) {
      sb.append("size=\"").append(size).append("\" ");
    }
    if ((validationType != null) && (validationType.length() != 0)) {
      sb.append("alt=\"").append(validationType).append("\" ");
    }
    sb.append("class=\"").append(styleClass).append("\">");
    return sb.toString();
  }

  /**
   * Returns the date held, or null when none is set.
   */
  private Date getDate() {
    Object val = getValue();
    // "0" reads as no date, like null or "".
    if (val == null || val.toString().length() == 0 || "0".equals(val.toString())) {
      return null;
    }
    try {
      // Text that is not milliseconds, which toMillisText keeps as is, also reads as no date.
      return new Date(Long.parseLong(val.toString()));
    } catch (NumberFormatException ex) {
      return null;
    }
  }

  private boolean isDateOnly() {
    // This is false until getPresentation has set presArgs.
    return presArgs != null && Boolean.valueOf((String) presArgs.get("isDateOnly")).booleanValue();
  }

  private DateFormat getFormat(boolean dateOnly) {
    Object formatter = presArgs != null ? presArgs.get("dateFormatter") : null;
    if (formatter instanceof DateFormat) {
      // Cloned so that setLenient(false) and parsing state in parse never touch the shared
      // formatter.
      return (DateFormat) ((DateFormat) formatter).clone();
    }
    return new SimpleDateFormat(dateOnly ? DATE_PATTERN : DATE_TIME_PATTERN);
  }

  private Date parse(String value, Locale locale) {
    // Formats are tried in this order: the page format, the two fixed patterns, and the locale's
    // short forms. Milliseconds or JDBC text is tried last.
    DateFormat[] formats = { getFormat(isDateOnly()), new SimpleDateFormat(DATE_TIME_PATTERN),
        new SimpleDateFormat(DATE_PATTERN),
        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale != null ? locale : Locale.getDefault()),
        DateFormat.getDateInstance(DateFormat.SHORT, locale != null ? locale : Locale.getDefault()) };
    for (int i = 0; i < formats.length; i++) {
      // Strict parsing rejects out-of-range fields, such as month 13.
      formats[i].setLenient(false);
      ParsePosition pos = new ParsePosition(0);
      Date date = formats[i].parse(value, pos);
      // The whole text must be consumed. Trailing characters make a format fail so that the next
      // one is tried.
      if (date != null && pos.getIndex() == value.length()) {
        return date;
      }
    }
    Long millis = toMillis(value);
    return millis == null ? null : new Date(millis.longValue());
  }

  private static Object toMillisText(Object val) {
    if (val instanceof Date) {
      return String.valueOf(((Date) val).getTime());
    }
    if (val instanceof Number) {
      return String.valueOf(((Number) val).longValue());
    }
    if (val instanceof String) {
      Long millis = toMillis((String) val);
      return millis == null ? val : String.valueOf(millis);
    }
    return val;
  }

  /**
   * Milliseconds of a text holding either milliseconds or a JDBC timestamp
   * (yyyy-mm-dd hh:mm:ss[.f]); null for any other text.
   */
  private static Long toMillis(String text) {
    // Trimmed, so " 1000 " gives 1000.
    String s = text.trim();
    try {
      return Long.valueOf(s);
    } catch (NumberFormatException ex) {
      // not milliseconds: try the JDBC timestamp form
    }
    try {
      return Long.valueOf(Timestamp.valueOf(s).getTime());
    } catch (IllegalArgumentException ex) {
      return null;
    }
  }
}

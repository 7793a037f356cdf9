/*
 * Reads and renders a multi-select list field. Request processing replaces the object's value list
 * with the submitted values for its name. getPresentation picks one of three renderings: a map
 * value becomes a table-wrapped select of the map's keys; input mode builds a multiple select from
 * either the values themselves (for list dataslots) or the choices; output mode joins the values
 * into escaped text. The option helpers all write into one StringBuilder that the caller opens and
 * closes with the select tags.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.common.appinfo.AppInfo;
import com.pelvinor.sbm.bizmanage.aim.AimUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * This class represents the multiple select widget.
 * 
 */
public class BSMSelect extends BSObject {
  private static final String SIZE_KEY = "size";
  private static final String LOCALE_KEY = "locale";
  private static final String REQUIRED_KEY = "required";

  private static final String STYLE_CLASS = "styleClass";

  private static final String APP_INFO = "appInfo";

  private static final String TABLE_START_TAG = "<table>";

  private static final String TR_NEW_LINE = "<tr>\n";

  private static final String TD_SELECT_NAME = "<td><select name=\"";

  private static final String WRITE_PERM = "writePerm";

  private static final String LOWER_CASE_TRUE = "true";

  private static final String LOWER_CASE_FALSE = "false";

  private static final String DISABLED = " disabled ";

  private static final String FALSE = "FALSE";

  private static final String TRUE = "TRUE";

  private static final String SELECTED_SPACE = " selected ";

  private static final String OPTION_END_TAG = "</option>";

  private static final String TD_END_TAG = "</td>";

  private static final String TR_END_TAG = "</tr>";

  private static final String TABLE_END_TAG = "</table>";

  private static final String COMMA_SPACE = ", ";

  private static final String SELECT_TAG_NAME = "<select name=\"";

  private static final String ALT_SELECTM_1 = " alt=\"selectm|1|*\" ";

  private static final String CLASS_EQUALS = " class=\"";

  private static final String SIZE_EQUALS = " size=\"";

  private static final String MULTIPLE_TRUE = " multiple=\"true\">\n";

  private static final String LIST = "LIST";

  private static final String OPTION_VALUE = "<option value=\"";

  private static final String DOUBLE_QUOTE = "\"";

  private static final String SELECTED = " selected";

  private static final String SPACE_GT = " >";

  private static final String NEW_LINE = "\n";

  private static final String SELECT_END_TAG = "</select>";

  public BSMSelect() {
    super();
    setType(MSELECT_TYPE);
  }

  @Override
  public BSObject doReqProcessing(HttpServletRequest req) throws Exception {
    // A null array means the parameter was absent, which also clears the stored values. Browsers
    // send nothing when no option is selected, so deselecting every option leaves an empty list
    // rather than the previous selection.
    String[] values = BizSoloAPI.getUTFValues(req, getName());
    Vector v = getValues();
    if (values != null) {
      if (v != null) {
        v.clear();
      }
      for (int i = 0; i < values.length; i++) {
        // Each submitted value is appended in request order, and duplicates are kept.
        addValue(new String(values[i]));
      }
    } else if (v != null) {
      v.clear();
    }
    return this;
  }

  /**
   * @see BSObject#getPresentation(boolean, java.util.Hashtable)
   */
  @Override
  public String getPresentation(boolean inout, Hashtable presArgs) {
    Vector values = getValues();
    Vector options = getChoices();
    String size = (String) presArgs.get(SIZE_KEY);
    Locale locale = (Locale) presArgs.get(LOCALE_KEY);
    String required = (String) presArgs.get(REQUIRED_KEY);
    String styleClass = (String) presArgs.get(STYLE_CLASS);
    AppInfo appInfo = (AppInfo) presArgs.get(APP_INFO);
    // appInfo must be in presArgs because its dataslot type is read before any branch, so a
    // missing entry fails with a NullPointerException even for map values.
    String dsType = appInfo.getDataslotType(getName());
    // The map check comes before inout, so a map value is rendered as a selectable list in both
    // modes; only writePerm can disable it.
    if (getValue() instanceof HashMap) {
      return populatePresentantionForMapValues(presArgs, size, styleClass);
    } else if (inout) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(SELECT_TAG_NAME).append(getName()).append(DOUBLE_QUOTE);
      if (LOWER_CASE_TRUE.equals(required)) {
        stringBuilder.append(ALT_SELECTM_1);
      }
      stringBuilder.append(CLASS_EQUALS).append((styleClass == null) ? "ApInptSelect" : styleClass).append(DOUBLE_QUOTE)
          .append(SIZE_EQUALS).append(size).append(DOUBLE_QUOTE).append(MULTIPLE_TRUE);
      // For a LIST dataslot the current values themselves are the options and the choices are
      // ignored; otherwise the choices are the options and the values only mark which of them are
      // selected.
      if ((dsType != null) && LIST.equalsIgnoreCase(dsType)) {
        appendOptionForListDsType(values, locale, appInfo, stringBuilder);
      } else {
        appendOption(values, options, locale, appInfo, stringBuilder);
      }
      stringBuilder.append(SELECT_END_TAG);
      return stringBuilder.toString();
    } else {
      // Output mode ignores choices and localization; for example, values [a, b] give "a, b".
      return populateDefaultPresentation(values);
    }
  }

  /**
   * The select sits in a one-cell table. writePerm defaults to true, so only an explicit false, in
   * any case, adds disabled.
   */
  private String populatePresentantionForMapValues(Map<?, ?> presArgs, String size, String styleClassParam) {
    String styleClass = styleClassParam;
    StringBuilder stringBuilder = new StringBuilder();
    Map<?, ?> mapDsValue = (Map<?, ?>) getValue();
    Set<?> keys = mapDsValue.keySet();
    Iterator<?> iter = keys.iterator();
    stringBuilder.append(TABLE_START_TAG).append(TR_NEW_LINE).append(TD_SELECT_NAME).append(getName()).append(DOUBLE_QUOTE);
    if (styleClass == null) {
      styleClass = "ApInptSelect";
    }
    stringBuilder.append(CLASS_EQUALS).append(styleClass).append(DOUBLE_QUOTE);
    String writePerm = (String) presArgs.get(WRITE_PERM);
    if (writePerm == null) {
      writePerm = LOWER_CASE_TRUE;
    }
    if (LOWER_CASE_FALSE.equalsIgnoreCase(writePerm)) {
      stringBuilder.append(DISABLED);
    }
    stringBuilder.append(SIZE_EQUALS).append(size).append(DOUBLE_QUOTE).append(MULTIPLE_TRUE);
    appendMapDsKeys(stringBuilder, mapDsValue, iter);
    stringBuilder.append(SELECT_END_TAG).append(TD_END_TAG).append(TR_END_TAG).append(TABLE_END_TAG);
    return stringBuilder.toString();
  }

  /**
   * Appends to the <strong>stringBuilder</strong> the values of the <strong>iter</strong> iterates over the
   * <strong>mapDsValue</strong> Map
   */
  private static void appendMapDsKeys(StringBuilder stringBuilder, Map<?, ?> mapDsValue, Iterator<?> iter) {
    // Keys come out in the map's own iteration order, and each key is both the option value and
    // its visible text. A null entry counts as FALSE, and any entry whose string form equals TRUE
    // ignoring case, such as Boolean.TRUE or "true", marks the option selected.
    while ((iter != null) && iter.hasNext()) {
      String key = (String) iter.next();
      String crtOptionValue = FALSE;
      if (mapDsValue.get(key) != null) {
        crtOptionValue = mapDsValue.get(key).toString();
      }
      stringBuilder.append(OPTION_VALUE).append(key).append(DOUBLE_QUOTE);
      if (TRUE.equalsIgnoreCase(crtOptionValue)) {
        stringBuilder.append(SELECTED_SPACE);
      }
      stringBuilder.append(SPACE_GT).append(key).append(OPTION_END_TAG).append(NEW_LINE);
    }
  }

  private static String populateDefaultPresentation(List<?> values) {
    // Returns null, not an empty string, when there are no values.
    if (values.isEmpty()) {
      return null;
    } else {
      // Seeding with the first element avoids a leading separator; String.valueOf turns a null
      // first element into "null".
      StringBuilder stringBuilder = new StringBuilder(String.valueOf(values.get(0)));
      for (int i = 1; i < values.size(); i++) {
        stringBuilder.append(COMMA_SPACE);
        stringBuilder.append(values.get(i));
      }
      return AimUtil.getHtmlSafeString(stringBuilder.toString());
    }
  }

  private void appendOptionForListDsType(List<?> values, Locale locale, AppInfo appInfo, StringBuilder stringBuilder) {
    // Null values are skipped, both the option value and its label are HTML-escaped, and no option
    // is marked selected.
    for (Object value : values) {
      if (value != null) {
        String option = value.toString();
        stringBuilder.append(OPTION_VALUE).append(AimUtil.getHtmlSafeString(option)).append(DOUBLE_QUOTE).append(SPACE_GT)
            .append(AimUtil.getHtmlSafeString(getLocalizedOptionLabel(appInfo, getName(), option, locale))).append(NEW_LINE);
      }
    }
  }

  private void appendOption(List<?> values, List<?> options, Locale locale, AppInfo appInfo, StringBuilder stringBuilder) {
    // Each choice must be a String. Its label comes from getLocalizedOptionLabel, which falls back
    // to the raw choice when appInfo has no label for it.
    for (int i = 0; i < options.size(); i++) {
      String option = (String) options.get(i);
      stringBuilder.append(OPTION_VALUE).append(option).append(DOUBLE_QUOTE);
      appendSelectedValue(values, stringBuilder, option);
      stringBuilder.append(SPACE_GT).append(getLocalizedOptionLabel(appInfo, getName(), option, locale)).append(NEW_LINE);
    }
  }

  private static void appendSelectedValue(List<?> values, StringBuilder stringBuilder, String option) {
    // Stops at the first match so selected is written once even when the value list holds
    // duplicates; null values never match.
    for (int j = 0; j < values.size(); j++) {
      String crtValue = (String) values.get(j);
      if (crtValue != null && crtValue.equals(option)) {
        stringBuilder.append(SELECTED);
        break;
      }
    }
  }

}

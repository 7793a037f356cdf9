/*
 * JSP tag that renders one or more CachedRowSet dataslots from the session bean as HTML tables.
 * doStartTag fetches and checks the bean and keeps it in a field; doEndTag then splits the
 * comma-separated name and appends one table per dataslot. Attribute strings go into the markup as
 * given: option strings become tag attributes, header and body tags become nested elements, and
 * columnOptions and columnNames are comma lists matched to columns by position. Rows start at
 * startFrom and stop after maxRows when that is positive, and body cells alternate between two
 * option strings.
 */
package com.pelvinor.sbm.bizsolo.jsp.tags;

import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.Log;

import java.sql.SQLException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;
import javax.sql.RowSetMetaData;
import javax.sql.rowset.CachedRowSet;

public class DisplayResultSetTag extends TagSupport {

  private static final String DEFAULT_TABLE_OPTIONS        = "class=\"ApSegDataTbl\"";
  private static final String DEFAULT_HEADER_OPTIONS       = "class=\"ApSegColHdr\"";
  private static final String DEFAULT_BODY_OPTIONS         = "class=\"ApSegValLft\"";
  private static final String DEFAULT_ALT_BODY_OPTIONS     = "class=\"ApSegValLftAlt\"";
  private static final String DEFAULT_HEADER_FONT_OPTIONS  = null;
  private static final String DEFAULT_BODY_FONT_OPTIONS    = null;
  private static final String DEFAULT_HEADER_TAGS          = null;
  private static final String DEFAULT_BODY_TAGS            = null;
  private static final String DEFAULT_COLUMN_OPTIONS       = null;
  private static final String DEFAULT_COLUMN_NAMES         = null;
  /**
   * startFrom is a 1-based row position; maxRows of -1, or any value not above zero, means no
   * limit.
   */
  private static final int    DEFAULT_START_FROM           = 1;
  private static final int    DEFAULT_MAX_ROWS             = -1;

  /**
   * Set in doStartTag and read in doEndTag, so both must run in that order on the same instance.
   */
  private Bean bean;
  private String name;
  private String tableOptions;
  private String headerOptions;
  private String bodyOptions;
  private String altBodyOptions;
  private String headerTags;
  private String bodyTags;
  private String headerFontOptions;
  private String bodyFontOptions;
  private String columnOptions;
  private String columnNames;
  private int startFrom;
  private int maxRows;

  /**
   * Shared by the constructor and release, so a new or pooled instance starts from the same
   * defaults.
   */
  private void init() {
    bean                = null;
    name                = null;
    tableOptions        = DEFAULT_TABLE_OPTIONS;
    headerOptions       = DEFAULT_HEADER_OPTIONS;
    bodyOptions         = DEFAULT_BODY_OPTIONS;
    altBodyOptions      = DEFAULT_ALT_BODY_OPTIONS;
    headerFontOptions   = DEFAULT_HEADER_FONT_OPTIONS;
    bodyFontOptions     = DEFAULT_BODY_FONT_OPTIONS;
    headerTags          = DEFAULT_HEADER_TAGS;
    bodyTags            = DEFAULT_BODY_TAGS;
    columnOptions       = DEFAULT_COLUMN_OPTIONS;
    columnNames         = DEFAULT_COLUMN_NAMES;
    startFrom           = DEFAULT_START_FROM;
    maxRows             = DEFAULT_MAX_ROWS;
  }

  public void release() {
    init();
    super.release();
  }

  public DisplayResultSetTag() {
    super();
    init();
  }

  public void setName(String val) {
    name = val;
  }

  public void setTableOptions(String val) {
    tableOptions = (val != null) ? val : DEFAULT_TABLE_OPTIONS;
  }

  public void setHeaderOptions(String val) {
    headerOptions = (val != null) ? val : DEFAULT_HEADER_OPTIONS;
  }

  public void setBodyOptions(String val) {
    bodyOptions = (val != null) ? val : DEFAULT_BODY_OPTIONS;
    // A custom body style copies itself into the alternate style while that is still the default,
    // so rows don't fall back to the default alternate class. An explicit altBodyOptions wins
    // whichever order the setters are called in.
    if(!DEFAULT_BODY_OPTIONS.equals(bodyOptions) && DEFAULT_ALT_BODY_OPTIONS.equals(altBodyOptions)){
      setAltBodyOptions(bodyOptions) ;
    }
  }
  
  public void setAltBodyOptions(String val) {
    altBodyOptions = (val != null) ? val : DEFAULT_ALT_BODY_OPTIONS;
  }
  public void setHeaderFontOptions(String val) {
    headerFontOptions = (val != null) ? val : DEFAULT_HEADER_FONT_OPTIONS;
  }

  public void setBodyFontOptions(String val) {
    bodyFontOptions = (val != null) ? val : DEFAULT_BODY_FONT_OPTIONS;
  }

  public void setHeaderTags(String val) {
    headerTags = (val != null) ? val : DEFAULT_HEADER_TAGS;
  }

  public void setBodyTags(String val) {
    bodyTags = (val != null) ? val : DEFAULT_BODY_TAGS;
  }

  public void setColumnOptions(String val) {
    columnOptions = (val != null) ? val : DEFAULT_COLUMN_OPTIONS;
  }

  public void setColumnNames(String val) {
    columnNames = (val != null) ? val : DEFAULT_COLUMN_NAMES;
  }

  public void setStartFrom(int val) {
    startFrom = val;
  }

  public void setMaxRows(int val) {
    maxRows = val;

  }

  public int doStartTag() throws JspException {
    HttpSession s = pageContext.getSession();

    bean = (Bean) s.getAttribute("bean");
    if (bean == null) {
      throw new JspException("BizSoloBean not found in the session scope");
    }

    // An empty bean is taken to mean the session has expired.
    if(bean.isEmpty()){
      throw new JspException("Session has expired, please restart application");
    }

    // Without a current application context, the bean is cleared and a generic context is added
    // before rendering.
    if (!bean.isACurrentAppContext()) {
      // compatibility mode
      Log.log("Detected pre-4.0 SP1 runtime; using compatibility mode", Log.INFO);
      bean.clear();
      bean.addAppContext("GenericApplication");
    }

    return SKIP_BODY;
  }

  public int doEndTag() throws JspException {
    // "a,b" writes table a, then table b. A missing dataslot throws, but tables already written
    // stay in the output.
    StringTokenizer token = new StringTokenizer(this.name, ",");

    while (token.hasMoreTokens()) {
      String name = token.nextToken();
      Object obj = bean.getPropObject(name);
      if (obj == null) {
        throw new JspException("Session bean doesn't contain the dataslot: " + name);
      }

      try {
        JspWriter out = pageContext.getOut();
        // Each dataslot must hold a CachedRowSet; a failed cast or write becomes a JspException.
        out.write(getHTML((CachedRowSet) obj));
      } catch (Exception ex) {
        throw new JspException(ex.getMessage());
      }

    }

    return EVAL_PAGE;
  }

  private String getHTML(CachedRowSet rowSet) {
    RowSetMetaData meta = null;
    int columnCount;

    // If reading the metadata or positioning fails, the SQL message is returned and written in
    // place of the table.
    try {
      meta = (RowSetMetaData) rowSet.getMetaData();
      rowSet.first();
      columnCount = 0;
    } catch (java.sql.SQLException e) {
      return e.getMessage();
    }

    try {
      columnCount = meta.getColumnCount();
    } catch (java.sql.SQLException e) {
      return e.getMessage();
    }
    StringBuffer buffer = new StringBuffer();
    // columnNames keeps the real names used to read each row; displayNames holds the optional
    // header labels from the attribute.
    String[] columnNames = new String[columnCount];
    String[] displayNames = toArray(this.columnNames);

    buffer.append("<table ").append(tableOptions).append('>');

    try {
      buffer.append("<tr>");
      for (int i = 1; i <= columnCount; i++) {
        String columnName = meta.getColumnName(i);

        columnNames[i - 1] = columnName;

        String displayName = getDisplayName(displayNames, i - 1, columnName);
        if (displayName != null) {
          buffer.append("<td ").append(headerOptions).append(' ').append(getOption(columnOptions, i - 1));
          buffer.append("><font ").append(headerFontOptions).append(">");
          buffer.append(startTags(headerTags));
          buffer.append(displayName);
          buffer.append(endTags(headerTags));
          buffer.append("</font></td>");
        }
      }
      buffer.append("</tr>");

      boolean alt = false;

      // 0 leaves the cursor on the first row. Otherwise absolute moves to that row, so 3 starts at
      // the third row and, by JDBC rules, -1 starts at the last row.
      if (startFrom != 0) {
        rowSet.absolute(startFrom);
      }

      int rowsDisplayed = 0;
      try {
        do {
          // The counter is raised before the check, so with maxRows 2 the third pass breaks before
          // writing and exactly two rows appear.
          rowsDisplayed++;

          if (maxRows > 0 && rowsDisplayed > maxRows) break;

          buffer.append("<tr>");

          for (int i = 0; i < columnNames.length; i++) {
            Object value = rowSet.getObject(columnNames[i]);
            // Uses the same display list as the header, so body cells stay aligned with it. The
            // empty default is only a non-null marker that keeps the cell.
            String displayName = getDisplayName(displayNames, i, "");
            if (displayName != null) {
              buffer.append("<td ").append(alt?altBodyOptions:bodyOptions);
              buffer.append(' ').append(getOption(columnOptions,i));
              buffer.append("><font ").append(bodyFontOptions).append('>');
              buffer.append(startTags(bodyTags));
              buffer.append(value);
              buffer.append(endTags(bodyTags));
              buffer.append("</font></td>");
            }
          }

          buffer.append("</tr>");

          // The first row uses bodyOptions, the second altBodyOptions, and so on.
          alt = !alt;
        } while (rowSet.next());
      } catch (Exception e){}

    } catch (SQLException e) {
      Log.log("Error occurred, context(DisplayResultSetTag.getHTML())", e, Log.ERROR);
      return e.getMessage();
    }
    buffer.append("</table>");
    return buffer.toString();
  }

  /**
   * With no list every column shows its own name. With a list, a column past its end or with a
   * blank entry is hidden: "Id, ,Name" on four columns shows columns 1 and 3.
   */
  private String getDisplayName(String[] displayNames, int i, String defaultName) {
    if (displayNames != null && displayNames.length > 0) {
      if (i >= displayNames.length) return null;
      else {
        String newName = displayNames[i].trim();
        return newName.length() > 0 ? newName : null;
      }
    } else return defaultName;
  }

  /**
   * Opens each non-blank tag in list order, so "b,i" gives <b><i>, and endTags closes them in
   * reverse; the untrimmed entry is what gets written.
   */
  private String startTags(String taglist) {
    String[] tags = toArray(taglist);
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < tags.length; i++) {
      String tag = tags[i].trim();
      if (tag.length() > 0) buf.append("<").append(tags[i]).append(">");
    }
    return buf.toString();
  }

  private String endTags(String taglist) {
    String[] tags = toArray(taglist);
    StringBuffer buf = new StringBuffer();
    for (int i = tags.length - 1; i >= 0; i--) {
      String tag = tags[i].trim();
      if (tag.length() > 0) buf.append("</").append(tags[i]).append(">");
    }
    return buf.toString();
  }

  /**
   * Null gives an empty array. String.split drops trailing empty entries, so "Id,Name," has two.
   */
  private String[] toArray(String x) {
    return (x == null ? new String[0] : x.split("[,]"));
  }

  /**
   * Returns the i-th comma entry as extra cell attributes, or empty when the list is shorter or
   * absent.
   */
  private String getOption(String x, int i) {
    String[] arr = toArray(x);
    return (i < arr.length) ? arr[i] : "";
  }

}

package com.pelvinor.BizSolo.beans;

import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.sql.SQLException;

import javax.sql.RowSetMetaData;
import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Converts a <code>javax.sql.rowset.CachedRowSet</code> and converts it into
 * a html page with a table inside.
 */

public class BSCachedRowSet extends BSObject {

  /** rowSet ref **/
  private CachedRowSet rowSet = null;

  /**
   * set the RowSet to be formatted
   * 
   * @param rs
   *          rowSet to be formatted
   */
  public void setRowSet(CachedRowSet rs) {
    // The row set is kept in its own field, which getData reads, and is also stored as the
    // BSObject value.
    rowSet = rs;
    setValue(rs);
  }

  /**
   * get the RowSet to be formatted
   * 
   * @return rows set to be formatted
   */
  public CachedRowSet getRowSet() {
    return rowSet;
  }

  /*
   * @see BSObject#setHTML()
   */
  public String setHTML() {
    // Delegates to getHTML, so setHTML, getHTML and toString all return the same markup.
    return this.getHTML();
  }

  /**
   * Get the rowset related HTML.
   * 
   * @return The HTML embedded as a string
   */
  public String getHTML() {
    // The header has six fixed column titles. Each data row gets one cell per row set column, so a
    // query with a different column count gives rows wider or narrower than the header.
    StringBuffer val = new StringBuffer();
    val.append("<link rel=\"stylesheet\" href=\"" + CSS_PATH
        + "/apptheme01/sbm_app01.css\" type=\"text/css\"/>");

    val.append("<link rel=\"stylesheet\" href=\"" + CSS_PATH
        + "/theme01/common.css\" type=\"text/css\"/>");
    val.append("<link rel=\"stylesheet\" href=\"" + CSS_PATH
        + "/theme01/input_tags.css\" type=\"text/css\"/>");
    val.append("<link rel=\"stylesheet\" href=\"" + CSS_PATH
        + "/theme01/menu.css\" type=\"text/css\"/>");
    val.append("<link rel=\"stylesheet\" href=\"" + CSS_PATH
        + "/theme01/portal_faq.css\" type=\"text/css\"/>");
    val.append("<link rel=\"stylesheet\" href=\"" + CSS_PATH
        + "/theme01/list_view.css\" type=\"text/css\"/>");
    val.append("<link rel=\"stylesheet\" href=\"" + CSS_PATH
        + "/theme01/details_view.css\" type=\"text/css\"/>");

    val
        .append("<table width=\"100%\" border=\"0\" cellspacing=\"6\" cellpadding=\"0\">");
    val.append("  <tr>");
    val.append("    <td height=\"10\"></td>");
    val.append("  </tr>");
    val.append("  <tr>");
    val.append("    <td class=\"ButtonDarkBg\">");
    val
        .append("      <table width=\"100%\" cellpadding=\"5\" align=\"center\" cellspacing=\"0\" border=\"0\" bgcolor=\"#F7F8F9\">");
    val.append("        <tr>");
    val.append("          <td>");
    val
        .append("            <div style=\"height: 600px; width: 100%; overflow: auto; background-color: #F7F8F9\">");
    val
        .append("              <table border=\"0\" cellpadding=\"4\" cellspacing=\"0\" width=\"100%\" class=\"ListTableCellPad\">");
    val.append("                <tr>");
    val
        .append("                  <td class=\"ColHdr\">Process Instance Name</td>");
    val.append("                  <td class=\"ColHdr\">Creator</td>");
    val.append("                  <td class=\"ColHdr\">Status</td>");
    val.append("                  <td class=\"ColHdr\">Priority</td>");
    val.append("                  <td class=\"ColHdr\">Start Time</td>");
    val.append("                  <td class=\"ColHdr\">End Time</td>");
    val.append("                </tr>");
    // getData returns only <tr> rows, or a single error row, so it must sit between the header row
    // and the closing inner table tag.
    val.append(getData());
    val.append("              </table>");
    val.append("            </div>");
    val.append("          </td>");
    val.append("        </tr>");
    val.append("      </table>");
    val.append("    </td>");
    val.append("  </tr>");
    val.append("</table>");

    String str = val.toString();
    return str;
  }

  /**
   * Generates HTML string for the row set
   * 
   * @return Returns the data fetched by query as concatenated String.
   */
  public String toString() {
    return this.getHTML();
  }

  /**
   * This function returns the data fetched by query as String. The returned
   * string is of html format.
   * 
   * @return HTML string of the row set
   */
  private String getData() {
    RowSetMetaData md = null;
    Object data = null;
    int cols = 0;
    int alt = 0;
    int i = 0;

    try {
      // Any SQLException here or below becomes one error row instead of being thrown. getHTML
      // still wraps it in a complete table.
      md = (RowSetMetaData) rowSet.getMetaData();
    } // try
    catch (SQLException ex) {
      ex.printStackTrace();
      return ("<tr><td>" + "Error: " + ex.getMessage() + "</td></tr>");
    } // catch

    try {
      cols = md.getColumnCount();
    } // try
    catch (SQLException ex) {
      ex.printStackTrace();
      return ("<tr><td>" + "Error: " + ex.getMessage() + "</td></tr>");
    } // catch

    StringBuffer buf = new StringBuffer();
    try {

      // first() moves the cursor to row 1 wherever an earlier reader left it. An empty row set
      // returns "" and the table shows only the header.
      if (!rowSet.first())
        return buf.toString();
      else {
        do {
          buf.append("<tr>");
          for (i = 0; i < cols; i++) {
            // JDBC column indexes start at 1, hence i + 1.
            data = rowSet.getObject(i + 1);
            // A SQL NULL becomes the text "null". Escaping makes characters such as < and & in the
            // data show as text rather than markup.
            String text = StringEscapeUtils.escapeHtml(String.valueOf(data));
            // alt counts rows, not cells, so all cells of a row share a class: rows 1, 3, 5 get
            // ValLft and rows 2, 4 get ValLftAlt.
            if ((alt % 2) == 0)
              buf.append("<td class=\"ValLft\">").append(text).append("</td>");
            else
              buf.append("<td class=\"ValLftAlt\">").append(text).append(
                  "</td>");
            if (Log.z)
              break;
          } // for

          alt++;
          buf.append("</tr>");
        } while (rowSet.next());

      } // if...else
    } // try
    catch (SQLException ex) {
      ex.printStackTrace();
      return ("<tr><td>" + "Error: " + ex.getMessage() + "</td></tr>");
    } // catch

    return buf.toString();

  }

  /** Link to portal resources **/
  private static final String CSS_PATH = SBMConf.SBM_WEB_ZONE + "/css";
}

package com.pelvinor.sbm.bizsolo.jsp.tags;

import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.Log;

import java.sql.SQLException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;
import javax.sql.RowSetMetaData;
import javax.sql.rowset.CachedRowSet;

/** DisplayResultSetTag: this custom JSP tag class helps display 
 * javax.sql.rowset.CachedRowSet dataslots in HTML tables, along with their column names.
 * To use in the JSPs, define the tag library and use the tag as follows:
 * <pre>
 *   &lt;%@ taglib uri="/WEB-INF/bizsolotld/bizsolo.tld" prefix="bizsolo" %&gt;
 *
 *   &lt;bizsolo:displayresultset name="theresultsets"&gt;&lt;/bizsolo:displayresultset&gt;
 * </pre>
 *
 * Some of the attributes accepted for this custom tag:
 *
 * *name: the name of the ResultSet to display;
 * *tableoptions: the options for HTML TABLE tag (size=3, border=1, etc);
 * *headeroptions: header options for each column; e.g.,
 *     headeroptions="class=bgrngrow"
 * *bodyoptions: cell options for each column; e.g.,
 *     bodyoptions="class=bgrwhite"
 * *altbodyoptions: alternate cell options
 *     altbodyoptions="class=bgrwhite"
 *
 * To display more than one ResultSet in the same JSP page set the name
 * attribute as follows:
 *
 * &lt;bizsolo:displayresultset name="resultset1,resultset2,..."&gt;
 * ... each name has to be one value of type CachedRowSet, it will be
 * displayed as an HTML table.
 */
public class DisplayResultSetTag extends TagSupport {
  private static final String DEFAULT_TABLE_OPTIONS 	= "class=\"ApSegDataTbl\"";
  private static final String DEFAULT_HEADER_OPTIONS 	= "class=\"ApSegColHdr\"";
  private static final String DEFAULT_BODY_OPTIONS 	= "class=\"ApSegValLft\"";
  private static final String DEFAULT_ALT_BODY_OPTIONS = "class=\"ApSegValLftAlt\"";
  private static final String DEFAULT_HEADER_FONT_OPTIONS = null;
  private static final String DEFAULT_BODY_FONT_OPTIONS 	= null;
  private static final String DEFAULT_HEADER_TAGS 		= null;
  private static final String DEFAULT_BODY_TAGS 		 	= null;
  private static final String DEFAULT_COLUMN_OPTIONS  	= null;
  private static final String DEFAULT_COLUMN_NAMES  	= null;
  /**
   * startFrom is a 1-based row number passed to absolute(). maxRows of 0 or less, including the
   * default -1, means no row limit.
   */
  private static final int DEFAULT_START_FROM 			= 1;
  private static final int DEFAULT_MAX_ROWS 			= -1;

  /** reference ot the current Bean */
  private Bean bean;

  /** comma-separated names of the ResultSet dataslots to display.
   */
  private String name;

  /** options to pass to the TABLE tag; DEFAULT_TABLE_OPTIONS is used
   * when this variable is null.
   */
  private String tableOptions;

  /** options to pass to the header of each column in the HTML table;
   * DEFAULT_HEADER_OPTIONS is used when this variable is null.
   */
  private String headerOptions;

  /** options to pass to each row's value in each row, a TD in each column;
   * DEFAULT_BODY_OPTIONS is used when this variable is null.
   */
  private String bodyOptions;

  /** optional alternate options to pass to each row's value in each row */
  private String altBodyOptions;
  
  /** font options for each header value */
  private String headerFontOptions;
  
  /** font options for each body value */
  private String bodyFontOptions;
  
  /** any extra tags that has to be put around each header value */
  private String headerTags;
  
  /** any extra tags that has to be put around each body value */
  private String bodyTags;
  
  /** options put on each column's TD tag */
  private String columnOptions;
  
  /** the name of the columns; if it is null the metadata
   * column names will be used (which usually are lower case, etc.)
   */
  private String columnNames;

  /** start output from this tuple.
   */
  private int startFrom;

  /** display at most this many rows
   */
  private int maxRows;

  /** initialize data members */
  private void init() {
    // Shared by the constructor and release(), so a reused handler starts from the same defaults.
    // Clearing bean drops the previous request's reference.
    bean = null;

    name = null;
    tableOptions 	 = DEFAULT_TABLE_OPTIONS;
    headerOptions 	 = DEFAULT_HEADER_OPTIONS;
    bodyOptions 	 = DEFAULT_BODY_OPTIONS;
    altBodyOptions   = DEFAULT_ALT_BODY_OPTIONS;
    headerFontOptions= DEFAULT_HEADER_FONT_OPTIONS;
    bodyFontOptions  = DEFAULT_BODY_FONT_OPTIONS;
    headerTags		 = DEFAULT_HEADER_TAGS;
    bodyTags         = DEFAULT_BODY_TAGS;
    columnOptions    = DEFAULT_COLUMN_OPTIONS;
    columnNames		 = DEFAULT_COLUMN_NAMES;
    
    startFrom		 = DEFAULT_START_FROM;
    maxRows			 = DEFAULT_MAX_ROWS;
  }

  /** Method is called when the object is no longer needed */
  public void release() {
    init();
    super.release();
  }

  /** default Constructor */
  public DisplayResultSetTag() {
    super();
    init();
  }

  /** set the name of the ResultSet to display */
  public void setName(String string) {
    name = string;
  }

  /** set the options to pass to the TABLE tag; default is DEFAULT_TABLE_OPTIONS */
  public void setTableOptions(String string) {
    // A null attribute maps back to the default rather than storing null.
    tableOptions = string == null ? DEFAULT_TABLE_OPTIONS : string;
  }

  /** set the header options of each column; default is DEFAULT_HEADER_OPTIONS */
  public void setHeaderOptions(String string) {
    headerOptions = string == null ? DEFAULT_HEADER_OPTIONS : string;
  }

  /** set the cell options for each column; default is DEFAULT_BODY_OPTIONS.
   * Also used for alternate rows while those still have their default. */
  public void setBodyOptions(String string) {
    bodyOptions = string == null ? DEFAULT_BODY_OPTIONS : string;
    // Body options are copied to alternate rows only while those still hold their default, so a
    // single bodyOptions gives uniform rows. Setter order matters: a later setAltBodyOptions
    // replaces the copy, and an earlier one is kept.
    if (!DEFAULT_BODY_OPTIONS.equals(bodyOptions) && DEFAULT_ALT_BODY_OPTIONS.equals(altBodyOptions)) {
      setAltBodyOptions(bodyOptions);
    }
  }

  /** set the cell options for alternate rows; default is DEFAULT_ALT_BODY_OPTIONS */
  public void setAltBodyOptions(String string) {
    altBodyOptions = string == null ? DEFAULT_ALT_BODY_OPTIONS : string;
  }

  /** set the font options for each header value */
  public void setHeaderFontOptions(String string) {
    headerFontOptions = string == null ? DEFAULT_HEADER_FONT_OPTIONS : string;
  }
  
  /** set the font options for each body value */
  public void setBodyFontOptions(String string) {
    bodyFontOptions = string == null ? DEFAULT_BODY_FONT_OPTIONS : string;
  }
  
  /** set the header tags around each header value */
  public void setHeaderTags(String string) {
    headerTags = string == null ? DEFAULT_HEADER_TAGS : string;
  }
  
  /** set the body tags around each body value */
  public void setBodyTags(String string) {
    bodyTags = string == null ? DEFAULT_BODY_TAGS : string;
  }
  
  /** set the comma-separated table column options; default is none */
  public void setColumnOptions(String string) {
    columnOptions = string == null ? DEFAULT_COLUMN_OPTIONS : string;
  }
  
  /** set names to use for the table column headers;
   * default is the metadata column names
   */
  public void setColumnNames(String string) {
    columnNames = string == null ? DEFAULT_COLUMN_NAMES : string;
  }

  /** set which row to start with in each ResultSet dataslot.
   *
   * @param i int
   */
  public void setStartFrom(int i) {
    startFrom = i;
  }

  /** set the maximum number of rows displayed in the table 
   * for each ResultSet dataslot.
   *
   * @param i int
   */
  public void setMaxRows(int i) {
    maxRows = i;
  }

  /** Overrides TagSupport.doStartTag. This is responsible for
  * verifying that the current session has a valid bean, and so forth.
  *
  * If everything is ok, then return SKIP_BODY.
  *
  * @exception JspException if a Bean object is not found in the
  * current session, or if the current session's Bean has expired. 
  */
 public int doStartTag() throws JspException {
   HttpSession session = pageContext.getSession();

   try {
     // The bean is kept in a field because doEndTag reads from it, so doStartTag must run first.
     if ((bean = (Bean) session.getAttribute("bean")) == null)
       throw new JspException("BizSoloBean not found in the session scope");
     if (bean.isEmpty())             /* the session has expired */
       throw new JspException("Session has expired, please restart application");

     // clear() runs before addAppContext, so afterwards the bean holds only the generic context
     // and none of its earlier contents.
     if (!bean.isACurrentAppContext()) {  /* OK, detected pre-4.0SP1 runtime... */
       Log.log("Detected pre-4.0 SP1 runtime; using compatibility mode", 2);
       bean.clear();
       bean.addAppContext("GenericApplication");
     }

   } catch (JspException ex) {
     throw ex;
   }

   return SKIP_BODY;
 }

  /** Overrides TagSupport.doEndTag. This does the actual work of
   * rendering the HTML tables.
   *
   * @exception JspException if there is a problem reading one of
   * the given datasets, or local write error.
   */
  public int doEndTag() throws JspException {
    HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

    // Names are split on commas only, and spaces are kept: "rs1, rs2" looks up " rs2". Each name
    // produces its own table, in order.
    StringTokenizer st = new StringTokenizer(name, ",");
    while (st.hasMoreTokens()) {
      String dataslotName = st.nextToken();
      Object dataslotObj  = bean.getPropObject(dataslotName);
      // A missing dataslot aborts at this point, but tables already written for earlier names stay
      // in the output.
      if (dataslotObj == null)
        throw new JspException("Session bean doesn't contain the dataslot: "+dataslotName);
    
      try {
        // A dataslot that is not a CachedRowSet fails the cast and surfaces as a JspException with
        // that message.
        pageContext.getOut().write(getHTML((CachedRowSet)dataslotObj));
      } catch (Exception ex) {
        throw new JspException(ex.getMessage());
      }
    }

    return EVAL_PAGE;
  }

  /** Function to return the HTML-version of a given ResultSet */
  private String getHTML(CachedRowSet theSet) {
    RowSetMetaData rsmd  = null;

    try {
      rsmd = (RowSetMetaData)theSet.getMetaData();
      // Rewinds to row 1 so output does not depend on where an earlier reader left the cursor.
      // Errors here return the SQL message as the tag's output instead of a table.
      theSet.first();					// come back to first tuple
    } catch (SQLException ex) {
      return ex.getMessage();
    }

    int   nof_columns = 0;
    try {
      nof_columns = rsmd.getColumnCount();
    } catch (SQLException ex) {
      return ex.getMessage();
    }

    StringBuffer buffer = new StringBuffer();
    // Values are read by metadata column name. displayColumnNames is an optional header override,
    // indexed by the same column position.
    String[] columnNames = new String[nof_columns];
    String[] displayColumnNames = toArray(this.columnNames);
    
    buffer.append("<table ").append(tableOptions).append('>');
    try {
      // put the column names
      buffer.append("<tr>");
      for (int i=1; i <= nof_columns; i++) { // for each column...
        String columnName = rsmd.getColumnName(i);
        columnNames[i-1] = columnName;
        // A null display name hides the whole column. With columnNames="Id,,Total" and 4 columns,
        // only Id and Total are shown; column 2 is blank and column 4 is past the list.
        columnName = getDisplayName(displayColumnNames, i-1, columnName);
        if (columnName != null) {
	      // Column options are indexed by result-set column position, not by visible position, so
	      // hidden columns still use up an entry.
	      buffer.append("<td ").append(headerOptions).append(' ').append(getOption(columnOptions, i-1));
	      buffer.append("><font ").append(headerFontOptions).append(">");
	      buffer.append(startTags(headerTags));
	      buffer.append(columnName);
	      buffer.append(endTags(headerTags));
	      buffer.append("</font></td>");
        }	
      }	// end of for
      buffer.append("</tr>");
      
      // put all the rows
      boolean alt = false;
      // A negative startFrom counts back from the last row, as in JDBC absolute().
      if (startFrom != 0)
        theSet.absolute(startFrom);	// go to the specified row number...
      int rowCount = 0;
      try {
        // do/while renders the current row before calling next(), so the row chosen by absolute()
        // is included. With an empty set the first read fails and the inner catch stops the rows.
        do {
          ++rowCount;
          // Counts rows from startFrom: maxRows=10 with startFrom=5 shows rows 5 to 14.
          if (maxRows > 0 && rowCount > maxRows)
            break;
          buffer.append("<tr>");
          for (int c=0; c < columnNames.length; ++c) {
            // get column value
            Object object = theSet.getObject(columnNames[c]);
            // get column name to display in output page
            String columnName = getDisplayName(displayColumnNames, c, "");
            if (columnName == null) // skip this column
              continue;
            buffer.append("<td ").append(alt ? altBodyOptions : bodyOptions).append(' ').append(getOption(columnOptions, c));
	        buffer.append("><font ").append(bodyFontOptions).append('>');
	        buffer.append(startTags(bodyTags));
	        // String.valueOf renders SQL NULL as "null". The text is escaped before it is placed
	        // into the cell.
	        buffer.append(escapeHtml(String.valueOf(object)));
	        buffer.append(endTags(bodyTags));
	        buffer.append("</font></td>");
          }
          buffer.append("</tr>");
          // The first row uses bodyOptions, the second altBodyOptions, and so on.
          alt = !alt;
        } while (theSet.next());
      } catch (Exception ex) {
        // a row that cannot be read ends the table output
      }
    } catch (SQLException ex) { 
      // Any partially built table is discarded, and the message alone is returned as output.
      ex.printStackTrace(System.out);
      return ex.getMessage();
    }

    buffer.append("</table>");
    return buffer.toString();
  }

  /**
   * No list returns the default name. An index past the list, or a blank entry, returns null,
   * meaning skip. Otherwise the trimmed entry is returned.
   */
  private String getDisplayName(String[] names, int idx, String defName) {
    if(names == null || names.length <= 0)
      return(defName);

    if(idx >= names.length)
      return(null);

    String name = names[idx].trim();
    if(name.length() > 0)
      return(name);
    else
      return(null);
  }

  /**
   * endTags walks in reverse so nesting closes correctly: "b,i" gives "<b><i>" and "</i></b>".
   * Blank entries are skipped, and the others are used untrimmed.
   */
  private String startTags(String s) {
    String toks[] = toArray(s);
    StringBuffer tags = new StringBuffer();
    for(int i = 0; i < toks.length; i++) {
      if(toks[i].trim().length() > 0)
        tags.append("<").append(toks[i]).append(">");
    } 
    return(tags.toString()); 
  }

  private String endTags(String s) {
    String toks[] = toArray(s);
    StringBuffer tags = new StringBuffer();
    for(int i = toks.length - 1; i >= 0; i--) {
      if(toks[i].trim().length() > 0)
        tags.append("</").append(toks[i]).append(">");
    } 
    return(tags.toString()); 
  }

  private String[] toArray(String s) {
    if(s == null)
      return(new String[0]);

    // split drops trailing empty strings: "Id,Name," has 2 entries, so a third column is hidden,
    // while "Id,,Name" keeps the empty middle entry.
    return(s.split("[,]"));
  }

  private String escapeHtml(String s) {
    // Covers the five characters that matter in HTML text and in quoted attributes.
    StringBuffer out = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '&': out.append("&amp;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }

  /**
   * A missing entry yields "", leaving only the separating space after the cell options.
   */
  private String getOption(String s, int idx) {
    String opts[] = toArray(s);
    if(idx < opts.length)
      return(opts[idx]);
    else
      return("");
  }

}

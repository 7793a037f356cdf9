/*
 * Runs a SQL query over JDBC and appends the first column of each row to the Vector stored under
 * the List property. The connection settings and the query text come from the inherited property
 * store, so callers set them and the list before calling load or commit. Each stage closes what it
 * opened and returns -1 on failure; success returns 0.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.util.BizSoloUtil;

import java.util.Vector;

public class LoadList
   extends GenericAction
{
  private static final String DRIVER_CLASS = "DriverClass";
  private static final String JDBC_URI = "JdbcURI";
  private static final String USER = "User";
  private static final String PASSWD = "Password";
  /**
   * Names a store entry read with getPropString, separate from the inherited Query field behind
   * setQuery.
   */
  private static final String QUERY = "Query";
  private static final String LIST_DS = "List";
  
  /** Fills the list property with the first column of the query result. */
  public int load()
  {
    // Rows are appended to this existing vector, which is not cleared first, so a second load adds
    // the rows again. If the list is missing, the first add throws NullPointerException, which is
    // caught below as a failure.
    Vector lItems = getPropVector(LIST_DS);
    String DriverClass = (String)getPropString(DRIVER_CLASS);
    String JdbcURI = (String)getPropString(JDBC_URI);
    String User = (String)getPropString(USER);
    String Password = (String)getPropString(PASSWD);
    String SQLQuery = (String)getPropString(QUERY);
    
    // Driver, URI and query are required. A missing User or Password is only logged and is passed
    // to getConnection as null.
    if (DriverClass == null)
    {
      Log.log("Null DriverClass", 4);
      return -1;
    }
    if (JdbcURI == null)
    {
      Log.log("Null JdbcURI", 4);
      return -1;
    }
    if (SQLQuery == null)
    {
      Log.log("Null Query", 4);
      return -1;
    }
    if (User == null)
    {
      Log.log("Null User", 3);
    }
    if(Password == null)
    {
      Log.log("Null Password", 3);
    }
    java.sql.PreparedStatement stmt = null;
    java.sql.Connection conn = null;
    try
    {
      Class.forName(DriverClass);
      conn = java.sql.DriverManager.getConnection(JdbcURI,User,Password);
      stmt = conn.prepareStatement(SQLQuery); 
    }
    catch(Exception e)
    {
      Log.log("Unable to connect to the DB", e, 4);
      BizSoloUtil.closeResources(null, stmt, conn);
      return -1;
    }
    java.sql.ResultSet rs = null;
    try
    {
      rs = stmt.executeQuery();
    }
    catch(Exception e)
    {
      Log.log("Unable to get the result set", e, 4);
      BizSoloUtil.closeResources(rs, stmt, conn);
      return -1;
    }
    try
    {
      // Only the first column's name is taken; getDBCellValue resolves that name back to an index
      // for every row.
      String cName = rs.getMetaData().getColumnName(1);
        
      Object rsObj;
      while (rs.next()) 
      {
        rsObj = getDBCellValue(rs,cName);
        Log.log(String.valueOf(rsObj), 1);
        lItems.add(rsObj);
        if (Log.z) break;
      }
    }
    catch(Exception e)
    {
      Log.log("Unable to load list items from the result set", e, 4);
      BizSoloUtil.closeResources(rs, stmt, conn);
      return -1;
    }
    BizSoloUtil.closeResources(rs, stmt, conn);
    
    // Stores the same vector again; with no rows and no list the value is null, setPropObject
    // ignores it, and the method still returns 0.
    setPropVector(LIST_DS,lItems);
    return 0;
  }
  
  /**
   * get the value in db for a column name.
   * @param rs ResultSet set that represents the data.
   * @param columnName Name of the column to in the result set whose value
   * is required.
   * @return Object Object that contains the value.
   */
  private Object getDBCellValue(java.sql.ResultSet rs, String columnName)
    throws Exception
  {
    java.sql.ResultSetMetaData rsmd = rs.getMetaData();
		
    //get the index of the column for a name.
    int colIndex = rs.findColumn(columnName);
		
    String sqlType = rsmd.getColumnTypeName(colIndex);
    try
    {
      Log.log("Column Name : "+columnName+" Type: "+sqlType, 1);
      // Character, DATE and any type name starting with "TIME" come back as the driver's text, and
      // SQL NULL gives null; startsWith is case-sensitive, unlike the other checks.
      if ("VARCHAR".equalsIgnoreCase(sqlType) || "CHAR".equalsIgnoreCase(sqlType) ||
          "VARCHAR2".equalsIgnoreCase(sqlType) ||
          "DATE".equalsIgnoreCase(sqlType) ||
          sqlType.startsWith("TIME"))
      {
        return rs.getString(colIndex);
      }
    
      if ("NUMBER".equalsIgnoreCase(sqlType) || "NUMERIC".equalsIgnoreCase(sqlType) ||
          "SMALLINT".equalsIgnoreCase(sqlType) || "INTEGER".equalsIgnoreCase(sqlType) ||
          "BIGINT".equalsIgnoreCase(sqlType) || "DECIMAL".equalsIgnoreCase(sqlType))
      {
        java.math.BigDecimal bd = rs.getBigDecimal(colIndex);
        // Strips trailing zeros and writes the number without an exponent: 12.500 becomes "12.5"
        // and 100 stays "100"; SQL NULL becomes "0".
        return bd == null ? "0" : bd.stripTrailingZeros().toPlainString();
      }
    
      if ("REAL".equalsIgnoreCase(sqlType) || "FLOAT".equalsIgnoreCase(sqlType) ||
          "DOUBLE".equalsIgnoreCase(sqlType))
      {
        // getDouble returns 0 for SQL NULL, so such a row reads "0.0".
        return String.valueOf(rs.getDouble(colIndex));
      }
    
      Log.log ("SQL Type "+sqlType+" cannot be currently converted into an SBM"+
               " DS Type.You may get errors later", 3);
      // Fallback text for any other type; a SQL NULL here becomes the string "null".
      return String.valueOf(rs.getObject(colIndex));
    }
    catch(Exception e)
    {
      throw e;
    }  
  }

  /**
   * Delegates to load, so commit returns 0 or -1 exactly as load does.
   */
  public int commit()
  {
    return load();
  }
}

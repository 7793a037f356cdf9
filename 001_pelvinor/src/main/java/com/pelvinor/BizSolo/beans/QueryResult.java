/*
 * Mutable holder for a query's data slots, table names and restriction text, with toString giving
 * a one-line summary.
 */
package com.pelvinor.BizSolo.beans;

import java.util.Collection;
import java.util.Vector;

class QueryResult
{
  private Vector dsList = new Vector();
  private Vector tableList = new Vector();
  private String restriction;

  public QueryResult()
  {
  }

  public Vector getDsList()
  {
    return this.dsList;
  }

  public void setDsList(Collection dsList)
  {
    // Appends rather than replaces, so repeated calls accumulate entries, duplicates included.
    this.dsList.addAll(dsList);
  }

  public void addDs(DBMappedDataslot ds)
  {
    this.dsList.add(ds);
  }

  public DBMappedDataslot getDs(int index)
  {
    return (DBMappedDataslot)this.dsList.get(index);
  }

  /**
   * Linear scan that returns the first slot whose DS name equals dsname, or null when none
   * matches; a null dsname throws NullPointerException once the list is non-empty.
   */
  public DBMappedDataslot getDs(String dsname)
  {
    for (int i = 0; i < this.dsList.size(); ++i)
    {
      DBMappedDataslot ds = (DBMappedDataslot)this.dsList.get(i);

      if (dsname.equals(ds.getDSName()))
        return ds;
    }
    return null;
  }

  public Vector getTableList()
  {
    return this.tableList;
  }

  public void addTable(String table)
  {
    this.tableList.add(table);
  }

  public String getRestriction()
  {
    return this.restriction;
  }

  public void setRestriction(String restriction)
  {
    // Null is stored as an empty string, but restriction stays null until this is first called, so
    // toString can print null.
    this.restriction = ((restriction != null) ? restriction : "");
  }

  public String toString()
  {
    StringBuffer result = new StringBuffer();
    result.append("DataslotList: ");
    result.append(this.dsList.toString());
    result.append(", TableList: ");
    result.append(this.tableList.toString());
    result.append(", Restriction: ");
    result.append(this.restriction);
    return result.toString();
  }
}

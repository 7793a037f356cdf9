/*
 * Holds the description of one action: its name, the Java class and method that perform it, a
 * query and a filter string, and lists of input dataset names, output dataset names and resources,
 * plus a reference to a shared list of global datasets. The getters for name, class, query and
 * filter return an empty string in place of null, but getPerfMethod returns the stored value as it
 * is. The Vector getters and setters hand over the list objects themselves, so changes made by a
 * caller show up inside the action.
 */
package com.pelvinor.BizSolo.Server;

import java.util.Vector;

public class Action implements NamedObject {
	private String name, javaClass, perfMethod, query, filter;
	// input,output datasets, resources
	private Vector dsi = new Vector();
	private Vector dso = new Vector();
	private Vector res = new Vector();
	// datasets list for global datasets
	private NamedObjectList dslist;
	
	public void setName(String n) { name = n; }
	public String getName() { return name == null?"":name; }
	
	public void addDSI(String dsn) { dsi.addElement(dsn); }
	public void addDSO(String dsn) { dso.addElement(dsn); }
	public Vector getDSI() { return dsi; }
	public void setDSI(Vector dsilist) { dsi = dsilist; }
        public Vector getRES() { return res; }
	public void setRES(Vector reslist) { res = reslist; }
	public Vector getDSO() { return dso; }
	public void setDSO(Vector dsolist) { dso = dsolist; }

	public void setDsList(NamedObjectList dslist) { this.dslist = dslist;; }
	public NamedObjectList getDsList() { return dslist; }
	public void setJavaClass(String javaclass) { javaClass = javaclass; }
	public String getJavaClass() { return javaClass == null?"":javaClass; }
	public void setPerfMethod(String performingMethod) { perfMethod = performingMethod; }
	public String getPerfMethod() { return perfMethod; }

	public void setQuery(String query) { this.query = query; }
	public String getQuery() { return query == null?"":query; }

	public void setFilter(String filter) { this.filter = filter; }
	public String getFilter() { return filter == null?"":filter; }

	/**
	 * Appends the raw fields, so an unset name prints as "null" even though getName would return
	 * an empty string; resources, query and filter are left out.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Name: "); sb.append(name);
		sb.append(", class: "); sb.append(javaClass);
		sb.append(", perfMethod: "); sb.append(perfMethod);
		sb.append(", inputlist: "); sb.append(dsi.toString());
		sb.append(", outputlist: "); sb.append(dso.toString());
                sb.append("\n");
		return sb.toString();
	}
}

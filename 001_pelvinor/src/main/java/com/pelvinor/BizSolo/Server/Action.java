/*
 * Holds one action's configuration: name, class, method, query and filter strings, lists of input,
 * output and resource names, and an attached named-object list. Callers fill it through setters
 * and add methods, read it back through getters, and toString summarises it.
 */
package com.pelvinor.BizSolo.Server;

import java.util.Vector;

public class Action implements NamedObject {

	/**
	 * The name, class, query and filter getters turn a null field into an empty string;
	 * getPerfMethod does not, so callers can get null from it.
	 */
	private String name;
	private String javaClass;
	private String perfMethod;
	private String query;
	private String filter;

	// Action dependent input data
	private Vector dsi = new Vector();

	// Action dependent output data
	private Vector dso = new Vector();

	// Resources data
	private Vector res = new Vector();

	/**
	 * Not created here; stays null until setDsList is called.
	 */
	private NamedObjectList dslist;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return (name == null) ? "" : name;
	}

	/**
	 * Appends to whichever vector is current, so after setDSI the new vector receives the name;
	 * duplicates are kept.
	 */
	public void addDSI(String dsiName) {
		dsi.addElement(dsiName);
	}

	public void addDSO(String dsoName) {
		dso.addElement(dsoName);
	}

	/**
	 * Returns the held vector itself, so changes the caller makes to it show up in this action.
	 */
	public Vector getDSI() {
		return dsi;
	}

	public void setDSI(Vector dsi) {
		this.dsi = dsi;
	}

	/**
	 * Resources have no add method; the vector is filled through getRES or replaced with setRES.
	 */
	public Vector getRES() {
		return res;
	}

	public void setRES(Vector res) {
		this.res = res;
	}

	public Vector getDSO() {
		return dso;
	}

	public void setDSO(Vector dso) {
		this.dso = dso;
	}

	public void setDsList(NamedObjectList dslist) {
		this.dslist = dslist;
	}

	public NamedObjectList getDsList() {
		return dslist;
	}

	public void setJavaClass(String javaClass) {
		this.javaClass = javaClass;
	}

	public String getJavaClass() {
		return (javaClass == null) ? "" : javaClass;
	}

	public void setPerfMethod(String perfMethod) {
		this.perfMethod = perfMethod;
	}

	public String getPerfMethod() {
		return perfMethod;
	}
	
	public void setQuery(String query) {
		this.query = query;
	}

	public String getQuery() {
		return (query == null) ? "" : query;
	}
	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getFilter() {
		return (filter == null) ? "" : filter;
	}

	/**
	 * Uses the raw fields, so an unset name, class or method prints as null; the trailing newline
	 * lets several actions be joined one per line.
	 */
	public String toString() {
		StringBuffer out = new StringBuffer();
		out.append("Name: ");
		out.append(name);
		out.append(", class: ");
		out.append(javaClass);
		out.append(", perfMethod: ");
		out.append(perfMethod);
		out.append(", inputlist: ");
		out.append(dsi.toString());
		out.append(", outputlist: ");
		out.append(dso.toString());
		out.append("\n");

		return out.toString();
	}
}

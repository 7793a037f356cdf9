/*
 * Holds a named class loader together with a repository list, as plain mutable fields set and read
 * through accessors.
 */
package com.pelvinor.BizSolo.beans;

import java.util.Vector;

class AppLoaderInfo {
	private String name;
	private ClassLoader loader;
	private Vector repositories;
	
	
	public AppLoaderInfo() {		
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public ClassLoader getLoader() {
		return loader;
	}
	
	public void setLoader(ClassLoader cl) {
		this.loader = cl;
	}
	
	public Vector getRepList() {
		return this.repositories;
	}
	
	public void setRepList(Vector repList) {
		this.repositories = repList;
	}
	
	/**
	 * Compares only the name and the repository list, never the loader. It returns false whenever
	 * this object's name or list is null, even if the other object's are null too, so two entries
	 * with default repositories never match.
	 */
	public boolean isTheSameAs(Object obj) {
		
		if (obj == null || !(obj instanceof AppLoaderInfo)) {
			return false;
		}
		
		final AppLoaderInfo tmpObj = (AppLoaderInfo)obj;
		
		if (this.name == null) {
			return false;
		}
		if (this.repositories == null) {
			return false;
		}
		
		if (this.name.equals(tmpObj.getName()) && this.repositories.equals(tmpObj.getRepList())) {
			return true;
		}
		return false;
	}
	
	/**
	 * A null repository list prints as [DEFAULT] rather than null.
	 */
	public String toString() {
		final StringBuffer sb = new StringBuffer();
		sb.append("ClassLoaderInfo: name=");
		sb.append(this.name);
		sb.append(", loader object=");
		sb.append(this.loader.toString());
		sb.append(", repositories=");
		if (this.repositories != null) {
			sb.append(this.repositories.toString());
		} else {
			sb.append("[DEFAULT]");
		}
		
		return sb.toString();
	}
}

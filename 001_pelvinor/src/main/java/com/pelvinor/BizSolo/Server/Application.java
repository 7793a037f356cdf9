/*
 * Describes one application: name, type, version, parent, author, directories, an XML Document and
 * three lists (pages, global DS entries and resources), which the constructor creates empty.
 * Callers fill it through setters and the returned lists; toString prints a header line followed
 * by each page and each global DS entry.
 */
package com.pelvinor.BizSolo.Server;

import org.w3c.dom.Document;

public class Application implements NamedObject {

	/**
	 * Values expected for the type field; setType stores any string without checking it against
	 * these.
	 */
	public static final String WEBAPP_TYPE = "WEBAPP";
	public static final String  LOCALWEBAPP_TYPE = "WEBAPP.PRIVATE";
	public static final String BIZLOGIC_TYPE = "BIZLOGIC";

	private String name;
	private String Type;
	private String Version;
	private String parentApp;
	private String description;
	private String author;
	private String appDir;
	private String resourcesDir;
	private PageList pagelist;
	private NamedObjectList dslist;
	private NamedObjectList reslist;
	private Document doc;

	/**
	 * Sets directories and author to empty strings and the three lists to empty ones, so their
	 * getters return non-null until a setter stores null; name, type, version, parent, description
	 * and document start null.
	 */
	public Application() {
		appDir = "";
		resourcesDir = "";
		author = "";
		dslist = new NamedObjectList();
		reslist = new NamedObjectList();
		pagelist = new PageList();
	}

	public String getName() {
		return (name == null) ? "" : name;
	}

	public String getDescription() {
		return description;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return Type;
	}

	public void setType(String Type) {
		this.Type = Type;
	}

	public String getVersion() {
		return (Version == null) ? "" : Version;
	}

	public void setVersion(String Version) {
		this.Version = Version;
	}

	public String getParentApp() {
		return parentApp;
	}

	public void setParentApp(String parentApp) {
		this.parentApp = parentApp;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Null is stored as an empty string, keeping getResourcesDir non-null; setAppDir has no such
	 * guard.
	 */
	public void setResourcesDir(String resourcesDir) {
		if (resourcesDir == null) {
			resourcesDir = "";
		}
		this.resourcesDir = resourcesDir;
	}

	public String getResourcesDir() {
		return resourcesDir;
	}

	public String getAppDir() {
		return appDir;
	}

	public void setAppDir(String appDir) {
		this.appDir = appDir;
	}

	public String getAuthor() {
		return (author == null) ? "" : author;
	}

	public void setAuthor(String s) {
		author = s;
	}

	public NamedObjectList getDsList() {
		return dslist;
	}

	public NamedObjectList getResList() {
		return reslist;
	}

	public void setDocument(Document document) {
		doc = document;
	}

	public Document getDocument() {
		return doc;
	}

	/**
	 * Returns the list held here, so pages the caller adds to it become part of this application.
	 */
	public PageList getPageList() {
		return pagelist;
	}

	public void setPageList(PageList pagelist) {
		this.pagelist = pagelist;
	}

	public String toString() {
		// When set, each listing stops after its first entry
		boolean stopAfterFirst = Page.z;
		// Header fields are appended raw, so an unset type, parent or version prints as null.
		StringBuffer out = new StringBuffer("Application: ");
		out.append(name);
		out.append(" Type=");
		out.append(Type);
		out.append(" Parent (BL only) =");
		out.append(parentApp);
		out.append(" Author=");
		out.append(author);
		out.append(" Version=");
		out.append(Version);
		// Each page is preceded by a separator line; with no pages nothing is added and the DS
		// listing follows the header directly.
		for (int i = 0; i < pagelist.size(); i++) {
			out.append("\n");
			out.append("--------- PAGE ------");
			out.append("\n");
			out.append(pagelist.getItem(i).toString());
			if (stopAfterFirst)
				break;
		}

		// Only the global DS list is printed; reslist and the document are left out.
		for (int j = 0; j < dslist.size(); j++) {
			out.append("\n");
			out.append("---------- Global DS --------");
			out.append("\n");
			out.append(dslist.getItem(j).toString());
			if (stopAfterFirst)
				break;
		}

		return out.toString();
	}
}

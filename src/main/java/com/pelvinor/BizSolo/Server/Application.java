/*
 * Describes a workflow application: its name, type, author, version and directories, its XML
 * Document, its page list, and lists of global datasets and resources. The constructor sets
 * author, resources directory and application directory to empty strings and creates all three
 * lists, so none of them starts out null. dslist and reslist are final, so callers fill the same
 * list objects for the life of the application, while setPageList can swap in a new page list.
 * setType stores any string without checking it against the three type constants.
 */
package com.pelvinor.BizSolo.Server;

import org.w3c.dom.Document;

/** An Application represents the workflow application as a collection
  * of pages
**/
public class Application implements NamedObject {
	private String name, Type, author, Version, description, resourcesDir, appDir, parentApp; // for BL
	private PageList pagelist;
	private Document doc;
	private final NamedObjectList dslist, reslist;

	public final static String WEBAPP_TYPE="WEBAPP";
	public final static String LOCALWEBAPP_TYPE="WEBAPP.PRIVATE";
	public final static String BIZLOGIC_TYPE="BIZLOGIC";

	/**
	 * Description and parentApp are not set here, so getDescription and getParentApp return null
	 * until they are set.
	 */
	public Application() {
		name = null; Type = null; author = ""; Version = null; resourcesDir = ""; appDir = "";
		dslist = new NamedObjectList();
		reslist = new NamedObjectList();
    		pagelist = new PageList();
	}

	public String getAppDir() { return appDir; }
	public String getAuthor() { return author == null?"":author; }
	public String getDescription() { return description; }
	public Document getDocument() { return doc; }
	public NamedObjectList getDsList() { return dslist; }
	public String getName() { return name == null?"":name; }
	public PageList getPageList() { return pagelist; }
	public String getParentApp() { return parentApp; }
	public NamedObjectList getResList() { return reslist; }
	public String getResourcesDir() { return resourcesDir; }
	public String getType() { return Type; }
	public String getVersion() { return Version == null?"":Version; }
	public void setAppDir(String appdir) { appDir = appdir; }
	public void setAuthor(String author) { this.author = author; }
	public void setDescription(String description) { this.description = description; }
	public void setDocument(Document doc) { this.doc = doc; }
	public void setName(String name) { this.name = name; }
	public void setPageList(PageList pagelist) { this.pagelist = pagelist; }
	public void setParentApp(String  name) { parentApp = name; }
	/**
	 * Because null becomes an empty string here and the constructor also starts with one,
	 * getResourcesDir never returns null; other setters such as setAppDir store null as given.
	 */
	public void setResourcesDir(String resdir) { resourcesDir= resdir == null?"":resdir; }
	public void setType(String type) { Type = type;  }
	public void setVersion(String version) { Version = version;  }

	/**
	 * Prints each page and then each global dataset, each one preceded by its own separator line,
	 * for example two pages give two page separators; the resource list is not printed, and unset
	 * fields appear as "null".
	 */
	public String toString() {
		StringBuffer mesg = new StringBuffer("Application: ").append(name).append(" Type=").append(Type).append(" Parent (BL only) =").append(parentApp).append(" Author=").append(author).append(" Version=").append(Version);
		for(int i=0; i< pagelist.size(); i++) {
			mesg.append("\n").append("--------- PAGE ------");
			mesg.append("\n").append(pagelist.getItem(i).toString());
		}
		for(int i=0; i< dslist.size(); i++) {
			mesg.append("\n").append("---------- Global DS --------");
			mesg.append("\n").append(dslist.getItem(i).toString());
		}
		return mesg.toString();
	}
}

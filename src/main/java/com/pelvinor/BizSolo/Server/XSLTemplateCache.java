package com.pelvinor.BizSolo.Server;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Saves already loaded transformation templates.
 */
class XSLTemplateCache {

    /**
     * Cache for storing application templates with key=appname
     */
	private Map<String, TemplateInfo> appTemplatesCache = new HashMap<String, TemplateInfo>();

	/**
     * For storing default template
     */
    private TemplateInfo defaultXslt = null;

    /**
     * Cache for storing page templates with key=workstep id (app name and page name)
     */
	private Map<WorkstepId, TemplateInfo> pageTemplatesCache = new HashMap<WorkstepId, TemplateInfo>();


    /**
     * Returns the live map, so changes made by the caller alter the cache.
     */
    public Map<String, TemplateInfo> getAppTemplates() {
		return appTemplatesCache;
	}

	public TemplateInfo getDefaultTemplateInfo() {
		return defaultXslt;
	}

	public Map<WorkstepId, TemplateInfo> getPageTemplates() {
		return pageTemplatesCache;
	}

	public void setAppTemplate(String appname, TemplateInfo tinfo) {
		appTemplatesCache.put(appname, tinfo);
	}

	/**
	 * The given table becomes the cache itself, so later setAppTemplate calls write into the
	 * caller's table.
	 */
	public void setAppTemplates(Hashtable<String, TemplateInfo> h) {
		this.appTemplatesCache = h;
	}

	public void setDefaultTemplateInfo(TemplateInfo tinfo) {
		this.defaultXslt = tinfo;
	}

	public void setPageTemplate(WorkstepId key, TemplateInfo tinfo) {
		pageTemplatesCache.put(key, tinfo);
	}

	/**
	 * The given table becomes the cache itself, so later setPageTemplate calls write into the
	 * caller's table.
	 */
	public void setPageTemplates(Hashtable<WorkstepId, TemplateInfo> h) {
		this.pageTemplatesCache = h;
	}
}

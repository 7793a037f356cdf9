/*
 * Caches parsed stylesheet templates three ways: by application name, by workstep id, and one
 * default. The getters hand back the live maps, so callers see and change the cached entries
 * directly; nothing here synchronizes access.
 */
package com.pelvinor.BizSolo.Server;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * stores Templates (Templates are parsed representations of Stylesheet)
 */

class XSLTemplateCache {

	private Map<String,TemplateInfo> appTemplatesCache = new HashMap<String,TemplateInfo>();

	private TemplateInfo defaultXslt = null;

	private Map<WorkstepId,TemplateInfo> pageTemplatesCache = new HashMap<WorkstepId,TemplateInfo>();

	public Map<String,TemplateInfo> getAppTemplates() {
		return appTemplatesCache;
	}

	public TemplateInfo getDefaultTemplateInfo() {
		return defaultXslt;
	}

	public Map<WorkstepId,TemplateInfo> getPageTemplates() {
		return pageTemplatesCache;
	}

	public void setAppTemplate(String name, TemplateInfo ti) {
	    appTemplatesCache.put(name, ti);
	}

	/**
	 * Swaps in the given table as the store itself, so later setAppTemplate calls write into it,
	 * and a Hashtable rejects null names or templates.
	 */
	public void setAppTemplates(Hashtable<String,TemplateInfo> t) {
	    appTemplatesCache = t;
	}

	public void setDefaultTemplateInfo(TemplateInfo ti) {
	    defaultXslt = ti;
	}

	public void setPageTemplate(WorkstepId id, TemplateInfo ti) {
	    pageTemplatesCache.put(id, ti);
	}

	public void setPageTemplates(Hashtable<WorkstepId,TemplateInfo> t) {
	    pageTemplatesCache = t;
	}

}

package com.pelvinor.BizSolo.Server;

import javax.xml.transform.Templates;

/**
 * TemplateInfo.java A compiled XSL stylesheet kept in the
 * {@link XSLTemplateCache}, with the time of the file it was compiled from.
 */
public class TemplateInfo {

    private Templates template;
    /**
     * Stays 0 until set, and template stays null, so a new entry holds no compiled stylesheet.
     */
    private long lastUpdate;

    public Templates getTemplate() {
        return template;
    }

    public void setTemplate(Templates template) {
        this.template = template;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}

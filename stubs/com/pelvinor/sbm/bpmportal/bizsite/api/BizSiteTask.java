// Stand-in for the BPM portal's BizSite task: a work item of the user and the kind of application that presents it.
package com.pelvinor.sbm.bpmportal.bizsite.api;

import java.io.Serializable;

public class BizSiteTask implements Serializable {

    private final long id;
    private final String name;
    private final String appName;
    private final boolean bizSoloApp;
    private final boolean localWebApp;
    private String label;

    /**
     * @param id the work item id (-1 for the start of an application)
     * @param name the work item name
     * @param appName the process template (application) name
     * @param bizSoloApp the task is presented by a BizSolo application of its own
     * @param localWebApp the task is presented by a web application private to its process
     */
    public BizSiteTask(long id, String name, String appName, boolean bizSoloApp, boolean localWebApp) {
        this.id = id;
        this.name = name;
        this.appName = appName;
        this.bizSoloApp = bizSoloApp;
        this.localWebApp = localWebApp;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isBizSoloApp() {
        return bizSoloApp;
    }

    public boolean isLocalWebApp() {
        return localWebApp;
    }

    /** The label shown for the task (the work item name when none is set). */
    public String getTaskNameForPresentation() {
        return label == null ? name : label;
    }

    public void setTaskNameForPresentation(String label) {
        this.label = label;
    }
}

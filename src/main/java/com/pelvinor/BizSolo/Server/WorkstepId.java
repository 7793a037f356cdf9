/*
 * Pairs an application name with a workstep name so that two instances holding equal names are the
 * same key and share one hash code. Either name may be null, and null matches only null.
 */
package com.pelvinor.BizSolo.Server;

/**
 * WorkstepId.java Identifies a workstep (page) of an application; used as the
 * key of the page templates in the {@link XSLTemplateCache}.
 */
public class WorkstepId {

    private String appName;
    private String wsName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getWsName() {
        return wsName;
    }

    public void setWsName(String wsName) {
        this.wsName = wsName;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WorkstepId)) {
            return false;
        }
        WorkstepId other = (WorkstepId) obj;
        return equal(appName, other.appName) && equal(wsName, other.wsName);
    }

    public int hashCode() {
        // Null names hash as 0. Changing a name after the instance is stored as a key changes this
        // value and hides the entry.
        return 31 * (appName == null ? 0 : appName.hashCode()) + (wsName == null ? 0 : wsName.hashCode());
    }

    public String toString() {
        return appName + "/" + wsName;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}

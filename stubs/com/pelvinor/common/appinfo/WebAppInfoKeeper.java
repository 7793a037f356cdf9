// Stand-in for the portal's keeper of web application information: the AppInfo of a BizSolo web application,
// read from its process template; a private web application falls back on its parent BizLogic process.
package com.pelvinor.common.appinfo;

public class WebAppInfoKeeper {

    private WebAppInfoKeeper() {
    }

    /** The information of the web application; what its template lacks is looked up in parentApp's (when given). */
    public static AppInfo getAppInfo(String appName, String parentApp) {
        AppInfo parent = parentApp == null || parentApp.equals(appName) ? null : AppInfoKeeper.getAppInfo(parentApp);
        return AppInfoKeeper.load(appName, parent);
    }
}

// Stand-in for the BPM portal's BizSite application: a BizSolo application the user may start.
package com.pelvinor.sbm.bpmportal.bizsite.api;

import java.io.Serializable;

public class BizSiteApp implements Serializable {

    private final String name;

    public BizSiteApp(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The task that starts the application for the user of the bean. */
    public BizSiteTask getStart(BizSiteBean bizSite) throws BizSiteExceptionBean {
        if (name == null || name.length() == 0)
            throw new BizSiteExceptionBean("The application has no name");
        return new BizSiteTask(-1, name, name, true, false);
    }
}

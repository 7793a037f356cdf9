// Stand-in for the BPM portal's BizSite exception.
package com.pelvinor.sbm.bpmportal.bizsite.api;

public class BizSiteExceptionBean extends Exception {

    public BizSiteExceptionBean(String message) {
        super(message);
    }

    public BizSiteExceptionBean(String message, Throwable cause) {
        super(message, cause);
    }
}

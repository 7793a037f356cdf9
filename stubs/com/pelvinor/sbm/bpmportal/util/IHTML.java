// Stand-in for the BPM portal's interface of values that present themselves as HTML and read their input back.
package com.pelvinor.sbm.bpmportal.util;

import javax.servlet.http.HttpServletRequest;

public interface IHTML {

    String getPresentation(boolean writePermission);

    Object doReqProcessing(HttpServletRequest request);
}

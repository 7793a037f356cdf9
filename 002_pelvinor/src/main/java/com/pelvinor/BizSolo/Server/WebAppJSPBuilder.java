package com.pelvinor.BizSolo.Server;

/**
 * WebAppJSPBuilder.java Builds the JSP pages of a web application (every
 * application type but BIZLOGIC); the designer's updaters ask it for the code
 * of each kind of workstep.
 */
public class WebAppJSPBuilder extends Builder {

    // The page generation and the workstep code are filled in by a later issue;
    // until then generate leaves the status unchanged and each code is empty.

    public WebAppJSPBuilder() {
    }

    @Override
    public GeneratorStatus generate(GeneratorStatus generatorStatus) throws Exception {
        return generatorStatus;
    }

    public String getStartCode(BL_JSPGen jspgen) {
        return "";
    }

    public String getActivityCode(BL_JSPGen jspgen) {
        return "";
    }

    public String getSubprocessCode(BL_JSPGen jspgen) {
        return "";
    }

    public String getWebServiceCode(BL_JSPGen jspgen) {
        return "";
    }

    public String getAdapterCode(BL_JSPGen jspgen) {
        return "";
    }

    public String getDecisionCode(BL_JSPGen jspgen) {
        return "";
    }

    public String getEndCode(BL_JSPGen jspgen) {
        return "";
    }
}

package com.pelvinor.BizSolo.Server;

import com.pelvinor.BizSolo.beans.Log;

/**
 * Generator class. Based on the application type, a builder class
 * is instantiated. This class in turn would be used to generate the necessary files.
 * This class just serves as a central point for generation. Because of this, all the generation
 * methods are static.
 * The exact status, whether an error has occured or not, needs to be seen from the status
 * object itself
 */
public class Generator {

    /**
     * Builder failures are never thrown. Exceptions are logged and recorded on the status as an
     * ERROR message and exit code.
     */
    public static GeneratorStatus generate(GeneratorStatus status) {
        Builder builderObj = Generator.createBuilder(status);
        try {
            status = builderObj.generate(status);
        } catch(Exception e) {
            Log.log("Builder failed to generate the requested page(s)", e, Log.ERROR);
            status.addErrorMessage(e.getMessage());
            status.setExitCode(GeneratorStatus.ERROR);
        }
        return status;
    }

    private static Builder createBuilder(GeneratorStatus status)
    {
        Builder builderObj;
        Application app = status.getApplication();
        String appType = app.getType();
        // Compared case-insensitively; every other type, null included, gets WebAppJSPBuilder.
        if("BIZLOGIC".equalsIgnoreCase(appType)) {
            builderObj = new BizSiteJSPBuilder();
        } else {
            builderObj = new WebAppJSPBuilder();
        }
        return builderObj;
    }

}

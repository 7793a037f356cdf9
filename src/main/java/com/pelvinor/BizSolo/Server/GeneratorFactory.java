package com.pelvinor.BizSolo.Server;

import com.pelvinor.sbm.bizsolo.util.SBMConf;

/**
 * This class instantiates generator implementation based on the filetype specified.
 * If the filetype is "xsl" a XSLGenerator impl is created else BL_JSPGen.
 */
public class GeneratorFactory {
    
    /**
     * Page filetype "xsl" selects XSLGenerator, which is returned as a BL_JSPGen.
     */
    public static BL_JSPGen createGenerator(Application app, Page pobj, int type) {
        if (isXSLGenerator(pobj)) {
            return new XSLGenerator(app, pobj, type);
        } else {
            return new BL_JSPGen(app, pobj, type);
        }
    }
    
    public static BL_JSPGen createGenerator(Application app, Page pobj) {
        // Without an explicit mode, generators run in BizSite interaction mode.
        return createGenerator(app, pobj, Const.BIZSITE_INTERACTION_MODE);
    }
    
    public static String getDefaultGeneratorType() {
        // The config value is compared case-insensitively; anything but "true" means jsp.
        return SBMConf.BIZSOLO_USE_XSL_GENERATOR.equalsIgnoreCase("true") ? "xsl" : "jsp";
    }

    public static boolean isXSLGenerator(Page pobj) {
        // Case-sensitive, so "XSL" does not select the XSL generator.
        return "xsl".equals(pobj.getFiletype());
    }
}

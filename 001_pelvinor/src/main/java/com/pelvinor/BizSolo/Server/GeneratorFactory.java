/*
 * Chooses the page generator: pages whose file type is "xsl" get an XSLGenerator, all others a
 * BL_JSPGen, and the two-argument form passes 1 for gen. getDefaultGeneratorType maps the
 * configured flag to "xsl" or "jsp" but is not used by createGenerator.
 */
package com.pelvinor.BizSolo.Server;

import com.pelvinor.sbm.bizsolo.util.SBMConf;

public class GeneratorFactory {

    public static BL_JSPGen createGenerator(Application app, Page page, int gen) {
        if (isXSLGenerator(page)) {
            return new XSLGenerator(app, page, gen);
        } else {
            return new BL_JSPGen(app, page, gen);
        }
    }

    public static BL_JSPGen createGenerator(Application app, Page page) {
        return createGenerator(app, page, 1);
    }

    public static String getDefaultGeneratorType() {
        String xsl = SBMConf.BIZSOLO_USE_XSL_GENERATOR; 
        String def = "jsp";
        if (xsl.equalsIgnoreCase("true")) {
            def = "xsl";
        }
        return def;

    }

    public static boolean isXSLGenerator(Page page) {
        // Case-sensitive, unlike the case-insensitive flag check in getDefaultGeneratorType.
        return "xsl".equals(page.getFiletype());
    }

}

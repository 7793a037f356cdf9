/*
 * Produces a page's HTML by running the application's process template document through an XSL
 * stylesheet chosen by XSLTemplateManager. The process template is the application's loaded
 * document, or else it is parsed from a path built from the application directory, name and type.
 * Page name, file name, form action, mode, resources directory, theme URL and document interface
 * go to the stylesheet as parameters. The last two come from a static map shared by every
 * instance, with defaults from configuration when no value has been set.
 */
package com.pelvinor.BizSolo.Server;

import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.io.File;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class XSLGenerator extends BL_JSPGen {
    //parameters
    public static final String PARAM_DOC_INTERFACE = "docInterface";
    public static final String PARAM_THEME_URL = "themeURL";
    
    /**
     * Static, so a value set here applies to every generator and every page from then on.
     */
    static Map<String, String> parameters = new HashMap<String, String>();
    
    /**
     * An explicitly set value wins, and otherwise the two known keys get a default computed from
     * configuration at call time. For example, if the theme setting is "blue", themeURL becomes
     * "../css/blue". Any other unset key gives null.
     */
    public static String getParameter(String key) {
    	if(key == null) {
    		return null;
    	}
    	String value = parameters.get(key);
    	if(value == null) {
    		if(key.equals(PARAM_THEME_URL)) {
        		value = "../css/"+SBMConf.BPMPORTAL_APPLICATION_THEME;
        	}else if(key.equals(PARAM_DOC_INTERFACE)) {
        		value = SBMConf.BIZSOLO_DOC_INTERFACE;
        	}
    	}
    	return value;
    }
    
    /**
     * Storing null for one of the two known keys makes getParameter fall back to its configured
     * default again.
     */
    public static void setParameter(String key, String value) {
    	parameters.put(key, value);
    }
    
    public XSLGenerator(Application app, Page page) {
    	// Passes mode 1 to the superclass when no mode is given.
    	super(app , page, 1);
    }
    public XSLGenerator(Application app, Page page, int mode) {
        super(app , page, mode);
    }

    /**
     * Prefers the document the application already holds, and otherwise reads the file. For app
     * dir "/apps", name "Foo" and type WEBAPP, the path is "/apps/Foo/WEB-INF/template/Foo." plus
     * the configured extension. An unsupported type is logged, and the path is then built without
     * a type subdirectory.
     */
    private DOMSource getDOMSource(Application app)
    throws Exception {
        String DTDFile = "com/pelvinor/BizSolo/processTemplate.dtd";
        String appName = app.getName();

        Document doc = app.getDocument();
        if(doc == null){
            String filename = app.getAppDir() + File.separator + appName + File.separator;

            if("WEBAPP".equals(app.getType())) {
                filename = filename + "WEB-INF"+ File.separator +"template";
            }
            else if("BIZLOGIC".equals(app.getType())) {
                filename = filename+"processtemplates";
            }
            else {
                Log.log("Unsuported appType for XSL code generation: "+app.getType(), Log.ERROR);
            }

            filename = filename + File.separator + appName + "." + SBMConf.BIZSOLO_PT_EXTENSION;

            XMLReader xmlReader = new XMLReader();
            doc = xmlReader.parse(filename, DTDFile);
        }
        // The DTD path is used as the DOM source's system id.
        return new DOMSource(doc, DTDFile);
    }

    @Override
    public String getHtml(String pagetype)
    throws Exception
    {
		Application app  = getApplication();
        String appName = app.getName();
        String formAction = "";

	    boolean compat_3_5 = false;

        // With compat_3_5 fixed at false, this reduces to a mode test: slave mode posts to the
        // page's OS name, and every other mode posts to the controller page. Both go through
        // URLEncoderX.
        formAction = (!compat_3_5 && (mode != BIZSITE_SLAVE_MODE))
        			     ? URLEncoderX.encode(page.getControllerPage())
                             : URLEncoderX.encode(page.getOSName());

        Log.log("Instructing XSL transformer to use formAction: "+formAction, Log.DEBUG);

        StreamResult result = new StreamResult(new StringWriter());
        try {
            DOMSource source = getDOMSource(app);
	        Templates template = XSLTemplateManager.getTemplates(app, page);

            // The compiled Templates object is shared through the manager's cache, so each call
            // makes its own Transformer and clears its parameters before setting them.
            Transformer transformer = template.newTransformer();
            transformer.clearParameters();
            transformer.setParameter("BizSoloRoot", app.getResourcesDir() );
            transformer.setParameter("pageName", page.getName());
            transformer.setParameter("pageFileName", page.getFileName());
            transformer.setParameter("formAction", formAction);
            transformer.setParameter("mode", String.valueOf(mode));
            transformer.setParameter(PARAM_THEME_URL, getParameter(PARAM_THEME_URL));
            transformer.setParameter(PARAM_DOC_INTERFACE, getParameter(PARAM_DOC_INTERFACE));
            transformer.transform(source, result);
        } catch (Exception ex) {
            //catch this exception as a general exception
            Log.log("Exception while transforming process template for application: "+appName, ex, Log.ERROR);
            // The exception is logged with the application name and then rethrown unchanged to the
            // caller.
            throw ex;
        }

        // The StringWriter created for the result holds the whole transformed output.
        String generatedCode = result.getWriter().toString();
        return generatedCode;
    }
}

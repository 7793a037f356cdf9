// Stand-in for the portal's keeper of process information: the AppInfo of a BizLogic process, read from its
// process template and read again when the file changes.
package com.pelvinor.common.appinfo;

import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.pelvinor.util.NLog;

import java.io.File;
import java.io.StringReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class AppInfoKeeper {

    private static final Map<String, AppInfo> CACHE = new ConcurrentHashMap<String, AppInfo>();
    private static final Map<String, Long> STAMPS = new ConcurrentHashMap<String, Long>();

    protected AppInfoKeeper() {
    }

    /** The information of the process; an empty AppInfo (all lookups null) when its template cannot be read. */
    public static AppInfo getAppInfo(String appName) {
        return load(appName, null);
    }

    /**
     * The template of an application: <BizSolo folder>/<app>/WEB-INF/template/<app>.<bizsolo.pt.extension>
     * (or .xml); null when there is none.
     */
    public static File getTemplateFile(String appName) {
        if (appName == null)
            return null;
        File dir = new File(SBMConf.BIZSOLO_WEBAPPDIR + File.separator + appName + File.separator + "WEB-INF" + File.separator + "template");
        for (String ext : new String[] { SBMConf.BIZSOLO_PT_EXTENSION, "xml" }) {
            File f = new File(dir, appName + "." + ext);
            if (ext != null && f.isFile())
                return f;
        }
        return null;
    }

    static AppInfo load(String appName, AppInfo fallback) {
        File file = getTemplateFile(appName);
        if (file == null) {
            NLog.bsl.warn("No process template found for application " + appName);
            return new AppInfo(appName, null, fallback);
        }
        String key = file.getAbsolutePath() + (fallback == null ? "" : "|" + fallback.getName());
        AppInfo info = CACHE.get(key);
        Long stamp = STAMPS.get(key);
        if (info == null || stamp == null || stamp.longValue() != file.lastModified()) {
            long modified = file.lastModified();
            info = new AppInfo(appName, parse(file), fallback);
            CACHE.put(key, info);
            STAMPS.put(key, Long.valueOf(modified));
        }
        return info;
    }

    private static Document parse(File file) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // the template's DTD is not needed
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            return builder.parse(file);
        } catch (Exception e) {
            NLog.bsl.error("Cannot read the process template " + file, e);
            return null;
        }
    }
}

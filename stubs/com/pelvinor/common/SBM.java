// Stand-in for the BPM platform's access to its configuration files: a key of a properties file read from the classpath
// root through the project's configuration loader.
package com.pelvinor.common;

import com.pelvinor.sbm.bizsolo.conf.Configuration;
import com.pelvinor.sbm.bizsolo.conf.IPropertiesLoader;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class SBM {

    private static final Map<String, Properties> FILES = new ConcurrentHashMap<String, Properties>();
    private static IPropertiesLoader loadedWith;

    private SBM() {
    }

    /** The properties of the file (read once per loader); empty when the file is missing. */
    public static synchronized Properties getProperties(String fileName) {
        IPropertiesLoader loader = Configuration.getLoader();
        if (loader != loadedWith) {
            FILES.clear();
            loadedWith = loader;
        }
        Properties p = FILES.get(fileName);
        if (p == null) {
            p = loader.load(fileName);
            if (p == null)
                p = new Properties();
            FILES.put(fileName, p);
        }
        return p;
    }

    /** The value of the key in the file, or null. */
    public static String getParameter(String fileName, String key) {
        String value = getProperties(fileName).getProperty(key);
        return value == null ? null : value.trim();
    }
}

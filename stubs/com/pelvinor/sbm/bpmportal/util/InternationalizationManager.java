// Stand-in for the BPM portal's manager of message bundles: the texts of a bundle per locale (java.util.ResourceBundle).
package com.pelvinor.sbm.bpmportal.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public class InternationalizationManager {

    private static final Map<String, ResourceBundleManager> MANAGERS = new ConcurrentHashMap<String, ResourceBundleManager>();

    private InternationalizationManager() {
    }

    public static ResourceBundleManager getResourceBundleManager(String baseName) {
        return MANAGERS.computeIfAbsent(baseName, ResourceBundleManager::new);
    }

    /** The texts of one bundle base name. */
    public static class ResourceBundleManager {

        private final String baseName;
        private final LocaleTable table = new LocaleTable();

        ResourceBundleManager(String baseName) {
            this.baseName = baseName;
        }

        /** Locale to (key to text); the texts of a locale are read when first asked for, null when there is no bundle. */
        public Hashtable<Locale, Hashtable<String, String>> toHashtable() {
            return table;
        }

        private class LocaleTable extends Hashtable<Locale, Hashtable<String, String>> {

            @Override
            public synchronized Hashtable<String, String> get(Object key) {
                Hashtable<String, String> texts = super.get(key);
                if (texts == null && key instanceof Locale) {
                    try {
                        ResourceBundle bundle = ResourceBundle.getBundle(baseName, (Locale) key);
                        texts = new Hashtable<String, String>();
                        for (Enumeration<String> e = bundle.getKeys(); e.hasMoreElements();) {
                            String k = e.nextElement();
                            Object v = bundle.getObject(k);
                            if (v instanceof String)
                                texts.put(k, (String) v);
                        }
                        put((Locale) key, texts);
                    } catch (MissingResourceException e) {
                        return null;
                    }
                }
                return texts;
            }
        }
    }
}

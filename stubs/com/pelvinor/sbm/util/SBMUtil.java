// Stand-in for the BPM platform's utilities: task priorities and document settings from the configuration,
// array copies and the platform logger.
package com.pelvinor.sbm.util;

import com.pelvinor.sbm.bizsolo.conf.Configuration;
import com.pelvinor.sbm.util.logger.SBMLogger;

import java.lang.reflect.Array;
import java.util.Properties;

public class SBMUtil {

    private static SBMUtil instance;

    /** Priority names, highest first: sbm.priority in sbm.conf (comma separated), by default critical,high,medium,low. */
    private final String[] priorities;

    /** Index of the default priority: sbm.priority.default (a name or an index), by default medium. */
    public final Integer Default_Priority_int;

    private final boolean customPathForDocDS;
    private final SBMLogger logger = new SBMLogger("SBM");

    private SBMUtil() {
        Properties sbm = Configuration.getLoader().load("sbm.conf");
        Properties bizsolo = Configuration.getLoader().load("bizsolo.conf");
        priorities = sbm.getProperty("sbm.priority", "critical,high,medium,low").trim().split("\\s*,\\s*");
        String def = sbm.getProperty("sbm.priority.default", "medium").trim();
        int index = -1;
        for (int i = 0; i < priorities.length; i++)
            if (priorities[i].equalsIgnoreCase(def))
                index = i;
        if (index < 0) {
            try {
                index = Integer.parseInt(def);
            } catch (NumberFormatException e) {
                index = priorities.length / 2;
            }
        }
        Default_Priority_int = Integer.valueOf(Math.max(0, Math.min(index, priorities.length - 1)));
        customPathForDocDS = Boolean.parseBoolean(bizsolo.getProperty("bizsolo.doc.custompath", "false").trim());
    }

    public static synchronized SBMUtil self() {
        if (instance == null)
            instance = new SBMUtil();
        return instance;
    }

    /** Name of the priority with the given index (0 = highest); out of range gives the default. */
    public String getStringPriority(int priority) {
        if (priority < 0 || priority >= priorities.length)
            priority = Default_Priority_int.intValue();
        return priorities[priority];
    }

    /** Whether document dataslots may be stored under a custom folder path (bizsolo.doc.custompath in bizsolo.conf). */
    public boolean isCustomPathForDocDS() {
        return customPathForDocDS;
    }

    public SBMLogger getLogger() {
        return logger;
    }

    /** A copy of a char array; null stays null. */
    public static char[] arrayCopy(char[] array) {
        return array == null ? null : array.clone();
    }

    /** A shallow copy of an array (of the same runtime type); null stays null. */
    public static Object arrayCopy(Object array) {
        if (array == null)
            return null;
        int length = Array.getLength(array);
        Object copy = Array.newInstance(array.getClass().getComponentType(), length);
        System.arraycopy(array, 0, copy, 0, length);
        return copy;
    }
}

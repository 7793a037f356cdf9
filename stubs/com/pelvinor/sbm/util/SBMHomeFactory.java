// Stand-in for the BPM platform's EJB home lookup: hands out the homes of the in-memory servers by class.
package com.pelvinor.sbm.util;

import com.pelvinor.sbm.bizlogic.server.ejb.BLServerHome;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SBMHomeFactory {

    private static final SBMHomeFactory SELF = new SBMHomeFactory();

    private final Map<Class<?>, Object> homes = new ConcurrentHashMap<Class<?>, Object>();

    private SBMHomeFactory() {
        homes.put(BLServerHome.class, new BLServerHome());
    }

    public static SBMHomeFactory self() {
        return SELF;
    }

    public Object lookupHome(Class homeClass) {
        Object home = homeClass == null ? null : homes.get(homeClass);
        if (home == null)
            throw new IllegalArgumentException("No home for " + (homeClass == null ? null : homeClass.getName()));
        return home;
    }
}

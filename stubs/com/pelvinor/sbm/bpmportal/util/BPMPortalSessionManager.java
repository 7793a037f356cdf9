// Stand-in for the BPM portal's cache of open BizLogic sessions, keyed by session id (in memory).
package com.pelvinor.sbm.bpmportal.util;

import com.pelvinor.sbm.bizlogic.util.Session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BPMPortalSessionManager {

    private static final BPMPortalSessionManager SELF = new BPMPortalSessionManager();

    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

    private BPMPortalSessionManager() {
    }

    public static BPMPortalSessionManager self() {
        return SELF;
    }

    public void addToCache(Session session) {
        if (session != null)
            sessions.put(String.valueOf(session.getID()), session);
    }

    /** The cached session of the given id, or null. */
    public Session getSessionFromCache(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId.trim());
    }

    public void removeFromCache(Session session) {
        if (session != null)
            sessions.remove(String.valueOf(session.getID()));
    }
}

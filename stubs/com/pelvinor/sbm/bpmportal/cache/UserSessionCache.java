// Stand-in for the BPM portal's per-session caches: the profile of each signed-in user and the tasks looked up in a
// session (in memory, keyed by the portal's session id).
package com.pelvinor.sbm.bpmportal.cache;

import com.pelvinor.sbm.bpmportal.bizsite.api.BizSiteTask;
import com.pelvinor.sbm.bpmportal.util.UserProfile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserSessionCache {

    private static final UserSessionCache SELF = new UserSessionCache();

    private final UserProfileCache userProfileCache = new UserProfileCache();
    private final TaskCache taskCache = new TaskCache();

    private UserSessionCache() {
    }

    public static UserSessionCache self() {
        return SELF;
    }

    public UserProfileCache getUserProfileCache() {
        return userProfileCache;
    }

    public TaskCache getTaskCache() {
        return taskCache;
    }

    /** The profile of the user signed in with each session. */
    public static class UserProfileCache {

        private final Map<String, UserProfile> profiles = new ConcurrentHashMap<String, UserProfile>();

        public UserProfile get(String sessionId) {
            return sessionId == null ? null : profiles.get(sessionId);
        }

        public void put(String sessionId, UserProfile profile) {
            if (profile == null)
                profiles.remove(sessionId);
            else
                profiles.put(sessionId, profile);
        }

        public void remove(String sessionId) {
            profiles.remove(sessionId);
        }
    }

    /** The tasks of each session, by work item id. */
    public static class TaskCache {

        private final Map<String, Map<String, BizSiteTask>> tasks = new ConcurrentHashMap<String, Map<String, BizSiteTask>>();

        public BizSiteTask get(String sessionId, String workitemId) {
            Map<String, BizSiteTask> m = sessionId == null ? null : tasks.get(sessionId);
            return m == null || workitemId == null ? null : m.get(workitemId);
        }

        /** Keeps the task under its work item id; a null task is ignored. */
        public void put(String sessionId, BizSiteTask task) {
            if (sessionId == null || task == null)
                return;
            tasks.computeIfAbsent(sessionId, k -> new ConcurrentHashMap<String, BizSiteTask>())
                    .put(String.valueOf(task.getId()), task);
        }

        public void remove(String sessionId) {
            tasks.remove(sessionId);
        }
    }
}

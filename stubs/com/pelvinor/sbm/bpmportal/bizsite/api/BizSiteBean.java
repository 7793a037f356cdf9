// Stand-in for the BPM portal's BizSite session bean: the signed-in user, the BizLogic session and the user's tasks
// (in memory; the portal fills it).
package com.pelvinor.sbm.bpmportal.bizsite.api;

import com.pelvinor.sbm.bizlogic.util.Session;
import com.pelvinor.sbm.bizmanage.api.BizManageBean;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BizSiteBean implements Serializable {

    private String currentUser;
    private String currentPassword;
    private Session bizlogicSession;
    private BizManageBean bmUserBean;
    private final Map<String, BizSiteTask> tasks = new ConcurrentHashMap<String, BizSiteTask>();

    /** Pages create the bean as a session bean. */
    public BizSiteBean() {
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public String getCurrentPassword() {
        return currentPassword;
    }

    /** Sets the user signed in to BizSite and the BizLogic session opened for it. */
    public void setUser(String user, String password, Session session) {
        this.currentUser = user;
        this.currentPassword = password;
        this.bizlogicSession = session;
    }

    public Session getBizlogicSession() {
        return bizlogicSession;
    }

    /** The id of the BizLogic session, null when none is open. */
    public String getBizLogicSessionId() {
        return bizlogicSession == null ? null : String.valueOf(bizlogicSession.getID());
    }

    /** The BizManage bean of the user when BizSite runs inside BizManage, else null. */
    public BizManageBean getBMUserBean() {
        return bmUserBean;
    }

    public void setBMUserBean(BizManageBean bmUserBean) {
        this.bmUserBean = bmUserBean;
    }

    /** Makes a task of the user known to the bean. */
    public void addTask(BizSiteTask task) {
        tasks.put(task.getName(), task);
    }

    /** The task of the given work item name, null when the bean does not know it. */
    public BizSiteTask getTask(String taskName) throws BizSiteExceptionBean {
        if (taskName == null)
            throw new BizSiteExceptionBean("No task name given");
        return tasks.get(taskName);
    }
}

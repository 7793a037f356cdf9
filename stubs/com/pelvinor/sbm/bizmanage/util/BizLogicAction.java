// Stand-in for BizManage's task actions on the BizLogic process server: skipping a task completes its work item
// without changing any dataslot.
package com.pelvinor.sbm.bizmanage.util;

import com.pelvinor.sbm.bizlogic.server.svo.ProcessInstance;
import com.pelvinor.sbm.bizlogic.server.svo.WorkItem;
import com.pelvinor.sbm.bizlogic.util.Session;

public class BizLogicAction {

    private BizLogicAction() {
    }

    /** Completes the work item of the name ("&lt;template&gt;#&lt;instance id&gt;:&lt;step&gt;") as it is. */
    public static void skipTask(String taskName, Session session) throws Exception {
        int hash = taskName == null ? -1 : taskName.indexOf('#');
        int colon = hash < 0 ? -1 : taskName.indexOf(':', hash);
        if (colon < 0)
            throw new IllegalArgumentException("Not a task name: " + taskName);
        ProcessInstance pi = ProcessInstance.get(session, Long.parseLong(taskName.substring(hash + 1, colon)));
        for (WorkItem wi : pi.getWorkItems()) {
            if (taskName.equals(wi.getName())) {
                wi.complete();
                return;
            }
        }
        throw new IllegalArgumentException("Task " + taskName + " not found");
    }
}

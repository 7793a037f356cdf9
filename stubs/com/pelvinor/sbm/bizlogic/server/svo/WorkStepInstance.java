// Stand-in for the BizLogic process server's workstep of a process instance (the step a work item belongs to).
package com.pelvinor.sbm.bizlogic.server.svo;

import java.io.Serializable;
import java.util.HashMap;

public class WorkStepInstance implements Serializable {

    private final WorkStepTemplate step;
    private final ProcessInstance pi;

    WorkStepInstance(WorkStepTemplate step, ProcessInstance pi) {
        this.step = step;
        this.pi = pi;
    }

    public String getName() {
        return step.getName();
    }

    public long getProcessInstanceID() {
        return pi.getID();
    }

    /** dataslot name -> its name in the page, for the inputs that have one. */
    public HashMap<String, String> getInputDataSlotNames() {
        return step.getInputDataSlotNames();
    }

    public HashMap<String, String> getOutputDataSlotNames() {
        return step.getOutputDataSlotNames();
    }
}

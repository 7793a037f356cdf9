// Stand-in for the BizLogic process server's process template: dataslots and a sequence of worksteps; the host deploys it.
package com.pelvinor.sbm.bizlogic.server.svo;

import com.pelvinor.sbm.bizlogic.util.Session;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProcessTemplate implements Serializable {

    private final String name;
    private final String applicationName;
    final Map<String, AbstractDataSlot> dataSlots = new LinkedHashMap<String, AbstractDataSlot>();
    final List<WorkStepTemplate> steps = new ArrayList<WorkStepTemplate>();

    /** A template (one version of an application); the worksteps run in the order they are added. */
    public ProcessTemplate(String name, String applicationName) {
        if (name == null || name.length() == 0)
            throw new IllegalArgumentException("template name is empty");
        this.name = name;
        this.applicationName = applicationName == null ? name : applicationName;
    }

    /** Declares a dataslot with its type (STRING, LONG, DATETIME, XML, ...), initial value and choices. */
    public ProcessTemplate addDataSlot(String name, String type, Object initialValue, String... choices) {
        dataSlots.put(name, AbstractDataSlot.define(name, type, initialValue, choices));
        return this;
    }

    /** Adds a workstep; with no performer its work items are available to anyone. */
    public WorkStepTemplate addWorkStep(String name, String performer) {
        WorkStepTemplate step = new WorkStepTemplate(this, name, performer);
        steps.add(step);
        return step;
    }

    /** Makes the template known to the server, as the active version of its application. */
    public void deploy() {
        Store.TEMPLATES.put(name, this);
        Store.ACTIVE.put(applicationName, name);
    }

    public static ProcessTemplate get(Session session, String name) throws RemoteException {
        Store.check(session);
        return Store.template(name);
    }

    public String getName() {
        return name;
    }

    public String getApplicationName() {
        return applicationName;
    }

    /** The first workstep, null for a template without worksteps. */
    public WorkStepTemplate getStartWorkStep() {
        return steps.isEmpty() ? null : steps.get(0);
    }
}

// Stand-in for the BizLogic process server's process instance: dataslot values, and its worksteps run one after another.
package com.pelvinor.sbm.bizlogic.server.svo;

import com.pelvinor.sbm.bizlogic.util.BLConstants;
import com.pelvinor.sbm.bizlogic.util.Session;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProcessInstance implements Serializable {

    private final long id;
    private final String name;
    private final ProcessTemplate template;
    private final String creator;
    private final String priority;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private final List<WorkItem> workItems = new ArrayList<WorkItem>();
    private int step = -1;
    private boolean completed;

    private ProcessInstance(long id, String name, ProcessTemplate template, String creator, String priority) {
        this.id = id;
        this.name = name;
        this.template = template;
        this.creator = creator;
        this.priority = priority;
    }

    /**
     * Creates an instance of a template (or of the active version of an application) for the session's user.
     * attributes: BLConstants PROCESSINSTANCENAME (name before "#id", default the template's name) and PRIORITY.
     * dataSlots: initial values; names the template does not declare are ignored.
     * startStepDone: the first workstep was done by the creator in creating the instance (BizSolo's start page),
     * so the work starts at the second step; otherwise the first step gets a work item.
     */
    public static ProcessInstance create(Session session, String ptName, HashMap attributes, HashMap dataSlots,
            boolean startStepDone) throws RemoteException {
        Store.check(session);
        ProcessTemplate pt = Store.template(ptName);
        BLConstants c = BLConstants.single();
        Object given = attributes == null ? null : attributes.get(c.PROCESSINSTANCENAME);
        Object priority = attributes == null ? null : attributes.get(c.PRIORITY);
        long id = Store.PI_IDS.incrementAndGet();
        String prefix = given == null || given.toString().trim().length() == 0 ? pt.getName() : given.toString().trim();
        ProcessInstance pi = new ProcessInstance(id, prefix + "#" + id, pt, session.getUser(),
                priority == null ? null : priority.toString());
        for (AbstractDataSlot ds : pt.dataSlots.values())
            pi.values.put(ds.getName(), ds.isXML() && ds.getValue() == null ? new XML(-1) : ds.getValue());
        synchronized (pi) {
            if (dataSlots != null)
                pi.setValues(dataSlots);
            Store.INSTANCES.put(id, pi);
            if (startStepDone && !pt.steps.isEmpty())
                pi.step = 0;
            pi.advance();
        }
        return pi;
    }

    public static ProcessInstance get(Session session, long id) throws RemoteException {
        Store.check(session);
        ProcessInstance pi = Store.INSTANCES.get(id);
        if (pi == null)
            throw Store.notFound("Process instance " + id + " does not exist");
        return pi;
    }

    public static void updateSlotValue(Session session, long id, HashMap values) throws RemoteException {
        get(session, id).updateSlotValue(values);
    }

    /** Sets dataslot values; names the template does not declare are ignored. */
    public void updateSlotValue(HashMap values) throws RemoteException {
        setValues(values);
    }

    /** The instance is the server's own record: updates are in it at once, nothing to write back. */
    public void save() {
    }

    /** The instance is the server's own record: nothing to reload. */
    public void refresh() {
    }

    public synchronized Object getDataSlotValue(String name) {
        return values.get(name);
    }

    public long getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCreator() {
        return creator;
    }

    public String getPriority() {
        return priority;
    }

    public ProcessTemplate getProcessTemplate() {
        return template;
    }

    public synchronized boolean isCompleted() {
        return completed;
    }

    /** The open work items of the instance. */
    public synchronized List<WorkItem> getWorkItems() {
        List<WorkItem> open = new ArrayList<WorkItem>();
        for (WorkItem wi : workItems)
            if (!wi.isCompleted())
                open.add(wi.copy());
        return open;
    }

    synchronized void setValue(String name, Object value) throws RemoteException {
        HashMap<String, Object> one = new HashMap<String, Object>();
        one.put(name, value);
        setValues(one);
    }

    synchronized void setValues(Map<?, ?> updates) throws RemoteException {
        if (completed)
            throw Store.error("Process instance " + name + " is completed");
        for (Map.Entry<?, ?> e : updates.entrySet()) {
            Object key = e.getKey();
            if (!(key instanceof String) || !template.dataSlots.containsKey(key))
                continue;
            Object value = e.getValue();
            if (value instanceof XML)
                value = ((XML) value).stored(Store.XML_IDS.incrementAndGet());
            values.put((String) key, value);
        }
    }

    /** Moves to the next workstep: a new work item, or the end of the instance. */
    synchronized void advance() {
        step++;
        if (step < template.steps.size()) {
            WorkItem wi = new WorkItem(Store.WI_IDS.incrementAndGet(), this, template.steps.get(step));
            workItems.add(wi);
            Store.WORKITEMS.put(wi.getID(), wi);
        } else {
            completed = true;
        }
    }

    synchronized AbstractDataSlot slot(String name, ProcessInstance owner) {
        AbstractDataSlot ds = template.dataSlots.get(name);
        return ds == null ? null : ds.copy(values.get(name), owner);
    }

    @Override
    public String toString() {
        return name;
    }
}

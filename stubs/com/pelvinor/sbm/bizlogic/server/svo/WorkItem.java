// Stand-in for the BizLogic process server's work item: a workstep of a process instance to be assigned, done and completed.
// Clients get a copy of the server's record (state, performer, suspension as they were when read); its actions go to the record.
package com.pelvinor.sbm.bizlogic.server.svo;

import com.pelvinor.sbm.bizlogic.util.BLConstants;
import com.pelvinor.sbm.bizlogic.util.BizLogicClientException;
import com.pelvinor.sbm.bizlogic.util.Session;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

public class WorkItem implements Serializable {

    private static final BLConstants C = BLConstants.single();

    private final long id;
    private final String name;
    private final ProcessInstance pi;
    private final WorkStepTemplate step;
    private final long startTime;
    /** The server's own record (this, for the record itself). */
    private final WorkItem record;
    private int state;
    private String performer;
    private boolean suspended;
    /** The resource values reported when the item was completed. */
    private Hashtable resources;

    /** Named "<instance name>:<step name>"; assigned to the step's performer, else available. */
    WorkItem(long id, ProcessInstance pi, WorkStepTemplate step) {
        this.id = id;
        this.name = pi.getName() + ":" + step.getName();
        this.pi = pi;
        this.step = step;
        this.startTime = System.currentTimeMillis();
        this.record = this;
        this.performer = step.getPerformer();
        this.state = performer == null ? C.WI_AVAILABLE : C.WI_ASSIGNED;
    }

    /** A client's copy of the record. */
    private WorkItem(WorkItem record) {
        this.id = record.id;
        this.name = record.name;
        this.pi = record.pi;
        this.step = record.step;
        this.startTime = record.startTime;
        this.record = record;
        synchronized (pi) {
            read();
        }
    }

    /** Takes the record's state into this copy (the caller holds the instance's lock). */
    private void read() {
        state = record.state;
        performer = record.performer;
        suspended = record.suspended;
    }

    /** A copy of the record, as the server hands it to a client. */
    WorkItem copy() {
        return new WorkItem(record);
    }

    /** An open work item; a completed one is no longer found. */
    public static WorkItem get(Session session, long id) throws RemoteException {
        Store.check(session);
        WorkItem wi = Store.WORKITEMS.get(id);
        if (wi == null)
            throw Store.notFound("Work item " + id + " does not exist or is completed");
        return wi.copy();
    }

    /** The open work items the session's user may do, oldest first: those available and those assigned to the user. */
    public static List<WorkItem> getWorkList(Session session) throws RemoteException {
        Store.check(session);
        List<WorkItem> list = new ArrayList<WorkItem>();
        for (WorkItem wi : new TreeMap<Long, WorkItem>(Store.WORKITEMS).values()) {
            WorkItem copy = wi.copy();
            if (copy.getPerformer() == null || copy.getPerformer().equals(session.getUser()))
                list.add(copy);
        }
        return list;
    }

    /** The flag asks the real server to read the dataslots along; here they are always at hand. */
    public static WorkItem get(Session session, long id, boolean withDataSlots) throws RemoteException {
        return get(session, id);
    }

    public long getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        synchronized (pi) {
            return state;
        }
    }

    public boolean isAvailable() {
        return getState() == C.WI_AVAILABLE;
    }

    public boolean isAssigned() {
        return getState() == C.WI_ASSIGNED;
    }

    public boolean isCompleted() {
        return getState() == C.WI_COMPLETED;
    }

    public boolean isSuspended() {
        synchronized (pi) {
            return suspended;
        }
    }

    /** The user the item is assigned to; for an available item, the step's performer (null: anyone). */
    public String getPerformer() {
        synchronized (pi) {
            return performer;
        }
    }

    public String getPriority() {
        return pi.getPriority() != null ? pi.getPriority() : step.getPriority();
    }

    public String getInstruction() {
        return step.getInstruction();
    }

    public long getStartTime() {
        return startTime;
    }

    /** 0 when the step has no duration. */
    public long getDueDate() {
        return step.getDuration() > 0 ? startTime + step.getDuration() : 0;
    }

    public WorkStepInstance getParent() {
        return new WorkStepInstance(step, pi);
    }

    public String getWorkStepName() {
        return step.getName();
    }

    public long getProcessInstanceID() {
        return pi.getID();
    }

    public String getProcessInstanceName() {
        return pi.getName();
    }

    public String getProcessInstanceCreator() {
        return pi.getCreator();
    }

    public String getProcessTemplateName() {
        return step.getProcessTemplate().getName();
    }

    /** Copies of the step's input dataslots with the instance's values; save() writes one back. */
    public DataSlotList getInputDataSlotList(boolean withValues) {
        return slots(step.inputs);
    }

    public DataSlotList getOutputDataSlotList(boolean withValues) {
        return slots(step.outputs);
    }

    private DataSlotList slots(List<String> names) {
        List<AbstractDataSlot> list = new ArrayList<AbstractDataSlot>();
        for (String n : names)
            list.add(pi.slot(n, pi));
        return new DataSlotList(list);
    }

    /** A copy of a dataslot of the instance; save() writes it back. */
    public AbstractDataSlot getDataSlot(String name) throws RemoteException {
        AbstractDataSlot ds = pi.slot(name, pi);
        if (ds == null)
            throw Store.notFound("No dataslot " + name + " in " + pi.getName());
        return ds;
    }

    /** Takes an available item for a user. */
    public void assign(String user) throws RemoteException {
        synchronized (pi) {
            checkOpen();
            if (record.state != C.WI_AVAILABLE)
                throw Store.error("Work item " + name + " is already assigned to " + record.performer);
            if (user == null || user.length() == 0)
                throw Store.error("No user to assign " + name + " to");
            record.performer = user;
            record.state = C.WI_ASSIGNED;
            read();
        }
    }

    /** Hands an assigned item on to another user. */
    public void reAssign(String user) throws RemoteException, BizLogicClientException {
        if (user == null || user.length() == 0)
            throw new BizLogicClientException("No user to reassign " + name + " to");
        synchronized (pi) {
            checkOpen();
            if (record.state != C.WI_ASSIGNED)
                throw Store.error("Work item " + name + " is not assigned");
            record.performer = user;
            read();
        }
    }

    public void suspend() throws RemoteException {
        synchronized (pi) {
            checkOpen();
            record.suspended = true;
            read();
        }
    }

    public void resume() throws RemoteException {
        synchronized (pi) {
            if (record.state == C.WI_COMPLETED)
                throw Store.notFound("Work item " + name + " is completed");
            record.suspended = false;
            read();
        }
    }

    public void complete() throws RemoteException {
        complete(null, null);
    }

    /** Completes an assigned item, setting dataslots of the instance; the instance moves to its next step. */
    public void complete(HashMap values) throws RemoteException {
        complete(values, null);
    }

    /** The same, reporting the values of the step's resources (name -> value) the user used. */
    public void complete(HashMap values, Hashtable resources) throws RemoteException {
        synchronized (pi) {
            checkOpen();
            if (record.state != C.WI_ASSIGNED)
                throw Store.error("Work item " + name + " must be assigned to be completed");
            if (values != null)
                pi.setValues(values);
            record.state = C.WI_COMPLETED;
            record.resources = resources == null ? null : new Hashtable(resources);
            read();
            Store.WORKITEMS.remove(id);
            pi.advance();
        }
    }

    /** The resource values reported at completion, null when none were. */
    public Hashtable getResources() {
        synchronized (pi) {
            return record.resources;
        }
    }

    private void checkOpen() throws RemoteException {
        if (record.state == C.WI_COMPLETED)
            throw Store.notFound("Work item " + name + " is completed");
        if (record.suspended)
            throw Store.error("Work item " + name + " is suspended");
    }

    @Override
    public String toString() {
        return name;
    }
}

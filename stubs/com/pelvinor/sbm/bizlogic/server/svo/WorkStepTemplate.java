// Stand-in for the BizLogic process server's workstep of a template: performer, input/output dataslots and their local names.
package com.pelvinor.sbm.bizlogic.server.svo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class WorkStepTemplate implements Serializable {

    private final ProcessTemplate template;
    private final String name;
    private final String performer;
    final List<String> inputs = new ArrayList<String>();
    final List<String> outputs = new ArrayList<String>();
    private final HashMap<String, String> inputNames = new HashMap<String, String>();
    private final HashMap<String, String> outputNames = new HashMap<String, String>();
    private String priority;
    private String instruction;
    private long duration;

    WorkStepTemplate(ProcessTemplate template, String name, String performer) {
        this.template = template;
        this.name = name;
        this.performer = performer == null || performer.length() == 0 ? null : performer;
    }

    /** Makes a dataslot of the template an input of the step; mappedName (may be null) is its name in the page. */
    public WorkStepTemplate addInput(String dataSlot, String mappedName) {
        add(dataSlot, mappedName, inputs, inputNames);
        return this;
    }

    public WorkStepTemplate addOutput(String dataSlot, String mappedName) {
        add(dataSlot, mappedName, outputs, outputNames);
        return this;
    }

    private void add(String dataSlot, String mappedName, List<String> list, HashMap<String, String> names) {
        if (!template.dataSlots.containsKey(dataSlot))
            throw new IllegalArgumentException("No dataslot " + dataSlot + " in template " + template.getName());
        if (!list.contains(dataSlot))
            list.add(dataSlot);
        if (mappedName != null)
            names.put(dataSlot, mappedName);
    }

    public WorkStepTemplate setPriority(String priority) {
        this.priority = priority;
        return this;
    }

    public WorkStepTemplate setInstruction(String instruction) {
        this.instruction = instruction;
        return this;
    }

    /** Time allowed for a work item of the step, in milliseconds (0: no due date). */
    public WorkStepTemplate setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getPerformer() {
        return performer;
    }

    public String getPriority() {
        return priority;
    }

    public String getInstruction() {
        return instruction;
    }

    long getDuration() {
        return duration;
    }

    /** A step not yet started would start now. */
    public long getStartTime() {
        return System.currentTimeMillis();
    }

    public Vector<AbstractDataSlot> getInputDataSlotList() {
        return initialSlots(inputs);
    }

    public Vector<AbstractDataSlot> getOutputDataSlotList() {
        return initialSlots(outputs);
    }

    private Vector<AbstractDataSlot> initialSlots(List<String> names) {
        Vector<AbstractDataSlot> slots = new Vector<AbstractDataSlot>();
        for (String n : names) {
            AbstractDataSlot ds = template.dataSlots.get(n);
            slots.add(ds.copy(ds.getValue(), null));
        }
        return slots;
    }

    /** dataslot name -> its name in the page, for the inputs that have one. */
    public HashMap<String, String> getInputDataSlotNames() {
        return new HashMap<String, String>(inputNames);
    }

    public HashMap<String, String> getOutputDataSlotNames() {
        return new HashMap<String, String>(outputNames);
    }

    ProcessTemplate getProcessTemplate() {
        return template;
    }
}

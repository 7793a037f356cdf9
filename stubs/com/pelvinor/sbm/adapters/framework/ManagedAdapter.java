// Stand-in for the BPM platform's adapter framework: base of the managed adapters, which get the process context and
// their input dataslots, run, and hand back their output dataslots.
package com.pelvinor.sbm.adapters.framework;

import java.util.Hashtable;

public abstract class ManagedAdapter {

    private Hashtable processContextData = new Hashtable();
    private Hashtable inputDataslots = new Hashtable();
    private Hashtable outputDataslots = new Hashtable();

    /** ProcessTemplateName, WorkstepName, and ProcessType or PrivateWebAppName. */
    public void setProcessContextData(Hashtable data) {
        processContextData = data == null ? new Hashtable() : data;
    }

    public Hashtable getProcessContextData() {
        return processContextData;
    }

    public void setAllInputDataslots(Hashtable dataslots) {
        inputDataslots = dataslots == null ? new Hashtable() : dataslots;
    }

    public Hashtable getAllInputDataslots() {
        return inputDataslots;
    }

    /** The output dataslots the adapter set while running. */
    public Hashtable getAllOutputDataslots() {
        return outputDataslots;
    }

    protected void setOutputDataslot(String name, Object value) {
        if (value == null)
            outputDataslots.remove(name);
        else
            outputDataslots.put(name, value);
    }
}

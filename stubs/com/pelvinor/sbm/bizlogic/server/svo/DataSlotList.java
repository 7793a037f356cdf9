// Stand-in for the BizLogic process server's list of dataslots (of a work item).
package com.pelvinor.sbm.bizlogic.server.svo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataSlotList implements Serializable {

    private final List<AbstractDataSlot> list;

    public DataSlotList(List<AbstractDataSlot> list) {
        this.list = new ArrayList<AbstractDataSlot>(list);
    }

    public List<AbstractDataSlot> getList() {
        return list;
    }
}

// Stand-in for the BizLogic process server's constants: work item states and process instance attribute keys.
package com.pelvinor.sbm.bizlogic.util;

public class BLConstants {

    private static final BLConstants SINGLE = new BLConstants();

    /** Work item states. */
    public final int WI_AVAILABLE = 1;
    public final int WI_ASSIGNED = 2;
    public final int WI_COMPLETED = 3;

    /** Keys of the attributes given when a process instance is created. */
    public final String PROCESSINSTANCENAME = "PROCESSINSTANCENAME";
    public final String PRIORITY = "PRIORITY";

    private BLConstants() {
    }

    public static BLConstants single() {
        return SINGLE;
    }
}

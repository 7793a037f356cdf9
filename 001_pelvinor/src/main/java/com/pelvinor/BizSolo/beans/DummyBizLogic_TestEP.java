package com.pelvinor.BizSolo.beans;

import com.tdiinc.common.AdapterInterface;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.Hashtable;

/**
 * Test adapter whose dataslot methods copy values to and from its
 * declared fields using reflection.
 */

public class DummyBizLogic_TestEP implements AdapterInterface {
    private String stringA;
    private String stringB;

    public DummyBizLogic_TestEP() {
    }

    public void setStringA(String ssA) {
        stringA = ssA;
    }

    public void setStringB(String ssB) {
        stringB = ssB;
    }

    /**
     * Each declared field whose name is a key receives that value. Fields without a key keep their
     * current value. A value of the wrong type makes set fail, which is rethrown as
     * BizSoloRuntimeException.
     */
    public void setAllInputDataslots(Hashtable inSlots)
                                throws BizSoloRuntimeException {
        Field[] fields = null;
        int fieldCount = -1;
        Field tmp = null;
        try {
            // Only this class's own fields are covered, so any field added here automatically
            // becomes an input and output dataslot.
            fields = this.getClass().getDeclaredFields();
            AccessibleObject.setAccessible(fields, true);
            fieldCount = fields.length;
            for (int fieldIndex = 0; fieldIndex < fieldCount ; fieldIndex++) {
                tmp = fields[fieldIndex];
                Object obj = inSlots.get(tmp.getName());
                try {
                    if (obj != null) { tmp.set(this, obj); }
                } catch(Exception e) {
                    e.printStackTrace();
                    Log.log(e.toString());
                    throw new BizSoloRuntimeException(e.toString());
                }
            }
            AccessibleObject.setAccessible(fields, false);
        } catch (SecurityException e) {
            e.printStackTrace();
            Log.log(e.toString());
            throw new BizSoloRuntimeException(e.toString());
        }
    }

    public String getStringA() {
        return stringA;
    }

    public String getStringB() {
        return stringB;
    }

    public Hashtable getAllOutputDataslots() throws BizSoloRuntimeException {

        Field[] fields = null;
        int fieldCount = -1;
        Field tmp = null;
        Hashtable attrHt = new Hashtable();
        try {
            fields = this.getClass().getDeclaredFields();
            AccessibleObject.setAccessible(fields, true);
            fieldCount = fields.length;
            for (int fieldIndex = 0; fieldIndex < fieldCount ; fieldIndex++) {
                tmp = fields[fieldIndex];
                try {
                    Object objectData = tmp.get(this);
                    // Hashtable rejects null values, so an unset field is exported as an empty
                    // string.
                    if (objectData == null) { objectData = ""; }
                    attrHt.put(tmp.getName(), objectData);
                } catch(Exception e) {
                    e.printStackTrace();
                    Log.log(e.toString());
                    throw new BizSoloRuntimeException(e.toString());
                }
	        }
            AccessibleObject.setAccessible(fields, false);
        } catch (SecurityException e) {
            e.printStackTrace();
            Log.log(e.toString());
            throw new BizSoloRuntimeException(e.toString());
        }
        return attrHt;
    }

    /**
     * Prints the class name and both strings to standard error and to the log.
     */
    public void callMe() {
        String message = "That's all folks :)";
        String name = this.getClass().getName();

        pr(name);
        pr(stringA);
        pr(stringB);
        pr(message);

        Log.log(name);
        Log.log(stringA);
        Log.log(stringB);
        Log.log(message);
    }

    /**
     * Process context data is ignored.
     */
    public void setProcessContextData(Hashtable hashtable) {
    }

    private void pr(String mesg) {
        System.err.println(mesg);
    }
}

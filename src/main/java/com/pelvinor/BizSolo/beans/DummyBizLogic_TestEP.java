/*
 * Test adapter bean that moves data between a Hashtable and its own String fields by reflection,
 * matching each map key to a declared field name. setAllInputDataslots fills fields from the map,
 * getAllOutputDataslots builds a new map from the fields, and callMe echoes the current values to
 * standard error and to Log. Reflection covers only the fields declared on the runtime class
 * itself, here stringA and stringB.
 */
package com.pelvinor.BizSolo.beans;

import com.tdiinc.common.AdapterInterface;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.Hashtable;

public class DummyBizLogic_TestEP implements AdapterInterface {

    public void setStringA(String strA) {
        this.stringA = strA;
    }

    public void setStringB(String strB) {
        this.stringB = strB;
    }

    /**
     * Keys with no matching field are ignored, and a null or absent value leaves the field
     * unchanged, so the map {"stringA":"x","other":1} sets only stringA. A value of the wrong type
     * makes Field.set throw, and the failure is logged and rethrown as BizSoloRuntimeException.
     */
    @Override
    public void setAllInputDataslots(Hashtable hash)
        throws BizSoloRuntimeException {
        Field[] myFields = null;
        Field f = null;
        Object myVar = null;
        try {
            myFields = this.getClass().getDeclaredFields();
            // Access has to be opened because the fields are private; it is switched off again
            // once the loop finishes.
            AccessibleObject.setAccessible(myFields, true);
        } catch (SecurityException se) {
            Log.log(se.toString());
            throw new BizSoloRuntimeException(se.toString());
        }
        for (int i = 0; i < myFields.length; i++) {
            f = myFields[i];
            myVar = hash.get(f.getName());
            try {
                if(myVar != null) {
                    f.set(this, myVar);
                }
            } catch (Exception ex) {
                Log.log(ex.toString());
                throw new BizSoloRuntimeException(ex.toString());
            }
        }
        AccessibleObject.setAccessible(myFields, false);
    }
    public String getStringA() {
        return stringA;
    }

    public String getStringB() {
        return stringB;
    }
    /**
     * Every declared field is written under its own name, so the returned map has one entry per
     * field.
     */
    @Override
    public Hashtable getAllOutputDataslots()
            throws BizSoloRuntimeException {
        Hashtable<String,Object> ht = new Hashtable<String,Object>();
        Field[] myFields = null;
        Field f = null;
        Object myVar = null;
        try {
            myFields = this.getClass().getDeclaredFields();
            AccessibleObject.setAccessible(myFields, true);
        } catch (SecurityException se) {
            Log.log(se.toString());
            throw new BizSoloRuntimeException(se.toString());
        }
        for (int i = 0; i < myFields.length; i++) {
            f = myFields[i];
            try {
                myVar = f.get(this);
                // Hashtable rejects null values, so unset fields are reported as empty strings
                // instead.
                if(myVar == null){
                    myVar = "";
                }
                ht.put(f.getName(), myVar);
            } catch (Exception ex) {
                Log.log(ex.toString());
                throw new BizSoloRuntimeException(ex.toString());
            }
        }
        AccessibleObject.setAccessible(myFields, false);
        return ht;
    }
    public void callMe(){
        String msg = "That's all folks :)";
        String className = this.getClass().getName();
        pr(className);
        pr(stringA);
        pr(stringB);
        pr(msg);
        Log.log(className);
        Log.log(stringA);
        Log.log(stringB);
        Log.log(msg);
    }
    private void pr(String msg){
        System.err.println(msg);
    }
    /**
     * The context table is accepted and ignored.
     */
    public void setProcessContextData(Hashtable ht) {

    }
    private String stringA;
    private String stringB;
}

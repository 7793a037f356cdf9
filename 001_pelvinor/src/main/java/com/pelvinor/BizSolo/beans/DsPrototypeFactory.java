/*
 * Builds a BSObject dataslot by reflection and exports it to the bean under an output name. commit
 * first calls createDs, which loads the named class through CLUtil for the application and
 * instantiates it. It then calls initDs, which passes each params entry to a matching set method
 * of the new object. A failure for one entry in initDs is only logged. Errors from loading or
 * instantiating the class go to setError, and any object already created is still exported.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.sbm.bizsolo.util.CLUtil;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.sql.rowset.CachedRowSet;

/**
 * Utility action that creates a BSObject dataslot of the configured class and
 * initializes it through its set methods.
 */

public class DsPrototypeFactory extends GenericAction {

    private static final String DSCLASSNAME = "className";
    private static final String SET_METHOD_PREFIX = "set";
    private String className;
    private BSObject customDS;
    private Hashtable params;
    private String outputName;
    private String appName;


    /**
     * Reads the class name from the "className" entry. That entry stays in params, so initDs also
     * passes it to a setClassName method, and logs it as not initialized when the class has none.
     */
    public DsPrototypeFactory(Hashtable htparams, String dsOutputName, String appName) {
        this((String)htparams.get(DSCLASSNAME), htparams, dsOutputName, appName);
    }

    public DsPrototypeFactory(String className, Hashtable params,
            String dsOutputName, String appName) {
        this.className = className;
        this.params = params;
        this.outputName = dsOutputName;
        this.appName = appName;
    }

    private void createDs() throws Exception {
        Class dsClass = null;
        Object customObject;
        
        // The class is resolved in the context of appName. A null result is turned into a
        // BizSoloRuntimeException, which commit catches and reports.
        dsClass = CLUtil.singleton().load(className, appName);
        if (dsClass == null) {
            String msg = "Unable to find/load class: " + className;
            Log.log(msg, 4);
            throw new BizSoloRuntimeException(msg);
        }

        // Needs a public no-argument constructor. An object that is not a BSObject is not stored,
        // and the exception reaches commit.
        customObject = dsClass.newInstance();
        if (customObject instanceof BSObject) {
            this.customDS =(BSObject)customObject;
        } else {
            Log.log(className + " does not extend BSObject", 4);
            throw new BizSoloRuntimeException(className + " does not extend BSObject");
        }
    }


    private void initDs() throws Exception {
        for (Enumeration list = params.keys(); list.hasMoreElements();) {
            String attrName = (String)list.nextElement();
            String methodName = attrName;
            if (Log.isDebugEnabled()) {
                Log.log("Attempt to initialize " + attrName + " by using the associate set method", 1);
            }
            boolean initFlag = false;

            Class dsClass = this.customDS.getClass();
            // Turns a key into a setter name: "color" becomes "setColor". A key that already
            // starts with "set", such as "setColor" or "settings", is used unchanged as the method
            // name.
            if (! methodName.startsWith(SET_METHOD_PREFIX)) {
                StringBuffer sBuf = new StringBuffer();
                sBuf.append(SET_METHOD_PREFIX);
                sBuf.append(methodName.substring(0, 1).toUpperCase());
                sBuf.append(methodName.substring(1));
                methodName = sBuf.toString();
            }

            Object obj = params.get(attrName);
            if (obj != null) {
                Class objClass = obj.getClass();
                Method method = null;
                if (Log.isDebugEnabled()) {
                    Log.log("Attempt to call function " + methodName +
                            "(" + obj.getClass().getName() + ")", 1);
                }
                try {
                    // getMethod matches parameter types exactly, so a value's runtime class must
                    // equal the setter's declared type. Rowsets are looked up by the CachedRowSet
                    // interface because their runtime class is always an implementing class.
                    if(obj instanceof CachedRowSet) {
                        method = dsClass.getMethod(methodName, new Class[] {CachedRowSet.class});
                    } else {
                        method = dsClass.getMethod(methodName, new Class[] {objClass});
                    }
                    method.invoke(this.customDS, new Object[] {obj});
                    initFlag = true;
                    
                } catch (Exception e) {
                    // A missing or failing setter is only logged. The loop moves on to the next
                    // key and leaves that attribute unset.
                    Log.log("Failed to call " + methodName + " to initialize " + attrName, 4);
                }
            }
            
            if(!initFlag) {
                Log.log(attrName + " was NOT initialized ! This may lead to errors later", 3);
            }
        }
    }

    public int commit() {

        try {
            createDs();
            initDs();
        } catch (Exception e) {
            String msg ="Unknown exception while creating/initializing customDS. See logfile";
            Log.log(msg, e, 4);
            setError(msg);
        }
        // The object is exported even when initDs failed partway, as long as createDs produced it.
        // The return value is 1 in every case, so a failure shows only through setError.
        if (this.customDS != null) {
            this.customDS.setName(outputName);
            setPropBSObject(outputName, this.customDS);
            Log.log("About to export " + outputName + " to the bean", 1);
        }
        return 1;
    }

}

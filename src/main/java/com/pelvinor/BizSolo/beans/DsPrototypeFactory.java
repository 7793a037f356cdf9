/*
 * Builds a custom dataslot object on commit: it loads the named class for the application through
 * CLUtil, instantiates it with its no-argument constructor, and requires it to be a BSObject. It
 * then calls a one-argument setter for every hashtable entry, names the object outputName and
 * stores it as a BSObject property under that name.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.sbm.bizsolo.util.CLUtil;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.sql.rowset.CachedRowSet;

public class DsPrototypeFactory extends GenericAction {
	private static final String DSCLASSNAME = "className";

	private static final String SET_METHOD_PREFIX = "set";
	
	private final String className;
	
	private BSObject customDS;
	
	private final Hashtable h;
	
	private final String outputName;

	private final String appName;
	
  public DsPrototypeFactory(Hashtable hash, String outputName, String appname) {
    // The class name comes from the className entry, which stays in the hashtable, so initDs also
    // tries setClassName with it.
    this((String)hash.get(DSCLASSNAME), hash, outputName, appname);
  }
  
  public DsPrototypeFactory(String className, Hashtable hash, String outputName, String appname) {
    this.className = className;
    this.h = hash;
    this.outputName = outputName;
    this.appName = appname;
  }
  
  private void createDs() throws Exception {
    Class dsClass = CLUtil.singleton().load(className, appName);
    if (dsClass == null) {
      String errMsg = "Unable to find/load class: " + className;
      Log.log(errMsg, Log.ERROR);
      throw new BizSoloRuntimeException(errMsg);
    }
    
    // newInstance needs an accessible no-argument constructor; failures surface as exceptions
    // caught in commit.
    Object tmp = dsClass.newInstance();
    if (tmp instanceof BSObject) {
      customDS = (BSObject)tmp;
    } else {
      Log.log(className + " does not extend BSObject", Log.ERROR);
      throw new BizSoloRuntimeException(className + " does not extend BSObject");
    }
  }
  
  private void initDs() throws Exception 
  {
    for (Enumeration enumeration = h.keys(); enumeration.hasMoreElements();) {
      String propName = (String)enumeration.nextElement();
      String methodName = propName;
      if (Log.isDebugEnabled())
          Log.log("Attempt to initialize " + propName + 
          	" by using the associate set method", Log.DEBUG);
      boolean initialized = false;
      Class myobjClass = customDS.getClass();
      
      // Example: key amount becomes setAmount, while setRate and also settings are used unchanged
      // because they already start with set.
      methodName = methodName.startsWith(SET_METHOD_PREFIX) ?
          methodName 
          : new StringBuffer(SET_METHOD_PREFIX)
                  .append(methodName.substring(0, 1).toUpperCase())
                  .append(methodName.substring(1))
                  .toString();
      
      Object myVar = h.get(propName);
      if (myVar != null) {
          Class classArg = myVar.getClass();
          Method m = null;

          if (Log.isDebugEnabled())
              Log.log("Attempt to call function " + methodName + 
                  "(" + myVar.getClass().getName() + ")", Log.DEBUG);
          try {
              // getMethod matches parameter types exactly, so CachedRowSet values are looked up
              // through the interface rather than their implementation class; other values need a
              // setter declared with their exact runtime class, such as Integer rather than int.
              if (myVar instanceof CachedRowSet) {
                  m = myobjClass.getMethod(methodName, 
                          new Class[] { CachedRowSet.class });
              } else {
                  m = myobjClass.getMethod(methodName, new Class[] { classArg });
              }
              m.invoke(customDS, new Object[] { myVar });
              initialized = true;
          }
          catch (Exception ex) {
              Log.log("Failed to call " + methodName + " to initialize " + propName, Log.ERROR);
          }
      }
      // A missing or failing setter only logs a warning, and the remaining entries are still
      // processed.
      if (!initialized) {
          Log.log(propName + " was NOT initialized ! This may lead to errors later", Log.WARN);
      }
      
    }
  }
    
  @Override
  public int commit() {
    try {
      createDs();
      initDs();
    } catch (Exception ex) {
      String listMsg = "Unknown exception while creating/initializing customDS. See logfile";
      Log.log(listMsg, ex, Log.ERROR);
      setError(listMsg);
    }
    // An object created before initDs failed is still published while setError records the
    // failure; the return value is 1 in every case.
    if (customDS != null) {
      customDS.setName(outputName);
      setPropBSObject(outputName, customDS);
    }

    Log.log("About to export " + outputName + " to the bean", Log.DEBUG);
    return 1;
  }
}

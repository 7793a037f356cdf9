package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.bpmn.exception.ExceptionInfo;
import com.pelvinor.util.NLog;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

/**
 * A Java Bean that contains application contexts and data transfers
 * associated with a running sub-process / private flow.
 */
public class Bean implements Serializable {

  private static final long serialVersionUID = -4723556375065282498L;

  /**
   * Debug flag of this bean
   */
  private final boolean debug;

  /**
   * The current application version
   */
  private String version;

  /**
   * Stack of application contexts, plus the names of all applications
   * that were pushed onto it
   */
  private final Stack appCtxList;
  /**
   * appList holds each application name once, in the order it was first pushed. currentIndex is
   * the position in appList of the application on top of the stack, and -1 when none has been
   * pushed.
   */
  private final List appList = Collections.synchronizedList(new ArrayList());
  private int currentIndex = -1;
  
  /**
   * used during the disposal of applications
   */
  private final Map parentMap = Collections.synchronizedMap(new HashMap());
  /**
   * acMap keeps the latest context per application name, dtbMap the latest transfer per parent
   * name, and parentMap the parent of each child. None of them is emptied by pops or clear(),
   * which is what lets repush rebuild the stacks.
   */
  private final Map acMap = Collections.synchronizedMap(new HashMap());
  private final Map dtbMap = Collections.synchronizedMap(new HashMap());
	
  /**
   * Rebuilds both stacks up to an application that was pushed earlier and has since been popped.
   * Nothing happens for an unknown name (index -1), for the current application, or for one below
   * it.
   */
  public void repush(String appName) {
	int index = appList.indexOf(appName);
	// one cannot repush if the application was not pushed onto the application stack
	if (index > currentIndex) {
		// pop all elements
		clear();
	
		currentIndex = index;
		// Every application below the target gets its stored context plus the transfer stored for
		// the parent of the next application. The target itself gets a context but no transfer.
		// Example: appList [A,B,C], repush("C") gives contexts A,B,C and transfers from B's parent
		// and C's parent.
		for (int i=0;i<index;i++) {
			String name = (String)appList.get(i);
			ApplicationContext ac = (ApplicationContext)acMap.get(name);
			appCtxList.push(ac);
			String parent = (String) parentMap.get(appList.get(i + 1));
			DataTransferBean dtb = (DataTransferBean) dtbMap.get(parent);
			dtbList.push(dtb);
		}
		// push current
		String name = (String) appList.get(index);
		ApplicationContext ac = (ApplicationContext)acMap.get(name);
		appCtxList.push(ac);
	}
  }
  
  /**
   * The lookup goes child name, then parent, then transfer. Children of the same parent therefore
   * share whichever transfer was stored last for that parent.
   */
  public DataTransferBean getDataTransferInformation(String childName) {
  	String parentName = (String) parentMap.get(childName);
	return (DataTransferBean) dtbMap.get(parentName);
  }
  
  // use flag to determine how the reply is sent
  private boolean refresh = false;

  private ExceptionInfo lastExceptionInfo;
  
  private final Stack dtbList;

  /**
   * debug is final and always false, so getDebug never reflects setDebug, which only changes the
   * current context.
   */
  public Bean() {
    debug = false;
    appCtxList = new Stack();
    dtbList = new Stack();
  }

  /**
   * Checks if this bean has only one application context
   */
  public boolean isStandaloneApp() {
    if (appCtxList.size() == 1) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Checks if the bean is valid. The bean is valid if the application
   * context stack and the data transfer stack are both empty, or if they
   * have the same size and the current application is the parent of the
   * current data transfer.
   *
   * @return true if the bean is valid, false otherwise
   */
  public boolean isValidApp() {
    // The last else is unreachable, because the sizes are either equal or not.
    int appCtxListSize = appCtxList.size();
    int dtbListSize = dtbList.size();

    // checking if the stack of ApplicationContext objects is empty
    // and if the stack of DataTransferBean objects is empty
    if (appCtxListSize == 0 && dtbListSize == 0)
      return true;
    // sizes differ
    else if (appCtxListSize != dtbListSize)
      return false;
    // sizes are same
    else if (appCtxListSize == dtbListSize) {
      // returns true if parent application is the same
      return getCurrentAppContext().getName()
          .equals(getDataTransferInfo().getParent());
    } else
      return true; // to satisfy compiler

  }

  /**
   * Checks if this bean has no application contexts
   */
  public boolean isEmpty() {
    return (appCtxList.isEmpty() && dtbList.isEmpty());
  }

  /**
   * Removes all of the elements from this list. The list will be empty after
   * this call returns.
   */
  public void clear() {
    appCtxList.clear();
    dtbList.clear();
  }

  /**
   * Sets the refresh flag, which determines how the reply is sent.
   *
   * @param refFlag
   *          The value of flag to set.
   */
  public void setRefresh(boolean refFlag) {
    refresh = refFlag;
  }

  /**
   * Returns the refresh flag value
   */
  public boolean isRefresh() {
    return refresh;
  }

  /**
   * Add an ApplicationContext to the top of the application context list
   * of this bean
   *
   * @param appName
   *          - The name of the application associated to the application context that is to be added.
   */
  public boolean addAppContext(String appName) {
    // A null name logs an error and returns false without touching any stack or map.
    boolean success = false;

    if (appName == null) {
      Log.log("Unable to create application context: unspecified app name",
          Log.ERROR);
      return success;
    } else {
      // A fresh context is pushed even for a name seen before, and it replaces that name's entry
      // in acMap. currentIndex only advances for a new name, yet every pop lowers it.
      ApplicationContext appCtx = new ApplicationContext(appName);
      appCtxList.push(appCtx);
      if (!appList.contains(appName)) {
      	currentIndex++;
    	appList.add(appName);
      }
      acMap.put(appName, appCtx);
      Log.log("Created application context for <" + appName + ">", Log.INFO);
      return true;
    }
  }

  /**
   * Retrieves the ApplicationContext at the top of the application context of
   * this bean. This method is peeking, i.e. it does not remove the ApplicationContext from the List.
   */
  public ApplicationContext getCurrentAppContext() {
    ApplicationContext temp = null;
    try {
      // An empty stack logs an error and yields null. The datalsot accessors below treat null as
      // "no application": setters do nothing and getters return null, 0 or false.
      temp = (ApplicationContext) appCtxList.peek();
    } catch (EmptyStackException ex) {
      Log.log("Bean: No application contexts available", Log.ERROR);
    }
    return temp;
  }

  /**
   * Removes the ApplicationContext at the top of the application
   * context list of this bean. This method is popping, i.e. it removes the
   * ApplicationContext object from the List.
   */
  public ApplicationContext removeCurrentAppContext() {
    ApplicationContext temp = null;
    try {
      temp = (ApplicationContext) appCtxList.pop();
      // Only reached when the pop succeeded, since pop throws on an empty stack before this line.
      currentIndex--;
      Log.log(
          "Succesfully removed application context for " + temp.getName(),
          Log.DEBUG);
    } catch (EmptyStackException ex) {
      Log.log("Bean: No application contexts available", Log.ERROR);
    }
    return temp;
  }

  /**
   * Checks the existance of any application context in this bean. This method
   * neither adds nor removes the ApplicationContext from the top of the queue -
   * just checks it's existance.
   */
  public boolean isACurrentAppContext() {
    return ((appCtxList.empty() != true) ? true : false);
  }

  /**
   * Sets data transfer information (parent & child names) in this bean.
   * All information is stored in a DataTransferBean object.
   *
   * @param parent
   *          - parent's name that is to be added to this bean
   * @param child
   *          - child's name that is to be added to this bean
   * @param returnPage
   *          - the return page
   * @return the DataTransferBean object
   */
  public DataTransferBean setDataTransferInfo(String parent, String child,
      String returnPage) {
    DataTransferBean dtb = new DataTransferBean();
    dtb.setParent(parent);
    dtb.setChild(child);
    dtb.setReturnPage(returnPage);
    dtbList.push(dtb);
    // Recorded for repush and getDataTransferInformation. A later transfer from the same parent
    // overwrites that parent's dtbMap entry.
    parentMap.put(child, parent);
    dtbMap.put(parent, dtb);

    return dtb;
  }

  /**
   * Sets the data transfer information together with all the values for
   * data transfer in this bean.
   *
   * @param parent
   *          - parent's name that is to be added to this bean
   * @param child
   *          - child's name that is to be added to this bean
   * @param map
   *          - Map containing mapping of datalsot bwteen parent and child which needs to
   *          be set
   * @param returnPage
   *          - the return page
   * @return the DataTransferBean object
   */
  public DataTransferBean setDataTransferInfo(String parent, String child,
      Map map, String returnPage) {

    DataTransferBean dtb = setDataTransferInfo(parent, child, returnPage);
    dtb.setAllValues(map);
    return dtb;
  }

  /**
   * Retrieves the DataTransferBean at the top of the data transfer context of
   * this bean. This method is peeking, i.e. it does not remove the DataTransferBean from the List.
   */
  public DataTransferBean getDataTransferInfo() {
    DataTransferBean temp = null;
    try {
      // A single application normally has no transfer, so an empty stack is only warned about when
      // more than one context exists.
      temp = (DataTransferBean) dtbList.peek();
    } catch (EmptyStackException ex) {
      // more than one app ctx available
      if (appCtxList.size() > 1) {
        Log.log("getDTInfo@Bean: No data transfer contexts available",
            Log.WARN);
      }
    }
    return temp;
  }

  /**
   * Removes the DataTransferBean at the top of the data transfer context of
   * this bean. This method is popping, i.e. it removes the DataTransferBean from the List.
   */
  public DataTransferBean removeDataTransferInfo() {
    DataTransferBean temp = null;
    try {
      temp = (DataTransferBean) dtbList.pop();
      Log.log(
          "Removed data transfer context for " + temp.getParent() + " --> "
              + temp.getChild(), Log.DEBUG);
    } catch (EmptyStackException ex) {
      // more than one app ctx available
      if (appCtxList.size() > 1) {
        Log.log("removeDTInfo@Bean: No data transfer contexts available",
            Log.WARN);
      }
    }
    return temp;
  }

  /**
   * Sets the version of the current running application.
   */
  public void setAppVersion(String value) {
    version = value;
  }

  /**
   * Returns the version of the current running application.
   */
  public String getAppVersion() {
    return version;
  }

  /**
   * Sets the debug flag on the current application context.
   */
  public void setDebug(boolean debug) {
    if (isACurrentAppContext()) {
      ((ApplicationContext) appCtxList.peek()).setDebug(debug);

    } else {
      Log.log(
          "Debug capabilities only available after the application initialization",
          Log.INFO);
    }
  }

  /**
   * Returns the value of the debug flag of this bean.
   */
  public boolean getDebug() {
    return debug;
  }

  /**
   * Retrieves a String representation of this bean.
   */
  @Override
  public String toString() {
    StringBuffer rez = new StringBuffer();

    rez.append("Bean contains:\n");
    for (int i = 0; i < appCtxList.size(); i++) {
      // Stack.get walks from bottom to top, so the root application is listed first.
      rez.append(appCtxList.get(i).toString());
      rez.append("\n");
    }

    rez.append("\n");

    for (int i = 0; i < dtbList.size(); i++) {
      rez.append(dtbList.get(i).toString());
      rez.append("\n");
    }
    return rez.toString();
  }

  public Map getDataSlots() {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      return crtCtx.getDataSlots();
    } else {
      // With no application, an empty map is returned instead of null.
      return Collections.emptyMap();
    }
  }

  /**
   * Sets a new value for a datalsot
   *
   * @param name
   *          The name of the datalsot to update
   * @param value
   *          the datalsot value
   */
  public void setPropObject(String name, Object value) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      crtCtx.setPropObject(name, value);
    }
  }

  /**
   * Stores the exception info in the current application context, or keeps
   * it in this bean when there is no application context.
   */
  public void setExceptionInfo(ExceptionInfo exceptionInfo) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      // While a context exists, the exception goes into its "@EXCP_DS" slot, and any exception
      // kept from before is dropped.
      lastExceptionInfo = null;

      // dot separated names of all applications on the stack
      StringBuffer namePath = new StringBuffer();
      // Names run from the bottom to the top of the stack, e.g. contexts A, B, C give "A.B.C". A
      // single context gives just its name.
      for (int i = 0; i < appCtxList.size() - 1; i++) {
        namePath.append(((ApplicationContext) appCtxList.get(i)).getName());
        namePath.append(".");
      }
      namePath.append(crtCtx.getName());

      exceptionInfo.put("EXCP_APPS_STACK", namePath.toString());

      crtCtx.setSystemDS("@EXCP_DS", exceptionInfo);
    } else {
      // Kept here so that getPropObject and getPropMap can still return it for "@EXCP_DS" while no
      // context exists.
      lastExceptionInfo = exceptionInfo;
    }
  }

  /**
   * Removes the set value of the DataSlot
   */
  public void unsetPropObject(String name) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      crtCtx.unsetPropObject(name);
    }
  }

  /**
   * Retrieves the value of the specified datalsot
   */
  public Object getPropObject(String name) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      return crtCtx.getPropObject(name);
    } else {
      return getGlobalPropObject(name);
    }

  }

  private Object getGlobalPropObject(String name) {
    // if the DS name is @EXCP_DS, then return the last exception info
    if (name.equalsIgnoreCase("@EXCP_DS")) {
      return lastExceptionInfo;
    }

    // no application context and not the @EXCP_DS DS
    return null;
  }

  /**
   * Sets a new String value for a datalsot
   *
   * @param name
   *          The name of the datalsot to update
   * @param value
   *          the String datalsot value
   */
  public void setPropString(String name, String value) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      crtCtx.setPropString(name, value);
    }
  }

  /**
   * Retrieves the String value of the specified datalsot
   */
  public String getPropString(String name) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      return crtCtx.getPropString(name);
    }
    return null;
  }

  /**
   * Removes the set value of the String DataSlot
   */
  public void unsetPropString(String name) {
    unsetPropObject(name);
  }

  public void appendPropString(String name, String value, String separator) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      crtCtx.appendPropString(name, value, separator);
    }
  }

  /**
   * Sets a new Long value for a datalsot
   *
   * @param name
   *          The name of the datalsot to update
   * @param value
   *          the Long datalsot value
   */
  public void setPropLong(String name, Long value) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      crtCtx.setPropLong(name, value);
    }
  }

  /**
   * Sets a new Long value for a datalsot
   *
   * @param name
   *          The name of the datalsot to update
   * @param value
   *          the String value of Long datalsot value
   */
  public void setPropLong(String name, String value) {
    // new Long(String) parses the text and throws for anything that isn't a valid long, including
    // null.
    setPropLong(name, new Long(value));
  }

  /**
   * Sets a new Long value for a datalsot
   *
   * @param name
   *          The name of the datalsot to update
   * @param value
   *          the long datalsot value
   */
  public void setPropLong(String name, long value) {
    setPropLong(name, new Long(value));
  }

  /**
   * Retrieves the Long value of the specified datalsot as a long value
   */
  public long getPropLong(Object obj) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      return crtCtx.getPropLong(obj);
    }
    return 0;
  }

  /**
   * Retrieves the Long value of the specified datalsot as a long value
   */
  public long getPropLong(String name) {
    Object obj = getPropObject(name);
    return getPropLong(obj);
  }

  /**
   * Removes the set value of the Long DataSlot
   */
  public void unsetPropLong(String name) {
    unsetPropObject(name);
  }

  /**
   * Sets a new Double value for a datalsot
   *
   * @param name
   *          The name of the datalsot to update
   * @param value
   *          the Double datalsot value
   */
  public void setPropDouble(String name, Double value) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      crtCtx.setPropDouble(name, value);
    }
  }

  /**
   * Sets a new Double value for a datalsot
   *
   * @param name
   *          The name of the datalsot to update
   * @param value
   *          the String value of Double datalsot vlaue
   */
  public void setPropDouble(String name, String value) {
    // new Double(String) throws for text that doesn't parse as a double, including null.
    setPropDouble(name, new Double(value));
  }

  /**
   * Sets a new Double value for a datalsot
   *
   * @param name
   *          The name of the datalsot to update
   * @param value
   *          the double datalsot value
   */
  public void setPropDouble(String name, double value) {
    setPropDouble(name, new Double(value));
  }

  /**
   * Retrieves the Double value of the specified datalsot as a double value
   */
  public double getPropDouble(BSObject obj) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      return crtCtx.getPropDouble(obj);
    }
    return 0;
  }

  /**
   * Retrieves the Double value of the specified datalsot as a double value
   */
  public double getPropDouble(String name) {
    // Unlike getPropLong(String), this resolves the slot through getPropBSObject rather than
    // getPropObject.
    BSObject obj = getPropBSObject(name);
    return getPropDouble(obj);
  }

  /**
   * Removes the set value of the Double DataSlot
   */
  public void unsetPropDouble(String name) {
    unsetPropObject(name);
  }

  /**
   * Retrieves the date value of the specified datalsot as a long value
   */
  public long getPropDate(String name) {
    return getPropLong(name);
  }

  /**
   * Retrieves the date value of the specified datalsot as a long value
   */
  public long getPropDate(Object obj) {
    return getPropLong(obj);
  }

  /**
   * Sets a new Boolean value for a datalsot
   *
   * @param name
   *          The name of the datalsot to update
   * @param value
   *          the String Boolean datalsot value
   */
  public void setPropBoolean(String name, String value) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      crtCtx.setPropBoolean(name, value);
    }
  }

  /**
   * Sets a new Boolean value for a datalsot
   *
   * @param name
   *          The name of the datalsot to update
   * @param value
   *          the boolean datalsot value
   */
  public void setPropBoolean(String name, boolean value) {
    // Boxes the flag and delegates to the Boolean overload.
    setPropBoolean(name, value ? Boolean.TRUE : Boolean.FALSE);
  }

  /**
   * Sets a new Boolean value for a datalsot
   *
   * @param name
   *          The name of the datalsot to update
   * @param value
   *          the Boolean datalsot value
   */
  public void setPropBoolean(String name, Boolean value) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      crtCtx.setPropBoolean(name, value);
    }
  }

  /**
   * Retrieves the Boolean value of the specified datalsot as a boolean value
   */
  public boolean getPropBoolean(String name) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      return crtCtx.getPropBoolean(name);
    }
    return false;
  }

  /**
   * Removes the set value of the Boolean DataSlot
   */
  public void unsetPropBoolean(String name) {
    unsetPropObject(name);
  }

  /**
   * Sets a new List value for a datalsot.
   *
   * @param name
   *          The name of the datalsot to update
   * @param value
   *          the List datalsot value
   */
  public void setPropVector(String name, Vector value) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      crtCtx.setPropVector(name, value);
    }
  }

  /**
   * Used for retrieving List from datalsots
   *
   * @param name
   *          The name of the List datalsot
   * @return The List value.
   */
  public Vector getPropVector(String name) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      return crtCtx.getPropVector(name);
    }
    return null;
  }

  /**
   * Appends a new object to a list.
   *
   * @param name
   *          The name of the list datalsot
   * @param value
   *          object added to the List
   * @see #removeFromList(String, Object)
   * @see #removeFromList(String, int)
   */
  public void addToList(String name, Object value) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      crtCtx.addToList(name, value);
    }
  }

  /**
   * Removes a particular object from a list.
   *
   * @param name
   *          The name of the list datalsot
   * @param value
   *          the value to be removed from the list
   * @see #addToList(String, Object)
   * @see #removeFromList(String, int)
   */
  public void removeFromList(String name, Object value) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      crtCtx.removeFromList(name, value);
    }
  }

  /**
   * Removes an objec tfrom a list given its index.
   *
   * @param name
   *          The name of the list datalsot
   * @param index
   *          index of the object to be removed from the list
   * @see #addToList(String, Object)
   * @see #removeFromList(String, Object)
   */
  public void removeFromList(String name, int index) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      crtCtx.removeFromList(name, index);
    }
  }

  /**
   * Removes the set value of the List DataSlot
   */
  public void unsetPropVector(String name) {
    unsetPropObject(name);
  }

  /**
   * Sets a new BSObject value for a datalsot
   *
   * @param name
   *          The name of the datalsot to update
   * @param value
   *          the BSObject datalsot value
   */
  public void setPropBSObject(String name, BSObject value) {
    setPropObject(name, value);
    return;
  }

  /**
   * Retrieves the BSObject value of the specified datalsot
   */
  public BSObject getPropBSObject(String name) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      return crtCtx.getPropBSObject(name);
    }
    return null;
  }

  /**
   * Removes the set value of the BSObject DataSlot
   */
  public void unsetPropBSObject(String name) {
    unsetPropObject(name);
  }

  /**
   * Specialized setter used to process documents.
   *
   * @param docDsName
   *          the document datalsot name
   * @param filePath
   *          the document path
   */
  public void setPropDocument(String docDsName, String filePath) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      crtCtx.setPropDocument(docDsName, filePath);
    }
  }

  /**
   * Specialized setter used to process documents.
   *
   * @param docDsName
   *          the document datalsot name
   * @param is
   *          InputStream representing the document file.
   * @param fileName
   *          the document file name
   */
  public void setPropDocument(String docDsName, InputStream is,
      String fileName) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      crtCtx.setPropDocument(docDsName, is, fileName);
    }
  }

  /**
   * Sets the multi value flag of the given datalsot
   */
  public void setMultiValue(String name, boolean flag) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      crtCtx.setMultiValue(name, flag);
    }
  }

  /**
   * Specialized stter for maps
   *
   * @param name
   *          The name of the map datalsot
   * @param value
   *          a map object
   */
  public void setPropMap(String name, Map value) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      crtCtx.setPropMap(name, value);
    }
  }

  /**
   * Getter for the Map object
   */
  public Map getPropMap(String name) {
    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      return crtCtx.getPropMap(name);
    }
    // if the DS name is @EXCP_DS, then return ExceptionInfo
    Object result = getGlobalPropObject(name);
    // Without a context, only a stored exception info that is itself a Map is returned; otherwise
    // null.
    return (result instanceof Map) ? (Map) result : null;
  }

  /**
   * Removes the set value of the Map DataSlot
   */
  public void unsetPropMap(String name) {
    unsetPropObject(name);
  }

  /*
   * Returns the value found by the xpath expression in the xml datalsot
   * of the given name, or an empty string. Errors are logged, not thrown.
   *@param : name of the xml datalsot
   *@param :xpath expression to access data from the xml datalsot
   */
  public String getXMLDataSlotValue(String dsName, String xpathExpression)
      {
    String value = "";

    ApplicationContext crtCtx = getCurrentAppContext();
    if (crtCtx != null) {
      try {
        // A slot that is null or not an XMLObject ends in the catch, is logged and leaves the
        // empty string. The XPath is evaluated twice.
        XMLObject xmlobject = (XMLObject) crtCtx.getPropObject(dsName);
        if (xmlobject.getXPathValue(xpathExpression) != null) {
          value = xmlobject.getXPathValue(xpathExpression);
        }
      } catch (Throwable th) {
    	  NLog.bsl.errorKey("BM_PW18035", new Object[] { dsName, xpathExpression}, th);
      }
      return value;
    } else {
      return value;
    }
  }

  /*
   * Updates the value found by the xpath expression in the xml datalsot
   * of the given name. Errors are logged, not thrown.
   *@param : name of the xml datalsot
   *@param :xpath expression to access data from the xml datalsot
   *@param:value to be updated in the xml
   */
  public void updateXMLDataSlotValue(String dsName, String xpathExpression,
			String value) {
		ApplicationContext crtCtx = getCurrentAppContext();
		if (crtCtx != null) {
			// The cast sits outside the try, so a slot holding another type throws
			// ClassCastException to the caller. A null slot fails inside the try and is only
			// logged.
			XMLObject xmlobject = (XMLObject) crtCtx.getPropObject(dsName);
			try {
				xmlobject.setXPathValue(xpathExpression, value);
				// The changed object is stored back so the context sees the update through its
				// setter.
				crtCtx.setPropObject(dsName, xmlobject);
			} catch (Throwable th) {
				NLog.bsl.errorKey("BM_PW18036", new Object[] { dsName, xpathExpression}, th);
			}
		}
	}

  /**
   * Gets the application context of the specified application from the Bean,
   * independent of the current application context
   */

  public ApplicationContext getApplicationContext(String appName) {
    ApplicationContext appContext = null;

    // No break, so when a name is on the stack more than once the topmost match wins. Popped
    // applications are not found even if acMap still holds them.
    for (int i = 0; i < appCtxList.size(); i++) {
      if (((ApplicationContext) appCtxList.get(i)).getName().equals(appName)) {
        appContext = (ApplicationContext) appCtxList.get(i);
      }
    }
    return appContext;
  }

  /**
   * check if the application is a subprocess
   */
  public boolean isSubprocess() {

    // Matches only the exact string "true".
    return Boolean.TRUE.toString().equals(
        getPropString("isSubprocess"));
  }

  /**
   * check if the application is a bizsolo private flow
   */
  public boolean isPrivateFlow() {
    return Boolean.TRUE.toString().equals(
        getPropString("WebApp"));
  }
	  
  /**
   * Belongs to the bean, not to any application context, so it survives pushes and pops.
   */
  private Locale locale = null;
  
  public Locale getBrowserLocale() {
  	return locale;
  }
  
  public void setBrowserLocale(Locale locale) {
  	this.locale = locale;
  }
  
}

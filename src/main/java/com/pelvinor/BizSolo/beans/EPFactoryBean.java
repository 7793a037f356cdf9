/*
 * Loads a caller-named entry-point class, instantiates it, and runs one of its public no-argument
 * perform methods by reflection, moving values between a Bean's dataslots and the entry point.
 * Every executeAction overload funnels into the eleven-argument one, filling defaults: null
 * dataslot class, empty query and filter, "WebApp" mode, null workstep name and null resources.
 * That method dispatches on the instance's runtime type to one of three handlers, for
 * GenericAction, AdapterInterface or ManagedAdapter. Each handler copies the input list into the
 * entry point, invokes the method, copies the output list back and stores the integer result in
 * the Bean under "res". List entries are plain dataslot names or "dataslot@parameter" mappings,
 * split on MAPPING_TAG.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.Server.BizSoloLog;
import com.pelvinor.BizSolo.Server.PublicResources;
import com.pelvinor.sbm.adapters.excel.ExcelAdapter2007;
import com.pelvinor.sbm.adapters.framework.ManagedAdapter;
import com.pelvinor.sbm.bizlogic.server.svo.DateTime;
import com.pelvinor.sbm.bizlogic.server.svo.DocumentDS;
import com.pelvinor.sbm.bizsolo.util.CLUtil;
import com.pelvinor.sbm.bpmportal.service.PortalDocumentService;
import com.pelvinor.util.NLog;
import com.tdiinc.common.AdapterInterface;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.validator.GenericValidator;

/**
     executes entry points (BizSolo actions, BizLogic adapters and managed adapters).
*/
public class EPFactoryBean{
    /**
     * Fully qualified class names compared exactly against the entry point's runtime class in
     * handleBizSoloEPs, to decide which system dataslots are copied in and out; PAKSAVEDS names
     * the PAKUpdateDS class.
     */
    private static final String PAKGETDS
        = "com.pelvinor.BizSolo.beans.PAKGetDS";
    private static final String PAKSETDS 
        = "com.pelvinor.BizSolo.beans.PAKSetDS";
    private static final String PAKSAVEDS 
        = "com.pelvinor.BizSolo.beans.PAKUpdateDS";
    private static final String PAKCREATEPI 
        = "com.pelvinor.BizSolo.beans.PAKCreatePI";
    private static final String PAKREASSIGNWI 
        = "com.pelvinor.BizSolo.beans.PAKReassignWI";
    /**
     * Bean property names of system dataslots that handleBizSoloEPs copies between the Bean and
     * particular PAK entry points.
     */
    private static final String BL_UNIQUEID 
        = "__uniqueId";    
    private static final String BL_WORKITEMNAME 
        = "workitemName";  
    private static final String BL_WORKITEMID 
        = "workitemId";
    private static final String HTTP_SESSION_ID 
        = "sessionId";
    private static final String BL_SID 
        = "BizLogicSID";
        private static final String BL_PINAME = 
                        "bizsite_instanceName";
    private static final String BL_PTNAME 
        = "ptName";
    private static final String BL_TASK_PRIORITY 
        = "bizsite_priority";
    private static final String BL_TASK_INSTRUCTION 
        = "bizsite_instruction";
    private static final String BL_TASK_DUEDATE 
        = "bizsite_dueDate";
    private static final String BL_TASK_STARTDATE 
        = "bizsite_startDate";
    private static final String BL_PERFORMER 
        = "performer"; 
    private static final String MAPPING_TAG = "@";
    private static final String BL_CREATOR =   
        "bizsite_user"; 
    /**
     * Direction flags for the process*DSList methods; each method tests only for INPUT_DS, so any
     * other value takes the output path. getDSNamesList uses the literals 1 and 2 with the same
     * meaning.
     */
    private static final int INPUT_DS = 1;
    private static final int OUTPUT_DS = 2;
    /**
     * Key that executeAction removes from the DsPrototypeFactory input hash; when present, its
     * value takes precedence over the DSclassName argument.
     */
    private static final String DSCLASSNAME = "className";


    public EPFactoryBean() {
    }

    public static URL getBizSoloResource(String resName, String appName )
    {
        return null;
    }

    public static Class loadBizSoloClass(String className, String appName )
    {
        return null;
    }

    /**
       executes the entry point. 
     */
    public void executeAction(
        Bean      bean,
        String[]  dsilist,
        String[]  dsolist,
        String    EPclassName,    // ENTRY POINT CLASS NAME
        String    perfMethod)     // NAME OF THE PERFORM METHOD
    throws Exception{
   	 try {
            // Passes a null dataslot class and an empty query and filter, so the call ends in
            // "WebApp" mode with no workstep name; managed adapters therefore cannot be run
            // through this overload.
            executeAction(
                bean,
                dsilist,        // INPUT DS LIST
                dsolist,        // OUTPUT DS LIST
                EPclassName,    // CL WRAPPER CLASS
                null,            // OUTPUT DS CLASS TO INSTANTIATE
                perfMethod,     // ADAPTER PERFORM METHOD
                "",
                "");
   	 }
  		catch (Exception ex) {
  			throw ex;	
  		}
    }

    /**
       executes an entry point. 
     */
    public void executeAction(
        Bean        bean,
        String[]    dsilist,
        String[]    dsolist,
        String      EPclassName,   // ENTRY POINT CLASS NAME
        String      DSclassName,    // DATASLOT CLASS NAME
        String      perfMethod)    // NAME OF THE PERFORM METHOD
    throws Exception{
   		try {
            // Same as the five-argument form, but forwards the dataslot class name used when the
            // entry point is DsPrototypeFactory.
            executeAction(bean,
                dsilist,        // INPUT DS LIST
                dsolist,        // OUTPUT DS LIST
                EPclassName,    // CL WRAPPER CLASS
                DSclassName,    // OUTPUT DS CLASS TO INSTANTIATE
                perfMethod,     // ADAPTER PERFORM METHOD
                "",
                "");
   		} catch (Exception ex) {
  			throw ex;	
  		}
    }

    /**
       executes a generic entry point. 
     */
    public void executeAction(
        Bean      bean,
        String[]  dsilist,
        String[]  dsolist,
        String    EPclassName,  // ENTRY POINT CLASS NAME
        String    perfMethod,   // NAME OF THE PERFORM METHOD
        String    query,
        String    filter)
    throws Exception{
   		try {
            // Forwards query and filter, which only GenericAction entry points receive, through
            // setQuery and setFilter.
            executeAction(bean,
                dsilist,        // INPUT DS LIST
                dsolist,        // OUTPUT DS LIST
                EPclassName,    // CL WRAPPER CLASS
                null,           // OUTPUT DS CLASS TO INSTANTIATE
                perfMethod,     // ADAPTER PERFORM METHOD
                query,
                filter);
   		} catch (Exception ex) {
  			throw ex;	
  		} 
    }



    /**
       executes a generic entry point. 
     */
    public void executeAction(
        Bean      bean,
        String[]  dsilist,
        String[]  dsolist,
        String    EPclassName,   // ENTRY POINT CLASS NAME
        String    DSclassName,   // DATASLOT CLASS NAME
        String    perfMethod,    // NAME OF THE PERFORM METHOD
        String    query,
        String    filter)
    throws Exception{
        // Supplies "WebApp" as the mode; handleBizSoloEPs sets __adapterMode only for "BizSite",
        // so this default sets no adapter mode.
        executeAction(bean,
            dsilist,        // INPUT DS LIST
            dsolist,        // OUTPUT DS LIST
            EPclassName,    // CL WRAPPER CLASS
            DSclassName,    // OUTPUT DS CLASS TO INSTANTIATE
            perfMethod,     // ADAPTER PERFORM METHOD
            query,
            filter,
            "WebApp");    // Default Mode
    }


    /**
       executes a generic entry point. 
     */
    public void executeAction(
        Bean      bean,
        String[]  dsilist,
        String[]  dsolist,
        String    EPclassName,   // ENTRY POINT CLASS NAME
        String    DSclassName,   // DATASLOT CLASS NAME
        String    perfMethod,    // NAME OF THE PERFORM METHOD
        String    query,
        String    filter,
        String    mode
        )
    throws Exception{
        // Passes a null workstep name, so a ManagedAdapter reached through this or any shorter
        // overload always fails with the "without workstepName" exception.
        executeAction(null, bean, dsilist, dsolist, EPclassName, DSclassName,
            perfMethod, query, filter, mode);
    }

    /**
      called from the portal api to execute an entry point. 
     */
    public void executeAction(String wsName, Bean bean, String[] dsilist,
        String[] dsolist, String EPclassName, String DSclassName,
        String perfMethod, String query, String filter, String mode)
    throws Exception {
        // Adds a null resources map, so handleBizSoloEPs skips its resource-copying step.
        executeAction(wsName, bean, dsilist, dsolist, EPclassName, DSclassName,
            perfMethod, query, filter, mode, null);
    }

    /**
     called from the portal api to execute an entry point. 
     */
    public void executeAction(String wsName, Bean bean, String[] dsilist,
        String[] dsolist, String EPclassName, String DSclassName,
        String perfMethod, String query, String filter, String mode, 
        Map resources)
    throws Exception{
    	Class<?> c = null;
        Method m = null;
        Object myObj = null;
        
        try {
        // The application name is read once here and later passed to the DsPrototypeFactory
        // constructor and to the managed adapter's process context.
        String appname = bean.getPropString("__webAppName");
        // MODE is stored on the Bean before dispatch because the PAK branches of handleBizSoloEPs
        // copy it back out with getPropString("MODE").
        bean.setPropString("MODE", mode);
                 
        try {
            try {
                // Classes are resolved through CLUtil with the Bean; a null result is turned into
                // a BizSoloRuntimeException rather than failing later with a NullPointerException.
                c = CLUtil.singleton().load(EPclassName, bean);
                
                if (c == null) {
                    throw new BizSoloRuntimeException("Unable to find/load class: " + EPclassName);
                }
                
                // getMethod with no parameter types finds only a public no-argument method,
                // including inherited ones. A NoSuchMethodException is not caught by the inner
                // catch; it reaches the outer catch, which logs it and rethrows it.
                m = c.getMethod(perfMethod);
            } catch (ClassNotFoundException ex) {
                // A load failure is logged with the method and class names, then replaced by a new
                // ClassNotFoundException that carries only the class name.
                String args[] = {perfMethod, EPclassName};
                BizSoloLog.log("BizSolo_ERR_096", args, ex); 
                throw new ClassNotFoundException("'"+EPclassName + "' class not found!");
            }
            // DsPrototypeFactory is matched case-insensitively and built through a four-argument
            // constructor; every other class must have a no-argument constructor.
            if ("com.pelvinor.BizSolo.beans.DsPrototypeFactory".equalsIgnoreCase(EPclassName)) {
            // will not have any DS params. Handle specially.
            // All input values become DS Params.
                Hashtable hash = dsilistToHash(bean, dsilist);
                // We check for special input DS (i.e className) + error case.
            //We expect error case output to be <DSName>@error
                String className =  (String) hash.remove(DSCLASSNAME);
                
            // if still there is no DSClassName is specified, throw an exception.
                if (className == null && DSclassName == null) {
                    // Both sources of the class name are empty, so there is nothing to
                    // instantiate.
                    throw new BizSoloRuntimeException("Unable to create instance for '" + EPclassName + "' class.");
                }
                
                if (className == null) { 
                    className = DSclassName;
                }
                
                try {
                    // Argument order: dataslot class name, remaining input values, output dataslot
                    // name, application name.
                    Class[] constructArgs = { String.class, Hashtable.class, String.class, String.class };
                    Constructor construct = c.getConstructor(constructArgs);
                    
                    // getOutputDS throws unless exactly one output entry does not end in "@error".
                    Object[] instArgs = { className, hash, getOutputDS(dsolist), appname }; 
    
                    myObj = construct.newInstance(instArgs);
                } catch (Exception ex) {
                    Log.log("DSPrototypeFactory instantiation/initialization error while creating instance of " + className, ex);
                    throw (ex);
                }
            } else {
                    // Class.newInstance calls the no-argument constructor; the method found above
                    // is later invoked on this instance.
                    myObj = c.newInstance();
                }
          }
          catch (Exception e) { 
              throw e;
          }
          //Invoke the proper adapter based on its type.
          if (myObj instanceof GenericAction) {
              GenericAction myEP = (GenericAction)myObj;
              try {
                 handleBizSoloEPs(myEP, m, bean, dsilist, dsolist, query, filter, mode, resources);
              } catch (Exception e) { 
                throw e;
              }
          } else if (myObj instanceof AdapterInterface) {
              AdapterInterface wrapper = (AdapterInterface) myObj;
              handleBizLogicEPs(wrapper, m, bean, dsilist, dsolist);
          } else if (myObj instanceof ManagedAdapter) {
              ManagedAdapter wrapper = (ManagedAdapter) myObj;
              
              // A ManagedAdapter needs the workstep name for its process context, and only callers
              // of the ten- or eleven-argument overloads can supply one.
              if (wsName == null) {
                  throw new BizSoloRuntimeException("Unable to invoke ManagedAdapter without workstepName");
              }
              
              handleAdapterFramework(wrapper, m, bean, dsilist, dsolist, appname, wsName);
          } else {
              throw new BizSoloRuntimeException("Unknown adapter type: " + EPclassName + ". Unable to execute."); 
          }
          } catch (Exception e) {
            // Every failure from loading, instantiating or handling is logged here at ERROR level
            // and rethrown unchanged.
            Log.log("Exception in EPFactoryBean#executeAction: " + e.getMessage(), e, Log.ERROR);
            throw e;
          }
        
        return;
    }
    
    /**
     * Handles AdapterInterface entry points: fills a Hashtable of inputs, passes it with
     * setAllInputDataslots, invokes the method, then maps getAllOutputDataslots back onto the
     * Bean.
     */
    private int handleBizLogicEPs(AdapterInterface ep, Method m, Bean bean,
        String[] dsilist, String[] dsolist) throws BizSoloRuntimeException {
            // -10 is kept when a method with a return type returns null; a void method yields 0
            // instead.
            int res = -10;
        
            Hashtable inds = new Hashtable();
            Hashtable outds = null;
            Class adapterClass = ep.getClass();
            
            // Inputs are mapped outside the try, so a malformed mapping raises the
            // BizSoloRuntimeException from DataSlotTokenHolder.validate directly, without the
            // ERR_097 logging.
            processBizLogicDSList(adapterClass, bean, inds, dsilist, INPUT_DS);
            
            try {
                ep.setAllInputDataslots(inds);
                
                // The cast requires an Integer or null result; any other return type raises a
                // ClassCastException, which the catch below handles. For a void method, invoke
                // returns null.
                Integer result = (Integer)m.invoke(ep);
                if (result != null) {
                    res = result.intValue();
                } else if (m.getReturnType() == void.class) {
                    res = 0;
                }
                // Output dataslots are read only after a successful invoke.
                outds = ep.getAllOutputDataslots();
            } catch (Exception ex) {
                // log and throw an exception. Fetch exception details
                String args[] = {m.getName(), adapterClass.getName()};
                String msg = BizSoloLog.getMessage("BizSolo_ERR_097", args); 
                Log.log(msg + "\n" + ex.toString());
                System.err.println(msg);
                BizSoloLog.log("BizSolo_ERR_097", args, ex);
                // Only the message is kept in the rethrown exception; the full exception is
                // recorded by BizSoloLog.log above.
                throw new BizSoloRuntimeException(ex.getMessage());
            }
            
            // When dsolist is non-empty, the adapter must return a non-null output table here,
            // because the output pass calls get on it.
            processBizLogicDSList(adapterClass, bean, outds, dsolist, OUTPUT_DS);

            // The result is stored on the Bean as a long under "res".
            bean.setPropLong("res", res);
            return res;
    }
    
    /**
     * Handles ManagedAdapter entry points. It follows the same order as handleBizLogicEPs, with a
     * process context set before the inputs and document-aware conversion of values in both
     * directions.
     */
    private int handleAdapterFramework(ManagedAdapter ep, Method m, Bean bean,
        String[] dsilist, String[] dsolist, String appname, String wsname) 
    throws BizSoloRuntimeException {
            // No void check here: a void perform method returns null from invoke, so the Bean
            // receives -10.
            int res = -10;
        
            Hashtable inds = new Hashtable();
            Hashtable outds = null;
            Class adapterClass = ep.getClass();
            
            // Process docloc values and pass to the managed adapter
            processManagedAdapterDSList(adapterClass, bean, inds, dsilist, INPUT_DS);
            
            try {
                Hashtable contextData = new Hashtable();
                // Without a parent application, the context names this web app as the process
                // template and sets ProcessType "BizSolo". With a parent, the parent becomes the
                // template and this app is given as PrivateWebAppName.
                String parentApp = bean.getPropString("__blParentApp");
                if (parentApp == null || parentApp.length() == 0) {
                    contextData.put("ProcessTemplateName", appname);
                    contextData.put("WorkstepName", wsname);
                    contextData.put("ProcessType", "BizSolo");
                } else {
                    contextData.put("ProcessTemplateName", parentApp);
                    contextData.put("WorkstepName", wsname);
                    contextData.put("PrivateWebAppName", appname);
                }
                
                // The context is set before the inputs and before invocation, so the adapter has
                // it when its perform method runs.
                ep.setProcessContextData(contextData);
                
                ep.setAllInputDataslots(inds);
                Integer result = (Integer)m.invoke(ep);
                
                if (result != null) {
                    res = result.intValue();
                }
                outds = ep.getAllOutputDataslots();
            } catch (Exception ex) {
                // log and throw an exception. Fetch exception details
                NLog.bsl.error("EPFactoryBean#handleAdapterFramework for '" +
                        adapterClass.getName() + "' adapter :", ex);
                String args[] = {m.getName(), adapterClass.getName()};
                String msg = BizSoloLog.getMessage("BizSolo_ERR_097", args); 
                Log.log(msg + "\n" + ex.toString());
                System.err.println(msg);
                BizSoloLog.log("BizSolo_ERR_097", args, ex);
                throw new BizSoloRuntimeException(ex.getMessage());
            }
            
            //Process values returned by the managed adapter into the dataslots
            processManagedAdapterDSList(adapterClass, bean, outds, dsolist, OUTPUT_DS);
            
            bean.setPropLong("res", res);
            return res;
    }
    
    /**
     * Copies between the Bean and an adapter Hashtable: on input, Bean values go into h; on
     * output, h values are written onto the Bean. dslist must not be null.
     */
    private void processBizLogicDSList(Class adapterClass, Bean bean,
        Hashtable h, String[] dslist, int type) {
        for (int i = 0; i < dslist.length; i++) {
            String dataslot = dslist[i];

            // indexOf >= 0 also treats a leading "@" as a mapping. For "a@b", the dataslot is a
            // and the parameter is b; for "@a@b", validate restores the dataslot as "@a".
            if (dataslot.indexOf(MAPPING_TAG) >= 0) {
                
                DataSlotTokenHolder dsTemp = 
                    new DataSlotTokenHolder(adapterClass, dataslot).validate();
                
                String dsName = dsTemp.getDataSlot1();
                String paramName = dsTemp.getDataSlot2();
    
                
                if (type == INPUT_DS) { // Input DS
                    Object value = bean.getPropObject(dsName);
    
                    // Null values are skipped because Hashtable rejects null values; the adapter
                    // sees no entry for that parameter.
                    if (value != null) {
                        h.put(paramName, value);
                    }
                    else {
                        if (Log.isDebugEnabled()) {
                            Log.log("Dataslot value for <" + dsName + ">" + "is null. Value not transmitted to the adapter as parameter <"+ paramName + ">." , Log.DEBUG);
                        }
                    }
                } else { //output DS
                    
                    // On output, a parameter missing from h sets the dataslot to null.
                    bean.setPropObject(dsName, h.get(paramName));
                }
            } else {
                
                if (type == INPUT_DS) { //Input DS
                    Object value = bean.getPropObject(dataslot);
                    
                    if (value != null) {
                        h.put(dataslot, value);
                    }
                    else {
                        if (Log.isDebugEnabled()) {
                            Log.log("Dataslot value for <" + dataslot + ">" + "is null. Value not transmitted to the adapter as parameter <"+ dataslot + ">." , Log.DEBUG);
                        }
                    }
                } else { //Output DS
                    bean.setPropObject(dataslot, h.get(dataslot));
                }
            }
        }
    }
    
    /**
     * Like processBizLogicDSList, but converts document, XML, date and "<NULL>" values between
     * dataslot types and the forms the managed adapter exchanges.
     */
    private void processManagedAdapterDSList(Class adapterClass, Bean bean,
        Hashtable h, String[] dslist, int type) {
        for (int i = 0; i < dslist.length; i++) {
            String dataslot = dslist[i];
    
            if (dataslot.indexOf(MAPPING_TAG) >= 0) {
                
                DataSlotTokenHolder dsTemp = 
                    new DataSlotTokenHolder(adapterClass, dataslot).validate();
                
                String dsName = dsTemp.getDataSlot1();
                String paramName = dsTemp.getDataSlot2();

                
                if (type == INPUT_DS) { // Input DS
                    Object value = bean.getPropObject(dsName);
                    
                    if (value != null) {
                        // A DocLocator is replaced by the result of DocumentAPI.prepareDocUrl.
                        // That result is checked for null again before the put because Hashtable
                        // rejects null values.
                        if (value instanceof DocLocator) {
                            value = DocumentAPI.prepareDocUrl((DocLocator) value);
                        }
                        
                        if (value != null) {
                            h.put(paramName, value);
                        }
                    }
                    else {
                        if (Log.isDebugEnabled()) {
                            Log.log("Dataslot value for <" + dsName + ">" + "is null. Value not transmitted to the adapter as parameter <"+ paramName + ">." , Log.DEBUG);
                        }
                    }
                } else { //output DS
                    // The dataslot's current value is read so its type can steer how the returned
                    // value is converted.
                    Object value = h.get(paramName);
                    Object oldValue = bean.getPropObject(dsName);
                    
                    // A String returned for a DocLocator dataslot is turned into a DocLocator
                    // through DocumentAPI.getDocLocator.
                    if ((oldValue != null) && (oldValue instanceof DocLocator)) {
                        if (value instanceof String) {
                            // if it is a String, return the DocLocator
                            if (Log.isDebugEnabled()) {
                                Log.log("ManagedAdapter: converting " + dsName +
                                    "'s value: " + value + " to a DocLocator",
                                    Log.DEBUG);
                            }
                            
                            value = DocumentAPI.getDocLocator((String) value);
                        }
                    }
                    
                    // Timestamps are wrapped in DateTime. The string "<NULL>" resets a typed
                    // dataslot: a BSLong becomes 0, a BSDouble 0.0 and a BSString null. Any other
                    // dataslot stores "<NULL>" as given.
                    if (value instanceof Timestamp) {
                        bean.setPropObject(dsName, new DateTime(
                            (Timestamp)value));
                    } else if (bean.getPropBSObject(dsName) != null && bean.getPropBSObject(dsName) instanceof BSLong && "<NULL>".equals(value)) {
                        bean.setPropLong(dsName, new Long(0));
                    } else if (bean.getPropBSObject(dsName) != null && bean.getPropBSObject(dsName) instanceof BSDouble && "<NULL>".equals(value)) {
                        bean.setPropDouble(dsName, new Double(0.0));
                    } else if (bean.getPropBSObject(dsName) != null && bean.getPropBSObject(dsName) instanceof BSString && "<NULL>".equals(value)) {
                        bean.setPropString(dsName, null);
                    }else {
                        bean.setPropObject(dsName, value);
                    } 
                }
            } else {
                
                if (type == INPUT_DS) {
                    Object value = bean.getPropObject(dataslot);
                    
                    // Logged before the null check, so the debug line may show null.
                    if ( Log.isDebugEnabled()) {
                        Log.log("Input Dataslot value for <" + dataslot+ ">" + "is '" + value,Log.DEBUG);
                    }
                    
                    if (value != null) {
                        
                        // A DocLocator is passed as its DocumentDS when it has one, or else as a
                        // map holding only a non-empty folderId. A locator with neither gives the
                        // adapter no parameter.
                        if (value instanceof DocLocator) {
                            DocLocator locator = (DocLocator) value;
                            
                            if (locator.getDocumentDS() != null) {
                                if (Log.isDebugEnabled()) {
                                    Log.log("Passing value of dataslot for '" +
                                        dataslot + "' to managed adapter as " +
                                        "documentDS : " + locator.getDocumentDS(), Log.DEBUG);
                                }
                                h.put(dataslot, locator.getDocumentDS());
                            } else if (locator.getFolderId() != null &&
                                locator.getFolderId().length() != 0) {
                                HashMap documentMap = new HashMap();
                                documentMap.put("folderId", locator.getFolderId());
                                
                                if (Log.isDebugEnabled()) {
                                    Log.log("Passing value of dataslot for '" +
                                        dataslot + "' to managed adapter as " +
                                        "documentMap : " + documentMap, Log.DEBUG);
                                }
                                
                                h.put(dataslot, documentMap);
                            }
                        } else if (value instanceof XMLObject) {
                            XMLObject xmlObj = (XMLObject) value;
                            
                            if (xmlObj.getContent() != null) {
                                h.put(dataslot, xmlObj.getContent());
                            }
                        } else if (bean.getPropBSObject(dataslot) instanceof DateWrapper) {
                        	   // a numeric value is passed on as a Timestamp
                        	   if (GenericValidator.isLong((String)value) ) {
	                        	  	   try {	
	                        	  		   Long longValue = Long.parseLong((String)value);
	                        	  		   h.put(dataslot,new java.sql.Timestamp(longValue.longValue()));
	                        	  	   } catch (Exception e) { 
	                        	  	   	h.put(dataslot,"");
	                        	  	   }
                        	   } else {
                        		   h.put(dataslot,value);
                        	   }
                        } else {
                            h.put(dataslot, value);
                        }
                    }
                    else {
                        if (Log.isDebugEnabled()) {
                        	Log.log("Dataslot value for <" + dataslot  + ">" + "is null. Value not transmitted to the adapter as parameter <"+ dataslot + ">." , Log.DEBUG);
                        }
                    }
                } else {
                    // The unmapped output path runs these conversions in sequence, each testing
                    // the value's current type. A String turned into a DocLocator by the first
                    // step is not seen as a String by the later steps.
                    Object value = h.get(dataslot);
                    Object oldValue = bean.getPropObject(dataslot);
                    
                    if ((oldValue != null) && (oldValue instanceof DocLocator) &&
                            (value instanceof String)) {
                        if (Log.isDebugEnabled()) {
                            Log.log("ManagedAdapter: converting " + dataslot +
                                "'s value: " + value + " to a DocLocator",
                                Log.DEBUG);
                        }
                        
                        // if it is a String, return the DocLocator
                        value = DocumentAPI.getDocLocator((String) value);
                    }
                    
                    // A File returned for a DocLocator dataslot is uploaded into that locator. The
                    // final store step then keeps the old locator on the Bean instead of the File.
                    if ((oldValue instanceof DocLocator) &&
                            (value instanceof File)) {
                         if (Log.isDebugEnabled()) {
                                Log.log("ManagedAdapter: uploading " + dataslot +
                                    "'s value: " + value + " to a DocLocator",
                                    Log.DEBUG);
                         }
                         
                         ((DocLocator) oldValue).uploadDocument((File) value, null);
                    }
                    
                    // A returned map carrying "folderId" moves the existing locator to that
                    // folder, and the locator becomes the stored value.
                    if ((oldValue != null) && (oldValue instanceof DocLocator) &&
                            (value instanceof HashMap)) {
                        if (Log.isDebugEnabled()) {
                            Log.log("ManagedAdapter: converting " + dataslot +
                                "'s value: " + value + " to a DocLocator", Log.DEBUG);
                        }
                        
                        // if it is HashMap
                        if (((HashMap) value).containsKey("folderId")) {
                            ((DocLocator) oldValue).setFolderId((String) ((HashMap) value).get("folderId"));
                            value = oldValue;
                        }
                        
                        // For adapter with multiple document output
                        if (ExcelAdapter2007.class.getName().equals(adapterClass.getName())) {
                            // For ExcelAdapter2007, each map key is a document name and its value
                            // is that document's bytes.
                            HashMap docMap = (HashMap) value; // adapter output
                            DocLocator locator = (DocLocator) oldValue; // dataslot
                            
                            // Replace each returned document in the dataslot's folder
                            for (Iterator iterator = docMap.keySet().iterator();
                                    iterator.hasNext();) {
                                String docName = (String) iterator.next();
                                
                                try {
                                    if (locator.getFolderId() != null) {
                                        // Any document of the same name is removed from the
                                        // locator's folder before the new bytes are checked in, so
                                        // the dataslot's folder ends up with the adapter's
                                        // version. Both calls are skipped when the locator has no
                                        // folder.
                                        PortalDocumentService.removeDocument(locator.getFolderId(), docName,
                                                PortalDocumentService.getDSContext());
                                    }
                                    
                                    if (locator.getFolderId() != null) {
                                        PortalDocumentService.checkInDocument(locator.getFolderId(), docName,
                                                new HashMap<String, String>(),
                                                (byte[]) docMap.get(docName), PortalDocumentService.getDSContext());
                                    }
                                } catch (Exception e) {
                                    
                                    Log.log(
                                        "Exception occured while processing the adapter output:" +
                                        e.toString(), Log.ERROR);
                                    // A failure on any document stops the loop; documents already
                                    // handled stay replaced.
                                    throw new BizSoloRuntimeException(e.getMessage(), e);
                                }
                            }
                            
                            value = oldValue;
                        }
                    }

                    // A returned DocumentDS containing a "folderId" key is attached to the
                    // existing locator; otherwise the raw DocumentDS is stored.
                    if ((oldValue != null) && (oldValue instanceof DocLocator) &&
                            (value instanceof DocumentDS)) {
                        if (Log.isDebugEnabled()) {
                            Log.log("ManagedAdapter: converting " + dataslot +
                                "'s value: " + value + " to a DocLocator", Log.DEBUG);
                        }
                        
                        // if it is DocumentDS
                        if (((HashMap) value).containsKey("folderId")) {
                            ((DocLocator) oldValue).setDocumentDS((DocumentDS) value);
                            value = oldValue;
                        }
                    }
                    
                    // A String returned for an XMLObject dataslot is wrapped in a new XMLObject.
                    // Its document name is WEBAPPNAME, or "" when unset, followed by the dataslot
                    // and ".xml": "Orders" with "inv" gives "Ordersinv.xml".
                    if ((value != null) && (oldValue instanceof XMLObject) &&
                            (value instanceof String)) {
                        Log.log("ManagedAdapter: converting " + dataslot +
                            "'s value: " + value + " to a XMLObject", Log.DEBUG);

                        // if it is a String, wrap it in an XMLObject
                        XMLObject xmlObj = new XMLObject(-11L);
                        xmlObj.setContent((String) value);
                        xmlObj.setDocName((bean.getPropString("WEBAPPNAME") != null ? bean.getPropString("WEBAPPNAME") : "") + dataslot+ ".xml");
                        value = xmlObj;
                        Log.log("ManagedAdapter: The converted " + dataslot +
                                "'s value is : \n" + value, Log.DEBUG);
                    }
                    
                    // Same final store rules as the mapped branch, plus a File value, already
                    // uploaded above, leaving the old dataslot value in place.
                    if (value instanceof Timestamp) {
                        bean.setPropObject(dataslot, new DateTime(
                                (Timestamp) value));
                    } else if (value instanceof File) {
                        bean.setPropObject(dataslot, oldValue); 
                    } else if (bean.getPropBSObject(dataslot) != null && bean.getPropBSObject(dataslot) instanceof BSLong && "<NULL>".equals(value)) {
                    	bean.setPropLong(dataslot, new Long(0));
                    } else if (bean.getPropBSObject(dataslot) != null && bean.getPropBSObject(dataslot) instanceof BSDouble && "<NULL>".equals(value)) {
                    	bean.setPropDouble(dataslot, new Double(0.00));
                    } else if (bean.getPropBSObject(dataslot) != null && bean.getPropBSObject(dataslot) instanceof BSString && "<NULL>".equals(value)) {
                    	bean.setPropString(dataslot, null);
                    } else {
                        bean.setPropObject(dataslot, value);
                    }
                }
            }
        }
    }

    /**
     * Handles GenericAction entry points. It sets query and filter, copies system dataslots chosen
     * by the entry point's class name, copies inputs and resources, invokes, then copies system
     * results and outputs back.
     */
    private int handleBizSoloEPs(
        GenericAction    ep,
        Method           m,
        Bean             bean,
        String[]         dsilist,
        String[]         dsolist,
        String           query,
        String           filter,
        String           mode,
        Map              resources)
    throws BizSoloRuntimeException{
        int res = -10;

        // SET QUERY AND FILTER.
        ep.setQuery(query);
        ep.setFilter(filter);

        // Input entries contribute their parameter side and output entries their dataslot side:
        // "total@amt" gives "amt" in the input list and "total" in the output list.
        ep.setPropObject("dataslotInputList", getDSNamesList(dsilist, 1));
        ep.setPropObject("dataslotOutputList", getDSNamesList(dsolist, 2));

        // PAKCreatePI receives the session, template, instance, priority and creator values plus
        // mode, web app name and user credentials.
        if(PAKCREATEPI.equals(ep.getClass().getName())){
            String [] sysDs = new String []{BL_SID, BL_PTNAME, BL_PINAME, 
                "bizsite_instanceId", BL_TASK_PRIORITY, BL_CREATOR};

            for(int i=0; i<sysDs.length; i++){
                ep.setPropObject(sysDs[i], bean.getPropObject(sysDs[i]));
            }
            
            ep.setPropString("MODE", bean.getPropString("MODE"));
            ep.setPropString("__webAppName", bean.getPropString("__webAppName"));
            ep.setPropString("BIZSITE_USER", bean.getPropString("BIZSITE_USER"));
            ep.setPropString("BIZSITE_PASSWORD", bean.getPropString("BIZSITE_PASSWORD"));
        }
        
        if(PAKREASSIGNWI.equals(ep.getClass().getName())){

                String [] sysDs = new String []{BL_SID, BL_WORKITEMNAME, 
                    BL_PERFORMER, BL_CREATOR, BL_WORKITEMID, BL_PTNAME};

                for (int i=0; i<sysDs.length; i++) {
                    ep.setPropObject(sysDs[i], bean.getPropObject(sysDs[i]));
                }
                
                ep.setPropString("MODE", bean.getPropString("MODE"));
        }
        
        if(PAKSAVEDS.equals(ep.getClass().getName()) ||
            PAKSETDS.equals(ep.getClass().getName()) ||
            PAKGETDS.equals(ep.getClass().getName())
        ){
                String [] sysDs = new String []{BL_SID, BL_WORKITEMNAME, BL_CREATOR, 
                    BL_WORKITEMID, BL_PTNAME, BL_PINAME, BL_TASK_PRIORITY, 
                    BL_TASK_INSTRUCTION, BL_TASK_DUEDATE, BL_TASK_STARTDATE};

                for (int i=0; i<sysDs.length; i++) {
                        ep.setPropObject(sysDs[i], bean.getPropObject(sysDs[i]));
                }
                
                // isSubprocess is passed only when the Bean holds exactly "true".
                if ("true".equals(bean.getPropString("isSubprocess"))){
                        ep.setPropObject("isSubprocess", bean.getPropString("isSubprocess"));
                }
                
                ep.setPropString("MODE", bean.getPropString("MODE"));
        }

        // AddDocument falls back to __webAppName for the template name and to __uniqueId for the
        // instance name. bizsite_instanceId is copied only when present.
        if ("com.pelvinor.BizSolo.beans.AddDocument".equals(ep.getClass().getName())){
                // get instanceName
                String appName = bean.getPropString(BL_PTNAME);
                if (appName == null) {
                        appName = bean.getPropString("__webAppName");
                }

                String instanceId = bean.getPropString(BL_PINAME);
                if (instanceId == null) {
                    instanceId = bean.getPropString("__uniqueId");
                }
                
                String piid = bean.getPropString("bizsite_instanceId");
                if (piid != null) {
                    ep.setPropString("bizsite_instanceId", piid);
                }
                
                ep.setPropString(BL_PTNAME, appName);
                ep.setPropString(BL_PINAME, instanceId);
        }
        
        // Every GenericAction receives __uniqueId and sessionId. __adapterMode is set only in
        // "BizSite" mode, matched case-insensitively.
        ep.setPropObject("__uniqueId", bean.getPropObject("__uniqueId"));
        ep.setPropString("sessionId", bean.getPropString("sessionId"));
        if ("BizSite".equalsIgnoreCase(mode)) { 
        ep.setPropString("__adapterMode", mode);
        }

        //PROCESS INPUT DS
        processBizSoloDSList(ep, bean, dsilist, INPUT_DS);

        // Each non-empty resource key is set on the entry point as a double from its String value,
        // and the Bean then takes the entry point's double. Values must be non-null Strings.
        if(resources != null && !resources.isEmpty()){
            Set keys = resources.keySet();
            Iterator iter = keys.iterator();
            while(iter != null && iter.hasNext()){
                String rs = (String) iter.next();
                if(rs != null && !rs.isEmpty()){
                    String value = (String) resources.get(rs);
                    ep.setPropDouble(rs, value.toString());
                    bean.setPropDouble(rs, ep.getPropDouble(rs));
                }
            }
        }

        //EXECUTE AN ENTRY POINT
        try {
                // As in the other handlers, a null result leaves res at -10.
                Integer result = (Integer)m.invoke(ep);
                if (result != null) {
                        res = result.intValue();
                }
        } catch(InvocationTargetException ite) {
                // A BizSoloRuntimeException thrown by the entry point is rethrown as is. Other
                // causes are wrapped using the cause's message when it has one, or the wrapper's
                // message otherwise.
                if(ite.getCause() != null && ite.getCause() instanceof BizSoloRuntimeException){
                  throw (BizSoloRuntimeException)ite.getCause();
                }
                if(ite.getCause() != null && ite.getCause().getMessage() != null){
                  throw new BizSoloRuntimeException(ite.getCause().getMessage(), ite);
                } else {
                  throw new BizSoloRuntimeException(ite.getMessage(), ite);
                }
        } catch (Exception ex) {
                // LOG AND THROW AN EXCEPTION. FETCH EXCEPTION DETAILS
                String args[] = {m.getName(), ep.getClass().getName()};
                String msg = BizSoloLog.getMessage("BizSolo_ERR_097", args);
                Log.log(msg + "\n" + ex.toString());
                BizSoloLog.log("BizSolo_ERR_097", args, ex);
                // Other reflective failures, such as access errors or a non-Integer return, are
                // logged and wrapped with the ERR_097 message.
                throw new BizSoloRuntimeException(msg, ex);
        }

        // PAKGetDS system values are copied back as strings before the output list is processed.
        if(PAKGETDS.equals(ep.getClass().getName())){
            String [] sysDs = new String []{BL_PINAME, "bizsite_instanceId", 
                BL_TASK_PRIORITY, BL_TASK_STARTDATE, BL_TASK_DUEDATE, BL_TASK_INSTRUCTION, 
                BL_PTNAME};
            for(int i=0; i<sysDs.length; i++){
                bean.setPropString(sysDs[i], ep.getPropString(sysDs[i]));
            }
        }

        //PROCESS OUTPUT DS
        processBizSoloDSList(ep, bean, dsolist, OUTPUT_DS);
        
        if (PAKSAVEDS.equals(ep.getClass().getName())
            || PAKREASSIGNWI.equals(ep.getClass().getName())) {
            // After PAKUpdateDS or PAKReassignWI, __completeWI is set to "false".
            bean.setPropString("__completeWI", "false");
        }
        
        // OUTPUT DATA SET LOGIC FOR PAKCREATEPI
        if(PAKCREATEPI.equals(ep.getClass().getName())){
            // The instance name is copied back only when non-null; bizsite_instanceId is always
            // copied, even when null.
            if(ep.getPropString(BL_PINAME) != null)
                bean.setPropString(BL_PINAME, ep.getPropString(BL_PINAME));

             bean.setPropString("bizsite_instanceId", ep.getPropString("bizsite_instanceId"));
            }

        bean.setPropLong("res", res);
        return res;
    }


    /**
     * Copies dataslots between the Bean and a GenericAction's properties. Unlike the adapter
     * versions, null values are copied too.
     */
    private void processBizSoloDSList(GenericAction ep, Bean bean, 
        String[] dslist, int type) {

        // A PAKGetDS with an empty output list copies back every name from its input list, then
        // returns without the normal pass.
        if (PAKGETDS.equals(ep.getClass().getName()) && dslist.length == 0 && type == OUTPUT_DS ) {

                String[] outputList = ((PAKGetDS)ep).getInputList() ;

                for( int i = 0; i<outputList.length; i++){
                    bean.setPropObject(outputList[i], ep.getPropObject(outputList[i]));
                }
                
                return;
        }
        
        for (int i = 0; i < dslist.length; i++) {
            String dataslot = dslist[i];

            //Precondition: dslist names should not contains "@" char as first character 
            if(PublicResources.SYSDS.contains( dataslot ) && PAKGETDS.equals(ep.getClass().getName())){
                bean.setPropObject(dataslot, ep.getPropObject( MAPPING_TAG + dataslot));
                if ( Log.isDebugEnabled()) {
                    Log.log( "Transferred value of "+ MAPPING_TAG + dataslot + " to bean object: " + dataslot, Log.DEBUG);
                }
            }

            // Here indexOf > 0, so an entry starting with "@" is treated as a plain name. "a@b"
            // maps dataslot a to parameter b.
            if (dataslot.indexOf(MAPPING_TAG) > 0) {
                String dsName = null;
                String paramName = null;

                StringTokenizer st = new StringTokenizer(dataslot, MAPPING_TAG);

                if (st.hasMoreTokens()) {
                    dsName = st.nextToken();
                }

                if (st.hasMoreTokens()) {
                    paramName = st.nextToken();
                }

                if (type == INPUT_DS) { //input DS
                    ep.setPropObject(paramName, bean.getPropObject(dsName));
                    if ( Log.isDebugEnabled()) {
                        Log.log( "Transferred input DS " + dsName + " as EP param: " + paramName, Log.DEBUG);
                    }
                } else {
                    bean.setPropObject(dsName, ep.getPropObject(paramName));
                    if ( Log.isDebugEnabled()) {
                        Log.log( "Transferred output EP param " + paramName + " as DS: " + dsName, Log.DEBUG);
                    }
                }
            } else {

                if (type == INPUT_DS) {//Input DS
                    ep.setPropObject(dataslot, bean.getPropObject(dataslot));
                    if ( Log.isDebugEnabled()) {
                        Log.log( "Transferred input DS " + dataslot + " as EP param: " + dataslot, Log.DEBUG);
                    }
                } else {//Output DS
                    bean.setPropObject(dataslot, ep.getPropObject(dataslot));
                    if (Log.isDebugEnabled()) {
                        Log.log( "Transferred output EP param " + dataslot + " as DS: " + dataslot, Log.DEBUG);
                    }
                }
            }
        }
    }

    /*
     * Get the output DS name from dsolist. It will fail unless exactly one 
     * DS other than *@error is specified for the DsPrototypeFactory.
     */
    private String getOutputDS(String dsolist[]) throws Exception {
        // Counts the entries not ending in "@error" and remembers the last of them; exactly one
        // must exist.
        int count = 0;
        int idx = 0;

        for (int i=0; i<dsolist.length; ++i) {
            if (!dsolist[i].endsWith("@error")) {
                ++count;
                idx = i;
            }
        }

        if (count != 1) {
            throw new BizSoloRuntimeException("Unable to identify class of CustomDS " +
                "to be created");
        }

        String objectName = dsolist[idx];
        if (objectName == null) {
            throw new BizSoloRuntimeException("Null output DS name");
        }

        // The chosen name is logged at the default level.
        Log.log(objectName);

        if (objectName.indexOf(MAPPING_TAG) >= 0) {

            StringTokenizer st = new StringTokenizer(objectName, MAPPING_TAG);

            // The last token wins: "result@out" yields "out", and "a@b@c" yields "c".
            while (st.hasMoreTokens()) {
                objectName = st.nextToken();
            }
        }

        return objectName;
    }


    /**
     * Builds the DsPrototypeFactory inputs, keyed by mapping name for "ds@name" entries and by the
     * dataslot name otherwise.
     */
    private Hashtable dsilistToHash(Bean bean, String[] dsilist) {

        Hashtable ret = new Hashtable();
        Object   dsVal = null;

         // A null or empty list gives an empty table with a warning instead of an exception.
         if (dsilist == null || dsilist.length == 0) {
            Log.log("Found null/empty dsilist for DsPrototypeFactory in application " + 
                bean.getPropString("__webAppName"), Log.WARN);
            return ret;  // empty hash
         }

        for (int i=0; i<dsilist.length; ++i) {

            String tmp = dsilist[i];
                if (tmp.indexOf(MAPPING_TAG) >= 0) {
                    StringTokenizer st = new StringTokenizer(tmp, MAPPING_TAG);
                    String dsName = null;
                    String mappingName = null;

                    if (st.hasMoreTokens()) {
                        dsName = st.nextToken();
                    }

                    if (st.hasMoreTokens()) {
                        mappingName = st.nextToken();
                    }
                    dsVal = bean.getPropObject(dsName);
                    // Null values are warned about and skipped, since Hashtable rejects null
                    // values.
                    if (dsVal == null) {
                        Log.log("Found null value for " + tmp + 
                            ". Adapter may not be properly initialized", Log.WARN);
                    } else {
                        ret.put(mappingName, dsVal);
                    }
            } else {    // without mapping
                dsVal = bean.getPropObject(tmp);
                if (dsVal == null) {
                    Log.log("Found null value for " + tmp + 
                        ". Adapter may not be properly initialized", Log.WARN);
                } else {
                    ret.put(tmp, dsVal);
                }
            }
        }   // for

        return ret;
    }

    /**
     * This method is used to get the DSName Array.
     * It also resolves the mapping name if any.
     *
     *@param dsList       Array to be processed
     *@param inOut        1= input, 2 = output.
     *@return String[]    Array of dslist
     */
    private String[] getDSNamesList(String[] dsList, int inOut){
        // A null list or inOut 0 gives an empty array; any inOut other than 1 is treated as
        // output.
        if( dsList == null || inOut == 0)
            return new String[0];

        String[] dsNamesList =  new String[dsList.length];

        String [] tmp = null;

        for(int idx=0; idx < dsList.length; idx++ ){
            // split keeps empty leading parts: "@b" splits to "" and "b", giving "b" for input and
            // "" for output. "a@b@c" gives "b" for input.
            tmp = dsList[idx].split("@");
            if(inOut==1 && tmp!= null && tmp.length > 1){
                dsNamesList[idx] = tmp[1];
            } else {
                dsNamesList[idx] = tmp[0];
            }
        }

        return dsNamesList;
    }
    
    /**
    * Splits a mapped dataslot entry (dataslot@parameter) into its two names.
    */
    private class DataSlotTokenHolder {
        /**
         * The adapter class and the raw entry are kept only for the error message in validate.
         */
        private final Class adapterClass;
        private final String dataslot;
        private String dataSlot1;
        private String dataSlot2;

        private DataSlotTokenHolder(Class adapterClass, String dataslot) {
            this.adapterClass = adapterClass;
            this.dataslot = dataslot;
           
            // StringTokenizer skips empty tokens, so "@a@b" yields a and b and loses the leading
            // tag; validate puts it back. Tokens after the second are ignored.
            StringTokenizer st = new StringTokenizer(dataslot, MAPPING_TAG);

            if (st.hasMoreTokens()) {
                dataSlot1 = st.nextToken();
            }

            if (st.hasMoreTokens()) {
                dataSlot2 = st.nextToken();
            }
        }

        private String getDataSlot1() {
            return dataSlot1;
        }

        private String getDataSlot2() {
            return dataSlot2;
        }

        /**
         * Callers chain validate after construction, so both getters return non-null names. An
         * entry with one token, such as "a@", is logged and rejected.
         */
        private DataSlotTokenHolder validate() {
            if ((dataSlot1 == null) || (dataSlot2 == null)) {
                String msg = "Incorrect mapping (" + dataslot + ")found in " +
                    adapterClass.getName();
                Log.log(msg);
                throw new BizSoloRuntimeException(msg);
            }

            // Restores a leading "@" dropped by tokenizing, so "@a@b" refers to the dataslot "@a".
            if (dataslot.indexOf(MAPPING_TAG) == 0) {
                dataSlot1 = MAPPING_TAG + dataSlot1;
            }

            return this;
        }
    }
    
}

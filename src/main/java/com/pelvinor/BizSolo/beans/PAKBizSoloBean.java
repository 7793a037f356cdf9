/*
 * Wraps one BizLogic session, and optionally one work item or the start step of a process
 * template, so that BizSolo pages can read and write data slots, create process instances, and
 * assign, reassign or complete work items. A bean gets its session through initBean, which looks
 * up an id in the portal session cache. If it is built with a work item, or setStartWorkstepDS is
 * called, it copies that item's or step's properties and keys its input and output slots by their
 * mapped names. Outgoing values pass through returnSerializableForm, which picks a converter by
 * slot type. Beans are cached per HTTP session in a static map, keyed by work item id or by a
 * fixed key for instance creation.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.Server.BizSoloLog;
import com.pelvinor.BizSolo.beans.DataSlotConvertorCollection.DateTimeDataSlot;
import com.pelvinor.BizSolo.beans.DataSlotConvertorCollection.DecimalDataSlot;
import com.pelvinor.BizSolo.beans.DataSlotConvertorCollection.DoubleDataSlot;
import com.pelvinor.BizSolo.beans.DataSlotConvertorCollection.ListDataSlot;
import com.pelvinor.BizSolo.beans.DataSlotConvertorCollection.LongDataSlot;
import com.pelvinor.BizSolo.beans.DataSlotConvertorCollection.ObjectDataSlot;
import com.pelvinor.BizSolo.beans.DataSlotConvertorCollection.SerializableDataManipulator;
import com.pelvinor.BizSolo.beans.DataSlotConvertorCollection.StringDataSlot;
import com.pelvinor.BizSolo.beans.DataSlotConvertorCollection.URLDataSlot;
import com.pelvinor.BizSolo.beans.DataSlotConvertorCollection.XMLDataSlot;
import com.pelvinor.BizSolo.util.BizSoloUtil;
import com.pelvinor.common.appinfo.AppInfo;
import com.pelvinor.common.appinfo.AppInfoKeeper;
import com.pelvinor.common.proxy.Proxies;
import com.pelvinor.common.proxy.ProxyManager;
import com.pelvinor.sbm.bizlogic.client.BLClientUtil;
import com.pelvinor.sbm.bizlogic.server.svo.AbstractDataSlot;
import com.pelvinor.sbm.bizlogic.server.svo.Application;
import com.pelvinor.sbm.bizlogic.server.svo.DataSlotList;
import com.pelvinor.sbm.bizlogic.server.svo.DocumentDS;
import com.pelvinor.sbm.bizlogic.server.svo.ProcessInstance;
import com.pelvinor.sbm.bizlogic.server.svo.ProcessTemplate;
import com.pelvinor.sbm.bizlogic.server.svo.WorkItem;
import com.pelvinor.sbm.bizlogic.server.svo.WorkStepInstance;
import com.pelvinor.sbm.bizlogic.server.svo.WorkStepTemplate;
import com.pelvinor.sbm.bizlogic.util.BLConstants;
import com.pelvinor.sbm.bizlogic.util.BizLogicClientException;
import com.pelvinor.sbm.bizlogic.util.Session;
import com.pelvinor.sbm.bizmanage.api.BizManageBean;
import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.pelvinor.sbm.bpmportal.service.PortalDocumentService;
import com.pelvinor.sbm.bpmportal.util.BPMPortalSessionManager;
import com.pelvinor.sbm.bpmportal.util.PortalDateFormatter;
import com.pelvinor.sbm.bpmportal.util.PortalUtil;
import com.pelvinor.sbm.util.SBMException;
import com.pelvinor.sbm.util.SBMUtil;
import com.pelvinor.util.NLog;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.ObjectNotFoundException;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * The BizSoloExceptionTranslator contract is met by translateException, which turns remote
 * failures into BizSoloRuntimeException with readable messages.
 */
public class PAKBizSoloBean 
	implements BizSoloExceptionTranslator{
    
    /**
     * translateException looks for this prefix in a root-cause message and treats a match like a
     * missing object, reporting it as BizSolo_ERR_115.
     */
    private static final String BIZLOGIC_EXCEPTION_1548 = "com.pelvinor.sbm.bizlogic.util.BizLogicException: (1548)";
    
    /**
     * In each per-session inner cache map, this key holds the BizLogic session id string next to
     * the cached beans.
     */
    private static final String BL_SID = "blsid";
    
    /**
     * Inner cache key for the bean that getInstance builds for wiid -1. That bean has a session
     * but no work item, and is used to create process instances.
     */
    private static final String CREATE_PI_BEAN = "createPI";
    
    /**
     * The outer key is the HTTP session id. The inner map holds beans keyed by boxed Long work
     * item id or by CREATE_PI_BEAN, plus the BL_SID entry.
     */
    private static ConcurrentHashMap<String, ConcurrentHashMap> pakBizSoloBeanCache = new ConcurrentHashMap<String, ConcurrentHashMap>();
    
    /**
     * Set by initBean from the portal cache and cleared by disconnectBizLogic. getBLSession may
     * replace it with the session from the thread-local BizManageBean.
     */
    Session session = null;
    WorkItem wi = null;
    WorkStepTemplate wst = null;

    /**
     * Both tables map a slot's mapped (page-side) name to its AbstractDataSlot. The mapped name
     * falls back to the BizLogic name when the step defines no mapping, so a slot "custName"
     * mapped to "customer" is stored under "customer".
     */
    Hashtable inputSlotValuesByMapping  = null;
    Hashtable outputSlotValuesMapping = null;
    /**
     * Holds the slot type/name tables built in createBizlogicPI, which getHashDSInfo reads when no
     * output mapping exists.
     */
    Vector BLdataslots = null;
    HashMap<String, String> mappedInputSlotNames = null;
    HashMap<String, String> mappedOutputSlotNames = null;

    /**
     * Copied once from the work item or start step during initialisation. dueDate stays 0 when
     * only setStartWorkstepDS has run.
     */
    String priority = null;
    long startDate = 0;
    long dueDate = 0;
    String instruction = null;
 
    /**
     * Work item state codes, read from the BLConstants singleton when the class loads. They are
     * compared against wi.getState().
     */
    public static final int WI_AVAILABLE = BLConstants.single().WI_AVAILABLE;
    public static final int WI_ASSIGNED = BLConstants.single().WI_ASSIGNED;
    public static final int WI_COMPLETED = BLConstants.single().WI_COMPLETED;

    /**
     * returnSerializableForm scans this list in order and uses the first converter whose
     * isApplicable accepts the value, so reordering it changes which conversion wins.
     */
    private static final List<SerializableDataManipulator> DATA_MANIPULATORS;
    
    static {
        DATA_MANIPULATORS = Collections.unmodifiableList(
                Arrays.asList(new SerializableDataManipulator[] { new DateTimeDataSlot(),
                        new DecimalDataSlot(), new DoubleDataSlot(), new LongDataSlot(),
                        new ObjectDataSlot(), new StringDataSlot(), new ListDataSlot(),
                        new URLDataSlot(), new XMLDataSlot() }));
    }

    /**
     * Leaves every field empty. connectToBizLogic uses it and then calls initBean once it has a
     * session id.
     */
    private PAKBizSoloBean() throws BizSoloRuntimeException {
    }

    /**
     * Binds the bean to a session and loads the given work item and its slots. Failures surface as
     * BizSoloRuntimeException.
     */
    public PAKBizSoloBean(String blSid, long workitemId)
            throws BizSoloRuntimeException {
        this();
        initBean(blSid, workitemId);
    }

    /**
     * Binds only a session, as needed for creating process instances. Work-item accessors are not
     * usable on such a bean.
     */
    public PAKBizSoloBean(String blSid) throws BizSoloRuntimeException {
        this();
        initBean(blSid);
    }

    /**
     * A null id and a failed cache lookup both end in BizSoloRuntimeException, so on return the
     * session field has been set from the portal session cache.
     */
    protected final void initBean(String blsid) throws BizSoloRuntimeException {
        if (blsid != null) {
            try {
                session = BPMPortalSessionManager.self().getSessionFromCache(
                        blsid);
            } catch (Exception e) {
                String msg = "Invalid session information provided";
                Log.log(msg, Log.ERROR);
                throw new BizSoloRuntimeException(msg);
            }
            Log.log("Using session id: " + blsid + " to connect to BizLogic",
                    Log.DEBUG);
        } else {
            String msg = "No session information provided";
            Log.log(msg, Log.ERROR);
            throw new BizSoloRuntimeException(msg);
        }
    }

    /**
     * Requires a positive work item id. It loads the item, copies priority, dates and instruction,
     * then fills both slot tables keyed by mapped name.
     */
    protected final void initBean(String blsid, long wiid)
            throws BizSoloRuntimeException {
        // Ids of zero or below are rejected before any session lookup.
        if (wiid <= 0)
            throw new BizSoloRuntimeException(BizSoloLog
                    .getMessage("BizSolo_ERR_017"));
        else {
            initBean(blsid);
            Log.log("PAKBSB@initBean(wiid): using BLSID: " + session, Log.DEBUG);
            // Any failure to load the item is logged as the item being already completed and
            // reported as BizSolo_ERR_115 with the id.
            try {
                wi = WorkItem.get(session, wiid, true);
            } catch (Exception e) {
                Log.log("Workitem ID, " + wiid + ", has already been "
                        + "completed. Request ignored.", e, Log.ERROR);
                throw new BizSoloRuntimeException(BizSoloLog.getMessage(
                        "BizSolo_ERR_115", new Object[] { Long.valueOf(wiid) }));
            }
            // Any failure while reading slots or properties is rethrown with only the original
            // message, after logging the full exception.
            try {
                DataSlotList inputDataslots = wi.getInputDataSlotList(true);
                DataSlotList outputDataslots = wi.getOutputDataSlotList(true);

                // adding some properties
                priority = wi.getPriority();
                startDate = wi.getStartTime();
                dueDate = wi.getDueDate();
                instruction = wi.getInstruction();
                inputSlotValuesByMapping = new Hashtable();
                outputSlotValuesMapping = new Hashtable();
                // The mapped names come from the parent work step instance, not from the work item
                // itself.
                WorkStepInstance wsi = wi.getParent();
                mappedInputSlotNames = wsi.getInputDataSlotNames();
                mappedOutputSlotNames = wsi.getOutputDataSlotNames();

                // When two slots resolve to the same mapped name, the later slot in list order
                // replaces the earlier one in the table.
                if ((inputDataslots != null)
                        && (!inputDataslots.getList().isEmpty())) {
                    for (int i = 0; i < inputDataslots.getList().size(); i++) {
                        AbstractDataSlot ds = (AbstractDataSlot) inputDataslots
                                .getList().get(i);
                        String name = ds.getName();
                        String mappedName = mappedInputSlotNames.get(name);
                        if (mappedName == null || mappedName.length() == 0) {
                            mappedName = name;
                        }
                        inputSlotValuesByMapping.put(mappedName, ds);
                    }
                }
                if ((outputDataslots != null)
                        && (!outputDataslots.getList().isEmpty())) {
                    for (int i = 0; i < outputDataslots.getList().size(); i++) {
                        AbstractDataSlot ds = (AbstractDataSlot) outputDataslots
                                .getList().get(i);
                        String name = ds.getName();
                        String mappedName = mappedOutputSlotNames.get(name);
                        if (mappedName == null || mappedName.length() == 0) {
                            mappedName = name;
                        }
                        outputSlotValuesMapping.put(mappedName, ds);
                    }
                }
            } catch (Exception e) {
                NLog.bsl.error("Error in initBean()", e);
                throw new BizSoloRuntimeException(e.getMessage());
            }
        }
    }

    /**
     * The finally block removes the session from the portal cache and nulls the field even when
     * the server disconnect fails, so the bean has no session afterwards either way.
     */
    public void disconnectBizLogic() throws BizSoloRuntimeException {
        try {
            BLClientUtil.getBizLogicServer().disConnect(session);
        } catch (Exception e) {
            BizSoloLog.log("BizSolo_ERR_025", e);
            throw new BizSoloRuntimeException(BizSoloLog
                    .getMessage("BizSolo_ERR_025"));
        } finally {
            try {
                BPMPortalSessionManager.self().removeFromCache(session);
            } catch (Exception e) {
                // ignored
            }
            session = null;
        }
    }

    /**
     * Returns null and logs an error when no session is bound.
     */
    public String getBizLogicUser() {
        String user = null;
        if (session != null) {
            user = session.getUser();
        } else {
            Log.log("Invalid BizLogic Session ID: " + session, Log.ERROR);
        }
        return user;
    }
   
	/**
	 * Creates an instance of template ptName from the page's dataslots table and returns its name
	 * and id under the bizsite_instanceName and bizsite_instanceId keys. Control keys are
	 * stripped, each slot known to the application info is converted, and document slots are
	 * resolved to DocumentDS objects. The table is edited in place. The bean must already hold a
	 * session, because the debug log and the instance creation both use it.
	 */
	public Map<String, String> createBizlogicPI(String ptName,
			Hashtable dataslots, String blSessionId, Locale locale, String bizsoloMode) throws Exception {
		if (ptName == null || ptName.trim().length() == 0)
			throw new IllegalArgumentException("Invalid ptName");

		dataslots.get("BIZSITE_USER");
		dataslots.get("BIZSITE_PASSWORD");
		String priority = (String) dataslots.get("bizsite_priority");
		String piName = (String) dataslots.get("bizsite_instanceName");
		String piid = (String) dataslots.get("bizsite_instanceId");
		dataslots.get("__webAppName");
		dataslots.get("sessionId");
		dataslots.get("BizLogicSID");

		// Filled first with the values the page sent, then overwritten with the created instance's
		// real name and id.
		Map<String, String> instanceInfo = new HashMap<String, String>();
		instanceInfo.put("bizsite_instanceName", piName);
		instanceInfo.put("bizsite_instanceId", piid);

		// if Priority not set, setting default priority
		if (priority == null) {
			// Without bizsite_priority, the default integer priority is turned into its string
			// form.
			Integer intDefaultPriority = SBMUtil.self().Default_Priority_int;
			priority = SBMUtil.self().getStringPriority(intDefaultPriority.intValue());
		}
		if (piName == null)
			piName = "";

		String uniqueId = (String) dataslots.get("__uniqueId");

		if (NLog.bsl.isDebugEnabled()) {
			NLog.bsl.debug("PAKBizSoloBean.createBizLogicPI(String, Hashtable):");
			NLog.bsl.debug("  ptName/displayName=" + ptName);
			NLog.bsl.debug("  userName=" + session.getUser());
			NLog.bsl.debug("  piName=" + piName);
			NLog.bsl.debug("  priority=" + priority);
			NLog.bsl.debug("  uniqueId=" + uniqueId);
			NLog.bsl.debug("  dataslot contains: " + dataslots.keySet());
		}

		// Only the instance name and priority are passed as instance attributes.
		HashMap attrs = new HashMap(3);
		attrs.put(BLConstants.single().PROCESSINSTANCENAME, piName);
		attrs.put(BLConstants.single().PRIORITY, priority);

		if (NLog.bsl.isDebugEnabled()) {
			NLog.bsl.debug("PAKBizSoloBean:");
			NLog.bsl.debug("  Creating an instance of " + ptName);
		}

		// Strips transport and control keys so that they are not sent to BizLogic as data slots.
		preparePTdataslots(dataslots);

		// A null AppInfo for ptName ends the call with BizSoloRuntimeException before anything is
		// created.
		AppInfo appInfo = AppInfoKeeper.getAppInfo(ptName);
		List<DocumentDS> docDSList = new ArrayList<DocumentDS>();
		if (appInfo != null) {
			Set keys = dataslots.keySet();
			// The loop walks a copy of the keys because it puts and removes entries in dataslots.
			// Doing that while iterating the live key set would fail.
			List tempList = new ArrayList(keys);
			for (int i = 0; i < tempList.size(); i++) {
				String dataslotName = (String) tempList.get(i);
				if (dataslotName == null) {
					continue;
				}
				String dataslotType = appInfo.getDataslotType(dataslotName);
				if (dataslotType == null) {
					continue;
				}
				Hashtable compatibilityMap = new Hashtable();
				compatibilityMap.put("DATASLOTTYPE", dataslotType);
				compatibilityMap.put("DATASLOTNAME", dataslotName);
				// The Vector is reset for each slot, so it holds that slot's type entry when
				// returnSerializableForm reads it through getHashDSInfo.
				if (BLdataslots == null)
					BLdataslots = new Vector();
				else
					BLdataslots.clear();
				BLdataslots.add(compatibilityMap);
				// DOCUMENT slots carry a DocLocator. Every other typed slot goes through
				// returnSerializableForm.
				if ("DOCUMENT".equals(dataslotType)
						&& dataslots.containsKey(dataslotName)) {
					DocumentDS documentDS = null;
					if (NLog.bsl.isDebugEnabled()) {
						NLog.bsl.debug("PAKBizSoloBean:");
						NLog.bsl.debug("  Processing a DOCUMENT dataslot ...");
						NLog.bsl.debug("  uniqueId=" + uniqueId);
					}

					DocLocator locator = (DocLocator) dataslots
							.get(dataslotName);
					NLog.bsl.debug("PAKBizSoloBean#createBizLogicPI dataslotName : "
							+ dataslotName);
					NLog.bsl.debug("PAKBizSoloBean#createBizLogicPI     folderId : "
							+ locator.getFolderId());
					// Without a folder id no DocumentDS is fetched, and the slot is removed
					// further down.
					if (locator.getFolderId() != null) {
						try {
							// When the caller passes no session id, the bean's own session id is
							// used to find the portal session.
							if (blSessionId == null) {
								blSessionId = String.valueOf(session.getID());
							}
							Session blSession = BPMPortalSessionManager
									.self().getSessionFromCache(blSessionId);
							// The default and custom-path locators use different document service
							// lookups, both built from the same session context.
							if (!locator.isCustomPathSet()) {
								documentDS = PortalDocumentService
										.getDocumentDS(locator.getFolderId(),
												locator.getDsName(),
												PortalDocumentService
														.getDSContext(blSession));
							} else {
								documentDS = PortalDocumentService
										.getCustomDocumentDS(
												locator.getFolderId(), locator.getDsName(), 
												PortalDocumentService.getDSContext(blSession));
							}
							NLog.bsl.debug("PAKBizSoloBean#createBizLogicPI successfully copied documents from '"
									+ locator.getFolderId()
									+ "' folder to '"
									+ documentDS + "'");
						} catch (Exception e) {
							Log.log("Exception in PAKBizSoloBean#createBizLogicPI..", e);
							throw new BizSoloRuntimeException(e.getMessage(), e);
						}
					}
					// In STANDALONE and INTERACTION modes with the default path, the slot gets the
					// document list and the DocumentDS is kept in docDSList for cleanup after
					// creation. Otherwise the slot gets the DocumentDS itself.
					if (documentDS != null) {
						if (("STANDALONE".equals(bizsoloMode) || "INTERACTION".equals(bizsoloMode)) && !locator.isCustomPathSet()) {
							dataslots.put(dataslotName, documentDS.getDocuments()); 
							docDSList.add(documentDS);
						} else 
							dataslots.put(dataslotName, documentDS);
					} else {
						// A document slot that resolved to nothing is left out of the instance
						// data.
						dataslots.remove(dataslotName);
					}
				} else {
					// A null converted value leaves the original entry unchanged. Hashtable cannot
					// store null anyway.
					Object value = returnSerializableForm(dataslotName,
							dataslots.get(dataslotName), locale);
					if (value != null)
						dataslots.put(dataslotName, value);
				}
			}
		} else {
			NLog.bsl.error("Application object is null for application " + ptName);
			throw new BizSoloRuntimeException("Application object is null or invalid for application " + ptName);
		}

		// The upper-case credential keys are removed here, after conversion and just before the
		// instance is created.
		dataslots.remove("BIZSITE_USER");
		dataslots.remove("BIZSITE_PASSWORD");
		try {
			// The Hashtable is copied into a HashMap, which is the map type ProcessInstance.create
			// receives.
			HashMap dataslotsMap = new HashMap(dataslots);
			ProcessInstance pi = ProcessInstance.create(session, ptName, attrs,
					dataslotsMap, true);
			// If create returns null, the returned map keeps the values taken from the input and
			// no document cleanup happens.
			if (pi != null) {
				piName = pi.getName();
				piid = String.valueOf(pi.getID());

				instanceInfo.put("bizsite_instanceName", piName);
				instanceInfo.put("bizsite_instanceId", piid);
				// After creation, STANDALONE mode removes the collected document stores through
				// the portal service, while INTERACTION mode removes only the copied documents
				// from each store.
				if ("STANDALONE".equals(bizsoloMode)) {
					// remove the document from SRM
					PortalDocumentService.removeDocumentDS(docDSList, true);
			    } else if ("INTERACTION".equals(bizsoloMode)) {
					// remove the copied documents from SRM
			    	for (DocumentDS docDS : docDSList) 
			    		docDS.removeDocuments(); 
				} 
			}
			return instanceInfo;
		} catch (RemoteException e) {
			throw new BizSoloRuntimeException(e.getMessage());
		}
	}
	
    /**
     * Returns the mapped input slot names in Hashtable enumeration order, which is unspecified.
     * The table must have been filled by initBean with a work item or by setStartWorkstepDS.
     */
    public String[] getInputDataslotList() {
        Enumeration e = inputSlotValuesByMapping.keys();
        String[] stringArray = new String[inputSlotValuesByMapping.size()];
        int i = 0;

        while (e.hasMoreElements()) {
            stringArray[i] = (String) e.nextElement();
            i++;
        }
        return stringArray;
    }

    public String[] getOutputDataslotList() {
        Enumeration e = outputSlotValuesMapping.keys();
        String[] stringArray = new String[outputSlotValuesMapping.size()];
        int i = 0;

        while (e.hasMoreElements()) {
            stringArray[i] = (String) e.nextElement();
            i++;
        }
        return stringArray;
    }

    /**
     * Looks the slot up by mapped name. An unknown name gives null, and any other failure gives
     * BizSolo_ERR_018.
     */
    public String getInputDataslotType(String dataslotName) {
        try {
            AbstractDataSlot cd = (AbstractDataSlot) inputSlotValuesByMapping
                    .get(dataslotName);
            return (cd == null) ? null : cd.getType();
        } catch (Exception e) {
            BizSoloLog.log("BizSolo_ERR_018", e);
            throw new BizSoloRuntimeException(BizSoloLog
                    .getMessage("BizSolo_ERR_018"));
        }
    }

    public String getOutputDataslotType(String dataslotName) {
        try {
            AbstractDataSlot cd = (AbstractDataSlot) outputSlotValuesMapping
                    .get(dataslotName);
            return (cd == null) ? null : cd.getType();
        } catch (Exception e) {
            BizSoloLog.log("BizSolo_ERR_018", e);
            throw new BizSoloRuntimeException(BizSoloLog
                    .getMessage("BizSolo_ERR_018"));
        }
    }

    // Retrieve requested dataslot info from BizLogic
    public Object getInputDataslotValue(String dataslotName) {
        AbstractDataSlot cd = (AbstractDataSlot) inputSlotValuesByMapping
                .get(dataslotName);
        return (cd == null) ? null : cd.getValue();
    }

    /**
     * Returns the value of the slot held in the table. An unknown mapped name gives null.
     */
    public Object getOutputDataslotValue(String dataslotName) {
        AbstractDataSlot cd = (AbstractDataSlot) outputSlotValuesMapping
                .get(dataslotName);
        return (cd == null) ? null : cd.getValue();
    }

    // For saving dataslot values to Bizlogic locally
    public void saveDataslotToBizLogic(String dataslotName,
            Object dataslotValue, Locale locale)
            throws BizSoloRuntimeException {
        // The value is converted before the slot is fetched from the work item by dataslotName.
        // The slot is then set and saved on its own, and any failure is reported as
        // BizSolo_ERR_090.
        try {
            // Converting dataslot values to serializable form for saving
            // into BL.
            dataslotValue = returnSerializableForm(dataslotName,
                    dataslotValue, locale);
            Log.log("About to serialize dataslot: " + dataslotName
                    + " with value: " + dataslotValue, Log.DEBUG);
            AbstractDataSlot ds = wi.getDataSlot(dataslotName);
            ds.setValue(dataslotValue);
            ds.save();
            Log.log("About to save dataslot: " + dataslotName
                    + " with value: " + dataslotValue, Log.DEBUG);
        } catch (Exception e) {
            BizSoloLog.log("BizSolo_ERR_090", e);
            throw new BizSoloRuntimeException(BizSoloLog
                    .getMessage("BizSolo_ERR_090"));
        }
    }

    /**
     * Updates the cached output slot objects with the raw values, replaces each map value with its
     * serializable form, then sends the whole map to the process instance in one update call. The
     * caller's map is modified.
     */
    public void saveDataslotsToBizLogic(HashMap<String, Object> dataslotUpdates, Locale locale) throws BizSoloRuntimeException {
        try {
            Set<String> keys = dataslotUpdates.keySet();
            for (Iterator<String> i = keys.iterator(); i.hasNext();) {
                String key = i.next();
                // Keys come in as page names. The output name map translates them, falling back to
                // the key itself, to find the cached slot.
                String mappedName = mappedOutputSlotNames.get(key);
                if (mappedName == null || mappedName.length() == 0) mappedName = key;
                // Keys with no cached output slot are still converted and sent in the instance
                // update.
                if (outputSlotValuesMapping.get(mappedName) !=null) {
                    AbstractDataSlot ds = (AbstractDataSlot) outputSlotValuesMapping.get(mappedName);
                    ds.setValue(dataslotUpdates.get(key));
                }
                // Replacing the value of an existing key does not change the map's structure, so
                // the key iterator stays valid.
                dataslotUpdates.put(key, returnSerializableForm(key,dataslotUpdates.get(key), locale));
            }
            // Slot values are updated through the process instance id, not through the work item.
            ProcessInstance.updateSlotValue(session, wi.getProcessInstanceID(), dataslotUpdates);
        } catch (Exception e) {
	        throw new BizSoloRuntimeException(BizSoloLog.getMessage("BizSolo_ERR_090"), e);
	    }
    }

    /**
     * Only an assigned item can be reassigned. The exception raised for an unassigned item is
     * itself caught by the last handler and resurfaces with the BizSolo_ERR_091 message.
     */
    public void reassignWorkitem(String workitemName, String performer)
            throws BizSoloRuntimeException {
        try {
			if(!wi.isAssigned()) {
				NLog.bsl.error("Cannot reassign for available task "+ workitemName);
				throw new BizSoloRuntimeException("Cannot reassign for available task "+ workitemName);
			}else
				wi.reAssign(performer);
        } catch (RemoteException re) {
            throw new BizSoloRuntimeException(re.getMessage(), re);
        } catch (BizLogicClientException blcEx) {
            throw new BizSoloRuntimeException(blcEx.getMessage(), blcEx);
        } catch (Exception e) {
            BizSoloLog.log("BizSolo_ERR_091", e);
            throw new BizSoloRuntimeException(BizSoloLog
                    .getMessage("BizSolo_ERR_091"), e);
        }
    }

    /**
     * Assigns the current work item to the session user, logging its own name.
     */
    public void assignCrtWorkitem() throws BizSoloRuntimeException {
        assignWorkitem(null);
    }

    /**
     * An available item is assigned to the session user. An assigned item whose performer is
     * neither the session user nor someone the user is a delegate for raises BizSolo_ERR_091. Any
     * other state is left alone. workitemName only changes the name written to the log.
     */
    public void assignWorkitem(String workitemName)
            throws BizSoloRuntimeException {
        String wiName = wi.getName();
        Log.log("PAKBSB@assignWorkitem: BLSID=" + session, Log.DEBUG);
        String bizuser = wi.getProcessInstanceCreator();
		if(workitemName != null) wiName = workitemName;
		if (wi.isAvailable()) {
			Log.log("Assign unassigned workitem " + wiName + " to " + bizuser, Log.INFO);
			try {
				wi.assign(session.getUser());
			} catch (RemoteException e) {
				// RemoteException from assign is translated with the item name and user as message
				// arguments.
				throw translateException(e, new Object[] {wi.getName(),	session.getUser() } );
			}
		} else if (wi.getState() == WI_ASSIGNED) { // assigned to someone else and not delegated to this user
			if (session.getUser() != null) {
                if (!BizSoloUtil.comparePerformer(session.getUser(), wi.getPerformer())) {
                    if (!isDelegatePerformer()) {
                     throw new BizSoloRuntimeException(BizSoloLog.getMessage("BizSolo_ERR_091"));
                    }
                }
			}
		}
    }

    /**
     * Lists the resource names defined for this item's work step in the application info. Null
     * names are skipped, and any failure, including missing application info, becomes
     * BizSolo_ERR_019.
     */
    public List getResources() throws BizSoloRuntimeException {
        List retList = new ArrayList();
        try {
            wi.getName();
            String appName = wi.getProcessTemplateName();
            AppInfo appInfo = AppInfoKeeper.getAppInfo(appName);
            Map wsResources = appInfo.getWorkstepResources(wi.getWorkStepName());
            if (wsResources != null && !wsResources.isEmpty()) {
                Set keyset = wsResources.keySet();
                Iterator iter = keyset.iterator();
                while (iter != null && iter.hasNext()) {
                    String key = (String) iter.next();
                    if (key != null) {
                        retList.add(key);
                    }
                }
            }
        } catch (Exception e) {
            BizSoloLog.log("BizSolo_ERR_019", e);
            throw new BizSoloRuntimeException(BizSoloLog
                    .getMessage("BizSolo_ERR_019"));
        }
        return retList;
    }

    // completeBizSolo method used if no resources were clicked for this wi
    public void completeBizSolo(String bizuser, Map dsValues)
            throws BizSoloRuntimeException {
        completeBizSolo(bizuser, dsValues, null);
    }

    /**
     * Takes ownership first and then completes. A suspended item is refused with BizSolo_ERR_122.
     * An available item is assigned to the session user. An item held by someone else is
     * reassigned to the session user. Completion then sends resource values and slot values
     * together, only slot values, or nothing, whichever is supplied and non-empty.
     */
    public void completeBizSolo(String bizuser, Map dsValues, Hashtable resValues)
            throws BizSoloRuntimeException {
        String wiName = wi.getName();
        wi.getID();
        if (wi.isSuspended()) {
			throw new BizSoloRuntimeException("BizSolo_ERR_122", BizSoloLog.getMessage("BizSolo_ERR_122", new Object[]{wi.getName(), wi.getProcessInstanceName()}), null);
		}
        if (wi.isAvailable()) {
            // there is a chance that workitem is available
            assignCrtWorkitem();
        } else if (!BizSoloUtil.comparePerformer(session.getUser(), wi.getPerformer())) {
            // reassignWorkitem requires the assigned state, which holds here because the item is
            // neither suspended nor available on this branch.
            reassignWorkitem(wiName, session.getUser());
        }

        try {
            // Slot values are copied into a new HashMap before being handed to complete.
            if (resValues !=null && !resValues.isEmpty()) {
                // need to set all dataslot values from bizsolo to bizlogic
                wi.complete(new HashMap(dsValues), resValues);
			} else if (dsValues != null && !dsValues.isEmpty()) {
                // need to set all dataslot values from bizsolo to bizlogic
                wi.complete(new HashMap(dsValues));
            } else {
                wi.complete();
            }
		} catch (Exception e) {
			BizSoloLog.log("BizSolo_ERR_115", e);
			throw translateException(e, new Object[] {wiName});
        }
    }

    /**
     * The process instance id is returned as a decimal string, and failures become
     * BizSolo_ERR_020.
     */
    public String getPIID() throws BizSoloRuntimeException {
        try {
            return String.valueOf(wi.getProcessInstanceID());
        } catch (Exception e) {
            BizSoloLog.log("BizSolo_ERR_020", e);
            throw new BizSoloRuntimeException(BizSoloLog
                    .getMessage("BizSolo_ERR_020"));
        }
    }

    public String getPIname() throws BizSoloRuntimeException {
        try {
            return wi.getProcessInstanceName();
        } catch (Exception e) {
            BizSoloLog.log("BizSolo_ERR_017", e);
            throw new BizSoloRuntimeException(BizSoloLog
                    .getMessage("BizSolo_ERR_017"));
        }
    }

    public String getPTname() throws BizSoloRuntimeException {
        try {
            return wi.getProcessTemplateName();
        } catch (Exception e) {
            BizSoloLog.log("BizSolo_ERR_017", e);
            throw new BizSoloRuntimeException(BizSoloLog
                    .getMessage("BizSolo_ERR_017"));
        }
    }

    /**
     * A null or empty priority is replaced by the configured no-priority label.
     */
    public String getPriority() {
        if (priority == null || priority.length() == 0) {
            return SBMConf.BIZSOLO_LABEL_BIZSITE_NO_PRIORITY_DEFINED;
        }
        return priority;
    }

    public String getInstruction(Locale locale) {
        if (instruction == null || instruction.length() == 0) {
            return SBMConf
                    .getLabel(
                            "bizsolo.label.bizsite.no.instructions.defined",
                            locale);
        }
        return instruction;
    }

    /**
     * Formats the due time stored at initialisation for the given locale and zone. dueDate stays 0
     * for a bean built from a start step.
     */
    public String getDueDate(Locale locale, TimeZone timeZone) {
        return PortalDateFormatter.self().getFormattedDate(dueDate, false,
                locale, timeZone);
    }

    public String getStartDate(Locale locale, TimeZone timeZone) {
        return PortalDateFormatter.self().getFormattedDate(startDate, false,
                locale, timeZone);
    }

    /**
     * Turns a page-side mapped name back into the BizLogic slot name, checking input slots before
     * output slots. For example, "customer" mapped from slot "custName" returns "custName". A name
     * found in neither table is returned unchanged.
     */
    public String getBizLogicDSName(String BizSoloDSName)
            throws BizSoloRuntimeException {
        try {
            String BLDsName = null;
            AbstractDataSlot dataslot = null;

            // Checking for data slot in the input data slot mapping
            dataslot = (AbstractDataSlot) inputSlotValuesByMapping.get(BizSoloDSName);
            if (dataslot != null) {
                BLDsName = (String) dataslot.getName();
            } else {
                // Now find data slot in the output data slot mapping
                dataslot = (AbstractDataSlot) outputSlotValuesMapping
                        .get(BizSoloDSName);
                if (dataslot != null) {
                    BLDsName = (String) dataslot.getName();
                }
            }
            if (BLDsName == null) {
                BLDsName = BizSoloDSName;
            }
            return BLDsName;
        } catch (Exception e) {
            BizSoloLog.log("BizSolo_ERR_017", e);
            throw new BizSoloRuntimeException(BizSoloLog
                    .getMessage("BizSolo_ERR_017"));
        }
    }
    
    /**
     * Removes request and control entries from the page table, whether or not they are present, so
     * that only data slots reach the process instance.
     */
    private void preparePTdataslots(Hashtable dataslots) {
        if (dataslots.get("PAKURL") != null)
            dataslots.remove("PAKURL");
        if (dataslots.get("BizLogicSID") != null)
            dataslots.remove("BizLogicSID");
        if (dataslots.get("__adapterMode") != null)
            dataslots.remove("__adapterMode");
        if (dataslots.containsKey("APPLICATION_NAME")) {
            dataslots.remove("APPLICATION_NAME");
        }
        dataslots.remove("ptName");
        dataslots.remove("bizsite_instanceName");
        dataslots.remove("bizsite_instanceId");
        dataslots.remove("__uniqueId");
        dataslots.remove("bizsite_user");
        if (dataslots.get("bizsite_pass") != null)
            dataslots.remove("bizsite_pass");
        dataslots.remove("bizsite_priority");
        if (dataslots.containsKey("PT_NAME")) {
            dataslots.remove("PT_NAME");
        }
        if (dataslots.containsKey("__webAppName"))
            dataslots.remove("__webAppName");
        if (dataslots.containsKey("MODE"))
            dataslots.remove("MODE");
        if (dataslots.containsKey("sessionId"))
            dataslots.remove("sessionId");
        
        if (dataslots.containsKey("dataslotInputList"))
            dataslots.remove("dataslotInputList");
        if (dataslots.containsKey("dataslotOutputList"))
            dataslots.remove("dataslotOutputList");
    }

    /**
     * Returns the type/name table whose DATASLOTNAME equals dsname, or null. BLdataslots must be
     * non-null before this is called.
     */
    private Hashtable getHashDSInfo(String dsname) {
        Hashtable crtHash = null;
        for (int i = 0; i < BLdataslots.size(); i++) {
            crtHash = (Hashtable) BLdataslots.get(i);
            if (crtHash.get("DATASLOTNAME").equals(dsname))
                return crtHash;
        }
        return null;
    }

    /**
     * Converts a page value into the form BizLogic stores. Null stays null. Document values become
     * a DocumentDS or null. Otherwise the first applicable converter decides, and a value no
     * converter accepts is returned as is.
     */
    protected Object returnSerializableForm(String dataslotName,
            Object dataslotValue, Locale locale) {
        if (dataslotValue == null) {
            return null;
        }
        Log.log("Attempt to serialize dataslot: "+ dataslotName + " of value type: "
                + dataslotValue.getClass().getName(), Log.DEBUG);

        // Document values skip the converters entirely.
        if (dataslotValue instanceof DocLocator || dataslotValue instanceof DocumentDS) {
            return getDocumentDataSlot(dataslotValue);
        }

        Hashtable hashInfo = null;
        AbstractDataSlot cd = null;
        boolean isStart = false;
        // A null output table means neither initBean with a work item nor setStartWorkstepDS has
        // run, so the type info comes from BLdataslots and the converter's hash-info path is used.
        if (outputSlotValuesMapping == null) {
            // start work step use blvector as dataslot info.
            hashInfo = getHashDSInfo(dataslotName);
            isStart = true;
        } else {
            cd = (AbstractDataSlot) outputSlotValuesMapping.get(dataslotName);
        }
        try {
            // Each converter sees the value together with either the hash info or the output slot,
            // and only the first match converts it.
            for (SerializableDataManipulator dataFetcher : DATA_MANIPULATORS) {
                if (dataFetcher.isApplicable(dataslotValue, hashInfo, isStart,
                        cd)) {
                    if (isStart) {
                     return dataFetcher.getSlotFromHashInfo(dataslotName, dataslotValue, locale);
                    }
                     return dataFetcher.getSlotFromAbstractDataSlot(dataslotName, dataslotValue, locale);
                }
            }
        } catch (RuntimeException e) {
            Log.log("Error - " + e.getMessage(), Log.ERROR);
            throw e;
        }
        // Reached when no converter accepts the value.
        return dataslotValue;
    }

    /**
     * A DocLocator that has neither a folder id nor a DocumentDS gives null. A DocLocator that has
     * a DocumentDS gives that store. A bare DocumentDS is returned as is. Anything else gives
     * null.
     */
    private DocumentDS getDocumentDataSlot(Object dataslotValue) {
        // getting DocumentDS object either from portalservice or file system
        if ((dataslotValue instanceof DocLocator)
                && ((DocLocator) dataslotValue).getFolderId() == null
                && ((DocLocator) dataslotValue).getDocumentDS() == null) {
            return null;
        } else {
            if ((dataslotValue instanceof DocLocator)
                    && ((DocLocator) dataslotValue).getDocumentDS() != null) {
                return ((DocLocator) dataslotValue).getDocumentDS();
            } else {
                if (dataslotValue instanceof DocumentDS)
                    return (DocumentDS) dataslotValue;
            }
        }
        return null;
    }
    
    /**
     * An assigned item may be opened only by its performer or a delegate. An item in any other
     * state may be opened unless it is completed.
     */
    public boolean isUserAllowedToOpenAvailableWorkitem() { 
		// availabale or assigned performer  
		if (isWorkitemAssigned()) { 
			return isSessionUserIsWorkitemPerformer() || isDelegatePerformer(); 
		} 
		//available state 
		return isWorkitemCompleted()? false : true; 
	}
	
	/**
	 * Relies on getWorkitemStatus, which returns -1 when no work item is bound, so a missing item
	 * never counts as completed.
	 */
	public boolean isWorkitemCompleted() {
        return getWorkitemStatus() == WI_COMPLETED;
    }

    /**
     * Returns -1 instead of failing when no work item is loaded.
     */
    public int getWorkitemStatus() {
        if (wi == null) {
            Log.log("Unable to get WI status. Please connect first");
            return -1;
        }
        return wi.getState();
    }

    public String getWorkitemPerformer() {
        if (wi == null) {
            Log.log("Unable to get WI performer. Please connect first");
            return null;
        }
        return wi.getPerformer();
    }

    public String getSessionUser() {
        if (session == null) {
            Log.log("Invalid session. Please connect first");
            return null;
        }
        return session.getUser();
    }
	
    /**
     * Determines if the given pName represents a 
     * Process Instance or not
     */
    final static boolean isProcessInstance(String pName) {
        // For example, "Order#12" has its last '#' at index 5 and the next character "1" parses as
        // a number, so it returns true. "Order#" and "Order#x" both return false.
        if (pName == null) {
            return false;
        }
        pName = pName.trim();
        // Process Instance NODE name will always be followed by #<NUMBER>
        int indexOfHash = pName.lastIndexOf("#");

        // Only the last '#' is examined, and only the single character after it is checked.
        if (indexOfHash == -1) {
            return false;
        }
        if (indexOfHash == pName.length() - 1) {
            return false;
        }
        // next token after # should always be a numeric
        String charAfterHash = pName.substring(indexOfHash + 1, indexOfHash + 2);
        try {
             Integer.parseInt(charAfterHash);
        } catch(NumberFormatException e) {
            return false;
        }
        return true;
    }
	
	/**
	 * Returns true only when the session user differs from the performer and appears among the
	 * performer's proxy users. A missing user or performer, or any lookup failure, gives false.
	 */
	public boolean isDelegatePerformer() {
	    boolean isDelegate = false;
	    List delegatedUsers = null;
	    String user = getSessionUser();
	    String performer = getWorkitemPerformer();
	    if (user == null || performer == null)
    	    return isDelegate;
	    try { 
	        // A user who is the performer is not counted as a delegate.
	        if (!BizSoloUtil.comparePerformer(user, performer) ) {  
                Proxies p = ProxyManager.getProxies(performer);
                if (p != null) {
                    delegatedUsers = p.getProxyUserNames();
                }
                // delegatedUsers stays null when the performer has no proxies, and the comparison
                // is made with that null list.
                isDelegate = BizSoloUtil.compareDelegateUser(delegatedUsers, user);
	        }
	    } catch(Exception e) {
	        NLog.bsl.error("PAKBizSoloBean.isDelegatePerformer()",e);
	    } 
        return isDelegate;
	}
	/**
	 * Removes every cached bean for the HTTP session.
	 */
	public static void removePAKBizSoloBeanFromCache(String sessionId) {
		removePAKBizSoloBeanFromCache(sessionId, null); 
	}
	/**
	 * Drops the whole inner map for sessionId. The HttpSession argument is not read.
	 */
	public static void removePAKBizSoloBeanFromCache(String sessionId, HttpSession hsess) {
		Log.log("Removing PAKBizSoloBean from cache for session Id " + sessionId, Log.DEBUG);
		if (sessionId != null) {
			pakBizSoloBeanCache.remove(sessionId);
		} 
	} 
	
	/**
	 * Removes only the bean cached for one work item. The long id is boxed to Long, matching the
	 * keys getInstance stores.
	 */
	public static void removePAKBizSoloBeanFromCache(String httpSessionId, long wiid) {
        if (Log.isDebugEnabled())
            NLog.bsl.debugKey("BM_PW18040",
                "CleanApplicationTag.doStartTag()",
                new Object[] {wiid, httpSessionId});
	    // If no cache exists for the HTTP session, nothing happens.
	    ConcurrentHashMap bizsoloCache = pakBizSoloBeanCache.get(httpSessionId);
	    if (bizsoloCache != null && !bizsoloCache.isEmpty() ) {
	        if (bizsoloCache.containsKey(wiid)) {
	            bizsoloCache.remove(wiid);
	        }
	    }
	}
	 
    /**
     * Returns a cached bean when one exists for this HTTP session and work item, or for
     * CREATE_PI_BEAN when wiid is -1, and only if its BizLogic session id equals blSid. Otherwise
     * it builds a new bean and stores it in a fresh inner map that holds just that bean and the
     * session id. For a wiid that is neither positive nor -1, no new bean is built.
     */
    public static PAKBizSoloBean getInstance(String sessionId, String blSid, long wiid)  {
        PAKBizSoloBean pakBsBean = null;
        // blSid must be non-null whenever a cached bean is found, because equals is called on it.
        ConcurrentHashMap bsSessionCache = pakBizSoloBeanCache.get(sessionId);
        if (bsSessionCache != null) {
            if (wiid != -1) {
                if (bsSessionCache.get(wiid) != null) {             
                    Log.log("Retrieving PAKBizSoloBean from cache for session Id " + sessionId + "and workitem id " + wiid, Log.DEBUG);
                    pakBsBean = (PAKBizSoloBean)bsSessionCache.get(wiid);
                }
            } else if (wiid == -1) {
                if (bsSessionCache.get(CREATE_PI_BEAN) != null) {                        
                    Log.log("Retrieving PAKBizSoloBean from cache for session Id " + sessionId + "and workitem id " + wiid, Log.DEBUG);
                    pakBsBean = (PAKBizSoloBean)bsSessionCache.get(CREATE_PI_BEAN);
                }
            }
            // getBLSession may swap in the session from the current thread's BizManageBean before
            // the id is compared.
            if (pakBsBean != null && (blSid.equals(String.valueOf(((pakBsBean.getBLSession())).getID())))) {
                return pakBsBean;
            }
        }        
        bsSessionCache = new ConcurrentHashMap();
        // A cached bean whose session id did not match passes on its own current session id, and
        // that id is used for the new bean.
        if (pakBsBean != null)
            blSid = String.valueOf(((pakBsBean.getBLSession())).getID());
        if (wiid > 0) {
            pakBsBean = new PAKBizSoloBean(blSid, wiid);
            bsSessionCache.put(wiid, pakBsBean);
        } else if (wiid == -1) {
            pakBsBean = new PAKBizSoloBean(blSid);
            bsSessionCache.put(CREATE_PI_BEAN, pakBsBean);
        } 
        // The resulting session id is stored beside the bean, and the new inner map replaces any
        // earlier one for this HTTP session.
        bsSessionCache.put(BL_SID, blSid);
        pakBizSoloBeanCache.put(sessionId, bsSessionCache);
        return pakBsBean;
    }
    
    /**
     * Opens a new BizLogic session and registers it in the portal session cache. Any Throwable is
     * reported as BizSolo_ERR_120.
     */
    protected Session connectBizLogic(String userName, String password) throws BizSoloRuntimeException {
		Session blSession = null;
        try {
            blSession = BLClientUtil.getBizLogicServer().connect(userName, password);
            // Registering must happen before initBean, because initBean finds the session only
            // through this cache.
            BPMPortalSessionManager.self().addToCache(blSession);            
        } catch (Throwable th) {
        	BizSoloLog.log("BizSolo_ERR_120", new Object[] {userName},th);
            throw new BizSoloRuntimeException(BizSoloLog.getMessage("BizSolo_ERR_120"));
        }
        return blSession;
    }
    
    /**
     * Builds a session-only bean from user credentials. Any failure, including one inside
     * initBean, is reported as BizSolo_ERR_120 with the user name logged.
     */
    public static PAKBizSoloBean connectToBizLogic(String userName, String password) throws BizSoloRuntimeException {
		PAKBizSoloBean pakBsBean = null;
        try {
			pakBsBean = new PAKBizSoloBean(); 
			Session sess = pakBsBean.connectBizLogic(userName,password);
			// The bean is bound to the new session by its id, through the same cache lookup as the
			// other constructors.
			pakBsBean.initBean((String.valueOf(sess.getID())));
        } catch (Throwable th) {
        	BizSoloLog.log("BizSolo_ERR_120", new Object[] {userName},th);
            throw new BizSoloRuntimeException(BizSoloLog.getMessage("BizSolo_ERR_120"));
        }
        return pakBsBean;
    }
    
    /**
     * Fills the same properties and slot tables as initBean, but from the start step of template
     * ptName. There is no work item, and no due date is set.
     */
    protected void setStartWorkstepDS(String ptName) {
    	ProcessTemplate pt = null;
        Log.log("PAKBSB@initBean(wiid): using BLSID: " + session, Log.DEBUG);
        try {
        	// A template that cannot be loaded is reported as BizSolo_ERR_115 with the template
        	// name.
        	pt = ProcessTemplate.get(session, ptName);
            wst = pt.getStartWorkStep();
        } catch (Throwable th) {
            Log.log("ProcessTemplate Name, , has already been "
                    + "completed. Request ignored.", new RuntimeException(th), Log.ERROR);
            throw new BizSoloRuntimeException(BizSoloLog.getMessage(
                    "BizSolo_ERR_115", new Object[] { ptName }));
        }
        // As in initBean, slots are keyed by mapped name with the BizLogic name as fallback, and a
        // later duplicate replaces an earlier one.
        try {
            Vector inputDataslots = wst.getInputDataSlotList();
            Vector outputDataslots = wst.getOutputDataSlotList();

            // adding some properties
            priority = wst.getPriority();
            // startDate comes from the step template. dueDate keeps its earlier value.
            startDate = wst.getStartTime();
            instruction = wst.getInstruction();
            inputSlotValuesByMapping = new Hashtable();
            outputSlotValuesMapping = new Hashtable();
            mappedInputSlotNames = wst.getInputDataSlotNames();
            mappedOutputSlotNames = wst.getOutputDataSlotNames();

            if ((inputDataslots != null)
                    && (!inputDataslots.isEmpty())) {
                for (int i = 0; i < inputDataslots.size(); i++) {
                    AbstractDataSlot ds = (AbstractDataSlot) inputDataslots
                            .elementAt(i);
                    String name = ds.getName();
                    String mappedName = mappedInputSlotNames.get(name);
                    if (mappedName == null || mappedName.length() == 0) {
                        mappedName = name;
                    }
                    inputSlotValuesByMapping.put(mappedName, ds);
                }
            }
            if ((outputDataslots != null)
                    && (!outputDataslots.isEmpty())) {
                for (int i = 0; i < outputDataslots.size(); i++) {
                    AbstractDataSlot ds = (AbstractDataSlot) outputDataslots
                            .elementAt(i);
                    String name = ds.getName();
                    String mappedName = mappedOutputSlotNames.get(name);
                    if (mappedName == null || mappedName.length() == 0) {
                        mappedName = name;
                    }
                    outputSlotValuesMapping.put(mappedName, ds);
                }
            }
        } catch (Throwable th) {
            NLog.bsl.error("Error in initBean()", th);
            throw new BizSoloRuntimeException(th.getMessage());
        }
    }

    /**
     * When the current thread carries a BizManageBean with a session, that session is stored in
     * the field and returned. Otherwise the existing field value is returned.
     */
    public Session getBLSession(){
    if(PortalUtil.getBizManageThreadLocal().get()!=null&& ((BizManageBean) PortalUtil.getBizManageThreadLocal().get()).getBizLogicSession()!=null)
    	session = ((BizManageBean) PortalUtil.getBizManageThreadLocal().get()).getBizLogicSession();
			return  session;
    }
    
    /**
     * A null or blank application name is rejected with BizSoloRuntimeException before any lookup.
     */
    public String getActiveProcessTemplateName(String applicationName){
    	if(applicationName == null || applicationName.trim().isEmpty()){
    		throw new BizSoloRuntimeException("Error in getActiveProcessTemplateName(). The parameter applicationName cannot be null or empty.");
    	}
    	try{
	        // Any failure, including a missing active version, is logged and rethrown with the
	        // application name and the original message.
	        return Application.getActiveVersion(getBLSession(), applicationName).getName();
		}catch (Throwable th){
			StringBuilder msg = new StringBuilder("Error in getActiveProcessTemplateName() for application name : ").append(applicationName);
			NLog.bsl.error(msg.toString(), th);
			msg.append(" Error Message : ").append(th.getMessage());
			throw new BizSoloRuntimeException(msg.toString());
		}
    }
    /**
     * @return the outcome of comparing the user and performer of the current
     *         workitem
     */
    protected boolean isSessionUserIsWorkitemPerformer() {
        // With no session, or with no work item, the result is false.
        if (getSessionUser() != null)
            return BizSoloUtil.comparePerformer(getSessionUser(), getWorkitemPerformer());
        else
            return false;
    }
    /**
     * True only when the item state equals the assigned code. A missing work item gives -1 and so
     * false.
     */
    protected boolean isWorkitemAssigned() {
        return getWorkitemStatus() == WI_ASSIGNED;
    }
    
    /**
     * Picks a message from the deepest cause. An SBMException supplies its graceful message. A
     * missing object, or the 1548 BizLogic error, becomes BizSolo_ERR_115 formatted with args.
     * Anything else keeps the outer exception's own message. The original exception is always
     * attached as the cause.
     */
    @Override
	public BizSoloRuntimeException translateException(Exception e,Object[] args) {
		if(e == null){
			throw new IllegalArgumentException("Null exception is not allowed");
		}
		// The root cause is checked for null before its message is read.
		Throwable rootCause = ExceptionUtils.getRootCause(e); 
		if(rootCause instanceof SBMException ){
			SBMException sbmException = (SBMException) rootCause;
			return new BizSoloRuntimeException(sbmException.getGracefulMessage(), e);
		} else if(rootCause instanceof ObjectNotFoundException ||
				(rootCause != null && rootCause.getMessage() != null
						&& rootCause.getMessage().contains(BIZLOGIC_EXCEPTION_1548))){
			// args fills the BizSolo_ERR_115 template, for example with the work item name from
			// completeBizSolo.
			return new BizSoloRuntimeException("BizSolo_ERR_115",BizSoloLog.getMessage("BizSolo_ERR_115",args), e);
		} else {
			return new BizSoloRuntimeException(e.getMessage(), e);
		}
	}
}

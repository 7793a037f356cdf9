/*
 * Writes property values into a work item's output dataslots and completes the item. commit builds
 * a locale and requires workitemName and BizLogicSID; a missing bizsite_user only logs a warning.
 * It gets the session's PAKBizSoloBean and refuses completed items, and items assigned to another
 * user who is not a delegate. It maps each output dataslot to its BizLogic name with a value
 * converted by returnSerializableForm, and collects "resources." properties separately.
 * completeBizSolo is then called with or without those resources. Success returns 1, and a missing
 * input or a failure outside BizSite adapter mode returns -1.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.Server.BizSoloLog;
import com.pelvinor.BizSolo.util.BizSoloUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class PAKSetDS extends GenericAction {
    @Override
    public int commit() throws Exception {
        Map dsValues = new HashMap();
        Hashtable resValues = new Hashtable();

        String workitemName = getPropString("workitemName");
        long workitemId = getPropLong("workitemId");
        String httpSessionId = getPropString("sessionId");
        String blsid = getPropString("BizLogicSID");
        String bizsiteUser = getPropString("bizsite_user");

        String localeCountry = getPropString("localeCountry");
        String localeLanguage = getPropString("localeLanguage");
        String localeVariant = getPropString("localeVariant");
        Locale locale = null;
        // With none of the locale parts set the JVM default is used; otherwise each missing part
        // becomes an empty string.
        if (localeCountry == null && localeLanguage == null &&
                localeVariant == null) {
            locale = Locale.getDefault();
        } else {
            locale = new Locale(localeLanguage == null ? "" : localeLanguage,
                    localeCountry == null ? "" : localeCountry,
                    localeVariant == null ? "" : localeVariant);
        }

        if (workitemName == null) {
            setError("Invalid workitemName");
            return -1;
        }

        if (blsid == null) {
            String msg = "No BizLogic connection information " +
                    "received. Aborting ...";
            Log.log(msg, Log.ERROR);
            setError(msg);
            return -1;
        }

        // A null user is not rejected here; it is passed as is to completeBizSolo.
        if (bizsiteUser == null) {
            Log.log("PAKSetDs: null BizSite User", Log.WARN);
        }

        try {
            Log.log("PAKSetDs: Retrieving pakBean sessionId=" + httpSessionId +
                    " BLSID=" + blsid + " Workitem Id= " + workitemId,
                    Log.DEBUG);

            PAKBizSoloBean pakbean = PAKBizSoloBean.getInstance
                    (httpSessionId, blsid, workitemId);

            // Completed items, and items assigned to a different non-delegate user, are refused; a
            // null session user skips the performer comparison.
            if ((pakbean.getWorkitemStatus() ==
                    PAKBizSoloBean.WI_ASSIGNED &&
                    (pakbean.getSessionUser() != null &&
                            !BizSoloUtil.comparePerformer(pakbean.getSessionUser(),
                            pakbean.getWorkitemPerformer()))
                    && !pakbean.isDelegatePerformer())
                    || pakbean.getWorkitemStatus() ==
                    PAKBizSoloBean.WI_COMPLETED) {
                String error = pakbean.getWorkitemStatus() ==
                        PAKBizSoloBean.WI_COMPLETED ?
                        workitemName + " task has been already completed." :
                        workitemName +
                                " task has been already assigned to " +
                                pakbean.getWorkitemPerformer() + ".";
                setPropString("error", error);
                BizSoloLog.log("BizSolo_ERR_091", new Exception(error));
                throw new BizSoloRuntimeException(BizSoloLog.getMessage
                        ("BizSolo_ERR_091"));
            }

            String[] dso = pakbean.getOutputDataslotList();
            for (int i = 0; i < dso.length; i++) {
                String dsname = dso[i];
                Log.log("PAKSetDS Output: " + dsname + " , value: " +
                        pakbean.getOutputDataslotValue(dso[i]));
                // An output dataslot with no property of the same name still gets an entry with a
                // null value; HashMap accepts the null.
                Object value = null;
                if (getAllNames().contains(dsname)) {
                    value = getPropObject(dsname);
                    value = pakbean.returnSerializableForm(dsname, value,
                            locale);
                }
                // Entries are keyed by the BizLogic dataslot name, not by the property name.
                dsValues.put(pakbean.getBizLogicDSName(dsname), value);
            }
            Vector resources = getAllNames();
            String prefix = "resources.";
            if (resources != null && !resources.isEmpty()) {
                for (int i = 0; i < resources.size(); i++) {
                    String res = (String)resources.get(i);
                    if (res != null && res.length() != 0) {
                        // Matching uses indexOf, and the key is the trimmed name with its first
                        // prefix.length() characters removed, so "resources.budget" is stored as
                        // "budget"; a null property value makes Hashtable.put throw into the
                        // generic catch.
                        if (res.indexOf(prefix) != -1) {
                            Object value = getPropObject(res);
                            resValues.put(res.trim().substring(prefix.length())
                                    , value);
                        }
                    }
                }
            }

            // resValues is never null, so this only chooses the completeBizSolo overload by
            // whether any resource property was found.
            if (resValues != null && !resValues.isEmpty()) {
                pakbean.completeBizSolo(bizsiteUser, dsValues, resValues);
            } else {
                pakbean.completeBizSolo(bizsiteUser, dsValues);
            }
        }
        catch (BizSoloRuntimeException bizSoloEx) {
            throw bizSoloEx;
        } catch (Exception ex) {
            // Refusals were rethrown above; other errors are rethrown only in BizSite adapter
            // mode, otherwise recorded with setError.
            String mode = getPropString("__adapterMode");
            Log.log("PAKSetDS mode: " + mode, ex, Log.ERROR);
            setError(ex.toString());
            if ("BizSite".equalsIgnoreCase(mode)) {
                // User entered BS URL
                // need to throw the stack up
                throw ex;
            } else {
                return -1;
            }
        }
        return 1;
    }
}

/*
 * Reassigns a work item to a new performer. commit requires the BizLogic session id, workitemName,
 * performer and bizsite_user, and returns -1 with setError for the first one missing. It then gets
 * the session's PAKBizSoloBean for the work item and allows reassignment only when the item is
 * assigned to the session user or the user is a delegate. Refusals set the error property, log
 * BizSolo_ERR_091 and throw BizSoloRuntimeException with that key's message. Other exceptions are
 * rethrown in BizSite adapter mode and return -1 otherwise, and success returns 0.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.Server.BizSoloLog;

public class PAKReassignWI extends GenericAction {
    @Override
    public int commit() throws Exception {
        String blSID = getPropString("BizLogicSID");
        String workitemName = getPropString("workitemName");
        long workitemId = getPropLong("workitemId");
        String httpSessionId = getPropString("sessionId");
        String performer = getPropString("performer");
        String bizsiteUser = getPropString("bizsite_user");

        if (blSID == null) {
            String msg = "PAKReassignWI: No BizLogic connection information received. Aborting ...";
            Log.log(msg, Log.ERROR);
            setError(msg);
            return -1;
        }

        Log.log("PAKReassignWI: got BLSID: " + blSID, Log.DEBUG);

        if (workitemName == null) {
            Log.log("null workitemname");
            setError("Invalid workitemName");
            return -1;
        }

        if (performer == null) {
            Log.log("Null new performer");
            setError("Invalid new performer");
            return -1;
        }

        if (bizsiteUser == null) {
            Log.log("Null bizsite user");
            setError("null bizsite user");
            return -1;
        }

        try {
            PAKBizSoloBean pakbean = PAKBizSoloBean.getInstance
                    (httpSessionId, blSID, workitemId);
            // Any status other than assigned or available is refused here, with a separate message
            // for completed items.
            if (pakbean.getWorkitemStatus() != PAKBizSoloBean.WI_ASSIGNED
                    && pakbean.getWorkitemStatus() !=
                    PAKBizSoloBean.WI_AVAILABLE) {
                String error = "";
                if (pakbean.getWorkitemStatus() == PAKBizSoloBean.WI_COMPLETED) {
                    error = workitemName + " task has been already completed.";
                } else {
                    error = workitemName +
                            " task has been already assigned to " +
                            pakbean.getWorkitemPerformer() + ".";
                }
                setPropString("error", error);
                BizSoloLog.log("BizSolo_ERR_091", new Exception(error));
                throw new BizSoloRuntimeException(BizSoloLog.getMessage
                        ("BizSolo_ERR_091"));
            }
            // Available items are refused as well, so only assigned items get past this check.
            if (pakbean.getWorkitemStatus() == PAKBizSoloBean.WI_AVAILABLE) {
                String error = "Cannot reassign available task " + workitemName;
                setPropString("error", error);
                BizSoloLog.log("BizSolo_ERR_091", new Exception(error));
                throw new BizSoloRuntimeException(BizSoloLog.getMessage
                        ("BizSolo_ERR_091"));
            } else if (pakbean.getWorkitemStatus() !=
                    PAKBizSoloBean.WI_ASSIGNED ||
                    pakbean.getSessionUser() == null ||
                    !pakbean.getSessionUser().equals
                            (pakbean.getWorkitemPerformer())
                    && !pakbean.isDelegatePerformer()) {
                // Since && binds tighter than ||, this point is reached when the session user is
                // null, or differs from the performer by exact string equality and is not a
                // delegate.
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
            Log.log("PAKReassignWI: Reassigning " +
                    workitemName + " from " +
                    bizsiteUser + " to " + performer, Log.DEBUG);
            // bizsiteUser is checked and logged, but only workitemName and the new performer are
            // passed to the bean.
            pakbean.reassignWorkitem(workitemName, performer);
        }
        catch (BizSoloRuntimeException bizSoloEx) {
            throw bizSoloEx;
        } catch (Exception ex) {
            // The rethrow decision reads __adapterMode; in any other mode the exception text goes
            // to setError and commit returns -1.
            String mode = getPropString("__adapterMode");
            Log.log("PAKReassign Exception using mode: " + mode, ex,
                    Log.ERROR);
            setError(ex.toString());
            if ("BizSite".equalsIgnoreCase(mode)) {
                // User entered BS URL
                // need to throw the stack up
                throw ex;
            } else {
                return -1;
            }
        }
        return 0;
    }
}

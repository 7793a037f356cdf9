/*
 * Workflow action whose commit reassigns a work item to a new performer, reading every input from
 * the action's properties. It returns -1 with an error set when the BizLogic session id, work item
 * name, performer or site user is missing. It then looks up the item through PAKBizSoloBean and
 * reassigns only an assigned item whose performer is the session user, or when the session user is
 * a delegate. Every other outcome stores an error property and throws BizSoloRuntimeException.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.Server.BizSoloLog;

public class PAKReassignWI extends GenericAction
{

  public int commit()
    throws Exception
  {
    String bizLogicSID = getPropString("BizLogicSID");
    String workitemName = getPropString("workitemName");
    long workitemId = getPropLong("workitemId");
    String sessionId = getPropString("sessionId");
    String performer = getPropString("performer");
    String bizsiteUser = getPropString("bizsite_user");
    String msg;
    if (bizLogicSID == null)
    {
      msg = "PAKReassignWI: No BizLogic connection information received. Aborting ...";

      // Level 4 is Log.ERROR; setError records the message on the action before the -1 return.
      Log.log(msg, 4);
      setError(msg);
      return -1;
    }
    Log.log("PAKReassignWI: got BLSID: " + bizLogicSID, 1);

    if (workitemName == null)
    {
      Log.log("null workitemname");
      setError("Invalid workitemName");
      return -1;
    }

    if (performer == null)
    {
      Log.log("Null new performer");
      setError("Invalid new performer");
      return -1;
    }

    if (bizsiteUser == null)
    {
      Log.log("Null bizsite user");
      setError("null bizsite user");
      return -1;
    }

    try
    {
      PAKBizSoloBean pak = PAKBizSoloBean.getInstance(sessionId, 
        bizLogicSID, workitemId);

      // An available item is rejected outright inside this block, so only WI_ASSIGNED reaches the
      // performer check below.
      if ((pak.getWorkitemStatus() == PAKBizSoloBean.WI_ASSIGNED) || 
        (pak.getWorkitemStatus() == PAKBizSoloBean.WI_AVAILABLE))
      {
        if (pak.getWorkitemStatus() == PAKBizSoloBean.WI_AVAILABLE)
        {
          msg = "Cannot reassign available task " + workitemName;
          setPropString("error", msg);
          BizSoloLog.log("BizSolo_ERR_091", new Exception(msg));
          throw new BizSoloRuntimeException(BizSoloLog.getMessage("BizSolo_ERR_091"));
        }

        if (pak.getWorkitemStatus() == PAKBizSoloBean.WI_ASSIGNED)
        {
          // Requires a known session user who either is the current performer or is flagged as a
          // delegate; bizsiteUser appears only in the log line.
          if ((pak.getSessionUser() != null) && 
            (pak.getSessionUser().equals(pak.getWorkitemPerformer()) || 
            (pak.isDelegatePerformer())))
          {
            Log.log("PAKReassignWI: Reassigning " + workitemName + 
              " from " + bizsiteUser + " to " + performer, 
              1);
            pak.reassignWorkitem(workitemName, performer);
            return 0;
          }

          if (pak.getWorkitemStatus() == PAKBizSoloBean.WI_COMPLETED)
            msg = workitemName + " task has been already completed.";
          else {
            msg = workitemName + " task has been already assigned to " + 
              pak.getWorkitemPerformer() + ".";
          }
        }
        else if (pak.getWorkitemStatus() == PAKBizSoloBean.WI_COMPLETED)
        {
          msg = workitemName + " task has been already completed.";
        }
        else {
          msg = workitemName + " task has been already assigned to " + 
            pak.getWorkitemPerformer() + ".";
        }
      }
      else if (pak.getWorkitemStatus() == PAKBizSoloBean.WI_COMPLETED)
      {
        msg = workitemName + " task has been already completed.";
      }
      else {
        msg = workitemName + " task has been already assigned to " + 
          pak.getWorkitemPerformer() + ".";
      }

      // All paths that do not reassign end here: the item-specific message goes into the error
      // property and the log, while the thrown exception carries the catalogued BizSolo_ERR_091
      // text instead.
      setPropString("error", msg);
      BizSoloLog.log("BizSolo_ERR_091", new Exception(msg));
      throw new BizSoloRuntimeException(BizSoloLog.getMessage("BizSolo_ERR_091"));
    }
    catch (BizSoloRuntimeException pe) {
      // Rethrown unchanged so the rejections above are not caught by the generic handler below and
      // turned into a -1 return.
      throw pe;
    }
    catch (Exception e) {
      // Any other failure is logged together with the adapter mode; in BizSite mode it propagates,
      // otherwise commit falls through to return -1.
      String MODE = getPropString("__adapterMode");

      Log.log("PAKReassign Exception using mode: " + MODE, e, 4);
      setError(e.toString());

      if ("BizSite".equalsIgnoreCase(MODE))
      {
        throw e;
      }
    }

    return -1;
  }
}

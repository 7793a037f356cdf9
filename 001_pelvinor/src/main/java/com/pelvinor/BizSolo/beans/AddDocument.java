package com.pelvinor.BizSolo.beans;

/**
 * Adds a document to a specified doc dataslot.
 */

public class AddDocument extends GenericAction {

  /** Adding a document is successful **/
  public static final int SUCCESS = 0;

  /** Adding a document failed **/
  public static final int FAILURE = -1;

  /**
   * Before this method is invoked, set ptName, bizsite_instanceName docDsName
   * and filePath properties. Uploads the file through DocumentAPI.
   * 
   * @return { @link #SUCCESS} if adding the document succeeded, { @link #FAILURE}
   *         otherwise.
   */
  public int commit() {
    // All four properties are required. The first null one is logged at level 4 and FAILURE is
    // returned before any upload is attempted.
    String appName = getPropString("ptName");
    String instanceId = getPropString("bizsite_instanceName");
    String dsName = getPropString("docDsName");
    String filePath = getPropString("filePath");

    if (appName == null) {
      Log.log("AddDocument: null appName", 4);
      return FAILURE;
    }
    if (instanceId == null) {
      Log.log("AddDocument: null instanceId", 4);
      return FAILURE;
    }
    if (dsName == null) {
      Log.log("AddDocument: null docDsName", 4);
      return FAILURE;
    }
    if (filePath == null) {
      Log.log("AddDocument: null filePath", 4);
      return FAILURE;
    }

    // The boolean from DocumentAPI.uploadDoc maps to SUCCESS (0) or FAILURE (-1).
    return (DocumentAPI.uploadDoc(appName, instanceId, dsName, filePath)) ? SUCCESS
        : FAILURE;
  }
}

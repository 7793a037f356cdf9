/*
 * Uploads a file into a document data slot of a process instance. commit reads the template name,
 * instance id, slot name and file path from the action's properties. It then passes them to
 * DocumentAPI.uploadDoc and maps the result to SUCCESS or FAILURE.
 */
package com.pelvinor.BizSolo.beans;

public class AddDocument extends GenericAction {
	
	public static final int SUCCESS = 0;
	public static final int FAILURE = -1;
	
	public AddDocument() { }
	
	public int commit() {
		
		String appName = getPropString("ptName");
		String instanceId = getPropString("bizsite_instanceName");
		String docDsName = getPropString("docDsName");
		String filePath = getPropString("filePath");

		// The checks run in this order, so only the first null property is logged before FAILURE
		// is returned.
		if(appName == null) {
			Log.log("AddDocument: null appName", Log.ERROR);
			return FAILURE;
		} else if(instanceId == null) {
			Log.log("AddDocument: null instanceId", Log.ERROR);
			return FAILURE;
		} else if(docDsName == null) {
			Log.log("AddDocument: null docDsName", Log.ERROR);
			return FAILURE;
		} else if(filePath == null) {
			Log.log("AddDocument: null filePath", Log.ERROR);
			return FAILURE;
		}
		
		boolean success = DocumentAPI.uploadDoc(appName, instanceId, docDsName, filePath);
		return success ? SUCCESS : FAILURE;
	} // commit
} // AddDocument

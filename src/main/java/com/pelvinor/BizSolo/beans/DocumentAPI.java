/*
 * Moves dataslot documents between this process and a document server at the configured base URL,
 * and copies or deletes them directly under the configured document root. The upload overloads
 * narrow step by step: a file path is opened as a stream, the names are hex-encoded into a
 * DocReceiver URL, and the last overload posts the bytes as a hand-built multipart body.
 * prepareDocUrl builds a DocSender URL that getDocLocator parses back into a DocLocator, and the
 * renameDocDir variants ask the server to move a directory and read its one-line answer. Dataslot
 * names carry the bizsite_dataslot_ prefix in upload and download URLs and in transferDoc's
 * directories.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.Server.BizSoloLog;
import com.pelvinor.BizSolo.Server.URLHexCoder;
import com.pelvinor.BizSolo.Server.Util;
import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DocumentAPI {
	public DocumentAPI() {
	}

	public static boolean uploadDoc(String appName, String instanceId,
			String docDsName, String filePath) {
		boolean uploadStatus = false;
		String fileName = Util.extractFileName(filePath);
		Log.log("uploadDocument: fileName="+fileName,Log.DEBUG );
		InputStream is = null ;
		try {
			is = new BufferedInputStream(new FileInputStream(filePath));
			// The innermost overload closes the stream only after a complete send, so this finally
			// is what closes it when sending fails early.
			uploadStatus = uploadDoc(appName, instanceId, docDsName, is, fileName);
		} catch (Exception ex) {
			Log.log(ex.getMessage(), ex,Log.ERROR);
		} finally {
		  try {
		    if (null != is)
		      is.close();
		  } catch (IOException e) {
		    // We really do not care
		  }
		}
		return uploadStatus;
	}

	/**
	 * overloading method.  
	 * params are change to generic InputStream
	 * instead of specific FileInputStream
	 */
	public static boolean uploadDoc(String appName, String instanceId,
			String docDsName, InputStream is, 
			String fileName) {
		boolean uploadStatus = false;
		try {
		  // Each value is hex-encoded by URLHexCoder, giving
		  // base/BizSite.DocReceiver/pt=…/pi=…/ds=bizsite_dataslot_…/doc=…; only the prefix stays
		  // unencoded.
		  StringBuffer sb = new StringBuffer(SBMConf.BIZSOLO_DOC_SERVER_URL);
		  sb.append("/BizSite.DocReceiver");
		  sb.append("/pt=");
		  sb.append(URLHexCoder.encode(appName));
		  sb.append("/pi=");
		  sb.append(URLHexCoder.encode(instanceId));
		  sb.append("/ds=");
		  sb.append("bizsite_dataslot_");
		  sb.append(URLHexCoder.encode(docDsName));
		  sb.append("/doc=");
		  sb.append(URLHexCoder.encode(fileName));
		  String connectString = sb.toString();
		  uploadStatus = uploadDoc(connectString, is, fileName);
		} catch (Exception ex) {
			Log.log(ex.getMessage(), ex,Log.ERROR);
		}
		return uploadStatus;
	}
	
	/**
	 * overloading method.  
	 * params are change to generic InputStream
	 * instead of specific FileInputStream
	 */
	static boolean uploadDoc(String connectString, InputStream is, String fileName) {
		// Returns true whenever no exception occurs; the server's reply is only written to the
		// debug log, not inspected.
		try {
		    URL url = new URL(connectString);
		    // Prepare the connection
		    URLConnection urlConn = url.openConnection();
		    // setting the requestProperty ContentType
		    urlConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=AaB03x");

		    // Send the file to the URL 
		    urlConn.setUseCaches(false);
		    // For an HTTP URL, enabling output turns the default GET into a POST that carries the
		    // body.
		    urlConn.setDoInput(true);
		    urlConn.setDoOutput(true);
		    OutputStream out = urlConn.getOutputStream();
		    
		    String tmp = "--AaB03x\r\n";
		    byte b[] = new byte[288];
		    b = tmp.getBytes();
		    out.write(b);
		    // The form field is named files; the file name is inserted as given, and getBytes uses
		    // the platform default charset.
		    tmp = "Content-Disposition: form-data; name=\"files\"; filename=\""+ fileName + "\"\r\n";
		    b = tmp.getBytes();
		    out.write(b);
		    tmp = "Content-Type: application/octet-stream\r\n\r\n";
		    b = tmp.getBytes();
		    out.write(b);
		    int count = 0;
		    byte bytes[] = new byte[256];
		    // With a non-empty buffer read never returns 0, so the loop ends only at end of
		    // stream.
		    while ((count = is.read(bytes)) > 0) {
		      out.write(bytes, 0, count);
		    }
		    out.write("\r\n--AaB03x--\r\n".getBytes());
		    is.close();

		    out.flush();
		    out.close();
		    // Reading the response completes the exchange; for an HTTP error status getInputStream
		    // throws and the method returns false.
		    BufferedReader inStream = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
		    String inputLine;
		    while ((inputLine = inStream.readLine()) != null)
		      Log.log(inputLine,Log.DEBUG);
		    inStream.close();
		} catch (Exception ex) {
		  Log.log(ex.getMessage(), ex,Log.ERROR);
		  return false;
		}
		return true;
	}
	
	/**
	 * Old app and instance go in the path, the new instance in the query; any exception becomes a
	 * BizSoloRuntimeException, so false means only that the server answered with neither DONE nor
	 * a directory-not-found line.
	 */
	public static boolean renameDocDir(String instanceId, 
                                     String newInstanceId,
                                     String appName) {
		boolean success = false;
		try {
		  StringBuffer sb = new StringBuffer();
		  sb.append(SBMConf.BIZSOLO_DOC_SERVER_URL);
		  sb.append("/BizSite.DocPIChanger/pt=");
		  sb.append(URLHexCoder.encode(appName));
		  sb.append("/pi=");
		  sb.append(URLHexCoder.encode(instanceId));
		  sb.append("?pi=");
	    sb.append(URLHexCoder.encode(newInstanceId));
		  String docURL = sb.toString();
		  success = readUrl(docURL);
		} catch (Exception e) {
		  BizSoloLog.log("BizSolo_ERR_018", e);
		  throw new BizSoloRuntimeException(BizSoloLog.getMessage("BizSolo_ERR_018"));
		} 
		return success;
	}

	/**
	 * Same request scoped to one dataslot, also able to change the application and dataslot names;
	 * the dataslot name here is sent without the bizsite_dataslot_ prefix.
	 */
	public static boolean renameDocDir(String instanceId, 
                                     String newInstanceId,
                                     String appName,
                                     String newAppName,
                                     String dsName,
                                     String newDsName) {
	  StringBuffer docURL = new StringBuffer();
    boolean success = false;
    try {
      docURL.append(SBMConf.BIZSOLO_DOC_SERVER_URL);
      docURL.append("/BizSite.DocPIChanger/pt=");
      docURL.append(URLHexCoder.encode(appName));
      docURL.append("/pi=");
      docURL.append(URLHexCoder.encode(instanceId));
      docURL.append("/ds=");
      docURL.append(URLHexCoder.encode(dsName));
      docURL.append("?pi=");
      docURL.append(URLHexCoder.encode(newInstanceId));
      docURL.append("&pt=");
      docURL.append(URLHexCoder.encode(newAppName));
      docURL.append("&ds=");
      docURL.append(URLHexCoder.encode(newDsName));
		  success = readUrl(docURL.toString());        
    } catch (Exception e) {
      BizSoloLog.log("BizSolo_ERR_018", e);
      throw new BizSoloRuntimeException(BizSoloLog.getMessage("BizSolo_ERR_018"));
    }
    return success;
	}

	/**
	 * Only the first response line counts: DONE in any case means success, a line containing
	 * Directory not found is also success, and anything else is logged and yields false.
	 */
	private static boolean readUrl(String docURL) throws IOException {
		boolean success;
		URL url = new URL(docURL);
		URLConnection urlConn = url.openConnection();
		try(InputStream is=urlConn.getInputStream();
			BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(is));){
			String line=bufferedReader.readLine();
	        if ("DONE".equalsIgnoreCase(line)) {
	            success = true;
	        } else if (line.indexOf("Directory not found") != -1) {
	            Log.log(line);
	            success = true; 
	        } else {
	            Log.log(line);
	            success = false;
	        }		
		}
        
		return success;
	}
	
	public static String prepareDocUrl(String instanceId, String appName, String docDSname){
		String docURL = null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(SBMConf.BIZSOLO_DOC_SERVER_URL).append("/BizSite.DocSender/pt=");
			sb.append(URLHexCoder.encode(appName));
			sb.append("/pi=").append(URLHexCoder.encode(instanceId));
			sb.append("/ds=").append("bizsite_dataslot_").append(URLHexCoder.encode(docDSname));
			docURL = sb.toString();
		} catch (Exception e) {
			BizSoloLog.log("BizSolo_ERR_018", e);
			throw new BizSoloRuntimeException(BizSoloLog.getMessage("BizSolo_ERR_018"));
		}
		return docURL;
	}
	
	public static String prepareDocUrl(DocLocator locator){
		return prepareDocUrl(locator.getInstanceId(),
				             locator.getAppName(),
				             locator.getDsName());
	}
	
	/**
	 * Splits on the markers in order: pt runs from /pt= to /pi=, pi from /pi= to
	 * /ds=bizsite_dataslot_, and ds to the end; for
	 * base/BizSite.DocSender/pt=X/pi=Y/ds=bizsite_dataslot_Z the parts are X, Y and Z before
	 * decoding.
	 */
	public static DocLocator getDocLocator(String url){
		String ptLocator = "/pt=";
		String piLocator = "/pi=";
		String dsLocator = "/ds=bizsite_dataslot_";
		String hexPt = null;
		String hexPi = null;
		String hexDs = null;
		int startIndex = -1;
		int endIndex = -1;
		DocLocator locator = null;
		
		// A null URL or a missing marker leaves the later parts null; decoding still runs, and
		// null is returned only if it throws.
		if (url != null) {
			startIndex = url.indexOf(ptLocator);
			if (startIndex == -1) {
				// Not a URL to a document.
				Log.log("Invalid URL: " + url + ".  pt not found");
			} else {
				endIndex = url.indexOf(piLocator);
				if (endIndex == -1) {
					Log.log("Invalid URL: " + url + ".  pi not found");
				} else {
					hexPt = url.substring(startIndex + ptLocator.length(),endIndex);
					
					startIndex = endIndex + piLocator.length();
					endIndex = url.indexOf(dsLocator);
					if (endIndex == -1){
						Log.log("Invalid URL: "+ url + ".  ds not found");
					} else {
						hexPi = url.substring(startIndex, endIndex);
						
					  startIndex = endIndex + dsLocator.length();
					  endIndex = url.length();
					  hexDs = url.substring(startIndex, endIndex);
					}
				}
			}
		}

		try{
		  ptLocator = URLHexCoder.decode(hexPt);
		  piLocator = URLHexCoder.decode(hexPi);
		  dsLocator = URLHexCoder.decode(hexDs);
		  locator = new DocLocator(ptLocator, piLocator, dsLocator);
		}catch(Exception ex){
		  Log.log("Error while decoding locator values.", ex,Log.ERROR);
		}

		return locator;
	}
	
	public static boolean transferDoc(String appNameSrc, String instIdSrc, String dsNameSrc,
			String appNameDest, String instIdDest, String dsNameDest){
		DocLocator docSrc = new DocLocator(appNameSrc,instIdSrc,dsNameSrc);
		DocLocator docDest = new DocLocator(appNameDest,instIdDest,dsNameDest);
		return transferDoc(docSrc,docDest);
	}
	
	/**
	 * Moves the destination's existing plain files into a webapp_backup subdirectory, then copies
	 * the source's plain files in; subdirectories are never copied, and the backup is itself
	 * skipped as a directory.
	 */
	public static boolean transferDoc(DocLocator docSrc, DocLocator docDest){
		boolean status = true;
		String docRoot = SBMConf.SBM_DOCSERVICE_FILESERVICE_DOCUMENTROOT;
		String srcAppDirStr = docRoot + File.separator + docSrc.getAppName() + File.separator + docSrc.getInstanceId() + 
		                      File.separator + "bizsite_dataslot_" + docSrc.getDsName();
		File srcAppDirFile = new File(srcAppDirStr);
		String destAppDirStr = docRoot + File.separator + docDest.getAppName() + File.separator + docDest.getInstanceId() + 
                               File.separator + "bizsite_dataslot_" + docDest.getDsName();
		File destAppDirFile = new File(destAppDirStr);
		
		String backupDir = destAppDirStr + File.separator + "webapp_backup";
		File backupDirFile = new File(backupDir);
		if(destAppDirFile.exists() ){
			if(!backupDirFile.exists() )
			  backupDirFile.mkdirs();

			File localFileList[] = destAppDirFile.listFiles();
	    for (int i = 0; i < localFileList.length; i++) {
	      File crtFile = localFileList[i];
	      if (!crtFile.isDirectory()) {
	        StringBuffer filename = new StringBuffer(backupDir)
	                .append(File.separator).append(crtFile.getName())
	                ;
	        
	        if (Log.isDebugEnabled())
	          Log.log("DocTransfer: Backup " + crtFile.getName() + " to: " + backupDir, Log.DEBUG);
	        
	        //move local copy of the file
	        crtFile.renameTo(new File(filename.toString()) );
	      }
	    }
		} else {
			destAppDirFile.mkdirs();
		}
		
    // A missing source directory yields no files, so the result is true and only the backup is
    // removed.
    File localFileList[] = srcAppDirFile.isDirectory() ? srcAppDirFile.listFiles() : new File[0];
    
    for (int i = 0; i < localFileList.length; i++) {
      File crtFile = localFileList[i];
      if (!crtFile.isDirectory()) {
        StringBuffer filename = new StringBuffer(destAppDirStr)
                         .append(File.separator).append(crtFile.getName())
                         ;

        if (Log.isDebugEnabled())
          Log.log("DocTransfer: Transferring " + crtFile.getName() + " to: " + destAppDirStr, Log.DEBUG);

        //copy the file to the destination
        status = Util.copyFile(crtFile, new File(filename.toString())) && status;
      }
    }
    
    // The backup is deleted only when every copy succeeded, so after a failure the previous files
    // remain in webapp_backup.
    if(status){
    	status = Util.deleteFile(backupDirFile);
    }
		return status;
	}

	/**
	 * Deletes the whole instance directory, covering every dataslot of that instance; the
	 * locator's dataslot name is not used.
	 */
	public static boolean cleanDoc(DocLocator locator){
		boolean status = true;
		String docRoot = SBMConf.SBM_DOCSERVICE_FILESERVICE_DOCUMENTROOT;
		String dirStr = docRoot + File.separator + locator.getAppName() + File.separator + locator.getInstanceId();
		File dirFile = new File(dirStr);
		status = Util.deleteFile(dirFile);
		return status;
		}

}

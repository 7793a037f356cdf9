/*
 * Static facade for managing generated applications. It lists template directories, lists and
 * registers installed apps through a shared ApplicationManager, builds their URLs, and drives
 * install and uninstall through ProcesGenerator. The manager and HTTP alias are set once in a
 * static block, and every manager call depends on that block having succeeded. Install runs the
 * generator and then registers the app with the returned start URL; uninstall runs the generator
 * and then unregisters the app. The class also supplies the request-parameter helpers used by the
 * beans' doReqProcessing.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.Server.BizSoloLog;
import com.pelvinor.BizSolo.Server.GeneratorStatus;
import com.pelvinor.BizSolo.Server.ProcesGenerator;
import com.pelvinor.common.appinfo.AppInfo;
import com.pelvinor.common.appinfo.WebAppInfoKeeper;
import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class BizSoloAPI {
  static String BizSoloServerHTTPAlias = null;
  static ApplicationManager appMgr = null;
  
  static{
    try{
      appMgr = ApplicationManagerFactory.getAppManager();
      BizSoloServerHTTPAlias = SBMConf.BIZSOLO_HTTP_ALIAS + "/";
    }catch(Exception e){
      e.printStackTrace();
    }   
  }

  
  // returns the templates that are not yet installed as applications
  public static String[] getBizSoloFileList () throws BizSoloRuntimeException{
    try{
      File dir = new File(SBMConf.BIZSOLO_ROOT);
      String[] dirList = dir.list();
      // Returns null when the root cannot be listed, and an empty array when no entry qualifies.
      if (null == dirList) return null;
      
      Vector vecList = new Vector();
      // An entry counts only if ROOT/name/WEB-INF/template/name.<extension> exists and no app with
      // that name is installed.
      for (int index = 0; index < dirList.length; index++){
        StringBuffer templatePath = new StringBuffer(dir.toString());
        templatePath.append(File.separator).append(dirList[index]).append(File.separator);
        templatePath.append("WEB-INF").append(File.separator).append("template").append(File.separator);
        templatePath.append(dirList[index]).append(".").append(SBMConf.BIZSOLO_PT_EXTENSION);
        
        File aFile = new File(templatePath.toString());
        if (aFile.exists()){
          // need to check if the corresponding app exists
          if (!appMgr.isAppInstalled(dirList[index])) 
            vecList.addElement(dirList[index]);
        }
      }
      String[] files = new String[vecList.size()];
      for (int index = 0; index < vecList.size(); index++) {
        files[index] = (String)vecList.elementAt(index);
      }
      return files;
    }catch (Exception ex) {
      BizSoloLog.log("BizSolo_ERR_002", ex);
      throw new BizSoloRuntimeException(BizSoloLog.getMessage("BizSolo_ERR_002"));
    }
  }
    
  // returns display/appname
  public static String [] getBizSoloAppList() throws BizSoloRuntimeException {
    Set s = appMgr.getInstalledApps();
    Iterator iter = s.iterator();
    // The array is sized from the set before iterating; each element is an app name as stored by
    // the manager.
    String[] apps = new String[s.size()];
    int index = 0;
    while(iter.hasNext()){
      String app = (String)iter.next();
      apps[index++] = app;
    }
    return apps;
  }
  
  
  // get complete URL to the BizSolo server 
  public static String getBizSoloServerURL() throws Exception{
    return "";
    
  }
  
  // get the complete context path to Application relative to server
  public static String getBizSoloAppRelativeURL(String appName){
    StringBuffer buf = new StringBuffer();
    // Joins the alias (which already ends in a slash), the app name and the start URL: alias bs/,
    // app orders and start Start.jsp give bs/orders/Start.jsp.
    buf.append(BizSoloServerHTTPAlias).append(appName).append("/").append( getAppStartURL(appName));
    return buf.toString();
  }
  
  
  public static String getAppStartURL(String appName){
    return appMgr.getAppStartURL(appName);
  }
  
  // get complete URL to application
  public static String getBizSoloAppURL(String appName) throws BizSoloRuntimeException{
    try{
      String startURL = getAppStartURL(appName);
      // Checked up front so that an unregistered app raises ERR_007 instead of producing a URL.
      if(null == startURL){
        throw new BizSoloRuntimeException(BizSoloLog.getMessage("BizSolo_ERR_007", appName));
      }
      // getBizSoloServerURL returns an empty string, so the result equals the relative URL.
      StringBuffer buf = new StringBuffer (getBizSoloServerURL() );
      buf.append(getBizSoloAppRelativeURL(appName));
      return buf.toString();
    }
    catch(BizSoloRuntimeException ex){
      throw ex;
    }
    catch(Exception ex){
      String[] args = {appName}; 
      BizSoloLog.log("BizSolo_ERR_004", args, ex);
      throw new BizSoloRuntimeException(BizSoloLog.getMessage("BizSolo_ERR_004", args));
    }
  }

  // Registers an application with the Application Manager, using the start page
  // read from the application's .ini file
  public static int registerBizSoloApp(String appName) {
    // Reads the startpage property from WEBAPPDIR/app/WEB-INF/app.ini. Any read failure is logged
    // and returns 6 without touching the manager, while a missing property passes a null start URL
    // on.
    String aFile = SBMConf.BIZSOLO_WEBAPPDIR + File.separator + appName + File.separator + "WEB-INF" + File.separator + appName+".ini";
		InputStream inStream = null;
		String appURL=null;
    try{
      inStream = new FileInputStream(aFile);
			Properties inProp =new Properties();
			inProp.load(inStream);
			appURL = inProp.getProperty("startpage");
			}catch(Exception ex1){
        Log.log("Unable to register application: "+appName+". Cannot determine appURL",ex1,4);     
         return 6;
      }
			finally{
				// Closing is attempted on every path, including the early return.
				try{
					if(null != inStream)
						inStream.close();
					}catch(Exception ex){
						//ignore
				}
			}
      return registerBizSoloApp(appName, appURL);
   }
  
  /**
   * Returns 0 when the manager accepts the app and 6 when it reports that the app was not added;
   * runtime exceptions from the manager propagate.
   */
  public static int registerBizSoloApp(String appName, String startURL) {
    try{
      boolean added = appMgr.addApplication(appName, startURL);
      if(added) return 0;
    }catch(BizSoloRuntimeException ex){
      throw ex;
    }
    return 6;
  }
  
  // Triggers install of app 
  public static GeneratorStatus installBizSoloApp(String templateName) {
    // A name that is already installed short-circuits with exit code 7, and the generator never
    // runs.
    if(appMgr.isAppInstalled(templateName)) {
       GeneratorStatus status = new GeneratorStatus();
       status.setExitCode(7);
       return status;
    }
    ProcesGenerator generator = new ProcesGenerator();
    GeneratorStatus status = generator.installApp(templateName);
    try{
      // A failed generation is returned as it is, without registering. On success the exit code is
      // replaced by the registration result, 0 or 6.
      if(status.getExitCode() != 0){
        return status;
      }else{
          status.setExitCode(registerBizSoloApp(templateName, status.getStartURL()));
        return status;
      }
    }catch(BizSoloRuntimeException ex){
      throw ex;
    }

  }
  
  // Triggers uninstall of app
  public static GeneratorStatus uninstallBizSoloApp(String appName) {
    ProcesGenerator generator = new ProcesGenerator();
    GeneratorStatus status = generator.uninstallApp(appName);
    try{
      // Unregistration runs whatever the generator's exit code was; if it fails, a message is
      // added and exit code 1 overrides the generator's code.
      boolean removed = unregisterBizSoloApp(appName);
      if(!removed){
        status.addErrorMessage("Unable to deregister application: "+appName);
        status.setExitCode(1);
      }
      return status;
    }catch(BizSoloRuntimeException ex){
      throw ex;
    }
  }
  
  // Unregister app. Called by uninstaller
  public static boolean unregisterBizSoloApp(String appName) {
    return appMgr.removeApplication(appName);
  }
  
  // Method to check for app existing
  public static boolean appExists(String appName) {
    return appMgr.isAppInstalled(appName);
  }

  public static String getApplicationDescription(String appName, Locale appLocale) {
    AppInfo appInfo = WebAppInfoKeeper.getAppInfo(appName,null);
    return appInfo.getDescriptionLabel(appLocale);
  }
 
public static String getApplicationLabel(String appName, Locale appLocale) {
    AppInfo appInfo = WebAppInfoKeeper.getAppInfo(appName,null);
    return appInfo.getTemplateLabel(appLocale);
  } 
  
  // Utility functions for multiple-select string support, used in BSVector during doReqProcessing
  public static String[] getUTFValues(HttpServletRequest request, String name){

    // Passes the request's values through unchanged; the result is null when the parameter was not
    // sent.
    return request.getParameterValues(name);
  }

  /**
   * Reinterprets the string's ISO-8859-1 bytes as UTF-8, which recovers text that was decoded as
   * Latin-1: the two characters Ã© become é. A null input gives an empty string, and any failure
   * gives null.
   */
  public  static String convertStringToUTF(String str) {
    String rstring="";
    try{
       if( (str!=null))
           rstring = new String( str.getBytes("8859_1"),"UTF-8");
      }catch(Throwable th){
        rstring = null;
        }
     return rstring;
  }  

  public static String getUTFString(HttpServletRequest request, String name){
    // Single-value counterpart used by the widget beans; it returns the first value when a name
    // repeats and null when the parameter is absent.
    return request.getParameter(name);
  }
}

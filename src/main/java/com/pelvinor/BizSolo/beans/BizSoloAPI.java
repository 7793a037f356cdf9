/*
 * Exposes BizSolo application management as static calls backed by one shared application manager
 * and an HTTP alias, both set once when the class loads. Listing methods combine a scan of
 * BIZSOLO_ROOT with the manager's registry of installed apps. Installing runs the process
 * generator and then registers the app with the start URL it reports, while uninstalling runs the
 * generator and then unregisters. Results are reported through numeric exit codes: 0 for success,
 * 6 for failed registration, 7 for an app that is already installed, and 1 for failed
 * deregistration.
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

/*
* BizSoloAPI is facade over APIs implemented by BizSolo for external consumption.
*/
public class BizSoloAPI
{
  /**
   * Set once at class load to BIZSOLO_HTTP_ALIAS plus "/"; if the static block fails it stays
   * null, and string concatenation then puts the text "null" at the front of relative URLs.
   */
  static String BizSoloServerHTTPAlias = null; 
  static ApplicationManager appMgr  = null;

  static {
    // Exceptions here are only logged, so appMgr can stay null for the life of the class and every
    // method that uses it will then fail.
    try {
      appMgr                  = ApplicationManagerFactory.getAppManager();
      BizSoloServerHTTPAlias  = SBMConf.BIZSOLO_HTTP_ALIAS + "/";
    } catch (Exception e) {
      BizSoloLog.log("BizSolo_ERR_121", new Object[] { "BizSoloAPI" }, e);
    }
  }

  /**
  * Returns the list of files representing BizSolo apps on the BIZSOLO_ROOT dir on the server
  * 
  */
  public static String[] getBizSoloFileList() throws BizSoloRuntimeException
  {
    try {
      File bizsoloDir = new File(SBMConf.BIZSOLO_ROOT);
      String[] bizsoloFiles = bizsoloDir.list();
      // File.list() returns null when the directory is missing or unreadable, so callers get null
      // rather than an empty array.
      if ( bizsoloFiles == null) return null;
      Vector vec = new Vector();
      for (int i = 0; i < bizsoloFiles.length; i++) {

        StringBuffer appName = new StringBuffer(bizsoloDir.toString()).append(File.separator).append(bizsoloFiles[i]);
        /*
        * Get the template file i.e. <BIZSOLO_ROOT>/<appname>/WEB-INF/template/<appname>.<pt extension>
        */
        appName.append(File.separator).append("WEB-INF").append(File.separator).append("template");
        // For an entry "LoanRequest" this checks
        // <BIZSOLO_ROOT>/LoanRequest/WEB-INF/template/LoanRequest.<pt extension>; plain files in
        // the root fail the exists() test and are skipped.
        appName.append(File.separator).append(bizsoloFiles[i]).append(".").append(SBMConf.BIZSOLO_PT_EXTENSION);        
        File appFile = new File(appName.toString());
        /*
        * Only list the app if the template file exists and the app is not already installed.
        */
        if (appFile.exists() && !appMgr.isAppInstalled(bizsoloFiles[i])) {
          vec.addElement(bizsoloFiles[i]);
        }
      }
      String[] xmlFileNames = new String[vec.size()];
      for (int i = 0; i < vec.size(); i++) {
        xmlFileNames[i] = (String) vec.elementAt(i);
      }
      return xmlFileNames;
    } catch (Exception e) {
      // Any failure, including one from appMgr, is logged with its cause, but the thrown exception
      // carries only the message text.
      BizSoloLog.log("BizSolo_ERR_002", e);
      throw new BizSoloRuntimeException(BizSoloLog.getMessage("BizSolo_ERR_002"));
    }
  }

  public static String[] getBizSoloAppList() throws BizSoloRuntimeException
  {
    // The array is sized from the set before iterating; the order is whatever the set's iterator
    // gives.
    Set apps = appMgr.getInstalledApps();
    Iterator iterator = apps.iterator();
    String[] array = new String[apps.size()];
    
    for(int i=0; iterator.hasNext(); i++) {
      array[i] = (String) iterator.next();
    }
    
    return array;
  }

  /**
  * Returns the BizSolo server URL prefix; currently always empty.
  */
  public static String getBizSoloServerURL() throws Exception
  {
    return "";
  }

  /**
  * Returns relative URL path for the apps
  */
  public static String getBizSoloAppRelativeURL(String appName)
  {
    // Example: alias "bizsolo/", app "Loan" and start URL "start.jsp" give
    // "bizsolo/Loan/start.jsp"; a null start URL would appear as the text "null".
    String bizsoloURL = BizSoloServerHTTPAlias + appName + "/" + getAppStartURL(appName);
    return bizsoloURL;
  }

  public static String getAppStartURL(String appName)
  {
    return appMgr.getAppStartURL(appName);
  }

  /**
  * Returns the URL for BizSolo apps, prefixed by the server URL
  */
  public static String getBizSoloAppURL(String appName)  throws BizSoloRuntimeException
  {
    try
    {
      String bizSoloAppURL = getAppStartURL(appName);
      // A null start URL is rejected before the URL is built, which prevents the "null" text that
      // getBizSoloAppRelativeURL would produce.
      if ( bizSoloAppURL == null) throw new BizSoloRuntimeException(BizSoloLog.getMessage("BizSolo_ERR_007", appName));
      
      String appURL = getBizSoloServerURL() + getBizSoloAppRelativeURL(appName);
      return appURL;
    }
    catch (BizSoloRuntimeException e) 
    {
      // Rethrown unchanged so the ERR_007 message is not replaced by the generic ERR_004 wrapper
      // below.
      throw e;
    }
    catch (Exception e)
    {
      String args[] = { appName };
      BizSoloLog.log("BizSolo_ERR_004", args, e);
      throw new BizSoloRuntimeException(BizSoloLog.getMessage("BizSolo_ERR_004", args));
    }
  }

  /**
  * Registers a BizSolo application, reading its start page from the
  * application's initialization file.
  * Returns 0 if registration was successful, 6 otherwise.
  */
  public static int registerBizSoloApp(String appName)
  {
    String appUrl = null;
    InputStream fis = null;
    try {
      // Reads <BIZSOLO_WEBAPPDIR>/<app>/WEB-INF/<app>.ini; if the "startpage" key is absent,
      // appUrl is null and registration still proceeds with null.
      fis = new FileInputStream(SBMConf.BIZSOLO_WEBAPPDIR + File.separator + appName + File.separator + "WEB-INF" + File.separator + appName + ".ini");
      Properties p = new Properties();
      p.load(fis);
      appUrl = p.getProperty("startpage");
    } catch (Exception e) {
      Log.log("Unable to register application: " + appName + ". Cannot determine appURL", e, Log.ERROR);
      // This uses the same code 6 as a rejected registration, so callers cannot tell a missing or
      // unreadable ini file from a refusal by the manager.
      return 6;
    } finally {
      try {
        // The stream is closed on every path, and errors from close are ignored.
        if ( null != fis ) fis.close();
      } catch (Exception e) {}
    }

    return registerBizSoloApp(appName, appUrl);
  }

  /**
  * Register a BizSolo application.
  * Returns 0 if registration was successful, 6 otherwise.
  */
  public static int registerBizSoloApp(String appName, String appURL)
  {
    return appMgr.addApplication(appName, appURL) ? 0 : 6;
  }

  /**
  * Installs a BizSolo application
  * 
  * @param appName the application name
  */
  public static GeneratorStatus installBizSoloApp(String appName)
  {
    
    // An installed app short-circuits with code 7 before the generator runs.
    if ( appMgr.isAppInstalled(appName) ) {
      GeneratorStatus status = new GeneratorStatus();
      // means app is already installed
      status.setExitCode(7);
      return status;
    }

    ProcesGenerator pg = new ProcesGenerator();
    GeneratorStatus status = pg.installApp(appName);
    // A nonzero generator code is returned as-is, and the app is not registered.
    if ( status.getExitCode() != 0) return status;

    // The registration result (0 or 6) overwrites the generator's exit code.
    status.setExitCode( registerBizSoloApp(appName, status.getStartURL()));
    return status;
  }

  /**
  * Uninstalls a BizSolo application
  */
  public static GeneratorStatus uninstallBizSoloApp(String appName)
  {
    ProcesGenerator pg = new ProcesGenerator();
    GeneratorStatus status = pg.uninstallApp(appName);
    
    // Deregistration is attempted whatever exit code the generator returned.
    if ( !unregisterBizSoloApp(appName)) {
      status.addErrorMessage("Unable to deregister application: " + appName);
      // Code 1 replaces any code the generator set.
      status.setExitCode(1);
    }
    
    return status;
  }

  /**
  * Unregisters the BizSolo application
  */
  public static boolean unregisterBizSoloApp(String appName)
  {
    return appMgr.removeApplication(appName);
  }

  /**
  * Checks if a BizSolo application exists (ie. already installed or not)
  */
  public static boolean appExists(String appName)
  {
    return appMgr.isAppInstalled(appName);
  }

  public static String getApplicationDescription(String appName, Locale locale)
  {
    String parentApp = null;
    AppInfo appinfo = WebAppInfoKeeper.getAppInfo(appName, parentApp);
    return appinfo.getDescriptionLabel(locale);
  }

  public static String getApplicationLabel(String appName, Locale locale)
  {
    String parentApp = null;
    AppInfo appinfo = WebAppInfoKeeper.getAppInfo(appName, parentApp);
    return appinfo.getTemplateLabel(locale);
  }

  public static String[] getUTFValues(HttpServletRequest request, String parameterKey) {
    return request.getParameterValues(parameterKey);
  }

  public static String convertStringToUTF(String toConvert) {
    String value = "";
    try{
      if( toConvert != null ) {
        // Re-decodes text read as ISO-8859-1 as UTF-8. For example, "Ã©" becomes "é". A null input
        // yields "", and a failure yields null.
        value = new String(toConvert.getBytes("8859_1"), "UTF-8");
      }
    } catch(Throwable th) {
      value = null;
    }
    return value;
  }

  public static String getUTFString(HttpServletRequest request, String parameterKey) {
        // The parameter is returned exactly as the container decoded it, with no conversion
        // applied.
        return request.getParameter(parameterKey); 
        }
}

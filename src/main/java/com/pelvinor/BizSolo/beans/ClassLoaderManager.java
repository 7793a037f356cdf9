package com.pelvinor.BizSolo.beans;

import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.io.File;
import java.net.URL;
import java.util.Vector;

/**
 * Caches one BizSoloClassLoader per application name and repository list for the life of the JVM;
 * entries are never removed.
 */
public class ClassLoaderManager
{
  private static Vector loaderList = new Vector();

  public static ClassLoader getLoader(String appName, ClassLoader parent, Vector dirlist) throws BizSoloRuntimeException
  {
    // A null dirlist means the default common and app class directories.
    Vector dirList = (dirlist == null)?getDefaultRepository(appName):dirlist;

    /*
    * appName must not be null
    */
    if ( appName == null ) throw new BizSoloRuntimeException("Internal BizSolo error: null appName passed to classloader");
    
    // This is a throwaway entry used only as the comparison key for isTheSameAs.
    AppLoaderInfo tmp = new AppLoaderInfo();
    tmp.setName(appName);
    tmp.setRepList(dirList);
    /*
    * Check if classloader with specified details already exists
    */
    for ( int i = 0; i < loaderList.size(); i++) {
      AppLoaderInfo linfo = (AppLoaderInfo) loaderList.get(i);
      if ( Log.isDebugEnabled()) Log.log("Found classloader: " + linfo.toString(), Log.DEBUG);
      if(tmp.isTheSameAs(linfo)) {
        if ( Log.isDebugEnabled()) Log.log("Using BizSolo loader for application: " + appName + "; replist: " + linfo.getRepList(), Log.DEBUG);
        // The cached loader is returned even if a different parent was passed; the parent is used
        // only when a loader is created.
        return linfo.getLoader();
      }
    }
    
    if ( Log.isDebugEnabled()) Log.log("Creating new BizSolo loader for application: " + appName + "; replist: " + dirList, Log.DEBUG);
    // Loaders are added and never replaced, so a class defined once stays loaded.
    ClassLoader cl = new BizSoloClassLoader(parent, dirList);
    tmp.setLoader(cl);
    loaderList.add(tmp);
    return cl;
  }

  /**
  * Gets the URL of a resource from the BizSolo Class Loader. 
  * Uses ClassLoaderManager.class.getClassLoader() as parent classloader.
  */
  public static URL getBizSoloResource(String resName, String appName) throws Exception
  {
    return getBizSoloResource(resName, appName, null);
  }

  /**
  * Gets the URL of a resource from the BizSolo Class Loader. 
  * Uses ClassLoaderManager.class.getClassLoader() as parent classloader.
  * If dirList is null then the default repository of the application is used.
  */
  public static URL getBizSoloResource(String resName, String appName, Vector dirList) throws Exception
  {
    // A null name returns null without creating a loader.
    if (resName == null) {
      return null;
    }
    
    URL url = null;
    ClassLoader loader = getLoader(appName, ClassLoaderManager.class.getClassLoader(), dirList);
    // getResource asks the parent chain first and only then findResource.
    url = loader.getResource(resName);
    return url;
  }

  /**
  * Loads a Class. Uses ClassLoaderManager.class.getClassLoader() as parent classloader.
  */
  public static Class loadBizSoloClass(String className, String appName) throws Exception
  {
    return loadBizSoloClass(className, appName, null);
  }

  /**
  * Loads a Class. Uses ClassLoaderManager.class.getClassLoader() as parent classloader.
  * If dirList is null then the default repository of the application is used.
  */
  public static Class loadBizSoloClass(String className, String appName, Vector dirList) throws Exception
  {
    if (className == null) {
      return null;
    }
    
    Class c = null;
    ClassLoader loader = getLoader(appName, ClassLoaderManager.class.getClassLoader(), dirList);
    // Loading is parent-first: a class visible to ClassLoaderManager's own loader is taken from
    // there, not from the repositories.
    c = loader.loadClass(className);
    return c;
  }

  /**
   * Common classes are listed first, so findClass prefers common/classes while findResource
   * prefers the app's WEB-INF/classes.
   */
  private static Vector getDefaultRepository(String appName)
  {
    Vector dirList = new Vector();
    String commonClasses = SBMConf.BIZSOLO_WEBAPPDIR + File.separator + "common" + File.separator + "classes";
    String appClasses = SBMConf.BIZSOLO_WEBAPPDIR + File.separator + appName + File.separator + "WEB-INF" + File.separator + "classes";
    
    dirList.add(new File(commonClasses));
    dirList.add(new File(appClasses));

    return dirList;
  }

}

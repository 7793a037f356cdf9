package com.pelvinor.BizSolo.beans;

import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.io.File;
import java.net.URL;
import java.util.Vector;

/**
* Class for managing SBM classes.
* This is a static class - no instance creation expected.  It manages all SBM classloaders.
*/
public class ClassLoaderManager
{
    /**
     * Every loader created is kept here and searched linearly. Nothing in this class removes
     * entries.
     */
    private static Vector loaderList = new Vector();
    
    /**
    * Returns the appropriate BizSolo loader.  It is up to the caller to make sure classes and resources
    * are loaded via the proper loader, by calling this method.
    */
    public static ClassLoader getLoader(String appName, ClassLoader parent, Vector repList)
        throws BizSoloRuntimeException
    { 
        final int sz;
        Vector tmpRepList = repList;
        
        try
        {
            // A null list selects the common and per-application class directories. This runs
            // before appName is checked for null.
            if (null == repList)
            {
                tmpRepList = getDefaultRepository(appName);
            }
        }
        catch (BizSoloRuntimeException ex)
        {
            throw ex;
        }
        
        AppLoaderInfo ali1;
        try
        {
            if (null == appName)
            {
                throw new BizSoloRuntimeException("Internal BizSolo error: null appName passed to classloader");
            }
            
            
            // A candidate entry is built from the name and list. It is matched against existing
            // entries by isTheSameAs.
            ali1 = new AppLoaderInfo();
            ali1.setName(appName);
            ali1.setRepList(tmpRepList);
            
            sz = loaderList.size();
            AppLoaderInfo ali2;
            
            for (int i = 0; i < sz; i++)
            {
                ali2 = (AppLoaderInfo)loaderList.get(i);
                
                if (Log.isDebugEnabled())
                    Log.log("Found classloader: " + ali2.toString(), 1);
                
                if (ali1.isTheSameAs(ali2))
                {
                    if (Log.isDebugEnabled())
                        Log.log("Using BizSolo loader for application: " + appName + "; replist: " + ali2.getRepList(), 1);
                    
                    // Returning the stored loader lets repeated calls share classes that loader
                    // has already defined.
                    return ali2.getLoader();
                }
            }
        }
        catch (BizSoloRuntimeException ex)
        {
            throw ex;
        }                
        
        // nothing found, create a new one
        try
        {
            if (Log.isDebugEnabled())
                Log.log("Creating new BizSolo loader for application: " + appName + "; replist: " + tmpRepList, 1);
        }
        catch (BizSoloRuntimeException ex2)
        {   
            throw ex2;
        }
        
        BizSoloClassLoader loader = new BizSoloClassLoader(parent, tmpRepList);
        // The candidate becomes the registered entry, so later matching calls get this same
        // loader.
        ali1.setLoader(loader);
        loaderList.add(ali1);
        
        return (ClassLoader)loader;
    }
    
    /**
    * Static method to get a Resource URL for the passed resource name from appropriate BizSolo ClassLoader
    * @param  name The name of the resource
    * @param  appName Name of the current application
    * @return URL   A <code>URL</code> object for reading the resource 
    */
    public static URL getBizSoloResource(String name, String appName) throws Exception
    {
        // A null repList selects the default repository.
        return getBizSoloResource( name, appName, null);
    }
    
    /**
    * Static method to get a Resource URL for the passed resource name from appropriate BizSolo ClassLoader
    * @param  name The name of the resource
    * @param  appName Name of the current application
    * @param  repList optional repositories
    * @return URL   A <code>URL</code> object for reading the resource 
    */
    public static URL getBizSoloResource(String name, String appName, Vector repList)
        throws Exception
    {
        try
        {
            // A null name returns null before any loader is looked up or created.
            if (null == name)
                return null;
        }
        catch (Exception ex)
        {
            throw ex;
        }
        
        // The parent is this class's loader, so it is consulted before the repository directories.
        return getLoader(appName, ClassLoaderManager.class.getClassLoader(), repList).getResource(name);
    }
    
    /**
    * Static method to load class of the name passed from appropriate BizSolo ClassLoader
    * @param  name The name of the class
    * @param  appName Name of the current application
    * @return a <code>Class</code> object reperesenting the loaded class
    */
    public static Class loadBizSoloClass(String name, String appName)
        throws Exception
    {
        return loadBizSoloClass( name, appName, null);
    }
    
    /**
    * Static method to load class of the name passed from appropriate BizSolo ClassLoader
    * @param  name The name of the class
    * @param  appName Name of the current application
    * @param  repList optional repository list
    * @return a <code>Class</code> object reperesenting the loaded class
    */
    public static Class loadBizSoloClass(String name, String appName, Vector repList)
        throws Exception
    {
        try
        {
            if (null == name)
                return null;
        }
        catch(Exception ex)
        {
            throw ex;
        }
        
        // A null name returns null; otherwise the loader's loadClass asks the parent first, then
        // the repository directories.
        return getLoader(appName, ClassLoaderManager.class.getClassLoader(), repList).loadClass(name);
    }
    
    /**
    * Static method to get the default classpath (common classes dir and production dir abs paths in a vector)
    * @param appName Name of the current application working
    * @return a <code>Vector</code> representing 2 Files --> commonclsdir and productiondir
    */
    private static Vector getDefaultRepository(String appName)
    {
        // Order matters: the common directory is searched before the application's own. For
        // example, webapp dir /w and app "shop" give /w/common/classes, then
        // /w/shop/WEB-INF/classes.
        Vector defRep = new Vector();
        
        final String commonClsDir = SBMConf.BIZSOLO_WEBAPPDIR + File.separator + "common" 
                + File.separator + "classes";
        
        final String prodClsDir = SBMConf.BIZSOLO_WEBAPPDIR + File.separator + appName 
                + File.separator + "WEB-INF" + File.separator + "classes";
        
        defRep.add(new File(commonClsDir));
        defRep.add(new File(prodClsDir));
        
        return defRep;
    }
}

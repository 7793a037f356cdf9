/*
 * Builds a fresh FileClassLoader per request and loads a named class from it. The loader layers
 * the shared common classes directory, an application's own classes directory and the .jar and
 * .zip archives found in its lib directories. loadOnce and the two-argument load both go through
 * the private three-argument load and differ only in the reload flag they pass. load(String, Bean)
 * instead derives the directories from the bean's MODE, WebApp, __webAppName and __blParentApp
 * properties. The only state kept between calls is the lazily created singleton.
 */
package com.pelvinor.sbm.bizsolo.util;

import com.pelvinor.BizSolo.Server.PublicResources;
import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.sbm.util.ServiceLocator;
import com.pelvinor.sbm.util.dcl.FileClassLoader;
import com.pelvinor.util.NLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class CLUtil {

  /**
   * Created on the first call to singleton(); the second null check inside the lock stops two
   * threads that both saw null from each building an instance.
   */
  private static CLUtil _singleton = null;
  private CLUtil() {
  }
  public static CLUtil singleton() {
    if (_singleton == null) {
      synchronized (CLUtil.class) {
        if (_singleton == null) {
          _singleton = new CLUtil();
        }
      }
    }
    return _singleton;
  }

  private static final String COMMON_CLASSES_DIR = SBMConf.BIZSOLO_WEBAPPDIR + "/common/classes";
  public Class loadOnce(String name, String appName) throws ClassNotFoundException {
    return load(name, appName, false);
  }

  public Class load(String name, String appName) throws ClassNotFoundException {
    return load(name, appName, true);
  }

  private Class load(String name, String appName, boolean reload) throws ClassNotFoundException {
    // Paths are rebuilt from SBMConf.BIZSOLO_WEBAPPDIR and appName on every call, e.g. appName
    // orders gives <webapp dir>/orders/WEB-INF/classes and <webapp dir>/orders/WEB-INF/lib.
    String classesPath = SBMConf.BIZSOLO_WEBAPPDIR + "/" + appName + "/WEB-INF/classes";
    String libPath = SBMConf.BIZSOLO_WEBAPPDIR + "/" + appName + "/WEB-INF/lib";
    String[] basePaths = null;
    // The app's classes directory is listed after the common one, and only when it exists;
    // otherwise the loader gets the common classes directory alone.
    if (new File(classesPath).exists())
      basePaths = new String[] { COMMON_CLASSES_DIR, classesPath };
    else
      basePaths = new String[] { COMMON_CLASSES_DIR };
    // The loader's parent is the class loader that loaded CLUtil.
    FileClassLoader fcl = new FileClassLoader(this.getClass().getClassLoader(), basePaths);

    File libDir = new File(libPath);
    if (libDir.exists()) {
      // Only names ending exactly in .jar or .zip are taken; the match is case-sensitive, so
      // LIB.JAR is ignored.
      File[] jarFiles = libDir.listFiles(new FilenameFilter() {
        public boolean accept(File dir, String name) {
          return name.endsWith(".jar") || name.endsWith(".zip");
        }
      });
      // An empty lib directory leaves the loader with its base paths only, since loadJarFiles is
      // not called.
      if (jarFiles.length != 0) {
        String[] jarPaths = new String[jarFiles.length];
        for (int i = 0; i < jarFiles.length; i++)
          jarPaths[i] = jarFiles[i].getAbsolutePath();
        fcl.loadJarFiles(jarPaths);
      }
    }

    Class c = null;
    try {
      // The reload flag is passed as a boxed Boolean; a ClassNotFoundException reaches the caller
      // unchanged.
      c = fcl.loadClass(name, (reload)?Boolean.TRUE:Boolean.FALSE);
    }catch(ClassNotFoundException e ) {
      throw e;
    }
    return c;
  }

  public Class load(String name,Bean bean) throws ClassNotFoundException {
    Class c = null;
    String[] basePaths = null;

    List<String> libpaths = new ArrayList<String>();
    StringBuffer classespath = new StringBuffer();
    StringBuffer libpath = new StringBuffer();
    StringBuffer parentlibpath = new StringBuffer();
    bean.getPropString("MODE");
    String appName = bean.getPropString("__webAppName");

    // STANDALONE uses the app under the BizSolo webapp directory. INTERACTION with WebApp equal to
    // PublicResources.IS_PRIVATE_WEBAPP uses the app nested under its parent, e.g. parent crm and
    // app orders give <sbm webapp dir>/ebmsapps/crm/webapp/orders/WEB-INF/classes, plus the
    // parent's own lib. Any other MODE adds no app-specific classes or lib path.
    if("STANDALONE".equalsIgnoreCase(bean.getPropString("MODE"))) {

      classespath.append(SBMConf.BIZSOLO_WEBAPPDIR).append("/").append(appName).append("/WEB-INF/classes");
      libpath.append(SBMConf.BIZSOLO_WEBAPPDIR).append("/").append(appName).append("/WEB-INF/lib");
      libpaths.add(libpath.toString());
    }
    else if("INTERACTION".equalsIgnoreCase(bean.getPropString("MODE"))) {
      if(PublicResources.IS_PRIVATE_WEBAPP.equals(bean.getPropString("WebApp"))) {
        classespath.append(SBMConf.SBM_WEBAPPDIR).append("/ebmsapps/").append(bean.getPropString("__blParentApp"));
        classespath.append("/webapp/").append(appName).append("/WEB-INF/classes");

        libpath.append(SBMConf.SBM_WEBAPPDIR).append("/ebmsapps/").append(bean.getPropString("__blParentApp"));
        libpath.append("/webapp/").append(appName).append("/WEB-INF/lib");
        libpaths.add(libpath.toString());

        parentlibpath.append(SBMConf.SBM_WEBAPPDIR).append("/ebmsapps/").append(bean.getPropString("__blParentApp"));
        parentlibpath.append("/lib");
        libpaths.add(parentlibpath.toString());
      }
      else { 
        classespath.append(SBMConf.BIZSOLO_WEBAPPDIR).append("/").append(appName).append("/").append("WEB-INF/classes");
        libpath.append(SBMConf.BIZSOLO_WEBAPPDIR).append("/").append(appName).append("/").append("WEB-INF/lib");
        libpaths.add(libpath.toString());
      }
    }

    if(new File(classespath.toString()).exists()) {
        basePaths = new String[] { COMMON_CLASSES_DIR, classespath.toString() };
    } else {
        basePaths = new String[] { COMMON_CLASSES_DIR };
    }
    // Outside WebSphere the shared common/lib directory is appended last, so jar directories are
    // handed to the loader in the order app lib, parent lib, common lib.
    if(!ServiceLocator.self().isWebsphere()){
      StringBuilder sb = new StringBuilder(); 
      sb.append(SBMConf.BIZSOLO_WEBAPPDIR);
      sb.append("/").append("common").append("/").append("lib");
      libpaths.add(sb.toString());      
    }

    FileClassLoader fcl = new FileClassLoader(this.getClass().getClassLoader(), basePaths);

    for(String path:libpaths) {
      if (path.length()>0) {
        File libDir = new File(path);
        if (libDir.exists()) {
          File[] jarFiles = libDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
              return name.endsWith(".jar") || name.endsWith(".zip");
            }
          });
          if (jarFiles.length != 0) {
            String[] jarPaths = new String[jarFiles.length];
            for (int i = 0; i < jarFiles.length; i++)
              jarPaths[i] = jarFiles[i].getAbsolutePath();
            fcl.loadJarFiles(jarPaths);
          }
        }
      }
    }

    try {
       // Unlike the other load, this one always passes reload TRUE and logs the failure message
       // before rethrowing.
       c = fcl.loadClass(name, Boolean.TRUE);
    } catch (ClassNotFoundException e) {
       NLog.bsl.error(e.getMessage());
       throw e;
    }
    return c;
  }
}

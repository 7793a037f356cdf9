/*
 * Finds XSL stylesheets and compiles them into Templates, keeping them in one cache for BIZLOGIC
 * applications and another for all other application types. A lookup tries the page cache keyed by
 * application and page name, then the application cache keyed by application name, and then the
 * cache's default template. A cached entry is recompiled when its file's modification time is
 * later than the timestamp stored with it. A stylesheet file is taken from the application's xsl
 * directory or else the common generator.xsl under BIZSOLO_ROOT. When that file is not on disk, it
 * is loaded from the classpath through the resource class loader.
 */
package com.pelvinor.BizSolo.Server;

import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.Map;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

/**
 * Manages cached XSL transformation templates.
 */
class XSLTemplateManager {
	// Cache that stores XSL-Page and XSL-Application transformation templates.
	private static XSLTemplateCache bizLogicCache = new XSLTemplateCache();

	/**
	 * Name of the default XSL file in the application's xsl directory.
	 */
	private static final String bizLogicXSLFileName = BizSoloServerConfig.bizLogicXSLFileName;
	
	private static final boolean DEBUG = true;
	
	/**
	 * One factory serves both caches, and each compiled Templates is reused across requests until
	 * its file changes.
	 */
	private static TransformerFactory transformerFactory = TransformerFactory.newInstance();
	private static XSLTemplateCache webAppCache = new XSLTemplateCache();
	
	private static final String webAppXSLFileName = BizSoloServerConfig.webAppXSLFileName;
	
	//default xslt file location
	private static File getDefaultXSLFile() throws BizSoloServerException {
		// For root "/opt/biz" the path is "/opt/biz/common/xsl/generator.xsl". A null root gives
		// "/common/xsl/generator.xsl", which the classpath lookup later turns into
		// "common/xsl/generator.xsl".
		String prefix = SBMConf.BIZSOLO_ROOT;
		if(prefix == null) {
			prefix="";
		}
		final String commonPath = prefix+"/common/xsl/generator.xsl";
		File f = new File(commonPath);
		return f;
	}
	
	//get the xsl template object, from the application directory if available or default xsl file
	public static Templates getTemplates(Application app, Page page) throws BizSoloServerException {
		Templates templates = null;
		// The type test is exact and case-sensitive. Locking the chosen cache makes concurrent
		// lookups for the same kind of application wait for each other while entries are read,
		// compiled or replaced.
		if("BIZLOGIC".equals(app.getType())) {
			//Bizlogic
			synchronized(bizLogicCache) {
				templates = getTemplates(app, page, bizLogicCache, bizLogicXSLFileName);
			}
		}else {
			//Webapp
			synchronized(webAppCache) {
				templates = getTemplates(app, page, webAppCache, webAppXSLFileName);
			}
		}
		//return
		return templates;
	}

	//resource classloader used to find xsl files in the classpath
	//if not set, this class's own classloader is used
	static ClassLoader resClassLoader = null;

    /**
     * Set before the first lookup so that stylesheets missing on disk are searched with this
     * loader.
     */
    public static synchronized void setResourceClassLoader(ClassLoader classLoader) {
        resClassLoader = classLoader;
    }

    /**
     * Without an explicit loader, the loader that loaded this class is used.
     */
    public static synchronized ClassLoader getResourceClassLoader() {
        if(resClassLoader == null) {
            return XSLTemplateManager.class.getClassLoader();
        } else {
            return resClassLoader;
        }
    }

    //to return stream source from file or from classpath
	private static StreamSource getStreamSource(File file) {
		// The disk file is preferred, and only when it does not exist is the classpath tried. A
		// null file, or a path found in neither place, gives null.
		log("getStreamSource: begin, file="+file);
		StreamSource ss = null;
		if(file == null) {
			return null;
		}
		//if file exists, read from file
		if(ss == null && file != null && file.exists()) {
			ss = new StreamSource(file);
			log("getStreamSource: loaded from file="+file);
		}
		//if not read it from classpath
		if(ss == null) {
			ClassLoader cl = getResourceClassLoader();
			String path = file.getPath();
			// The classpath name needs forward slashes and no leading slash, so on Windows
			// "\common\xsl\generator.xsl" becomes "common/xsl/generator.xsl".
			path = path.replace(File.separator, "/");
			if(path.startsWith("/")) {
				path = path.substring(1);
			}
			InputStream is = cl.getResourceAsStream(path);
			if(is != null) {
				ss = new StreamSource(is);
				log("getStreamSource: loaded from classpath="+path);
			}else {
				log("getStreamSource: cannot find "+path+" in classpath");
			}
		}
		//return
		log("getStreamSource: end, returning "+ss);
		return ss;
	}


	private static long getLastModified(File file) {
		if(file == null || !file.exists()) {
			// A missing file reports the current time, which is later than any earlier stored
			// timestamp unless both fall in the same millisecond. A cached entry whose file is not
			// on disk therefore counts as changed and is compiled again from the classpath on
			// later checks.
			return (new Date()).getTime();
		}
		return file.lastModified();
	}
	
    /**
     * The caller must hold the lock on the given cache, because the maps and the default entry are
     * read and replaced here without further locking. The returned Templates comes from whichever
     * level matched first: page, application or default.
     */
    private static Templates getTemplates(Application app, Page page, XSLTemplateCache cache, String defaultXslFileName) throws BizSoloServerException {
    	log("getTemplates: begin, app="+app+", page="+page+", defaultXslFileName="+defaultXslFileName);
        Map<String, TemplateInfo> mAppTemplatesCache = cache.getAppTemplates();
        Map<WorkstepId, TemplateInfo> mPageTemplatesCache = cache.getPageTemplates();
        TemplateInfo tInfoDefault = cache.getDefaultTemplateInfo(); 
        
        WorkstepId key = new WorkstepId();
        String appName = app.getName();
        String pageName = page.getName();
        key.setAppName(appName);
        key.setWsName(pageName);

        //find file
        String xslFileName = page.getTemplateName();
        log("getTemplates: xslFileName="+xslFileName);
        File fPageTransformation = getXSLFile(app, xslFileName);
		log("getTemplates: fPageTransformation="+fPageTransformation);
		if(fPageTransformation == null) {
    		mPageTemplatesCache.remove(key);
    	}

    	//read from cache
    	TemplateInfo tInfo = mPageTemplatesCache.get(key);
        //if not in cache, get app xsl file or default xsl file
    	if(tInfo == null) {
    		log("getTemplates: key not found in page templates cache: "+key);
	    	File fAppTransformation = getXSLFile(app, defaultXslFileName);
	    	log("getTemplates: fAppTransformation="+fAppTransformation);
	    	if(fAppTransformation == null) {
	    		mAppTemplatesCache.remove(appName);
	    	}
	    	
	    	//again try to get from cache
	    	tInfo = mAppTemplatesCache.get(appName);
	    	//if not in cache, get default transformation file
	    	if(tInfo == null) {
	    		//if app xsl is null, use default xsl
	    		if(fAppTransformation == null) {
	    			File fDefaultXsl = getDefaultXSLFile();
	    			log("getTemplates: app xsl is null, using default xsl="+fDefaultXsl);
	    			try {
		                // The default template is compiled on first use, and afterwards only when
		                // the default file's timestamp grows.
		                if(tInfoDefault == null) {
		                	tInfoDefault = new TemplateInfo();
		                	StreamSource ss = getStreamSource(fDefaultXsl);
		                    tInfoDefault.setTemplate(transformerFactory.newTemplates(ss));
		                    tInfoDefault.setLastUpdate(getLastModified(fDefaultXsl));
		                    Log.log("Create common template ...", Log.DEBUG);
		                }else{
		                    long newTimestamp = getLastModified(fDefaultXsl);
		                    if(newTimestamp > tInfoDefault.getLastUpdate()) {
		                    	StreamSource ss = getStreamSource(fDefaultXsl);
		                        Templates t = transformerFactory.newTemplates(ss);
		                        tInfoDefault.setTemplate(t);
		                        tInfoDefault.setLastUpdate(newTimestamp);
		                        Log.log("Reloading common template ...", Log.DEBUG);
		                    }
		                }
	                }
	                catch (TransformerConfigurationException trex) {
	                    // The message names the configured file name, not the path of the default
	                    // stylesheet that failed to compile.
	                    String errMsg = "Error while parsing default XSL stylesheet: " + defaultXslFileName + " : " + trex.getMessage();
	                    Log.log(errMsg, trex, Log.ERROR);
	                    throw new BizSoloServerException(errMsg);
	                }

	        		//add to cache
	                cache.setDefaultTemplateInfo(tInfoDefault);
                    //use the default template
	                tInfo = tInfoDefault;
	    		}
	            else
	            {  //parse the templates file
	            	// The entry is put into the application cache only after it compiles, so a
	            	// parse error throws and leaves the cache unchanged.
	            	tInfo = new TemplateInfo();
	                try {
	                	StreamSource ss = getStreamSource(fAppTransformation);
	                    tInfo.setTemplate(transformerFactory.newTemplates(ss));
	                }
	                catch (TransformerConfigurationException trex) {
	                    String errMsg = "Error while parsing XSL stylesheet: " + fAppTransformation.getPath();
	                    Log.log(errMsg, trex, Log.ERROR);
	                    throw new BizSoloServerException(errMsg);
	                }
	                tInfo.setLastUpdate(getLastModified(fAppTransformation));
	                Log.log("Create template for application: " + appName, Log.DEBUG);

	                //add to cache
	                mAppTemplatesCache.put(appName, tInfo);
	            }
	    	}
	    	else//tInfo != null
	        {
	            // If recompiling fails, the entry keeps its previous template and timestamp, so
	            // the next lookup tries again.
	            long newTimestamp = getLastModified(fAppTransformation);

	            if (newTimestamp > tInfo.getLastUpdate())
	            {  //if the file has been modified, re-parse it
	                try {
	                	StreamSource ss = getStreamSource(fAppTransformation);
	                    tInfo.setTemplate(transformerFactory.newTemplates(ss));
	                }
	                catch (TransformerConfigurationException trex) {
	                    String errMsg = "Error while parsing XSL stylesheet: " + (fAppTransformation!=null ? fAppTransformation.getPath() : "Null");
	                    Log.log(errMsg, trex, Log.ERROR);
	                    throw new BizSoloServerException(errMsg);
	                }
	                tInfo.setLastUpdate(newTimestamp);
	                Log.log("Reloading template for application: " + appName, Log.DEBUG);

	                //update cache
	                mAppTemplatesCache.put(appName, tInfo);
	            }
	        }
    	}
    	else {
    		//tInfo != null from pagetemplate cache
            long newTimestamp = getLastModified(fPageTransformation);

            if (newTimestamp > tInfo.getLastUpdate())
            {  //if the file has been modified, re-parse it
                try {
                	StreamSource ss = getStreamSource(fPageTransformation);
                    tInfo.setTemplate(transformerFactory.newTemplates(ss));
                }
                catch (TransformerConfigurationException trex) {
                    String errMsg = "Error while parsing XSL stylesheet: " + (fPageTransformation!= null ? fPageTransformation.getPath() : "Null");
                    Log.log(errMsg, trex, Log.ERROR);
                    throw new BizSoloServerException(errMsg);
                }
                tInfo.setLastUpdate(newTimestamp);
                Log.log("Reloading template for page: " + pageName, Log.DEBUG);

                //update cache
                mPageTemplatesCache.put(key, tInfo);
            }
    	}
    	return tInfo.getTemplate();
    }

    
	/**
	 * The path is joined with "/" on every platform. For app dir "/apps", name "Foo" and a null
	 * name, it is "/apps/Foo/xsl/generator.xsl". When that file does not exist, the common default
	 * file is returned even if it is also absent, and getStreamSource then tries the classpath.
	 */
	private static File getXSLFile(Application app, String xslFileName) throws BizSoloServerException {
		String xslFile = xslFileName;
		if(xslFile == null ) {
			xslFile = "generator.xsl";
		}
    	String appName = app.getName();
        String appPath = app.getAppDir() + '/' + appName + '/' + "xsl" + '/' + xslFile;

        File f = new File(appPath);
        if(f.exists()) {
            return f;
        }
        
        //else
        f = getDefaultXSLFile();
        return f;
    }
    
    /**
     * Prefixes each trace message with this class's full name so that lookup steps can be told
     * apart in the shared log.
     */
    private static void log(String message) {
    	Log.log(XSLTemplateManager.class.getName() + ": "+message);
    }
}

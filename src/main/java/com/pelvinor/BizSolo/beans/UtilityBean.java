package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.Server.BizSoloLog;
import com.pelvinor.common.appinfo.AppInfo;
import com.pelvinor.common.appinfo.WebAppInfoKeeper;
import com.pelvinor.sbm.bizlogic.server.svo.DocumentDS;
import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.pelvinor.sbm.dms.DSContext;
import com.pelvinor.sbm.dms.DocumentService;
import com.pelvinor.sbm.dms.DocumentServiceFactory;
import com.pelvinor.sbm.dms.svo.DocumentFolder;
import com.pelvinor.sbm.util.SBMUtil;
import com.pelvinor.util.NLog;

import java.io.File;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class defines a set of utility methods that can be used from BizSolo
 * FormList
 */
public class UtilityBean {
    /**
     * The app's own directory is searched first, and "common" is the fallback.
     */
    private final String appname;

    public UtilityBean(String appname) {
        this.appname = appname;
    }

    /**
     * This method returns the URI for the Document Server.
     * 
     * @throws BizSoloRuntimeException
     *             in case of any failure
     */
    public String getDocServerURL() throws BizSoloRuntimeException {
        return SBMConf.BIZSOLO_DOC_SERVER_URL;
    }

    /**
     * This method returns the value of the requested configuration parameter as
     * defined in bizsolo.conf file
     * 
     * @param param
     *            Could be one of the following: DocServerURL,
     *            DocAppletCodeBase, DocServerInterface, BizSoloRoot,
     *            HTTPAlias, UseXSL
     * @throws BizSoloRuntimeException
     *             if the parameter is not one of the known parameters
     */
    public static String getConfigParameter(String param)
            throws BizSoloRuntimeException {
        // Names match case-sensitively. Any other name, null included, throws.
        if ("DocServerURL".equals(param)) {
            return SBMConf.SBM_DOCSERVER_URL;
        } else if ("DocAppletCodeBase".equals(param)) {
            return SBMConf.BIZSOLO_DOC_APPLET_CODEBASE;
        } else if ("DocServerInterface".equals(param)) {
            return SBMConf.BIZSOLO_DOC_INTERFACE;
        } else if ("BizSoloRoot".equals(param)) {
            return SBMConf.BIZSOLO_ROOT;
        } else if ("HTTPAlias".equals(param)) {
            return SBMConf.BIZSOLO_HTTP_ALIAS;
        } else if ("UseXSL".equals(param)) {
            return SBMConf.BIZSOLO_USE_XSL_GENERATOR;
        } else {
            throw new BizSoloRuntimeException("Unknown configuration parameter: "
                    + param);
        }
    }
    
    /**
     * Get a local path for the required file.
     * 
     * @param filename
     *            The file unique identifier (i.e. <name>.<extension>)
     * @return String representation of the file path
     * @throws BizSoloRuntimeException
     *             in case of invalid access
     */
    public String getFilePath(String filename) throws BizSoloRuntimeException {
        // The last dot-separated token picks the directory, so "a.b.css" looks under css/. A name
        // without dots uses the whole name, so "readme" maps to readme/readme, and an empty name
        // fails at nextToken.
        StringTokenizer st = new StringTokenizer(filename, ".");

        while (st.countTokens() > 1) {
            st.nextToken();
        }

        String specificDir = st.nextToken();
        String BizSoloWebAppDir = SBMConf.BIZSOLO_WEBAPPDIR;

        String localPath = BizSoloWebAppDir + File.separator + appname
                + File.separator + specificDir + File.separator + filename;

        File localFile = new File(localPath);

        // An app-specific file overrides the shared one in "common".
        if (!localFile.exists()) {
            localPath = BizSoloWebAppDir + File.separator + "common"
                    + File.separator + specificDir + File.separator + filename;
            localFile = new File(localPath);

            if (!localFile.exists()) {
                BizSoloLog.log("BizSolo_ERR_098", filename);
                throw new BizSoloRuntimeException(BizSoloLog.getMessage(
                        "BizSolo_ERR_098", filename));
            }
        }

        return localFile.getPath();
    }

    /**
     * Get a http path for the required file.
     * 
     * @param filename
     *            The file unique identifier (i.e. <name>.<extension>)
     * @return HTTP representation of the path to the file
     * @throws BizSoloRuntimeException
     *             in case of invalid path
     */
    public String getHttpPath(String filename) throws BizSoloRuntimeException {
        if (filename != null) {
            if (filename.startsWith("http://")
                    || filename.startsWith("HTTP://")
                    || filename.startsWith("https://")
                    || filename.startsWith("HTTPS://")) {
                return filename;
            }
        }

        StringTokenizer st = new StringTokenizer(filename, ".");

        while (st.countTokens() > 1) {
            st.nextToken();
        }

        String specificDir = st.nextToken();
        String BizSoloWebAppDir = SBMConf.BIZSOLO_WEBAPPDIR;
        String HttpAlias = SBMConf.BIZSOLO_HTTP_ALIAS;
        String[] filePath = new String[2];

        // The alias is required before any lookup.
        if (HttpAlias == null)
            throw new BizSoloRuntimeException(
                    "Please set HttpAlias in bizsolo.conf");

        File localFile;
        String[] httpPath;

        // css, conf and js live in a folder named after the extension. jpg, jpeg and gif live in
        // images/.
        if ("css".equalsIgnoreCase(specificDir)
                || "conf".equalsIgnoreCase(specificDir)
                || "js".equalsIgnoreCase(specificDir)) {
            filePath[0] = BizSoloWebAppDir + File.separator + appname
                    + File.separator + specificDir + File.separator + filename;
            filePath[1] = BizSoloWebAppDir + File.separator + "common"
                    + File.separator + specificDir + File.separator + filename;

            httpPath = new String[] {
                    HttpAlias + "/" + appname + "/" + specificDir + "/"
                            + filename, HttpAlias + "/common/" + specificDir + "/"
                            + filename };

            // The first existing file wins, with the app's directory before "common".
            for (int i = 0; i < filePath.length; i++) {
                localFile = new File(filePath[i]);

                if (localFile.exists())
                    return httpPath[i];
            }
        } else if ("jpg".equalsIgnoreCase(specificDir)
                || "jpeg".equalsIgnoreCase(specificDir)
                || "gif".equalsIgnoreCase(specificDir)) {
            filePath[0] = BizSoloWebAppDir + File.separator + appname
                    + File.separator + "images" + File.separator + filename;
            filePath[1] = BizSoloWebAppDir + File.separator + "common"
                    + File.separator + "images" + File.separator + filename;

            httpPath = new String[] {
                    HttpAlias + "/" + appname + "/images/" + filename,
                    HttpAlias + "/common/images/" + filename };

            for (int i = 0; i < filePath.length; i++) {
                localFile = new File(filePath[i]);

                if (localFile.exists())
                    return httpPath[i];
            }
        }

        // Other extensions reach here without any lookup.
        Log.log("Unable to find " + filename + " under " + filePath[0]
                + " or " + filePath[1], Log.ERROR);
        throw new BizSoloRuntimeException(BizSoloLog.getMessage(
                "BizSolo_ERR_098", filename));
    }

    /**
     * This method returns a reference to a UID object that is unique for this
     * JVM.
     */
    public static String generateUniqueId() {
        // Replaces ':' and '-' with 'a' so only letters and digits remain, so "-3a1b:18c:-7fff"
        // becomes "a3a1ba18caa7fff".
        String id = (new java.rmi.server.UID()).toString();
        id = id.replace(':', 'a');
        id = id.replace('-', 'a');

        NLog.bsl.debug("UtilityBean:");
        NLog.bsl.debug("  uid=" + id);

        return id;
    }

    /**
     * This method will assign document locator to specified dataslot for which
     * documents will be stored in the specified folder path as supported by
     * DMS, specified as VPD expressions executed on the dataslot values
     * available in the bizsolo bean object.
     * 
     * @param dsName the name of the document type dataslot
     * @param customPath the VPD expressions defining the folder path
     * @param beanObj the bizsolo bean in which the dataslot available
     * @param returnNullIfNotAllowed return null instead of failing when the
     *            path can not be set
     * @return returns the new document locator
     */
    public static DocLocator setDocumentPath(String dsName, String customPath,
            Bean beanObj, boolean returnNullIfNotAllowed) {
        String ctx = ", Context[UtilityBean.setDocumentPath(S,S,Bean,boolean)]";
        String appName = null;

        // Throws when the feature is off, even if returnNullIfNotAllowed is set.
        if (!SBMUtil.self().isCustomPathForDocDS()) {
            throw new RuntimeException("Document storage to custom location is not enabled" + ctx);
        }

        // returnNullIfNotAllowed covers only an already assigned folder. A bad dataslot name still
        // throws inside canSetDocumentPath.
        if (!canSetDocumentPath(dsName, beanObj)) {
            if (returnNullIfNotAllowed) {
                return null;
            }
            appName = beanObj.getPropString("__webAppName");
            throw new RuntimeException("The document dataslot [" + dsName + "] of web application [" + appName
                    + "] is already assigned a document folder in the DMS for its storage. Can not set new Document Path for it"
                    + ctx);
        }

        // A blank path is refused only after the permission check, by the throw at the end.
        if (customPath != null && customPath.trim().length() != 0) {
            appName = beanObj.getPropString("__webAppName");
            DocumentService dmsService = null;
            DocLocator locator = null;
            try {
                locator = (DocLocator) beanObj.getPropObject(dsName);
                DocumentDS docds = locator.getDocumentDS();
                DSContext dsCtx = new DSContext(null);
                // Placeholders are resolved before any DMS call, and failures are wrapped by the
                // catch below.
                String folderHierarchyPath = evaluateFolderPath(customPath, beanObj);

                dmsService = DocumentServiceFactory.getInstance("PORTALDMS");
                boolean isFolderExist = dmsService.isFolderExistByPath(dsCtx, folderHierarchyPath);
                DocumentFolder dsFolder = null;
                // An existing folder is reused. Otherwise the whole hierarchy is created.
                if (isFolderExist) {
                    dsFolder = dmsService.getFolderByPath(dsCtx, folderHierarchyPath);
                } else {
                    dsFolder = dmsService.createFolderHierarchy(dsCtx, folderHierarchyPath);
                }

                // The locator always gets the folder id. The document dataslot also gets the
                // folder when one exists.
                if (docds != null) {
                    docds.setDSFolder(dsFolder);
                    locator.setFolderId(dsFolder.getId());
                } else {
                    locator.setFolderId(dsFolder.getId());
                }
                // With a folder id set, canSetDocumentPath now returns false, so a second call
                // returns null or throws.
                locator.markCustomPathSet(true);
                return locator;
            } catch (Throwable th) {
                throw new RuntimeException("Error occurred setting the custom path [" + customPath
                        + "] for the document dataslot [" + dsName + "] for web application [" + appName + "]" + ctx,
                        th);
            }
        }

        throw new RuntimeException("The custom path expression cannot be null or empty" + ctx);
	}

    /**
     * This method checks if the document storage can be assigned with specific
     * document path i.e. persisting documents of the specified dataslot in
     * the final specified folder path.
     * 
     * @param dsName the name of the document dataslot
     * @param beanObj the bizsolo bean in which dataslot resides
     * @return boolean value indicating the result of the check
     */
    public static boolean canSetDocumentPath(String dsName, Bean beanObj) {
        String ctx = ", Context[UtilityBean.canSetDocumentPath(S,Bean)]";

        // A disabled feature gives false here rather than an exception.
        if (!SBMUtil.self().isCustomPathForDocDS()) {
            return false;
        }

        if (dsName != null && dsName.trim().length() != 0) {
            if (beanObj == null) {
                throw new RuntimeException("The Bizsolo bean object passed cannot be null" + ctx);
            }

            String blParentApp = beanObj.getPropString("__blParentApp");
            String appName = beanObj.getPropString("__webAppName");
            AppInfo appInfo = null;
            // With a parent app set, the dataslot type comes from that app's info.
            if (blParentApp != null && blParentApp.trim().length() != 0) {
                appInfo = WebAppInfoKeeper.getAppInfo(appName, blParentApp);
            } else {
                appInfo = WebAppInfoKeeper.getAppInfo(appName, null);
            }

            String dsType = appInfo.getDataslotType(dsName);
            // Only DOCUMENT slots are checked. Any other type, or an unknown name, throws below.
            if (dsType != null && "DOCUMENT".equals(dsType)) {
                DocLocator locator = (DocLocator) beanObj.getPropObject(dsName);
                DocumentDS docds = locator.getDocumentDS();
                // a folder already assigned or documents already stored
                if (locator.getFolderId() != null) {
                    return false;
                }
                // A document that already holds content also blocks a new path.
                if (docds != null && !docds.isNull()) {
                    return false;
                }
                return true;
            }

            throw new RuntimeException("The passed dataslot name [" + dsName + "] of web application [" + appName
                    + "] is not a valid Document dataslot name" + ctx);
        }

        throw new RuntimeException("The dataslot name passed cannot be null or empty" + ctx);
	}

    /**
     * Evalauates all the dataslots specified in the path expression 
     * @param pathExprn the path expression
     * @param beanObj the bean object 
     * @return the final path resolved
     */
    private static String evaluateFolderPath(String pathExprn, Bean beanObj) {
        String ctx = ", Context[UtilityBean.evaluateFolderPath(S,Bean)]";
        // matches ${dataslotName}
        String regex = "[$][{]([\\w\\W]*?)[}]";
        StringBuffer sb = new StringBuffer();
        // The lazy match keeps "${a}/${b}" as two placeholders instead of one.
        Matcher matcher = Pattern.compile(regex).matcher(pathExprn);

        while (matcher.find()) {
            String folderName = matcher.group();
            // Strips "${" and "}", so "${region}" names the dataslot region.
            String dsName = folderName.substring(2, folderName.length() - 1);
            Object value = beanObj.getPropObject(dsName);
            if (value == null) {
                throw new RuntimeException("The value evaluated for dataslot specified [" + dsName
                        + "] in path expression [" + pathExprn + "] is invalid [null]" + ctx);
            }
            // Only String and Number values may form folder names.
            if (!(value instanceof String) && !(value instanceof Number)) {
                throw new RuntimeException("The value evaluated for dataslot specified [" + dsName
                        + "] in path expression [" + pathExprn + "] is not of valid types [String,Number]" + ctx);
            }
            String dsValue = value.toString();
            // Blank values such as "  " are refused, since they would produce an empty folder
            // name.
            if (dsValue == null || dsValue.trim().length() == 0) {
                throw new RuntimeException("The value evaluated for dataslot specified [" + dsName
                        + "] in path expression [" + pathExprn + "] is invalid [" + dsValue + "]" + ctx);
            }
            // quoteReplacement keeps '$' and '\' in values literal. For example
            // "/claims/${region}/${id}" with EU and 42 becomes "/claims/EU/42".
            matcher.appendReplacement(sb, Matcher.quoteReplacement(dsValue));
        }
        // Text after the last placeholder is copied unchanged.
        matcher.appendTail(sb);

        return sb.toString();
	}
}

package com.pelvinor.sbm.bizsolo.util;

import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.sbm.bizsolo.conf.Configuration;
import com.pelvinor.sbm.bizsolo.conf.IPropertiesLoader;
import com.pelvinor.sbm.util.PService;

import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Provides properties required at runtime to serve requests. These properties
 * come from sbm.conf, bizsolo.conf, bpmportal.conf and sbmdb.properties
 *
 */

public class SBMConf {
    // custom property files
    public static final String SBM_CONF_FILE_NAME = "sbm.conf"; 
    public static final String BIZSOLO_CONF_FILE_NAME = "bizsolo.conf";
    /**
     * This field is not final, but bpmportal.conf is read only once, during class initialization.
     * Changing this name afterwards does not reload BPMPORATAL_CONF.
     */
    public static String BPMPORTAL_CONF_FILE_NAME = "bpmportal.conf";
    public static final String DB_PROP_FILE_NAME = "sbmdb.properties";
    public static final String RESOURCE_BASE_NAME = "bizsolo";    // resource bundle properties file base name
    /**
     * Static initializers run in declaration order, so these four loads must stay above every
     * field that reads from them. Each load must return a non-null Properties. Any exception here
     * fails class initialization, and later uses of SBMConf fail with NoClassDefFoundError.
     */
    public static final Properties SBM_CONF = loadProperties(SBM_CONF_FILE_NAME);
    public static final Properties BIZSOLO_CONF = loadProperties(BIZSOLO_CONF_FILE_NAME);
    public static final Properties BPMPORATAL_CONF = loadProperties(BPMPORTAL_CONF_FILE_NAME);
    public static final Properties DB_PROP = loadProperties(DB_PROP_FILE_NAME);
    /**
     * The lookups in this group without a second argument give null when their key is missing from
     * bpmportal.conf.
     */
    public static String BPMPORTAL_APPLICATION_THEME = BPMPORATAL_CONF.getProperty("bpmportal.application.theme", "apptheme01");
    public static final String BPMPORTAL_APPLET_EMBED_TYPE  = BPMPORATAL_CONF.getProperty("bpmportal.applet.embed.type");
    public static String BPMPORTAL_XSS_FILTER = BPMPORATAL_CONF.getProperty("bpmportal.xss.filter");
    public static final String BPMPORTAL_CODEBASE_JAVAURL  = BPMPORATAL_CONF.getProperty("bpmportal.codebase.javaurl");
    public static String BPMPORTAL_JDK_IMPL_VERSION;
    public static String BPMPORTAL_JDK_VERSION;
    public static String BPMPORTAL_JDK_MAJOR_VERSION;
    
    
    /**
     * The chosen database name is spliced into the following keys. With sbm.db.default=primary the
     * URL comes from sbm.db.primary.url. If sbm.db.default is missing the keys become
     * sbm.db.null.url and so on, and all these fields end up null.
     */
    public static final String SBM_DB_DEFAULT = DB_PROP.getProperty("sbm.db.default"); 
    public static final String SBM_DB_DEFAULT_URL = DB_PROP.getProperty("sbm.db." + SBM_DB_DEFAULT + ".url");
    public static final String SBM_DB_DEFAULT_USER = DB_PROP.getProperty("sbm.db." + SBM_DB_DEFAULT + ".user");
    public static final String SBM_DB_DEFAULT_NON_DECRYPTED = DB_PROP.getProperty("sbm.db." + SBM_DB_DEFAULT + ".password");
    /**
     * Decryption runs during class initialization, so a failure here makes the whole class fail to
     * load. SBM_DB_DEFAULT_NON_DECRYPTED keeps the value as stored in sbmdb.properties.
     */
    public static final String SBM_DB_DEFAULT_PASSWORD = PService.self().decrypt(SBM_DB_DEFAULT_NON_DECRYPTED);
    public static final String SBM_DB_DEFAULT_DRIVER = DB_PROP.getProperty("sbm.db." + SBM_DB_DEFAULT + ".driver");

    /**
     * These finals get their values in the static block at the end of the class. Each must be
     * assigned exactly once there, on every path through it.
     */
    public static final String BIZSOLO_DOC_APPLET_CODEBASE;
    public static final String BIZSOLO_DOC_INTERFACE;
    public static String BIZSOLO_DMS_USER;
    public static String BIZSOLO_DMS_PASSWORD;
    public static final String BIZSOLO_DOC_SERVER_URL;

    /**
     * The HTTP alias of BizSolo.
     *
     * Sample: <code> /sbm/BizSolo </code>
     */
    public static final String BIZSOLO_HTTP_ALIAS;

    /**
     * Flag, internationalization support.
     *
     * Sample:
     *   <code> true  </code>
     *   <code> false </code>
     */
    public static final String BIZSOLO_I18N_SUPPORT =
        BIZSOLO_CONF.getProperty("bizsolo.i18n.support", "true");
    /**
     * Sample:
     *   <code>/sbm/bpmportal/javascript</code>
     */
    public static final String BIZSOLO_JAVASCRIPT_LIB_URL =
        BIZSOLO_CONF.getProperty("bizsolo.javascript.lib.url",
            "/sbm/bpmportal/javascript");
    
    /**
     * The file extension for PortalTile pages.
     *
     * Sample: <code> swt </code>
     */
    public static final String BIZSOLO_PT_EXTENSION =
        BIZSOLO_CONF.getProperty("bizsolo.pt.extension", "swt");


    /**
     * Root of BizSolo files.
     *
     * Sample:
     *   Windows:  <code>d:/sbm-xx/server_name/BizSolo</code>
     *   Unix:     <code>/tmp/sbm-xx/server_name/BizSolo</code>
     */
    public static String BIZSOLO_ROOT;

    /**
     * Flag, if it is required to use secure URL for document applet.
     *
     * Sample:
     *   <code> true  </code>
     *   <code> false </code>
     */
    public static String BIZSOLO_USE_SECURE_URL;

    /**
     * Flag, use XSL to generate the HTML pages.
     *
     * Sample:
     *   <code> true  </code>
     *   <code> false </code>
     */
    public static String BIZSOLO_USE_XSL_GENERATOR;
    /**
     * Stub code for Web Service call.
     *
     * Sample:
     *   <code> false  </code>  use stub
     *   <code> true   </code>  do not use stub
     */
    public static final String BIZSOLO_WS_CODE =
        BIZSOLO_CONF.getProperty("bizsolo.ws.code", "true");

    /**
     * Is the BizSolo in compliance with J2EE.
     */
    public static String SBM_J2EECOMPLIANCE;

    /**
     * SBM administrator email ID.
     */
    public static String SBM_ADMIN_EMAIL_ID;

    /**
     * Home of SBM Application Service.
     */
    public static final String SBM_APPLICATION_HOME;

    /**
     * Application server encoding conversion setting.
     */
    public static String SBM_APPSERVER_CONVERTENCODING;

    /**
     * SBM build number.
     */
    public static String SBM_BUILDNUMBER;

    /**
     * SBM business time end time.
     */
    public static String SBM_BUSINESSTIME_END;

    /**
     * SBM business time holidays.
     */
    public static String SBM_BUSINESSTIME_HOLIDAYS;

    /**
     * SBM business time start time.
     */
    public static String SBM_BUSINESSTIME_START;

    /**
     * SBM character encoding.
     */
    public static String SBM_CHARACTERENCODING;

    /**
     * SBM country.
     */
    public static final String SBM_COUNTRY =
        SBM_CONF.getProperty("sbm.country", "us");

    /**
     * Database properties name.
     */
    public static String SBM_DATABASE_PROPERTIES_NAME;

    /**
     * Date format for SBM application.
     *
     * Sample: <code> MM/dd/yyyy </code>
     */
    public static String SBM_DATEFORMAT_DATE;

    /**
     * Time format for SBM application.
     *
     * Sample: <code> HH:mm:ss </code>
     */
    public static String SBM_DATEFORMAT_TIME;

    /**
     * SBM authentication mode.
     */
    public static String SBM_DB_AUTHENTICATION;

    /**
     * SBM debug utility setting.
     */
    public static String SBM_DEBUG_UTIL;

    /**
     * Default user name.
     */
    public static String SBM_DEFAULT_USER;

    /**
     * Document server URL.
     *
     * Samples:
     *   WIN   <code> http://localhost:8080 </code>
     *   UNIX  <code> http://dms_machine_name:8080 </code>
     */
    public static final String SBM_DOCSERVER_URL =
        SBM_CONF.getProperty("sbm.docserver.url");
    /**
     * Document server zone.
     *
     * Sample:
     *   <code> /sbm/dms/Main </code>
     */
    public static final String SBM_DOCSERVER_ZONE =
        SBM_CONF.getProperty("sbm.docserver.zone");

    /**
     * Document server document root.
     */
    public static final String SBM_DOCSERVICE_FILESERVICE_DOCUMENTROOT =
        SBM_CONF.getProperty("sbm.docservice.fileservice.documentroot");

    /**
     * Document server - Hex encode document name.
     */
    public static String SBM_DOCSERVICE_FILESERVICE_HEXENCODEDOCUMENTNAME;

    /**
     * Document server - IFS service name.
     */
    public static String SBM_DOCSERVICE_IFSSERVICE_IFSSERVICENAME;

    /**
     * Document server - IFS service password.
     */
    public static String SBM_DOCSERVICE_IFSSERVICE_IFSSERVICEPASSWORD;

    /**
     * Document server - IFS user name.
     */
    public static String SBM_DOCSERVICE_IFSSERVICE_IFSUSERNAME;

    /**
     * Document server - IFS user password.
     */
    public static String SBM_DOCSERVICE_IFSSERVICE_IFSUSERPASSWORD;

    /**
     * Document server implementation.
     */
    public static String SBM_DOCSERVICE_MANAGER;

    /**
     * SBMserver file encoding.
     */
    public static String SBM_FILEENCODING;

    /**
     * SBMserver home.
     */
    public static final String SBM_HOME =
        SBM_CONF.getProperty("sbm.home");

    /**
     * SBMserver message length.
     */
    public static String SBM_JDBCAPPENDER_MESSAGEFIELDLENGTH;

    /**
     * JMS properties file name.
     */
    public static String SBM_JMS_PROPERTIES_NAME;

    /**
     * JNDI properties file name.
     */
    public static String SBM_JNDI_PROPERTIES_NAME;

    /**
     * JNDI mapping properties file name.
     */
    public static String SBM_JNDIMAPPING_PROPERTIES_NAME;

    /**
     * Language supported in SBM application.
     */
    public static final String SBM_LANGUAGE =
        SBM_CONF.getProperty("sbm.language", "en");

    /**
     * Logger properties file name.
     */
    public static String SBM_LOGGER_PROPERTIES_NAME;

    /**
     * Mapping properties file name.
     */
    public static String SBM_MAPPING_PROPERTIES_NAME;

    /**
     * Operating system.
     */
    public static String SBM_OS;

    /**
     * Default task priority.
     */
    public static String SBM_PRIORITY_DEFAULT;

    /**
     * SBM task priority.
     */
    public static String SBM_PRIORITY;

    /**
     * SBM queues.
     */
    public static String SBM_QUEUES;

    /**
     * Servlet root.
     */
    public static String SBM_SERVLETROOT;

    /**
     * SBM SMTP charset.
     */
    public static String SBM_SMTP_CHARSET;

    /**
     * SMTP host.
     */
    public static String SBM_SMTP_HOST;

    /**
     * SMTP port.
     */
    public static String SBM_SMTP_PORT;

    /**
     * SBM SMTP sender.
     */
    public static String SBM_SMTP_SENDER;

    /**
     * SBM Studiocluster deployment.
     */
    public static String SBM_STUDIOCLUSTERDEPLOYMENT;

    /**
     * Supported languages by SBM.
     */
    public static String SBM_SUPPORTEDLANGUAGES;

    /**
     * Swing - default look and feel.
     */
    public static String SBM_SWING_DEFAULTLAF;

    /**
     * SBM User Manager case senstive.
     *
     * Sample:
     *   <code> true  </code>
     *   <code> false </code>
     */
    public static final String SBM_USERMANAGER_CASESENSITIVE =
        SBM_CONF.getProperty("sbm.usermanager.casesensitive");

    /**
     * SBM version.
     */
    public static String SBM_VERSION;

    /**
     * Web URL for SBM.
     */
    public static final String SBM_WEB_URL =
        SBM_CONF.getProperty("sbm.web.url");

    /**
     * Definition zone for SBM.
     *
     * Sample:
     *   <code> /sbm/bpmportal </code>
     */
    public static String SBM_WEB_ZONE;

    /**
     * SBM home in web server.
     */
    public static final String SBM_WEBAPPDIR =
        SBM_CONF.getProperty("sbm.webappdir");

    /**
     * BizSolo home in web server.
     */
    public static String BIZSOLO_WEBAPPDIR = SBM_WEBAPPDIR + "/BizSolo";

    /**
     * BizSolo default CSS path.
     */
    public static String DEFAULT_CSS_PATH;

    /**
     * BizSolo default CSS file name.
     */
    public static String DEFAULT_CSS_NAME;

    /**
     * BizSolo label - add an attachment to WI in My Tasks.
     */
    public static String BIZSOLO_LABEL_ATTACHMENT_ADD;

    /**
     * BizSolo label - add an attachment to WI in My Tasks.
     */
    public static String BIZSOLO_LABEL_ATTACHMENT_BUTTON;

    /**
     * BizSolo label - open attachments of WI in My Tasks.
     */
    public static String BIZSOLO_LABEL_ATTACHMENT_OPEN;

    /**
     * BizSolo label - remove an attachment from My Tasks.
     */
    public static String BIZSOLO_LABEL_ATTACHMENT_REMOVE;

    /**
     * BizSolo label - Due Date field label in My Tasks.
     */
    public static String BIZSOLO_LABEL_BIZSITE_DUEDATE;

    /**
     * BizSolo label - Instance Name field label in My Tasks.
     */
    public static String BIZSOLO_LABEL_BIZSITE_INSTANCE_NAME;

    /**
     * BizSolo label - Instructions field label in My Tasks.
     */
    public static String BIZSOLO_LABEL_BIZSITE_INSTRUCTION;

    /**
     * BizSolo label - No instructions label in My Tasks.
     */
    public static String BIZSOLO_LABEL_BIZSITE_NO_INSTRUCTIONS_DEFINED;

    /**
     * BizSolo label - No priority label in My Tasks.
     */
    public static String BIZSOLO_LABEL_BIZSITE_NO_PRIORITY_DEFINED;

    /**
     * BizSolo label - Priority field label in My Tasks.
     */
    public static String BIZSOLO_LABEL_BIZSITE_PRIORITY;

    /**
     * BizSolo label - Start Date field label in My Tasks.
     */
    public static String BIZSOLO_LABEL_BIZSITE_STARTDATE;

    /**
     * BizSolo boolean value - label in My Tasks / My Documents.
     */
    public static String BIZSOLO_LABEL_BOOLEAN_FALSE;

    /**
     * BizSolo boolean value - label in My Tasks / My Documents.
     */
    public static String BIZSOLO_LABEL_BOOLEAN_TRUE;

    /**
     * BizSolo button - cancel label in My Tasks / My Documents.
     */
    public static String BIZSOLO_LABEL_CANCEL;

    /**
     * BizSolo button - complete label in My Tasks.
     */
    public static String BIZSOLO_LABEL_COMPLETE;

    /**
     * BizSolo button - create label in My Documents create document.
     */
    public static String BIZSOLO_LABEL_CREATE;

    /**
     * BizSolo label - new assignee in My Tasks when task is reassigned.
     */
    public static String BIZSOLO_LABEL_NEW_ASSIGNEE;

    /**
     * BizSolo label - critical priority in My Tasks.
     */
    public static String BIZSOLO_LABEL_PRIORITY_CRITICAL;

    /**
     * BizSolo label - high priority in My Tasks.
     */
    public static String BIZSOLO_LABEL_PRIORITY_HIGH;

    /**
     * BizSolo label - low priority in My Tasks.
     */
    public static String BIZSOLO_LABEL_PRIORITY_LOW;

    /**
     * BizSolo label - medium priority in My Tasks.
     */
    public static String BIZSOLO_LABEL_PRIORITY_MEDIUM;

    /**
     * BizSolo button - reassign label in My Tasks.
     */
    public static String BIZSOLO_LABEL_REASSIGN;

    /**
     * BizSolo button - reset label in My Tasks / My Documents.
     */
    public static String BIZSOLO_LABEL_RESET;

    /**
     * BizSolo button - save label in My Tasks / My Documents and advanced search.
     */
    public static String BIZSOLO_LABEL_SAVE;

    /**
     * BizSolo button - submit label in My Tasks.
     */
    public static String BIZSOLO_LABEL_SUBMIT;

    /**
     * BizSolo label - document.
     */
    public static String BIZSOLO_LABEL_DOCUMENT;

    /**
     * The explicit null initializer runs in declaration order, before the static block at the
     * bottom of the class that loads the bundle. If that block were moved above this line, this
     * initializer would run after it and wipe the loaded bundle.
     */
    private static ResourceBundle RB = null;
    /**
     * Loads a properties file.
     *
     * @param fileName
     *            properties file name
     * @return Properties
     */
    public static Properties loadProperties(String fileName) {
    	
    	// This is called from field initializers while most SBMConf fields still hold their
    	// default values, so it must not read any SBMConf field.
    	IPropertiesLoader loader = Configuration.getLoader();
        Properties properties = loader.load(fileName);
        return properties;
    }

    /**
     * This is a static holder only and is never instantiated.
     */
    private SBMConf() {
    }

    /**
     * Returns the value for the specified key from the resource bundle
     * bizsolo_<language>_<country>.properties specific to user's locale.
     *
     * @param String
     *            key for the value whose corresponding lable needs to be
     *            returned
     */

    public static String getLabel(String key, Locale userLocale) {
        // The key itself is the fallback result. For example, getLabel("bizsolo.label.save", null)
        // returns "bizsolo.label.save" when there is no bundle or no such entry.
        String label = key;
        Locale locale = userLocale;
        ResourceBundle rb = null;

        try {
            if (userLocale != null) {
                // ResourceBundle caches bundles and falls back through less specific names down to
                // bizsolo.properties, so a partial locale match still yields labels.
                rb = ResourceBundle.getBundle(RESOURCE_BASE_NAME, locale);
            } else {
                // A null locale uses the bundle built at class initialization from sbm.language
                // and sbm.country, and that bundle may itself be null.
                rb = RB;
            }

            label = rb.getString(key);

            if (label == null) {
                label = key;
            }
        } catch (Throwable th) {
            Log.log("Resource bundle not found.", new RuntimeException(th),
                Log.ERROR);
        }

        return label;
    }
    static {
        /******************* start of value initialization part ***************/
        
        BIZSOLO_DOC_APPLET_CODEBASE = BIZSOLO_CONF.getProperty("bizsolo.doc.applet.codebase", "/sbm/bpmportal/applet");
        
        BIZSOLO_DOC_INTERFACE = BIZSOLO_CONF.getProperty("bizsolo.doc.interface", "JavaScript");
        // DMS userName and password can be null
        String userName = BIZSOLO_CONF.getProperty("bizsolo.dms.user");
        // Whitespace-only values count as unset: "  " becomes null, while " admin " is kept
        // untrimmed.
        if ((userName != null) && (userName.trim().length() == 0)) {
          userName = null;
        } 
        BIZSOLO_DMS_USER = userName;

        String password = BIZSOLO_CONF.getProperty("bizsolo.dms.password");
        if ((password != null) && (password.trim().length() == 0)) {
          password = null;
        }
        BIZSOLO_DMS_PASSWORD = password;
        
        // A missing key gives an empty string here, not null as with the DMS user and password
        // above.
        BIZSOLO_DOC_SERVER_URL = BIZSOLO_CONF.getProperty("bizsolo.doc.server.url", "");
        // A default applies only when the key is absent. A key present with an empty value yields
        // "" instead.
        BIZSOLO_HTTP_ALIAS = BIZSOLO_CONF.getProperty("bizsolo.http.alias", "/sbm/BizSolo");
        BIZSOLO_ROOT = BIZSOLO_CONF.getProperty("bizsolo.root");
        BIZSOLO_USE_SECURE_URL = BIZSOLO_CONF.getProperty("bizsolo.use.secure.url", "false");
        BIZSOLO_USE_XSL_GENERATOR = BIZSOLO_CONF.getProperty("bizsolo.use.xsl.generator", "true");
        
        // From here on the sbm.conf lookups have no defaults, and a field stays null when its key
        // is missing.
        SBM_J2EECOMPLIANCE = SBM_CONF.getProperty("sbm.j2eecompliance");
        SBM_ADMIN_EMAIL_ID = SBM_CONF.getProperty("sbm.admin.email.id");
        SBM_APPLICATION_HOME = SBM_CONF.getProperty("sbm.application.home");
        SBM_APPSERVER_CONVERTENCODING = SBM_CONF.getProperty("sbm.appserver.convertencoding");
        SBM_BUILDNUMBER = SBM_CONF.getProperty("sbm.buildnumber");
        SBM_BUSINESSTIME_END = SBM_CONF.getProperty("sbm.businesstime.end");
        SBM_BUSINESSTIME_HOLIDAYS = SBM_CONF.getProperty("sbm.businesstime.holidays");
        SBM_BUSINESSTIME_START = SBM_CONF.getProperty("sbm.businesstime.start");
        SBM_CHARACTERENCODING = SBM_CONF.getProperty("sbm.characterencoding");
        SBM_DATABASE_PROPERTIES_NAME = SBM_CONF.getProperty("sbm.database.properties.name");
        
        SBM_DATEFORMAT_DATE = SBM_CONF.getProperty("sbm.dateformat.date");
        SBM_DATEFORMAT_TIME = SBM_CONF.getProperty("sbm.dateformat.time");
        SBM_DB_AUTHENTICATION = SBM_CONF.getProperty("sbm.db.authentication");
        SBM_DEBUG_UTIL = SBM_CONF.getProperty("sbm.debug.util");
        SBM_DEFAULT_USER = SBM_CONF.getProperty("sbm.default.user");
        SBM_DOCSERVICE_FILESERVICE_HEXENCODEDOCUMENTNAME = SBM_CONF.getProperty("sbm.docservice.fileservice.hexencodedocumentname");
        SBM_DOCSERVICE_IFSSERVICE_IFSSERVICENAME = SBM_CONF.getProperty("sbm.docservice.ifsservice.ifsservicename");
        SBM_DOCSERVICE_IFSSERVICE_IFSSERVICEPASSWORD = SBM_CONF.getProperty("sbm.docservice.ifsservice.ifsservicepassword");
        SBM_DOCSERVICE_IFSSERVICE_IFSUSERNAME = SBM_CONF.getProperty("sbm.docservice.ifsservice.ifsusername");
        SBM_DOCSERVICE_IFSSERVICE_IFSUSERPASSWORD = SBM_CONF.getProperty("sbm.docservice.ifsservice.ifsuserpassword");
        SBM_DOCSERVICE_MANAGER = SBM_CONF.getProperty("sbm.docservice.manager");
        SBM_FILEENCODING = SBM_CONF.getProperty("sbm.fileencoding");
        SBM_JDBCAPPENDER_MESSAGEFIELDLENGTH = SBM_CONF.getProperty("sbm.jdbcappender.messagefieldlength");
        SBM_JMS_PROPERTIES_NAME = SBM_CONF.getProperty("sbm.jms.properties.name");
        SBM_JNDI_PROPERTIES_NAME = SBM_CONF.getProperty("sbm.jndi.properties.name");
        SBM_JNDIMAPPING_PROPERTIES_NAME = SBM_CONF.getProperty("sbm.jndimapping.properties.name");
        SBM_LOGGER_PROPERTIES_NAME = SBM_CONF.getProperty("sbm.logger.properties.name");
        SBM_MAPPING_PROPERTIES_NAME = SBM_CONF.getProperty("sbm.mapping.properties.name");
        SBM_OS = SBM_CONF.getProperty("sbm.os");
        SBM_PRIORITY_DEFAULT = SBM_CONF.getProperty("sbm.priority.default");
        SBM_PRIORITY = SBM_CONF.getProperty("sbm.priority");
        SBM_QUEUES = SBM_CONF.getProperty("sbm.queues");
        SBM_SERVLETROOT = SBM_CONF.getProperty("sbm.servletroot");
        SBM_SMTP_CHARSET = SBM_CONF.getProperty("sbm.smtp.charset");
        SBM_SMTP_HOST = SBM_CONF.getProperty("sbm.smtp.host");
        SBM_SMTP_PORT = SBM_CONF.getProperty("sbm.smtp.port");
        SBM_SMTP_SENDER = SBM_CONF.getProperty("sbm.smtp.sender");
        SBM_STUDIOCLUSTERDEPLOYMENT = SBM_CONF.getProperty("sbm.studioclusterdeployment");
        SBM_SUPPORTEDLANGUAGES = SBM_CONF.getProperty("sbm.supportedlanguages");
        SBM_SWING_DEFAULTLAF = SBM_CONF.getProperty("sbm.swing.defaultlaf");
        SBM_VERSION = SBM_CONF.getProperty("sbm.version");
        SBM_WEB_ZONE = SBM_CONF.getProperty("sbm.web.zone");

        // This is built from SBM_WEB_ZONE, so it must follow that assignment. A zone of
        // /sbm/bpmportal gives /sbm/bpmportal/css, and a missing sbm.web.zone gives null/css.
        DEFAULT_CSS_PATH = SBMConf.SBM_WEB_ZONE + "/css";
        DEFAULT_CSS_NAME = "sbm_app01.css";
        try {
            // Locale upper-cases the country code, so the defaults en and us look up bizsolo_en_US
            // first.
            Locale locale = new Locale(SBM_LANGUAGE, SBM_COUNTRY);

            if (locale != null) {
            	
                RB = ResourceBundle.getBundle(RESOURCE_BASE_NAME, locale);
            }
        } catch (Exception ex) {
            // A missing bundle is only logged and leaves RB null. Class initialization then goes
            // on without labels, and those fields stay null.
            Log.log("Resource bundle not found.", ex, Log.ERROR);
        }

        // labels are only set when the default resource bundle was found
        if (RB != null) {
            // getString throws MissingResourceException for an absent key, and nothing here
            // catches it. Every key below must therefore exist in the bundle or its parents, or
            // class initialization fails.
            BIZSOLO_LABEL_ATTACHMENT_ADD = RB.getString("bizsolo.label.attachment.add");
            BIZSOLO_LABEL_ATTACHMENT_BUTTON = RB.getString("bizsolo.label.attachment.button");
            BIZSOLO_LABEL_ATTACHMENT_OPEN = RB.getString("bizsolo.label.attachment.open");
            BIZSOLO_LABEL_ATTACHMENT_REMOVE = RB.getString("bizsolo.label.attachment.remove");
            BIZSOLO_LABEL_BIZSITE_DUEDATE = RB.getString("bizsolo.label.bizsite.duedate");
            BIZSOLO_LABEL_BIZSITE_INSTANCE_NAME = RB.getString("bizsolo.label.bizsite.instance.name");
            BIZSOLO_LABEL_BIZSITE_INSTRUCTION = RB.getString("bizsolo.label.bizsite.instruction");
            BIZSOLO_LABEL_BIZSITE_NO_INSTRUCTIONS_DEFINED = RB.getString("bizsolo.label.bizsite.no.instructions.defined");
            BIZSOLO_LABEL_BIZSITE_NO_PRIORITY_DEFINED = RB.getString("bizsolo.label.bizsite.no.priority.defined");
            BIZSOLO_LABEL_BIZSITE_PRIORITY = RB.getString("bizsolo.label.bizsite.priority");
            BIZSOLO_LABEL_BIZSITE_STARTDATE = RB.getString("bizsolo.label.bizsite.startdate");
            BIZSOLO_LABEL_BOOLEAN_FALSE = RB.getString("bizsolo.label.boolean.false");
            BIZSOLO_LABEL_BOOLEAN_TRUE = RB.getString("bizsolo.label.boolean.true");
            BIZSOLO_LABEL_CANCEL = RB.getString("bizsolo.label.cancel");
            BIZSOLO_LABEL_COMPLETE = RB.getString("bizsolo.label.complete");
            BIZSOLO_LABEL_CREATE = RB.getString("bizsolo.label.create");
            BIZSOLO_LABEL_NEW_ASSIGNEE = RB.getString("bizsolo.label.new.assignee");
            BIZSOLO_LABEL_PRIORITY_CRITICAL = RB.getString("bizsolo.label.priority.critical");
            BIZSOLO_LABEL_PRIORITY_HIGH = RB.getString("bizsolo.label.priority.high");
            BIZSOLO_LABEL_PRIORITY_LOW = RB.getString("bizsolo.label.priority.low");
            BIZSOLO_LABEL_PRIORITY_MEDIUM = RB.getString("bizsolo.label.priority.medium");
            BIZSOLO_LABEL_REASSIGN = RB.getString("bizsolo.label.reassign");
            BIZSOLO_LABEL_RESET = RB.getString("bizsolo.label.reset");
            BIZSOLO_LABEL_SAVE = RB.getString("bizsolo.label.save");
            BIZSOLO_LABEL_SUBMIT = RB.getString("bizsolo.label.submit");
            BIZSOLO_LABEL_DOCUMENT = RB.getString("bizsolo.label.document");
        }
	}
}

/*
 * Reads four configuration files and a resource bundle once, when the class is first initialized,
 * and publishes the values as public static fields. The static block loads each file through
 * loadProperties and copies named keys into fields, with defaults for some keys. It also decrypts
 * the default database password and turns blank DMS credentials into null. The language and
 * country from the main file pick the bundle kept in RB, which fills the label fields. getLabel
 * later looks up any key in RB, or in a bundle for a locale the caller passes.
 */
package com.pelvinor.sbm.bizsolo.util;

import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.sbm.bizsolo.conf.Configuration;
import com.pelvinor.sbm.util.PService;

import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

public class SBMConf
{
	/**
	 * Raw Properties for each file, filled at class initialization and kept public so callers can
	 * read keys that have no field of their own; the static block assumes each load returns a
	 * non-null object, since it calls getProperty on each one without a check.
	 */
	public static Properties SBM_CONF = null;
	public static String SBM_CONF_FILE_NAME = null;
	public static Properties BIZSOLO_CONF = null;
	public static String BIZSOLO_CONF_FILE_NAME = null;
	public static Properties DB_PROP = null;
	public static String DB_PROP_FILE_NAME = null;
	public static Properties BPMPORATAL_CONF = null;
	public static String BPMPORTAL_CONF_FILE_NAME = null;
	
	/**
	 * UI label fields stay null unless RB was found; they are then read from the bundle in the
	 * second try block of the static initializer.
	 */
	public static String BIZSOLO_DOC_APPLET_CODEBASE = null;
	public static String BIZSOLO_DOC_INTERFACE = null;
	public static String BIZSOLO_DOC_SERVER_URL = null;
	public static String BIZSOLO_I18N_SUPPORT = null;
	public static String BIZSOLO_JAVASCRIPT_LIB_URL = null;
	public static String BIZSOLO_LABEL_ATTACHMENT_ADD = null;
	public static String BIZSOLO_LABEL_ATTACHMENT_BUTTON = null;
	public static String BIZSOLO_LABEL_ATTACHMENT_OPEN = null;
	public static String BIZSOLO_LABEL_ATTACHMENT_REMOVE = null;
	public static String BIZSOLO_LABEL_BIZSITE_DUEDATE = null;
	public static String BIZSOLO_LABEL_BIZSITE_INSTANCE_NAME = null;
	public static String BIZSOLO_LABEL_BIZSITE_INSTRUCTION = null;
	public static String BIZSOLO_LABEL_BIZSITE_NO_INSTRUCTIONS_DEFINED = null;
	public static String BIZSOLO_LABEL_BIZSITE_NO_PRIORITY_DEFINED = null;
	public static String BIZSOLO_LABEL_BIZSITE_PRIORITY = null;
	public static String BIZSOLO_LABEL_BIZSITE_STARTDATE = null;
	public static String BIZSOLO_LABEL_BOOLEAN_FALSE = null;
	public static String BIZSOLO_LABEL_BOOLEAN_TRUE = null;
	public static String BIZSOLO_LABEL_CANCEL = null;
	public static String BIZSOLO_LABEL_COMPLETE = null;
	public static String BIZSOLO_LABEL_CREATE = null;
	public static String BIZSOLO_LABEL_NEW_ASSIGNEE = null;
	public static String BIZSOLO_LABEL_PRIORITY_CRITICAL = null;
	public static String BIZSOLO_LABEL_PRIORITY_HIGH = null;
	public static String BIZSOLO_LABEL_PRIORITY_LOW = null;
	public static String BIZSOLO_LABEL_PRIORITY_MEDIUM = null;
	public static String BIZSOLO_LABEL_REASSIGN = null;
	public static String BIZSOLO_LABEL_RESET = null;
	public static String BIZSOLO_LABEL_SAVE = null;
	public static String BIZSOLO_LABEL_SUBMIT = null;
	public static String BIZSOLO_LABEL_DOCUMENT = null;
	
	/**
	 * Workflow settings read from bpmworkflow.conf; most have a default in the getProperty call,
	 * so they are non-null even when the key is absent, but BIZSOLO_ROOT has none.
	 */
	public static String BIZSOLO_PT_EXTENSION = null;
	public static String BIZSOLO_ROOT = null;
	public static String BIZSOLO_USE_SECURE_URL = null;
	public static String BIZSOLO_USE_XSL_GENERATOR = null;
	public static String BIZSOLO_HTTP_ALIAS = null;
	public static String BIZSOLO_WEBAPPDIR = null;
	
	/**
	 * Document store credentials; the static block stores null for both a missing key and a blank
	 * value, so callers need only a null check.
	 */
	public static String BIZSOLO_DMS_USER = null;
	public static String BIZSOLO_DMS_PASSWORD = null;
	
	/**
	 * Portal settings from bpmportal.conf; only the theme has a default, apptheme01.
	 */
	public static String BPMPORTAL_APPLICATION_THEME = null;
	public static String BPMPORTAL_JDK_VERSION = null;
	public static String BPMPORTAL_JDK_MAJOR_VERSION = null; 
	public static String BPMPORTAL_JDK_IMPL_VERSION = null;
	public static String BPMPORTAL_XSS_FILTER = null;
	public static String BPMPORTAL_CODEBASE_JAVAURL = null;
	
	
	/**
	 * Values from oebps.conf; apart from SBM_COUNTRY (default us) and SBM_LANGUAGE (default en),
	 * each is null when its key is missing.
	 */
	public static String SBM_J2EECOMPLIANCE;
	public static String SBM_ADMIN_EMAIL_ID;
	public static String SBM_APPLICATION_HOME;
	public static String SBM_APPSERVER_CONVERTENCODING;
	public static String SBM_BUILDNUMBER;
	public static String SBM_BUSINESSTIME_END;
	public static String SBM_BUSINESSTIME_HOLIDAYS;
	public static String SBM_BUSINESSTIME_START;
	public static String SBM_CHARACTERENCODING;
	public static String SBM_COUNTRY;
	public static String SBM_DATABASE_PROPERTIES_NAME;
	public static String SBM_DATEFORMAT_DATE;
	public static String SBM_DATEFORMAT_TIME;
	public static String SBM_DB_AUTHENTICATION;
	public static String SBM_DEBUG_UTIL;
	public static String SBM_DEFAULT_USER;
	public static String SBM_DOCSERVER_URL;
	public static String SBM_DOCSERVER_ZONE;
	public static String SBM_DOCSERVICE_FILESERVICE_DOCUMENTROOT;
	public static String SBM_DOCSERVICE_FILESERVICE_HEXENCODEDOCUMENTNAME;
	public static String SBM_DOCSERVICE_IFSSERVICE_IFSSERVICENAME;
	public static String SBM_DOCSERVICE_IFSSERVICE_IFSSERVICEPASSWORD;
	public static String SBM_DOCSERVICE_IFSSERVICE_IFSUSERNAME;
	public static String SBM_DOCSERVICE_IFSSERVICE_IFSUSERPASSWORD;
	public static String SBM_DOCSERVICE_MANAGER;
	public static String SBM_FILEENCODING;
	public static String SBM_HOME;
	public static String SBM_JDBCAPPENDER_MESSAGEFIELDLENGTH;
	public static String SBM_JMS_PROPERTIES_NAME;
	public static String SBM_JNDI_PROPERTIES_NAME;
	public static String SBM_JNDIMAPPING_PROPERTIES_NAME;
	public static String SBM_LANGUAGE;
	public static String SBM_LOGGER_PROPERTIES_NAME;
	public static String SBM_MAPPING_PROPERTIES_NAME;
	public static String SBM_OS;
	public static String SBM_PRIORITY_DEFAULT;
	public static String SBM_PRIORITY;
	public static String SBM_QUEUES;
	public static String SBM_SERVLETROOT;
	public static String SBM_SMTP_CHARSET;
	public static String SBM_SMTP_HOST;
	public static String SBM_SMTP_PORT;
	public static String SBM_SMTP_SENDER;
	public static String SBM_STUDIOCLUSTERDEPLOYMENT;
	public static String SBM_SUPPORTEDLANGUAGES;
	public static String SBM_SWING_DEFAULTLAF;
	public static String SBM_USERMANAGER_CASESENSITIVE;
	public static String SBM_VERSION;
	public static String SBM_WEB_URL;
	public static String SBM_WEB_ZONE;
	public static String SBM_WEBAPPDIR;
	
	public static int count = 0;
	/**
	 * Bundle for the configured language and country, used by getLabel when no locale is given; it
	 * stays null if the lookup in the static block failed.
	 */
	public static ResourceBundle RB = null;
	public static String RESOURCE_BASE_NAME;
	public static String DEFAULT_CSS_PATH;
	public static String DEFAULT_CSS_NAME;
	public static String BIZSOLO_WS_CODE;
	/**
	 * Connection settings for the database named by oebps.db.default in oebpsdb.properties.
	 */
	public static String SBM_DB_DEFAULT;
	public static String SBM_DB_DEFAULT_URL;
	public static String SBM_DB_DEFAULT_USER;
	public static String SBM_DB_DEFAULT_PASSWORD;
	public static String SBM_DB_DEFAULT_NON_DECRYPTED;
	public static String SBM_DB_DEFAULT_DRIVER;
	
	static
	{
		// File and bundle names must be set before the loads below, which read them.
		SBM_CONF_FILE_NAME = "oebps.conf";
		BIZSOLO_CONF_FILE_NAME = "bpmworkflow.conf";
		BPMPORTAL_CONF_FILE_NAME = "bpmportal.conf";
		DB_PROP_FILE_NAME = "oebpsdb.properties";
		RESOURCE_BASE_NAME = "bpmworkflow";
		SBM_CONF = loadProperties(SBM_CONF_FILE_NAME);
		BIZSOLO_CONF = loadProperties(BIZSOLO_CONF_FILE_NAME);
		BPMPORATAL_CONF = loadProperties(BPMPORTAL_CONF_FILE_NAME);
		DB_PROP = loadProperties(DB_PROP_FILE_NAME);
		
		BPMPORTAL_APPLICATION_THEME = BPMPORATAL_CONF.getProperty("bpmportal.application.theme", "apptheme01");  
		BPMPORTAL_JDK_VERSION = BPMPORATAL_CONF.getProperty("bpmportal.applet.jdk.version");
		BPMPORTAL_JDK_MAJOR_VERSION = BPMPORATAL_CONF.getProperty("bpmportal.applet.jdk.majorversion");
		BPMPORTAL_JDK_IMPL_VERSION = BPMPORATAL_CONF.getProperty("bpmportal.applet.jdk.implementation_version");
		BPMPORTAL_XSS_FILTER = BPMPORATAL_CONF.getProperty("bpmportal.xss.filter");
		BPMPORTAL_CODEBASE_JAVAURL = BPMPORATAL_CONF.getProperty("bpmportal.codebase.javaurl");
		
		// The default name is spliced into each key, so oebps.db.default=main makes the URL come
		// from oebps.db.main.url; a missing default yields keys such as oebps.db.null.url.
		SBM_DB_DEFAULT = DB_PROP.getProperty("oebps.db.default");		
		SBM_DB_DEFAULT_URL = DB_PROP.getProperty("oebps.db." + SBM_DB_DEFAULT + ".url");
		SBM_DB_DEFAULT_USER = DB_PROP.getProperty("oebps.db." + SBM_DB_DEFAULT + ".user");
		SBM_DB_DEFAULT_NON_DECRYPTED = DB_PROP.getProperty("oebps.db." + SBM_DB_DEFAULT + ".password");
		// The stored value is kept as-is in SBM_DB_DEFAULT_NON_DECRYPTED, and the result of
		// passing it through PService is kept here.
		SBM_DB_DEFAULT_PASSWORD = PService.self().decrypt(SBM_DB_DEFAULT_NON_DECRYPTED);
		SBM_DB_DEFAULT_DRIVER = DB_PROP.getProperty("oebps.db." + SBM_DB_DEFAULT + ".driver");
		
		BIZSOLO_DOC_APPLET_CODEBASE = BIZSOLO_CONF.getProperty("bpmworkflow.doc.applet.codebase", "/sbm/bpmportal/applet");
		BIZSOLO_DOC_INTERFACE = BIZSOLO_CONF.getProperty("bizsolo.doc.interface", "JavaScript");
		
		BIZSOLO_DMS_USER = BIZSOLO_CONF.getProperty("bpmworkflow.dms.user");
		// A value of only spaces, such as "  ", is treated like an absent key and becomes null.
		if(BIZSOLO_DMS_USER != null)
		{
			if(BIZSOLO_DMS_USER.trim().length() == 0)
			{
				BIZSOLO_DMS_USER = null;
			}
		}
		
		BIZSOLO_DMS_PASSWORD = BIZSOLO_CONF.getProperty("bpmworkflow.dms.password");
		if(BIZSOLO_DMS_PASSWORD != null)
		{
			if(BIZSOLO_DMS_PASSWORD.trim().length() == 0)
			{
				BIZSOLO_DMS_PASSWORD = null;
			}
		}
		
		// The empty-string default makes this field non-null even with no key, unlike
		// BIZSOLO_ROOT.
		BIZSOLO_DOC_SERVER_URL = BIZSOLO_CONF.getProperty("bpmworkflow.doc.server.url", "");
		BIZSOLO_HTTP_ALIAS = BIZSOLO_CONF.getProperty("bpmworkflow.http.alias", "/sbm/BizSolo");
		BIZSOLO_I18N_SUPPORT = BIZSOLO_CONF.getProperty("bpmworkflow.i18n.support", "true");
		BIZSOLO_JAVASCRIPT_LIB_URL = BIZSOLO_CONF.getProperty("bpmworkflow.javascript.lib.url", "/sbm/bpmportal/javascript");
		BIZSOLO_PT_EXTENSION = BIZSOLO_CONF.getProperty("bpmworkflow.pt.extension", "swt");
		BIZSOLO_ROOT = BIZSOLO_CONF.getProperty("bpmworkflow.root");
		BIZSOLO_USE_SECURE_URL = BIZSOLO_CONF.getProperty("bpmworkflow.use.secure.url", "false");
		BIZSOLO_USE_XSL_GENERATOR = BIZSOLO_CONF.getProperty("bpmworkflow.use.xsl.generator", "true");
		
		BIZSOLO_WS_CODE = BIZSOLO_CONF.getProperty("bpmworkflow.ws.code", "true");
		
		
		SBM_J2EECOMPLIANCE = SBM_CONF.getProperty("oebps.j2eecompliance");
		SBM_ADMIN_EMAIL_ID = SBM_CONF.getProperty("oebps.admin.email.id");
		SBM_APPLICATION_HOME = SBM_CONF.getProperty("oebps.application.home");
		SBM_APPSERVER_CONVERTENCODING = SBM_CONF.getProperty("oebps.appserver.convertencoding");
		SBM_BUILDNUMBER = SBM_CONF.getProperty("oebps.buildnumber");
		SBM_BUSINESSTIME_END = SBM_CONF.getProperty("oebps.businesstime.end");
		SBM_BUSINESSTIME_HOLIDAYS = SBM_CONF.getProperty("oebps.businesstime.holidays");
		SBM_BUSINESSTIME_START = SBM_CONF.getProperty("oebps.businesstime.start");
		SBM_CHARACTERENCODING = SBM_CONF.getProperty("oebps.characterencoding");
		SBM_COUNTRY = SBM_CONF.getProperty("oebps.country", "us");
		SBM_DATABASE_PROPERTIES_NAME = SBM_CONF.getProperty("oebps.database.properties.name");
		SBM_DATEFORMAT_DATE = SBM_CONF.getProperty("oebps.dateformat.date");
		SBM_DATEFORMAT_TIME = SBM_CONF.getProperty("oebps.dateformat.time");
		SBM_DB_AUTHENTICATION = SBM_CONF.getProperty("oebps.db.authentication");
		SBM_DEBUG_UTIL = SBM_CONF.getProperty("oebps.debug.util");
		SBM_DEFAULT_USER = SBM_CONF.getProperty("oebps.default.user");
		SBM_DOCSERVER_URL = SBM_CONF.getProperty("oebps.docserver.url");
		SBM_DOCSERVER_ZONE = SBM_CONF.getProperty("oebps.docserver.zone");
		SBM_DOCSERVICE_FILESERVICE_DOCUMENTROOT = SBM_CONF.getProperty("oebps.docservice.fileservice.documentroot");
		SBM_DOCSERVICE_FILESERVICE_HEXENCODEDOCUMENTNAME = SBM_CONF.getProperty("oebps.docservice.fileservice.hexencodedocumentname");
		SBM_DOCSERVICE_IFSSERVICE_IFSSERVICENAME = SBM_CONF.getProperty("oebps.docservice.ifsservice.ifsservicename");
		SBM_DOCSERVICE_IFSSERVICE_IFSSERVICEPASSWORD = SBM_CONF.getProperty("oebps.docservice.ifsservice.ifsservicepassword");
		SBM_DOCSERVICE_IFSSERVICE_IFSUSERNAME = SBM_CONF.getProperty("oebps.docservice.ifsservice.ifsusername");
		SBM_DOCSERVICE_IFSSERVICE_IFSUSERPASSWORD = SBM_CONF.getProperty("oebps.docservice.ifsservice.ifsuserpassword");
		SBM_DOCSERVICE_MANAGER = SBM_CONF.getProperty("oebps.docservice.manager");
		SBM_FILEENCODING = SBM_CONF.getProperty("oebps.fileencoding");
		SBM_HOME = SBM_CONF.getProperty("oebps.home");
		SBM_JDBCAPPENDER_MESSAGEFIELDLENGTH = SBM_CONF.getProperty("oebps.jdbcappender.messagefieldlength");
		SBM_JMS_PROPERTIES_NAME = SBM_CONF.getProperty("oebps.jms.properties.name");
		SBM_JNDI_PROPERTIES_NAME = SBM_CONF.getProperty("oebps.jndi.properties.name");
		SBM_JNDIMAPPING_PROPERTIES_NAME = SBM_CONF.getProperty("oebps.jndimapping.properties.name");
		SBM_LANGUAGE = SBM_CONF.getProperty("oebps.language", "en");
		SBM_LOGGER_PROPERTIES_NAME = SBM_CONF.getProperty("oebps.logger.properties.name");
		SBM_MAPPING_PROPERTIES_NAME = SBM_CONF.getProperty("oebps.mapping.properties.name");
		SBM_OS = SBM_CONF.getProperty("oebps.os");
		SBM_PRIORITY_DEFAULT = SBM_CONF.getProperty("oebps.priority.default");
		SBM_PRIORITY = SBM_CONF.getProperty("oebps.priority");
		SBM_QUEUES = SBM_CONF.getProperty("oebps.queues");
		SBM_SERVLETROOT = SBM_CONF.getProperty("oebps.servletroot");
		SBM_SMTP_CHARSET = SBM_CONF.getProperty("oebps.smtp.charset");
		SBM_SMTP_HOST = SBM_CONF.getProperty("oebps.smtp.host");
		SBM_SMTP_PORT = SBM_CONF.getProperty("oebps.smtp.port");
		SBM_SMTP_SENDER = SBM_CONF.getProperty("oebps.smtp.sender");
		SBM_STUDIOCLUSTERDEPLOYMENT = SBM_CONF.getProperty("oebps.studioclusterdeployment");
		SBM_SUPPORTEDLANGUAGES = SBM_CONF.getProperty("oebps.supportedlanguages");
		SBM_SWING_DEFAULTLAF = SBM_CONF.getProperty("oebps.swing.defaultlaf");
		SBM_USERMANAGER_CASESENSITIVE = SBM_CONF.getProperty("oebps.usermanager.casesensitive");
		SBM_VERSION = SBM_CONF.getProperty("oebps.version");
		SBM_WEB_URL = SBM_CONF.getProperty("oebps.web.url");
		SBM_WEB_ZONE = SBM_CONF.getProperty("oebps.web.zone");
		SBM_WEBAPPDIR = SBM_CONF.getProperty("oebps.webappdir");
		
		// Derived by plain concatenation, so a webappdir of /opt/app gives /opt/app/BizSolo, and a
		// missing key gives null/BizSolo; it must come after SBM_WEBAPPDIR is read.
		BIZSOLO_WEBAPPDIR = SBM_WEBAPPDIR + "/BizSolo";
		
		// Built the same way from SBM_WEB_ZONE, so a zone of /sbm gives /sbm/css.
		DEFAULT_CSS_PATH = SBM_WEB_ZONE + "/css";
		DEFAULT_CSS_NAME = "sbm_app01.css";
		
		// Needs SBM_LANGUAGE and SBM_COUNTRY read first; with the defaults the locale is en_US,
		// because Locale normalizes the country to upper case. The bundle lookup then falls back
		// through its usual chain of candidate bundles.
		try
		{  
			Locale l = new Locale(SBM_LANGUAGE, SBM_COUNTRY);
			if( l!=null )
				RB = ResourceBundle.getBundle(RESOURCE_BASE_NAME, l);
		}
		catch (Exception e) 
		{
			// A failed lookup is only reported, not rethrown, so class initialization goes on with
			// RB left null, and the label block below is skipped.
			System.err.println("Cannot find resource bundle");
			e.printStackTrace();
		}
		
		try
		{
			// Without RB every label field keeps its initial null.
			if( RB!=null )
			{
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
		catch (Exception e) 
		{
			// Unlike the lookup failure above, a key missing from a found bundle propagates.
			// Thrown from a static initializer, it makes class initialization fail with
			// ExceptionInInitializerError.
			throw e;
		}
	}
	
	/**
	 * Delegates to the Configuration loader; the static block calls it once for each of the four
	 * files, and it is public so other code can load further files the same way.
	 */
	public static Properties loadProperties(String fileName)
	{
	    return Configuration.getLoader().load(fileName);
	}
	
	/**
	 * Private so the class is never instantiated; all state and behaviour are static.
	 */
	private SBMConf()
	{
	}
	
	/**
	 * Returns the label text for labelLocator, or the locator itself when nothing can be found.
	 * For example, getLabel("bizsolo.label.save", null) reads from RB, while passing Locale.FRENCH
	 * looks up a fresh bpmworkflow bundle for that locale.
	 */
	public static String getLabel(String labelLocator, Locale locale)
	{
		// Seeding value with the key means every failure path below returns the key rather than
		// null.
		String value = labelLocator;
		try
		{ 
			ResourceBundle rb = RB;
			// A given locale replaces the cached RB just for this call; RB itself is not changed.
			if( locale!=null )
			{
				rb = ResourceBundle.getBundle(RESOURCE_BASE_NAME, locale);
			}
			// If locale is null and RB is also null, this dereference throws; a missing key throws
			// MissingResourceException. Both are caught below, so the caller gets the key back.
			value = rb.getString(labelLocator);
			if ( value == null )
			{
				value = labelLocator;
			}
		} catch (Throwable t)
		{
			Log.log("Resource bundle not found.", new RuntimeException(t), 4); 
		}
		return value;
	}
}

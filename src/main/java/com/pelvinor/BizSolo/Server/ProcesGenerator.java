/*
 * Reads a process definition XML, checked against a DTD, into an Application model of dataslots,
 * resources, pages (WS) and links, and hands it in a GeneratorStatus to Generator.generate to
 * produce the web application's pages. readProcessData parses the stream and fills the model
 * through loadAppData, which calls load_ds, load_res, load_page, load_link and finally
 * validateApp. The generateApp overloads then set the application type and directories, create the
 * web app directory tree, run generation and find the START page's URL; installApp adds timestamp
 * handling and uninstallApp backs up or deletes generated JSPs. All load helpers read the
 * xmlReader field set by the most recent parse on the same instance, and readProcessData also
 * resets the BizSoloRoot field that later generate, install and uninstall calls build their paths
 * from. generatePage is a separate path that generates a single AtomicWS page.
 */
package com.pelvinor.BizSolo.Server;

import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.pelvinor.util.NLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An instance keeps the XMLReader of its latest parse and the deployment root, so load_ds,
 * load_page and the other load methods only work after generatePage or readProcessData has parsed
 * a document on the same instance.
 */
public class ProcesGenerator implements Const {


	/**
	 * Shared by createDsObject and by the Format loop in load_page, both of which throw it when a
	 * dataslot name is missing or empty.
	 */
	private static final String DATASLOT_NAME_FOUND = "Null/empty string dataslot name found. Please correct your process definition";
	private static final String DATASLOT_DESCRIPTION_HERE = "Dataslot description here";
	private static final String DATA_TYPE = "DataType";
	private static final String STORAGE = "Storage";
	private static final String PRECISION = "precision";
	private static final String SCALE = "scale";
	private static final String VALUES = "Values";
	private static final String VALUE = "Value";
	private static final String EMPTY_STRING = "";
	private static final String FORMAT = "Format";
	private static final String PASSWORD = "password";
	private static final String FALSE = "FALSE";
	private static final String TEXT_AREA = "textarea";
	private static final String TEXT = "text";
	private static final String DATA_VALUE = "DataValue";
	private static final char NEW_LINE = '\n';
	private static final String LABEL = "label";
	private static final String SIZE = "size";
	private static final String LENGTH = "length";
	private static final String WIDTH = "width";
	private static final String HEIGHT = "height";
	private static final String REQUIRED = "required";
	private static final String EDITABLE = "editable";
	private static final String TYPE = "type";
	private static final String COMBO = "combo";
	private static final String SELECT = "select";
	private static final String RADIO = "radio";
	private static final String CHECKBOX = "checkbox";
	private static final String LABEL_VALUE = "Label";
	private static final String NAME_VALUE = "Name";
	private static final String CHOICES_VALUE = "Choices";
	private static final String FALSE_LOWER_CASE = "false";
	private static final String APPEND_WITH = "AppendWith";
	private static final String TRUE = "TRUE";
	private static final String MULTI_LINE = "MultiLine";
	private static final String BREAK = "<br>";
	/**
	 * Compared by main against the second command-line argument to choose uninstall instead of a
	 * debug level.
	 */
	public static final String UNINSTALL_OPTION = "-u";
	private static final String DATAINPUT = "Datainput";
	private static final String DATAOUTPUT = "Dataoutput";
	private static final String BIZ_SOLO_DBG_041 = "BizSolo_DBG_041";
	private static final String BIZ_SOLO_DBG_042 = "BizSolo_DBG_042";
	/**
	 * Replaced by every call to generatePage or readProcessData; it is null on a new instance, so
	 * calling a load method before either of them dereferences null.
	 */
	XMLReader xmlReader;

	/**
	 * Class-path location of the DTD passed to XMLReader.parse together with each input stream.
	 */
	public static final String BizSoloDTD = "com/pelvinor/BizSolo/processTemplate.dtd";

    /**
     * Starts as the configured root, but readProcessData overwrites it with the absolute path of
     * its rootDir; createWarStruct, the .ini file, the timestamp methods and uninstallApp all
     * build their paths from the current value.
     */
    private String BizSoloRoot = SBMConf.BIZSOLO_ROOT;

	public static final String BizSoloWebAppDir = SBMConf.BIZSOLO_WEBAPPDIR;

	/**
	 * Set only by main when the second argument parses as an integer.
	 */
	static int debug = 3;

	/**
	 * Builds an application that holds every dataslot and resource of the process but only the one
	 * AtomicWS named wsName, adds the system dataslots, and generates it; links are not loaded and
	 * validateApp is not run on this path. Each failure is reported through the returned status
	 * with exit code ERROR rather than thrown.
	 */
	public GeneratorStatus generatePage(InputStream xmlStream,
			InputStream oldPageStream, String wsName) {
		GeneratorStatus status = new GeneratorStatus();
		// The old page stream is only stored on the status here, for the generation step to read.
		status.setOldPageStream(oldPageStream);

		xmlReader = new XMLReader();
		Document doc;
		try {
			// A parse or DTD validation failure returns at once; the exception text is not added
			// to the status, only the fixed message.
			doc = xmlReader.parse(xmlStream, BizSoloDTD);
		} catch (Exception ex) {
			String msg = "An error occurred while reading the XML InputStream";
			Log.log(msg, Log.FATAL);
			status.addErrorMessage(msg);
			status.setExitCode(GeneratorStatus.ERROR);
			return status;
		}

		// getElementsByTagName searches the whole document; only the first Process element is used
		// here, while readProcessData insists on exactly one.
		NodeList nlApp = doc.getElementsByTagName("Process");
		if (nlApp == null || nlApp.getLength() == 0) {
			String msg = "Wrong number of <Process> elements in the XML InputStream";
			Log.log(msg, Log.FATAL);
			status.addErrorMessage(msg);
			status.setExitCode(GeneratorStatus.ERROR);
			return status;
		}

		// Load the application
		Node appNode = nlApp.item(0);
		String appname = xmlReader.getAttrValue(appNode, "name");
		Application myapp = new Application();
		myapp.setDocument(doc);
		myapp.setName(appname);
		// Resources and the app directory both point at the configured root, and the type BIZLOGIC
		// sets this path apart from the WEBAPP types set by generateApp and installApp.
		myapp.setResourcesDir(SBMConf.BIZSOLO_ROOT);
        myapp.setAppDir(SBMConf.BIZSOLO_ROOT);
        myapp.setType("BIZLOGIC");
		try {
			// add datasets
			NodeList nlDs = xmlReader.getChildNodesByName(appNode, "Dataslot");
			if (nlDs != null) {
				for (int i = 0; i < nlDs.getLength(); i++) {
					Node node = nlDs.item(i);
					Ds ds = load_ds(node);
					myapp.getDsList().addItem(ds);
				}
			}
			// add resources
			NodeList nlResources = xmlReader.getChildNodesByName(appNode,
					"Resources");
			if (nlResources != null && nlResources.getLength() > 0) {
				NodeList nlResource = xmlReader.getChildNodesByName(nlResources
						.item(0), "Resource");
				if (nlResource != null) {
					for (int i = 0; i < nlResource.getLength(); i++) {
						Node node = nlResource.item(i);
						Resource res = load_res(node);
						myapp.getResList().addItem(res);
					}
				}
			}

			// look up the AtomicWS by comparing its name attribute, so the
			// WS name is never interpreted as part of an XPath expression
			Node pageNode = null;
			// The leading // makes the expression absolute, so it selects every AtomicWS in the
			// whole document, not only children of appNode; the loop stops at the first one whose
			// name attribute equals wsName.
			NodeList atomicNodes = XPathAPI.selectNodeList(appNode, "//AtomicWS");
			for (int i = 0; i < atomicNodes.getLength() && pageNode == null; i++) {
				Element atomicWs = (Element) atomicNodes.item(i);
				if (atomicWs.hasAttribute("name")
						&& String.valueOf(wsName).equals(atomicWs.getAttribute("name"))) {
					pageNode = atomicWs;
				}
			}
			if (pageNode == null) {
				String msg = "Unable to find AtomicWS with name: " + wsName
						+ " within the XML definition for application: "
						+ appname;
				Log.log(msg, Log.FATAL);
				status.addErrorMessage(msg);
				status.setExitCode(GeneratorStatus.ERROR);
				return status;
			}
			// add WSs
			Page mypage = load_page(pageNode);
			myapp.getPageList().addItem(mypage);

			// System dataslots are appended after the process's own, each as a non-editable STRING
			// whose label is its name.
			for (int i = 0; i < PublicResources.SYSDS.size(); i++) {
				String sysDsName = (String) PublicResources.SYSDS.get(i);
				Ds d = new Ds();
				d.setName(sysDsName);
				d.setLabel(sysDsName);
				d.setDescription("System DS");
				d.setType("STRING");
				d.setEditable("false");
				myapp.getDsList().addItem(d);
			}

			status.setApplication(myapp);

			// Perform WS generation
			Generator.generate(status);
			return status;
		} catch (Exception e) {
			// getMessage may be null, and it is added to the status as is.
			String message = e.getMessage();

			status.addErrorMessage(message);
			status.setExitCode(GeneratorStatus.ERROR);
			return status;
		}
	}

	/**
	 * Retrieves all the data for an application and stores it in an <code>Application</code> structure.
	 * As opposed to gerateApp() & installApp(), this method
	 * does not generate anything. In order to do that, you need to call
	 * generateApp() and pass it the resulting <code>Application</code>
	 *
	 * @param xmlStream
	 * @param rootDir
	 * @return
	 */
	public GeneratorStatus readProcessData(InputStream xmlStream, File rootDir) {
		// Changing the root here affects every later call on this instance that builds a path from
		// BizSoloRoot.
		GeneratorStatus status = new GeneratorStatus();

		// Deploy in the given root directory
		this.BizSoloRoot = rootDir.getAbsolutePath();

		// parse XML
		xmlReader = new XMLReader();
		Document doc;
		try {
			doc = xmlReader.parse(xmlStream, BizSoloDTD);
		} catch (Exception ex) {
			String msg = "An error occurred while reading the XML InputStream";
			Log.log(msg, Log.FATAL);
			status.addErrorMessage(msg);
			status.setExitCode(GeneratorStatus.ERROR);
			return status;
		}

		NodeList nlApp = doc.getElementsByTagName("Process");
		// Exactly one Process element is required; zero or several fall through to the error
		// branch below.
		if (nlApp != null && nlApp.getLength() == 1) {
			Node node = nlApp.item(0);
			String appname = xmlReader.getAttrValue(node, "name");

			// build the application object
			Application application = new Application();
			application.setDocument(doc);
			application.setName(appname);
			// Description, Author and Version come from child element text, not attributes.
			application.setDescription(xmlReader.getValue(node, "Description"));
			application.setAuthor(xmlReader.getValue(node, "Author"));
			application.setVersion(xmlReader.getValue(node, "Version"));

			// generate application and its children
			BizSoloLog.log("BizSolo_MSG_107", new Object[] { appname });

			try {
				// loadAppData ends with validateApp, so a non-END page without any outgoing link
				// already fails here as an ERROR status.
				loadAppData(node, application);
			} catch (Exception ex) {
				String msg = "An error occurred while processing the XML tree: "
						+ ex.getMessage();
				status.addErrorMessage(msg);
				status.setExitCode(GeneratorStatus.ERROR);
				return status;
			}

			// are we compat with 3.5?
			boolean compat_3_5 = false;

			// Add file names to the Status
			PageList pagelist = application.getPageList();
			for (int i = 0; i < pagelist.size(); i++) {
				Page page = (Page) pagelist.getItem(i);

				// The path is root, process name, then page OS name; for example root /opt/bs,
				// process Loan and OS name start_ws give /opt/bs/Loan/start_ws with the platform
				// separator.
				StringBuffer filepath = new StringBuffer(this.BizSoloRoot)
						.append(File.separator);
				filepath.append(appname).append(File.separator).append(
						page.getOSName());
				String type = page.getType();

				if (!compat_3_5) {
					// Only START & ACTIVITY pages for 3.5 processes.
					if ("START".equals(type)
							|| "ACTIVITY".equals(type)) {
						status.addFileName(GeneratorStatus.TYPE_JSP, page.getName(), filepath
								.toString());
						// Default behavior. Will be overridden by
						// NestedWSHandler.
						status.setGenerationRequested(GeneratorStatus.TYPE_JSP, page.getName(), true);
					}
				} else {
					// Posibility that this template was created in 3.5. Skip
					// only ORJOIN.
					if (!"ORJOIN".equals(type)) {
						status.addFileName(GeneratorStatus.TYPE_JSP, page.getName(), filepath
								.toString());
						// Default behavior. Will be overridden by
						// NestedWSHandler.
						status.setGenerationRequested(GeneratorStatus.TYPE_JSP, page.getName(), true);
					}
				}
			}

			status.setApplication(application);

		} else {
			String msg = "Wrong number of <Process> elements in the XML InputStream";
			Log.log(msg, Log.FATAL);
			status.addErrorMessage(msg);
			status.setExitCode(GeneratorStatus.ERROR);
			return status;
		}

		return status;
	}

	/**
	 * generate app <BR>
	 * This is the common code shared by generateApp(InputStream, File, String, String[])
	 * and installApp().
	 *
	 * @param status
	 * @return
	 *
	 * @see #installApp(String)
	 */
	public GeneratorStatus generateApp(GeneratorStatus status) {
		// start fresh
		status.resetMessageList();
		Application application = status.getApplication();

		// check if application is properly initialized
		if (null == application) {
			status.addErrorMessage("Uninitialized application data");
			status.setExitCode(GeneratorStatus.ERROR);
			return status;
		}

		// create the web app's basic structure
		createWarStruct(this.BizSoloRoot + File.separator + application.getName());

		// Perform WS generation
		try {
			// Any exception from generation becomes an ERROR status prefixed with "Unknown
			// generation error:".
			status = Generator.generate(status);
		} catch (Exception ex) {
			status.addErrorMessage("Unknown generation error:" + ex.getMessage());
			status.setExitCode(GeneratorStatus.ERROR);
			return status;
		}

		createXmlDescriptor();

		// Find and save the start URL
		String starturl = null;
		// The first page whose type equals START ignoring case supplies the start URL as its OS
		// name; if none is found the run still ends with ERROR even though generation already ran.
		for (int j = 0; j < application.getPageList().size(); j++) {
			Page crtPage = (Page) application.getPageList().getItem(j);
			if ("START".equalsIgnoreCase(crtPage.getType())) {
				starturl = crtPage.getOSName();
				break;
			}
		}
		if (null == starturl) {
			status.addErrorMessage("This application must have a Start WS. Please correct, then try again.");
			status.setExitCode(GeneratorStatus.ERROR);
			return status;
		}

		status.setStartURL(starturl);
		return status;
	}

	/**
	 * Generates an application.
	 */
	public GeneratorStatus generateApp(File xmlFile, File rootDir, String parentApp) {
		FileInputStream xmlStream = null;
		try {
			// A missing or unreadable file becomes an ERROR status with the file name instead of
			// an exception.
			xmlStream = new FileInputStream(xmlFile);
		} catch (Exception e) {
			String msg = "Invalid file / file not found : " + xmlFile.getName();
			Log.log(msg, e, Log.ERROR);
			GeneratorStatus status = new GeneratorStatus();
			status.addErrorMessage(msg);
			status.setExitCode(GeneratorStatus.ERROR);
			return status;
		}

		return generateApp(xmlStream, rootDir, parentApp);
	}

	/**
	 * generateApp
	 *
	 * @param xmlFile
	 *            File
	 * @return GeneratorStatus
	 * @see #generateApp(File, File, String)
	 */
	public GeneratorStatus generateApp(File xmlFile, File rootDir) {
		// A null parent application makes the result a public WEBAPP in the four-argument
		// overload.
		return generateApp(xmlFile, rootDir, null);
	}

	public GeneratorStatus generateApp(InputStream xmlStream, File rootDir) {
		return generateApp(xmlStream, rootDir, null);
	}

	public GeneratorStatus generateApp(InputStream xmlStream, File rootDir,
			String parentApp) {
		// An empty array means no page is marked for one-time generation.
		return generateApp(xmlStream, rootDir, parentApp, new String[0]);
	}

	public GeneratorStatus generateApp(InputStream xmlStream, File rootDir,
			String parentApp, String[] custom) {
		// readProcessData also sets BizSoloRoot to the absolute path of rootDir, which
		// generateApp(GeneratorStatus) then uses for the directory tree.
		GeneratorStatus status = readProcessData(xmlStream, rootDir);
		if (GeneratorStatus.ERROR == status.getExitCode()) {
			return status;
		}

		// Each custom entry is marked generate-once for the JSP type under the same key kind, a
		// page name, that readProcessData used to register the page's file.
		for (int i = 0; i < custom.length; i++) {
			status.setGenerateOnce(GeneratorStatus.TYPE_JSP, custom[i], true);
		}

		// getPath keeps rootDir as given, so a relative rootDir yields a relative appDir, while
		// BizSoloRoot was set from the absolute path.
		String appDir = rootDir.getPath();
		String resourcesDir = appDir;
		Application application = status.getApplication();
		// With a parent application the process becomes WEBAPP.PRIVATE and takes its resources
		// from the configured root instead of rootDir.
		if (parentApp != null) {
			application.setParentApp(parentApp);
			application.setType("WEBAPP.PRIVATE");
			resourcesDir = SBMConf.BIZSOLO_ROOT;
		} else {
			application.setType("WEBAPP");
		}
		application.setResourcesDir(resourcesDir);
		application.setAppDir(appDir);
		status.setApplication(application);

		status = generateApp(status);
		if (GeneratorStatus.ERROR == status.getExitCode()) {
			return status;
		}

		// Only public applications store their start page; for an application Loan the file is
		// root/Loan/WEB-INF/Loan.ini holding the property startpage set to the START page's OS
		// name.
		if (parentApp == null) {
			// If this is a public app, remember the start ws URL
			String starturl = status.getStartURL();
			try {
				FileOutputStream fstream = new FileOutputStream(this.BizSoloRoot
						+ File.separator + application.getName()
						+ File.separator + "WEB-INF" + File.separator
						+ application.getName() + ".ini");
				String header = "WARNING: DO NOT MODIFY THIS FILE!";
				Properties p = new Properties();
				p.setProperty("startpage", starturl);
				p.store(fstream, header);
				fstream.close();
			} catch (Exception e) {
				String msg = "Error while saving appUrl for application: "
						+ application.getName();
				Log.log(msg, e, Log.ERROR);
				status.addErrorMessage(msg);
				status.setExitCode(GeneratorStatus.ERROR);
			}
		}

		return status;
	}

	/**
	 * Regenerates an already deployed application from its template at
	 * root/appname/WEB-INF/template/appname.<configured extension>, then records a generation
	 * timestamp.
	 */
	public GeneratorStatus installApp(String appname) {
		// load data from the template XML
        String filename = SBMConf.BIZSOLO_ROOT + "/" + appname + "/WEB-INF/template/" + appname + "." + SBMConf.BIZSOLO_PT_EXTENSION;

        GeneratorStatus status = null;
		try {
			// Passing the configured root as rootDir also resets BizSoloRoot to that root's
			// absolute path for the rest of this call.
			status = readProcessData(new FileInputStream(filename),
					new File(SBMConf.BIZSOLO_ROOT));
		} catch (Exception ex) {
			// Reached when the template file cannot be opened; parse errors are handled inside
			// readProcessData and come back as an ERROR status instead.
			status = new GeneratorStatus();
			status.addErrorMessage("Unable to read XML data for application: "
					+ appname);
			status.setExitCode(GeneratorStatus.ERROR);
			return status;
		}

		if (status.getExitCode() == GeneratorStatus.ERROR) {
			return status;
		}

		// modify some of the app attributes for a proper install
		Application application = status.getApplication();
		application.setType("WEBAPP");
		application.setResourcesDir(SBMConf.BIZSOLO_ROOT);
		application.setAppDir(SBMConf.BIZSOLO_ROOT);
		status.setApplication(application);

		status = generateApp(status);
		if (status.getExitCode() == GeneratorStatus.ERROR) {
			return status;
		}

		// create timestamp
		createTimestamp(appname);
		updateBackupJspTimestamp(appname);
		return status;
	}


	/**
	 * uninstallApp
	 * @param appname String
	 * @return GeneratorStatus with exit code
	 * 0: app exists; everything done correctly
	 * 1: app doesn't exist or other failure
	 */
	public GeneratorStatus uninstallApp(String appname) {
        //TODO: this function should be broken into logical components
		GeneratorStatus status = new GeneratorStatus();
		// getTime gives milliseconds, and that number becomes the name of this run's backup
		// subdirectory under jsp.bak.
		Date date = new Date();
		long seconds = date.getTime();
        String appDir = this.BizSoloRoot + File.separator + appname;

        String directory_destination = appDir + File.separator + "jsp.bak" + File.separator + seconds;
		// JSPs are read from the configured web app directory, while backups go under BizSoloRoot;
		// the two trees are the same only when those roots coincide.
		String directory_source = this.BizSoloWebAppDir + File.separator + appname ;
		String bak_directory = appDir + File.separator + "jsp.bak";
		File file_bak = new File(bak_directory);

		File file_source = new File(directory_source);
		File file_destination = new File(directory_destination);

		// An application without a web app directory cannot be uninstalled, so the method ends
		// with ERR_027.
		if (!file_source.exists()) {
			status.addErrorMessage(BizSoloLog.getMessage("BizSolo_ERR_027",
					appname));
			status.setExitCode(GeneratorStatus.ERROR);
			return status;
		}

		if (!file_bak.exists()) {
			file_bak.mkdirs();
		}

		// A backup folder with this exact millisecond name already existing aborts the run rather
		// than mixing two backups.
		if (file_destination.exists()) {
			status.addErrorMessage(BizSoloLog.getMessage("BizSolo_ERR_028",
							appname));
			status.setExitCode(GeneratorStatus.ERROR);
			return status;
		}
		boolean statusCode = false;
		StringBuffer message = new StringBuffer("");
		String[] filelist = file_source.list();
		// File.lastModified returns 0 for a missing file, so without a timestamp file every JSP
		// counts as newer and is moved to the backup instead of being deleted.
		File timestamp = new File(new File(directory_source), "timestamp");
		boolean firstSavedFile = true; // to keep the output readable
						// :-), we want to know if this is the first file that
						// is saved, so that we won't add the comma (,) at the
						// beginning of
						// the file name
		boolean firstDeletedFile = true; // same as above, but for
							// files that could not be moved or deleted
		StringBuffer savedFileList = new StringBuffer("");
		StringBuffer deletionFailedFileList = new StringBuffer("");

		for (int i = 0; i < filelist.length; i++) {
			// Only names ending in lowercase .jsp are handled: files changed after the timestamp
			// are kept as customized copies in the backup, all others are deleted.
			if (filelist[i].endsWith(".jsp")) {
				File file = new File(file_source, filelist[i]);
				if (timestamp.lastModified() < file.lastModified()) {
					if (firstSavedFile) {
						BizSoloLog.log("BizSolo_MSG_076",
								file_destination.getPath());
						// The backup folder is created only when the first customized file is
						// found, so a run that saves nothing leaves no empty folder.
						file_destination.mkdirs();
						savedFileList.append(filelist[i]);
						firstSavedFile = false;
					} else {
						savedFileList.append(", ").append(filelist[i]);
					}
					BizSoloLog.log("BizSolo_MSG_077", filelist[i]);
					// renameTo returns false instead of throwing, for example when source and
					// destination are on different file systems; such files are collected into the
					// failure list.
					statusCode = file.renameTo(new File(file_destination, filelist[i]));
					if (!statusCode) {
						// the file couldn't be moved to the bak dir
						Log.log("Unable to move customized file: " + filelist[i], Log.ERROR);
						if (firstDeletedFile) {
							deletionFailedFileList.append(filelist[i]);
							firstDeletedFile = false;
						} else {
							deletionFailedFileList.append(", ").append(filelist[i]);
						}
					}
				} else {
					BizSoloLog.log("BizSolo_MSG_078", filelist[i]);
					statusCode = file.delete();
					if (!statusCode) {
						Log.log("Unable to delete file: " + filelist[i],	Log.ERROR);
						if (firstDeletedFile) {
							deletionFailedFileList.append(filelist[i]);
							firstDeletedFile = false;
						} else {
							deletionFailedFileList.append(", ").append(filelist[i]);
						}
					}
				}
			}
		}

		// The timestamp is removed only when every move and delete succeeded, so a repeated
		// uninstall after a failure still compares against the same timestamp.
		if (deletionFailedFileList.length() == 0) {
			timestamp.delete();
		}
		if (savedFileList.length() != 0) {
			BizSoloLog.log("BizSolo_MSG_079", new String[] {
					file_destination.getPath(),
					savedFileList.toString() });
			// The message joins the list of saved files and the list of failures; when nothing was
			// saved and nothing failed it stays empty and is still added as a warning.
			message.append(NLog.bsl.getMessage("BM_PW18041", new Object[] {
					file_destination.getPath(),
					savedFileList.toString() }));
		}
		if (deletionFailedFileList.length() != 0) {
			message.append(NLog.bsl.getMessage("BM_PW18042",
					new Object[] { deletionFailedFileList.toString() }));
		}

		// The exit code depends only on failed moves or deletes; backing up customized files still
		// counts as success.
		if (deletionFailedFileList.length() == 0) {
			status.addWarningMessage(message.toString());
			status.setExitCode(GeneratorStatus.SUCCESS);
		} else {
			status.addErrorMessage(message.toString());
			status.setExitCode(GeneratorStatus.ERROR);
		}

		return status;
	}

	/**
	 * This methods creates the timestamp file inside the directory of
	 * the appname web project
	 *
	 * @param appname
	 *            java.lang.String The application name for which the timestamp
	 *            is to be created
	 * @return boolean
	 */
	private boolean createTimestamp(String appname) {
		// Creates or truncates an empty file named timestamp in the application directory; its
		// modification time marks the last generation, and a failure is logged as ERR_075 and
		// reported as false.
		try {
			String appdir = this.BizSoloRoot + File.separator + appname;
			FileOutputStream timestamp = new FileOutputStream(appdir + File.separator
							+ "timestamp");
					timestamp.close();
			return true;
		} catch (Exception ex) {
			String[] args = { appname };
			BizSoloLog.log("BizSolo_ERR_075", args, ex);
			return false;
		}
	}

	/**
	 * This methods finds and updates the timestamp for the JSP backup directory
	 * with the given application.
	 *
	 * @param appname
	 *            java.lang.String The application for which the timestamp is to
	 *            be updated
	 * @return boolean
	 */
	private boolean updateBackupJspTimestamp(String appname) {
		// Picks the backup subdirectory with the largest numeric name and sets every entry in it
		// to the current time; for entries 1000, 2000 and notes, notes is skipped with a message
		// on standard error and 2000 is chosen.
		String bakDir = this.BizSoloRoot + File.separator + appname + File.separator + "jsp.bak";
		File bakDirFile = new File(bakDir);
		Date date = new Date();
		long seconds = date.getTime();
		String timestampString = null;
		String[] filelist = bakDirFile.list();
		// list returns null when jsp.bak does not exist or is not a directory; that case counts as
		// nothing to do and returns true.
		if (filelist == null) {
			return true;
		}
		long oldTimestamp = 0;
		for (int i = 0; i < filelist.length; i++) {
			if (Log.isDebugEnabled()) {
				Log.log("Found directory: " + filelist[i], Log.DEBUG);
			}
			try {
				long aBackup = Long.parseLong(filelist[i]);
				if (aBackup > oldTimestamp) {
					oldTimestamp = aBackup;
					timestampString = filelist[i];
					if (Log.isDebugEnabled()) {
						Log.log("Found newer valid timestamp dir: " + timestampString, Log.DEBUG);
					}
				}
			} catch (NumberFormatException nfex) {
				System.err.println("Number format exception. Skipping " + filelist[i]);
			}
		}
		// oldTimestamp stays 0 unless at least one entry parses as a positive number, and then the
		// method returns false; only direct entries of the chosen folder are touched, not nested
		// ones.
		if (oldTimestamp > 0) {
			bakDirFile = new File(bakDir + File.separator + timestampString);
			filelist = bakDirFile.list();
            if (filelist == null) {
                return true;
            }
            for (int i = 0; i < filelist.length; i++) {
				Log.log("About to touch file: " + filelist[i], Log.DEBUG);
				File tmpFile = new File(bakDirFile, filelist[i]);
				tmpFile.setLastModified(seconds);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds the web app structure.
	 */
	public void createWarStruct(String appdir) {
		// creates conf, xml, CSS, images, js, WEB-INF, xsl
		File tmpFile = new File(appdir + File.separator + "conf");
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}

		tmpFile = new File(appdir + File.separator + "xml");
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}

		tmpFile = new File(appdir + File.separator + "css");
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}

		tmpFile = new File(appdir + File.separator + "images");
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}

		tmpFile = new File(appdir + File.separator + "js");
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}

		tmpFile = new File(appdir + File.separator + "WEB-INF"
				+ File.separator + "lib");
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}

		tmpFile = new File(appdir + File.separator + "WEB-INF"
				+ File.separator + "classes");
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}

		// directory where style sheets are stored
		tmpFile = new File(appdir + File.separator + "xsl");
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}
	}

	/**
	 * Builds the web.xml file for this web app. Currently does nothing.
	 */
	public void createXmlDescriptor() {
		// placeholder
	}

	/**
	 * loadAppData
	 *
	 * @param appNode
	 *            Node
	 * @param app
	 *            Application
	 */
	public void loadAppData(Node appNode, Application app) throws Exception {
		// add datasets
		NodeList nlDs = xmlReader.getChildNodesByName(appNode, "Dataslot");
		if (nlDs != null) {
			for (int i = 0; i < nlDs.getLength(); i++) {
				Node node = nlDs.item(i);
				Ds ds = load_ds(node);
				app.getDsList().addItem(ds);
			}
		}
		// add resources
		NodeList nlResources = xmlReader.getChildNodesByName(appNode, "Resources");
		// Only the first Resources element is read; resources in any later Resources element are
		// ignored.
		if (nlResources != null && nlResources.getLength() > 0) {
			NodeList nlResource = xmlReader.getChildNodesByName(nlResources.item(0), "Resource");
			if (nlResource != null) {
				for (int i = 0; i < nlResource.getLength(); i++) {
					Node node = nlResource.item(i);
					Resource res = load_res(node);
					app.getResList().addItem(res);
				}
			}
		}
		// add WSs
		NodeList nlPageAtomic = xmlReader.getChildNodesByName(appNode, "AtomicWS");
		if (nlPageAtomic != null) {
			for (int i = 0; i < nlPageAtomic.getLength(); i++) {
				Node node = nlPageAtomic.item(i);
				Page p = load_page(node);
				app.getPageList().addItem(p);
			}
		}
		NodeList nlPageNested = xmlReader.getChildNodesByName(appNode, "NestedWS");
		if (nlPageNested != null) {
			for (int i = 0; i < nlPageNested.getLength(); i++) {
				Node node = nlPageNested.item(i);
				Page p = load_page(node);
				app.getPageList().addItem(p);
			}
		}
		NodeList nlPageExternal = xmlReader.getChildNodesByName(appNode, "ExternalWS");
		if (nlPageExternal != null) {
			for (int i = 0; i < nlPageExternal.getLength(); i++) {
				Node node = nlPageExternal.item(i);
				Page p = load_page(node);
				app.getPageList().addItem(p);
			}
		}
		NodeList nlPageConnector = xmlReader.getChildNodesByName(appNode, "ConnectorWS");
		if (nlPageConnector != null) {
			for (int i = 0; i < nlPageConnector.getLength(); i++) {
				Node node = nlPageConnector.item(i);
				Page p = load_page(node);
				app.getPageList().addItem(p);
			}
		}
		NodeList nlPageWebService = xmlReader.getChildNodesByName(appNode,"WebServiceWS");
		if (nlPageWebService != null) {
			for (int i = 0; i < nlPageWebService.getLength(); i++) {
				Node node = nlPageWebService.item(i);
				Page p = load_page(node);
				app.getPageList().addItem(p);
			}
		}
		// Add links
		// This must be done after ALL WS's were loaded
		NodeList nlLink = xmlReader.getChildNodesByName(appNode, "Link");
		if (nlLink != null) {
			for (int i = 0; i < nlLink.getLength(); i++) {
				Node node = nlLink.item(i);
				load_link(node, app);
			}
		}

		validateApp(app);
	}

	/**
	 * Populates a Resource object with data from a DOM node.
	 *
	 * @param res
	 *            will be the new resource
	 * @return
	 * @exception Exception
	 */
	public Resource load_res(Node res) throws Exception {
		// name, unit and costPerUnit are all required attributes; the first one missing or empty
		// throws and stops the load of the whole process.
		Resource rs = new Resource();
		String name = xmlReader.getAttrValue(res, "name");
		if (name == null || EMPTY_STRING.equals(name)) {
			String msg = "Null/empty string resource name found. Please correct your process definition";
			Log.log(msg, Log.ERROR);
			throw new BizSoloServerException(msg);
		}
		rs.setName(name);

		String unit = xmlReader.getAttrValue(res, "unit");
		if (unit == null || EMPTY_STRING.equals(unit)) {
			String msg = "Null/empty string resource unit found. Please correct your process definition";
			Log.log(msg, Log.ERROR);
			throw new BizSoloServerException(msg);
		}
		rs.setUnit(unit);

		String costPerUnit = xmlReader.getAttrValue(res, "costPerUnit");
		if (costPerUnit == null || EMPTY_STRING.equals(costPerUnit)) {
		    String msg = "Null/empty string resource cost per unit found. Please correct your process definition";
		    Log.log(msg, Log.ERROR);
		    throw new BizSoloServerException(msg);
		}
		rs.setCostPerUnit(costPerUnit);
		return rs;
	}

	/**
	 * load_ds
	 *
	 * @param ds
	 *            Node
	 * @return Ds
	 * @throws Exception
	 */
	public Ds load_ds(Node ds) throws Exception {
		// Builds the dataslot from its element, then refines its type in order: OBJECT handling,
		// DECIMAL storage, LIST values, and finally either the Format based rules when Format
		// children exist or the older Choices based rules when they don't.
		Ds dsObject = createDsObject(ds);

		String perfClass = xmlReader.getValue(ds, DATA_VALUE);
		// An OBJECT whose DataValue is UserDefinedDS (any case) keeps the type OBJECT; every other
		// OBJECT becomes BSOBJECT.
		if (("OBJECT".equals(dsObject.getType()))
				&& ("UserDefinedDS".equalsIgnoreCase(perfClass))) {
		} else if ("OBJECT".equals(dsObject.getType())) {
			dsObject.setType("BSOBJECT");
		}
        
		// The decimal check runs before the list check, so a LIST dataslot with DECIMAL storage
		// becomes DECIMAL and its values are not joined.
		assignDsObjectPropertiesForDecimalType(ds, dsObject);
		assignDsObjectValueForVectorType(ds, dsObject);
		// this is 4.0 stylism hanlding
		NodeList formatList = xmlReader.getChildNodesByName(ds, FORMAT);
		// Each Format element is applied in turn, so label, size and the other attributes of the
		// last one win; once the first turns a STRING into another type, later Format elements
		// skip the string handling.
		if (formatList != null && formatList.getLength() > 0) {
			for (int i = 0; i < formatList.getLength(); i++) {
				Node node = formatList.item(i);
				if ("STRING".equals(dsObject.getType())) {
					assignDsObjectPassword(dsObject, node);

					String presType = xmlReader.getAttrValue(node, TYPE);
					assignDsObjectType(dsObject, presType);
					assignDsObjectValue(ds, dsObject, presType);
				}
				assignDsObjectLabel(dsObject, node);
				assignDsObjectAttributes(dsObject, node);
				assignChoicesVersion3Style(ds, dsObject, node);
				if (Log.isDebugEnabled()) {
					Log.log("Found 3.5 ds: " + dsObject.getName()
									+ " type: " + dsObject.getType()
									+ " value: " + dsObject.getValue()
							+ " choices:" + dsObject.getChoices(), Log.DEBUG);
				}
			    assignMultilineForDocumentDataslot(ds, dsObject);
			} // end of for(int i = 0; i < formatList.getLength(); i++)
            // After all Format elements, a dataslot that is still STRING with MultiLine TRUE
            // becomes a textarea whose newlines are turned into <br>.
            if ("STRING".equals(dsObject.getType())
				  && TRUE.equals(xmlReader.getValue(ds, MULTI_LINE))) {
				dsObject.setType(TEXT_AREA);
				dsObject.setValue(Util.processNewLine(dsObject.getValue(), BREAK));
            }

			if ("XML".equals(dsObject.getType())) {
				dsObject.setValue(Util.processNewLine(dsObject.getValue(), BREAK));
			}
		} else {
			// Older definitions without Format elements take a label only for URL dataslots and
			// derive choice types from the Choices text.
			assignDefaultLabel(ds, dsObject);
			assignDefaultChoicesValue(ds, dsObject);
		    assignMultilineForDocumentDataslot(ds, dsObject);
    	    if ("STRING".equals(dsObject.getType())
                   && TRUE.equals(xmlReader.getValue(ds, MULTI_LINE))) {
				dsObject.setType(TEXT_AREA);
        	    }
                	// This conversion sits outside the MultiLine check, so in this branch every
                	// dataslot value has its newlines replaced by <br>, whatever its type.
                	dsObject.setValue(Util.processNewLine(dsObject.getValue(), BREAK));
        	}
        	return dsObject;
	} // load_ds

	/**
	 * The name comes from the Name attribute with a capital N, unlike resources and pages, which
	 * use name; value, type and label are read from child elements and the description is a fixed
	 * placeholder.
	 */
	private Ds createDsObject(Node node) {
		Ds dsObject = new Ds();
		String name = xmlReader.getAttrValue(node, NAME_VALUE);
		if (name == null || EMPTY_STRING.equals(name)) {
			String msg = DATASLOT_NAME_FOUND;
			Log.log(msg, Log.ERROR);
			throw new BizSoloServerException(msg);
		}

		dsObject.setName(name);
		dsObject.setDescription(DATASLOT_DESCRIPTION_HERE);
		dsObject.setValue(xmlReader.getValue(node, DATA_VALUE));
		dsObject.setType(xmlReader.getValue(node, DATA_TYPE));
		dsObject.setLabel(xmlReader.getValue(node, LABEL_VALUE));

		return dsObject;
	}

	private void assignDsObjectPropertiesForDecimalType(Node node, Ds dsObject) {
		NodeList nlStorage = xmlReader.getChildNodesByName(node, STORAGE);
		if (nlStorage != null && nlStorage.getLength() > 0) {
			// only the first 'Storage' element will be considered
			Node elem0 = nlStorage.item(0);
			// Only the first Storage element counts; a type of DECIMAL in any case copies
			// precision and scale as raw attribute strings and forces the type to DECIMAL.
			String storageType = xmlReader.getAttrValue(elem0, TYPE);
			if ("DECIMAL".equalsIgnoreCase(storageType)) {
				dsObject.setPrecision(xmlReader.getAttrValue(elem0, PRECISION));
				dsObject.setScale(xmlReader.getAttrValue(elem0, SCALE));
				dsObject.setType("DECIMAL");
			}
		}
	}

	/**
	 * For LIST dataslots with a Values element, the non-empty Value texts are joined with '|', so
	 * a, empty and b give a|b; without Values the existing DataValue text has each newline
	 * replaced by '|', so a, newline, b also gives a|b.
	 */
	private void assignDsObjectValueForVectorType(Node node, Ds dsObject) {
		if ("LIST".equals(dsObject.getType())) {
          		Node valuesNode = xmlReader.getFirstChildNode(node, VALUES);
			if (valuesNode != null) {
				NodeList nlValue = xmlReader.getChildNodesByName(valuesNode, VALUE);
				if (nlValue != null) {
					StringBuilder stringBuilder = new StringBuilder();
					boolean firstValue = true;
					for (int i = 0; i < nlValue.getLength(); i++) {
						Node valueNode = nlValue.item(i);
						String crtValue = xmlReader.getValue(valueNode);
						if (crtValue != null && crtValue.length() != 0) {
							if (firstValue) {
								firstValue = false;
							} else {
								stringBuilder.append('|');
							}
							stringBuilder.append(crtValue);
						}
					}
					dsObject.setValue(stringBuilder.toString());
				} else {
					dsObject.setValue(EMPTY_STRING);
				}
			} else {
				dsObject.setValue(dsObject.getValue().replace(NEW_LINE, '|'));
			}
		}
	}

	private void assignDsObjectPassword(Ds dsObject, Node node) {
		// Only an absent attribute or TRUE or FALSE in any case is stored, and an absent attribute
		// is stored as null; any other value is logged and leaves the password setting unchanged.
		String pass = xmlReader.getAttrValue(node, PASSWORD);
		if (((pass == null)
				|| TRUE.equalsIgnoreCase(pass) || pass
				.equalsIgnoreCase(FALSE))) {
			dsObject.setPassword(pass);
		} else {
			Log.log("Incorrect value for password: <" + pass + ">. Use TRUE | FALSE");
		}
	}


	/**
	 * Maps the presentation type of a Format element onto the dataslot type; text and label both
	 * become STRING, textarea also turns newlines into <br>, and an unknown type is logged and
	 * leaves the type unchanged.
	 */
	private static void assignDsObjectType(Ds dsObject, String presType) {
		if (TEXT_AREA.equals(presType)) {
			dsObject.setType(TEXT_AREA);
			dsObject.setValue(Util.processNewLine(dsObject.getValue(), BREAK));
		} else if (COMBO.equals(presType)) {
			dsObject.setType(COMBO);
		} else if (SELECT.equals(presType)) {
			dsObject.setType(SELECT);
		} else if (RADIO.equals(presType)) {
			dsObject.setType(RADIO);
		} else if (CHECKBOX.equals(presType)) {
			dsObject.setType(CHECKBOX);
		} else if (TEXT.equals(presType)) {
			dsObject.setType("STRING");
		} else if (LABEL.equals(presType)) {
			dsObject.setType("STRING");
		} else {
			Log.log("Unknown string format: <" + presType + ">");
		}
	}


	/**
	 * For choice presentations only, each newline in the value becomes '|', so red, newline, green
	 * becomes red|green, matching the separator used for choices.
	 */
	private void assignDsObjectValue(Node node, Ds dsObject, String presType) {
		if ((xmlReader.getValue(node, DATA_VALUE) != null)
				&& ((COMBO.equals(presType)
						|| SELECT.equals(presType)
						|| RADIO.equals(presType) || CHECKBOX
						.equals(presType)))) {
			dsObject.setValue(dsObject.getValue().replace(NEW_LINE, '|'));
		}
	}


	/**
	 * The label attribute of the Format element replaces the Label element text set in
	 * createDsObject; a URL dataslot with an empty label falls back to its name.
	 */
	private void assignDsObjectLabel(Ds dsObject, Node node) {
		dsObject.setLabel(xmlReader.getAttrValue(node, LABEL));
		if ((("URL".equalsIgnoreCase(dsObject.getType()))
				&& (dsObject.getLabel().length() == 0))) {
			dsObject.setLabel(dsObject.getName());// auto populate the label
		}
	}

	/**
	 * The attributes are copied as raw strings, null when absent, and left to later stages to
	 * interpret.
	 */
	private void assignDsObjectAttributes(Ds dsObject, Node node) {
		dsObject.setSize(xmlReader.getAttrValue(node, SIZE));
		dsObject.setLength(xmlReader.getAttrValue(node, LENGTH));
		dsObject.setWidth(xmlReader.getAttrValue(node, WIDTH));
		dsObject.setHeight(xmlReader.getAttrValue(node, HEIGHT));
		dsObject.setRequired(xmlReader.getAttrValue(node, REQUIRED));
		dsObject.setEditable(xmlReader.getAttrValue(node, EDITABLE));
	}

	/**
	 * Choices come from the dataslot element and the presentation type from the Format element;
	 * only the first separator found in the order colon, comma, semicolon is turned into '|', so
	 * a:b,c becomes a|b,c.
	 */
	private void assignChoicesVersion3Style(Node dsNode, Ds dsObject, Node node) {
		String choices = xmlReader.getValue(dsNode, CHOICES_VALUE);
		String presType = xmlReader.getAttrValue(node, TYPE);
		if (choices != null
				&& ((COMBO.equals(presType) == true
						|| SELECT.equals(presType) == true
						|| RADIO.equals(presType) == true || CHECKBOX
						.equals(presType) == true))) {

			if (choices.indexOf(':') >= 0) {
				choices = choices.replace(':', '|');
			} else if (choices.indexOf(',') >= 0) {
				choices = choices.replace(',', '|');
			} else if (choices.indexOf(';') >= 0) {
				choices = choices.replace(';', '|');
			}
			dsObject.setChoices(choices);
		}
	}


	/**
	 * In the older format only URL dataslots get a label here: the Label element text, otherwise
	 * the Name attribute.
	 */
	private void assignDefaultLabel(Node node, Ds dsObject) {
		if (("URL".equalsIgnoreCase(dsObject.getType())) == true) {
			String label = xmlReader.getValue(node, LABEL_VALUE);
			if (label != null) {
				dsObject.setLabel(label);
			} else {
				dsObject.setLabel(xmlReader.getAttrValue(node, NAME_VALUE));
			}
		}
	}

	/**
	 * For STRING dataslots the first separator found in the order pipe, colon, comma, semicolon
	 * picks combo, select, radio or checkbox and is turned into '|'; Yes,No becomes radio with
	 * Yes|No, and a value starting with @ becomes DYNCHOICES unchanged.
	 */
	private void assignDefaultChoicesValue(Node node, Ds dsObject) {
		String choices = xmlReader.getValue(node, CHOICES_VALUE);
		Log.log("Found 3.0 ds: " + dsObject.getName() + " type: "
						+ dsObject.getType() + " choices:" + choices, Log.DEBUG);
		if (choices == null) {
			return;
		}

		if ("STRING".equals(dsObject.getType()) == true) {
			if (choices.indexOf('|') >= 0) {
				dsObject.setType(COMBO);
				dsObject.setChoices(choices);
			} else if (choices.indexOf(':') >= 0) {
				dsObject.setType(SELECT);
				dsObject.setChoices(choices.replace(':', '|'));
			} else if (choices.indexOf(',') >= 0) {
				dsObject.setType(RADIO);
				dsObject.setChoices(choices.replace(',', '|'));
			} else if (choices.indexOf(';') >= 0) {
				dsObject.setType(CHECKBOX);
				dsObject.setChoices(choices.replace(';', '|'));
			} else if (choices.startsWith("@")) {
				dsObject.setType("DYNCHOICES");
				dsObject.setChoices(choices);
			}
		}
	}


	/**
	 * Only DOCUMENT dataslots get these settings; MultiLine defaults to false and is stored in
	 * lower case, while AppendWith is copied as is and may be null.
	 */
	private void assignMultilineForDocumentDataslot(Node node, Ds dsObject) {
		if ("DOCUMENT".equals(dsObject.getType()) == true) {
			String multiLine = xmlReader.getValue(node, MULTI_LINE);
			if (multiLine == null) {
				multiLine = FALSE_LOWER_CASE;
			}

			dsObject.setMultiLine(multiLine.toLowerCase());
			dsObject.setAppendWith(xmlReader.getValue(node, APPEND_WITH));
		}
	}

	/**
	 * Builds a Page from any of the five WS element kinds: the name is required, the instruction
	 * is stored with <br> for newlines, PerformingApp sets file name and generator type, and the
	 * element kind sets the page type and which type-specific data is read next.
	 */
	public Page load_page(Node page) throws Exception {
	    Page p = new Page();
	    String name = xmlReader.getAttrValue(page, "name");
	    String worktime = xmlReader.getAttrValue(page, "worktime");
    	if (name == null || EMPTY_STRING.equals(name)) {
			BizSoloLog.log("BizSolo_ERR_106");
			throw new BizSoloServerException(BizSoloLog.getMessage("BizSolo_ERR_106"));
		}
		p.setName(name);
		String instruction = xmlReader.getValue(page, "Instruction");

		if (instruction == null) {
			instruction = EMPTY_STRING;
		}
		p.setDescription(Util.processNewLine(instruction, BREAK));
		Node root = page.getOwnerDocument().getDocumentElement();
		// DOM getAttribute returns an empty string when the attribute is absent, so pre and post
		// functions are read only when the root element explicitly has type BIZSOLO.
		String applicationType = ((Element) root).getAttribute("type");
		if("BIZSOLO".equals(applicationType)) {
			p.setPreFunction(xmlReader.getValue(page, "PreFunction"));
			p.setPostFunction(xmlReader.getValue(page, "PostFunction"));
		}

		String fileName = null;
		String fileType = null;
		// now get <PerformingApp> from the iteration node (node)
		Node performerNode = xmlReader.getFirstChildNode(page, "PerformingApp");
		String performerType = performerNode != null ? xmlReader.getAttrValue(performerNode, "type") : null;
		if(performerType==null) performerType="";
		// Without PerformingApp, or without text in it, the file name is derived from the page
		// name by Util.getStrictName.
		if (performerNode == null) {
		    fileType = GeneratorFactory.getDefaultGeneratorType();
		    fileName = Util.getStrictName(p.getName());
		} else {
		    fileName = xmlReader.getValue(performerNode);
		    if (fileName == null) {
		        fileName = Util.getStrictName(p.getName());
		    } else {
		    	// A trailing .jsp or .JSP is cut by its four characters, so Review.jsp becomes
		    	// Review; other letter cases such as .Jsp are kept.
		    	if(fileName.endsWith(".jsp") || fileName.endsWith(".JSP")) {
			    	fileName = fileName.substring(0, fileName.length()-".JSP".length());
			    }
		    }
		    fileType = xmlReader.getAttrValue(performerNode, "type");
			if (fileType == null) {
		        fileType = GeneratorFactory.getDefaultGeneratorType();
		    } else {
				// JSP.XSL and custom_bizsolo both select the xsl generator; any other type is only
				// lowercased, so JSP becomes jsp.
				fileType = "JSP.XSL".equals(fileType) || "custom_bizsolo".equals(fileType) ? "xsl" : fileType.toLowerCase();
			}
		}
		p.setFileName(fileName);
		p.setFiletype(fileType);

		// The element name fixes the page type; AtomicWS and ConnectorWS take theirs from a child
		// element, and any other element name throws ERR_031.
		if ("AtomicWS".equalsIgnoreCase(page.getNodeName()) == true) {
			p.setType(xmlReader.getValue(page, "AtomicType"));
		} else if ("NestedWS".equalsIgnoreCase(page.getNodeName()) == true) {
			p.setType("SUBPROCESS");
		} else if ("ExternalWS".equalsIgnoreCase(page.getNodeName()) == true) {
			p.setType("HIDDEN");
		} else if ("WebServiceWS".equalsIgnoreCase(page.getNodeName()) == true) {
			p.setType("WEBSERVICE");
		} else if ("ConnectorWS".equalsIgnoreCase(page.getNodeName()) == true) {
			p.setType(xmlReader.getValue(page, "ConnectorType"));
		} else {
			String[] msgArgs = { page.getNodeName(), p.getName() };
			BizSoloLog.log("BizSolo_ERR_031", msgArgs);
			throw new Exception(BizSoloLog.getMessage("BizSolo_ERR_031", msgArgs));
		}
		// if the page is a subprocess, read its process name and data slot mappings
		if ("SUBPROCESS".equalsIgnoreCase(p.getType()) == true) {
		    String subprocessName = xmlReader.getValue(page, "SubProcess");
		    if (subprocessName == null || EMPTY_STRING.equals(subprocessName)) {
		        String msg = "Nested WS: " + p.getName() + " Null/empty subprocess name";
		        Log.log(msg, Log.ERROR);
		        throw new BizSoloServerException(msg);
		    }
		    p.setProcessName(subprocessName);
		    // now get <Datainput> & add all data slots
		    Vector<String> inputDataSlots = getVectorDataSlots(page, p, DATAINPUT, BIZ_SOLO_DBG_041);
			addDataSlotsToPage(p, inputDataSlots);
			p.setReadonlyDataslots(inputDataSlots);

			// now Dataoutput
			Vector<String> outputDataSlots = getVectorDataSlots(page, p, DATAOUTPUT, BIZ_SOLO_DBG_042);
			addDataSlotsToPage(p, outputDataSlots);
			p.setEditableDataslots(outputDataSlots);
		}

		// An external WS needs a Performer, used as the action's Java class with PerformBy as its
		// method; Datainput and Dataoutput values are passed to the action in document order.
		if("HIDDEN".equalsIgnoreCase(p.getType())) {
		    String performer = xmlReader.getValue(page, "Performer");

		    if (performer == null || EMPTY_STRING.equals(performer)) {
		        String[] msgArgs = { p.getName() };
		        BizSoloLog.log("BizSolo_ERR_105", msgArgs);
		        throw new BizSoloServerException(BizSoloLog.getMessage("BizSolo_ERR_105", msgArgs));
		    }

	            Action action = new Action();
			action.setName(p.getName());
			action.setJavaClass(performer);
			action.setPerfMethod(xmlReader.getValue(page, "PerformBy"));

			NodeList dsilist = xmlReader.getChildNodesByName(page, "Datainput");
			if (dsilist != null) {
				for (int j = 0; j < dsilist.getLength(); j++) {
					action.addDSI(xmlReader.getValue(dsilist.item(j)));
				}
			}
			NodeList dsolist = xmlReader.getChildNodesByName(page,"Dataoutput");
			if (dsolist != null) {
				for (int j = 0; j < dsolist.getLength(); j++) {
					action.addDSO(xmlReader.getValue(dsolist.item(j)));
				}
			}
			p.actionlist.addItem(action);
		}
		// A web service WS needs a Performer element with wsdl, service and operation attributes;
		// port is optional, and the page is bound through WebServAdapter's bind method.
		if("WEBSERVICE".equalsIgnoreCase(p.getType())) {
			Node performer = xmlReader.getFirstChildNode(page, "Performer");
			if(performer == null) {
				String msg = "Web Service WS: " + p.getName() + " No <Performer> element defined";
				Log.log(msg, Log.ERROR);
				throw new BizSoloServerException(msg);
			}

			String wsdlUrl = xmlReader.getAttrValue(performer, "wsdl");
			String service = xmlReader.getAttrValue(performer,	"service");
			String operation = xmlReader.getAttrValue(performer, "operation");
			String port = xmlReader.getAttrValue(performer, "port");
			String message = null;
			boolean isInput = false;
			boolean isOutput = false;

			if(wsdlUrl == null || EMPTY_STRING.equals(wsdlUrl)) {
				message = "Null/empty WSDL URL for WebService: " + p.getName();
				Log.log(message, Log.ERROR);
				throw new BizSoloServerException(message);
			}


			if(service == null || EMPTY_STRING.equals(service)) {
				message = "Null/empty service name for WebService: " + p.getName();
				Log.log(message, Log.ERROR);
				throw new BizSoloServerException(message);
			}

			if(operation == null || EMPTY_STRING.equals(operation)) {
				message = "Null/empty operation name for WebService: " + p.getName();
				Log.log(message, Log.ERROR);
				throw new BizSoloServerException(message);
			}

			WebService wsStruct = new WebService();
			wsStruct.setName(p.getName());
			wsStruct.setJavaClass("com.pelvinor.BizSolo.beans.WebServAdapter");
			wsStruct.setPerfMethod("bind");
			wsStruct.setWsdl(wsdlUrl);
			wsStruct.setService(service);
			wsStruct.setOperation(operation);
			wsStruct.setPort(port);
			NodeList paramList = xmlReader.getChildNodesByName(page, "WebServiceParameter");
			if(paramList != null) {
				int j = 0;
				for(int i = 0; i < paramList.getLength(); i++) {
					Node crtParamNode = paramList.item(i);
					String dsname = xmlReader.getAttrValue(crtParamNode, "ds");
					if(dsname == null || EMPTY_STRING.equals(dsname)) {
						message = "Null/empty dataslot name for WebService: " + p.getName();
						Log.log(message, Log.ERROR);
						throw new BizSoloServerException(message);
					}
					String msgIn = xmlReader.getAttrValue(crtParamNode, "mi");
					String partIn = xmlReader.getAttrValue(crtParamNode, "pi");
					String msgOut = xmlReader.getAttrValue(crtParamNode, "mo");
					String partOut = xmlReader.getAttrValue(crtParamNode, "po");
					isInput = false;
					isOutput = false;
					// process input
					if(msgIn != null) {
						isInput = true;
					}
					// process output
					if(msgOut != null) {
						isOutput = true;
					}

					// Only input parameters advance j, so they are named arg00, arg01 and so on,
					// with no padding from arg10 on; for parameters in, out, in the names are
					// arg00, retVal, arg01, and a parameter with both mi and mo counts as input
					// only.
					if (isInput) {
						StringBuffer crtNo = new StringBuffer("arg");
						if (j < 10) {
							crtNo.append("0");
						}
						crtNo.append(String.valueOf(j));
						wsStruct.addInputParam(crtNo.toString(), '@' + dsname, msgIn, partIn);
						j++;
					} else if (isOutput){
						// Every output parameter uses the name retVal.
						wsStruct.addOutputParam("retVal", '@' + dsname, msgOut, partOut);
					} else {
						Log.log("WebServiceWS: " + p.getName()
								+ ". Incorrect definition for <WebServiceParameter>"
								+ " element corresponding to dataslot :" + dsname, Log.WARN);
					}
				}
			}
			p.wslist.addItem(wsStruct);
		}
		// Option elements copy their visible attribute into the matching mandatory setting by
		// option name, ignoring case; unknown names are logged and ignored.
		if("AtomicWS".equalsIgnoreCase(page.getNodeName())) {
			NodeList optionList = xmlReader.getChildNodesByName(page, "Option");
			if(optionList != null) {
				for(int i = 0; i < optionList.getLength(); i++) {
					Node optionNode = optionList.item(i);
					String optionName = xmlReader.getAttrValue(optionNode, "name");
					String optionValue = xmlReader.getAttrValue(optionNode, "visible");
					if("Instructions".equalsIgnoreCase(optionName)) {
						p.setMandatoryInstruction(optionValue);
					} else if("StartDate".equalsIgnoreCase(optionName)) {
						p.setMandatoryStartDate(optionValue);
					} else if("DueDate".equalsIgnoreCase(optionName)) {
						p.setMandatoryDueDate(optionValue);
					} else if("Priority".equalsIgnoreCase(optionName)) {
						p.setMandatoryPriority(optionValue);
					} else if("Reassign".equalsIgnoreCase(optionName)) {
						p.setMandatoryReassign(optionValue);
					} else {
						Log.log("Unknown optional field: <" + optionName + ">.", Log.WARN);
					}

				}
		    }

			// this is 4.0 stylism handling
			NodeList formatList = xmlReader.getChildNodesByName(page, "Format");
			Vector inputDs = new Vector();
			Vector outputDs = new Vector();
		    if (formatList != null && formatList.getLength() > 0) {
				for (int i = 0; i < formatList.getLength(); i++) {
   		            DsFormatInfo d = new DsFormatInfo();
					Node dsFormatNode = formatList.item(i);
					String dsname = xmlReader.getAttrValue(dsFormatNode, "input");
					if (dsname == null || EMPTY_STRING.equals(dsname)) {
						String msg = DATASLOT_NAME_FOUND;
						Log.log(msg, Log.ERROR);
						throw new BizSoloServerException(msg);
					}
					d.setName(dsname);
					String presType = xmlReader.getAttrValue(dsFormatNode, TYPE);
					// Same mapping as for dataslots plus date, boolean and field; an unknown type
					// is logged and the format info keeps its default type.
					if (TEXT_AREA.equals(presType)) {
						d.setType(TEXT_AREA);
					} else if (COMBO.equals(presType)) {
						d.setType(COMBO);
					} else if (SELECT.equals(presType)) {
						d.setType(SELECT);
					} else if (RADIO.equals(presType)) {
						d.setType(RADIO);
					} else if (CHECKBOX.equals(presType)) {
						d.setType(CHECKBOX);
					} else if (TEXT.equals(presType)) {
						d.setType("STRING");
					} else if (LABEL.equals(presType)) {
						d.setType("STRING");
					} else if ("date".equals(presType)) {
						d.setType("DATETIME");
					} else if ("boolean".equals(presType)) {
						d.setType("BOOLEAN");
					} else if ("field".equals(presType)) {
						d.setType("STRING");
					} else {
						Log.log("Unknown string format: <" + presType + ">");
					}
					String pass = xmlReader.getAttrValue(dsFormatNode, PASSWORD);
					if (((pass == null)
							|| TRUE.equalsIgnoreCase(pass) || pass
							.equalsIgnoreCase(FALSE))) {
						d.setPassword(pass);
					} else {
						Log.log("Incorrect value for password: <" + pass + ">. Use TRUE | FALSE");
					}

					d.setLabel(xmlReader.getAttrValue(dsFormatNode, LABEL));
					if ("URL".equalsIgnoreCase(d.getType())
							&& d.getLabel().length() == 0) {
						d.setLabel(d.getName());// auto populate the label
					}
					d.setSize(xmlReader.getAttrValue(dsFormatNode, SIZE));
					d.setLength(xmlReader.getAttrValue(dsFormatNode, LENGTH));
					d.setWidth(xmlReader.getAttrValue(dsFormatNode, WIDTH));
					d.setHeight(xmlReader.getAttrValue(dsFormatNode, HEIGHT));
					d.setRequired(xmlReader.getAttrValue(dsFormatNode, REQUIRED));
					d.setEditable(xmlReader.getAttrValue(dsFormatNode, EDITABLE));
					if (Log.isDebugEnabled()) {
						Log.log("Found 4.0 ds: " + d.getName() + " type: "
								+ d.getType() + " label: " + d.getLabel()
								+ " editable: " + d.getEditable(), Log.DEBUG);
			}
					p.addFormatInfo(d);
					p.addDataslot(d.getName());
					if (Boolean.TRUE.toString().equalsIgnoreCase(d.getEditable())) {
						outputDs.add(d.getName());
					} else {
						inputDs.add(d.getName());
					}
				} // end for (int i = 0; i < formatList.getLength(); i++)
		        p.setReadonlyDataslots(inputDs);
		        p.setEditableDataslots(outputDs);
			} else {
		        // now get <Datainput> & add all data slots
		        Vector<String> inputDataSlots = getVectorDataSlots(page, p, DATAINPUT, BIZ_SOLO_DBG_041);
				addDataSlotsToPage(p, inputDataSlots);
				p.setReadonlyDataslots(inputDataSlots);

				// now Dataoutput
				Vector<String> outputDataSlot = getVectorDataSlots(page, p, DATAOUTPUT, BIZ_SOLO_DBG_042);
				addDataSlotsToPage(p, outputDataSlot);
				p.setEditableDataslots(outputDataSlot);
			}

		    // Only the exact text true for the worktime attribute adds the ActualProcessingTime
		    // resource.
		    if ("true".equals(worktime)) {
			    p.addResource("ActualProcessingTime");
			}

			// Each Resource child's text is added to the page by name, after any
			// ActualProcessingTime entry.
			NodeList rslist = xmlReader.getChildNodesByName(page, "Resource");
            if (rslist != null) {
                for (int i = 0; i < rslist.getLength(); i++) {
                    Node node = rslist.item(i);
                    String rsname = xmlReader.getValue(node);
                    p.addResource(rsname);
					String[] msgArgs = { p.getName(), rsname };
					BizSoloLog.log(BIZ_SOLO_DBG_042, msgArgs);
		}
	    }
        }

		return p;
	}

	/**
	 * addDataSlotsToPage
	 *
	 * @param page
	 *            Page
	 * @param slotNames
	 *            Vector
	 */
	private void addDataSlotsToPage(Page page, Vector<String> slotNames) {
		// Names are added in order with no duplicate check here.
		for (String name : slotNames) {
			page.addDataslot(name);
        }
	}

	/**
	 * Collects the text of each child element named type in document order and logs each one under
	 * the given message key; returns an empty vector when there are none.
	 */
	private Vector<String> getVectorDataSlots(Node dataNode, Page page, String type, String errorCode) {
		Vector<String> vector = new Vector<String>();
		NodeList dsList = xmlReader.getChildNodesByName(dataNode, type);
        if (dsList != null) {
            for (int i = 0; i < dsList.getLength(); i++) {
				Node node = dsList.item(i);
				String dsName = xmlReader.getValue(node);
				vector.add(dsName);
				String[] msgArgs = { page.getName(), dsName };
				BizSoloLog.log(errorCode, msgArgs);
			}
		}
		return vector;
	}

	/**
	 * Resolves the Source and Target texts to pages by name and attaches a new link to the source
	 * page pointing at the target's OS name; an unresolved end logs ERR_032 and adds nothing.
	 */
	public void load_link(Node link, Application application) {
		String source = xmlReader.getValue(link, "Source");
		String target = xmlReader.getValue(link, "Target");
		Page p1 = (Page) (application.getPageList().getItemByName(source));
		Page p2 = (Page) (application.getPageList().getItemByName(target));
		if (p1 == null || p2 == null) {
			String[] msgArgs = { source, target };
			BizSoloLog.log("BizSolo_ERR_032", msgArgs);
			return;
		}

		Link l = new Link();
		l.setName(xmlReader.getAttrValue(link, "Name"));
		Log.log("Loading link information for link: " + l.getName(), Log.DEBUG);

		l.setTarget(p2.getOSName());
		String type = xmlReader.getAttrValue(link, TYPE);
		if (type != null && !EMPTY_STRING.equals(type)) {
		    l.setType(type);
		}
		String value = xmlReader.getAttrValue(link, "value");
		NodeList labelList = xmlReader.getChildNodesByName(link, LABEL_VALUE);
		// A Label child marks the newer link format; without one the older, value-based rules in
		// the else branch apply.
		if (labelList != null && labelList.getLength() > 0) {
			Log.log("Loading 4.0 label info ...", Log.DEBUG);
			l.setSubmit(xmlReader.getAttrValue(link, "submit"));
			if ("IMAGE".equals(l.getType())) {
				l.setImage(value);
			}
			if ("CONDITION".equals(l.getType())) {
				Log.log("Loading condition ...", Log.DEBUG);
				String condition = null;
		        	Node conditionNode = xmlReader.getFirstChildNode(link, "Condition");
				if (conditionNode != null) {
					condition = xmlReader.getValue(conditionNode);
					Log.log("Condition node's value: " + condition, Log.DEBUG);
				}

				// A CONDITION link whose Condition element is missing or empty is turned into an
				// unconditional link.
				if (condition == null || condition.length() == 0) {
					l.setType("UNCONDITION");
				} else {
					l.setCondition(condition);
				}
			}
			// Without a type attribute, a link with no value is unconditional, a value on an
			// ACTIVITY source makes it SUBMIT, and any other value is only warned about, leaving
			// the type at its default.
			if (type == null || EMPTY_STRING.equals(type)) {
				if (value == null) {
					l.setType("UNCONDITION");
				} else {
					if ("ACTIVITY".equals(p1.getType()) == true) {
						l.setType("SUBMIT");
				} else {
						Log.log("Found value: " + value, Log.WARN);
						Log.log("Value can only be used for ACTIVITY & CONDITION pages. Ignored here.", Log.WARN);
						}
					}
				}
			String label = xmlReader.getValue(labelList.item(0));
			l.setText(label);
		} else {
			// In the older format a preset TEXT or IMAGE type uses value as text or image, an
			// ACTIVITY source with a non-empty value becomes SUBMIT, and a DECISIONSPLIT source
			// takes its condition from a Condition element or else from value.
			if ("TEXT".equals(l.getType()) == true)
				l.setText(value);
			else if ("IMAGE".equals(l.getType()) == true)
				l.setImage(value);
			else if ("ACTIVITY".equals(p1.getType()) == true
					&& value != null && !EMPTY_STRING.equals(value)) {
				// this must have been a 3.5 link
				l.setType("SUBMIT");
				l.setText(value);
			} else if("DECISIONSPLIT".equals(p1.getType()) == true) {
				String condition = null;
				Node conditionNode = xmlReader.getFirstChildNode(link, "Condition");
				if (conditionNode != null) {
					condition = xmlReader.getValue(conditionNode);
					Log.log("Condition node's value: " + condition, Log.DEBUG);
				} else {
					condition = value;
	            }

				if (condition == null || condition.length() == 0) {
					l.setType("UNCONDITION");
				} else {
					l.setType("CONDITION");
					l.setCondition(condition);
				}

			} else {
				l.setType("UNCONDITION");
			}
		}
		// Links are only attached to their source page, which is what validateApp checks for every
		// non-END page.
		p1.linklist.addItem(l);
	}

	/***************************************************************************
	 * Validates an application object
	 *
	 * @param application
	 */
	public void validateApp(Application application) throws Exception {
		Page page =	null;
		PageList pagelist = application.getPageList();
		if (pagelist == null) {
			BizSoloLog.log("BizSolo_ERR_108");
			throw new BizSoloServerException(BizSoloLog.getMessage("BizSolo_ERR_108"));
		}

		for (int i = 0; i < pagelist.size(); i++) {
			page = (Page) pagelist.getItem(i);
			if (page == null) {
				BizSoloLog.log("BizSolo_ERR_109");
				throw new BizSoloServerException(BizSoloLog.getMessage("BizSolo_ERR_109"));
			}

			NamedObjectList linklist = page.linklist;
			if (linklist.isEmpty() && "END".equals(page.getType()) == false) {
				String[] msgArgs = { page.getName() };
				BizSoloLog.log("BizSolo_ERR_110", msgArgs);
				throw new BizSoloServerException(BizSoloLog.getMessage("BizSolo_ERR_110", msgArgs));
			}
		}
	}

	/***************************************************************************
	 * Command line entry: installs an application, uninstalls it (-u) or
	 * sets the debug level.
	 */
	public static void main(String[] args) {
		// Expects the application name plus an optional second argument: -u uninstalls, any other
		// value only sets the debug level and does not install, and a single argument installs.
		ProcesGenerator instance = new ProcesGenerator();

		if (args.length == 0 || args.length > 2) {
			use();
			return;
		}


		if (args.length == 2 && UNINSTALL_OPTION.equals(args[1]) == true) {
			try {
				GeneratorStatus st = instance.uninstallApp(args[0]);
				if (st.getExitCode() == GeneratorStatus.SUCCESS) {
					// The outcome is only logged; no process exit code is set.
					BizSoloLog.log("BizSolo_ERR_022", args[0]);
				} else {
					BizSoloLog.log("BizSolo_ERR_023", args[0]);
				}
			} catch (Exception ex) {
				String[] msgArgs = { args[0] };
				BizSoloLog.log("BizSolo_ERR_023", msgArgs, ex);
			}
		} else if (args.length == 2 && UNINSTALL_OPTION.equals(args[1]) == false) {
			try {
				// A second argument that is neither -u nor an integer logs ERR_081 and does
				// nothing else.
				Integer level = new Integer(args[1]);
				debug = level.intValue();
			} catch (NumberFormatException nfe) {
				BizSoloLog.log("BizSolo_ERR_081");
			}
		} else {
			try {
				GeneratorStatus st = instance.installApp(args[0]);
				// The start URL is logged even when installApp returned an error, in which case it
				// may be null.
				Log.log("Start url is: " + st.getStartURL(), Log.INFO);
			} catch (Exception ex) {
				String[] msgArgs = { args[0] };
				BizSoloLog.log("BizSolo_ERR_008", msgArgs, ex);
			}
		}
	}

	/***************************************************************************
	 * Displays user hints.
	 */
	public static void use() {
		// The usage text is both logged and printed on standard error.
		BizSoloLog.log("BizSolo_ERR_037");
		System.err.println(BizSoloLog.getMessage("BizSolo_ERR_037"));
	}
}

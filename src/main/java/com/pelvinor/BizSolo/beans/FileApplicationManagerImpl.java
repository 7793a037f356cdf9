/*
 * Keeps a registry of installed applications, mapping each application name to its start URL, in a
 * Hashtable persisted by Java serialization to the file named by
 * BizSoloServerConfig.BizSoloHTSerFileFullName. The constructor loads that file if it exists, and
 * every add or remove rewrites the whole file. Failures to save are only logged, so the in-memory
 * table can run ahead of the file.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.Server.BizSoloLog;
import com.pelvinor.BizSolo.Server.BizSoloServerConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class FileApplicationManagerImpl implements ApplicationManager {
	// maps application name to start url
	Hashtable installedApps = null; // appName -> startURL

	public FileApplicationManagerImpl() {
		try {
			File serFile = new File(BizSoloServerConfig.BizSoloHTSerFileFullName);
			if (serFile.exists()) {
				// If reading fails, loadHT logs it and falls back to an empty table.
				loadHT();
			} else {
				installedApps = new Hashtable();
			}
		} catch (Exception e) {
			BizSoloLog.log("BizSolo_ERR_001", e);
		}
	}

	public Set getInstalledApps() {
		Set apps = null;
		try {
			Enumeration e = installedApps.keys();
			// Returns a synchronized snapshot of the names; later changes to the registry do not
			// show up in it.
			apps = Collections
					.synchronizedSet(new HashSet(installedApps.size()));
			while (e.hasMoreElements()) {
				apps.add(e.nextElement());
			}
		} catch (Exception e) {
			BizSoloLog.log("BizSolo_ERR_003", e);
            throw new BizSoloRuntimeException(BizSoloLog
                    .getMessage("BizSolo_ERR_003"));
		}
		return apps;
	}

	public boolean isAppInstalled(String appName) { // search in the installed
													// apps
		if (installedApps.containsKey(appName)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean addApplication(String appName, String startURL) { 
		// Hashtable rejects null keys and values, so a null name or URL throws
		// NullPointerException before anything is saved. Adding an existing name replaces its URL.
		installedApps.put(appName, startURL);
		saveHT();
		// Returns true even when saveHT could not write the file.
		return true;
	}

	public boolean removeApplication(String appName) {
		installedApps.remove(appName);
		saveHT();
		return true;
	}

	public String getAppStartURL(String appName) {
		return (String) installedApps.get(appName);
	}

	private void saveHT() {
		try {
			FileOutputStream fstream = new FileOutputStream(
					BizSoloServerConfig.BizSoloHTSerFileFullName);
			ObjectOutputStream s = new ObjectOutputStream(fstream);
			s.writeObject(installedApps);
			s.close();
			fstream.close();
		} catch (Exception e) {
			BizSoloLog.log("BizSolo_ERR_009", e);
		}
	}

	private void loadHT() {
		try {
			ObjectInputStream s = new ObjectInputStream(new FileInputStream(
					BizSoloServerConfig.BizSoloHTSerFileFullName));
			installedApps = (Hashtable) s.readObject();
			s.close();
		} catch (Exception e) {
			BizSoloLog.log("BizSolo_ERR_010", e);
			if (installedApps == null)
				installedApps = new Hashtable();
		}
	}

}

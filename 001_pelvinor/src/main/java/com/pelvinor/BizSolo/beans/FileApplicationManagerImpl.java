/*
 * Keeps the installed BizSolo applications as a name-to-start-URL Hashtable, held in memory and
 * mirrored to a serialized file named by BizSoloServerConfig. The constructor loads that file if
 * it exists, or otherwise starts with an empty table. Each add or remove updates the table and
 * then rewrites the whole file through saveHT. Reads are served from memory only, so each instance
 * reads the file just once.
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

/**
 * Implements the ApplicationManager interface using a serialized file to store the
 * list of the installed BizSolo applications.
 * It stores the list of the applications into a Hashtable
 * using the application name as the key and the starting URL as value
 */
public class FileApplicationManagerImpl implements ApplicationManager {

    Hashtable installedApps = null;

    public FileApplicationManagerImpl () {
        try {
             // load the list of installed apps from the file (if one exists)
             File serFile = new File(BizSoloServerConfig.BizSoloHTSerFileFullName);
             // loadHT leaves installedApps non-null even when the file cannot be read or
             // deserialized. In that case later calls find an empty table.
             if(serFile.exists()) {
                 loadHT();
             } else {
                 installedApps = new Hashtable();
             }
        } catch (Exception e) {
             BizSoloLog.log("BizSolo_ERR_001", e);
        }
    }

    public Set getInstalledApps() {
        Set result = null;
        try {
            Enumeration keys = installedApps.keys();
            // Returns a snapshot: a new synchronized set of the current names. Changes to it do
            // not touch the table, and later installs do not appear in it.
            result = Collections.synchronizedSet(new HashSet(installedApps.size()));
            while (keys.hasMoreElements()) {
                result.add(keys.nextElement());
			}
        } catch(Exception e) {
            BizSoloLog.log("BizSolo_ERR_003", e);
            throw new BizSoloRuntimeException(BizSoloLog.getMessage("BizSolo_ERR_003"));
        }
        return result;
    }

    public boolean isAppInstalled(String appName) {
        return installedApps.containsKey(appName);
    }

    public boolean addApplication(String appName, String appStartURL) {
        // An existing name has its URL replaced. A failed save is only logged, so true is returned
        // and the change stays in memory even if the file was not updated.
        installedApps.put(appName, appStartURL);
        saveHT();
        return true;
    }

    public boolean removeApplication(String appName) {
       // Removing a name that is not present still rewrites the file and returns true.
       installedApps.remove(appName);
       saveHT();
       return true;
    }


    public String getAppStartURL(String appName) {
       // Returns null for an unknown application name.
       return (String)installedApps.get(appName);
    }

    private void saveHT() {
        try {
            // Overwrites the file with the whole current table on each call.
            FileOutputStream fout = new FileOutputStream(BizSoloServerConfig.BizSoloHTSerFileFullName);
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            oos.writeObject(installedApps);
            oos.close();
            fout.close();
        } catch (Exception e) {
            BizSoloLog.log("BizSolo_ERR_009", e);
        }
    }

    private void loadHT() {
        try {
            FileInputStream fin = new FileInputStream(BizSoloServerConfig.BizSoloHTSerFileFullName);
            ObjectInputStream ois = new ObjectInputStream(fin);
            installedApps = (Hashtable)ois.readObject();
            ois.close();
        } catch (Exception e) {
            BizSoloLog.log("BizSolo_ERR_010", e);
            // When loadHT is called from the constructor the table is still null here, so a failed
            // load yields an empty table.
            if (installedApps == null) {
                installedApps = new Hashtable();
            }
        }
    }
}

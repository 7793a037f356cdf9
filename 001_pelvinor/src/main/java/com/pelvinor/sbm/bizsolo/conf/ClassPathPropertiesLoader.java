/*
 * Loads a properties resource through this class's class loader. A missing resource or a read
 * error is logged and yields empty properties, so callers never see an exception.
 */
package com.pelvinor.sbm.bizsolo.conf;

import com.pelvinor.BizSolo.beans.Log;

import java.io.InputStream;
import java.util.Properties;

public class ClassPathPropertiesLoader implements IPropertiesLoader {

  public Properties load(String resourceName) {
		Properties result = new Properties();
		try {
			InputStream ins = ClassPathPropertiesLoader.class.getClassLoader().getResourceAsStream(resourceName);
			if (ins != null) {
				result.load(ins);
				ins.close();
			}
			else {
				Log.log("Cannot load " + resourceName);
			}
		}
		catch (Exception e) {
			Log.log("While reading " + resourceName + " :", e);
		}
		return result;
	}
}

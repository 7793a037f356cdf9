/*
 * Reads a properties resource by name through this class's class loader. If the resource is
 * missing or reading fails, it logs the problem and returns an empty Properties instead of
 * throwing.
 */
package com.pelvinor.sbm.bizsolo.conf;

import com.pelvinor.BizSolo.beans.Log;

import java.io.InputStream;
import java.util.Properties;

public class ClassPathPropertiesLoader implements IPropertiesLoader {

  public Properties load(String filename) {
    Properties p = new Properties();
    try {
      InputStream in = null;
      in = ClassPathPropertiesLoader.class.getClassLoader().getResourceAsStream(filename);
      if (in != null) {
        p.load(in);
        in.close();
      } else {
        Log.log("Cannot load " + filename);
      }
    } catch (Exception ex) {
      Log.log("While reading " + filename + " :", ex);
    }
    // Always non-null, though it may be only partly filled if load failed partway through.
    return p;
  }

}

/*
 * Hands out one empty Properties per file name. Each is created on first request, passed through
 * the overridable init hook and cached, so later loads of that name return the same instance.
 */
package com.pelvinor.sbm.bizsolo.conf;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class NullPropertiesLoader implements IPropertiesLoader {

  Map<String, Properties> map = new HashMap<String, Properties>();
  
  protected Properties init(String filename, Properties p) {
    System.out.println("INIT: " + filename);
    return p;
  }
  
  public Properties load(String filename) {
    Properties p = map.get(filename);
    if (p == null) {
      p = init(filename, new Properties());
      map.put(filename, p);
    }
    return p;
  }

}

/*
 * Holds one process-wide properties loader. getLoader creates a class-path loader on first use if
 * none was set, and setLoader replaces it for all later calls.
 */
package com.pelvinor.sbm.bizsolo.conf;

public class Configuration {

  private static IPropertiesLoader loader = null;
  
  public synchronized static IPropertiesLoader getLoader() {
    // default value
    if (loader == null)
      loader = new ClassPathPropertiesLoader();
    return loader;
  }

  public static void setLoader(IPropertiesLoader loader) {
    Configuration.loader = loader;
  }
}

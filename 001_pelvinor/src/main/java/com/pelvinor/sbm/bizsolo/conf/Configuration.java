/*
 * Holds the process-wide properties loader. The first get creates a ClassPathPropertiesLoader
 * unless setLoader has supplied a non-null one.
 */
package com.pelvinor.sbm.bizsolo.conf;

public class Configuration {

	private static IPropertiesLoader loader = null;

	public static IPropertiesLoader getLoader() {
		if (loader == null) {
			loader = new ClassPathPropertiesLoader();
		}
		return loader;
	}

	public static void setLoader(IPropertiesLoader newLoader) {
		loader = newLoader;
	}
	
	public static int guard = 0;

}

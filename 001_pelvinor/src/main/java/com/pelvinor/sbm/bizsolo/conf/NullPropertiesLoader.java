package com.pelvinor.sbm.bizsolo.conf;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/** NullPropertiesLoader's main function is to return always the same java.util.Properties instance for a given resource */
public class NullPropertiesLoader implements IPropertiesLoader {

	Map<String, Properties> map = new HashMap<String, Properties>();

	/** Called once per resource with its new, empty properties. */
	protected Properties init(String resourceName, Properties props) {
		// This method only logs the resource name.
		//Could be overriden.
		System.out.println("INIT: " + resourceName);
		return props;
	}

	/**
	 * Every call for the same name returns the same instance, so a caller's changes are seen by
	 * later callers. init runs only on the first call.
	 */
	public Properties load(String resourceName) {
		Properties result = (Properties)map.get(resourceName);
		if (result == null) {
			result = init(resourceName, new Properties());
			map.put(resourceName, result);
		}
		return result;
	}
}

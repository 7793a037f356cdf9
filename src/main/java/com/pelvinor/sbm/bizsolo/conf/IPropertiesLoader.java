package com.pelvinor.sbm.bizsolo.conf;

import java.util.Properties;

/**
 * Configuration.setLoader swaps implementations. Callers should treat empty properties as a failed
 * load.
 */
public interface IPropertiesLoader {

	/** 
	 * Must return properties loaded from resourceName
	 * Return empty properties to indicate failure.
	 * That's why it doesn't throw Exceptions.
	 */
	public abstract Properties load(String resourceName);


}

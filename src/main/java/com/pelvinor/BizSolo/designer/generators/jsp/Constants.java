package com.pelvinor.BizSolo.designer.generators.jsp;

/**
 * Constants describe the BizSolo tags (and their attributes).
 */

public interface Constants
{

	// if tag
	public final static String IF_TAG = "bizsolo:if";
	/**
	 * The updaters find existing markup by these names. Changing a value means pages written with
	 * the old names are no longer matched.
	 */
	public final static String IF_TEST_ATTR = "test";

	// if create workitem
	public final static String IF_CRT_WS_TAG = "bizsolo:ifCrtWS";
	public final static String IF_CRT_WS_NAME_ATTR = "name";

	// executeAction tag
	public final static String EXECUTE_TAG = "bizsolo:executeAction";
	/**
	 * CodeUpdater refreshes an executeAction only when both of these attributes are present.
	 */
	public final static String EXECUTE_EP_ATTR = "epClassName";
	public final static String EXECUTE_METHOD_ATTR = "perfMethod";

}

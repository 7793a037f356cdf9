package com.pelvinor.BizSolo.beans;

public class URLDataslotFactory extends GenericAction {
	/**
	 * These are public and not final, so reassigning them changes which inputs commit reads.
	 */
	public static String URL = "Url";
	public static String LABEL = "Label";

	/**
	 * Builds a URLDataslot from the "Url" and "Label" inputs and stores it as the
	 * "URLDataslot" output.
	 */
	public int commit() {
		String label = getPropString(LABEL);
		String url = getPropString(URL);

		URLDataslot urldataslot = new URLDataslot();
		urldataslot.setLabel(label);
		urldataslot.setValue(url);

		setPropBSObject("URLDataslot", urldataslot);
		return 1;
	}
}

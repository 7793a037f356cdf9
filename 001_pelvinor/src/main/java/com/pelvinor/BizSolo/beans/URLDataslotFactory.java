/*
 * Action that builds a URLDataslot from the Label and Url properties, stores it in the URLDataslot
 * property and returns 1.
 */
package com.pelvinor.BizSolo.beans;

public class URLDataslotFactory extends GenericAction
{
  public static String URL = "Url";
  public static String LABEL = "Label";

  public int commit() {
    String label = getPropString(LABEL);
    String url = getPropString(URL);
    URLDataslot ds = new URLDataslot();
    ds.setLabel(label);
    ds.setValue(url);
    setPropBSObject("URLDataslot", ds);
    return 1;
  }
}

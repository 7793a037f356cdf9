/*
 * Declares one new String scripting variable, named by the tag's id attribute and available after
 * the tag ends, the way GenerateIdTag stores its ID.
 */
package com.pelvinor.BizSolo.tags;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class  GenericStringTagExtraInfo extends TagExtraInfo {
  public VariableInfo[] getVariableInfo(TagData tagdata) {
    VariableInfo varInfo = new VariableInfo(
       tagdata.getAttributeString("id"), "java.lang.String",
       true, VariableInfo.AT_END);
    return new VariableInfo[] { varInfo };
  }
}

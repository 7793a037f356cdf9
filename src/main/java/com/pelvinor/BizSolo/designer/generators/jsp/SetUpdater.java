/*
 * Configures CodeUpdater for dataslot setters: bizsolo:setDS elements named by the name attribute,
 * inside a bizsolo:if block whose test attribute is a fixed page-name scriptlet. The block text
 * comes from BizSiteJSPBuilder for the page type, so the builder must be that type. Each setter
 * string starts on a new, tab-indented line.
 */
package com.pelvinor.BizSolo.designer.generators.jsp;

import com.pelvinor.BizSolo.Server.BL_JSPGen;
import com.pelvinor.BizSolo.Server.BizSiteJSPBuilder;
import com.pelvinor.BizSolo.Server.Builder;
import com.pelvinor.BizSolo.Server.Ds;
import com.pelvinor.BizSolo.Server.Page;
import com.pelvinor.BizSolo.designer.generators.markup.Node;

/**
 * Add one js block and all dataslot setters
 */

public class SetUpdater extends CodeUpdater {
  public static final String DSSET_TAG = "bizsolo:setDS";
  public static final String DSSET_NAME_ATTR = "name";

  public SetUpdater(Node document,
                    Object[] newEntities,
                    BL_JSPGen jspgen,
                    Builder builder,                       
                    Page page) {
    super(document, newEntities, jspgen, builder, page);
  }

  /**
   * These fields are shared with the superclass and are overwritten each time an instance of this
   * class is built.
   */
  protected final synchronized void initConstants() {
    DS_TAG = DSSET_TAG;
    DS_NAME_ATTR = DSSET_NAME_ATTR;
    BLOCK_TAG = "bizsolo:if";
    BLOCK_ATTR = "test";
    BLOCK_ATTR_VAL = "<%=_PageName.equals(request.getParameter(\\\"_PageName\\\")) %>";
  }

  protected String createDataslotString(Ds ds) {
    return "\n\t" + jspgen.getSetDs(ds);
  }

  /**
   * js block static text
   */
  protected String getBlock() {
    // The cast requires a BizSiteJSPBuilder; the trailing newline separates the block text from
    // what follows.
    return ((BizSiteJSPBuilder)builder).getBizSiteUpdateCode(jspgen, page.getType()) + "\n";
  }
}

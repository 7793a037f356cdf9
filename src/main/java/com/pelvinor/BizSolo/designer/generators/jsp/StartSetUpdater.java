/*
 * Configures CodeUpdater for the workflow start activity: bizsolo:setDS dataslot setters inside a
 * bizsolo:ifCrtWS block named after the page's file name. The block text comes from
 * WebAppJSPBuilder.getActivityCode. New blocks are placed at the end of the document. The dataslot
 * ancestor is the first bizsolo:when element in the document, and it is looked up only once
 * blockNode is set.
 */
package com.pelvinor.BizSolo.designer.generators.jsp;

import com.pelvinor.BizSolo.Server.BL_JSPGen;
import com.pelvinor.BizSolo.Server.Builder;
import com.pelvinor.BizSolo.Server.Ds;
import com.pelvinor.BizSolo.Server.Page;
import com.pelvinor.BizSolo.Server.WebAppJSPBuilder;
import com.pelvinor.BizSolo.designer.generators.markup.Console;
import com.pelvinor.BizSolo.designer.generators.markup.ElementSearcher;
import com.pelvinor.BizSolo.designer.generators.markup.Node;
import com.pelvinor.BizSolo.designer.generators.markup.SearchVisitor;

/**
 * Add components for workflow start activity: dataslot setters,
 * js block for start activity.
 */
public class StartSetUpdater extends CodeUpdater {
  public static final String DSSET_TAG = "bizsolo:setDS";
  public static final String DSSET_NAME_ATTR = "name";

  public StartSetUpdater(Node document, 
                         Object [] newEntities, 
                         BL_JSPGen jspgen,
                         Builder builder,                       
                         Page page) {
    super(document, newEntities, jspgen, builder, page);
  }

  /**
   * Fields shared with the superclass are overwritten on every construction, and BLOCK_ATTR_VAL
   * tracks this page's file name.
   */
  protected final synchronized void initConstants() {
    DS_TAG = DSSET_TAG;
    DS_NAME_ATTR = DSSET_NAME_ATTR;
    BLOCK_TAG = "bizsolo:ifCrtWS";
    BLOCK_ATTR = "name";
    BLOCK_ATTR_VAL = page.getFileName();
  }

  protected String createDataslotString(Ds ds) {
    return "\n\t" + this.jspgen.getSetDs(ds);
  }

  /**
   * js block static text
   */
  protected String getBlock() {
    // Newlines on both sides set the activity code apart; the builder must be a WebAppJSPBuilder.
    return "\n" + ((WebAppJSPBuilder)builder).getActivityCode(jspgen) + "\n";
  }

  /**
   * position where node is going to be inserted
   */
  protected int insertAncestorPosition() {
    return document.getChildrenCount();
  }

  /**
   * first bizsolo:when element of the document, once the block exists
   */
  protected Node findAncestor(){
    // With no block yet there is no ancestor, so the result is null.
    if (blockNode == null) {
      return null;
    }

    // Searches the whole document, not just the block, and takes the first bizsolo:when found.
    SearchVisitor sv = new SearchVisitor(new ElementSearcher("bizsolo:when"));
    document.accept(sv);
    Console.log(Console.LOG_ERR, this,  "Found " + sv.getFoundNodes().size() + " bizsolo:when");
    if (!sv.getFoundNodes().isEmpty()) {
      return (Node)sv.getFoundNodes().get(0);
    }
    return null;
  }

  protected void postProcessing() {
    // Runs only the superclass step.
    super.postProcessing();
  }
}

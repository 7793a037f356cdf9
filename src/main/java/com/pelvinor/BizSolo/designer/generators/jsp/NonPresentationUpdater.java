/*
 * Keeps one bizsolo:ifCrtWS block in the document whose name attribute matches the page's file
 * name, filled with code that the builder produces for the page type. update searches the tree for
 * that block. When the block is found, it is replaced by freshly generated code, since changed
 * always reports true. When it is missing, the new tree is handed to transferChildrenAt at the end
 * of the document. The builder must be a WebAppJSPBuilder. The BLOCK_ fields are static and are
 * rewritten on every construction, so they follow the page most recently passed in.
 */
package com.pelvinor.BizSolo.designer.generators.jsp;

import com.pelvinor.BizSolo.Server.BL_JSPGen;
import com.pelvinor.BizSolo.Server.Builder;
import com.pelvinor.BizSolo.Server.Page;
import com.pelvinor.BizSolo.Server.WebAppJSPBuilder;
import com.pelvinor.BizSolo.designer.generators.markup.Console;
import com.pelvinor.BizSolo.designer.generators.markup.ElementSearcher;
import com.pelvinor.BizSolo.designer.generators.markup.Node;
import com.pelvinor.BizSolo.designer.generators.markup.NodeUtil;
import com.pelvinor.BizSolo.designer.generators.markup.SearchVisitor;
import com.pelvinor.BizSolo.designer.generators.markup.Updater;

/**
 * Add all non-presentation activities definitions.
 * Generate all default children here:
 * WEBSERVICE, HIDDEN, SUBPROCESS, DECISIONSPLIT, END.
 */

public class NonPresentationUpdater implements Updater, Constants {

  protected Node document;
  protected BL_JSPGen jspgen;
  protected WebAppJSPBuilder builder;
  protected Page page;

  /**
   * Block found by exists, kept here for patch to replace.
   */
  protected Node target;  // insertion or patching 

  protected static String BLOCK_TAG;
  protected static String BLOCK_ATTR;
  protected static String BLOCK_ATTR_VAL;

  public NonPresentationUpdater(Node document, BL_JSPGen jspgen, Builder builder, Page page) {
    this.document = document;
    this.jspgen = jspgen;
    // Any builder other than a WebAppJSPBuilder fails this cast during construction.
    this.builder = (WebAppJSPBuilder)builder;
    this.page = page;

    initConstants();
  }

  public void update() {
    //patch or insert
    if (exists()) {
      //patch if changed  
      if (changed()) {
        patch();
      }
    } else {
      insert();
    }
  }

  /**
   * Because the fields are static, every new instance overwrites them, and BLOCK_ATTR_VAL takes
   * that instance's page file name.
   */
  protected final synchronized void initConstants() {
    BLOCK_TAG = "bizsolo:ifCrtWS";
    BLOCK_ATTR = "name";
    BLOCK_ATTR_VAL = page.getFileName();
  }

  protected boolean changed() {
    return true;
  }

  protected boolean exists() {
    // The assignment to target is a side effect that patch depends on, so exists must run before
    // patch.
    return (target = findBlock()) != null;
  }

  /**
   * replace the found block with a newly generated one
   */
  protected void patch() {
    // A found block without a parent is left as it is.
    if (target.getParent() != null) {
      target.getParent().replaceChild(target, create());
    }
  }

  /**
   * insert the generated block at insertAncestorPosition
   */
  protected void insert() {
    document.transferChildrenAt(create(), insertAncestorPosition());
  }

  /**
   * position where node is going to be inserted
   */
  protected int insertAncestorPosition() {
    return document.getChildrenCount();
  }

  protected Node findBlock() {
    // Names are compared with spaces removed and case ignored, so "Order Page.jsp" matches
    // "orderpage.JSP".
    SearchVisitor sv = new SearchVisitor(new ElementSearcher(BLOCK_TAG, BLOCK_ATTR, BLOCK_ATTR_VAL, new ElementSearcher.AttrComparator() {
      public boolean compare(String value, String current) {
        return NodeUtil.removeSpaces(value).equalsIgnoreCase(NodeUtil.removeSpaces(current));
      }
    }));

    document.accept(sv);
    Console.log(Console.LOG_ERR, this,  "Found " + sv.getFoundNodes().size() + " " + BLOCK_TAG);
    if (!sv.getFoundNodes().isEmpty()) {
      // If several blocks share the name, only the first one found is used.
      return (Node)sv.getFoundNodes().get(0);
    }
    return null;
  }

  protected Node create() {
    String str = null;
    String type = page.getType();

    // The page type selects which builder method supplies the code, and that code string is parsed
    // into a tree.
    if ("SUBPROCESS".equals(type)) {
      str = builder.getSubprocessCode(jspgen);
    } else if ("WEBSERVICE".equals(type)) {
      str = builder.getWebServiceCode(jspgen);
    } else if ("HIDDEN".equals(type)) {
      str = builder.getAdapterCode(jspgen);
    } else if ("DECISIONSPLIT".equals(type)) {
      str = builder.getDecisionCode(jspgen);
    } else if ("END".equals(type)) {
      str = builder.getEndCode(jspgen);
    }
    return NodeUtil.parseDocument(str);
  }
}

/*
 * Configures CodeUpdater for the workflow start initialization: bizsolo:initDS dataslot getters
 * inside a bizsolo:ifCrtWS block named after the page's file name, with the block text taken from
 * WebAppJSPBuilder.getStartCode. It supplies its own dataslot searcher, which ignores system
 * dataslots. It also supplies an insertion position placed right after the last existing init
 * element.
 */
package com.pelvinor.BizSolo.designer.generators.jsp;

import com.pelvinor.BizSolo.Server.BL_JSPGen;
import com.pelvinor.BizSolo.Server.Builder;
import com.pelvinor.BizSolo.Server.Ds;
import com.pelvinor.BizSolo.Server.JSPGenerator;
import com.pelvinor.BizSolo.Server.Page;
import com.pelvinor.BizSolo.Server.WebAppJSPBuilder;
import com.pelvinor.BizSolo.designer.generators.markup.Attribute;
import com.pelvinor.BizSolo.designer.generators.markup.ElementNode;
import com.pelvinor.BizSolo.designer.generators.markup.Node;
import com.pelvinor.BizSolo.designer.generators.markup.Searcher;

import java.util.List;

/**
 * Add components for workflow start initialization: dataslot getters,
 * and js block for start activity.
 */
public class StartInitUpdater extends CodeUpdater {
  public static final String DSINIT_TAG = "bizsolo:initDS";
  public static final String DSINIT_NAME_ATTR = "name";

  public StartInitUpdater(Node document, 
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
    DS_TAG = DSINIT_TAG;
    DS_NAME_ATTR = DSINIT_NAME_ATTR;
    BLOCK_TAG = "bizsolo:ifCrtWS";
    BLOCK_ATTR = "name";
    BLOCK_ATTR_VAL = page.getFileName();
  }

  protected String createDataslotString(Ds ds) {
    // Each getter starts on a new, tab-indented line.
    return "\n\t" + this.jspgen.getInitDS(ds);    
  }

  /**
   * js block static text
   */
  protected String getBlock() {
    // Newlines on both sides set the start code apart from its neighbours; the builder must be a
    // WebAppJSPBuilder.
    return "\n" + ((WebAppJSPBuilder)builder).getStartCode(jspgen) + "\n";
  }

  protected Searcher getDataslotSearcher() {
    //system dataslots doesn't count
    final List sysDsList = JSPGenerator.getSysDSList();

    final String elemName = DSINIT_TAG;
    final String attrName = DSINIT_NAME_ATTR;

    return new Searcher() {
      public boolean predicate(Node elem) {
        if (elem instanceof ElementNode) {
          // Matches only bizsolo:initDS elements whose name attribute is present and is not a
          // system dataslot.
          return ((ElementNode)elem).isNamed(elemName) && testAttribute((ElementNode)elem);
        } else {
          return false;
        }
      }

      public boolean accumulate() {
        // Returns true.
        return true;
      }

      protected boolean testAttribute(ElementNode elem) {
        Attribute attr = elem.getAttribute(attrName);

        //no check on value since it's possible to define any dataslot
        //in the init section
        if (attr != null) {
          // System names are compared case-insensitively, so "ABC" in the system list also
          // excludes an element named "abc".
          for (int i = 0; i < sysDsList.size(); i ++) {
            if (((String)sysDsList.get(i)).equalsIgnoreCase(attr.getValue())) {
              return false;
            }
          }
          return true;
        } else {
          return false;
        }
      }
    };
  }

  /**
   * position right after the last init dataslot element,
   * or the first position if there is none
   */
  protected int insertionPosition() {
    int result =  0;
    boolean changed = false;
    // Tracks the index of the last matching child, e.g. children text, initDS, text, initDS, text
    // give index 3 and a result of 4; with no match the result is 0.
    for (int i = 0; i < dataslotAncestor.getChildrenCount(); i ++) {
      if (dataslotAncestor.getChildAt(i).isNamed(DSINIT_TAG)) {
        changed = true;
        result = i;
      }
    }
    return changed ? result + 1 : 0;
  }

}

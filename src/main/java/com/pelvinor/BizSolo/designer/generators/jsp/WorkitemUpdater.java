/*
 * Adapts the generic markup workitem updater to JSP pages. It works out which workitem fields
 * (instruction, priority, start date, due date) the page marks as mandatory, and recognises
 * existing bizsolo:getDS tags that name workitem-info data slots. For fields the page needs, it
 * parses fresh JSP fragments from the generator. The constructor hands the field list and a
 * searcher to the superclass, which then calls back through entityMatcher, entityNameFromNode,
 * newEntityNode and the mandatory-ancestor hooks. jspgen is assigned only after super() returns,
 * so it is still null during any callback made from the superclass constructor.
 */
package com.pelvinor.BizSolo.designer.generators.jsp;

import com.pelvinor.BizSolo.Server.BL_JSPGen;
import com.pelvinor.BizSolo.Server.Page;
import com.pelvinor.BizSolo.designer.generators.markup.ElementNode;
import com.pelvinor.BizSolo.designer.generators.markup.ElementSearcher;
import com.pelvinor.BizSolo.designer.generators.markup.Matcher;
import com.pelvinor.BizSolo.designer.generators.markup.Node;
import com.pelvinor.BizSolo.designer.generators.markup.NodeUtil;
import com.pelvinor.BizSolo.designer.generators.markup.Searcher;

import java.util.Vector;

public class WorkitemUpdater extends com.pelvinor.BizSolo.designer.generators.markup.WorkitemUpdater {
  protected BL_JSPGen jspgen;

  public WorkitemUpdater(Node document, BL_JSPGen gen, Page page) {
    // The anonymous searcher matches only element nodes named bizsolo:getDS whose name attribute
    // FormUpdater accepts as workitem info; its accumulate flag is true.
    super(document, buildNewEntitites(page), new Searcher() {
      public boolean predicate(Node node) {
        return (node instanceof ElementNode) &&
            node.isNamed("bizsolo:getDS") &&
            FormUpdater.isBizsiteWorkiteminfo(
                ( (ElementNode) node).getAttributeValue("name"));
      }
      public boolean accumulate() {return true;}
    });
    jspgen = gen;
  }

  /**
   * The array order follows the fixed order of the checks below. For example, a page with only
   * priority and due date mandatory yields {"priority", "dueDate"}, and a page with none yields an
   * empty array.
   */
  private static String[] buildNewEntitites(Page page) {
    Vector newEntities = new Vector();
    if(page.getMandatoryInstruction())
      newEntities.add("instruction");
    if(page.getMandatoryPriority())
      newEntities.add("priority");
    if(page.getMandatoryStartDate())
      newEntities.add("startDate");
    if(page.getMandatoryDueDate())
      newEntities.add("dueDate");
    // toArray with a typed empty array returns a String[] sized to the vector, so the cast holds.
    return (String[]) newEntities.toArray(new String[] {});
  }

  protected Matcher entityMatcher(String entity) {
    return new BizSoloDataslotMatcher(entityPattern(entity));
  }

  /**
   * Only instruction is wrapped in its own table row. Every other entity yields a bare pair of
   * cells, for example "priority" gives a label cell for BIZSITE_PRIORITY_LABEL followed by a
   * pattern cell.
   */
  private String entityPattern(String entity) {
    if("instruction".equalsIgnoreCase(entity))
      return "<tr>" + twoColsPattern(entity) + "</tr>";
    return twoColsPattern(entity);
  }

  /**
   * The label name uses the upper-cased entity, so "startDate" becomes BIZSITE_STARTDATE_LABEL.
   * The second cell holds a pattern element with expression "*" and focus "true".
   */
  private String twoColsPattern(String entity) {
    return "<td><bizsolo:getLabel name=\"BIZSITE_" + entity.toUpperCase() +
        "_LABEL" + "\"</td><td><?pattern expression=\"*\" focus=" +
        "\"true\"></?pattern></td>";
  }

  /**
   * Returns the logical name of the top-level data-slot in JSP code,
   * stripped of the BIZSITE_ prefix, or an empty string if the node
   * names no data-slot.
   *
   * @param entityNode
   * @return
   */
  protected String entityNameFromNode(Node entityNode) {
    String name =  FormUpdater.dataslotNameFromNode(entityNode);
    // Any non-null name is assumed to start with BIZSITE_, and substring drops the first eight
    // characters, so "BIZSITE_PRIORITY" yields "PRIORITY".
    return name != null ?
        name.substring("BIZSITE_".length()) :
        "";
  }

  protected Node elementaryEntityNode(Node entityNode) {
    return FormUpdater.elementaryDataslotNode(entityNode);
  }
  
  /**
   * Names compare ignoring case, and anything outside the four known entities returns null. Each
   * call parses the generator's current markup into a new node tree.
   */
  protected Node newEntityNode(Object entity) {
    if("instruction".equalsIgnoreCase((String) entity))
      return NodeUtil.parseDocument(jspgen.getInstruction());
    if("priority".equalsIgnoreCase((String) entity))
      return NodeUtil.parseDocument(jspgen.getPriority());
    if("startDate".equalsIgnoreCase((String) entity))
      return NodeUtil.parseDocument(jspgen.getStartDate());
    if("dueDate".equalsIgnoreCase((String) entity))
      return NodeUtil.parseDocument(jspgen.getDueDate());
    return null;
  }

  /**
   * Finds a bizsolo:if whose test attribute equals the workitemName null check once spaces are
   * removed and case is ignored, so whitespace differences in the page still match. It falls back
   * to the whole document when no such element exists.
   */
  protected Node getMandatoryAncestor() {
    Node res = document.findDescendant(new ElementSearcher(
        "bizsolo:if", "test", "<%=bean.getPropString(\\\"workitemName\\\") != null %>",
        new ElementSearcher.AttrComparator() {
      public boolean compare(String value1, String value2) {
        return
        NodeUtil.removeSpaces(value1).equalsIgnoreCase(
            NodeUtil.removeSpaces(value2));
      }
    }));
    return res != null ? res : document;
  }

  protected String getMandatoryAncestorName() {return "bizsolo:if";}

  /**
   * New entities go directly under the ancestor found, which is the document itself when
   * getMandatoryAncestor fell back.
   */
  protected Node getStartUnderMandatoryAncestor(Node ancestor) {return ancestor;}
}

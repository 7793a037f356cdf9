/*
 * Maintains a reassign button row in a JSP page footer. The only possible entity is
 * "reassignTask", and it is present only when the page requires mandatory reassignment. Existing
 * rows are matched by a pattern of a tr with an empty cell followed by a cell holding one focused
 * expression. New rows wrap jspgen's reassign button in a tr. Rows live in the last table under
 * the mandatory ancestor, and buildAncestor creates that table when there is none.
 */
package com.pelvinor.BizSolo.designer.generators.jsp;

import com.pelvinor.BizSolo.Server.BL_JSPGen;
import com.pelvinor.BizSolo.Server.Page;
import com.pelvinor.BizSolo.designer.generators.markup.Console;
import com.pelvinor.BizSolo.designer.generators.markup.FooterUpdater;
import com.pelvinor.BizSolo.designer.generators.markup.Matcher;
import com.pelvinor.BizSolo.designer.generators.markup.Node;
import com.pelvinor.BizSolo.designer.generators.markup.NodeUtil;

import java.util.Vector;

public class JspFooterUpdater extends FooterUpdater
{
    protected BL_JSPGen jspgen;

    public JspFooterUpdater(Node document, BL_JSPGen jspgen, Page page)
    {
        super(document, buildNewEntitites(page));
        this.jspgen = jspgen;
    }

    private static String[] buildNewEntitites(Page page)
    {
        Vector newEntities = new Vector();
        // Without mandatory reassignment the list is empty, so there is nothing to insert.
        if (page.getMandatoryReassign())
            newEntities.add("reassignTask");
        return (String[]) newEntities.toArray(new String[0]);
    }

    protected Node getStartUnderMandatoryAncestor(Node mandatoryAncestor)
    {
        return mandatoryAncestor.findLastChildNamed("table");
    }

    /**
     * entityName is ignored, and every entity gets the same pattern.
     */
    protected Matcher entityMatcher(String entityName)
    {
        return new Matcher("<tr><td></td><td><?pattern expression=\"*\" " +
                           "focus=\"true\"></?pattern></td></tr>");

    }

    protected Node newEntityNode(Object entityName)
    {
        return NodeUtil.parseDocument("<tr>" + jspgen.getReassignButton() + "</tr>");
    }

    protected void buildAncestor(Node mandatoryAncestor)
    {
        Console.log(Console.LOG_ERR, this, "mandatoryAncestor "
                                     + mandatoryAncestor.getName());

        Node buttonTable = getStartUnderMandatoryAncestor(mandatoryAncestor);
        if (buttonTable == null)
        {

            // A new bordered table is parsed and its children moved under the ancestor. The parsed
            // TABLE element is then found by name and kept as the ancestor that rows go into.
            Node entityTable = NodeUtil.parseDocument(
                                 "\n<table  border=\"0\" class=\"ApSegDataTbl\">\n</table>\n");
            Node entityAncestor = NodeUtil.findDescendantNamed("TABLE",entityTable);
            mandatoryAncestor.transferChildren(entityTable);
            ancestor = entityAncestor;
        }
        else
        {
            ancestor = buttonTable;
        }
    }
}

/*
 * Builds the JSP source for the single page of an application prepared by BizSiteGen and stores
 * the page's file name and code on the GeneratorStatus. generate takes the first page and either
 * merges custom code from the old page stream through JspText or writes the page from scratch with
 * generateFromScratch. The scratch path asks a BL_JSPGen for the head and init code. It then adds
 * the submission block from getBizSiteUpdateCode and the first-display block from
 * getBizSiteInitCode, whose adapter calls depend on whether the page type is START or ACTIVITY.
 */
package com.pelvinor.BizSolo.Server;

import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.BizSolo.designer.generators.jsp.JspText;

public class BizSiteJSPBuilder extends Builder implements Const {

    /**
     * Default DataSlots of the type STRING for process instance name
     */
    private static final String BL_PINAME = "bizsite_instanceName";

    /**
     * Default DataSlots of the type STRING for task priority
     */
    private static final String BL_TASK_PRIORITY = "bizsite_priority";

    /**
     * Default DataSlot of the type STRING for process performer
     */
    private static final String BL_PERFORMER = "performer";

    /**
     * Default DataSlots of the type STRING for reassignment
     */
    private static final String BL_ASSIGNEE_NAME = "bizsite_assigneeName";

    /**
     * <code>reassign button</code>
     */
    private static final String BL_REASSIGN_BUTTON_NAME = "bizsite_reassignTask";

    /**
     * <code>save button</code>
     */
    private static final String BL_SAVE_BUTTON_NAME = "bizsite_saveTask";

    /**
     * Adapter class names that getActionCode receives for the generated page, each emitted with
     * the "commit" argument.
     */
    private static final String PAKGETDS = "com.pelvinor.BizSolo.beans.PAKGetDS";
    private static final String PAKSETDS = "com.pelvinor.BizSolo.beans.PAKSetDS";
    private static final String PAKSAVEDS = "com.pelvinor.BizSolo.beans.PAKUpdateDS";
    private static final String PAKCREATEPI = "com.pelvinor.BizSolo.beans.PAKCreatePI";
    private static final String PAKREASSIGNWI = "com.pelvinor.BizSolo.beans.PAKReassignWI";

    /**
     * list of the adapters used by the system
     */
    private static final String[] sysAdapterList = { PAKGETDS, PAKSETDS, PAKSAVEDS, PAKCREATEPI, PAKREASSIGNWI };

    /**
     * Both fields are set by generate and read by generateFromScratch, so that method depends on
     * generate having run on this instance.
     */
    private String appName;
    private String pageName;

    @Override
    public GeneratorStatus generate(GeneratorStatus status) throws Exception {
        Application app = status.getApplication();
        this.appName = app.getName();

        CodeOptimizer.eliminateInOutDs(app);
        Log.log("Optimized application: " + app.toString(), Log.DEBUG);

        // Only item 0 is built, and BizSiteGen puts exactly one page there.
        Page page = (Page) app.getPageList().getItem(0);
        this.pageName = page.getName();

        String pagetype = page.getType();

        BL_JSPGen jspgen = GeneratorFactory.createGenerator(app, page, BIZSITE_SLAVE_MODE);
        String mycode = null;
        JspText jspText = new JspText();
        jspText.setGeneratorStatus(status);
        boolean xslGenerator = GeneratorFactory.isXSLGenerator(page);

        try {
            // The old page is parsed only when the page does not use an XSL generator, because ||
            // stops at the first true value. A failed parse (false) also falls back to a page
            // built from scratch.
            if (xslGenerator || !(jspText.parseContent(status.getOldPageStream())))
                mycode = generateFromScratch(jspgen, pagetype);
            else
                mycode = jspText.generateJsp(this, jspgen, app, page);
        } catch (Exception ex) {
            // On failure no file name or code is added: the status carries only the message and
            // the ERROR exit code.
            status.addErrorMessage(ex.getMessage());
            status.setExitCode(GeneratorStatus.ERROR);
            return status;
        }
        // Both entries are keyed by the page name, which BizSiteGen set to the workstep name. The
        // file name is the page name without its .jsp suffix.
        status.addFileName(GeneratorStatus.TYPE_JSP, page.getName(), page.getFileName());
        status.addFileCode(GeneratorStatus.TYPE_JSP, page.getName(), mycode);
        return status;
    }

    /**
     * A non-null result from regenerate is written and returned as it is, skipping every block
     * below. Otherwise the blocks are written in order, with the submission block placed before
     * the first-display block, and close returns the finished text.
     */
    protected String generateFromScratch(BL_JSPGen jspgen, String pagetype) throws Exception {
        String tmp = regenerate(this.appName, this.pageName);
        if (tmp != null) {
            jspgen.write(tmp);
            return tmp;
        }

        jspgen.write(jspgen.getJspHead());

        jspgen.write(jspgen.get_jspinit());

        jspgen.write(jspgen.get_jspinit_result());

        // BODY JSP Process Invocation Block
        jspgen.write(getBizSiteUpdateCode(jspgen, pagetype));
        jspgen.addBlockSeparator();

        // BODY JSP Display First Time Block
        jspgen.write(getBizSiteInitCode(jspgen, pagetype));

        // BODY JSP Form Block
        jspgen.write(jspgen.getHtml(pagetype));

        // JSP Postfix
        return jspgen.close();
    }

    /**
     * generate adapter code for the init block for a page
     * @param jspgen BL_JSPGen object
     * @param pagetype the type of the page
     */
    public String getBizSiteInitCode(BL_JSPGen jspgen, String pagetype) {
        // Wraps the first-display code in the if-block from get_test_first_loop. ACTIVITY pages
        // also call the PAKGETDS adapter there and START pages do not. The results of
        // startParagraph and endParagraph are not appended to the buffer, and the two calls are
        // kept in pairs.
        StringBuffer sb = new StringBuffer();

        sb.append(jspgen.get_test_first_loop()); // if-code for the exitcode
        // variable
        jspgen.startParagraph();
        sb.append(jspgen.getInitApp());
        sb.append(jspgen.get_jspfirstinitds());
        sb.append(jspgen.get_jspprefunction());
        if ("ACTIVITY".equals(pagetype)) {
            sb.append(jspgen.getActionCode(PAKGETDS, "commit"));
        }
        jspgen.endParagraph();
        sb.append(jspgen.getEndIfCode());

        return sb.toString();
    }

    /**
     * generate adapter code for the update block
     * @param jspgen BL_JSPGen object
     * @param pagetype the type of the page
     */
    public String getBizSiteUpdateCode(BL_JSPGen jspgen, String pagetype) {
        // Wraps the submission code in the if-block from get_test_second_loop. Every
        // startParagraph in this method is matched by an endParagraph, and the outermost one
        // closes just before getEndIfCode.
        StringBuffer sb = new StringBuffer();

        sb.append(jspgen.get_test_second_loop()); // if-code for the exitcode
        // variable

        jspgen.startParagraph();

        sb.append(jspgen.get_setAllDsCode());
        // START pages also set up the priority, instance name and instance id dataslots, and later
        // end with the PAKCREATEPI call.
        if ("START".equals(pagetype)) {
            String[] sysDs = { BL_TASK_PRIORITY, BL_PINAME, "bizsite_instanceId" };
            for (int i = 0; i < sysDs.length; i++)
                sb.append(jspgen.getInitDS(sysDs[i], false));
        }
        sb.append(jspgen.get_jsppostfunction());

        // ACTIVITY pages get a choose block. BL_REASSIGN_BUTTON_NAME sets up the performer
        // dataslot with BL_ASSIGNEE_NAME and calls PAKREASSIGNWI, BL_SAVE_BUTTON_NAME calls
        // PAKSAVEDS, and any other submission calls PAKSETDS.
        if ("ACTIVITY".equals(pagetype)) {
            sb.append(jspgen.getStartChooseCode());

            // Reassign
            jspgen.startParagraph();
            sb.append(jspgen.getTestButtonClicked(BL_REASSIGN_BUTTON_NAME));

            jspgen.startParagraph();
            sb.append(jspgen.getInitDS(BL_PERFORMER, null, null, null, BL_ASSIGNEE_NAME, "FALSE", null));
            sb.append(jspgen.getActionCode(PAKREASSIGNWI, "commit"));

            jspgen.endParagraph();
            sb.append(jspgen.getEndWhenCode());

            // Save
            sb.append(jspgen.getTestButtonClicked(BL_SAVE_BUTTON_NAME));

            jspgen.startParagraph();
            sb.append(jspgen.getActionCode(PAKSAVEDS, "commit"));

            jspgen.endParagraph();
            sb.append(jspgen.getEndWhenCode());

            // Complete
            sb.append(jspgen.getStartOtherwiseCode());
            jspgen.startParagraph();

            sb.append(jspgen.getActionCode(PAKSETDS, "commit"));

            jspgen.endParagraph();
            sb.append(jspgen.getEndOtherwiseCode());

            jspgen.endParagraph();
            sb.append(jspgen.getEndChooseCode());
        }

        if ("START".equals(pagetype)) {
            sb.append(jspgen.getActionCode(PAKCREATEPI, "commit"));
        }
        sb.append(jspgen.get_jspreturnapp());
        sb.append("\n");
        jspgen.endParagraph();
        sb.append(jspgen.getEndIfCode());

        return sb.toString();
    }

}

package com.pelvinor.BizSolo.Server;

import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.BizSolo.designer.generators.jsp.JspText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * WebAppJSPBuilder.java Builds the JSP pages of a web application (every
 * application type but BIZLOGIC); the designer's updaters ask it for the code
 * of each kind of workstep.
 *
 * The START page is the application's controller (CodeOptimizer makes it the
 * controller page of every page): every request names the current workstep
 * (crtPage) and, when a form is submitted, activityMode=procReq. The
 * controller holds a bizsolo:ifCrtWS block per workstep: the START block
 * (also taken when no workstep is named) starts the application, the block of
 * a START or ACTIVITY step stores the submitted dataslots and follows the
 * step's links (an ACTIVITY step is shown by forwarding to its own page), the
 * other steps run their action, web service or subprocess and follow their
 * links. Every START and ACTIVITY step has a page; the START's form is at the
 * end of the controller.
 */
public class WebAppJSPBuilder extends Builder {

    /**
     * Already escaped as Util.escapeText would do: the string holds \"procReq\", the form a double
     * quoted JSP attribute value needs. Escaping it again would double the backslashes.
     */
    private static final String PROC_REQ_TEST = "<%= \\\"procReq\\\".equals(request.getParameter(\\\"activityMode\\\")) %>";
    private static final String RETURN_APP_TEST = "<%= request.getParameter(\\\"returnApp\\\") != null %>";

    public WebAppJSPBuilder() {
    }

    @Override
    public GeneratorStatus generate(GeneratorStatus status) throws Exception {
        Application app = status.getApplication();
        // Runs before the page list is read, so every page below is generated from the optimized
        // application.
        CodeOptimizer.optimizeApp(app);
        Log.log("Optimized application: " + app.toString(), Log.DEBUG);

        PageList pagelist = app.getPageList();
        for (int i = 0; i < pagelist.size(); i++) {
            Page page = (Page) pagelist.getItem(i);
            String type = page.getType();
            // Only START and ACTIVITY steps get a file of their own. The other steps exist only as
            // blocks inside the controller.
            if (!(Page.START_TYPE.equals(type) || Page.NORMAL_TYPE.equals(type))
                    || !status.isGenerationRequested(GeneratorStatus.TYPE_JSP, page.getName())) {
                continue;
            }
            File file = status.getFileFor(GeneratorStatus.TYPE_JSP, page.getName());
            // A page with no file gets no output. A generate-once page is written only while its
            // file does not exist.
            if (file == null || (status.isGenerateOnce(GeneratorStatus.TYPE_JSP, page.getName()) && file.exists())) {
                continue;
            }
            String code = generatePage(status, app, page, file);
            status.addFileCode(GeneratorStatus.TYPE_JSP, page.getName(), code);
            // The folder may not exist yet. If it cannot be made, opening the stream throws and
            // the remaining pages are not written.
            file.getParentFile().mkdirs();
            // Always written as UTF-8, whatever the platform default is.
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
                out.write(code);
            }
        }
        return status;
    }

    /**
     * The code of a page: the page as it is when it says it must not be
     * regenerated, the existing page updated when it can be read, else a new
     * page.
     */
    protected String generatePage(GeneratorStatus status, Application app, Page page, File file) throws Exception {
        String code = regenerate(app.getName(), page.getFileName());
        if (code != null) {
            return code;
        }
        BL_JSPGen jspgen = GeneratorFactory.createGenerator(app, page);
        // Pages made by an XSL generator are always built anew. Other pages are updated when their
        // file exists.
        if (!GeneratorFactory.isXSLGenerator(page) && file.exists()) {
            code = updatePage(status, app, page, jspgen, file);
            if (code != null && code.length() != 0) {
                return code;
            }
            // An empty update also falls back to a new page, built with a new generator rather
            // than the one the update used.
            jspgen = GeneratorFactory.createGenerator(app, page);
        }
        return Page.START_TYPE.equals(page.getType()) ? generateController(app, jspgen) : generatePresentation(jspgen);
    }

    /**
     * The existing page updated with the designer's updaters, or null when it
     * cannot be read.
     */
    protected String updatePage(GeneratorStatus status, Application app, Page page, BL_JSPGen jspgen, File file) {
        JspText jspText = new JspText();
        jspText.setGeneratorStatus(status);
        if (!jspText.parseContent(file.getPath())) {
            return null;
        }
        if (!Page.START_TYPE.equals(page.getType())) {
            return jspText.generatePresentation(this, jspgen, app, page);
        }
        // The return value of generateStart is not used. code ends up as the result of the last
        // call made on jspText.
        jspText.generateStart(this, jspgen, app, page);
        String code = jspText.generateActivity(this, jspgen, app, page);
        PageList pagelist = app.getPageList();
        for (int i = 0; i < pagelist.size(); i++) {
            Page crtPage = (Page) pagelist.getItem(i);
            // START and ACTIVITY steps are skipped here. Every other type is passed on, including
            // types that generateController writes no block for.
            if (!(Page.START_TYPE.equals(crtPage.getType()) || Page.NORMAL_TYPE.equals(crtPage.getType()))) {
                code = jspText.generateNonPresentation(this, GeneratorFactory.createGenerator(app, crtPage), app, crtPage);
            }
        }
        return code;
    }

    /**
     * The controller: the START page with the blocks of all the worksteps.
     */
    protected String generateController(Application app, BL_JSPGen jspgen) throws Exception {
        jspgen.write(jspgen.getJspHead());
        jspgen.write(jspgen.get_jspinit());
        jspgen.write(jspgen.get_jspinit_result());
        // The START page gets both blocks: the start block, then the block that handles its own
        // submitted form.
        jspgen.write(getStartCode(jspgen));
        jspgen.write(getActivityCode(jspgen));

        PageList pagelist = app.getPageList();
        for (int i = 0; i < pagelist.size(); i++) {
            Page page = (Page) pagelist.getItem(i);
            // Compared by identity, because this page's blocks were written above. A second START
            // page, or a type not listed below, gets no block.
            if (page == jspgen.getPage()) {
                continue;
            }
            BL_JSPGen gen = GeneratorFactory.createGenerator(app, page);
            String type = page.getType();
            if (Page.NORMAL_TYPE.equals(type)) {
                jspgen.write(getActivityCode(gen));
            } else if (Page.SUBPROCESS_TYPE.equals(type)) {
                jspgen.write(getSubprocessCode(gen));
            } else if (Page.WEBSERVICE_TYPE.equals(type)) {
                jspgen.write(getWebServiceCode(gen));
            } else if (Page.HIDDEN_TYPE.equals(type)) {
                jspgen.write(getAdapterCode(gen));
            } else if (Page.DECISION_TYPE.equals(type)) {
                jspgen.write(getDecisionCode(gen));
            } else if (Page.STOP_TYPE.equals(type)) {
                jspgen.write(getEndCode(gen));
            }
        }
        // The START form comes after every block, so it is output only when no block has forwarded
        // elsewhere.
        jspgen.addBlockSeparator();
        jspgen.write(jspgen.get_jspprefunction());
        jspgen.write(jspgen.getInitLinks());
        jspgen.write(jspgen.getHtml(Page.START_TYPE));
        return jspgen.close();
    }

    /**
     * The page of an ACTIVITY step: its form, posted to the controller.
     */
    protected String generatePresentation(BL_JSPGen jspgen) throws Exception {
        jspgen.write(jspgen.getJspHead());
        jspgen.write(jspgen.get_jspinit());
        jspgen.write(jspgen.get_jspinit_result());
        jspgen.write(jspgen.get_jspprefunction());
        jspgen.write(jspgen.getInitLinks());
        jspgen.write(jspgen.getHtml(Page.NORMAL_TYPE));
        return jspgen.close();
    }

    /**
     * START block: starts the application and initializes its dataslots.
     */
    public String getStartCode(BL_JSPGen jspgen) {
        StringBuffer sb = new StringBuffer();
        sb.append(jspgen.getStartIfWSCode(jspgen.getPage().getFileName(), true));
        // the application starts once: not again when its start step is submitted
        sb.append(jspgen.getStartIfCode("<%= ! \\\"procReq\\\".equals(request.getParameter(\\\"activityMode\\\")) %>"));
        sb.append(jspgen.getInitApp());
        sb.append(jspgen.get_jspfirstinitds());
        // Parent data is read only for an application with a parent, and only once at start, after
        // the dataslots get their initial values.
        if (jspgen.getApplication().getParentApp() != null) {
            sb.append(jspgen.getGetParentData());
        }
        sb.append(jspgen.getEndIfCode());
        sb.append(jspgen.getEndIfWSCode());
        return sb.toString();
    }

    /**
     * Block of a START or ACTIVITY step: on submit, stores the step's
     * dataslots and follows its links; an ACTIVITY step is otherwise shown.
     */
    public String getActivityCode(BL_JSPGen jspgen) {
        Page page = jspgen.getPage();
        StringBuffer sb = new StringBuffer();
        sb.append(jspgen.getStartIfWSCode(page.getFileName(), false));
        sb.append(jspgen.getStartChooseCode());
        sb.append(jspgen.getStartWhenCode(PROC_REQ_TEST));
        // Only the step's editable dataslots are taken from the request. They are stored before
        // the post function, the actions and the links run, so those see the submitted values.
        for (int i = 0; i < page.getEditableDataslots().size(); i++) {
            sb.append(jspgen.getSetDs((String) page.getEditableDataslots().get(i)));
        }
        sb.append(jspgen.get_jsppostfunction());
        sb.append(jspgen.getActions());
        sb.append(getLinksCode(jspgen));
        sb.append(jspgen.getEndWhenCode());
        sb.append(jspgen.getEndChooseCode());
        // A START step needs no forward because its form ends the controller. An ACTIVITY step
        // forwards to its page when not submitted, and also after a submit whose links did not
        // leave.
        if (!Page.START_TYPE.equals(page.getType())) {
            sb.append("<jsp:forward page=\"").append(page.getOSName()).append("\" />\n");
        }
        sb.append(jspgen.getEndIfWSCode());
        return sb.toString();
    }

    /**
     * Block of a SUBPROCESS step: hands the input dataslots to the
     * subprocess and starts it; on return, takes its output dataslots back
     * and follows the links.
     */
    public String getSubprocessCode(BL_JSPGen jspgen) {
        Page page = jspgen.getPage();
        StringBuffer sb = new StringBuffer();
        sb.append(jspgen.getStartIfWSCode(page.getFileName(), false));
        sb.append(jspgen.getStartChooseCode());
        // returnApp is present only on the way back from the subprocess; without it the subprocess
        // is started.
        sb.append(jspgen.getStartWhenCode(RETURN_APP_TEST));
        sb.append(jspgen.get_post_subprocess());
        sb.append(getLinksCode(jspgen));
        sb.append(jspgen.getEndWhenCode());
        sb.append(jspgen.getStartOtherwiseCode());
        sb.append(jspgen.get_pre_subprocess());
        sb.append("<bizsolo:redirectURL application=\"").append(page.getProcessName()).append("\" />\n");
        sb.append(jspgen.getEndOtherwiseCode());
        sb.append(jspgen.getEndChooseCode());
        sb.append(jspgen.getEndIfWSCode());
        return sb.toString();
    }

    /**
     * Block of a WEBSERVICE step: calls the service, then follows the links.
     */
    public String getWebServiceCode(BL_JSPGen jspgen) {
        StringBuffer sb = new StringBuffer();
        sb.append(jspgen.getStartIfWSCode(jspgen.getPage().getFileName(), false));
        sb.append(jspgen.getServices());
        sb.append(getLinksCode(jspgen));
        sb.append(jspgen.getEndIfWSCode());
        return sb.toString();
    }

    /**
     * Block of a HIDDEN step: runs its action, then follows the links.
     */
    public String getAdapterCode(BL_JSPGen jspgen) {
        StringBuffer sb = new StringBuffer();
        sb.append(jspgen.getStartIfWSCode(jspgen.getPage().getFileName(), false));
        sb.append(jspgen.getActions());
        sb.append(getLinksCode(jspgen));
        sb.append(jspgen.getEndIfWSCode());
        return sb.toString();
    }

    /**
     * Block of a DECISIONSPLIT step: follows the first link whose condition
     * holds, else the unconditional one.
     */
    public String getDecisionCode(BL_JSPGen jspgen) {
        StringBuffer sb = new StringBuffer();
        sb.append(jspgen.getStartIfWSCode(jspgen.getPage().getFileName(), false));
        sb.append(getLinksCode(jspgen));
        sb.append(jspgen.getEndIfWSCode());
        return sb.toString();
    }

    /**
     * Block of an END step: hands the output dataslots back to the parent
     * application, returns to the caller if there is one, else starts over.
     */
    public String getEndCode(BL_JSPGen jspgen) {
        Page page = jspgen.getPage();
        StringBuffer sb = new StringBuffer();
        sb.append(jspgen.getStartIfWSCode(page.getFileName(), false));
        // Output dataslots go back only when the application has a parent.
        if (jspgen.getApplication().getParentApp() != null) {
            sb.append(jspgen.getSetParentData());
        }
        sb.append(jspgen.get_jspreturnapp());
        // Reached when no caller took over: loading the controller again starts the application
        // over.
        sb.append("<bizsolo:redirectURL page=\"").append(page.getControllerPage()).append("\" />\n");
        sb.append(jspgen.getEndIfWSCode());
        return sb.toString();
    }

    /**
     * The links of a step: the conditional ones, the submit buttons of a
     * START or ACTIVITY step, then the unconditional one.
     */
    protected String getLinksCode(BL_JSPGen jspgen) {
        StringBuffer sb = new StringBuffer();
        String type = jspgen.getPage().getType();
        // Order matters here: conditional links, then the submit buttons, then the unconditional
        // link, which applies only when none of the others was taken.
        sb.append(jspgen.get_jspcondlinks());
        if (Page.START_TYPE.equals(type) || Page.NORMAL_TYPE.equals(type)) {
            sb.append(jspgen.getSubmitRedirects());
        }
        NamedObjectList linklist = jspgen.getPage().getLinkList();
        for (int i = 0; i < linklist.size(); i++) {
            // Only checks that an UNCONDITION link exists; get_forwardlink is added at most once,
            // however many there are.
            if ("UNCONDITION".equals(((Link) linklist.getItem(i)).getType())) {
                sb.append(jspgen.get_forwardlink());
                break;
            }
        }
        return sb.toString();
    }
}

/*
 * Holds the description of one page of a process: its kind, the file that renders it, the
 * controller page, its links, actions and web services, the names of its dataslots and resources,
 * per-dataslot format info, pre and post functions and five mandatory-field flags. The constructor
 * creates every list empty, sets the controller page to Start.jsp and sets all mandatory flags to
 * true. setType and setFiletype accept only their listed constants and otherwise log an error and
 * keep the previous value. getOSName derives the file name on disk from the stored file name and
 * file type.
 */
package com.pelvinor.BizSolo.Server;

import java.util.Vector;

/**
 * Page.java A named page of a process with its file, links, dataslots,
 * resources and mandatory field settings.
 * 
 */
public class Page implements NamedObject {
    /**
     * type value corresponding to a start page that does not have to be
     * completed.
     */
    public static final String START_TYPE = "START";

    /**
     * type value corresponding to a normal page (pages of this type have to be
     * completed and submitted and can have a number of other page types as
     * targets).
     */
    public static final String NORMAL_TYPE = "ACTIVITY";

    /** type value corresponding to a sub process page. */
    public static final String SUBPROCESS_TYPE = "SUBPROCESS";

    /** type value corresponding to a hidden page. */
    public static final String HIDDEN_TYPE = "HIDDEN";

    /** type value corresponding to a web service page. */
    public static final String WEBSERVICE_TYPE = "WEBSERVICE";

    /** type value corresponding to a DECISION page. */
    public static final String DECISION_TYPE = "DECISIONSPLIT";

    /** type value corresponding to a JOIN page. */
    public static final String JOIN_TYPE = "ORJOIN";

    /**
     * type value corresponding to a stop page (that does not have other pages
     * as targets and does not have to be completed).
     */
    public static final String STOP_TYPE = "END";

    /**
     * File type values accepted by setFiletype; getOSName maps each to an extension.
     */
    public static final String JSP_TYPE = "jsp";

    public static final String HTML_TYPE = "html";

    public static final String HTM_TYPE = "htm";

    public static final String XSL_TYPE = "xsl";

    private String name;

    private String type;

    private String description;

    private String Filename;

    private String Filetype;

    private String controllerPage;

    private String templateName;

    private String processName;

    /**
     * Package-visible lists that classes in this package can reach directly; of these only
     * linklist, dslist and reslist have getters here.
     */
    NamedObjectList linklist;

    NamedObjectList actionlist;

    NamedObjectList wslist;

    /**
     * Holds dataslot names as Strings, added by addDataslot.
     */
    Vector dslist;

    Vector reslist;

    /**
     * Both stay null until set from outside; isEditable treats a null editable list as having no
     * editable dataslots.
     */
    Vector readonlyDsList = null;

    Vector editableDsList = null;

    /** Holds DsFormatInfo for each dataslot. */
    NamedObjectList formatInfoList;

    // name of java file or program to be executed for pre function of activity
    String PreFunction;

    // name of java file or program to be executed for post function of activity
    String PostFunction;

    /**
     * Set to true by setDefaultMandatoryFields; the String setters below change one only when
     * given a non-empty value.
     */
    boolean mandatoryInstruction;

    boolean mandatoryStartDate;

    boolean mandatoryDueDate;

    boolean mandatoryPriority;

    boolean mandatoryReassign;

    public Page() {
        linklist = new NamedObjectList();
        actionlist = new NamedObjectList();
        wslist = new NamedObjectList();
        dslist = new Vector();
        reslist = new Vector();
        formatInfoList = new NamedObjectList();
        controllerPage = "Start.jsp";
        setDefaultMandatoryFields();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return (name == null) ? "" : name;
    }

    /**
     * Case-sensitive check, unlike Link.setType: "activity" is rejected. A rejected or null type
     * is logged and the earlier type, null on a new page, stays.
     */
    public void setType(String type) {
        if (!(START_TYPE.equals(type) || NORMAL_TYPE.equals(type)
                || SUBPROCESS_TYPE.equals(type) || HIDDEN_TYPE.equals(type)
                || WEBSERVICE_TYPE.equals(type)
                || DECISION_TYPE.equals(type) || JOIN_TYPE.equals(type) || STOP_TYPE
                    .equals(type))) {
            String[] msgArgs = { type, getName() };
            BizSoloLog.log("BizSolo_ERR_062", msgArgs);
        } else
            this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Same value as getName, including the empty string for an unset name.
     */
    public String getDesignerName() {
        return getName();
    }

    public void setProcessName(String name) {
        this.processName = name;
    }

    public String getProcessName() {
        return this.processName;
    }

    public String getFileName() {
        return (null == Filename) ? "" : Filename;
    }

    /**
     * Example: file name "order" with type "xsl" gives "order.jsp", and with "htm" gives
     * "order.htm". With no valid file type set, the result is a message naming the page and type
     * rather than a file name; a null file name gives an empty string before the type is looked
     * at.
     */
    public String getOSName() {
        if (Filename == null)
            return "";

        if (JSP_TYPE.equals(Filetype) || XSL_TYPE.equals(Filetype)) {
            return (Filename + ".jsp");
        } else if (HTML_TYPE.equals(Filetype))
            return (Filename + ".html");
        else if (HTM_TYPE.equals(Filetype))
            return (Filename + ".htm");
        else
            return ("Page: " + getName() + " Invalid page type: " + getFiletype());
    }

    public void setFileName(String filename) {
        this.Filename = filename;
    }

    public String getFiletype() {
        return (null == Filetype) ? "" : Filetype;
    }

    /**
     * Exact, case-sensitive match; on rejection the prior file type stays, so getFiletype keeps
     * returning it or an empty string.
     */
    public void setFiletype(String filetype) {
        if (JSP_TYPE.equals(filetype) || HTML_TYPE.equals(filetype)
                || HTM_TYPE.equals(filetype) || XSL_TYPE.equals(filetype)) {
            Filetype = filetype;
        } else {
            String[] msgArgs = { filetype, getName() };
            BizSoloLog.log("BizSolo_ERR_061", msgArgs);
        }
    }

    public String getTemplateName() {
        return this.templateName;
    }

    public void setTemplateName(String template) {
        this.templateName = template;
    }

    /**
     * Returns the page's own Vector, so changes made by the caller alter this page's list.
     */
    public Vector getDsList() {
        return dslist;
    }

    public Vector getResList() {
        return reslist;
    }

    public NamedObjectList getLinkList() {
        return linklist;
    }

    public String getControllerPage() {
        return (null == controllerPage) ? "" : controllerPage;
    }

    public void setControllerPage(String ControllerPage) {
        this.controllerPage = ControllerPage;
    }

    public String getPreFunction() {
        return PreFunction;
    }

    public void setPreFunction(String prefunction) {
        this.PreFunction = prefunction;
    }

    public String getPostFunction() {
        return PostFunction;
    }

    public void setPostFunction(String postfunction) {
        this.PostFunction = postfunction;
    }

    /**
     * Null names are logged and skipped; a name added twice is stored twice.
     */
    public void addDataslot(String dsname) {
        if (dsname == null) {
            BizSoloLog.log("BizSolo_ERR_063");
        } else {
            dslist.add(dsname);
        }
    }

    public void addResource(String resname) {
        if (resname == null) {
            BizSoloLog.log("BizSolo_ERR_063");
        } else {
            reslist.add(resname);
        }
    }

    /**
     * Entries must be DsFormatInfo objects, because getFormatInfo casts every item it scans.
     */
    public void addFormatInfo(DsFormatInfo formatInfo) {
        formatInfoList.addItem(formatInfo);
    }

    /**
     * Linear scan returning the first entry whose name matches exactly; a null name or no match
     * gives null.
     */
    public DsFormatInfo getFormatInfo(String name) {
        if (name == null) {
            return null;
        }

        int i;
        for (i = 0; i < formatInfoList.size(); i++) {
            DsFormatInfo crtInfo = (DsFormatInfo) (formatInfoList.getItem(i));
            if (name.equals(crtInfo.getName())) {
                return crtInfo;
            }
        }
        return null;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setEditableDataslots(Vector v) {
        editableDsList = v;
    }

    public Vector getEditableDataslots() {
        return editableDsList;
    }

    public void setReadonlyDataslots(Vector v) {
        readonlyDsList = v;
    }

    public Vector getReadonlyDataslots() {
        return readonlyDsList;
    }

    /**
     * True only if the name is in the list set through setEditableDataslots, compared with equals;
     * the read-only list is not consulted. A null name is logged and gives false.
     */
    public boolean isEditable(String dsname) {
        if (dsname == null) {
            BizSoloLog.log("BizSolo_ERR_063");
        } else if (editableDsList != null) {
            for (int i=0;i<editableDsList.size();i++){
                if (dsname.equals(editableDsList.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Declared final because the constructor calls it, so a subclass cannot change what runs
     * during construction.
     */
    public final void setDefaultMandatoryFields() {
        // default value initially true
        mandatoryInstruction = true;
        mandatoryStartDate = true;
        mandatoryDueDate = true;
        mandatoryPriority = true;
        mandatoryReassign = true;
    }

    public void setMandatoryInstruction(boolean mandatoryInstruction) {
        this.mandatoryInstruction = mandatoryInstruction;
    }

    public void setMandatoryPriority(boolean mandatoryPriority) {
        this.mandatoryPriority = mandatoryPriority;
    }

    public void setMandatoryStartDate(boolean mandatoryStartDate) {
        this.mandatoryStartDate = mandatoryStartDate;
    }

    public void setMandatoryDueDate(boolean mandatoryDueDate) {
        this.mandatoryDueDate = mandatoryDueDate;
    }

    public void setMandatoryReassign(boolean mandatoryReassign) {
        this.mandatoryReassign = mandatoryReassign;
    }

    /**
     * A null or empty value leaves the flag as it was; otherwise Boolean.valueOf makes "TRUE" true
     * and anything else, such as "yes", false. The other four String setters follow the same rule.
     */
    public void setMandatoryInstruction(String val) {
        if (val == null || "".equals(val)) {
            return;
        }
        mandatoryInstruction = Boolean.valueOf(val).booleanValue();
    }

    public boolean getMandatoryInstruction() {
        return mandatoryInstruction;
    }

    public void setMandatoryStartDate(String val) {
        if (val == null || "".equals(val)) {
            return;
        }
        mandatoryStartDate = Boolean.valueOf(val).booleanValue();
    }

    public boolean getMandatoryStartDate() {
        return mandatoryStartDate;
    }

    public void setMandatoryDueDate(String val) {
        if (val == null || "".equals(val)) {
            return;
        }
        mandatoryDueDate = Boolean.valueOf(val).booleanValue();
    }

    public boolean getMandatoryDueDate() {
        return mandatoryDueDate;
    }

    public void setMandatoryPriority(String val) {
        if (val == null || "".equals(val)) {
            return;
        }
        mandatoryPriority = Boolean.valueOf(val).booleanValue();
    }

    public boolean getMandatoryPriority() {
        return mandatoryPriority;
    }

    public void setMandatoryReassign(String val) {
        if (val == null || "".equals(val)) {
            return;
        }
        mandatoryReassign = Boolean.valueOf(val).booleanValue();
    }

    public boolean getMandatoryReassign() {
        return mandatoryReassign;
    }

    /**
     * Prints the raw Filename field, so an unset file name shows as "null", then each link's
     * toString, the dataslot count, both dataslot lists when set, and each action.
     */
    public String toString() {
        StringBuffer mesg = new StringBuffer("\n");
        mesg.append(" Filename = ").append(Filename);
        mesg.append("\n").append("type = ").append(getType()).append("\n");

        int i;
        for (i = 0; i < linklist.size(); i++)
            mesg.append(linklist.getItem(i).toString());
        mesg.append("\n").append("DataSlot size: ").append(this.dslist.size()).append(" ");

        if (null != this.readonlyDsList)
            mesg.append("\n").append("Readonly DsList: ").append(
                    this.readonlyDsList.toString());
        if (null != this.editableDsList)
            mesg.append("\n").append("Editable DsList: ").append(
                    this.editableDsList.toString());
        mesg.append("\n").append("ActionList size: ").append(this.actionlist.size()).append(
                " ");

        for (i = 0; i < this.actionlist.size(); i++)
            mesg.append("\n").append(this.actionlist.getItem(i).toString()).append(",");

        return mesg.toString();
    }
}

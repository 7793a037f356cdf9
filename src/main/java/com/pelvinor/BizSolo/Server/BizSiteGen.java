/*
 * Turns a list of dataslot descriptors, optional resource names and page settings into an
 * Application that holds one JSP Page, then passes it inside a GeneratorStatus to
 * Generator.generate. generateJSP creates fresh myapp and mypage objects, fills them through
 * getDSData and getResData, checks the file name with checkFileName and sets the page type. These
 * static fields are shared by every method here, so the helpers only work inside generateJSP after
 * both objects exist. errCode and message keep the outcome of the latest failure, and errors reach
 * the caller as messages on the returned status rather than as exceptions.
 */
package com.pelvinor.BizSolo.Server;

import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.io.InputStream;
import java.util.GregorianCalendar;
import java.util.Vector;

public class BizSiteGen implements Const {

    /**
     * Names of system dataslots: getDSData prefixes any matching name with "@" and treats it as a
     * string.
     */
    private final static Vector SYSDS = PublicResources.SYSDS;

    /** page type start */
    public static final int TYPE_START = 1;

    /** page type workstep */
    public static final int TYPE_WORKSTEP = 2;

    /** exit code 0 */
    public static final int GEN_OK = 0;

    /** exit code 1 */
    public static final int GEN_ERR = 1;


    /** object for application */
    private static Application myapp = null;

    /** object for page */
    private static Page mypage = null;

    /** error code */
    private static int errCode;

    /** error message */
    private static String message;

    /**
     * generate JSP
     * @param oldPageStream : InputStream for custom code for the new page
     * @param wsName : name of the current WorkStep
     * @param pagename : name for the JSP page
     * @param dslist : DataSlotVector
     * @param pagetype : 1 -- TYPE_START, 2 -- TYPE_WORKSTEP
     * @param ptname : Procedure name
     * @param inst : Instruction if any
     * @param showInst : Show instruction box if true, hide it if false
     * @param showPriority : Show priority list if true
     * @param showStartDate : Show Start Date if true
     * @param showDueDate : Show Due Date if true
     * @param showReassign : Show Reassign button if true
     * @return a GeneratoStatus object
     */
    public static GeneratorStatus generateJSP(InputStream oldPageStream, String wsName, String pagename, Vector dslist,
            int pagetype, String ptname, String inst, boolean showInst, boolean showPriority, boolean showStartDate,
            boolean showDueDate, boolean showReassign) {
        // Same as the full overload with no resource list, so getResData is skipped and no
        // resources are added, not even ActualProcessingTime.
        return generateJSP(oldPageStream, wsName, pagename, dslist, null, pagetype, ptname, inst, showInst, showPriority,
                showStartDate, showDueDate, showReassign);
    }

    /**
     * The order matters: new Application and Page objects come first, because getDSData and
     * getResData write into them through the static fields. The name check, page flags and type
     * follow. Any exception on the way, such as from a null dslist or pagename, is caught and
     * becomes an error message on the returned status.
     */
    public static GeneratorStatus generateJSP(InputStream oldPageStream, String wsName, String pagename, Vector dslist,
            Vector reslist, int pagetype, String ptname, String inst, boolean showInst, boolean showPriority,
            boolean showStartDate, boolean showDueDate, boolean showReassign) {

        GeneratorStatus status = new GeneratorStatus();
        try {
            status.setOldPageStream(oldPageStream);

            myapp = new Application();
            mypage = new Page();
            myapp.setResourcesDir(SBMConf.BIZSOLO_ROOT);
            myapp.setAppDir(SBMConf.BIZSOLO_ROOT);

            getDSData(dslist);
            if ((reslist != null) && (!reslist.isEmpty())) {
                // Only a non-empty list is passed on, but a list holding only blank names still
                // adds ActualProcessingTime.
                getResData(reslist);
            }

            // Strips only an all-lowercase or all-uppercase .jsp suffix: "order.jsp" becomes
            // "order", while "order.Jsp" keeps its dot and is then refused by checkFileName.
            if (pagename.endsWith(".jsp") || pagename.endsWith(".JSP")) {
                pagename = pagename.substring(0, pagename.length() - 4);
            }
            // checkFileName stores its reason in the static message field, which is copied onto
            // the status here.
            if (checkFileName(pagename) == GEN_ERR) {
                status.addErrorMessage(message);
                return status;
            }
            mypage.setFiletype("jsp");

            mypage.setName(wsName);
            mypage.setFileName(pagename);
            mypage.setDescription(Util.processNewLine(inst, "<br>"));

            mypage.setMandatoryInstruction(showInst);
            mypage.setMandatoryPriority(showPriority);
            mypage.setMandatoryStartDate(showStartDate);
            mypage.setMandatoryDueDate(showDueDate);
            mypage.setMandatoryReassign(showReassign);

            // Only codes 1 and 2 are accepted, and they map to START and ACTIVITY, the type names
            // BizSiteJSPBuilder checks when it chooses which adapter calls to emit. Any other code
            // ends generation with an error before the page is added to the application.
            if (pagetype == TYPE_START) {
                mypage.setType("START");
            } else if (pagetype == TYPE_WORKSTEP) {
                mypage.setType("ACTIVITY");
            } else {
                message = "Unknown page type: code: " + pagetype;
                status.addErrorMessage(message);
                errCode = GEN_ERR;
                return status;
            }

            myapp.setName(ptname);
            myapp.setType("BIZLOGIC");
            // Exactly one page goes into the list, and BizSiteJSPBuilder.generate reads item 0.
            myapp.getPageList().addItem(mypage);
            Log.log(myapp.toString(), Log.DEBUG);
            status.setApplication(myapp);
            // The return value of generate is not used: callers read the results from this same
            // status object.
            Generator.generate(status);
            return status;
        } catch (Exception ex) {
            // The exception text becomes the error message and also overwrites the static message
            // field.
            message = ex.getMessage();
            status.addErrorMessage(message);
            errCode = GEN_ERR;
            return status;
        }
    }

    /**
     * gets the DataSlot Data
     * @param Vector : DataSlotVector
     * @see InternalDataslot
     */
    private static void getDSData(Vector dataslots) {
        // Names of read-only dataslots are gathered in inputds and editable ones in outputds, and
        // both are handed to the page after the loop.
        Vector inputds = new Vector();
        Vector outputds = new Vector();
        InternalDataslot ids = null;
        // Each element must be an InternalDataslot: any other type throws ClassCastException,
        // which generateJSP turns into an error message.
        for (int i = 0; i < dataslots.size(); i++) {
            ids = (InternalDataslot) dataslots.elementAt(i);
            String name = ids.getName();
            int type = ids.getType();
            Object value = ids.getValue();
            String choices = ids.getChoices();

            Ds obj = new Ds();
            obj.setName(name);
            // A system dataslot named "X" is renamed "@X" and forced to string type. The local
            // name is updated too, so the read-only and editable lists also hold "@X".
            if (SYSDS.contains(name)) {
                StringBuffer sysname = new StringBuffer("@");
                sysname.append(obj.getName());
                name = sysname.toString();
                obj.setName(name);
                type = InternalDataslot.TYPE_STRING;
            }

            // document and datetime values are handled separately
            if (type != InternalDataslot.TYPE_DOCUMENT && type != InternalDataslot.TYPE_DATETIME) {
                // A null value is stored as a fixed placeholder text rather than being left unset.
                if (value != null) {
                    obj.setValue(value.toString());
                } else {
                    obj.setValue("null value from InternalDataslot");
                }
            }

            // A datetime value is stored as the milliseconds since 1970 of the calendar's Date.
            // Any other value only logs a warning and leaves the value unset.
            if (type == InternalDataslot.TYPE_DATETIME) {
                if (value != null && value instanceof GregorianCalendar) {
                    long longVal = ((GregorianCalendar) value).getTime().getTime();
                    obj.setValue(String.valueOf(longVal));
                } else {
                    Log.log("Incorrect value received for " + name, Log.WARN);
                }
            }

            // Maps the numeric type to the type name written into the page. An unknown code prints
            // to stderr and returns from the whole method, so later dataslots are skipped and the
            // read-only and editable lists are never set on the page.
            if (type == InternalDataslot.TYPE_STRING) {
                obj.setType("STRING");
            } else if (type == InternalDataslot.TYPE_LONG) {
                obj.setType("LONG");
            } else if (type == InternalDataslot.TYPE_DOUBLE) {
                obj.setType("DOUBLE");
            } else if (type == InternalDataslot.TYPE_DECIMAL) {
                obj.setType("DECIMAL");
            } else if (type == InternalDataslot.TYPE_DATETIME) {
                obj.setType("DATETIME");
            } else if (type == InternalDataslot.TYPE_BOOLEAN) {
                obj.setType("BOOLEAN");
            } else if (type == InternalDataslot.TYPE_DOCUMENT) {
                obj.setType("DOCUMENT");
            } else if (type == InternalDataslot.TYPE_URL) {
                obj.setType("URL");
            } else if (type == InternalDataslot.TYPE_XML) {
                obj.setType("XML");
            } else if (type == InternalDataslot.TYPE_OBJECT) {
                obj.setType("BSOBJECT");
            } else {
                System.err.println("Unknown InternalDataslot type: " + ids.getType());
                return;
            }
            obj.setLabel(ids.getDescription());
            if (ids.isRequired()) {
                obj.setRequired("TRUE");
            } else {
                obj.setRequired("FALSE");
            }

            // multi-line strings are shown as text areas
            if ("STRING".equals(obj.getType()) && ids.isMultiLine()) {
                // System dataslots were forced to STRING above, so a multi-line one becomes a
                // textarea as well.
                obj.setType("textarea");
                obj.setValue(Util.processNewLine(obj.getValue(), "<br>"));
            }

            if ("DECIMAL".equals(obj.getType())) {
                obj.setPrecision(ids.getPrecision());
                obj.setScale(ids.getScale());
            }

            if ("DOCUMENT".equals(obj.getType())) {
                if (ids.isMultiLine()) {
                    obj.setMultiLine("true");
                } else {
                    obj.setMultiLine("false");
                }
                obj.setAppendWith(ids.getAppendWith());
            }

            // Separators are tested in a fixed order and the first match wins: "a|b:c" becomes a
            // combo and "@x,y" a radio list. Only a choice text with none of | : , ; that starts
            // with "@" becomes DYNCHOICES. Any other text is logged as BizSolo_ERR_029 with the
            // dataslot name and choices, and the type set earlier is kept.
            if (!"".equals(choices) && choices != null) {
                if (choices.indexOf("|") >= 0) {
                    obj.setType("combo");
                    obj.setChoices(choices);
                } else if (choices.indexOf(":") >= 0) {
                    obj.setType("select");
                    obj.setChoices(choices);
                } else if (choices.indexOf(",") >= 0) {
                    obj.setType("radio");
                    obj.setChoices(choices);
                } else if (choices.indexOf(";") >= 0) {
                    obj.setType("checkbox");
                    obj.setChoices(choices);
                } else if (choices.startsWith("@")) {
                    obj.setType("DYNCHOICES");
                } else {
                    String[] arguments = { obj.getName(), choices };
                    BizSoloLog.log("BizSolo_ERR_029", arguments);
                }
            }

            // The editable flag holds the strings "false" or "true" taken from Boolean.toString.
            if (ids.isReadOnly()) {
                obj.setEditable(Boolean.FALSE.toString());
                inputds.add(name);
            } else {
                obj.setEditable(Boolean.TRUE.toString());
                outputds.add(name);
            }

            // set the dataslot name into current page object
            mypage.addDataslot(obj.getName());
            // set the dataslot object into the dslist of application
            myapp.getDsList().addItem(obj);
        }

        /**
         * Set the readonly and editable dataslots into page object.
         */
        mypage.setReadonlyDataslots(inputds);
        // Both lists reach the page only after every dataslot has been processed.
        mypage.setEditableDataslots(outputds);
    }

    /**
     * gets the Resources Data
     * @param Vector : Resource List
     * @see com.pelvinor.BizSolo.Server.Resource
     */
    private static void getResData(Vector resources) {
        Vector inputres = new Vector();
        // Blank or null names are skipped, and ActualProcessingTime is appended after the loop
        // whenever the list is non-null, so ["", null] still yields that one resource.
        if (resources != null) {
            for (int i = 0; i < resources.size(); i++) {
                // Elements must be Strings: the cast throws otherwise, and generateJSP reports the
                // exception.
                String name = (String) resources.elementAt(i);
                if (name == null || name.length() == 0) {
                    continue;
                }
                Resource obj = new Resource();
                obj.setName(name);
                mypage.addResource(name);
                myapp.getResList().addItem(obj);
            }

            Resource obj = new Resource();
            obj.setName("ActualProcessingTime");
            mypage.addResource("ActualProcessingTime");
            myapp.getResList().addItem(obj);
        }
    }

    /**
     * checks the JSP file name
     * @param if multiple extensions exist or whitespace exist, return error
     * @return exit code depending on check status(0 -- pass, 1 -- fail)
     */
    public static int checkFileName(String name) {
        // Runs after generateJSP has stripped a .jsp suffix, so any remaining dot is refused, as
        // in "a.b" from "a.b.jsp". Only the space character counts as whitespace here, so tabs
        // pass.
        if (name.indexOf(".") != -1) {
            message = "Multiple extensions are not allowed for the generated file";
            errCode = GEN_ERR;
            return GEN_ERR;
        }
        if (name.indexOf(" ") != -1) {
            message = "No whitespaces allowed whithin the name of the generated file";
            errCode = GEN_ERR;
            return GEN_ERR;
        }
        return GEN_OK;
    }

    /**
     * get the error code
     * @return error code
     */
    public static int getErrCode() {
        // Value left by the last failure recorded by generateJSP or checkFileName.
        return errCode;
    }

    /**
     * get the error message
     * @return error message
     */
    public static String getMessage() {
        // Text of the last recorded failure, shared by every caller because the field is static.
        return message;
    }
}

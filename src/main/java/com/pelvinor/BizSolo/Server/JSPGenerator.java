/*
 * Builds the text of a generated JSP page for one application page, as strings of custom tags,
 * scriptlets, JavaScript and HTML. The constructor reads the application's slot list, resource
 * list, name and directories into fields. Each get method then combines those fields with the
 * page's links, slot name lists, actions and web services, and returns one fragment as a string.
 * Separately, write, startParagraph, endParagraph, addBlockSeparator and close forward to one
 * CodePrinter that each instance owns. The mode field adds or changes attributes for standalone,
 * interaction and slave generation, and several methods write log entries for slots, links or
 * types they cannot resolve.
 */
package com.pelvinor.BizSolo.Server;

import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.BizSolo.beans.UtilityBean;
import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

// ----------------------------------------------------------------------------
/**
 * Generates the JSP code for a page of an application.
 */
public class JSPGenerator implements Const {
    /**
     * Log key that getPerfMethod reports, with the action's class name as its argument, when an
     * action has no perform method.
     */
    private static final String BIZ_SOLO_WRN_102 = "BizSolo_WRN_102";
    /**
     * Perform method that getPerfMethod puts in place when an action's own value is null or empty.
     */
    private static final String COMMIT_PERF_METHOD = "commit";
    /**
     * Message for the exception getDsClassName throws when a dso name is not in the application's
     * slot list.
     */
    private static final String MESSAGE_UNKNOWN_DS_FOUND = "Unknown ds found in action dsolist";
    /**
     * getDsClassName adds DSFACTORY to the end of this message when the factory action does not
     * have exactly one BSOBJECT output slot.
     */
    private static final String MESSAGE_ERROR_ONE_OBJECT = "One and only one OBJECT can be output for ";

    /**
     * Attribute pieces for the executeAction tag built by getActionCode. Each prefix ends with an
     * opening quote, and DOUBLE_QUOTE closes the value and adds the space before the next
     * attribute, so every append method must end with DOUBLE_QUOTE for the attributes to stay
     * apart.
     */
    private static final String BIZSOLO_EXECUTE_ACTION_TAG = "<bizsolo:executeAction ";
    private static final String WS_NAME_ATTRIBUTE = "wsName=\"";
    private static final String EP_CLASS_NAME_ATTRIBUTE = "epClassName=\"";
    private static final String PERF_METHOD_ATTRIBUTE = "perfMethod=\"";
    private static final String DOUBLE_QUOTE = "\" ";
    private static final String DS_CLASS_NAME_ATTRIBUTE = "dsClassName=\"";
    private static final String MODE_ATTRIBUTE = "mode=\"";
    private static final String DSI_ATTRIBUTE = "dsi=\"";
    private static final String DSO_ATTRIBUTE = "dso=\"";
    private static final String COMMA = ",";
    private static final String QUERY_ATTRIBUTE = "query=\"";
    private static final String FILTER_ATTRIBUTE = "filter=\"";
    private static final String END_TAG = "/>\n";

    /**
     * The application that this JSP belongs to.
     */
    private final Application app;

    /**
     * The page that this JSP generator handles.
     */
    protected Page page;

    /**
     * The list of data slots.
     */
    protected NamedObjectList dslist;

    /**
     * The list of resources.
     */
    protected NamedObjectList reslist;

    /**
     * The application name.
     */
    protected String appname;

    /**
     * The root directory of resource files.
     */
    protected String rootDir;

    /**
     * The working directory.
     */
    protected String appDir;

    /**
     * The code printer.
     */
    protected CodePrinter printer;

    /**
     * The application mode.
     */
    protected int mode;

    /**
     * Action class for which getDsClassName must find exactly one BSOBJECT slot among the action's
     * outputs; that slot's value becomes the dsClassName attribute.
     */
    private static final String DSFACTORY =
        "com.pelvinor.BizSolo.beans.DsPrototypeFactory";
    /**
     * In slave mode, appendMode compares the action class with these names and replaces the normal
     * dsi/dso attributes with the lists that treatFromBizLogic, treatToBizLogic and
     * resourceToBizLogic build.
     */
    private static final String PAKGETDS = "com.pelvinor.BizSolo.beans.PAKGetDS";
    private static final String PAKSETDS = "com.pelvinor.BizSolo.beans.PAKSetDS";
    private static final String PAKSAVEDS =
        "com.pelvinor.BizSolo.beans.PAKUpdateDS";
    private static final String PAKCREATEPI =
        "com.pelvinor.BizSolo.beans.PAKCreatePI";

    /**
     * Names of system data slots, collected in sysDsList; workitemName is also written out as a
     * literal inside getWorkitemTitle.
     */
    private static final String BL_WORKITEMNAME = "workitemName";
    private static final String BL_WORKITEMID = "workitemId";

    private static final String BL_COMPLETEWI = "__completeWI";

    private static final String WEBAPPNAME = "__webAppName";

    private static final String BL_PTNAME = "ptName";
    private static final String RETURN_PAGE = "returnPage";
    /**
     * Separator between a slot name and a mapped value. get_jspfirstinitds puts it in front of a
     * value that names another slot, and getDsClassName keeps only the part before it when it
     * appears after the first character.
     */
    private static final String MAPPING_TAG = "@";
    private static final String BL_SID = "BizLogicSID";
    private static final String BL_CREATOR = "bizsite_user";
    private static final String BL_UNIQUEID = "__uniqueId";

    /**
     * Default sizes for text fields and text areas. getGetDS leaves out size, maxlength, rows and
     * cols when the format value matches these, while getGetResource always writes the two
     * text-field values.
     */
    private static final String TEXT_FIELD_SIZE = "20";
    private static final String TEXT_FIELD_MAX_LENGTH = "20";
    private static final String TEXT_AREA_ROWS = "4";
    private static final String TEXT_AREA_COLS = "20";

    /**
     * Value of the DocServerInterface setting that selects the applet upload path. getGetDS
     * compares it case-sensitively and getUploadDocJS compares it without regard to case.
     */
    private static final String DOCUMENT_INTERFACE_TYPE = "JAVAAPPLET";

    /**
     * The list of all the system data slots.
     */
    private static final List<String> sysDsList = Collections.unmodifiableList(Arrays.asList(
            new String[] { BL_PTNAME, BL_COMPLETEWI, BL_UNIQUEID, BL_SID,
                    RETURN_PAGE, BL_WORKITEMNAME, BL_CREATOR, BL_WORKITEMID }));

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    /**
     * Creates a <code>JSPGenerator</code> instance.
     * 
     * @param app
     *            the application that this JSP belongs to.
     * @param page
     *            the page that this JSP generator handles.
     * @param mode
     *            the application mode.
     */
    public JSPGenerator(Application app, Page page, int mode) {
        // Reads the application's lists, name and directories once. Later methods use these fields
        // and do not ask the application again, except getInitApp, which calls getParentApp each
        // time it runs.
        this.app = app;
        this.page = page;
        this.mode = mode;
        dslist = app.getDsList();
        reslist = app.getResList();
        appname = app.getName();
        rootDir = app.getResourcesDir();
        appDir = app.getAppDir();
        // Each generator has its own printer, so write, paragraph and close calls on one instance
        // do not reach another instance's output.
        printer = new CodePrinter();
    }

    // ------------------------------------------------------------------------
    // Getters
    // ------------------------------------------------------------------------

    /**
     * Returns the application that this JSP belongs to.
     * 
     * @return the application that this JSP belongs to.
     */
    public Application getApplication() {
        return app;
    }

    /**
     * Returns the page that this JSP generator handles.
     * 
     * @return the page that this JSP generator handles.
     */
    public Page getPage() {
        return page;
    }

    /**
     * Returns the list of data slots.
     * 
     * @return the list of data slots.
     */
    public NamedObjectList getDsList() {
        return dslist;
    }

    /**
     * Returns the list of resources.
     * 
     * @return the list of resources.
     */
    public NamedObjectList getResList() {
        return reslist;
    }

    /**
     * Returns the application mode.
     * 
     * @return the application mode.
     */
    public int getMode() {
        return mode;
    }

    // ------------------------------------------------------------------------
    // Code generation methods
    // ------------------------------------------------------------------------

    /**
     * Generates a jsp:include tag for the given file.
     */
    public String getJspInclude(String file) {
        // The file name goes in unescaped; for example "a.jsp" gives <jsp:include page="a.jsp"
        // flush="true" />.
        StringBuffer sb = new StringBuffer();
        sb.append("<jsp:include page=");
        sb.append("\"");
        sb.append(file);
        sb.append("\"");
        sb.append(" flush=\"true\" />\n");
        return sb.toString();
    }

    /**
     * Generates the portion of the code that declares the page name and the
     * web application name.
     * 
     * @return A string containing the PageName & Application definitions.
     */
    public String get_jspinit() {
        // Emits two JSP declarations, which become fields of the generated servlet. _PageName
        // holds the page's file name and is read at run time by get_test_first_loop,
        // get_test_second_loop and the title that getHtmlHead writes, so this fragment must appear
        // in any page that uses those.
        StringBuffer sb = new StringBuffer();
        sb.append("\n<%! String _PageName = ");
        sb.append("\"");
        sb.append(page.getFileName());
        sb.append("\"");
        sb.append("; %>\n");

        sb.append("<%! String ");
        sb.append(WEBAPPNAME);
        sb.append(" = ");
        sb.append("\"");
        sb.append(appname);
        sb.append("\"");
        sb.append("; %>\n");

        return sb.toString();
    }

    /**
     * Declares an int field res in the generated servlet and sets it to -10 at declaration time.
     */
    public String get_jspinit_result() {
        return "<%! int res=-10; %>\n";
    }

    /**
     * Example: for appname "Orders" in slave mode with parent application "Main", the result is an
     * initApp tag with name="Orders" mode="BizSite" parentApp="Main". The mode attribute appears
     * only in slave mode, and parentApp appears whenever getParentApp is non-null, even if it is
     * empty.
     */
    public String getInitApp() {
        StringBuffer sb = new StringBuffer();
        sb.append("<bizsolo:initApp name=\"");
        sb.append(appname);
        sb.append("\"");
        if (mode == BIZSITE_SLAVE_MODE) {
            sb.append(" mode=\"");
            sb.append("BizSite");
            sb.append("\"");
        }
        String parentApp = app.getParentApp();
        if (parentApp != null) {
            sb.append(" ");
            sb.append("parentApp=\"");
            sb.append(parentApp);
            sb.append("\"");
        }
        sb.append(" />\n");
        return sb.toString();
    }

    /**
     * Generates the portion of the code that initializes all data slots.
     * 
     * @return A string containing data slots initialization.
     */
    public String get_jspfirstinitds() {
        // Goes through every application slot except OBJECT slots and emits one initDS tag for
        // each. Before emitting, a value that equals the name of any slot is rewritten on the
        // shared Ds object to MAPPING_TAG plus that name. For example, slot "total" with value
        // "amount", where a slot "amount" exists, ends up with value "@amount" for this tag and
        // for every later reader of that Ds.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < dslist.size(); i++) {
            Ds ds = (Ds) dslist.getItem(i);
            if (!"OBJECT".equals(ds.getType())) {
                String value = ds.getValue();
                for (int j = 0; j < dslist.size(); j++) {
                    String name = dslist.getItem(j).getName();
                    // The comparison uses the original value held in the local variable, so
                    // matching several slot names still writes the same prefixed value once.
                    if (name.equals(value)) {
                        ds.setValue(MAPPING_TAG + value);
                    }
                }
                sb.append(getInitDS(ds));
            }
        }
        return sb.toString();
    }

    /**
     * Generates the initDS tag for a data slot.
     * 
     * @param ds
     * @return the initDS tag.
     */
    public String getInitDS(Ds ds) {
        // Passes the slot's label, type, value and choices; param and hexval stay null, so those
        // attributes never appear for slot-based tags.
        return getInitDS(ds.getName(), ds.getLabel(), ds.getType(),
                ds.getValue(), null, null, ds.getChoices());
    }

    /**
     * Emits a tag that carries only the name attribute, since every other argument is null.
     */
    protected String getInitDS(String name) {
        return getInitDS(name, null, null, null, null, null, null);
    }

    /**
     * Name and value only. getInitLinks uses this to store runtime expressions such as <%= tmpStr
     * %> into link slots.
     */
    protected String getInitDS(String name, String value) {
        return getInitDS(name, null, null, value, null, null, null);
    }

    /**
     * String.valueOf(boolean).toUpperCase gives "TRUE" or "FALSE". Both are non-empty, so this
     * overload always writes a hexval attribute, even when the flag is false.
     */
    protected String getInitDS(String name, boolean hexval) {
        return getInitDS(name, null, null, null, null, String.valueOf(hexval)
                .toUpperCase(), null);
    }

    /**
     * Generates an initDS tag; empty attributes are left out.
     * 
     * @param name
     * @param label
     * @param type
     * @param val
     * @param paramName
     * @param hexval
     * @param options
     * @return the initDS tag.
     */
    protected String getInitDS(String name, String label, String type,
            String val, String paramName, String hexval, String options) {
        // Attributes are written in a fixed order: name, label, type, value or param, hexval,
        // choices. Null or empty optional arguments are left out. The name is always written, and
        // StringBuffer.append writes a null name as the text "null". No argument is escaped.
        // Example: getInitDS("x_target", "<%= tmpStr %>") gives <...initDS name="x_target"
        // value="<%= tmpStr %>" />.
        StringBuffer sb = new StringBuffer();
        sb.append("<bizsolo:initDS name=\"");
        sb.append(name);
        sb.append("\" ");
        if (label != null && label.length() != 0) {
            sb.append("label=\"");
            sb.append(label);
            sb.append("\" ");
        }
        if (type != null && type.length() != 0) {
            sb.append("type=\"");
            sb.append(type);
            sb.append("\" ");
        }
        if (val != null && val.length() != 0) {
            sb.append("value=\"");
            sb.append(val);
            sb.append("\" ");
        } else if (paramName != null && paramName.length() != 0) {
            sb.append("param=\"");
            sb.append(paramName);
            sb.append("\" ");
        }
        if (hexval != null && hexval.length() != 0) {
            sb.append("hexval=\"");
            sb.append(hexval);
            sb.append("\" ");
        }
        if (options != null && options.length() != 0) {
            sb.append("choices=\"");
            sb.append(options);
            sb.append("\" ");
        }
        sb.append("/>\n");
        return sb.toString();
    }

    // Generating getDS tag
    protected String getGetDS(Ds ds, DsFormatInfo formatInfo, String inout) {
        StringBuffer sb = new StringBuffer();
        sb.append("<bizsolo:getDS name=\"");
        sb.append(ds.getName());
        sb.append("\" ");
        if (!Boolean.valueOf(inout)) {
            sb.append("writePerm=\"false\" ");
        }
        // The DocServerInterface setting is read on every call and must not be null, since equals
        // is called on it. A docInterface attribute is added only when the setting differs from
        // DOCUMENT_INTERFACE_TYPE.
        if ("DOCUMENT".equalsIgnoreCase(ds.getType())) {
            String docInterface = UtilityBean
                    .getConfigParameter("DocServerInterface");
            if (!docInterface.equals(DOCUMENT_INTERFACE_TYPE)) {
                sb.append("docInterface=\"" + docInterface + "\" ");
            }
            // Standalone mode adds no mode attribute. Interaction mode writes INTERACTION, and any
            // other mode value writes SLAVE. The XML branch below repeats this same rule.
            if (mode != STANDALONE_MODE) {
                sb.append("mode=\"");
                if (mode == BIZSITE_INTERACTION_MODE) {
                    sb.append("INTERACTION");
                } else {
                    sb.append("SLAVE");
                }
                sb.append("\" ");
            }
            String multiLine = ds.getMultiLine();
            if (Boolean.valueOf(multiLine)) {
                sb.append("multiline=\"true\" ");
            }
            String appendWith = ds.getAppendWith();
            if (appendWith != null && appendWith.length() != 0) {
                sb.append("appendWith=\"");
                sb.append(appendWith);
                sb.append("\" ");
            }
        } else if ("XML".equalsIgnoreCase(ds.getType())) {
            if (mode != STANDALONE_MODE) {
                sb.append("mode=\"");
                if (mode == BIZSITE_INTERACTION_MODE) {
                    sb.append("INTERACTION");
                } else {
                    sb.append("SLAVE");
                }
                sb.append("\" ");
            }
        } else {
            // The format values must be non-null here, since length() is called on them. Example:
            // size "30" gives size="30", while size "20" or an empty size is left out.
            String size = formatInfo.getSize();
            if (size.length() != 0 && !size.equals(TEXT_FIELD_SIZE)) {
                sb.append("size=\"" + size + "\" ");
            }
            String maxlength = formatInfo.getLength();
            if (maxlength.length() != 0
                    && !maxlength.equals(TEXT_FIELD_MAX_LENGTH)) {
                sb.append("maxlength=\"" + maxlength + "\" ");
            }
            String height = formatInfo.getHeight();
            if (height.length() != 0 && !height.equals(TEXT_AREA_ROWS)) {
                sb.append("rows=\"" + height + "\" ");
            }
            String width = formatInfo.getWidth();
            if (width.length() != 0 && !width.equals(TEXT_AREA_COLS)) {
                sb.append("cols=\"" + width + "\" ");
            }
            String password = formatInfo.getPassword();
            if (Boolean.valueOf(password)) {
                sb.append("password=\"true\" ");
            }
            // This branch calls ds.getType().equals, so the slot type must be non-null. Precision
            // 10 and scale 2 are not written; any other value, such as precision "12", is written
            // as precision="12".
            if (ds.getType().equals("DECIMAL")) {
                String precision = ds.getPrecision();
                if (!precision.equals("10")) {
                    sb.append("precision=\"" + precision + "\" ");
                }
                String scale = ds.getScale();
                if (!scale.equals("2")) {
                    sb.append("scale=\"" + scale + "\" ");
                }
            }
        }

        // required and type come from formatInfo and are added for every slot kind, after the
        // type-specific attributes. The type here is the format's own type, not the slot's.
        String required = formatInfo.getRequired();
        if (Boolean.valueOf(required)) {
            sb.append("required=\"true\" ");
        }

        String type = formatInfo.getType();
        if (type != null && type.length() != 0) {
            sb.append("type=\"");
            sb.append(type);
            sb.append("\" ");
        }

        // Unlike the initDS tags, this tag ends without a newline, so callers place it inline.
        sb.append("/>");

        return sb.toString();
    }

    // Generating getResource tag
    protected String getGetResource(Resource res, String inout) {
        // Builds a getResource tag for one resource. wsName is the page name. writePerm and mode
        // follow the same rules as getGetDS, and size and maxlength are always written with the
        // text-field defaults.
        StringBuffer sb = new StringBuffer();
        sb.append("<bizsolo:getResource name=\"");
        sb.append(res.getName());
        sb.append("\" ");
        sb.append("wsName=\"");
        sb.append(page.getName());
        sb.append("\" ");
        if (!Boolean.valueOf(inout)) {
            sb.append("writePerm=\"false\" ");
        }
        if (mode != STANDALONE_MODE) {
            sb.append("mode=\"");
            if (mode == BIZSITE_INTERACTION_MODE) {
                sb.append("INTERACTION");
            } else {
                sb.append("SLAVE");
            }
            sb.append("\" ");
        }

        String required = Boolean.FALSE.toString();
        if (Boolean.valueOf(required)) {
            sb.append("required=\"true\" ");
        }

        sb.append("size=\"" + TEXT_FIELD_SIZE + "\" ");
        // maxlength is the last attribute, so it has no trailing space before the tag's closing
        // characters.
        sb.append("maxlength=\"" + TEXT_FIELD_MAX_LENGTH + "\"");
        sb.append("/>");

        return sb.toString();
    }

    /**
     * Generate data slots declaration code in JSPs.
     * 
     * @return the finished code.
     */
    public String get_jsp_declare_ds() {
        // Emits one Java declaration per application slot, in the form "Type name=initializer;",
        // where the initializer is ds.getJsp(). For example, a LONG slot "count" whose getJsp is
        // "0" gives "long count=0;". Type names are matched case-sensitively, so a type such as
        // "string" goes to the unsupported branch.
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < dslist.size(); i++) {
            Ds ds = (Ds) dslist.getItem(i);
            if ("STRING".equals(ds.getType()) || "combo".equals(ds.getType())
                    || "radio".equals(ds.getType())
                    || "textarea".equals(ds.getType())) {
                sb.append("String ");
            } else if ("LONG".equals(ds.getType())) {
                sb.append("long ");
            } else if ("DOUBLE".equals(ds.getType())) {
                sb.append("double ");
            } else if ("DATETIME".equals(ds.getType())) {
                sb.append("java.sql.Timestamp ");
            } else if ("BOOLEAN".equals(ds.getType())) {
                sb.append("boolean ");
            } else if ("DOCUMENT".equals(ds.getType())) {
                // document slots are not declared
            } else if ("BSOBJECT".equals(ds.getType())) {
                sb.append("Object ");
            } else if ("DECIMAL".equals(ds.getType())) {
                sb.append("Object ");
            } else if ("select".equals(ds.getType())
                    || "checkbox".equals(ds.getType())) {
                sb.append("Object ");
            } else if ("LIST".equals(ds.getType())) {
                sb.append("Vector ");
            } else if ("MAP".equals(ds.getType())) {
                sb.append("Map ");
            } else if ("OBJECT".equals(ds.getType())
                    || "DYNCHOICES".equals(ds.getType())
                    || "URL".equals(ds.getType()) || "XML".equals(ds.getType())) {
                sb.append("BSObject ");
            } else {
                // An unknown type is still declared as String, with a comment in the generated
                // code naming the type, and an error is logged with the slot name and type.
                sb.append(String
                        .format(
                                "/* unsupported type %s specified,  String is assumed */ String ",
                                ds.getType()));
                // log it
                String[] msgArgs = { ds.getName(), ds.getType() };
                BizSoloLog.log("BizSolo_ERR_050", msgArgs);
            }

            // DOCUMENT slots get neither a type nor a name, so the output has no bare
            // "name=value;" line for them.
            if (!"DOCUMENT".equals(ds.getType())) {
                sb.append(ds.getName());
                sb.append("=");
                sb.append(ds.getJsp());
                sb.append(";\n");
            }
        }
        return sb.toString();
    }

    /**
     * Generates the portion of the code that gets data slots.
     * 
     * @return A string containing data slots retrieval.
     */
    public String get_jspgetparam() {
        // Emits one setDS tag for each read-only slot name on the page, in page order. A name that
        // is not in the application's slot list is logged with the page name and skipped, so the
        // output simply lacks that tag.
        StringBuffer sb = new StringBuffer();

        Vector dsilist = page.getReadonlyDataslots();
        for (int i = 0; i < dsilist.size(); i++) {
            Ds ds = (Ds) dslist.getItemByName((String) dsilist.elementAt(i));
            if (ds == null) {
                String[] msgArgs = { (String) dsilist.elementAt(i),
                        page.getName() };
                BizSoloLog.log("BizSolo_ERR_051", msgArgs);
            } else {
                sb.append(getSetDs(ds));
            }

        }
        return sb.toString();
    }

    /**
     * Generates code that sets DS in JSPs.
     * 
     * @param dsname
     * @return the finished code.
     */
    public String getSetDs(String dsname) {
        // Looks the name up in the application's slot list. An unknown name is logged with the
        // page name, and the method returns an empty string instead of a tag.
        Ds ds = (Ds) dslist.getItemByName(dsname);
        if (ds == null) {
            String[] msgArgs = { dsname, page.getName() };
            BizSoloLog.log("BizSolo_ERR_052", msgArgs);
        } else {
            return getSetDs(ds);
        }
        return "";
    }

    /**
     * Generates code that sets DS in JSPs.
     * 
     * @param ds
     * @return the finished code.
     */
    public String getSetDs(Ds ds) {
        // Every call logs the slot name at the logger's default level. The tag carries only the
        // name, for example <...setDS name="a"  />.
        Log.log("ds.getName() = " + ds.getName());
        StringBuffer sb = new StringBuffer();
        sb.append("<bizsolo:setDS ");
        sb.append("name=\"");
        sb.append(ds.getName());
        sb.append("\" ");
        sb.append(" />\n");
        return sb.toString();
    }

    /**
     * Generates code that sets all dso ds in jsp.
     * 
     * @return the finished code.
     */
    public String get_setAllDsCode() {
        // Joins the page's editable slot names with commas, in one of two forms chosen by the
        // UseOptimizedController setting. For editable slots [a, b], the optimized form is a
        // setAllDS tag with dsList="a,b" ending in END_TAG, and the other form is <...setDS
        // name="a,b"/> with no newline. With no editable slots, the optimized form returns "" and
        // the other form returns "\n".
        StringBuffer sb = new StringBuffer();
        
        Vector dsolist = page.getEditableDataslots();

        boolean first_ds = true;
        if (Boolean.valueOf(BizSoloServerConfig.UseOptimizedController)) {
            for (int i = 0; i < dsolist.size(); i++) {
                if (first_ds) {
                    sb.append("<bizsolo:setAllDS dsList=\"");
                    first_ds = false;
                } else {
                    sb.append(COMMA);
                }
                sb.append((String) dsolist.get(i));
            }
            if (!first_ds) {
                sb.append("\" ");
                sb.append(END_TAG);
            }
        } else {
            StringBuffer buffer = new StringBuffer();

            int dsSize = dsolist.size();
            if (0 == dsSize) {
                return "\n";
            }
            for (int i = 0; i < dsSize; i++) {
                String dsName = (String) dsolist.elementAt(i);
                buffer.append(dsName + COMMA);
            }
            String str = "<bizsolo:setDS name=\""
                    + buffer.substring(0, buffer.length() - 1) + "\"/>";
            return str;
        }
        return sb.toString();
    }

    /**
     * Wraps the body in a bizsolo:if tag with the given condition.
     * 
     * @param condition
     * @param body
     * @return String
     */
    public String getIfCode(String condition, String body) {
        // The condition goes into the test attribute exactly as given, so any double quotes inside
        // it must already be escaped, as in the backslash-quote sequences that get_test_first_loop
        // builds.
        StringBuffer sb = new StringBuffer();
        sb.append("<bizsolo:if ");
        sb.append("test=\"");
        sb.append(condition);
        sb.append("\" >\n");
        sb.append(body);
        sb.append("\n");
        sb.append("</bizsolo:if>\n");
        return sb.toString();
    }

    /**
     * Opens an if tag without closing it; each call needs a matching getEndIfCode later in the
     * same output.
     */
    public String getStartIfCode(String condition) {
        StringBuffer sb = new StringBuffer();
        sb.append("<bizsolo:if ");
        sb.append("test=\"");
        sb.append(condition);
        sb.append("\" >\n");
        return sb.toString();
    }

    public String getEndIfCode() {
        return "</bizsolo:if>\n";
    }

    /**
     * Opens an ifCrtWS tag for the named step. isDefault="true" is added only when the flag is
     * set, and the caller must close the tag with getEndIfWSCode.
     */
    public String getStartIfWSCode(String wsName, boolean isDefault) {
        StringBuffer sb = new StringBuffer();
        sb.append("<bizsolo:ifCrtWS ");
        sb.append("name=\"");
        sb.append(wsName);
        sb.append("\" ");
        if (isDefault) {
            sb.append("isDefault=\"true\" ");
        }
        sb.append(">\n");
        return sb.toString();
    }

    public String getEndIfWSCode() {
        return "</bizsolo:ifCrtWS>\n";
    }

    /**
     * Opens a when tag. getSubmitRedirects nests these inside a choose tag from
     * getStartChooseCode, and each needs getEndWhenCode.
     */
    public String getStartWhenCode(String condition) {
        StringBuffer sb = new StringBuffer();
        sb.append("<bizsolo:when ");
        sb.append("test=\"");
        sb.append(condition);
        sb.append("\" >\n");
        return sb.toString();
    }

    public String getEndWhenCode() {
        return "</bizsolo:when>\n";
    }

    public String getStartChooseCode() {
        return "<bizsolo:choose >\n";
    }

    public String getEndChooseCode() {
        return "</bizsolo:choose>\n";
    }

    public String getStartOtherwiseCode() {
        return "<bizsolo:otherwise >\n";
    }

    public String getEndOtherwiseCode() {
        return "</bizsolo:otherwise>\n";
    }

    /**
     * Generates the first part of the main do loop in JSP.
     * 
     * @return A string containing the first part of the main loop.
     */
    public String get_test_first_loop() {
        // The doubled escapes in the Java literal put backslash-quote into the generated
        // attribute, so the inner quotes do not end test="...". The test is true when the
        // request's _PageName parameter is not this page's name, which includes the case where the
        // parameter is absent, because equals(null) is false.
        return getStartIfCode("<%= ! _PageName.equals(request.getParameter(\\\"_PageName\\\")) %>");
    }

    /**
     * Generates the second part of the main do loop in JSP.
     * 
     * @return A string containing the second part of the main loop.
     */
    public String get_test_second_loop() {
        // The opposite of the first-loop test: it is true only when the submitted _PageName equals
        // this page's declared name.
        return getStartIfCode("<%=_PageName.equals(request.getParameter(\\\"_PageName\\\")) %>");
    }

    /**
     * Generates code that tests if a button is clicked.
     * 
     * @param buttonName
     * @return the finished code.
     */
    public String getTestButtonClicked(String buttonName) {
        // The test is true when the request has any parameter named buttonName, even an empty one.
        // The when tag is left open for the caller to fill in and close.
        String condition = "request.getParameter(\\\"" + buttonName + "\\\") !=null";
        return getStartWhenCode("<%=" + condition + " %>");
    }

    /**
     * Generates code that codes submit direction in JSPs.
     * 
     * @return the finished code.
     */
    public String getSubmitRedirects() {
        // Goes through the page's links that have a non-null target and emits a forward for each
        // link that submits or moves on unconditionally. When the link has usable text, the
        // forward sits inside a choose/when block that checks the SB_Name request parameter.
        // CONDITION links are left to get_jspcondlinks, and other link types are logged as errors.
        String target = null;

        StringBuffer sb = new StringBuffer();
        NamedObjectList linklist = page.getLinkList();
        for (int i = 0; i < linklist.size(); i++) {
            Link l = (Link) linklist.getItem(i);
            target = l.getTarget();
            if (target != null) {
                Log.log("JSPGenerator#getSubmitRedirects page='"
                        + page.getName() + "' ", Log.DEBUG);
                Log.log(
                        "JSPGenerator#getSubmitRedirects  Link information : name='"
                                + l.getName() + "' type='" + l.getType()
                                + "' text='" + l.getText() + "'", Log.DEBUG);
                // This branch takes SUBMIT links (exact case) and TEXT or IMAGE links whose submit
                // flag is set. TEXT or IMAGE links without the flag, and UNCONDITION links, go to
                // the next branch.
                if ("SUBMIT".equals(l.getType())
                        || (l.isSubmit() && "TEXT".equalsIgnoreCase(l
                                .getType()))
                        || (l.isSubmit() && "IMAGE".equals(l.getType()))) {
                    // The link text is preferred, and the link name is used when the text is null
                    // or empty.
                    String linkText = l.getName();
                    if (l.getText() != null && l.getText().length() != 0) {
                        linkText = l.getText();
                    }
                    if (linkText != null && linkText.length() > 0) {
                        // The paragraph calls act on the shared printer, not on sb, so they do not
                        // change the string this method returns.
                        startParagraph();

                        sb.append(getStartChooseCode());
                        startParagraph();

                        // The test accepts SB_Name equal to the text or to the decimal
                        // String.hashCode of the text. The hashed form matches the SB_Name value
                        // that getInitLinks puts into submit-link URLs. For text "Save" and name
                        // "ok", the test also accepts "ok" and the hash of "ok".
                        StringBuffer startcode = new StringBuffer("<%=\\\"")
                                .append(linkText);
                        startcode
                                .append("\\\".equals(request.getParameter(\\\"SB_Name\\\")) ||");
                        startcode.append(" \\\"").append(linkText.hashCode());
                        startcode
                                .append("\\\".equals(request.getParameter(\\\"SB_Name\\\"))");

                        // Name checks are added only when the text differs from the name;
                        // otherwise the expression closes at once after the text checks.
                        if (!linkText.equals(l.getName())) {
                            startcode.append("|| \\\"").append(l.getName());
                            startcode
                                    .append("\\\".equals(request.getParameter(\\\"SB_Name\\\")) ||");
                            startcode.append(" \\\"").append(
                                    l.getName().hashCode());
                            startcode
                                    .append("\\\".equals(request.getParameter(\\\"SB_Name\\\")) %>");
                        } else {
                            startcode.append("%>");
                        }

                        sb.append(getStartWhenCode(startcode.toString()));
                        startParagraph();

                        // Cuts the last four characters (the .jsp suffix) from the target; a
                        // target shorter than four characters makes substring throw.
                        target = target.substring(0, target.length() - 4);
                        sb.append(get_forwardlink(target));
                        endParagraph();
                        sb.append(getEndWhenCode());
                        endParagraph();
                        sb.append(getEndChooseCode());
                        endParagraph();
                    } else {
                        // A link with no usable text gets an unconditional forward, with no
                        // choose/when around it.
                        target = target.substring(0, target.length() - 4);
                        sb.append(get_forwardlink(target));
                        endParagraph();
                    }

                } else if ("UNCONDITION".equals(l.getType())
                        || "TEXT".equalsIgnoreCase(l.getType())
                        || "IMAGE".equalsIgnoreCase(l.getType())) {
                    // Builds the same choose/when structure as the submit branch, for UNCONDITION
                    // links and non-submit TEXT or IMAGE links. The only difference is a trailing
                    // space after the first text check.
                    String linkText = l.getName();
                    if (l.getText() != null && l.getText().length() != 0) {
                        linkText = l.getText();
                    }
                    if (linkText != null && linkText.length() > 0) {
                        startParagraph();

                        sb.append(getStartChooseCode());
                        startParagraph();

                        StringBuffer startcode = new StringBuffer("<%=\\\"")
                                .append(linkText);
                        startcode
                                .append("\\\".equals(request.getParameter(\\\"SB_Name\\\")) ||");
                        startcode.append(" \\\"").append(linkText.hashCode());
                        startcode
                                .append("\\\".equals(request.getParameter(\\\"SB_Name\\\")) ");

                        if (!linkText.equals(l.getName())) {
                            startcode.append("|| \\\"").append(l.getName());
                            startcode
                                    .append("\\\".equals(request.getParameter(\\\"SB_Name\\\")) ||");
                            startcode.append(" \\\"").append(
                                    l.getName().hashCode());
                            startcode
                                    .append("\\\".equals(request.getParameter(\\\"SB_Name\\\")) %>");
                        } else {
                            startcode.append("%>");
                        }

                        sb.append(getStartWhenCode(startcode.toString()));
                        startParagraph();

                        target = target.substring(0, target.length() - 4);
                        sb.append(get_forwardlink(target));
                        endParagraph();
                        sb.append(getEndWhenCode());
                        endParagraph();
                        sb.append(getEndChooseCode());
                        endParagraph();
                    } else {
                        target = target.substring(0, target.length() - 4);
                        sb.append(get_forwardlink(target));
                        endParagraph();
                    }
                } else if (!"CONDITION".equalsIgnoreCase(l.getType())) {
                    // Types other than the ones handled above and CONDITION are only logged;
                    // nothing is emitted for them.
                    Log.log("Not supported link for page : " + page.getName()
                            + " -link: " + l.getName() + " -type: "
                            + l.getType(), Log.ERROR);
                }
            }
        }
        // The whole result is logged at debug level before it is returned, which helps when
        // tracing the redirects made for a page.
        Log
                .log(
                        "JSPGenerator#getSubmitRedirects :\n"
                                + sb.toString(), Log.DEBUG);
        return sb.toString();
    }

    /**
     * Generates JSP code that sets all condition links.
     * 
     * @return the finished code.
     */
    public String get_jspcondlinks() {
        // Reads the page's linklist field directly and emits getLinkCode output only for links
        // whose type is CONDITION, without regard to case; each one becomes an if/redirectURL
        // block.
        StringBuffer sb = new StringBuffer();
        NamedObjectList linklist = page.linklist;
        for (int i = 0; i < linklist.size(); i++) {
            Link link = (Link) linklist.getItem(i);
            if ("CONDITION".equalsIgnoreCase(link.getType())) {
                sb.append(getLinkCode(link));
            }
        }
        return sb.toString();
    }

    /**
     * Generates code to initialize all links.
     * 
     * @return A string containing the code to initialize links.
     */
    public String getInitLinks() {
        // For each TEXT or IMAGE link, computes the link URL at run time and stores it in slot
        // "<name>_target", which getLinkCode later reads. IMAGE links also store an image source
        // in "<name>_imgSrc". For example, app "Orders", controller "ctl.jsp" and a non-submit
        // link to "Next.jsp" give ctl.jsp?crtApp=Orders&crtPage=Next before encoding.
        StringBuffer sb = new StringBuffer();
        boolean first = true;
        NamedObjectList linklist = page.linklist;
        if (!linklist.isEmpty()) {
            for (int i = 0; i < linklist.size(); i++) {
                Link link = (Link) linklist.getItem(i);
                if ("TEXT".equalsIgnoreCase(link.getType())
                        || "IMAGE".equalsIgnoreCase(link.getType())) {
                    StringBuffer name = new StringBuffer(link.getName())
                            .append("_target");
                    String strDef = "";
                    // Only the first TEXT or IMAGE link declares String tmpStr. Later links reuse
                    // the variable, which avoids declaring the same name twice in the servlet's
                    // scope.
                    if (first) {
                        sb.append("<% /* Workaround, tmpStr will disappear in the future */ %>\n");
                        strDef = "String ";
                        first = false;
                    }
                    StringBuffer target = new StringBuffer(page
                            .getControllerPage()).append("?crtApp=");
                    target.append(appname).append("&crtPage=");
                    // A submit link points back to this page in procReq mode, with SB_Name set to
                    // the hash of the link text. getSubmitRedirects then matches that hash to
                    // choose the forward.
                    if (link.isSubmit()) {
                        target.append(page.getFileName());
                        target.append("&activityMode=procReq&SB_Name=");
                        String linkText = link.getText();
                        // The fallback to the name matches the one in getSubmitRedirects, so both
                        // methods hash the same string.
                        if (linkText == null || linkText.length() == 0) {
                            linkText = link.getName();
                        }
                        target.append(linkText.hashCode());
                    } else {
                        target.append(link.getTarget().substring(0,
                                link.getTarget().length() - 4)); // remove .jsp
                    }
                    // When the SBMConf.BIZSOLO_WS_CODE setting is true, the controller page is
                    // also passed as nextPage.
                    boolean useWS = Boolean
                            .valueOf(SBMConf.BIZSOLO_WS_CODE);
                    if (useWS) {
                        target.append("&nextPage=").append(
                                page.getControllerPage());
                    }
                    // The URL is encoded with URLEncoderX when the page is generated, and
                    // response.encodeURL runs on it again at request time. The result is kept in
                    // tmpStr until the next initDS tag stores it.
                    sb.append("<% ").append(strDef).append("tmpStr").append(
                            " = response.encodeURL(").append("\"");
                    sb.append(URLEncoderX.encode(target.toString())).append(
                            "\"").append("); %>").append("\n");
                    // Storing the scriptlet expression as the slot value makes the runtime URL
                    // available to the getDS tag that getLinkCode places in the anchor's href.
                    sb.append(getInitDS(name.toString(), "<%= tmpStr %>"));
                }
                if ("IMAGE".equalsIgnoreCase(link.getType())) {
                    StringBuffer name = new StringBuffer(link.getName())
                            .append("_imgSrc");
                    StringBuffer image = new StringBuffer(link.getImage());
                    if (image != null && image.length() != 0) {
                        // A path that does not start with '/' is resolved at run time through
                        // getHttpPath into variable imgPath<i>, where i is the link's index, so
                        // each image link has its own variable. An absolute path is stored as it
                        // is.
                        if (image.charAt(0) != '/') {
                            sb
                                    .append("<bizsolo:getHttpPath ")
                                    .append("id=")
                                    .append("\"")
                                    .append("imgPath")
                                    .append(i)
                                    .append("\"")
                                    .append(" " + "pageName=")
                                    .append("\"")
                                    .append(image)
                                    .append("\"")
                                    .append(" " + "appName=")
                                    .append("\"")
                                    .append(appname)
                                    .append("\"")
                                    .append(" />\n");

                            // The same buffer is reused to hold the expression that reads the
                            // resolved path, for example <%= imgPath3 %>.
                            image.setLength(0);
                            image.append("<%= imgPath").append(i).append(" %>");
                        }
                        sb.append(getInitDS(name.toString(), image.toString()));
                    } else {
                        // log it
                        String[] args = { link.getName(), link.getType() };
                        // An IMAGE link with an empty image gets no _imgSrc slot, and an error is
                        // logged with the link name and type.
                        BizSoloLog.log("BizSolo_ERR_101", args);
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Generates code for links.
     * 
     * @return A string containing the link definitions.
     */
    public String getJspLinks() {
        // Emits getLinkCode output followed by <br> for every non-CONDITION link. The <br> is
        // appended even when getLinkCode returns "", as it does for UNCONDITION and SUBMIT links.
        StringBuffer sb = new StringBuffer();
        NamedObjectList linklist = page.linklist;
        if (!linklist.isEmpty()) {
            for (int i = 0; i < linklist.size(); i++) {
                Link link = (Link) linklist.getItem(i);
                if (!"CONDITION".equalsIgnoreCase(link.getType())) {
                    sb.append(getLinkCode(link));
                    sb.append("<br>");
                    sb.append("\n");
                }
            }
        }

        return sb.toString();
    }

    /**
     * Generates the link code for a specified link.
     * 
     * @param link
     * @return a string containing the link's generated code.
     */
    protected String getLinkCode(Link link) {
        // Builds the markup for one link. TEXT and IMAGE links become anchors whose href reads the
        // "<name>_target" slot. CONDITION links become an if tag around a redirectURL. UNCONDITION
        // and SUBMIT links give an empty string.
        StringBuffer sb = new StringBuffer();

        String target = link.getTarget();
        // A link with an empty or null target produces nothing, for every link type.
        if ("".equals(target)) {
            return "";
        }
        if (target == null) {
            return "";
        }

        // When i18n support is on, the visible text comes from a getLabel tag keyed by the link
        // name instead of the link's own text.
        boolean useLocalization = Boolean
                .valueOf(SBMConf.BIZSOLO_I18N_SUPPORT);
        String name = link.getName();
        String getDSTag = "<bizsolo:getDS name='" + name + "_target'/>";
        String hrefAttr = null;
        // A submit link sets the form's action to the target slot's value and then calls a
        // page-level submit() function, such as the one getIncludeJSLib emits, instead of
        // navigating directly.
        if (link.isSubmit()) {
            hrefAttr = "<a href=\"javascript:document.form.action='"
                    + getDSTag + "';javascript:submit()\" class=\""
                    + "ApSegTblLnk" + "\">";
        } else {
            hrefAttr = "<a href='<bizsolo:getDS name=\"" + name
                    + "_target\"/>' class=\"" + "ApSegTblLnk" + "\">";
        }

        if ("TEXT".equalsIgnoreCase(link.getType())) {
            sb.append(hrefAttr);
            if (useLocalization) {
                sb.append("<bizsolo:getLabel ");
                sb.append("type=\"");
                sb.append("LINK");
                sb.append("\" ");
                sb.append("name=\"");
                sb.append(name);
                // In slave mode, the name attribute's quote is closed here and mode="BizSite is
                // opened; the shared quote-and-slash append after this block closes whichever
                // attribute is open.
                if (mode == BIZSITE_SLAVE_MODE) {
                    sb.append("\" ");
                    sb.append("mode=\"");
                    sb.append("BizSite");
                }
                sb.append("\" />");
            } else {
                String text = link.getText();
                if (text != null && text.length() != 0) {
                    sb.append(text);
                } else {
                    // log it
                    String[] args = { link.getName(), link.getType() };
                    // When the text is empty, the anchor is still written, but with no visible
                    // content, and an error is logged.
                    BizSoloLog.log("BizSolo_ERR_101", args);
                }
            }
            sb.append("</a>\n");
        } else if ("IMAGE".equalsIgnoreCase(link.getType())) {
            // The img source reads the "<name>_imgSrc" slot that getInitLinks fills, and alt takes
            // the same label or text as a TEXT link.
            sb.append(hrefAttr);

            sb.append("<img ");
            sb.append("src='");
            sb.append("<bizsolo:getDS ");
            sb.append("name=\"");
            sb.append(name);
            sb.append("_imgSrc\" />'");
            sb.append(" alt='");
            if (useLocalization) {
                sb.append("<bizsolo:getLabel ");
                sb.append("type=\"");
                sb.append("LINK");
                sb.append("\" ");
                sb.append("name=\"");
                sb.append(name);
                if (mode == BIZSITE_SLAVE_MODE) {
                    sb.append("\" ");
                    sb.append("mode=\"");
                    sb.append("BizSite");
                }
                sb.append("\" />");
            } else {
                String text = link.getText();
                if ((text != null) && (text.length() != 0)) {
                    sb.append(text);
                } else {
                    // log it
                    String[] args = { link.getName(), link.getType() };
                    BizSoloLog.log("BizSolo_ERR_101", args);
                }
            }
            sb.append("'");
            sb.append(" border=0>\n</a>\n");
        } else if ("CONDITION".equalsIgnoreCase(link.getType())) {
            // Builds the redirect URL from the target without its last four characters. For
            // example, target "Done.jsp" with controller "ctl.jsp" and app "Orders" gives
            // ctl.jsp?crtApp=Orders&crtPage=Done.
            target = target.substring(0, target.length() - 4);
            target = page.getControllerPage() + "?crtApp=" + appname
                    + "&crtPage=" + target;

            // The link's condition is escaped with Util.escapeText and placed inside <%= %> in the
            // test attribute, so it is evaluated as a Java expression at request time.
            String condition = Util.escapeText(link.getCondition());
            Log.log("Updated condition: " + condition, Log.DEBUG);
            sb.append("<bizsolo:if ");
            sb.append("test=\"<%= ");
            sb.append(condition);
            sb.append(" %>\" >\n");

            sb.append("<bizsolo:redirectURL ");
            sb.append("page=\"");
            sb.append(target);
            sb.append("\" />\n");

            sb.append(getEndIfCode());
        } else if ("UNCONDITION".equalsIgnoreCase(link.getType())) {
            // no link code for unconditional links
        } else if ("SUBMIT".equalsIgnoreCase(link.getType())) {
            // no link code for submit links
        } else {
            // log it
            String[] msgArgs = { link.getName(), link.getType() };
            // An unknown link type is logged with the link name and type, and gives an empty
            // string.
            BizSoloLog.log("BizSolo_ERR_056", msgArgs);
            return "";
        }
        return sb.toString();
    }

    /**
     * Generates code for default link.
     * 
     * @return A string containing the definition for the default link.
     */
    public String get_jspdefaultlink() {
        // Uses the target of the first link whose type is exactly UNCONDITION, and emits a
        // redirectURL to the controller with that page as crtPage. get_forwardlink makes the same
        // choice but emits forwardURL instead.
        StringBuffer sb = new StringBuffer();
        String target = null;

        NamedObjectList llist = page.getLinkList();
        for (int i = 0; i < llist.size(); i++) {
            Link link = (Link) llist.getItem(i);
            if ("UNCONDITION".equals(link.getType())) {
                target = link.getTarget();
                break;
            }
        }

        String redirectTag = "<bizsolo:redirectURL page=";
        if (target != null) {
            target = target.substring(0, target.length() - 4); // remove .jsp
        }
        sb.append(redirectTag);
        sb.append("\"");
        sb.append(page.getControllerPage());
        sb.append("?crtApp=");
        sb.append(appname);
        sb.append("&crtPage=");
        sb.append(target);
        sb.append("\"");
        sb.append(" />\n");

        return sb.toString();
    }

    /**
     * Generates a forward to the target of the first unconditional link.
     * 
     * @return the code to forward link.
     */
    public String get_forwardlink() {
        // Searches the links the same way as get_jspdefaultlink and passes the trimmed target to
        // get_forwardlink(String).
        String target = null;
        NamedObjectList llist = page.getLinkList();
        for (int i = 0; i < llist.size(); i++) {
            Link link = (Link) llist.getItem(i);
            if ("UNCONDITION".equals(link.getType())) {
                target = link.getTarget();
                break;
            }
        }

        if (target != null) {
            target = target.substring(0, target.length() - 4); // remove .jsp
        }
        return get_forwardlink(target);
    }

    /**
     * Generates code to forward link.
     * 
     * @param target
     * @return the code to forward link.
     */
    public String get_forwardlink(String target) {
        // The target is used as given, with no trimming. Example: target "Next" gives a forwardURL
        // tag with page="ctl.jsp?crtApp=Orders&crtPage=Next" when the controller is ctl.jsp and
        // the app is Orders.
        StringBuffer sb = new StringBuffer();

        sb.append("<bizsolo:forwardURL ").append("page=").append("\"");
        sb.append(page.getControllerPage()).append("?crtApp=").append(appname);
        sb.append("&crtPage=").append(target);
        sb.append("\"").append(" />").append("\n");

        return sb.toString();
    }

    /**
     * Generates code to return back to the application.
     * 
     * @return A string containing the return to original application code.
     */
    public String get_jspreturnapp() {
        // Reads the returnPage property into retAddr, adds the cleanup flag, then redirects only
        // when retAddr is non-null. retAddr is declared in a scriptlet, so this fragment can
        // appear only once in a generated page; a second copy would declare the same local
        // variable twice and fail to compile.
        StringBuffer sb = new StringBuffer();
        sb.append("<% /* Workaround, retAddr will disappear in the future */ %>\n");
        sb.append("<% String retAddr = bean.getPropString(\"")
                .append(RETURN_PAGE).append("\"); %>\n");
        // The cleanup scriptlet runs before the redirect is issued, so the session attribute is
        // set even when the page leaves through the redirect.
        cacheAndSessionCleanup(sb);
        sb.append("<% if(retAddr != null) { %>\n");
        sb.append("  <bizsolo:redirectURL ");
        sb.append("page=\"<%= retAddr %>\" />\n");
        sb.append("<% } %>\n");

        return sb.toString();
    }

    /**
     * Appends code that marks the virtual session for cleanup.
     * 
     * @param sb
     * @return the given buffer.
     */
    private StringBuffer cacheAndSessionCleanup(StringBuffer sb) {
        // this statement appended for the session cleanup.
        // of the page that does not carry with it a next page.
        // and hence the controller would not have made the virtualSession
        // available for cleanup.
        sb
                .append("<% if (bean.getPropString(PublicResources.MODE) == null && bean.getPropString(PublicResources.IS_BIZSOLO_SUBPROCESS)==null)\n"
                        + "        session.setAttribute(VirtualSessionManager.ATTR_NEED_CLEANUP, \"true\");%>");
        // The same buffer is returned so callers can chain further appends; get_jspreturnapp uses
        // the buffer it passed in and ignores the return value.
        return sb;
    }

    /**
     * Places the page's pre-function text inside a scriptlet as raw Java. A null pre-function
     * gives an empty string, while an empty one still gives "<% %>".
     */
    public String get_jspprefunction() {
        StringBuffer sb = new StringBuffer();
        if (page.getPreFunction() != null) {
            sb.append("<%");
            sb.append(" "); // add leading space
            sb.append(page.getPreFunction());
            sb.append("%>");
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Works like get_jspprefunction, for the page's post-function text.
     */
    public String get_jsppostfunction() {
        StringBuffer sb = new StringBuffer();
        if (page.getPostFunction() != null) {
            sb.append("<%");
            sb.append(" "); // add leading space
            sb.append(page.getPostFunction());
            sb.append("%>");
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Builds a setCallerData tag that passes the page's read-only slots to the child process and
     * records where to return afterwards. Example: app "Orders", process "Sub", slots [a, b],
     * controller "ctl.jsp" and file "P1" give childApp="Sub" dsList="a,b"
     * returnPage="ctl.jsp?appName=Orders&crtPage=P1&returnApp=Y".
     */
    public String get_pre_subprocess() {
        StringBuffer sb = new StringBuffer();
        sb.append("<bizsolo:setCallerData ");
        sb.append("parentApp=\"").append(appname).append("\" ");
        sb.append("childApp=\"").append(page.getProcessName());

        Vector dsilist = page.getReadonlyDataslots();
        if (!dsilist.isEmpty()) {
            // The quote that closes childApp is written by whichever append comes next: this one,
            // or the returnPage append when there are no read-only slots.
            sb.append("\" dsList=\"");

            boolean first_ds = true;
            for (int i = 0; i < dsilist.size(); i++) {
                if (first_ds) {
                    first_ds = false;
                } else {
                    sb.append(COMMA);
                }
                sb.append((String) dsilist.get(i));
            }
        }
        // save appName/pageName
        sb.append("\" ").append(RETURN_PAGE).append("=\"");
        sb.append(page.getControllerPage()).append("?appName=").append(appname);
        sb.append("&crtPage=").append(page.getFileName())
                .append("&returnApp=Y");
        sb.append("\" />\n");

        return sb.toString();
    }

    /**
     * The counterpart of get_pre_subprocess: it builds a getCallerData tag for the same parent and
     * child, listing the page's editable slots instead of its read-only ones.
     */
    public String get_post_subprocess() {
        StringBuffer sb = new StringBuffer();
        sb.append("<bizsolo:getCallerData ");
        sb.append("parentApp=\"").append(appname).append("\" ");
        sb.append("childApp=\"").append(page.getProcessName());

        Vector dsolist = page.getEditableDataslots();
        if (!dsolist.isEmpty()) {
            sb.append("\" dsList=\"");

            boolean first_ds = true;
            for (int i = 0; i < dsolist.size(); i++) {
                if (first_ds) {
                    first_ds = false;
                } else {
                    sb.append(COMMA);
                }
                sb.append((String) dsolist.get(i));
            }
        }
        sb.append("\" />\n");

        return sb.toString();
    }

    /**
     * Generates the setParentData tag for the editable data slots.
     * 
     * @return String
     */
    public String getSetParentData() {
        // Lists the page's editable slots, separated by commas, in dsList. With no editable slots,
        // the tag has no dsList attribute at all.
        Vector dsolist = page.getEditableDataslots();
        StringBuffer sb = new StringBuffer();
        sb.append("<bizsolo:setParentData");
        if (!dsolist.isEmpty()) {
            sb.append(" dsList=\"");

            boolean first_ds = true;
            for (int i = 0; i < dsolist.size(); i++) {
                if (first_ds) {
                    first_ds = false;
                } else {
                    sb.append(COMMA);
                }
                sb.append((String) dsolist.get(i));
            }
            sb.append("\"");
        }
        sb.append(" />\n");

        return sb.toString();
    }

    /**
     * Same shape as getSetParentData, but lists the page's read-only slots.
     */
    public String getGetParentData() {
        Vector dsilist = page.getReadonlyDataslots();
        StringBuffer sb = new StringBuffer();
        sb.append("<bizsolo:getParentData");
        if (!dsilist.isEmpty()) {
            sb.append(" dsList=\"");

            boolean first_ds = true;
            for (int i = 0; i < dsilist.size(); i++) {
                if (first_ds) {
                    first_ds = false;
                } else {
                    sb.append(COMMA);
                }
                sb.append((String) dsilist.get(i));
            }
            sb.append("\"");
        }
        sb.append(" />\n");

        return sb.toString();
    }

    /**
     * Emits one invokeWS block per web service on the page, with OpParam children for all input
     * parameters first and all output parameters after. Only port is optional; the other values
     * are written unescaped. The paragraph calls act on the printer, not on this string.
     */
    public String getServices() {
        StringBuffer sb = new StringBuffer();
        NamedObjectList wslist = page.wslist;
        for (int i = 0; i < wslist.size(); i++) {
            WebService service = (WebService) wslist.getItem(i);
            if (Log.isDebugEnabled()) {
                Log.log(page.getName() + ": " + service.getService(), Log.DEBUG);
            }
            sb.append("<bizsolo:invokeWS");
            sb.append(" serviceName=\"");
            sb.append(service.getService());
            sb.append("\" wsdl=\"");
            sb.append(service.getWsdl());
            sb.append("\" operation=\"");
            sb.append(service.getOperation());
            sb.append("\"");
            if (service.getPort() != null) {
                sb.append(" port=\"");
                sb.append(service.getPort());
                sb.append("\"");
            }
            sb.append(" >\n");

            startParagraph();

            for (int j = 0; j < service.getInParamCount(); j++) {
                WebServOperationParam param = service.getInParam(j);
                sb.append("<bizsolo:OpParam");
                sb.append(" name=\"");
                sb.append(param.getName());
                sb.append("\" value=\"");
                sb.append(param.getValue());
                sb.append("\" msg=\"");
                sb.append(param.getMessage());
                sb.append("\" part=\"");
                sb.append(param.getPart());
                sb.append("\" type=\"");
                sb.append("INPUT");
                sb.append("\" />\n");
            }
            for (int j = 0; j < service.getOutParamCount(); j++) {
                WebServOperationParam param = service.getOutParam(j);
                sb.append("<bizsolo:OpParam");
                sb.append(" name=\"");
                sb.append(param.getName());
                sb.append("\" value=\"");
                sb.append(param.getValue());
                sb.append("\" msg=\"");
                sb.append(param.getMessage());
                sb.append("\" part=\"");
                sb.append(param.getPart());
                sb.append("\" type=\"");
                sb.append("OUTPUT");
                sb.append("\" />\n");
            }

            endParagraph();

            sb.append("</bizsolo:invokeWS>\n");
        }
        return sb.toString();
    }

    /**
     * Generates code for actions.
     * 
     * @return the finished code.
     */
    public String getActions() {
        // Gives each page action the application's slot list before building its executeAction
        // tag, so the Action object is changed as a side effect of generation.
        StringBuffer sb = new StringBuffer();
        NamedObjectList actionlist = page.actionlist;
        for (int i = 0; i < actionlist.size(); i++) {
            Action action = (Action) actionlist.getItem(i);
            if (Log.isDebugEnabled()) {
                Log.log(page.getName() + ": " + action.getJavaClass(), Log.DEBUG);
            }
            action.setDsList(dslist);

            sb.append(getActionCode(action));
        }
        return sb.toString();
    }

    /**
     * Generate jsp code for performing EP.
     * 
     * @return A string containing the finished code.
     */
    public String getActionCode(String EPName, String perfMethod) {
        // Builds a temporary Action for the named class and perform method. In slave mode its
        // input, output and resource lists come from the page; otherwise they keep whatever a new
        // Action holds.
        Action PAKAction = new Action();
        if (BIZSITE_SLAVE_MODE == mode) {
            PAKAction.setDSI(page.getReadonlyDataslots());
            PAKAction.setDSO(page.getEditableDataslots());
            PAKAction.setRES(page.getResList());
        }
        PAKAction.setDsList(dslist);
        PAKAction.setPerfMethod(perfMethod);
        PAKAction.setJavaClass(EPName);
        return getActionCode(PAKAction);
    }

    /**
     * Generates action code for an action.
     * 
     * @param action
     * @return the finished code.
     */
    private String getActionCode(Action action) {
        // Attributes are appended in a fixed order: wsName, epClassName, perfMethod, dsClassName,
        // mode with any slave-mode lists, dsi/dso, query, filter. Example: action "A1" of class
        // "x.Y" with perform method "run", dsi [a] and dso [b], in standalone mode, gives
        // <...executeAction wsName="A1" epClassName="x.Y" perfMethod="run" dsi="a" dso="b" />.
        boolean normalProcessing = true;

        Vector dsi = action.getDSI();
        Vector dso = action.getDSO();
        Vector res = action.getRES();

        String perfMethod = getPerfMethod(action);

        // getDsClassName runs before any text is built, so when it throws, no partial tag is
        // produced.
        String dsClassName = getDsClassName(action, dso);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(BIZSOLO_EXECUTE_ACTION_TAG);

        appendActionName(stringBuilder, action);

        appendPerfMethod(stringBuilder, perfMethod, action);

        appendDsClassName(stringBuilder, dsClassName);

        // appendMode returns false when it has already written slave-mode slot lists, which stops
        // appendDsiDsoAttribute from writing a second dsi/dso pair.
        normalProcessing = appendMode(stringBuilder, action, dsi, dso, res,
                normalProcessing);

        appendDsiDsoAttribute(stringBuilder, dso, dsi, normalProcessing);

        appendQuery(stringBuilder, action);

        appendFilter(stringBuilder, action);

        stringBuilder.append(END_TAG);

        return stringBuilder.toString();
    }

    /**
     * A null or empty perform method is logged as a warning with the action class and replaced by
     * "commit".
     */
    private static String getPerfMethod(Action action) {
        String perfMethod = action.getPerfMethod();
        if (perfMethod == null || "".equals(perfMethod)) {
            // log
            String[] args = { action.getJavaClass() };
            BizSoloLog.log(BIZ_SOLO_WRN_102, args);
            perfMethod = COMMIT_PERF_METHOD;
        }
        return perfMethod;
    }

    private static void appendPerfMethod(StringBuilder stringBuilder,
            String perfMethod, final Action action) {
        stringBuilder.append(EP_CLASS_NAME_ATTRIBUTE).append(
                action.getJavaClass()).append(DOUBLE_QUOTE).append(
                PERF_METHOD_ATTRIBUTE).append(perfMethod).append(DOUBLE_QUOTE);
    }

    /**
     * Only slave mode adds anything here: mode="BizSite", plus a dso list for the get class, or a
     * dsi list for the set, create and save classes. The set class also gets a res list. For any
     * other class, or any other mode, the incoming flag is returned unchanged.
     */
    private boolean appendMode(StringBuilder stringBuilder,
            final Action action, Vector<?> dsi, Vector<?> dso, Vector res,
            boolean normalProcessingParam) {
        boolean normalProcessing = normalProcessingParam;
        if (BIZSITE_SLAVE_MODE == mode) {
            stringBuilder.append(MODE_ATTRIBUTE).append("BizSite")
                    .append(DOUBLE_QUOTE);
            if (PAKGETDS.equals(action.getJavaClass())) {
                normalProcessing = false;
                stringBuilder.append(treatFromBizLogic(dsi, dso));
            } else if (PAKSETDS.equals(action.getJavaClass())
                    || PAKCREATEPI.equals(action.getJavaClass())
                    || PAKSAVEDS.equals(action.getJavaClass())) {
                normalProcessing = false;
                stringBuilder.append(treatToBizLogic(dso));
                if (PAKSETDS.equals(action.getJavaClass())) {
                    stringBuilder.append(" ").append(resourceToBizLogic(res));
                }
            }
        }
        return normalProcessing;
    }

    /**
     * Applies only to the factory action class, and returns null for every other class. Each dso
     * name is cut at MAPPING_TAG, looked up, and checked for type BSOBJECT. Example: dso [order@x,
     * n], where order is BSOBJECT with value com.a.Order and n is STRING, gives com.a.Order. Zero
     * or two BSOBJECT slots cause an exception.
     */
    private String getDsClassName(Action action, List<String> dso) {
        String dsClassName = null;
        if (DSFACTORY.equals(action.getJavaClass())) {
            String className = null;
            int count = 0;
            for (String crtDsName : dso) {
                // The check is indexOf > 0, so a name that starts with the separator is looked up
                // unchanged.
                if (crtDsName.indexOf(JSPGenerator.MAPPING_TAG) > 0) {
                    StringTokenizer st = new StringTokenizer(crtDsName, MAPPING_TAG);
                    crtDsName = st.nextToken();
                }
                Ds ds = (Ds) dslist.getItemByName(crtDsName);
                if (ds == null) {
                    throw new BizSoloServerException(MESSAGE_UNKNOWN_DS_FOUND);
                } else if ("BSOBJECT".equals(ds.getType())) {
                    className = ds.getValue();
                    count++;
                }
            }
            if (count != 1) {
                String msg = MESSAGE_ERROR_ONE_OBJECT + DSFACTORY;
                throw new BizSoloServerException(msg);
            }
            dsClassName = className;
        }
        return dsClassName;
    }

    /**
     * Slave-mode actions carry no wsName attribute; every other mode writes the action's name.
     */
    private void appendActionName(StringBuilder stringBuilder, Action action) {
        if (mode != BIZSITE_SLAVE_MODE) {
            stringBuilder.append(WS_NAME_ATTRIBUTE).append(action.getName())
                    .append(DOUBLE_QUOTE);
        }
    }

    private static void appendDsClassName(StringBuilder stringBuilder,
            String dsClassName) {
        if (dsClassName != null && dsClassName.length() != 0) {
            stringBuilder.append(DS_CLASS_NAME_ATTRIBUTE).append(dsClassName)
                    .append(DOUBLE_QUOTE);
        }
    }

    /**
     * Writes dsi and then dso as comma-joined lists, each only when non-empty. firstDs is reset
     * between the two lists so the dso list does not start with a comma.
     */
    private static void appendDsiDsoAttribute(StringBuilder stringBuilder,
            List<?> dso, List<?> dsi, boolean normalProcessing) {
        boolean firstDs = true;
        if (normalProcessing) {
            // DSI LIST
            if (!dsi.isEmpty()) {
                stringBuilder.append(DSI_ATTRIBUTE);
                for (int i = 0; i < dsi.size(); i++) {
                    if (firstDs) {
                        firstDs = false;
                    } else {
                        stringBuilder.append(COMMA);
                    }
                    stringBuilder.append((String) dsi.get(i));
                }
                stringBuilder.append(DOUBLE_QUOTE);
            }
            // DSO LIST
            if (!dso.isEmpty()) {
                stringBuilder.append(DSO_ATTRIBUTE);

                firstDs = true;
                for (int i = 0; i < dso.size(); i++) {
                    if (firstDs) {
                        firstDs = false;
                    } else {
                        stringBuilder.append(COMMA);
                    }
                    stringBuilder.append((String) dso.get(i));
                }
                stringBuilder.append(DOUBLE_QUOTE);
            }
        }
    }

    /**
     * The query is written raw when it is non-empty; appendFilter below follows the same rule for
     * the filter.
     */
    private static void appendQuery(StringBuilder stringBuilder, Action action) {
        String query = action.getQuery();
        if (query != null && !"".equals(query)) {
            stringBuilder.append(QUERY_ATTRIBUTE).append(query)
                    .append(DOUBLE_QUOTE);
        }
    }

    private static void appendFilter(StringBuilder stringBuilder, Action action) {
        String filter = action.getFilter();
        if (filter != null && !"".equals(filter)) {
            stringBuilder.append(FILTER_ATTRIBUTE).append(filter).append(
                    DOUBLE_QUOTE);
        }
    }

    /**
     * Builds a dso attribute from the input slots that are not already
     * outputs, followed by all output slots.
     */
    private String treatFromBizLogic(Vector dsi, Vector dso) {
        // Builds one dso attribute: the input names not already among the outputs come first, then
        // every output. Example: dsi [a, b] and dso [b, c] give dso="a,b,c". Repeated names within
        // dsi are kept, and when both lists are empty the result is "".
        StringBuffer sb = new StringBuffer("");
        if (!dsi.isEmpty() || !dso.isEmpty()) {
            boolean first_ds = true;

            sb.append("dso=\"");
            for (int i = 0; i < dsi.size(); i++) {
                String dsname = (String) dsi.elementAt(i);

                boolean found_in_dsolist = false;

                for (int j = 0; j < dso.size(); j++) {
                    if (dsname.equals(dso.elementAt(j))) {
                        found_in_dsolist = true;
                        break;
                    }
                }
                if (!found_in_dsolist) {
                    if (first_ds) {
                        first_ds = false;
                    } else {
                        sb.append(COMMA);
                    }
                    sb.append(dsname);
                }
            }

            for (int i = 0; i < dso.size(); i++) {
                if (first_ds) {
                    first_ds = false;
                } else {
                    sb.append(COMMA);
                }
                sb.append((String) dso.elementAt(i));
            }
            sb.append("\"");
        }
        return sb.toString();
    }

    /**
     * Turns the output list into a dsi attribute, for example dso [b, c] gives dsi="b,c"; an empty
     * list gives "".
     */
    private String treatToBizLogic(Vector dso) {
        StringBuffer sb = new StringBuffer("");

        if (!dso.isEmpty()) {
            boolean first_ds = true;
            sb.append("dsi=\"");
            for (int i = 0; i < dso.size(); i++) {
                if (first_ds) {
                    first_ds = false;
                } else {
                    sb.append(COMMA);
                }
                sb.append((String) dso.elementAt(i));
            }
            sb.append("\"");
        }
        return sb.toString();
    }

    /**
     * Joins the resource names into a res attribute; with no resources it returns "" and
     * appendMode still adds the separating space.
     */
    private String resourceToBizLogic(Vector res) {
        StringBuffer sb = new StringBuffer("");
        if (!res.isEmpty()) {
            boolean first_ds = true;
            sb.append("res=\"");
            for (int i = 0; i < res.size(); i++) {
                if (first_ds) {
                    first_ds = false;
                } else {
                    sb.append(COMMA);
                }
                sb.append((String) res.elementAt(i));
            }
            sb.append("\"");
        }
        return sb.toString();
    }

    /**
     * Generates JavaScript library include tag.
     * 
     * @return a string containing the JavaScript library include tag.
     */
    public String getIncludeJSLib() {
        // Produces output only when has_mandatory_fields finds a required editable slot. In that
        // case it loads four validation and helper scripts from the configured script URL, sets
        // bizsiteroot, and defines submit() so that document.form is submitted only when
        // validate() returns true.
        StringBuffer sb = new StringBuffer();
        if (has_mandatory_fields()) {
            // include validate js
            sb.append("<SCRIPT SRC=\"");
            sb.append(SBMConf.BIZSOLO_JAVASCRIPT_LIB_URL);
            sb.append("/validate.js\"></SCRIPT>");
            sb.append("\n");
            sb.append("<SCRIPT SRC=\"");
            sb.append(SBMConf.BIZSOLO_JAVASCRIPT_LIB_URL);
            sb.append("/validate2.js\"></SCRIPT>");
            sb.append("\n");
            sb.append("<SCRIPT SRC=\"");
            sb.append(SBMConf.BIZSOLO_JAVASCRIPT_LIB_URL);
            sb.append("/customValidation.js\"></SCRIPT>");
            sb.append("\n");
            sb.append("<SCRIPT SRC=\"");
            sb.append(SBMConf.BIZSOLO_JAVASCRIPT_LIB_URL);
            sb.append("/helpers.js\"></SCRIPT>");
            sb.append("\n");

            sb.append("<SCRIPT>var bizsiteroot='");
            sb.append(SBMConf.BIZSOLO_JAVASCRIPT_LIB_URL);
            sb.append("'; </SCRIPT>");
            sb.append("\n");

            sb.append("<script language=\"JavaScript\">\n");
            sb.append("  function submit() {\n");
            sb.append("    if (validate()) {\n");
            sb.append("      document.form.submit();\n");
            sb.append("    }\n");
            sb.append("  }\n");
            sb.append("</script>\n");
        }
        return sb.toString();
    }

    /**
     * Generates the document upload script for the page's document slots.
     * 
     * @return the upload script, or an empty string.
     */
    public String getUploadDocJS() {
        // Goes through the page's own slot names and adds each upload script at most once, however
        // many DOCUMENT slots the page has. A name that is not in the application's list is
        // logged, and the method returns "", dropping any script already built.
        StringBuffer sb = new StringBuffer();
        boolean js_found = false;
        boolean applet_found = false;

        String docInterface = UtilityBean.getConfigParameter("DocServerInterface");
        for (int i = 0; i < page.dslist.size(); i++) {
            Ds ds = (Ds) dslist.getItemByName((String) page.dslist.elementAt(i));
            if (ds == null) {
                Log.log("Application dslist does not contain page ds: "
                        + page.dslist.get(i));
                return "";
            }
            if ("DOCUMENT".equals(ds.getType())) {
                // handle the multiple such ds ands check against duplication
                if (!applet_found
                        && DOCUMENT_INTERFACE_TYPE
                                .equalsIgnoreCase(docInterface)
                        && "TRUE".equalsIgnoreCase(ds.getEditable())) {
                    sb.append(get_jspappjsdoc());
                    applet_found = true;
                } else if (!js_found
                        && "JAVASCRIPT".equalsIgnoreCase(docInterface)) {
                    sb.append(get_jspjsdoc());
                    js_found = true;
                }
            }
        }

        return sb.toString();
    }

    /* Utilities */

    /**
     * Returns whether this page has an output document slot.
     * 
     * @return whether this page has an output document slot.
     */
    protected boolean has_output_doc_ds() {
        // Returns true at the first DOCUMENT slot that is in the page's editable list. A DOCUMENT
        // slot that appears only in the read-only list does not count.
        for (int i = 0; i < dslist.size(); i++) {
            Ds ds = (Ds) dslist.getItem(i);
            if ("DOCUMENT".equals(ds.getType())) {
                if (ds_used_in_page(ds.getName())) {
                    if (is_output_ds(ds.getName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns whether a page has mandatory fields.
     * 
     * @return whether a page has mandatory fields.
     */
    protected boolean has_mandatory_fields() {
        // Stops at the first editable slot with a non-empty Required value. The value is not
        // parsed, only checked for presence.
        boolean found = false;
        Vector dsolist = page.getEditableDataslots();
        for (int i = 0; i < dsolist.size(); i++) {
            Ds ds = (Ds) dslist.getItemByName((String) dsolist.elementAt(i));
            String required = ds.getRequired();
            if (required != null && required.length() != 0) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Gets the copyright notice.
     * 
     * @return the copyright notice.
     */
    protected String getCopyright() {
        // The end year is read from the clock when the page is generated, not when it is served.
        return "(c) 1999 - " + Calendar.getInstance().get(Calendar.YEAR)
                + "  Example Software, Inc.";
    }

    /**
     * Generates the JSP page directives, tag libraries and beans.
     * 
     * @return the JSP head.
     */
    public String getJspHead() {
        // Adds page imports, UTF-8 content type, the error page, tag libraries and three session
        // beans. When virtual sessions are enabled and the request lacks the fiid parameter, the
        // generated scriptlet redirects and returns, so nothing after it in the page runs. Later
        // fragments such as get_jspreturnapp and getWorkitemTitle depend on the bean named bean
        // declared here.
        StringBuffer sb = new StringBuffer();
        sb.append("<%@page import=\"com.pelvinor.BizSolo.Server.*,"
                + "com.pelvinor.BizSolo.beans.*,"
                + "java.util.*\" contentType=\"text/html;charset=UTF-8\"%>\n");
        sb.append("<%@page import=\"com.pelvinor.sbm.bizsolo.util.session.*,"
                + "java.net.*\"%>\n");
        sb.append("<% String fid = null; %>\n");
        sb.append("<% \n");
        sb.append("\t\tif (VirtualSessionManager.isEnabled()) {\n");
        sb.append("\t\t   fid = request.getParameter(BizSoloRequest.BSS_FIID);\n");
        sb.append("\t\t\tif (fid == null) {\n");
        sb.append("\t\t\t\tresponse.sendRedirect(VirtualSessionManager.makeItselfSessionURL(request));\n");
        sb.append("\t\t\t\treturn;\n");
        sb.append("\t\t}\n");
        sb.append("\t\t }\n");
        sb.append("%>\n");

        sb.append("<%@page errorPage=\"/BizSolo/common/jsp/expcontroller.jsp\" %>\n");
        sb.append("<%@taglib uri=\"/BizSolo/common/tlds/bizsolo.tld\" prefix=\"bizsolo\"%>\n");
        sb.append("<%@taglib uri=\"http://java.sun.com/jstl/core\" prefix=\"c\"%>\n");
        sb.append("<jsp:useBean id=\"bean\" class=\"com.pelvinor.BizSolo.beans.Bean\" scope=\"session\"/>\n");
        sb.append("<jsp:useBean id=\"factoryBean\" class=\"com.pelvinor.BizSolo.beans.EPFactoryBean\" scope=\"session\"/>\n");
        sb.append("<jsp:useBean id=\"bizSite\" class=\"com.pelvinor.sbm.bpmportal.bizsite.api.BizSiteBean\" scope=\"session\"/>\n");
        return sb.toString();
    }

    /**
     * Generates the HTML head and the opening body tag.
     * 
     * @return the HTML head.
     */
    public String getHtmlHead() {
        // The title prints _PageName, so get_jspinit's declarations must be in the same page. The
        // body opened here is closed by getHtmlTail.
        StringBuffer sb = new StringBuffer();
        sb.append("<html>\n");
        sb.append("<head>\n");
        sb.append("<title><%=_PageName%></title>\n");
        // overrides any charset specified in page directive
        sb.append("<META HTTP-EQUIV=\"CONTENT-Type\" CONTENT=\"text/html;charset=UTF-8\"></META>\n");
        sb.append("<bizsolo:link rel=\"stylesheet\"/>\n");
        sb.append("</head>\n");
        sb.append("<body BGCOLOR=\"#FFFFFF\">\n");
        return sb.toString();
    }

    /**
     * Returns an empty body; being protected, it can be overridden by subclasses.
     */
    protected String getHtmlBody() {
        return "";
    }

    /**
     * Closes the body and html tags opened by getHtmlHead.
     */
    protected String getHtmlTail() {
        StringBuffer sb = new StringBuffer();
        sb.append("</body>\n");
        sb.append("</html>\n");
        return sb.toString();
    }

    /**
     * Shows the task table only when the session bean has a workitemName property, and fills it
     * from the instruction, priority, start date and due date slots.
     */
    protected String getWorkitemTitle() {
        StringBuffer sb = new StringBuffer();
        sb.append("<bizsolo:if ");
        sb
                .append("test=\"<%=bean.getPropString(\\\"workitemName\\\") != null%>\">\n");
        sb
                .append("  <table width=\"90%\" cellpading=\"3\" cellspacing=\"3\" border=\"0\">\n");
        sb.append("    <tr>\n");
        sb.append("       <td class=\"title\" align=\"center\" nowrap>\n");
        sb.append("         Task: <bizsolo:getDS name=\"workitemName\"/>\n");
        sb.append("       </td>\n");
        sb.append("    </tr>\n");
        sb.append("  </table>\n");
        sb
                .append("  <table width=\"90%\" cellpading=\"3\" cellspacing=\"3\" border=\"0\">\n");
        sb.append("    <tr>\n");
        sb
                .append("      <td class=\"Label\" width=\"2%\" align=\"left\" nowrap>\n");
        sb
                .append("        <bizsolo:getLabel name=\"BIZSITE_INSTRUCTION_LABEL\" type=\"RESOURCE\"/>\n");
        sb.append("      </td>\n");
        sb
                .append("      <td class=\"Data\" width=\"5%\" align=\"left\" colspan=5 nowrap>\n");
        sb.append("        <bizsolo:getDS name=\"bizsite_instruction\"/>\n");
        sb.append("      </td>\n");
        sb.append("    </tr>\n");
        sb.append("    <tr>\n");
        sb
                .append("      <td class=\"Label\" width=\"2%\" align=\"left\" nowrap>\n");
        sb
                .append("        <bizsolo:getLabel name=\"BIZSITE_PRIORITY_LABEL\" type=\"RESOURCE\"/>\n");
        sb.append("      </td>\n");
        sb
                .append("      <td class=\"Data\" width=\"5%\" align=\"left\" nowrap>\n");
        sb.append("        <bizsolo:getDS name=\"bizsite_priority\"/>\n");
        sb.append("      </td>\n");
        sb
                .append("      <td class=\"Label\" width=\"2%\" align=\"left\" nowrap>\n");
        sb
                .append("        <bizsolo:getLabel name=\"BIZSITE_STARTDATE_LABEL\" type=\"RESOURCE\"/>\n");
        sb.append("      </td>\n");
        sb
                .append("      <td class=\"Data\" width=\"5%\" align=\"left\" nowrap>\n");
        sb.append("        <bizsolo:getDS name=\"bizsite_startDate\"/>\n");
        sb.append("      </td>\n");
        sb
                .append("      <td class=\"Label\" width=\"2%\" align=\"left\" nowrap>\n");
        sb.append("        <bizsolo:getLabel name=\"BIZSITE_DUEDATE_LABEL\""
                + " type=\"RESOURCE\"/>\n");
        sb.append("      </td>\n");
        sb
                .append("      <td class=\"Data\" width=\"5%\" align=\"left\" nowrap>\n");
        sb.append("        <bizsolo:getDS name=\"bizsite_dueDate\"/>\n");
        sb.append("      </td>\n");
        sb.append("    </tr>\n");
        sb.append("  </table>\n");
        sb.append("</bizsolo:if>\n");
        return sb.toString();
    }

    /**
     * Generates the instruction row.
     * 
     * @return the instruction row.
     */
    public String getInstruction() {
        // Builds a complete table row. getPriority, getStartDate and getDueDate below return only
        // label and value cell pairs, so the caller must wrap them in a row.
        StringBuffer sb = new StringBuffer();
        sb.append("<TR>\n");
        sb.append("<TD CLASS=\"");
        sb.append("ApSegDataLabel");
        sb
                .append("\" WIDTH = '2%' ALIGN='LEFT' NOWRAP>\n<bizsolo:getLabel ");
        sb.append("name=\"");
        sb.append("BIZSITE_INSTRUCTION_LABEL");
        sb.append("\" " + "type=\"" + "RESOURCE" + "\" />\n");
        sb.append("</TD>\n");
        sb.append("<TD CLASS=\"");
        sb.append("ApSegDataVal");
        sb
                .append("\" WIDTH = '5%' ALIGN='LEFT'  COLSPAN=5 NOWRAP>\n<bizsolo:getDS ");
        sb.append("name=\"");
        sb.append("bizsite_instruction");
        sb.append("\" />\n");
        sb.append("</TD>\n");
        sb.append("</TR>\n");
        return sb.toString();
    }

    /**
     * Generates the priority cells.
     * 
     * @return the priority cells.
     */
    public String getPriority() {
        StringBuffer sb = new StringBuffer();
        sb.append("<TD CLASS=\"");
        sb.append("ApSegDataLabel");
        sb
                .append("\" WIDTH = '2%' ALIGN='LEFT' NOWRAP>\n<bizsolo:getLabel ");
        sb.append("name=\"");
        sb.append("BIZSITE_PRIORITY_LABEL");
        sb.append("\" " + "type=\"" + "RESOURCE" + "\" />\n");
        sb.append("</TD>\n");
        sb.append("<TD CLASS=\"");
        sb.append("ApSegDataVal");
        sb.append("\" WIDTH = '5%' ALIGN='LEFT' NOWRAP>\n<bizsolo:getDS ");
        sb.append("name=\"");
        sb.append("bizsite_priority");
        sb.append("\" />\n");
        sb.append("</TD>\n");
        return sb.toString();
    }

    /**
     * Generates the start date cells.
     * 
     * @return the start date cells.
     */
    public String getStartDate() {
        StringBuffer sb = new StringBuffer();
        sb.append("<TD CLASS=\"");
        sb.append("ApSegDataLabel");
        sb
                .append("\" WIDTH = '2%' ALIGN='LEFT' NOWRAP>\n<bizsolo:getLabel ");
        sb.append("name=\"");
        sb.append("BIZSITE_STARTDATE_LABEL");
        sb.append("\" " + "type=\"" + "RESOURCE" + "\" />\n");
        sb.append("</TD>\n");
        sb.append("<TD CLASS=\"");
        sb.append("ApSegDataVal");
        sb.append("\" WIDTH = '5%' ALIGN='LEFT' NOWRAP>\n<bizsolo:getDS ");
        sb.append("name=\"");
        sb.append("bizsite_startDate");
        sb.append("\" />\n");
        sb.append("</TD>\n");
        return sb.toString();
    }

    /**
     * Generates the due date cells.
     * 
     * @return the due date cells.
     */
    public String getDueDate() {
        StringBuffer sb = new StringBuffer();
        sb.append("<TD CLASS=\"");
        sb.append("ApSegDataLabel");
        sb
                .append("\" WIDTH = '2%' ALIGN='LEFT' NOWRAP>\n<bizsolo:getLabel ");
        sb.append("name=\"");
        sb.append("BIZSITE_DUEDATE_LABEL");
        sb.append("\" " + "type=\"" + "RESOURCE" + "\" />\n");
        sb.append("</TD>\n");
        sb.append("<TD CLASS=\"");
        sb.append("ApSegDataVal");
        sb.append("\" WIDTH = '5%' ALIGN='LEFT' NOWRAP>\n<bizsolo:getDS ");
        sb.append("name=\"");
        sb.append("bizsite_dueDate");
        sb.append("\" />\n");
        sb.append("</TD>\n");
        return sb.toString();
    }

    /**
     * Generates the title table of the start application page.
     * 
     * @return the start title.
     */
    protected String getStartTitle() {
        // The instance name field defaults to the web app name slot. The instruction cell prints a
        // Java variable named instruction, which the generated page must declare for the JSP to
        // compile.
        StringBuffer sb = new StringBuffer();

        sb
                .append("<table width=\"90%\" cellpading=\"3\" cellspacing=\"3\" border=\"0\">\n");
        sb.append("  <tr>\n");
        sb.append("    <td class=\"Title\" align=\"center\" nowrap>\n");
        sb.append("      Start Application\n");
        sb.append("    </td>\n");
        sb.append("  </tr>\n");
        sb.append("</table>\n");
        sb
                .append("<table width=\"90%\" cellpading=\"3\" cellspacing=\"3\" border=\"0\">\n");
        sb.append("  <tr>\n");
        sb
                .append("    <td class=\"Label\" width=\"2%\" align=\"left\" nowrap>\n");
        sb.append("      Instance Name\n");
        sb.append("    </td>\n");
        sb
                .append("    <td class=\"Data\" width=\"5%\" align=\"left\" nowrap>\n");
        sb
                .append("      <input type=\"text\" size=\"30\" maxlength=\"240\" name=\"bizsite_instanceName\" value=\"<bizsolo:getDS name=\""
                        + WEBAPPNAME + "\" />\">\n");
        sb.append("    </td>\n");
        sb
                .append("    <td class=\"Label\" width=\"2%\" align=\"left\" nowrap>\n");
        sb.append("      Priority\n");
        sb.append("    </td>\n");
        sb
                .append("    <td class=\"Data\" width=\"5%\" align=\"left\" nowrap>\n");
        sb.append("    <select name=\"bizsite_priority\">\n");
        sb.append("      <option value=\"Critical\">Critical\n");
        sb.append("      <option value=\"High\">High\n");
        sb.append("      <option value=\"Medium\">Medium\n");
        sb.append("      <option value=\"Low\">Low\n");
        sb.append("    </select>\n");
        sb.append("    </td>\n");
        sb.append("  </tr>\n");
        sb.append("  <tr>\n");
        sb
                .append("    <td class=\"Label\" width=\"2%\" align=\"left\" nowrap>\n");
        sb.append("      Instruction\n");
        sb.append("    </td>\n");
        sb.append("    <td class=\"Data\" colspan=\"3\">\n");
        sb
                .append("      <%= instruction %>\n");
        sb.append("    </td>\n");
        sb.append("  </tr>\n");
        sb.append("</table>\n");
        return sb.toString();
    }

    /* Private utilities */

    private boolean ds_used_in_page(String dsname) {
        // Checks the read-only names first, then the editable ones; the exact name must match.
        Vector dsilist = page.getReadonlyDataslots();
        Vector dsolist = page.getEditableDataslots();
        for (int i = 0; i < dsilist.size(); i++) {
            if (dsname.equals(dsilist.elementAt(i))) {
                return true;
            }
        }
        for (int j = 0; j < dsolist.size(); j++) {
            if (dsname.equals(dsolist.elementAt(j))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the name is in the page's editable list.
     */
    private boolean is_output_ds(String name) {
        Vector dsolist = page.getEditableDataslots();
        for (int i = 0; i < dsolist.size(); i++) {
            if (name.equals(dsolist.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The generated upload() calls updateDocuments on each applet named DocTransfer and stops at
     * the first false. It runs clientGarbageCollection on the last applet only after success, and
     * returns false when no such applet exists.
     */
    private String get_jspappjsdoc() {
        StringBuffer sb = new StringBuffer();
        sb.append("<SCRIPT LANGUAGE='JavaScript'>\n");
        sb.append("<!--\n");
        sb.append("   function upload()\n");
        sb.append("   {\n");
        sb.append("        var status = false;\n");
        sb.append("        var lastDocApplet;\n");

        sb
                .append("        for ( var i = 0; i < document.applets.length; i++ )\n");
        sb.append("        {\n");

        sb
                .append("            if ( document.applets[i].getName() == 'DocTransfer' )\n");
        sb.append("            {\n");
        sb
                .append("                lastDocApplet = document.applets[i];\n");
        sb
                .append("                status = lastDocApplet.updateDocuments();\n");

        sb.append("                if ( status == false )\n");
        sb.append("                {\n");
        sb.append("                    break;\n");
        sb.append("                }\n");
        sb.append("            }\n");
        sb.append("        }\n\n");

        sb.append("        if ( status == true )\n");
        sb.append("        {\n");
        sb.append("            lastDocApplet.clientGarbageCollection();\n");
        sb.append("        }\n\n");

        sb.append("        return status;\n");

        sb.append("}\n");
        sb.append("//-->\n");
        sb.append("</SCRIPT>\n");
        return sb.toString();
    }

    /**
     * The generated openDocAttWin joins its arguments into a query string without URL encoding and
     * opens a fixed path under docServer in a 400 by 480 window.
     */
    private String get_jspjsdoc() {
        StringBuffer sb = new StringBuffer();
        sb.append("<SCRIPT LANGUAGE='JavaScript'>\n");
        sb.append("<!--\n");
        sb.append("var uploadWnd;\n");
        sb.append("var param;\n");
        sb
                .append("function openDocAttWin( slotName,sesID, ptname, piname, docurl, docServer, readonly, ismultiline, appendwith,isPiCreation )\n");
        sb.append("{\n");
        sb.append("param = \"bzsid=\" + sesID;\n");
        sb.append("param += \"&pt=\" + ptname;\n");
        sb.append("param += \"&pi=\" + piname;\n");
        sb.append("param += \"&ds=\" + slotName;\n");
        sb.append("param += \"&docurl=\" + docurl;\n");
        sb.append("param += \"&readonly=\" + readonly;\n");
        sb.append("param += \"&ismultiline=\" + ismultiline;\n");
        sb.append("param += \"&appendwith=\" + appendwith;\n");
        sb.append("param += \"&isPICreation=\" + isPiCreation;\n");

        sb.append("uploadWnd = window.open(docServer + '/BizSite.DocAttacher?'"
                + "+ param,\n");
        sb
                .append("'uploadWnd',\n");
        sb
                .append("'width=400,height=480,scrollbars=0,resizable=1,status=0' );\n");
        sb.append("uploadWnd.focus();\n");
        sb.append("}\n");
        sb.append("//-->\n");
        sb.append("</SCRIPT>\n");
        return sb.toString();
    }

    /**
     * Appends a string to the JSP printer.
     * 
     * @param str
     *            the source string.
     */
    public void write(String str) {
        // Appends to the printer's output only; none of the get methods read it back.
        printer.write(str);
    }

    /**
     * Outputs the start tag of a paragraph to the JSP printer.
     */
    public void startParagraph() {
        printer.startParagraph();
    }

    /**
     * Outputs the end tag of a paragraph to the JSP printer.
     */
    public void endParagraph() {
        printer.endParagraph();
    }

    /**
     * Adds a block separater to the JSP printer.
     */
    public void addBlockSeparator() {
        printer.addBlockSeparator();
    }

    /**
     * Closes the JSP printer and returns the generated JSP.
     * 
     * @return the generated JSP.
     */
    public String close() {
        // Returns whatever the printer has collected.
        return printer.close();
    }
    
    /**
     * Returns the list of all the system data slots.
     * 
     * @return the list of all the system data slots.
     */
    public static List<String> getSysDSList() {
        // The list is unmodifiable, so any add or remove by a caller throws
        // UnsupportedOperationException.
        return JSPGenerator.sysDsList;
    }
}

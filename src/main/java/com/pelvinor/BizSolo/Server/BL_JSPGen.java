/*
 * Builds, as strings, the JSP source for one workflow page, covering the page head, a form with
 * dataslot and resource rows, the buttons, hidden fields and the tail. getHtml joins the pieces in
 * document order, and getActivityForm assembles the form from the table, button and hidden-field
 * builders. The inherited mode decides between two variants. In BIZSITE_SLAVE_MODE the page gets
 * fixed create, complete, save and reassign buttons and posts to the page's own name. Otherwise
 * buttons come from the page's SUBMIT or UNCONDITION links and the form posts to the controller
 * page. Each method reads the inherited page, mode and application lists and returns a fragment;
 * the caller decides where it goes.
 */
package com.pelvinor.BizSolo.Server;

import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Vector;

/**
 * Fields such as page, mode, dslist, reslist, appname and appDir are not declared here, so they
 * come from JSPGenerator along with helpers like getHtmlHead and getGetDS.
 */
public class BL_JSPGen
  extends JSPGenerator
{
  private static final String BL_WORKITEMNAME = "workitemName"; 
  private static final String BL_ASSIGNEE_NAME = "bizsite_assigneeName"; 
  private static final String BL_REASSIGN_BUTTON_NAME = "bizsite_reassignTask"; 
  private static final String BL_SAVE_BUTTON_NAME = "bizsite_saveTask"; 
  private static final String PAKGETDS = "com.pelvinor.BizSolo.beans.PAKGetDS"; 
  private static final String NEW_LINE = "\n"; 
  /**
   * Leaves the class attribute open, so callers append a class name and then a closing quote and
   * bracket.
   */
  private static final String TABLE_START_TAG = "\n<table border=0 class=\""; 
  private static final String END_TAG = "\">\n"; 
  private static final String CREATE_INSTANCE_BUTTON_NAME = "bizsite_createInstance"; 
  private static final String COMPLETE_TASK_BUTTON_NAME = "bizsite_completeTask"; 
  private static final String SUBMIT_BIZSOLO_INPUT = "<input type=submit value='"; 
  private static final String BIZSOLO_GETLABEL_TAG = "<bizsolo:getLabel type=\""; 
  private static final String SB_NAME_BUTTON_NAME = "SB_Name"; 
  private static final String NAME_FIELD = "\" name=\""; 
  /**
   * Unlike CLICK_BUTTON, this sets clickedButton to the literal "SB_Name" rather than to the
   * element's own name.
   */
  private static final String SB_NAME_BUTTON = " name=\"SB_Name\" ONCLICK='clickedButton=\"SB_Name\";' >"; 
  private static final String SUBMIT_INPUT = "<input type=submit name="; 
  private static final String VALUE_FIELD = " value="; 
  private static final String CLICK_BUTTON = " ONCLICK='clickedButton=this.name;' >"; 
  private static final String SB_NAME_INPUT = "<input type=reset name=\"SB_Name\" "; 
  private static final String TABLE_END_TAG = "\n</table>\n"; 
  private static final String GT_TAG = ">"; 
  private static final String EMPTY_END_TAG = "\" />";
  
  public BL_JSPGen(Application app, Page page, int mode)
  {
    super(app, page, mode);
  }
  
  /**
   * Passes the fixed mode value 1 to the superclass.
   */
  public BL_JSPGen(Application app, Page page)
  {
    super(app, page, 1);
  }
  
  public String getHtml()
    throws Exception
  {
    return getHtml(this.page.getType());
  }
  
  /**
   * Appending order is document order. In slave mode the body comes before the post function;
   * otherwise the links come before the body, and the tail always closes the page.
   */
  public String getHtml(String pagetype)
    throws Exception
  {
    StringBuffer sb = new StringBuffer();
    
    
    sb.append(getHtmlHead());
    
    
    sb.append(getWorkitemHeader(pagetype));
    sb.append(getIncludeJSLib());
    sb.append(getUploadDocJS());
    sb.append(getActivityForm(pagetype));
    if (this.mode == BIZSITE_SLAVE_MODE)
    {
      sb.append(getHtmlBody());
      sb.append(get_jsppostfunction());
    }
    else
    {
      sb.append(getJspLinks());
      sb.append(getHtmlBody());
    }
    sb.append(getHtmlTail());
    
    return sb.toString();
  }
  
  /**
   * In slave mode only ACTIVITY pages get a header, consisting of the AlertReassign script and the
   * title, so START pages get an empty string. Outside slave mode the title is always emitted.
   */
  public String getWorkitemHeader(String pagetype)
  {
    StringBuffer sb = new StringBuffer();
    // The script must come before the form because the reassign button's ONCLICK calls
    // AlertReassign.
    if (this.mode == BIZSITE_SLAVE_MODE)
    {
      if ("ACTIVITY".equals(pagetype))
      {
        sb.append(get_alertReassign());
        sb.append(getWorkitemTitle());
      }
    }
    else {
      sb.append(getWorkitemTitle());
    }
    return sb.toString();
  }
  
  public String getActivityForm()
  {
    return getActivityForm(this.page.getType());
  }
  
  /**
   * Sections appear in a fixed order: form open tag, instruction, dataslot table, resource table,
   * buttons, hidden fields, and the closing form tag.
   */
  public String getActivityForm(String pagetype)
  {
    StringBuffer sb = new StringBuffer();
    
    sb.append(getFormInfo());
    try
    {
      String instruction = this.page.getDescription();
      if (this.mode == BIZSITE_SLAVE_MODE)
      {
        // Slave START pages expose the instruction as a JSP declaration. Null becomes "" so the
        // generated string literal is still valid Java, and escapeText is applied because the text
        // sits inside a Java string.
        if ("START".equals(pagetype))
        {
          if (instruction == null) {
            instruction = "";
          }
          sb.append("<%! String instruction = \"");
          sb.append(Util.escapeText(instruction));
          sb.append("\"; %>\n");
          sb.append(getStartTitle());
        }
      }
      else if (instruction != null)
      {
        sb.append("<bizsolo:pageInstruction>\n");
        startParagraph();
        sb.append(instruction);
        sb.append("\n");
        endParagraph();
        sb.append("</bizsolo:pageInstruction>\n");
      }
    }
    catch (Exception ex)
    {
      BizSoloLog.log(ex.getMessage(), ex);
    }
    sb.append(getDsPresentationTable());
    sb.append(getResPresentationTable());
    sb.append(getButtonInfo(pagetype));
    sb.append(getExtraInfo());
    sb.append("\n</form>\n");
    
    return sb.toString();
  }
  
  public String getDsPresentationTable()
  {
    boolean useXSL = false;
    Vector pagedslist = this.page.dslist;
    StringBuffer sb = new StringBuffer();
    // In slave mode the XSL path is turned off with a warning, and the JSP table below is used
    // instead.
    if ((useXSL) && (this.mode == BIZSITE_SLAVE_MODE))
    {
      Log.log("XSL is not currently supported in BizLogic/BizSite. Using JSP presentation instead", Log.WARN);
      useXSL = false;
    }
    
    if (useXSL)
    {
      sb.append("<br>");
      sb.append("\n<bizsolo:createXML id=\"XMLFile\" page=\"");
      sb.append(this.page.getFileName());
      sb.append("\" ");
      // The dataslot names are joined with commas, with first_ds preventing a leading comma. For
      // example, ["a","b"] gives dsList="a,b".
      if (!pagedslist.isEmpty())
      {
        boolean first_ds = true;
        sb.append("dsList=\"");
        for (int i = 0; i < pagedslist.size(); i++)
        {
          if (first_ds)
            first_ds = false;
          else
            sb.append(",");
          sb.append((String)pagedslist.elementAt(i));
        }
        sb.append("\" ");
      }
      sb.append("/>");
      sb.append("\n<bizsolo:applyXSL xml=\"<%= XMLFile %>\" xsl=\"/BizSolo/common/xml/bizsolo.xsl\" />\n");
      
      // The XML presentation data goes to appDir/appname/xml/<page file name>.xml.
      String path = this.appDir + File.separator + this.appname + File.separator + "xml" + File.separator + this.page.getFileName() + ".xml";
      try
      {
        FileWriter writer = new FileWriter(path);
        XMLGenerator.generateHTMLData(this.page, writer, this.dslist, this.mode);
      }
      catch (Exception ex)
      {
        Log.log("Unable to generate HTML presentation data", ex, Log.ERROR);
      }
      return sb.toString();
    }
    // With no dataslots on the page the result is an empty string, not an empty table.
    if (!pagedslist.isEmpty())
    {
      sb.append("<br>");
      sb.append(TABLE_START_TAG);
      sb.append("ApSegDataTbl");
      sb.append("\">\n");
      sb.append(getAllDsPresentation());
      sb.append(TABLE_END_TAG);
    }
    return sb.toString();
  }
  
  public String getResPresentationTable()
  {
    // Boolean.valueOf gives true only for the text "true", ignoring case, so a missing or other
    // value means false.
    boolean useXSL = Boolean.valueOf(SBMConf.BIZSOLO_USE_XSL_GENERATOR).booleanValue();
    Vector pagereslist = this.page.reslist;
    StringBuffer sb = new StringBuffer();
    if ((useXSL) && (this.mode == BIZSITE_SLAVE_MODE))
    {
      Log.log("XSL is not currently supported in BizLogic/BizSite. Using JSP presentation instead", Log.WARN);
      useXSL = false;
    }
    
    // The table is written only when the page lists resources, each resource producing one row.
    if (!pagereslist.isEmpty())
    {
      sb.append("<br>");
      sb.append(TABLE_START_TAG);
      sb.append("ApSegDataTbl");
      sb.append("\">\n");
      sb.append(getAllResPresentation());
      sb.append(TABLE_END_TAG);
    }
    
    return sb.toString();
  }
  
  /**
   * Rows follow the order of the page's dataslot list.
   */
  public String getAllDsPresentation()
  {
    StringBuffer sb = new StringBuffer();
    Vector pagedslist = this.page.dslist;
    for (int i = 0; i < pagedslist.size(); i++)
    {
      String dsname = (String)pagedslist.get(i);
      sb.append(getDsPresentation(dsname));
    }
    return sb.toString();
  }
  
  public String getAllResPresentation()
  {
    StringBuffer sb = new StringBuffer();
    Vector pagereslist = this.page.reslist;
    for (int i = 0; i < pagereslist.size(); i++)
    {
      String resname = (String)pagereslist.get(i);
      sb.append(getResPresentation(resname));
    }
    return sb.toString();
  }
  
  public String getDsPresentation(String dsname)
  {
    // The name is resolved against the application-wide list, not the page's own list.
    Ds ds = (Ds)this.dslist.getItemByName(dsname);
    return getDsPresentation(ds);
  }
  
  public String getResPresentation(String resname)
  {
    // An unknown name yields null, which the overload below turns into an empty string.
    Resource res = (Resource)this.reslist.getItemByName(resname);
    return getResPresentation(res);
  }
  
  /**
   * The label cell holds a bizsolo:getResourceLabel tag resolved at request time, and the value
   * cell always passes editable "true" to getGetResource.
   */
  public String getResPresentation(Resource res)
  {
    StringBuffer sb = new StringBuffer();
    boolean isRequired = false;
    if (res == null) {
      return "";
    }
    String label = getLocalizedResourceLabel(res.getName());
    sb.append("<td class=\"");
    sb.append("ApSegDataLabel");
    sb.append("\">");
    if ((label != null) && (!"".equals(label))) {
      sb.append(label);
    }
    if (isRequired) {
      sb.append("<span class=\"ApRequired\">*</span>");
    }
    sb.append("</td>\n");
    

    sb.append("<td class=\"");
    sb.append("ApSegDataVal");
    sb.append("\">");
    String editable = Boolean.TRUE.toString();
    
    sb.append(getGetResource(res, editable));
    sb.append("</td>\n");
    
    sb.append("</tr>\n");
    return sb.toString();
  }
  
  /**
   * Uses the page-specific format info when present, falling back to the dataslot's default.
   * Editability comes from the page, and the required flag is the format info's string parsed by
   * Boolean.valueOf.
   */
  public String getDsPresentation(Ds ds)
  {
    StringBuffer sb = new StringBuffer();
    boolean useJS = "JavaScript".equalsIgnoreCase(SBMConf.BIZSOLO_DOC_INTERFACE);
    boolean useLocalization = Boolean.valueOf(SBMConf.BIZSOLO_I18N_SUPPORT).booleanValue();
    String dsname = ds.getName();
    DsFormatInfo dsFormatInfo = this.page.getFormatInfo(dsname);
    if (dsFormatInfo == null)
    {
      Log.log("No page presentation found for dataslot: " + dsname + " in page " + this.page.getName() + ". Using default ds presentation", Log.DEBUG);
      
      dsFormatInfo = ds.getFormatInfo();
    }
    boolean isEditable = this.page.isEditable(dsname);
    boolean isRequired = Boolean.valueOf(dsFormatInfo.getRequired()).booleanValue();
    sb.append("\n<tr>\n");
    
    // Document dataslots handled through JavaScript get no label cell
    if (("URL".equals(ds.getType()) && isEditable) || !"DOCUMENT".equals(ds.getType()) || !useJS)
    {
      String label;
      // With localization on, the label is a getLabel tag resolved when the JSP runs; otherwise it
      // is the static label text from the format info.
      if (useLocalization)
      {
        label = getLocalizedLabel(dsname);
      }
      else
      {
        label = dsFormatInfo.getLabel();
      }
      sb.append("<td class=\"");
      sb.append("ApSegDataLabel");
      sb.append("\">");
      if ((label != null) && (!"".equals(label))) {
        sb.append(label);
      }
      if (isRequired) {
        sb.append("<span class=\"ApRequired\">*</span>");
      }
      sb.append("</td>\n");
    }
    

    sb.append("<td class=\"");
    sb.append("ApSegDataVal");
    sb.append("\">");
    // getGetDS takes editability as the string "true" or "false", not as a boolean.
    String editable = isEditable ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
    
    sb.append(getGetDS(ds, dsFormatInfo, editable));
    sb.append("</td>\n");
    
    sb.append("</tr>\n");
    return sb.toString();
  }
  
  /**
   * In slave mode the row holds a create button (START) or complete button (otherwise), then a
   * reset button for START or the save and reassign controls. Otherwise the row comes from the
   * page's links.
   */
  public String getButtonInfo(String pagetype)
  {
    StringBuilder stringBuilder = new StringBuilder();
    
    // In the non-slave path this list only decides whether a reset button is added.
    Vector dsolist = this.page.getEditableDataslots();
    
    stringBuilder.append("\n")
      .append("<table border=0 class=\"").append("ApSegDataTbl").append("\">\n");
    if (this.mode == BIZSITE_SLAVE_MODE)
    {
      stringBuilder.append("<tr>\n");
      String submitLabel;
      String buttonName;
      if ("START".equals(pagetype))
      {
        submitLabel = SBMConf.BIZSOLO_LABEL_CREATE;
        buttonName = "bizsite_createInstance";
      }
      else
      {
        submitLabel = SBMConf.BIZSOLO_LABEL_COMPLETE;
        buttonName = "bizsite_completeTask";
      }
      stringBuilder.append("\n")
        .append("<td>")
        .append("<input type=submit name=").append("\"").append(buttonName).append("\"")
        .append(" value=").append("\"").append(submitLabel).append("\"")
        
        .append(" ONCLICK='clickedButton=this.name;' >")
        .append("</td>\n");
      
      appendSBInput(stringBuilder, pagetype);
      
      stringBuilder.append("</tr>\n");
    }
    else
    {
      // createSubmitButton opens the <tr> itself, so the reset cell and the closing </tr> are
      // added only when it reports true, which keeps the tags paired.
      boolean submitFound = createSubmitButton(stringBuilder);
      
      appendSBNameInput(stringBuilder, submitFound, dsolist);
      
      appendNlAndTr(submitFound, stringBuilder);
    }
    stringBuilder.append("\n</table>\n");
    
    return stringBuilder.toString();
  }
  
  private void appendSBInput(StringBuilder stringBuilder, String pagetype)
  {
    if ("START".equals(pagetype)) {
      stringBuilder.append("\n")
        .append("<td>")
        .append("<input type=reset name=\"SB_Name\" ").append(">")
        .append("</td>\n");
    } else {
      stringBuilder.append(get_BizSiteButtons());
    }
  }
  
  /**
   * Any SUBMIT link takes precedence and yields one button per SUBMIT link. Failing that, an
   * UNCONDITION link yields a single default Submit button. With no such link no row is written.
   */
  private boolean createSubmitButton(StringBuilder stringBuilder)
  {
    boolean submitFound = false;
    
    if (hasCustomSubmit())
    {
      submitFound = true;
      appendCustomSubmitButton(stringBuilder);
    }
    else if (hasSubmitButtons())
    {
      submitFound = true;
      appendSubmitButton(stringBuilder);
    }
    return submitFound;
  }
  
  /**
   * Every generated button shares the name SB_Name. Its caption is a getLabel tag of type LINK
   * when localization is on, otherwise the link text placed inside single quotes.
   */
  private void appendCustomSubmitButton(StringBuilder stringBuilder)
  {
    boolean useLocalization = Boolean.valueOf(SBMConf.BIZSOLO_I18N_SUPPORT).booleanValue();
    
    stringBuilder.append("<tr>\n\n");
    
    NamedObjectList linkList = this.page.getLinkList();
    for (int i = 0; i < linkList.size(); i++)
    {
      Link link = (Link)linkList.getItem(i);
      if ("SUBMIT".equals(link.getType()))
      {
        stringBuilder.append("<td>")
          .append("<input type=submit value='");
        if (useLocalization) {
          stringBuilder.append("<bizsolo:getLabel type=\"")
            .append("LINK")
            .append("\" name=\"")
            .append(link.getName()).append("\" />");
        } else {
          stringBuilder.append(link.getText());
        }
        stringBuilder.append("'")
          .append(" name=\"SB_Name\"").append(" ONCLICK='clickedButton=\"SB_Name\";'").append(" >")
          .append("</td>\n").append("\n");
      }
    }
  }
  
  /**
   * The caption is the configured BIZSOLO_LABEL_SUBMIT text.
   */
  private static void appendSubmitButton(StringBuilder stringBuilder)
  {
    stringBuilder.append("<tr>\n")
      .append("<td>")
      .append("<input type=submit name=").append("\"").append("SB_Name").append("\"")
      .append(" value=").append("\"").append(SBMConf.BIZSOLO_LABEL_SUBMIT).append("\"")
      .append(" ONCLICK='clickedButton=this.name;' >")
      .append("</td>\n").append("\n");
  }
  
  /**
   * A reset button is added only when a submit button exists and the page has at least one
   * editable dataslot.
   */
  private static void appendSBNameInput(StringBuilder stringBuilder, boolean submitFound, List<?> dsolist)
  {
    if ((submitFound) && (!dsolist.isEmpty())) {
      stringBuilder.append("<td>")
        .append("<input type=reset name=\"SB_Name\" ").append(">")
        .append("</td>\n");
    }
  }
  
  private static void appendNlAndTr(boolean submitFound, StringBuilder stringBuilder)
  {
    if (submitFound) {
      stringBuilder.append("\n").append("</tr>\n");
    }
  }
  
  /**
   * For resource "r" on page "P" in slave mode this gives <bizsolo:getResourceLabel name="r"
   * wsName="P" mode="BizSite"/>.
   */
  public String getLocalizedResourceLabel(String resname)
  {
    StringBuffer sb1 = new StringBuffer();
    sb1.append("<bizsolo:getResourceLabel name=\"" + resname + "\"" + " wsName=\"" + this.page.getName() + "\"");
    if (this.mode == BIZSITE_SLAVE_MODE)
    {
      sb1.append(" mode=\"");
      sb1.append("BizSite");
      sb1.append("\"");
    }
    sb1.append("/>");
    
    return sb1.toString();
  }
  
  /**
   * For dataslot "amount" on page "Review" outside slave mode this gives <bizsolo:getLabel
   * name="amount" wsName="Review"/>.
   */
  public String getLocalizedLabel(String dsname)
  {
    StringBuffer sb1 = new StringBuffer();
    sb1.append("<bizsolo:getLabel name=\"" + dsname + "\"" + " wsName=\"" + this.page.getName() + "\"");
    if (this.mode == BIZSITE_SLAVE_MODE)
    {
      sb1.append(" mode=\"");
      sb1.append("BizSite");
      sb1.append("\"");
    }
    sb1.append("/>");
    
    return sb1.toString();
  }
  
  public String getJspForStart()
  {
    StringBuffer sb = new StringBuffer();
    
    // The Java literal \\\" yields \" in the output, so the condition carries escaped quotes for
    // nesting inside another quoted string.
    sb.append(getStartIfCode("<%=request.getParameter(\\\"workitemName\\\")!=null %>"));
    
    startParagraph();
    
    // The PAKGetDS commit action runs only inside the if block, that is, when the request carries
    // a workitemName parameter.
    sb.append(getActionCode("com.pelvinor.BizSolo.beans.PAKGetDS", "commit"));
    
    endParagraph();
    
    sb.append(getEndIfCode());
    
    return sb.toString();
  }
  
  private String getFormInfo()
  {
    boolean compat_3_5 = false;
    
    StringBuffer sb = new StringBuffer();
    
    sb.append("\n");
    

    String filename = "";
    // Slave pages post to their own OS name and other pages post to the controller page. The name
    // is URL-encoded and then wrapped in response.encodeURL so the container can add a session id.
    if ((compat_3_5) || (this.mode == BIZSITE_SLAVE_MODE)) {
      filename = URLEncoderX.encode(this.page.getOSName());
    } else {
      filename = URLEncoderX.encode(this.page.getControllerPage());
    }
    String action = "<%=response.encodeURL(\"" + filename + "\")%>";
    String method = "post";
    

    sb.append("<form method=\"").append(method).append("\" name=\"form\"");
    
    // The action is set at submit time, and the submit proceeds only if the page's validate()
    // function returns true.
    sb.append(" onSubmit=\"action='" + action + "'; return validate();" + "this.onsubmit = new Function('return false');" + "\">");
    
    return sb.toString();
  }
  
  private boolean hasCustomSubmit()
  {
    NamedObjectList linklist = this.page.getLinkList();
    for (int i = 0; i < linklist.size(); i++)
    {
      Link link = (Link)linklist.getItem(i);
      if ("SUBMIT".equals(link.getType())) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * A SUBMIT link also returns true here, but createSubmitButton checks hasCustomSubmit first, so
   * this method decides the outcome only for UNCONDITION links.
   */
  private boolean hasSubmitButtons()
  {
    NamedObjectList linklist = this.page.getLinkList();
    for (int i = 0; i < linklist.size(); i++)
    {
      Link link = (Link)linklist.getItem(i);
      String type = link.getType();
      if ("SUBMIT".equals(type)) {
        return true;
      }
      if ("UNCONDITION".equals(type)) {
        return true;
      }
    }
    return false;
  }
  
  public String getExtraInfo()
  {
    StringBuffer sb = new StringBuffer();
    boolean compat_3_5 = false;
    

    // Slave pages identify themselves with _PageName. Other pages send the application, the page
    // file name and activityMode=procReq for the controller.
    if ((compat_3_5) || (this.mode == BIZSITE_SLAVE_MODE))
    {
      sb.append("\n<input type=hidden name=\"_PageName\" value=\"" + this.page.getFileName() + "\"" + ">");
    }
    else
    {
      sb.append("\n<input type=hidden name=\"crtApp\" value=\"" + this.appname + "\"" + ">");
      sb.append("\n<input type=hidden name=\"crtPage\" value=\"" + this.page.getFileName() + "\"" + ">");
      sb.append("\n<input type=hidden name=\"activityMode\" value=\"procReq\">");
    }
    // fiid is echoed from the request with & replaced first so the later entities are not escaped
    // twice. String.valueOf turns a missing parameter into the text "null".
    sb.append("\n<input type=hidden name=\"fiid\" value=\"<%= String.valueOf(request.getParameter(\"fiid\")).replace(\"&\", \"&amp;\").replace(\"\\\"\", \"&quot;\").replace(\"<\", \"&lt;\").replace(\">\", \"&gt;\") %>\">");
    // nextPage is added only when BIZSOLO_WS_CODE parses as true.
    if (Boolean.valueOf(SBMConf.BIZSOLO_WS_CODE).booleanValue()) {
      sb.append("\n<input type=hidden name=\"nextPage\" value=\"<%=response.encodeUrl(\"" + this.page.getControllerPage() + "\"" + ") %>\"" + ">");
    }
    return sb.toString();
  }
  
  /**
   * Returns two cells: a label, and a cell holding the assignee text box plus a submit button
   * whose ONCLICK returns AlertReassign(), so an empty assignee cancels the submit.
   */
  public String getReassignButton()
  {
    StringBuffer sb = new StringBuffer();
    
    sb.append("<TD CLASS=\"");
    sb.append("ApSegDataLabel");
    sb.append("\" WIDTH = '2%' ALIGN='LEFT' NOWRAP>");
    sb.append(SBMConf.BIZSOLO_LABEL_NEW_ASSIGNEE);
    sb.append("</td>\n");
    
    sb.append("<td>");
    
    sb.append("<INPUT TYPE='TEXT' NAME='");
    sb.append("bizsite_assigneeName");
    sb.append("' SIZE='20'>");
    sb.append("<INPUT TYPE='SUBMIT' NAME='");
    sb.append("bizsite_reassignTask");
    sb.append("' MARGIN='1em' VALUE='");
    sb.append(SBMConf.BIZSOLO_LABEL_REASSIGN);
    sb.append("' ONCLICK='clickedButton=this.name; return AlertReassign()'>");
    sb.append("</td>\n");
    
    return sb.toString();
  }
  
  private String get_BizSiteButtons()
  {
    StringBuffer sb = new StringBuffer();
    
    sb.append("\n<td><input type=submit value=\"");
    sb.append(SBMConf.BIZSOLO_LABEL_SAVE);
    sb.append("\" name=\"");
    sb.append("bizsite_saveTask");
    sb.append("\" ONCLICK='clickedButton=this.name' >");
    sb.append("</td>\n\n");
    // For mandatory reassign the current row is closed and a new row opened for the reassign
    // cells, and the caller's closing </tr> then ends that new row.
    if (this.page.getMandatoryReassign())
    {
      sb.append("</tr>\n\n");
      sb.append("<br>\n");
      sb.append("<tr>\n");
      sb.append(getReassignButton());
    }
    return sb.toString();
  }
  
  /**
   * The script looks up the form named 'form', which matches name="form" in getFormInfo, and the
   * assignee field generated by getReassignButton.
   */
  public String get_alertReassign()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("<SCRIPT LANGUAGE='javascript'>\n");
    sb.append("<!--\n");
    sb.append("  function AlertReassign()\n");
    sb.append("  {\n");
    sb.append("   if (document.forms['form'].elements['bizsite_assigneeName'].value == '' ) {\n");
    sb.append("      alert('Please provide assignee name!');\n");
    sb.append("      document.forms['form'].elements['bizsite_assigneeName'].focus();\n");
    sb.append("      return false;\n");
    sb.append("   } else\n");
    sb.append("      return true;\n");
    sb.append("  }\n");
    sb.append("//-->\n");
    sb.append("</SCRIPT>\n\n");
    
    return sb.toString();
  }
}

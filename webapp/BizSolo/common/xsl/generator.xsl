<?xml version="1.0" encoding="UTF-8"?>
<!-- Default page generator (XSLGenerator): from the process template and the step's name,
     writes the HTML part of the step's JSP page, as BL_JSPGen does: its form, a row per dataslot of the step
     (read-only for inputs, editable for outputs; required ones checked by validate.js), the buttons and the hidden
     fields the page's blocks test on submit. A web application's page (mode 1) posts to the controller page a button
     per SUBMIT link, else one Submit button for an unconditional link; a BizSite page (mode 2) posts to itself
     (_PageName), the START step's Create button and the work item's Complete, Save and Reassign. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="text" encoding="UTF-8"/>
    <xsl:param name="BizSoloRoot"/>
    <xsl:param name="pageName"/>
    <xsl:param name="pageFileName"/>
    <xsl:param name="formAction"/>
    <xsl:param name="themeURL"/>
    <xsl:param name="docInterface"/>
    <xsl:param name="mode"/>
    <xsl:variable name="bizSite" select="$mode = 2"/>

    <xsl:template match="/">
        <xsl:variable name="ws" select="/Process/*[@name = $pageName]"/>
        <xsl:text><![CDATA[<html>
<head>
<title><%=_PageName%></title>
<META HTTP-EQUIV="CONTENT-Type" CONTENT="text/html;charset=UTF-8"></META>
<bizsolo:link rel="stylesheet"/>
</head>
<body BGCOLOR="#FFFFFF">
]]></xsl:text>
        <xsl:variable name="type" select="normalize-space($ws/AtomicType)"/>
        <xsl:if test="$bizSite and $type = 'ACTIVITY'">
            <xsl:text><![CDATA[<SCRIPT LANGUAGE='javascript'>
  function AlertReassign() {
   if (document.forms['form'].elements['bizsite_assigneeName'].value == '' ) {
      alert('Please provide assignee name!');
      document.forms['form'].elements['bizsite_assigneeName'].focus();
      return false;
   } else
      return true;
  }
</SCRIPT>
]]></xsl:text>
        </xsl:if>
        <!-- the header of the work item the page is opened for -->
        <xsl:if test="not($bizSite) or $type = 'ACTIVITY'">
            <xsl:text><![CDATA[<bizsolo:if test="<%=bean.getPropString(\"workitemName\") != null%>">
<table width="90%" cellpading="3" cellspacing="3" border="0">
<tr><td class="title" align="center" nowrap>Task: <bizsolo:getDS name="workitemName"/></td></tr>
</table>
<table width="90%" cellpading="3" cellspacing="3" border="0">
<tr><td class="Label" width="2%" align="left" nowrap><bizsolo:getLabel name="BIZSITE_INSTRUCTION_LABEL" type="RESOURCE"/></td>
<td class="Data" width="5%" align="left" colspan=5 nowrap><bizsolo:getDS name="bizsite_instruction"/></td></tr>
<tr><td class="Label" width="2%" align="left" nowrap><bizsolo:getLabel name="BIZSITE_PRIORITY_LABEL" type="RESOURCE"/></td>
<td class="Data" width="5%" align="left" nowrap><bizsolo:getDS name="bizsite_priority"/></td>
<td class="Label" width="2%" align="left" nowrap><bizsolo:getLabel name="BIZSITE_STARTDATE_LABEL" type="RESOURCE"/></td>
<td class="Data" width="5%" align="left" nowrap><bizsolo:getDS name="bizsite_startDate"/></td>
<td class="Label" width="2%" align="left" nowrap><bizsolo:getLabel name="BIZSITE_DUEDATE_LABEL" type="RESOURCE"/></td>
<td class="Data" width="5%" align="left" nowrap><bizsolo:getDS name="bizsite_dueDate"/></td></tr>
</table>
</bizsolo:if>
]]></xsl:text>
        </xsl:if>
        <!-- the attach window of the step's DOCUMENT dataslots, as the JSP generator writes it -->
        <xsl:if test="/Process/Dataslot[DataType = 'DOCUMENT'][@Name = $ws/Format/@input or @Name = $ws/Datainput or @Name = $ws/Dataoutput]">
            <xsl:text><![CDATA[<SCRIPT LANGUAGE='JavaScript'>
var uploadWnd;
function openDocAttWin(slotName, sesID, ptname, piname, docurl, docServer, readonly, ismultiline, appendwith, isPiCreation) {
  var param = "bzsid=" + sesID + "&pt=" + ptname + "&pi=" + piname + "&ds=" + slotName + "&docurl=" + docurl
    + "&readonly=" + readonly + "&ismultiline=" + ismultiline + "&appendwith=" + appendwith + "&isPICreation=" + isPiCreation;
  uploadWnd = window.open(docServer + '/BizSite.DocAttacher?' + param, 'uploadWnd', 'width=400,height=480,scrollbars=0,resizable=1,status=0');
  uploadWnd.focus();
}
</SCRIPT>
]]></xsl:text>
        </xsl:if>
        <xsl:text><![CDATA[<SCRIPT SRC="<%= com.pelvinor.sbm.bizsolo.util.SBMConf.BIZSOLO_JAVASCRIPT_LIB_URL %>/validate.js"></SCRIPT>
<form method="post" name="form" onSubmit="return validate();" action="<%=response.encodeURL("]]></xsl:text>
        <xsl:value-of select="$formAction"/>
        <xsl:text><![CDATA[")%>">
]]></xsl:text>
        <xsl:choose>
            <!-- the process instance a BizSite START page creates: its name, priority and the step's instruction -->
            <xsl:when test="$bizSite and $type = 'START'">
                <xsl:text><![CDATA[<table width="90%" cellpading="3" cellspacing="3" border="0">
<tr><td class="Title" align="center" nowrap>Start Application</td></tr>
</table>
<table width="90%" cellpading="3" cellspacing="3" border="0">
<tr><td class="Label" width="2%" align="left" nowrap>Instance Name</td>
<td class="Data" width="5%" align="left" nowrap><input type="text" size="30" maxlength="240" name="bizsite_instanceName" value="<bizsolo:getDS name="__webAppName" />"></td>
<td class="Label" width="2%" align="left" nowrap>Priority</td>
<td class="Data" width="5%" align="left" nowrap><select name="bizsite_priority">
<option value="Critical">Critical
<option value="High">High
<option value="Medium">Medium
<option value="Low">Low
</select></td></tr>
<tr><td class="Label" width="2%" align="left" nowrap>Instruction</td>
<td class="Data" colspan="3">]]></xsl:text>
                <xsl:value-of select="normalize-space($ws/Instruction)"/>
                <xsl:text>&lt;/td&gt;&lt;/tr&gt;&#10;&lt;/table&gt;&#10;</xsl:text>
            </xsl:when>
            <xsl:when test="not($bizSite) and normalize-space($ws/Instruction)">
                <xsl:text>&lt;bizsolo:pageInstruction&gt;</xsl:text>
                <xsl:value-of select="normalize-space($ws/Instruction)"/>
                <xsl:text>&lt;/bizsolo:pageInstruction&gt;&#10;</xsl:text>
            </xsl:when>
        </xsl:choose>
        <xsl:text>&lt;table class="ApSegDataTbl"&gt;&#10;</xsl:text>
        <xsl:for-each select="$ws/Format">
            <xsl:call-template name="row">
                <xsl:with-param name="ds" select="@input"/>
                <xsl:with-param name="editable" select="translate(@editable, 'TRUE', 'true') = 'true'"/>
            </xsl:call-template>
        </xsl:for-each>
        <xsl:if test="not($ws/Format)">
            <xsl:for-each select="$ws/Datainput">
                <xsl:call-template name="row">
                    <xsl:with-param name="ds" select="normalize-space(.)"/>
                    <xsl:with-param name="editable" select="false()"/>
                </xsl:call-template>
            </xsl:for-each>
            <xsl:for-each select="$ws/Dataoutput">
                <xsl:call-template name="row">
                    <xsl:with-param name="ds" select="normalize-space(.)"/>
                    <xsl:with-param name="editable" select="true()"/>
                </xsl:call-template>
            </xsl:for-each>
        </xsl:if>
        <xsl:text><![CDATA[</table>
<table border=0 class="ApSegDataTbl">
]]></xsl:text>
        <xsl:variable name="links" select="/Process/Link[normalize-space(Source) = $pageName]"/>
        <xsl:variable name="submitLinks" select="$links[@type = 'SUBMIT' or (not(@type) and @value and $type = 'ACTIVITY')]"/>
        <xsl:variable name="submitFound" select="$submitLinks or $links[@type = 'UNCONDITION' or (@type = 'CONDITION' and not(normalize-space(Condition))) or (not(@type) and not(@value))]"/>
        <xsl:choose>
            <xsl:when test="$bizSite and $type = 'START'">
                <xsl:text><![CDATA[<tr>
<td><input type=submit name="bizsite_createInstance" value="<%= com.pelvinor.sbm.bizsolo.util.SBMConf.BIZSOLO_LABEL_CREATE %>" ONCLICK='clickedButton=this.name;' ></td>
<td><input type=reset name="SB_Name" ></td>
</tr>
]]></xsl:text>
            </xsl:when>
            <xsl:when test="$bizSite">
                <xsl:text><![CDATA[<tr>
<td><input type=submit name="bizsite_completeTask" value="<%= com.pelvinor.sbm.bizsolo.util.SBMConf.BIZSOLO_LABEL_COMPLETE %>" ONCLICK='clickedButton=this.name;' ></td>
<td><input type=submit value="<%= com.pelvinor.sbm.bizsolo.util.SBMConf.BIZSOLO_LABEL_SAVE %>" name="bizsite_saveTask" ONCLICK='clickedButton=this.name' ></td>
]]></xsl:text>
                <!-- the reassign field unless the step's Reassign option is set invisible -->
                <xsl:if test="not($ws/Option[translate(@name, 'REASSIGN', 'reassign') = 'reassign'][normalize-space(@visible) and not(translate(@visible, 'TRUE', 'true') = 'true')])">
                    <xsl:text><![CDATA[</tr>
<br>
<tr>
<TD CLASS="ApSegDataLabel" WIDTH = '2%' ALIGN='LEFT' NOWRAP><%= com.pelvinor.sbm.bizsolo.util.SBMConf.BIZSOLO_LABEL_NEW_ASSIGNEE %></td>
<td><INPUT TYPE='TEXT' NAME='bizsite_assigneeName' SIZE='20'><INPUT TYPE='SUBMIT' NAME='bizsite_reassignTask' MARGIN='1em' VALUE='<%= com.pelvinor.sbm.bizsolo.util.SBMConf.BIZSOLO_LABEL_REASSIGN %>' ONCLICK='clickedButton=this.name; return AlertReassign()'></td>
]]></xsl:text>
                </xsl:if>
                <xsl:text>&lt;/tr&gt;&#10;</xsl:text>
            </xsl:when>
            <xsl:when test="$submitFound">
                <xsl:text>&lt;tr&gt;&#10;</xsl:text>
                <!-- the controller compares SB_Name with the link's label, text or name -->
                <xsl:for-each select="$submitLinks">
                    <xsl:text><![CDATA[<td><input type=submit value='<bizsolo:getLabel type="LINK" name="]]></xsl:text>
                    <xsl:value-of select="@Name"/>
                    <xsl:text><![CDATA[" />' name="SB_Name" ONCLICK='clickedButton="SB_Name";' ></td>
]]></xsl:text>
                </xsl:for-each>
                <xsl:if test="not($submitLinks)">
                    <xsl:text><![CDATA[<td><input type=submit name="SB_Name" value="<%= com.pelvinor.sbm.bizsolo.util.SBMConf.BIZSOLO_LABEL_SUBMIT %>" ONCLICK='clickedButton=this.name;' ></td>
]]></xsl:text>
                </xsl:if>
                <xsl:if test="$ws/Format[translate(@editable, 'TRUE', 'true') = 'true'] or (not($ws/Format) and $ws/Dataoutput)">
                    <xsl:text><![CDATA[<td><input type=reset name="SB_Name" ></td>
]]></xsl:text>
                </xsl:if>
                <xsl:text>&lt;/tr&gt;&#10;</xsl:text>
            </xsl:when>
        </xsl:choose>
        <xsl:text>&lt;/table&gt;&#10;</xsl:text>
        <xsl:choose>
            <xsl:when test="$bizSite">
                <xsl:text>&lt;input type=hidden name="_PageName" value="</xsl:text>
                <xsl:value-of select="$pageFileName"/>
                <xsl:text>"&gt;&#10;</xsl:text>
            </xsl:when>
            <xsl:otherwise>
                <xsl:text><![CDATA[<input type=hidden name="crtApp" value="]]></xsl:text>
                <xsl:value-of select="/Process/@name"/>
                <xsl:text><![CDATA[">
<input type=hidden name="crtPage" value="]]></xsl:text>
                <xsl:value-of select="$pageFileName"/>
                <xsl:text><![CDATA[">
<input type=hidden name="activityMode" value="procReq">
]]></xsl:text>
            </xsl:otherwise>
        </xsl:choose>
        <xsl:text><![CDATA[<input type=hidden name="fiid" value="<%= String.valueOf(request.getParameter("fiid")).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;") %>">
</form>
</body>
</html>
]]></xsl:text>
    </xsl:template>

    <xsl:template name="row">
        <xsl:param name="ds"/>
        <xsl:param name="editable"/>
        <!-- the step's own Format (4.0 style) sets the widget, else the dataslot's -->
        <xsl:variable name="stepFmt" select="/Process/*[@name = $pageName]/Format[@input = $ds]/@type"/>
        <xsl:variable name="fmt" select="$stepFmt | /Process/Dataslot[@Name = $ds]/Format/@type[not($stepFmt)]"/>
        <xsl:variable name="type">
            <xsl:choose>
                <xsl:when test="$fmt = 'date'">DATETIME</xsl:when>
                <xsl:when test="$fmt = 'boolean'">BOOLEAN</xsl:when>
                <xsl:when test="$fmt and not($fmt = 'text' or $fmt = 'field' or $fmt = 'label')"><xsl:value-of select="$fmt"/></xsl:when>
                <xsl:when test="/Process/Dataslot[@Name = $ds]/Choices">combo</xsl:when>
                <xsl:otherwise>STRING</xsl:otherwise>
            </xsl:choose>
        </xsl:variable>
        <xsl:text>&lt;tr&gt;&#10;&lt;td class="ApSegDataLabel"&gt;&lt;bizsolo:getLabel name="</xsl:text>
        <xsl:value-of select="$ds"/>
        <xsl:text>" wsName="</xsl:text>
        <xsl:value-of select="$pageName"/>
        <xsl:if test="$bizSite">" mode="BizSite</xsl:if>
        <xsl:text>"/&gt;&lt;/td&gt;&#10;&lt;td class="ApSegDataVal"&gt;&lt;bizsolo:getDS name="</xsl:text>
        <xsl:value-of select="$ds"/>
        <xsl:text>" </xsl:text>
        <xsl:if test="not($editable)">writePerm="false" </xsl:if>
        <xsl:if test="$editable and (/Process/Dataslot[@Name = $ds]/Format/@required | /Process/*[@name = $pageName]/Format[@input = $ds]/@required) = 'true'">required="true" </xsl:if>
        <xsl:text>type="</xsl:text><xsl:value-of select="$type"/><xsl:text>" </xsl:text>
        <xsl:text>/&gt;&lt;/td&gt;&#10;&lt;/tr&gt;&#10;</xsl:text>
    </xsl:template>
</xsl:stylesheet>

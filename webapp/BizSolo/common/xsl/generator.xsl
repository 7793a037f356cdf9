<?xml version="1.0" encoding="UTF-8"?>
<!-- Default page generator (XSLGenerator): from the process template and the step's name,
     writes the HTML part of the step's JSP page: its form, a row per dataslot of the step
     (read-only for inputs, editable for outputs; required ones checked by validate.js), the submit button and the hidden fields that
     tell the controller page which step is submitted. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="text" encoding="UTF-8"/>
    <xsl:param name="BizSoloRoot"/>
    <xsl:param name="pageName"/>
    <xsl:param name="pageFileName"/>
    <xsl:param name="formAction"/>
    <xsl:param name="themeURL"/>
    <xsl:param name="docInterface"/>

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
        <xsl:if test="normalize-space($ws/Instruction)">
            <xsl:text>&lt;bizsolo:pageInstruction&gt;</xsl:text>
            <xsl:value-of select="normalize-space($ws/Instruction)"/>
            <xsl:text>&lt;/bizsolo:pageInstruction&gt;&#10;</xsl:text>
        </xsl:if>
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
<tr><td><input type=submit name="SB_Name" value="Submit" ONCLICK='clickedButton=this.name;' ></td></tr>
</table>
<input type=hidden name="crtApp" value="]]></xsl:text>
        <xsl:value-of select="/Process/@name"/>
        <xsl:text><![CDATA[">
<input type=hidden name="crtPage" value="]]></xsl:text>
        <xsl:value-of select="$pageFileName"/>
        <xsl:text><![CDATA[">
<input type=hidden name="activityMode" value="procReq">
<input type=hidden name="fiid" value="<%= request.getParameter("fiid") %>">
</form>
</body>
</html>
]]></xsl:text>
    </xsl:template>

    <xsl:template name="row">
        <xsl:param name="ds"/>
        <xsl:param name="editable"/>
        <xsl:variable name="fmt" select="/Process/Dataslot[@Name = $ds]/Format/@type"/>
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
        <xsl:text>"/&gt;&lt;/td&gt;&#10;&lt;td class="ApSegDataVal"&gt;&lt;bizsolo:getDS name="</xsl:text>
        <xsl:value-of select="$ds"/>
        <xsl:text>" </xsl:text>
        <xsl:if test="not($editable)">writePerm="false" </xsl:if>
        <xsl:if test="$editable and (/Process/Dataslot[@Name = $ds]/Format/@required | /Process/*[@name = $pageName]/Format[@input = $ds]/@required) = 'true'">required="true" </xsl:if>
        <xsl:text>type="</xsl:text><xsl:value-of select="$type"/><xsl:text>" </xsl:text>
        <xsl:text>/&gt;&lt;/td&gt;&#10;&lt;/tr&gt;&#10;</xsl:text>
    </xsl:template>
</xsl:stylesheet>

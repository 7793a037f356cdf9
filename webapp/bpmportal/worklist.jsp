<%-- Stand-in for the BPM portal's work list (the portal is a host that is not rebuilt): signs the user in with
     bizsolo:guardLogin (the users of umacl.conf), lists the start page of each deployed BizLogic application and the
     user's open work items, and opens a work item (?open=<id>) as the portal does: the bizSite bean holds the user's
     BizLogic session and the task, the session the task's id, and the BizSite page <app>/<step>.jsp gets workitemName
     (hex), workitemId, BizLogicSID and bizsite_user (hex). Start pages and work items get returnPage (hex), the list's
     own URL, where the page goes back to once submitted. --%>
<%@page import="com.pelvinor.sbm.bizlogic.server.svo.*,com.pelvinor.sbm.bizlogic.util.Session" contentType="text/html;charset=UTF-8"%>
<%@page import="com.pelvinor.sbm.bpmportal.bizsite.api.BizSiteTask,com.pelvinor.sbm.bpmportal.util.BPMPortalSessionManager"%>
<%@page import="com.pelvinor.BizSolo.Server.URLHexCoder"%>
<%@taglib uri="/BizSolo/common/tlds/bizsolo.tld" prefix="bizsolo"%>
<jsp:useBean id="bean" class="com.pelvinor.BizSolo.beans.Bean" scope="session"/>
<jsp:useBean id="bizSite" class="com.pelvinor.sbm.bpmportal.bizsite.api.BizSiteBean" scope="session"/>
<bizsolo:guardLogin/>
<%
    String sid = (String) session.getAttribute("BizLogicSID");
    String user = (String) session.getAttribute("BizPass.userID");
    Session bl = BPMPortalSessionManager.self().getSessionFromCache(sid);
    bizSite.setUser(user, (String) session.getAttribute("BizPass.userPassword"), bl);
    String base = request.getContextPath() + "/BizSolo/";
    String back = "&returnPage=" + URLHexCoder.encode(request.getRequestURI());
    if (request.getParameter("open") != null) {
        WorkItem wi = WorkItem.get(bl, Long.parseLong(request.getParameter("open")));
        bizSite.addTask(new BizSiteTask(wi.getID(), wi.getName(), wi.getProcessTemplateName(), false, false));
        session.setAttribute("bizsite_taskId", Long.valueOf(wi.getID()));
        session.setAttribute("bizsite_taskNameE", URLHexCoder.encode(wi.getName()));
        response.sendRedirect(base + wi.getProcessTemplateName() + "/" + wi.getWorkStepName() + ".jsp?workitemName="
                + URLHexCoder.encode(wi.getName()) + "&workitemId=" + wi.getID() + "&BizLogicSID=" + sid
                + "&bizsite_user=" + URLHexCoder.encode(user) + back);
        return;
    }
%>
<html>
<head><title>Work list of <%= user %></title></head>
<body>
<h3>Start</h3>
<ul>
<% for (String app : Application.getApplicationNames(bl)) {
       WorkStepTemplate start = Application.getActiveVersion(bl, app).getStartWorkStep();
       if (start != null) { %>
  <li><a href="<%= base + app + "/" + start.getName() + ".jsp?BizLogicSID=" + sid + back %>"><%= app %></a></li>
<% } } %>
</ul>
<h3>Tasks</h3>
<ul>
<% for (WorkItem wi : WorkItem.getWorkList(bl)) { %>
  <li><a href="worklist.jsp?open=<%= wi.getID() %>"><%= wi.getName() %></a>
      <%= wi.isAssigned() ? "assigned to " + wi.getPerformer() : "available" %><%= wi.isSuspended() ? ", suspended" : "" %></li>
<% } %>
</ul>
</body>
</html>

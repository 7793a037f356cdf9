<%@page isErrorPage="true" contentType="text/html;charset=UTF-8"%>
<%-- The error page of the BizSolo pages: shows the error and its causes --%>
<html>
<head><title>Error</title></head>
<body>
<h2>Error</h2>
<% for (Throwable t = exception; t != null; t = t.getCause() == t ? null : t.getCause()) { %>
<p class="error"><%= org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(t.getMessage() == null ? t.getClass().getName() : t.getMessage()) %></p>
<% } %>
</body>
</html>

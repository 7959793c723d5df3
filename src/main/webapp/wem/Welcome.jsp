<%-- Stands in for the administration UI at /wem/ralbevex/wem/Welcome (web.xml), which is not part of
     this code: sends the browser, with the request's arguments (the plug-in's multiticket), to the
     seed page ralbevex/wem/Welcome, which shows the signed-in user and the user's sites. --%><%
response.sendRedirect(request.getContextPath() + "/ContentServer?pagename=ralbevex/wem/Welcome"
        + (request.getQueryString() == null ? "" : "&" + request.getQueryString()));
%>

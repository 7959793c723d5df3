<%-- The resource catalog that VersionsInfoResource reads: the one version of the resources under
     /REST/resources, with the links to it and to its metadata catalog. --%><%@ page contentType="application/json; charset=UTF-8" %><%
String base = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
        + request.getContextPath() + "/REST/resources/v1";
%>{"items":[{"version":"v1","isLatest":true,"lifecycle":"active","links":[
{"rel":"canonical","href":"<%= base %>","mediaType":"application/json"},
{"rel":"describedby","href":"<%= base %>/metadata-catalog","mediaType":"application/json"}]}]}

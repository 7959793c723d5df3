<%-- The metadata catalog that VersionsInfoResource reads, by version: each resource that
     MetadataCatalogResource describes, with the URL of its JSON schema. --%><%@ page contentType="application/json; charset=UTF-8" %><%
String base = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
        + request.getContextPath() + "/REST/resources/v1/metadata-catalog";
String[][] items = {
        {"Aggregated Asset Resource", "/aggregates/{siteName}/{assetType}/{id}"},
        {"Site Navigation Resource", "/aggregates/{siteName}/navigation"},
        {"Site Navigation Node Resource", "/aggregates/{siteName}/navigation/{siteNode}"},
        {"Collection Resource", "/aggregates/{siteName}/{assetType}/{id}/items"},
        {"Recommendation Resource", "/aggregates/{siteName}/engage/recommendation/{recommendationName}/items"},
        {"Search Assets of a Type Resource", "/search/types/{assetType}/assets"},
        {"Search Assets Resource", "/search/assets"},
        {"Search Site Assets of a Type Resource", "/search/sites/{siteName}/types/{assetType}/assets"},
        {"Search Site Assets Resource", "/search/sites/{siteName}/assets"},
        {"System Satellites Resource", "/systemsatellites"},
        {"System Satellite Resource", "/systemsatellites/{id}"}};
%>{"v1":{"items":[<% for (int i = 0; i < items.length; i++) { %><%= i > 0 ? "," : "" %>
{"name":"<%= items[i][0] %>","links":[{"rel":"canonical","href":"<%= base + items[i][1] %>","templated":true,"mediaType":"application/schema+json"}]}<% } %>]}}

<%-- Links in QANav's mails: index.jsp?QNA=<view>&UID=<UID> opens the document view (VQANavDoc) --%>
<% if( request.getParameter( "QNA") != null) { %><jsp:forward page="VQANavDoc"/><% } %>
<html><head><title>QANav</title></head><body><p>QANav</p></body></html>

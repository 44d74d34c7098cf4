<%-- Links in QANav's mails: index.jsp?QNA=<view>&UID=<UID> opens the document view (VQANavDoc) --%>
<% if( request.getParameter( "QNA") != null) { %><jsp:forward page="VQANavDoc"/><% } %>
<html><head><title>QANav</title></head><body><h1>QANav</h1><ul>
<li><a href="EditTR.jsp?QNA=RepProb">New technical report</a></li>
<li><a href="EditCR.jsp?QNA=RepCR">New change request</a></li>
<li><a href="EditIss.jsp">New issue report</a></li>
<li><a href="TRLst.jsp">Technical reports</a></li>
<li><a href="CRLst.jsp">Change requests</a></li>
<li><a href="ShpLst.jsp">Shipping documents</a></li>
<li><a href="UserReg.jsp">User registration</a></li>
<li><a href="Admin/">Account</a></li>
</ul></body></html>

<%@ include file="WEB-INF/page/top.jspf" %><%
  VTRRepObj v=new VTRRepObj(this, request, dBAcc);
  Rslt res=v.initObj();
%><html><body><h1>VTRFr</h1><%=errP(v, request, v.m_resBndl)%><%=errP(res, request, v.m_resBndl)%><%
  if (res.isOK()) { %><%=docP(v.m_docNotFound, v.m_resBndl, v.m_ticket, v.m_title, v.getRepStat("ProbStat"), v.m_qStr, v.m_notify)%>
<p><a href="EditFr.jsp?RepType=ProbReport&amp;UID=<%=v.m_UID.getString()%>">EditFr</a></p><% } %>
</body></html><%@ include file="WEB-INF/page/end.jspf" %>

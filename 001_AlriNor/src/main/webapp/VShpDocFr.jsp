<%@ include file="WEB-INF/page/top.jspf" %><%
  VShpDocObj v=new VShpDocObj(this, request, dBAcc);
  Rslt res=v.initObj();
%><html><body><h1>VShpDocFr</h1><%=errP(v, request, v.m_resBndl)%><%=errP(res, request, v.m_resBndl)%><%
  if (res.isOK()) { %><%=docP(v.m_docNotFound, v.m_resBndl, null, v.m_title, v.m_stat, v.m_qStr, v.m_notify)%><% } %>
</body></html><%@ include file="WEB-INF/page/end.jspf" %>

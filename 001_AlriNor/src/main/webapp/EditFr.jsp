<%@ include file="WEB-INF/page/top.jspf" %><%
  String type=request.getParameter("RepType");
  RTEditFrmObj f=new RTEditFrmObj(this, request, dBAcc, type==null ? "ProbReport" : type);
  String edit="ChgReq".equals(type) ? "EditCR.jsp?QNA=EditCR" : "EditTR.jsp?QNA=EditProb";
%><html><body><h1>EditFr</h1><%=errP(f, request, f.m_resBndl)%>
<table><tr><td>UID</td><td><%=f.m_UID%></td></tr><tr><td>Status</td><td id="Stat"><%=f.m_resBndl.getString("valStat_"+f.m_stat)%></td></tr>
<tr><td>Assignd</td><td id="Assignd"><%=f.m_assignee%></td></tr><tr><td>Draft</td><td id="Draft"><%=f.m_statIsDraft%></td></tr>
<tr><td>Yours</td><td id="Yours"><%=f.m_roleIsYours%></td></tr></table><%
  if (f.m_statIsDraft && f.m_roleIsYours) { %><p><a id="Edit" href="<%=edit%>&amp;UID=<%=f.m_UID%>"><%=edit%></a></p><% } %>
</body></html><%@ include file="WEB-INF/page/end.jspf" %>

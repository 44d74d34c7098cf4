<%@ include file="WEB-INF/page/top.jspf" %><%
  SrvltReqTools st=new SrvltReqTools(this, request);
  QNRscBundle bndl=new QNRscBundle("QNLabels", request.getLocale());
  IssRepBld b=new IssRepBld(dBAcc.m_DB, st, "Upload");
  RsltString uid=new RsltString();
  if (st.checkVal("QNA", "IssIss")) {
    boolean draft=new IssRepStat(st.getStrVal("IssStat")).isDraft();
    b.bldIssRep(draft);
    if (b.isOK()) uid=b.save2DB(request.getRemoteUser(), draft);
  }
%><html><body><h1>EditIss</h1><%=errP(b, request, bndl)%><%
  if (uid.isOK()) { %><p><a id="View" href="VIssRepFr.jsp?QNA=ViewIss&amp;UID=<%=uid.getString()%>"><%=b.getDocNum().length()>0 ? b.getDocNum() : bndl.getString("valStat_dr")%></a></p><% } else { %>
<form method="post" action="EditIss.jsp"><%=hid("QNA", "IssIss")%><%=hid("UID", "")%><%=hid("IssNum", "")%><%=hid("Author", request.getRemoteUser())%>
<%=hid("Date", BTools.getNowISODate())%><%=hid("Time", BTools.getNowISOTime())%><table><%=stat("IssStat", "dr", "sb", bndl)%>
<%=inp("Title", "", "")%><%=inp("IssType", "", "")%><%=inp("Prio", "", "")%><%=inp("Proj", "", "")%><%=txt("Text", "", "")%></table>
<button>IssIss</button></form><% } %>
</body></html><%@ include file="WEB-INF/page/end.jspf" %>

<%@ include file="WEB-INF/page/top.jspf" %><%
  VFixObj v=new VFixObj(this, request, dBAcc);
  Rslt res=v.initObj();
%><html><head><script src="QANav.js"></script></head><body><h1>VFixFr</h1><%=errP(v, request, v.m_resBndl)%><%=errP(res, request, v.m_resBndl)%><%
  if (res.isOK()) { %><%=docP(v.m_docNotFound, v.m_resBndl, v.m_ticket, v.m_title, null, v.m_qStr, v.m_notify)%><%
    if (!v.m_docNotFound) { String fixLst=v.getFixLstPrepd(); %>
<form method="post" action="UpdQNDoc"><%=hid("QNA", "UpdFix")%><%=hid("DocType", "Fix")%><%=hid("UID", v.m_UID.getString())%>
<%=hid("FixCount", String.valueOf(v.m_FixCount))%><table><%=inp("Author", v.getFixAuthor(), "")%><%=txt("FixDesc", v.getFixDesc(), "")%>
<%=txt("FixImp", v.getFixImp(), "")%><%=txt("FixTstReq", v.getFixTstReq(), "")%></table>
<table id="FixLst"><%=fixLst%></table><button>UpdFix</button></form><% } } %>
</body></html><%@ include file="WEB-INF/page/end.jspf" %>

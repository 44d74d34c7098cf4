<%@ include file="WEB-INF/page/top.jspf" %><%
  SrvltReqTools st=new SrvltReqTools(this, request);
  QNRscBundle bndl=new QNRscBundle("QNLabels", request.getLocale());
  Rslt res=new Rslt();
  if (st.checkVal("QNA", "RegUser")) res=new UserRegBld(dBAcc.m_DB, st).storeUserDat();
  String[] flds={"Salut", "Name", "Surname", "EMailAddr", "Prod", "MACAddr"};
%><html><body><h1>UserReg</h1><%=errP(res, request, bndl)%><%
  if (res.isOK()) { %><p id="RsltOK">OK</p><% } else { %>
<form method="post" action="UserReg.jsp"><%=hid("QNA", "RegUser")%><%=hid("DateTime", BTools.getNowISODateTimeSec())%><table>
<% for (String f : flds) { %><%=inp(f, "", "")%><% } %><%=sel("Mrktng", "no", Arrays.asList("<option>yes</option>"))%>
<%=sel("AgrLic", "no", Arrays.asList("<option>yes</option>"))%></table><button>RegUser</button></form><% } %>
</body></html><%@ include file="WEB-INF/page/end.jspf" %>

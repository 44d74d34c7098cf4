<%@ include file="WEB-INF/page/top.jspf" %><%
  SrvltReqTools st=new SrvltReqTools(this, request);
  QNRscBundle bndl=new QNRscBundle("QNLabels", request.getLocale());
  IssRepBld b=new IssRepBld(dBAcc.m_DB, st, "Upload");
  String uid=st.getStrVal("UID");
  Rslt res=b.loadIssData(uid);
%><html><body><h1>VIssRepFr</h1><%=errP(res, request, bndl)%><%
  if (res.isOK(true)) { %><%=docP(res.isInStat(RsltStatVal.NOT_FOUND), bndl, b.getVal("IssNum"), b.getVal("Title"), b.getVal("IssStat"),
                                  "VQANavDoc?QNA=ViewIss&UID="+uid, "")%><% } %>
</body></html><%@ include file="WEB-INF/page/end.jspf" %>

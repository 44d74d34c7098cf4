<%@ include file="WEB-INF/page/top.jspf" %><%
  TRObj tr=new TRObj(this, request, dBAcc);
  Rslt res=tr.initObj();
  TRRepBld b=tr.m_trb;
  String uid=tr.m_UID.getString();
  String[] flds={"Title", "SoftRel", "Fctn", "UseCase", "UCSection", "ProbClass", "ProbCode", "Prio", "ExtID", "IsCR", "CRNum",
                 "POrigin", "PSystem", "PSysVer"};
%><html><head><script src="QANav.js"></script></head><body><h1>EditTR</h1><%=errP(tr, request, tr.m_resBndl)%><%=errP(res, request, tr.m_resBndl)%>
<form method="post" action="VTRFr.jsp"><%=hid("UID", uid)%><%=hid("Author", tr.m_User)%><%=hid("Assignd", b.getVal("Assignd"))%>
<%=hid("Ticket", tr.m_xDB.getAttrVal(uid, "Ticket").getString())%><%
  if (tr.m_tcExUid.length()>0) { %><%=hid("TCExUID", tr.m_tcExUid)%><p><%=tr.m_tcExTitle%></p><% }
  if (b.hasVal("ExtTxt")) { %><%=hid("ExtTxt", b.getVal("ExtTxt"))%><%=hid("ExtTxtID", b.getVal("ExtTxtID"))%><%=hid("ExtTxtDT", b.getVal("ExtTxtDT"))%><% } %>
<table><%=stat("ProbStat", tr.m_RepStat, "sb", tr.m_resBndl)%><%=inp("Date", tr.getDate(), tr.m_ro)%><%=inp("Time", tr.getTime(), tr.m_ro)%>
<%=sel("Appl", b.getVal("Appl"), tr.getApplLstOpts())%><%=sel("ExSys", b.getVal("ExSys"), tr.getSysOpts())%><%=sel("PSource", b.getVal("PSource"), tr.getExtTRSrcOpts())%>
<% for (String f : flds) { %><%=inp(f, b.getVal(f), tr.m_ro)%><% } %>
<%=txt("WDYD", b.getVal("WDYD"), tr.m_ro)%><%=txt("Expctd", b.getVal("Expctd"), tr.m_ro)%><%=txt("Observ", b.getVal("Observ"), tr.m_ro)%>
<%=inp("FileDesc", "", "")%><tr><td>AppFile</td><td><input type="file" name="AppFile"/></td></tr></table>
<table><%=String.join("", tr.getFileRows())%></table>
<button name="QNA" value="IssProb">IssProb</button> <button name="QNA" value="UplProb" formaction="EditTR.jsp" formenctype="multipart/form-data">UplProb</button>
</form></body></html><%@ include file="WEB-INF/page/end.jspf" %>

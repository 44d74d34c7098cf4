<%@ include file="WEB-INF/page/top.jspf" %><%
  RepCRObj cr=new RepCRObj(this, request, dBAcc);
  Rslt res=cr.initObj();
  CRRepBld b=cr.m_crb;
  String uid=cr.m_UID.getString();
  String[] hids={"Assignd", "CRProcStat", "EstDate", "Lock", "Reqstr", "Ticket"};
  String[] flds={"Title", "SoftRel", "AffSys", "CostBA", "CostBAOver", "CostImp", "CostImpOver", "CostTotal", "DlvDate", "ExtDateTime",
                 "ExtDocID", "ExtID", "ExtPRID", "ExtPRSrc", "ExtSysFlags", "LastMod", "LastModBy", "OrderDate", "Prio", "RelPlan",
                 "RelAct", "RiscOver", "TrgtEstDate", "TrgtImpDate"};
  int extTRs=Integer.parseInt("0"+b.getVal("ExtTRCount")), prs=Integer.parseInt("0"+b.getVal("PRCount"));
%><html><head><script src="QANav.js"></script></head><body><h1>EditCR</h1><%=errP(cr, request, cr.m_resBndl)%><%=errP(res, request, cr.m_resBndl)%>
<form method="post" action="VCRRepFr.jsp"><%=hid("UID", uid)%><%=hid("Author", cr.m_User)%><%=hid("DateTime", cr.getDateTime())%><%
  for (String h : hids) { %><%=hid(h, cr.m_xDB.getAttrVal(uid, h).getString())%><% } %>
<table><%=stat("CRStat", cr.m_RepStat, "new", cr.m_resBndl)%><%=sel("Appl", b.getVal("Appl"), cr.getApplLstOpts())%><%=sel("Type", b.getVal("Type"), cr.getCRTypeOpts())%>
<%=sel("ExtSource", b.getVal("ExtSource"), cr.getCRExtSourceOpts())%><%=sel("ExtStat", b.getVal("ExtStat"), cr.getCRExtStatOpts())%>
<%=sel("ContctBA", b.getVal("ContctBA"), cr.getBALstOpts())%><%=sel("ContctImp", b.getVal("ContctImp"), cr.getDevLstOpts())%>
<% for (String f : flds) { %><%=inp(f, b.getVal(f), cr.m_ro)%><% } %>
<%=txt("Desc", b.getVal("Desc"), cr.m_ro)%><%=txt("Cmnt", b.getVal("Cmnt"), "")%><%=txt("ExtSystms", b.getVal("ExtSystms"), cr.m_ro)%>
<%=inp("FileDesc", "", "")%><tr><td>AppFile</td><td><input type="file" name="AppFile"/></td></tr></table>
<table id="ExtTRs"><%=hid("ExtTRCount", String.valueOf(extTRs+1))%><% for (int i=0; i<=extTRs; i++) { %>
<%=inp("ExtTRID"+i, b.getVal("ExtTRID"+i), "")%><%=sel("ExtTRSrc"+i, b.getVal("ExtTRSrc"+i), cr.getExtTRSrcOpts())%><%=inp("ExtTRTitle"+i, b.getVal("ExtTRTitle"+i), "")%><% } %></table>
<table id="PRs"><%=hid("PRCount", String.valueOf(prs))%><% for (int i=0; i<prs; i++) { String[] pr={"PRUID", "PRTicket", "PRTitle", "PRStat"}; %>
<tr><td><%=b.getVal("PRTicket"+i)%></td><td><%=b.getVal("PRTitle"+i)%><% for (String p : pr) { %><%=hid(p+i, b.getVal(p+i))%><% } %></td></tr><% } %></table>
<table><%=String.join("", cr.getFileRows())%></table>
<button name="QNA" value="IssCR">IssCR</button> <button name="QNA" value="UplCR" formaction="EditCR.jsp" formenctype="multipart/form-data">UplCR</button>
</form></body></html><%@ include file="WEB-INF/page/end.jspf" %>

<%@ include file="WEB-INF/page/top.jspf" %><%
  TRLstObj l=new TRLstObj(this, request, dBAcc);
  l.checkMode();
  l.prepare();
  l.m_docLst=l.m_docLstr.getTRData(l.m_paramLst, woClosed(l, "ProbStat"), l.m_uGroup, l.m_srchTxt, false);
  String view="VTRFr.jsp?QNA=ViewTR";
%><%@ include file="WEB-INF/page/lst.jspf" %><%@ include file="WEB-INF/page/end.jspf" %>

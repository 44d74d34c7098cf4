<%@ include file="WEB-INF/page/top.jspf" %><%
  CRLstObj l=new CRLstObj(this, request, dBAcc);
  l.checkMode();
  l.prepare();
  l.m_docLst=l.m_docLstr.getCRData(l.m_paramLst, woClosed(l, "CRStat"), l.m_uGroup, l.m_srchTxt, false);
  String view="VCRRepFr.jsp?QNA=ViewCR";
%><%@ include file="WEB-INF/page/lst.jspf" %><%@ include file="WEB-INF/page/end.jspf" %>

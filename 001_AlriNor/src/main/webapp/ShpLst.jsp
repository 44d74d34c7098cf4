<%@ include file="WEB-INF/page/top.jspf" %><%
  ShpLstObj l=new ShpLstObj(this, request, dBAcc);
  l.checkMode();
  l.prepare();
  l.m_docLst=l.m_docLstr.getShpData(l.m_paramLst, woClosed(l, "ShipStat"), l.m_uGroup, l.m_srchTxt, false);
  String view="VShpDocFr.jsp?QNA=ViewShpDoc";
%><%@ include file="WEB-INF/page/lst.jspf" %><%@ include file="WEB-INF/page/end.jspf" %>

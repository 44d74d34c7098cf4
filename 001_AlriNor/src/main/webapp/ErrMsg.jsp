<%-- Error page VQANavDoc forwards to: the messages Msg1, Msg2, Msg3 --%>
<%@ page contentType="text/html; charset=ISO-8859-1" import="com.valtevex.Basics.SFormatter" %>
<%! static String msg( javax.servlet.http.HttpServletRequest p_Req, String p_Name)
      {
        String val = p_Req.getParameter( p_Name);
        return val == null ? "" : SFormatter.encodeHTML( val);
      } %>
<html><head><title>QANav</title></head>
<body>
<p id="Msg1"><%= msg( request, "Msg1") %></p>
<p id="Msg2"><%= msg( request, "Msg2") %></p>
<p id="Msg3"><%= msg( request, "Msg3") %></p>
</body></html>

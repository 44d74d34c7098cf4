<%-- Account management (AccMgmt, the link in the new-user mail): the operations of AdmUser, which checks who may do what and answers. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>QANav: account</title></head><body><h1>Account</h1>
<form method="post" action="../AdmUser"><table><tr><td>QNA</td><td><select name="QNA"><%
  for (String q : new String[] {"SetPW", "SetMail", "SetGrp", "AddU", "AddR", "AddP", "AddGrp", "AddProd", "AddRel", "AddSys", "AddBrnch",
                                "DelU", "DelR", "DelP", "DelGrp", "DelProd", "DelRel", "DelSys", "DelBrnch"}) { %><option><%=q%></option><% } %></select></td></tr><%
  for (String f : new String[] {"User", "PW", "Mail", "UGroup", "Role", "Prod", "Rel", "Grp", "Sys", "Brnch", "Val"}) { %>
<tr><td><%=f%></td><td><input name="<%=f%>" value="<%=f.equals("User") ? request.getRemoteUser() : ""%>"/></td></tr><% } %>
</table><button>Send</button></form></body></html>

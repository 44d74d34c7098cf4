// The functions that the buttons of the page beans call (RTRepObj.getFileRows, VFixObj.getFixLstPrepd).

// Send the form to p_JSP to delete the attached file p_Name (stored under p_UID); the page saves the document.
function doDelete(p_UID, p_Name, p_JSP) {
  var form=document.forms[0], vals={QNA: "DelFile", DelUID: p_UID, DelName: p_Name};
  for (var name in vals) {
    var inp=document.createElement("input");
    inp.type="hidden";
    inp.name=name;
    inp.value=vals[name];
    form.appendChild(inp);
  }
  form.action=p_JSP;
  form.submit();
}

// Take the fix line of the button p_Id out of the form: UpdFix stores the fix without it.
function delFixLine(p_Id) {
  var row=document.getElementById(p_Id).parentNode.parentNode;
  row.parentNode.removeChild(row);
}

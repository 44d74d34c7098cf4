/*
 * Builds XML documents from a servlet request and stores uploaded files next to them. The
 * constructors work out an upload directory under the web application's real path. The append
 * methods read request parameters through m_SRT, HTML-encode them and add them as attributes or
 * text nodes, while the m_xDB calls fetch or attach stored subtrees. Upload handling runs
 * prepAppFileNode, which takes the first pending FileItem, writes its bytes into a directory named
 * after a fresh UID and returns a FileUpload node; addAppFile and storeFile then attach that node.
 * The parameter-reading append methods do nothing once the builder is in error, so one failed
 * lookup stops the rest of the build.
 */
package com.valtevex.QNservices;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltStatVal;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.SFormatter;
import com.valtevex.Basics.SetList;
import com.valtevex.DBacc.DBacc2;
import com.valtevex.XMLBasics.RsltXMLDoc;
import com.valtevex.XMLBasics.RsltXMLNode;
import com.valtevex.XMLDB.XMLDB;
import com.valtevex.XMLDB.XMLDBNode;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.fileupload.FileItem;

//===========================================================================
//class: DocBldr4Req 
//===========================================================================
public class DocBldr4Req extends QNDocManSrvc
{
 //============================
 //vars
 //============================
 protected SrvltReqTools m_SRT;
 /**
  * Absolute upload root, always ending in a path delimiter; each stored file sits in a
  * subdirectory named after its FileUpload UID, which deleteFile removes again.
  */
 private String m_UplPth;
 
 //============================
 //functions
 //============================

 protected DocBldr4Req(DBacc2 p_DBacc
                      ,SrvltReqTools p_SRT
                      ,String p_FilePath
                      ,String p_DocType
                      )
 {
  super(p_DBacc,p_DocType);  
	 initMe(p_SRT,p_FilePath);  
  // The trailing tags "1" and "2" tell the two constructors apart in the failure text.
  if (notOK()) addRsltAddFailInfo("DocBldr4Req","DocBldr4Req","1","");    
 }
 
 protected DocBldr4Req(XMLDB p_xDB
	                     ,SrvltReqTools p_SRT
	                     ,String p_FilePath
	                     ,String p_DocType
	                    )
 {
	 super(p_xDB,p_DocType);  
	 initMe(p_SRT,p_FilePath);  
  if (notOK()) addRsltAddFailInfo("DocBldr4Req","DocBldr4Req","2","");    
 }
 //---------------------------------------------------------------------------
 public RsltString addAppFile(String p_UID,String p_Author,String p_FileDescFldName
	                                                        ,String p_Encoding
	                                                        ,String p_DateTime
	                                                        ,String p_ExtID
	                                                        ,String p_ExtDT
	                             )
 {
  // prepAppFileNode has already written the file to disk at this point; only the database link
  // depends on the node being OK.
  prepAppFileRes pafRes=prepAppFileNode(p_Author,p_FileDescFldName
	                                     ,p_DateTime,p_ExtID,p_ExtDT);
  if (pafRes.m_FNode.isOK())
  {
   // The returned name already carries the node's status, and the outcome of attaching the node
   // below p_UID is folded into it, so the caller sees one combined status.
   pafRes.m_FName.checkRslt(m_xDB.appSubTree(p_UID, pafRes.m_FNode,true));
  }
  else
  {
	  pafRes.m_FName.addRsltAddInfo("'DocBldr4Req.addAppFile(..)' failed.");
  }
  return pafRes.m_FName;
 }
 //---------------------------------------------------------------------------------------------------------------------
 public void appAttr(RsltXMLNode p_aNode, String p_Name,boolean p_bTolerant)
 {
	 // The request parameter name doubles as the attribute name.
	 appAttr(p_aNode,p_Name,p_Name,p_bTolerant);
 }
 //---------------------------------------------------------------------------------------------------------------------
 public void appAttr(RsltXMLNode p_aNode,String p_ParamName,String p_AttrName,boolean p_bTolerant) 
 {
	 if (isOK())
	 {	 
	  // The tolerant flag goes to checkRslt; a lookup it rejects puts the whole builder in error,
	  // so later guarded calls become no-ops.
	  RsltString val=m_SRT.getVal(p_ParamName);
	  if (checkRslt(val,p_bTolerant)==false)
	  {
	   setInError("DocBldr4Req.appAttr(): "
		           +"Failed to retrieve '"+p_ParamName+"'.");
	  }
	  else
	  {
	   // Values are HTML-encoded before they enter the XML.
	   String txt=SFormatter.encodeHTML(val.getString());
	   p_aNode.addAttribute(p_AttrName,txt);
	  }
	  if (notOK()) addRsltAddInfo("'DocBldr4Req.appAttr(..)' failed.");
	 }
 }
 //---------------------------------------------------------------------------------------------------------------------
 public void appAttrRetr(RsltXMLNode p_aNode
                         ,String p_AttrName,String p_AttrParamName
                         ,String p_AttrDBName,String p_SrcUID) 
 {//if a UID is given retrieve the attribute from the database, else from the request parameter
	 if (isOK())
	 {
	  RsltString val;
	  // p_SrcUID must not be null.
	  if (p_SrcUID.length()>0) 
	  {//retrieve the attribute from DB
	   val=m_xDB.getAttrVal(p_SrcUID,p_AttrDBName);
	  }
	  else val=m_SRT.getVal(p_AttrParamName);
    if (checkRslt(val)==false)
    {
	   setInError("DocBldr4Req.appAttrRetr(): "
		           +"Failed to retrieve '"+p_AttrName+"' ('"+p_AttrParamName+" ', '"
		           +p_AttrDBName+"', UID: '"+p_SrcUID+"').");
    }
    else
    {
     String str=val.getString();	 
     str=SFormatter.encodeHTML(str);
     // An empty value adds no attribute at all, unlike appAttr, which adds an empty one.
     if (str.length()>0) 
     {
      p_aNode.addAttribute(p_AttrName,str);
     }   
    }
	 }
 }
 //---------------------------------------------------------------------------------------------------------------------
 public void appDateTime(RsltXMLNode p_aNode,String p_DateName, String p_TimeName,String p_AttrName,boolean p_bTolerant ) 
 {
	 String dt="";
	 if (isOK())
	 {	 
	  RsltString val=m_SRT.getVal(p_DateName);
	  if (checkRslt(val,p_bTolerant)==false)
	  {
	   setInError("DocBldr4Req.appAttr(): "
		           +"Failed to retrieve '"+p_DateName+"'.");
	  }
	  else
	  {
	   // Date and time are joined with a "T" separator, so date D and time H give the attribute D
	   // + "T" + H; if the time lookup fails, nothing is added.
	   dt=val.getString()+"T";
	   val=m_SRT.getVal(p_TimeName);
	   if (checkRslt(val,p_bTolerant)==false)
	   {
	    setInError("DocBldr4Req.appAttr(): "
		            +"Failed to retrieve '"+p_TimeName+"'.");
	   }
	   else
	   {
	    dt+=val.getString();
	    p_aNode.addAttribute(p_AttrName,SFormatter.encodeHTML(dt));
	  	 checkRslt(p_aNode);
	   }
	  }
	  if (notOK()) addRsltAddInfo("'DocBldr4Req.appDateTime(..)' failed.");
	 }
 }
 //---------------------------------------------------------------------------------------------------------------------
 public Rslt appExistFiles(RsltXMLNode p_aNode)
 {
  Rslt res=appExistNodes(p_aNode,"FileUpload");
  if (res.notOK())  res.addRsltAddFailInfo("DocBldr4Req","appExistFiles","","");
  return res;
 }
 //---------------------------------------------------------------------------------------------------------------------
 public Rslt appExistFix(RsltXMLNode p_aNode)
 {
  Rslt res=appExistNodes(p_aNode,"RefFix");
  if (res.notOK()) res.addRsltAddFailInfo("DocBldr4Req","appExistFix","","");
  return res;
 }
 //---------------------------------------------------------------------------------------------------------------------
 public Rslt appExistLogs(RsltXMLNode p_aNode)
 {
  // ProcLog entries are read only after all LogEntry entries succeeded, and they are appended
  // after them.
  Rslt res=appExistNodes(p_aNode,"LogEntry");
  if (res.isOK()) res=appExistNodes(p_aNode,"ProcLog");  
  return res;
 }
 //---------------------------------------------------------------------------------------------------------------------
 public Rslt appExistNodes(RsltXMLNode p_aNode,String p_NodeTag )
 {
  // Starts OK, so a node without a UID returns success with nothing appended.
  Rslt res=new Rslt(true); 
	 
  RsltString UID=p_aNode.getAttrVal("UID");
  String sUID=UID.getString();
	 if (sUID.length()>0) 
	 {//document saved before 
    // Looks up the UIDs of stored nodes tagged p_NodeTag whose parent is this document.
    SetList nodeLst=m_xDB.getUIDLstByParent(p_NodeTag, sUID);
    if (res.checkRslt(nodeLst,true))
    { //append them to the document tree
     int x=nodeLst.size();
     for(int i=0;i<x;i++)
     {
      // Each child is loaded whole; one that fails to load is skipped, its failure stays in res,
      // and the loop goes on with the rest.
      XMLDBNode subtree=m_xDB.getXMLsubTree(nodeLst.getString(i));
      if (res.checkRslt(subtree)) p_aNode.appNode(subtree);
     }
    }
   // The node's own status is folded in last, so an error raised by appNode also fails the result.
   if (res.checkRslt(p_aNode)==false) res.addRsltAddInfo("'DocBldr4Req.appExistFiles(..)' failed.");
	 }
	 return res;
 }
 //---------------------------------------------------------------------------------------------------------------------
 public void appNodeByUIDfromReq(String p_ParamName,RsltXMLNode p_Node)
 {
	 if (isOK())
	 {	 
	  // The parameter holds the UID of the stored node under which p_Node is attached.
	  RsltString val=m_SRT.getVal(p_ParamName);
	  if (checkRslt(val)==false)
	  {
	   setInError("DocBldr4Req.appAttr(): "
		           +"Failed to retrieve '"+p_ParamName+"'.");
	  }
	  else
	  {
   	// The return value is not inspected; success is judged from m_xDB's status on the next line.
   	m_xDB.appSubTree(val.getString(),p_Node,true);
	   checkRslt(m_xDB);
	  }
	  if (notOK()) addRsltAddInfo("'DocBldr4Req.appNodeByUIDfromReq(..)' failed.");
	 }
 }
//----------------------------------------------------------------------------------------------------------------------------------
 public RsltXMLNode appTxtNode(RsltXMLNode p_aNode,String p_ParamName, boolean p_bTolerant) 
 {
	 RsltXMLNode tNode=appTxtNode(p_aNode, p_ParamName, p_ParamName, p_bTolerant); 
	 return tNode;
 }
//----------------------------------------------------------------------------------------------------------------------------------
 public RsltXMLNode appTxtNode(RsltXMLNode p_aNode,String p_ParamName,String p_NodeName,boolean p_bTolerant) 
 {
  // Starts as an empty node, so a builder that is already in error returns it without content and
  // without a copied status.
  RsltXMLNode tNode=new RsltXMLNode(); 
	 if (isOK())
	 {	
	  RsltString val=m_SRT.getVal(p_ParamName);
	  if (checkRslt(val,p_bTolerant)==false)
	  {
	   setInError("Failed to retrieve '"+p_ParamName+"'."); 
	  }
	  else
	  {
	   String txt=SFormatter.encodeHTML(val.getString()); 
	 	 tNode= p_aNode.appTxtNode(p_NodeName, txt);
  	 checkRslt(p_aNode);
	  }	 
   if (notOK())
   {
    addRsltAddInfo("'DocBldr4Req.appTxtNode(..)' failed.");
    // The failure is copied onto the returned node, so a caller that checks only the node still
    // sees it.
    tNode.setRsltStat(this);
   }
	 }
	 return tNode;
 }
//-----------------------------------------------------------------------
 private RsltXMLNode createAppFileNode(String p_Author
                                      ,String p_DateTime
                                      ,String p_SrcPath
                                      ,String p_Name
                                      ,String p_ContentType
                                      ,String p_Desc
                                      ,String p_ExtID
                                      ,String p_ExtDT
                                      ,byte[] p_Content
                                      ,String p_TrgtPth
                                      )
 {
	// The element name FileUpload is what appExistFiles later searches for.
	RsltXMLNode node=new RsltXMLNode("FileUpload");
 try 
 {
	// Name keeps the original name HTML-encoded, while TName holds the sanitized form used on
	// disk.
	String nName=encFileName(p_Name);
  // A fresh UID names both the node and its storage directory; if none is issued the node fails
  // and nothing is written.
  RsltString UID=m_xDB.newUID();
  if (node.checkRslt(UID))
	 {
	  node.addUID(UID.getString());
	  node.addAttribute("Author", p_Author);
	  node.addAttribute("ContentType",p_ContentType);
	  node.addAttribute("DateTime",p_DateTime);
	  node.addAttribute("Name", SFormatter.encodeHTML(p_Name));
	  node.addAttribute("TName", nName);//converted file name
	  if (p_ExtID.length()>0) node.addAttribute("ExtID",p_ExtID);
	  if (p_ExtDT.length()>0) node.addAttribute("ExtDT",p_ExtDT);
	  node.addAttribute("Path", SFormatter.encodeHTML(p_SrcPath));
   node.appTxtNode("Desc",SFormatter.encodeHTML(p_Desc));
  }
  if (node.isOK())
  {
	  // With target /srv/app/uploads/, UID U1 and name "a b.txt", the directory is
	  // /srv/app/uploads/U1/ and the file path /srv/app/uploads/U1//a_b.txt.
	  String nPth=p_TrgtPth+UID.getString()+"/";
	  //////--------------------------------------------
  // create a directory at the upload path with this UID
  // and store the file under this dir
  //////--------------------------------------------
	  File file=new File(nPth);//create the directory
   file.mkdir();
   //--------------------------------------------
   file=new File(nPth+"/"+nName);
   file.createNewFile(); 
   // try-with-resources closes the stream even when write throws; the exception then reaches the
   // catch below.
   try (FileOutputStream fos = new FileOutputStream(file)) {
    fos.write(p_Content);
   }
  }//no else needed
 }
 catch (Exception excp)
 {
  // Any exception, including I/O errors while creating the file, becomes the node's status instead
  // of propagating.
  node.setRsltByExcp(excp);
 }
 if (node.notOK()) 
 {
	 node.addRsltAddInfo("'DocBldr4Req.appFile(..)' at '"+p_TrgtPth+"' failed.");
 }
 return node;
 }
//-------------------------------------------------
public Rslt deleteFile(String p_FileUID)
{
 Rslt res=new Rslt(true); 
 
 try
 {
  // The database entry goes first; the files are touched only when that result and m_xDB's status
  // are OK, so a failed delete leaves the files in place.
  res=m_xDB.deleteNode(p_FileUID) ;
  if (res.checkRslt(m_xDB)) 
  {
   // m_UplPth already ends in a delimiter, so this names the UID directory made by
   // createAppFileNode.
   File file=new File(m_UplPth+p_FileUID);
   File[] files=file.listFiles();//the stored file first: a directory that holds one is not deleted
   for (int i=0; files!=null && i<files.length; i++) files[i].delete();
   file.delete();
  }//no else needed
 }//try
 catch (Exception excp)
 {
  res.setRsltByExcp(excp);
  res.addRsltAddInfo("'com.piQa.QNservices.DocBldr4Req.deleteFile(...)' failed.");
 }
 return res;
}
//----------------------------------------------------------------------------------------------------------------------------------
 private String encFileName(String p_FName)
 {
	 // replaces characters not suited for file names
	 String res=p_FName;
	 // Each listed character becomes an underscore, for example "my file?.pdf" becomes
	 // "my_file_.pdf"; every replace works on the result of the previous one.
	 res=res.replace("%","_");
	 res=res.replace(" ","_");
	 res=res.replace("+","_");
	 res=res.replace("?","_");
	 res=res.replace("\"","_");
	 res=res.replace("#","_");
	 res=res.replace("&","_");
	 res=res.replace("'","_");
	 res=res.replace("/","_");
	 res=res.replace("<","_");
	 res=res.replace("=","_");
	 res=res.replace(">","_");
	 res=res.replace("[","_");
	 res=res.replace("\\","_");
	 res=res.replace("]","_");
	 res=res.replace("^","_");
	 res=res.replace("{","_");
	 res=res.replace("|","_");
	 res=res.replace("}","_");
	 res=res.replace("~","_");
	 //--------------------------------------------------------------------------
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","_");
	 //----------------------------------------------------------------------------------------------------------------
	 res=res.replace("\ufffd","A");
	 res=res.replace("\ufffd","A");
	 res=res.replace("\ufffd","A");
	 res=res.replace("\ufffd","A");
	 res=res.replace("\ufffd","Ae");
	 res=res.replace("\ufffd","A");
	 res=res.replace("\ufffd","AE");
	 res=res.replace("\ufffd","C");
	 res=res.replace("\ufffd","E");
	 res=res.replace("\ufffd","E");
	 res=res.replace("\ufffd","E");
	 res=res.replace("\ufffd","E");
	 res=res.replace("\ufffd","I");
	 res=res.replace("\ufffd","I");
	 res=res.replace("\ufffd","I");
	 res=res.replace("\ufffd","I");
	 res=res.replace("\ufffd","D");
	 res=res.replace("\ufffd","N");
	 res=res.replace("\ufffd","O");
	 res=res.replace("\ufffd","O");
	 res=res.replace("\ufffd","O");
	 res=res.replace("\ufffd","O");
	 res=res.replace("\ufffd","Oe");
	 res=res.replace("\ufffd","x");
	 res=res.replace("\ufffd","O");
	 res=res.replace("\ufffd","U");
	 res=res.replace("\ufffd","U");
	 res=res.replace("\ufffd","U");
	 res=res.replace("\ufffd","Ue");
	 res=res.replace("\ufffd","Y");
	 res=res.replace("\ufffd","_");
	 //----------------------------------------------------------------------------------------------------------------
	 res=res.replace("\ufffd","ss");
	 res=res.replace("\ufffd","a");
	 res=res.replace("\ufffd","a");
	 res=res.replace("\ufffd","a");
	 res=res.replace("\ufffd","a");
	 res=res.replace("\ufffd","ae");
	 res=res.replace("\ufffd","a");
	 res=res.replace("\ufffd","ae");
	 res=res.replace("\ufffd","c");
	 res=res.replace("\ufffd","e");
	 res=res.replace("\ufffd","e");
	 res=res.replace("\ufffd","e");
	 res=res.replace("\ufffd","e");
	 res=res.replace("\ufffd","i");
	 res=res.replace("\ufffd","i");
	 res=res.replace("\ufffd","i");
	 res=res.replace("\ufffd","i");
	 res=res.replace("\ufffd","o");
	 res=res.replace("\ufffd","n");
	 res=res.replace("\ufffd","o");
	 res=res.replace("\ufffd","o");
	 res=res.replace("\ufffd","o");
	 res=res.replace("\ufffd","o");
	 res=res.replace("\ufffd","oe");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","o");
	 res=res.replace("\ufffd","u");
	 res=res.replace("\ufffd","u");
	 res=res.replace("\ufffd","u");
	 res=res.replace("\ufffd","ue");
	 res=res.replace("\ufffd","y");
	 res=res.replace("\ufffd","_");
	 res=res.replace("\ufffd","y");
	 return res;
 }
 //-------------------------------------------
 public String getVal(String p_Name)
 {
  // Any failure status of the lookup is dropped; only the string is returned.
  RsltString rVal=m_SRT.getVal(p_Name);
  String val=rVal.getString();
  return val;
 }
 //------------val for HTML input
 public String getVal4Inp(String p_Name)
 {
  String val=getVal(p_Name);
  // Encoded for use inside an HTML input value, unlike the encodeHTML used when building nodes.
  val=SFormatter.encode4InpHTML(val);
  return val;
 }
 //-------------------------------------------
 public boolean hasVal(String p_Name)
 {
  return m_SRT.hasVal(p_Name);
 }
 //------------------------------------------------
 private void initMe(SrvltReqTools p_SRT,String p_FilePath) 
 {
	 m_SRT=p_SRT;
   // Real path of the web application for ".", for example /srv/app/. ; the trailing dot is
   // dropped, leaving /srv/app/.
   String pth=m_SRT.m_Req.getSession().getServletContext().getRealPath(".");
   if (pth.endsWith(".")) pth=pth.substring(0, pth.length()-1);//remove "."
   // The separator found last decides the delimiter, so both backslash and slash paths work; with
   // neither present "/" is used.
   int p1=pth.lastIndexOf("\\");
   int p2=pth.lastIndexOf("/");
   String delim=(p1>p2)?"\\":"/";
   p1=pth.lastIndexOf(delim);
 	 // The delimiter is added only if the path does not already end in it: /srv/app/ stays,
 	 // /srv/app becomes /srv/app/; with p_FilePath "uploads" the root is /srv/app/uploads/.
 	 if (p1<pth.length()-1) 
 	 {
 	  pth+=delim;
   } 
 	 m_UplPth=pth+p_FilePath+delim;
 }
 //-------------------------------------------
 private class prepAppFileRes 
 {
	 /**
	  * Node and name travel together because addAppFile returns the name even when the node fails.
	  */
	 public RsltXMLNode  m_FNode;
  public RsltString   m_FName;
 }
 //----------------------------------------------------------------------------------------------------------------------------------
 private prepAppFileRes prepAppFileNode(String p_Author
                                       ,String p_FileDescFldName
                                       ,String p_DateTime
                                       ,String p_ExtID
                                       ,String p_ExtDT
                                       )
 {
  RsltString fName=new RsltString();
  RsltXMLNode fNode=new RsltXMLNode();
  prepAppFileRes pafRes=new prepAppFileRes();
  try
  {     
	  // Not multipart and no pending item are both reported as NOT_FOUND, which storeFile treats
	  // as nothing to store.
	  if (m_SRT.isMulti()==false)
	  {
	   fNode.addRsltAddInfo("Request is not multipart");
	   fNode.setRsltStat(RsltStatVal.NOT_FOUND);
	  }
	  else
	  if (m_SRT.m_LstFItem.isEmpty())
	  {
	   fNode.addRsltAddInfo("No FileItem available.");
	   fNode.setRsltStat(RsltStatVal.NOT_FOUND);
	  }
	  else
	  {
	   // Only the first pending item is handled per call; it is removed below, so the next call
	   // takes the following one.
	   FileItem fi = m_SRT.m_LstFItem.get(0);
	   String  fileNamePth = fi.getName();
	   fileNamePth=SFormatter.conv2UTF8(fileNamePth);
	   // The client name may hold a path with either separator: "C:\docs\a.pdf" gives path
	   // "C:\docs\" and name "a.pdf"; with no separator pos is -1, the path is empty and the whole
	   // value is the name.
	   int  p1=fileNamePth.lastIndexOf("\\");
    int  p2=fileNamePth.lastIndexOf("/");
    int pos=(p1>p2)?p1:p2;
    String pth=fileNamePth.substring(0,pos+1);
    String name=fileNamePth.substring(pos+1);
    // An empty name counts as NOT_FOUND rather than as an error.
    if (1>name.length())
    {
	    fNode.addRsltAddInfo("No file name found for appended file.");
     fNode.setRsltStat(RsltStatVal.NOT_FOUND);
    }
    else
     {
    	fName.setString(name);
     String contentType = fi.getContentType();
     RsltString val=m_SRT.getVal(p_FileDescFldName);
     String desc=val.getString();
     // Writes the bytes under m_UplPth before the node ever reaches the database.
     fNode=createAppFileNode(p_Author,p_DateTime
                             ,pth,name,contentType,desc
                             ,p_ExtID,p_ExtDT,fi.get(), m_UplPth);//stored on disk
      }
	   // Runs whether or not a name was found, so a nameless item does not block the items after
	   // it.
	   fi.delete();//release the processed upload item
	   m_SRT.m_LstFItem.remove(0);	   
    }		        
  }
  catch (Exception excp)
  {
   fNode.setRsltByExcp(excp);
  }  
  if (fNode.notOK(true)) fNode.addRsltAddInfo("'DocBldr4Req.prepAppFileNode(..)' failed.");
  
  pafRes.m_FNode=fNode;
  // The name's status mirrors the node's, so addAppFile can report through the name alone.
  fName.setRsltStat(fNode);
  pafRes.m_FName=fName;
  return pafRes;
 }
 //---------------------------------------------------------------------------
 public RsltString  save2DB(RsltXMLDoc p_xDoc)
 {
  // Imports the whole document; the returned string is taken as the new document's UID.
  RsltString UID=m_xDB.importXML(p_xDoc.m_xDoc);
  if (UID.notOK()) UID.addRsltAddInfo("'DocBldr4Req.save2DB(..)' failed.");
  return UID;
 }
 //-------------------------------------
 public Rslt storeFile(RsltXMLNode p_Node,String p_Author
                      ,String p_FileDescFldName,String p_DateTime
                      )
 {
	 Rslt res=new Rslt(true);
	 // Empty ExtID and ExtDT mean createAppFileNode adds neither attribute.
	 prepAppFileRes pafRes=prepAppFileNode(p_Author,p_FileDescFldName
		                                    ,p_DateTime,"","");
	 // Copying the node status first lets NOT_FOUND skip quietly: the caller gets that status with
	 // no failure text and p_Node stays unchanged.
	 res.checkRslt(pafRes.m_FNode);
  if (res.isInStat(RsltStatVal.NOT_FOUND)==false)
  {
   if (res.checkRslt(pafRes.m_FNode))
   {
	   p_Node.appNode(pafRes.m_FNode);
   }
   else res.addRsltAddInfo("'DocBldr4Req.storeFile(..)' failed.");  
  }	
	 return res;
 }
 
}//class DocBldr4Req

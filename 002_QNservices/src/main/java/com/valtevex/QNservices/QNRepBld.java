/*
 * Builds a report document on DocBldr4Req and saves it. getAppFileData turns each FileUpload node
 * of the loaded XML document into a seven-column row. save2DB may assign a ticket number, stores
 * the file entry and then saves the document through the parent class. Both methods need
 * m_XDocIsInit to be true; otherwise they return an error result.
 */
package com.valtevex.QNservices;

import com.valtevex.Basics.BTools;
import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltString;
import com.valtevex.Basics.RsltTable;
import com.valtevex.DBacc.DBacc2;
import com.valtevex.XMLBasics.RsltXMLDoc;
import com.valtevex.XMLBasics.RsltXMLNode;
import com.valtevex.XMLBasics.RsltXMLNodeLst;
import com.valtevex.XMLDB.XMLDB;

public class QNRepBld extends DocBldr4Req { 
    // Extension of the 'DocBldr4Req' class.
   
    public QNRepBld (DBacc2 p_DBacc, SrvltReqTools p_SRT , String p_FilePath , String p_DocType) {
        // The flags start false, so nothing counts as loaded or ready until the code sets them. A
        // failed parent setup is tagged "1" here and "2" in the other constructor, which shows
        // which constructor failed.
        super(p_DBacc,p_SRT,p_FilePath,p_DocType);
        m_bIsNewReady=false;
        m_bTolerant=false;
        m_XDocIsInit=false;
        if (notOK()) 
            addRsltAddFailInfo ("QNRepBld" ,"QNRepBld","1","");
        }
     
    public QNRepBld (XMLDB p_xDB, SrvltReqTools p_SRT , String p_FilePath , String p_DocType) {
        super(p_xDB,p_SRT,p_FilePath, p_DocType);
        m_bIsNewReady=false;
        m_bTolerant=false;
        m_XDocIsInit=false;
        if (notOK()) 
            addRsltAddFailInfo ("QNRepBld" ,"QNRepBld","2","");
        }

    public RsltTable getAppFileData () {
        // Returns the table with FileUpload data
        RsltTable rTbl = new RsltTable (7);
        if (!m_XDocIsInit) 
            rTbl.setInError("m_xDoc not init.");
        else {
            rTbl.setOK();
            RsltXMLNode tNode = m_xDoc.getTopNode();
            if (rTbl.checkRslt(tNode)) {
                RsltXMLNodeLst nodeLst = tNode.getSubNodes("FileUpload");
                if (rTbl.checkRslt(nodeLst)) {
                    int x=nodeLst.size();
                    for (int i=0; i < x; i++) {
                        // Column order is UID, ContentType, DateTime, Name, Path, TName, and then
                        // the text of the Desc sub-node.
                        String [] row = new String[7];
                        RsltXMLNode aNode=nodeLst.getNode(i);
                        RsltString val = aNode.getAttrVal("UID");
                        row[0]=val.getString();
                        val=aNode.getAttrVal("ContentType");
                        row[1]=val.getString();
                        val=aNode.getAttrVal("DateTime");
                        row[2]=val.getString();
                        val=aNode.getAttrVal("Name");
                            row[3]=val.getString();
                        val=aNode.getAttrVal("Path");
                        row[4]=val.getString();
                        val=aNode.getAttrVal("TName");
                        row[5]=val.getString();
                        val=aNode.getSubNodeVal("Desc");
                        row[6]=val.getString();
                        rTbl.add(row);
                        }
                    }
                }
            }
         // Runs on every path, so an uninitialised document also gets the failure note added.
         if (!checkRslt(rTbl,true)) 
            addRsltAddInfo("'QNRepBld.getAppFile(..)' failed.");
        return rTbl;
        } 

    public String getTicket () {
        return m_TicketNum;
        }

    /**
     * Returns the saved document's UID result, or an error result; exceptions are caught and never
     * thrown. With p_wTicket true, an existing Ticket attribute is reused; otherwise the next
     * PRCount counter value is written to the node.
     */
    public RsltString save2DB(String p_Author, boolean p_IsDraft, boolean p_wTicket) {
        // if p_wTicket==true and Ticket not already available set Ticket number
        RsltString UID = new RsltString(true);
        // Resets both flags on each call, so they only describe the latest save.
        m_bIsNewReady=false;
        m_bTolerant=false;
        try {
            if (!m_XDocIsInit) 
                UID.setInError("m_xDoc not init.");
                else {
                RsltXMLNode node = m_xDoc.getTopNode();
                String dateTime = BTools.getNowISODateTimeSec();
                // A draft save sets m_bTolerant for the rest of this call.
                if (p_IsDraft)
                    m_bTolerant=true;
                Rslt res;
                if (p_wTicket) {
                    RsltString ticket = node.getAttrVal("Ticket");
                    if (ticket.getString().length()>0) {
                        m_TicketNum = ticket.getString();
                        } else {
                        ticket = m_xDB.m_DB.getIncrCounter("Counters", "PRCount");
                        if (UID.checkRslt(ticket)) {
                            m_TicketNum = ticket.getString();
                            node.addAttribute("Ticket", m_TicketNum);
                            // Marks that this call created a new ticket, not reused one.
                            m_bIsNewReady=true;
                            }
                        }
                    }
                res = storeFile(node, p_Author, "FileDesc", dateTime);
                // The parent save runs only if storeFile's result is accepted and UID is still OK;
                // its result then replaces UID.
                if (UID.checkRslt(res,true) && UID.isOK()) {
                    UID = super.save2DB(m_xDoc); 
                    }
                }
           } catch (Exception excp) {
             UID.setRsltByExcp(excp);
           }
        if (UID.notOK())
            UID.addRsltAddFailInfo ("QNRepBld" ,"save2DB","","");
        return UID;
        }
  
    protected boolean m_bIsNewReady, m_bTolerant, m_XDocIsInit;
    protected RsltXMLDoc    m_xDoc; 
    /**
     * Stays empty until a save2DB call with p_wTicket true reads or creates a ticket.
     */
    private String   m_TicketNum = "";
    }

package com.valtevex.QNservices;

import com.valtevex.Basics.Rslt;
import com.valtevex.Basics.RsltString;
import com.valtevex.DBacc.DBacc2;
import com.valtevex.XMLBasics.RsltXMLNode;
import com.valtevex.XMLBasics.RsltXMLNodeLst;
import com.valtevex.XMLDB.XMLDBNode;

import java.io.File;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Wraps one XML document loaded by UID in the constructor; a failed load does not throw but is
 * kept in this object's status.
 */
public class QNDoc extends QNxDBbridge
{
    XMLDBNode   m_xNode; // node to the entire document
    
    public QNDoc( DBacc2 p_DBacc, String p_UID )
    {
        super( p_DBacc );
        setRsltStat( loadXDoc( p_UID ) );
    }
    /******************** injectNode *******************
    * Appends a text node to the document node.
    * @param p_NodeName name of node to be appended to the node
    * @param p_Val Text of node to be created 
    * @return node created
    **/
    public RsltXMLNode injectNode( String p_NodeName, String p_Val )
    {
        RsltXMLNode node;
        // Without a loaded document a default node is returned rather than null, so callers must
        // check its status.
        if( m_xNode != null && m_xNode.isOK() )
            node =  m_xNode.appTxtNode( p_NodeName, p_Val );
        else
            node = new RsltXMLNode();
        return node;
    }
    /******************** loadXDoc *******************
    * Loads document by uid
    * @param p_UID UID of document
    * @return Rslt with status
    **/
    public Rslt loadXDoc( String p_UID )
    {
        Rslt res = new Rslt(true);
        // If the database handle is not OK, m_xNode keeps whatever it held before.
        if( res.checkRslt( m_xDB ) )
        {
            m_xNode =  m_xDB.getXMLsubTree( p_UID );
            res.checkRslt( m_xNode );
        }
        return res;
    }
    /******************** updateTRRef *******************
    * Inserts current status as attribute to all RefProbRep
    * nodes
    * @return Status Rslt
    **/
    public Rslt updateTRRef()
    {
        Rslt res = new Rslt(true);
        // This object's status comes from the constructor load only; later loadXDoc calls return
        // their status without changing it.
        if( res.checkRslt( this ) == false ) return res;
        RsltXMLNodeLst rNLst = m_xNode.getSubNodes( QNDefs.c_NodeRefProbRep );
        int x = rNLst.size();
        for( int i = 0; i < x; i++ )
        {
            RsltXMLNode aNode = rNLst.getNode( i );
            RsltString val = aNode.getAttrVal( QNDefs.c_AttrRefUID );
            String uid = val.getString();
            val = m_xDB.getAttrVal(uid , QNDefs.c_AttrProbStat );
            // A failed lookup leaves that node without the attribute, and the loop still goes on
            // with the rest.
            if( res.checkRslt( val ) ) aNode.addAttribute(QNDefs.c_AttrProbStat, val.getString() );
        }
        
        return res;
    }
    /******************** viewXDoc *******************
    * Converts internal XML node to HTML using XSLT script
    * stored in file
    * @param p_XSLTname XSLT script file name (including path)
    * @param p_Resp HTTP servlet response to where result is written
    * @return Rslt with status
    **/
    public Rslt viewXDoc( String p_XSLTname, HttpServletResponse p_Resp )
    {
        Rslt res = new Rslt(true);
        
        try
        {
            if( res.checkRslt( m_xNode ) )
            {
                // A relative path resolves against the JVM working directory.
                File xslFile = new File( p_XSLTname );
                StreamSource styleSrc = new StreamSource( xslFile ); 
                res.addRsltAddInfo( "XSLT File: '" + p_XSLTname + "'" );
                // Exceptions from here and from the transform are returned as status, not thrown.
                PrintWriter writ = p_Resp.getWriter();
                StreamResult outStream = new StreamResult( writ );
                Rslt rslt = m_xNode.m_RxDoc.transform( styleSrc, outStream ); 
                res.setRsltStat( rslt );
            }
        }
        catch(Exception exc)
        {
            res.setRsltByExcp( exc );
        }

        return res;
    }
}

/*
 * Test servlet that writes back what it received. GET shows a trace string and the escaped query
 * string. POST also lists every request header with its values, the content type and length both
 * as raw headers and from the request API, and the body read line by line. The trace field is
 * reset in service and extended by the doGet or doPost that service dispatches to, so each page
 * shows which path the request took.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* Servlet test.
*/
public class TstSrvl extends HttpServlet
  {
    static final long serialVersionUID = 61940008L;

    /**
     * One value for the whole servlet instance, shared by all requests; only service and the two
     * do methods touch it.
     */
    private String trace;


    /**
     * Synchronized so that resetting trace and the dispatch to doGet or doPost, which append to
     * it, run for one request at a time. Without the lock, concurrent requests would interleave
     * their trace text.
     */
    @Override protected synchronized void service( HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
      {
        trace = "Service;";
        super.service( req, resp);
      }

    @Override public void doGet( HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException, javax.servlet.ServletException 
      {
        trace += " doGet;";
        resp.setContentType( "text/html");
        PrintWriter out = resp.getWriter();

        out.println( "<html>");
        out.println( "<head>");

        String title = "Servlet Test";
        out.println( "<title>" + title + "</title>");
        out.println( "</head>");
        out.println( "<body bgcolor=\"white\">");

        out.println( "<h1>" + title + "</h1>");
        // Shows "Service; doGet;" for a plain GET, because service reset the field just before
        // dispatching.
        out.println( "<p>'" + trace + "'</p>");
        
        String line = req.getQueryString();
        // getQueryString returns null when the URL has no query, which escHtml renders as the text
        // null.
        out.println( "<p>'" + escHtml( line) + "'</p>");

        out.println( "</body>");
        out.println( "</html>");
      }

    @Override public void doPost( HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException, javax.servlet.ServletException 
      {
        trace += " doPost;";
        resp.setContentType( "text/html");
        PrintWriter out = resp.getWriter();

        out.println( "<html>");
        out.println( "<head>");

        String title = "Servlet Test(Post)";
        out.println( "<title>" + title + "</title>");
        out.println( "</head>");
        out.println( "<body bgcolor=\"white\">");

        out.println( "<h1>" + title + "</h1>");
        out.println( "<p>'" + trace + "'</p>");
        
        String line = req.getQueryString();
        out.println( "<p>Query: '" + escHtml( line) + "'</p>");

        // Raw header strings are kept next to the parsed values from getContentType and
        // getContentLength so the page can show both; getContentLength gives -1 when the length is
        // unknown.
        String type1 = req.getHeader( "Content-Type");

        String len = req.getHeader( "Content-Length");

        String type2 = req.getContentType();

        int len2 = req.getContentLength();

        Enumeration hNames = req.getHeaderNames();

        // Each header name is printed followed by its values, one per "- " line, inside a pre
        // block so the line breaks are kept.
        out.println( "<pre>");
        do
          {
            String name = hNames.nextElement().toString();
            out.println( escHtml( name));
            Enumeration hVals = req.getHeaders( name);
            while( hVals.hasMoreElements())
              {
                out.println( "- " + escHtml( String.valueOf( hVals.nextElement())));
              }
          } 
        while( hNames.hasMoreElements());
        out.println( "</pre>");


        out.println( "<p>Type1: '" + escHtml( type1) + "'</p>");

        out.println( "<p>Type2: '" + escHtml( type2) + "'</p>");

        out.println( "<p>Len: '" + escHtml( len) + "'</p>");

        out.println( "<p>Len: '" + len2 + "'</p>");


        out.println( "<p>data</p>");
        out.println( "<pre>");
        byte [] buf = new byte [80];
        ServletInputStream input = req.getInputStream();
        int n;
        // readLine fills at most 80 bytes and returns the count read, or -1 at end of stream. A
        // line longer than 80 bytes comes back over several reads and is printed as several lines.
        do
          {
            n = input.readLine( buf, 0, 80);
            if( n > 0) 
              {
                int dataLen = n;
                // Strips a trailing LF, then a CR before it. For "abc\r\n", n is 5, dataLen drops
                // to 4 and then 3, and 'abc' is printed.
                if( dataLen > 0 && buf[ dataLen - 1] == '\n') dataLen--;
                if( dataLen > 0 && buf[ dataLen - 1] == '\r') dataLen--;
                line = "'";
                // The bytes are decoded with the platform default charset.
                line += escHtml( new String( buf, 0, dataLen)); // chop trailing CR/LF
                line += "'";
                out.println( line);
              }
          }
        while( n > 0);
        out.println( "");
        out.println( "</pre>");
        out.println( "<p>data end</p>");

        out.println( "</body>");
        out.println( "</html>");
      }

    /**
     * Maps <, >, &, double quote and apostrophe to entities and copies every other character; null
     * becomes the text null.
     */
    private static String escHtml( String s)
      {
        if( s == null) return "null";
        StringBuilder sb = new StringBuilder( s.length());
        for( int i = 0; i < s.length(); i++)
          {
            char c = s.charAt( i);
            switch( c)
              {
                case '<': sb.append( "&lt;"); break;
                case '>': sb.append( "&gt;"); break;
                case '&': sb.append( "&amp;"); break;
                case '"': sb.append( "&quot;"); break;
                case '\'': sb.append( "&#39;"); break;
                default: sb.append( c);
              }
          }
        return sb.toString();
      }

  }

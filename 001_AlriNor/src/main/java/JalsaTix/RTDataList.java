/*
 * Loads text files from the web application's "data" directory, located through the servlet
 * context of the request's session. getLst returns every line as a string; getPropLst returns
 * every key=value line as a trimmed two-element pair. Both report through a RsltLst: NOT_FOUND
 * when nothing was collected, OK otherwise, and an exception result plus a message naming the file
 * when resolving, opening or reading fails.
 */
package JalsaTix;

import com.valtevex.Basics.RsltLst;
import com.valtevex.Basics.RsltStatVal;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import javax.servlet.http.HttpServletRequest;

public class RTDataList {
  private HttpServletRequest m_req;
  private String m_dPth;

  public RTDataList(HttpServletRequest p_Req) {
    m_req = p_Req;
    m_dPth = "data";
  }

  public RsltLst<String> getLst(String p_fileName) {
    RsltLst<String> rLst = new RsltLst<String>();
    try {
      // getRealPath gives a platform path; comparing the last backslash and slash positions picks
      // the separator to append, e.g. "C:\app\data" gets a backslash, while a path with neither
      // gets "/". A null path throws at lastIndexOf and lands in the catch below.
      String pth = m_req.getSession().getServletContext().
          getRealPath(m_dPth);
      int p1 = pth.lastIndexOf("\\");
      int p2 = pth.lastIndexOf("/");
      if (p1 > p2) {
        pth += "\\";
      }
      else {
        pth += "/";
      }
      pth += p_fileName;
      FileInputStream fstream = new FileInputStream(pth);
      DataInputStream dis = new DataInputStream(fstream);
      BufferedReader br = new BufferedReader(new InputStreamReader(dis));

      String line = br.readLine();
      while (line != null) {
        rLst.add(line);
        line = br.readLine();
      }
      br.close();
      dis.close();
      fstream.close();
      // An empty file yields NOT_FOUND rather than an empty OK list.
      if (rLst.size() < 1) {
        rLst.setRsltStat(RsltStatVal.NOT_FOUND);
      }
      else {
        rLst.setOK();
      }
    }
    catch (Exception excp) {
      rLst.setRsltByExcp(excp);
      rLst.addRsltAddInfo("'" + p_fileName + "' could not be loaded.");
    }
    return rLst;
  }

  public RsltLst<String[]> getPropLst(String p_fileName) {
    RsltLst<String[]> rLst = new RsltLst<String[]>();
    try {
      String pth = m_req.getSession().getServletContext().
          getRealPath(m_dPth);
      int p1 = pth.lastIndexOf("\\");
      int p2 = pth.lastIndexOf("/");
      if (p1 > p2) {
        pth += "\\";
      }
      else {
        pth += "/";
      }
      pth += p_fileName;
      FileInputStream fstream = new FileInputStream(pth);
      DataInputStream dis = new DataInputStream(fstream);
      BufferedReader br = new BufferedReader(new InputStreamReader(dis));

      String line = br.readLine();
      while (line != null) {
        String[] row = new String[2];
        // Splits at the first "=", so "a = b=c" becomes ["a", "b=c"]; lines without "=" are
        // dropped, and a file holding only such lines ends as NOT_FOUND.
        int p = line.indexOf("=");
        if (p > -1) {
          row[0] = line.substring(0, p).trim();
          row[1] = line.substring(p + 1).trim();
          rLst.add(row);
        }
        line = br.readLine();
      }
      br.close();
      dis.close();
      fstream.close();
      if (rLst.size() < 1) {
        rLst.setRsltStat(RsltStatVal.NOT_FOUND);
      }
      else {
        rLst.setOK();
      }
    }
    catch (Exception excp) {
      rLst.setRsltByExcp(excp);
      rLst.addRsltAddInfo("'" + p_fileName + "' could not be loaded.");
    }
    return rLst;
  }
}

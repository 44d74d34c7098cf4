package JalsaTix;

import javax.servlet.http.HttpServletRequest;

/**
 * Only stores the parent servlet's request. m_Req is public, so callers can read or replace it.
 */
public class SrvltBaseTools {
  /**
   * Parent Servlets's HttpServletRequest
   */
  public HttpServletRequest m_Req;

  /**
   * 
   * @param p_Req -
   *          parent servlet's HttpServletRequest
   */
  public SrvltBaseTools(HttpServletRequest p_Req) {
    m_Req = p_Req;
  }
}

/*
 * Wraps a short document status code and answers yes/no questions about it, each by exact,
 * case-sensitive compareTo against fixed codes. Subclasses override isSub and nextCmmntReq and add
 * their own next* checks on the same field. Every method calls compareTo on m_Stat, so a null
 * status makes each of them throw NullPointerException.
 */
package JalsaTix;

public class QNDocStat {
	/**
	 * Status code read by every check here and in the subclasses; only the constructor assigns it
	 * in this class.
	 */
	protected String m_Stat;
	public QNDocStat(String p_Stat) { m_Stat = p_Stat;}
	public boolean isComReq() {
		boolean isTrue = false;
		isTrue  = (m_Stat.compareTo("cr") == 0);
		return isTrue;
	}
	public boolean isDraft() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("dr") == 0);
		return isTrue;
	}
	public boolean isRespGiv() {
		boolean isTrue = false;
		isTrue  = (m_Stat.compareTo("rg") == 0);
		return isTrue;
	}
	public boolean isNew() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("new") == 0);
		return isTrue;
	}
	public boolean isSub() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("sb") == 0);
		return isTrue;
	}
	public boolean nextBack2Draft() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("sb") == 0);
		return isTrue;
	}
	public boolean nextCmmntReq() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("ev") == 0);
		return isTrue;
	}
	/**
	 * Only the owner may edit a draft: true needs status "dr" and p_isYours; e.g. "dr" with false
	 * gives false.
	 */
	public boolean nextEdit1(boolean p_isYours) {
		boolean isTrue = false;
		isTrue  = (m_Stat.compareTo("dr") == 0);
		isTrue &= p_isYours;
		return isTrue;
	}
	/**
	 * Counterpart of nextEdit1 for documents past draft: any status except "dr" or "cl", again
	 * only when p_isYours holds, so at most one of the two methods is true.
	 */
	public boolean nextEdit2(boolean p_isYours) {
		boolean isTrue = false;
		isTrue  = (m_Stat.compareTo("dr") != 0);
		isTrue &= (m_Stat.compareTo("cl") != 0);
		isTrue &= p_isYours;
		return isTrue;
	}
	public boolean nextEst() {
		boolean isTrue = false;
		isTrue  = (m_Stat.compareTo("ev") == 0);
		isTrue |= (m_Stat.compareTo("rg") == 0);
		isTrue |= (m_Stat.compareTo("es") == 0);
		isTrue |= (m_Stat.compareTo("fx") == 0);
		return isTrue;
	}
	public boolean nextEval() {
		boolean isTrue = false;
		isTrue  = (m_Stat.compareTo("as") == 0);
		isTrue |= (m_Stat.compareTo("rg") == 0);
		return isTrue;
	}
	/**
	 * Accepts the same four codes as nextEst (ev, rg, es, fx), only tested in a different order.
	 */
	public boolean nextFix() {
		boolean isTrue = false;
		isTrue  = (m_Stat.compareTo("ev") == 0);
		isTrue |= (m_Stat.compareTo("rg") == 0);
		isTrue |= (m_Stat.compareTo("fx") == 0);
		isTrue |= (m_Stat.compareTo("es") == 0);
		return isTrue;
	}
	public boolean notClosed() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("cl") != 0);
		return isTrue;
	}
}

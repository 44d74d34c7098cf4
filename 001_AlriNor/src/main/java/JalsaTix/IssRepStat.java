/*
 * Adds transitions to the shared status checks: close from "sh" or "rj", assign from "sb" or "re",
 * and ship only from "fx".
 */
package JalsaTix;

public class IssRepStat extends QNDocStat {
	public IssRepStat(String p_Stat) { super(p_Stat);}
	public boolean nextClose() {
		boolean isTrue = false;
		isTrue |= (m_Stat.compareTo("sh") == 0);
		isTrue |= (m_Stat.compareTo("rj") == 0);
		return isTrue;
	}
	public boolean nextAssgn() {
		boolean isTrue = false;
		isTrue |= (m_Stat.compareTo("sb") == 0);
		isTrue |= (m_Stat.compareTo("re") == 0);
		return isTrue;
	}
	public boolean nextShip() {
		boolean isTrue = false;
		isTrue |= (m_Stat.compareTo("fx") == 0);
		return isTrue;
	}
}

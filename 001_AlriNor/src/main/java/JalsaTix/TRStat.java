/*
 * Extends the shared status checks with assignment, testing, shipping and close transitions.
 * Several methods reuse others, so a change to nextAssgn, nextShip or the inherited nextFix also
 * changes nextRej or nextCmmntReq.
 */
package JalsaTix;

public class TRStat extends QNDocStat {
	public TRStat(String p_Stat) { super(p_Stat);}
	public boolean nextAssgn() {
		boolean isTrue = false;
		if (m_Stat.compareTo("sb") == 0
		 || m_Stat.compareTo("tf") == 0
		 || m_Stat.compareTo("re") == 0)
		isTrue = true;
		return isTrue;
	}
	public boolean nextAssgn4Tst() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("rt") == 0);
		return isTrue;
	}
	public boolean nextClose() {
		boolean isTrue = false;
		isTrue  = (m_Stat.compareTo("ts") == 0);
		isTrue |= (m_Stat.compareTo("rj") == 0);
		return isTrue;
	}
	@Override
	public boolean nextCmmntReq() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("ev") == 0);
		isTrue |= nextShip();
		return isTrue;
	}
	public boolean nextQTst() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("fx") == 0);
		return isTrue;
	}
	public boolean nextRej() {
	  // Combines nextAssgn with the inherited nextFix, giving true for sb, tf, re, ev, rg, fx or
	  // es.
	  boolean isTrue = false;
	  isTrue = nextAssgn();
	  isTrue |= nextFix();
	  return isTrue;
	}
	public boolean nextR4Ship() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("fx") == 0);
		return isTrue;
	}
	public boolean nextShip() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("rs") == 0);
		return isTrue;
	}
	public boolean nextTst() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("at") == 0);
		return isTrue;
	}
	/**
	 * True for the six codes rs, sh, bd, rt, ts and cl; any other status, such as "sb" or "fx",
	 * gives false.
	 */
	public boolean postRS() {
		boolean isTrue = false;
		isTrue  = (m_Stat.compareTo("rs") == 0);
		isTrue |= (m_Stat.compareTo("sh") == 0);
		isTrue |= (m_Stat.compareTo("bd") == 0);
		isTrue |= (m_Stat.compareTo("rt") == 0);
		isTrue |= (m_Stat.compareTo("ts") == 0);
		isTrue |= (m_Stat.compareTo("cl") == 0);
		return isTrue;
	}


}

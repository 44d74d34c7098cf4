/*
 * Status checks whose next* conditions form a chain: "new" allows rDpl and shipping, "rDpl" allows
 * rSysTst, "rSysTst" allows sysTst, "sysTst" allows rProd, and "rProd" allows prod. isSub is
 * overridden so that "new" rather than "sb" counts as submitted.
 */
package JalsaTix;

public class ShpDocStat extends QNDocStat {
	public ShpDocStat(String p_Stat) { super(p_Stat);}
	public boolean isActive() {
		// Active means none of "beta", "prod" or "rj"; any other status, including codes not
		// tested anywhere here, counts as active.
		boolean isTrue = true;
		isTrue    &= (m_Stat.compareTo("beta") != 0);
		isTrue    &= (m_Stat.compareTo("prod") != 0);
		isTrue    &= (m_Stat.compareTo("rj") != 0);
		return isTrue;
	}
	@Override
	public boolean isSub() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("new") == 0);
		return isTrue;
	}
	public boolean nextProd() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("rProd") == 0);
		return isTrue;
	}
	public boolean nextRDpl() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("new") == 0);
		return isTrue;
	}
	public boolean nextRProd() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("sysTst") == 0);
		return isTrue;
	}
	public boolean nextRSysTst() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("rDpl") == 0);
		return isTrue;
	}
	public boolean nextSysTst() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("rSysTst") == 0);
		return isTrue;
	}
	public boolean nextShp() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("new") == 0);
		return isTrue;
	}
}

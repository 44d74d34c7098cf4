/*
 * Adds fix-report rules to the shared status checks: editing stays open unless the status is "cl"
 * or "tf".
 */
package JalsaTix;

public class FixRepStat extends QNDocStat {
	public FixRepStat(String p_Stat) { super(p_Stat);}
	public boolean nextEdit() {
		boolean isTrue = true;
		isTrue    &= (m_Stat.compareTo("cl") != 0);
		isTrue    &= (m_Stat.compareTo("tf") != 0);
		return isTrue;
	}
	public boolean nextSetFixTst() {
		boolean isTrue = true;
		return isTrue;
	}

}

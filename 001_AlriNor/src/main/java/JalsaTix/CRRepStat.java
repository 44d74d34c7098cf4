/*
 * Answers which workflow steps are open for a change-request status held in the inherited m_Stat,
 * each method doing an exact, case-sensitive compareTo match against one or more fixed codes. Read
 * in order, the next* conditions form a chain of codes: new, baEst, baEsted, impEst, impEsted,
 * estSub, chgReq, impIng, sysTst, preShp and then close. Two methods reuse or mirror others, so
 * changing nextChgReq also changes nextImpIng.
 */
package JalsaTix;

public class CRRepStat extends QNDocStat {
	public CRRepStat(String p_Stat) { super(p_Stat);}

	/* (non-Javadoc)
	 * @see JalsaTix.QNDocStat#isSub()
	 */
	@Override
	public boolean isSub() {
		// Overrides the base rule, which looks for "sb", so that here "new" counts as submitted.
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("new") == 0);
		return isTrue;
	}
	public boolean nextAssgn() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("new") == 0);
		return isTrue;
	}
	public boolean nextBaEst() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("new") == 0);
		return isTrue;
	}
	public boolean nextBaEsted() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("baEst") == 0);
		return isTrue;
	}
	public boolean nextChgReq() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("estSub") == 0);
		return isTrue;
	}
	public boolean nextClose() {
		boolean isTrue = false;
		isTrue  = (m_Stat.compareTo("preShp") == 0);
		// The |= keeps either match, so status "rj" allows closing as well as "preShp".
		isTrue |= (m_Stat.compareTo("rj") == 0);
		return isTrue;
	}
	public boolean nextCont() {
		boolean isTrue = false;
		// Accepts the same three codes that notWai rules out, so for any status other than "rj"
		// the two methods give opposite answers.
		isTrue  = (m_Stat.compareTo("baWai") == 0);
		isTrue |= (m_Stat.compareTo("baWaiOrd") == 0);
		isTrue |= (m_Stat.compareTo("postP") == 0);
		return isTrue;
	}
	public boolean nextEstSub() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("impEsted") == 0);
		return isTrue;
	}
	public boolean nextImpEst() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("baEsted") == 0);
		return isTrue;
	}
	public boolean nextImpEsted() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("impEst") == 0);
		return isTrue;
	}
	public boolean nextImpIng() {
		boolean isTrue = false;
		// True for "chgReq" and, by reusing nextChgReq, for "estSub" too; e.g. status "estSub"
		// makes both methods true.
		isTrue  = (m_Stat.compareTo("chgReq") == 0);
		isTrue |= nextChgReq();
		return isTrue;
	}
	public boolean nextPreShp() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("sysTst") == 0);
		return isTrue;
	}
	public boolean nextRej() {
		boolean isTrue = false;
		// Inverted test: every status except "rj" allows this step.
		isTrue = (m_Stat.compareTo("rj") != 0);
		return isTrue;
	}
	public boolean nextSysTst() {
		boolean isTrue = false;
		isTrue = (m_Stat.compareTo("impIng") == 0);
		return isTrue;
	}
	public boolean notWai() {
		// Starts true and each &= clears it on a match, so the result is true only when the status
		// is none of the four codes.
		boolean isTrue = true;
		isTrue    &= (m_Stat.compareTo("baWai") != 0);
		isTrue    &= (m_Stat.compareTo("baWaiOrd") != 0);
		isTrue    &= (m_Stat.compareTo("postP") != 0);
		isTrue    &= (m_Stat.compareTo("rj") != 0);
		return isTrue;
	}
}

/*
 * Adds next-step tests on one status string to the base checks, each an exact code match.
 * nextCmmntReq and nextRej reuse other checks, so editing nextShip, nextAssgn or the inherited
 * nextFix changes them too.
 */
package tools;

public class ProbRepStat
extends QNDocStat {

    public ProbRepStat(String p_Stat)
    {
        super(p_Stat);
    }

public boolean nextClose()
{
boolean isTst = m_Stat.compareTo("ts")==0;
boolean isRj = m_Stat.compareTo("rj")==0;
boolean isTrue = isTst||isRj;
return isTrue;
}

@Override
public boolean nextCmmntReq()
{
// Inherited "ev" rule plus "rs" through nextShip.
boolean isTrue = m_Stat.compareTo("ev")==0;
isTrue |= this.nextShip();
return isTrue;
}

public boolean nextAssgn()
{
boolean isTrue = false;
if( m_Stat.compareTo("sb")==0 ||
    m_Stat.compareTo("tf")==0 ||
    m_Stat.compareTo("re")==0
  )
    {
    isTrue = true;
    }
return isTrue;
}

public boolean nextAssgn4Tst()
{
boolean isTrue = m_Stat.compareTo("rt")==0;
return isTrue;
}

public boolean nextQTst()
{
boolean isTrue = m_Stat.compareTo("fx")==0;
return isTrue;
}

public boolean nextRej()
{
// Union of nextAssgn and the inherited nextFix: true for "sb", "tf", "re", "ev", "rg", "fx" and
// "es".
boolean isTrue = nextAssgn();
isTrue |= nextFix();
return isTrue;
}

public boolean nextR4Ship()
{
boolean isTrue = m_Stat.compareTo("fx")==0;
return isTrue;
}

public boolean nextShip()
{
boolean isTrue = m_Stat.compareTo("rs")==0;
return isTrue;
}

public boolean nextTst()
{
boolean isTrue = m_Stat.compareTo("at")==0;
return isTrue;
}

}

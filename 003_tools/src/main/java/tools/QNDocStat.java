/*
 * Holds one status code string and answers yes/no questions about which steps follow from it, each
 * by exact, case-sensitive compareTo equality against fixed codes. Subclasses read m_Stat directly
 * and add or override checks.
 */
package tools;

public class  QNDocStat {
  /**
   * Set once by the constructor; a null value makes every check throw NullPointerException.
   */
  protected String m_Stat;

public QNDocStat(String p_Stat)
{
m_Stat = p_Stat;
}

public boolean isComReq()
{
if( m_Stat.compareTo("cr")==0 )
     return true;
else
     return false;
}

public boolean isRespGiv()
{
if( m_Stat.compareTo("rg")==0 )
     return true;
else
     return false;
}

public boolean nextCmmntReq()
{
if( m_Stat.compareTo("ev")==0 )
     return true;
else
     return false;
}

public boolean nextBack2Draft()
{
if( m_Stat.compareTo("sb")==0 )
     return true;
else
     return false;
}

public boolean nextEdit()
{
if( m_Stat.compareTo("dr")==0 )
     return true;
else
     return false;
}

public boolean nextEst()
{
boolean isTrue = m_Stat.compareTo("ev")==0;
isTrue |= m_Stat.compareTo("rg")==0;
isTrue |= m_Stat.compareTo("es")==0;
isTrue |= m_Stat.compareTo("fx")==0;
return isTrue;
}

public boolean nextEval()
{
boolean isTrue = m_Stat.compareTo("as")==0;
isTrue |= m_Stat.compareTo("rg")==0;
return isTrue;
}

public boolean nextFix()
{
boolean isTrue = m_Stat.compareTo("ev")==0;
isTrue |= m_Stat.compareTo("rg")==0;
isTrue |= m_Stat.compareTo("fx")==0;
isTrue |= m_Stat.compareTo("es")==0;
return isTrue;
}

public boolean notClosed()
{
// True for any code other than "cl", unknown codes included.
boolean isTrue = m_Stat.compareTo("cl")!=0;
return isTrue;
}

}

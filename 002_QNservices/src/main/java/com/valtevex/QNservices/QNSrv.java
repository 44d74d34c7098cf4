/*
 * Holds version and release-date labels as public, mutable strings.
 */
package com.valtevex.QNservices;

public class QNSrv {

	public String m_Version = "V02.14.004";
	public String m_VersionDate = "2010-05-01";

}

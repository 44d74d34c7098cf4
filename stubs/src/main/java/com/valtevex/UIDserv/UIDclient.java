/*
 * STAND-IN for the maker's UID server client (com.valtevex.UIDserv), which cannot be had.
 * It does the server's work on this machine: each new UID is a random 128-bit value in hex,
 * so it was never given before, also across restarts.
 * As a licence server it always refuses: getLicCnt() grants no licence (count 0).
 */
package com.valtevex.UIDserv;

import com.valtevex.Basics.RsltString;

import java.util.UUID;

public class UIDclient {
	/** Host of the UID server (kept; the stand-in answers locally). */
	private String m_Host;

	public UIDclient(String p_Host) {
		m_Host=p_Host;
	}

	/** @return a new UID, never given before. */
	public RsltString getNewUID() {
		return new RsltString(UUID.randomUUID().toString().replace("-", ""));
	}

	/** @return the number of licences granted: none. */
	public RsltString getLicCnt() {
		return new RsltString("0");
	}
}

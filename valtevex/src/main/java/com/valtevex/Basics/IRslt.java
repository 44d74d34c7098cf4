package com.valtevex.Basics;

import java.util.ArrayList;

/**
 * Result protocol: every result carries a status (see RsltStatVal) and its info lines.
 */
public interface IRslt {
	/** @return true, if the status is not OK. */
	boolean notOK();

	/** @return the status value, an index into RsltStatVal.label. */
	int getRsltStatVal();

	/** @return the info lines collected along the way. */
	ArrayList<String> getRsltAddInfo();

	/** @return the info lines describing the initial cause. */
	ArrayList<String> getRsltInitialInfo();

	/** @return the info lines describing the final outcome. */
	ArrayList<String> getRsltFinalInfo();
}

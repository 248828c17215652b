package com.solvalio.pdfPreflight.results;

/**
 * One problem a preflight rule found.
 */
public interface ResultRecord {

	/**
	 * @return the name of the rule that found the problem.
	 */
	String getHeader();

	String getDetail();

	/**
	 * @return the 1-based page the problem is on, or -1 for the whole document.
	 */
	int getPageNumber();
}

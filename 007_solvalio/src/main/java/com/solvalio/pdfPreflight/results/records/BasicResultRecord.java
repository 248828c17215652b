package com.solvalio.pdfPreflight.results.records;

import com.solvalio.pdfPreflight.results.ResultRecord;

/**
 * A result record with a header, a detail, a page and whether a conversion can fix the problem.
 */
public class BasicResultRecord implements ResultRecord {
	private String header;
	private String detail;
	private int pageNumber;
	private boolean fixable;

	public BasicResultRecord(String header, String detail, int pageNumber, boolean fixable) {
		this.header = header;
		this.detail = detail;
		this.pageNumber = pageNumber;
		this.fixable = fixable;
	}

	public String getHeader() {
		return header;
	}

	public String getDetail() {
		return detail;
	}

	public int getPageNumber() {
		return pageNumber;
	}
}

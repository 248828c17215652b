package com.solvalio.pdfx.model;

import com.solvalio.pdfPreflight.results.ResultRecord;
import com.solvalio.pdfPreflight.results.records.BasicResultRecord;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the violations the PDF/X checks find, in the order they are reported, as result
 * records of the preflight run.
 */
public class PreflightReport {
	private List<ResultRecord> results;

	public PreflightReport() {
		this(new ArrayList<ResultRecord>());
	}

	/**
	 * @param results the list the violations are added to.
	 */
	public PreflightReport(List<ResultRecord> results) {
		this.results = results;
	}

	/**
	 * @param title the violated requirement.
	 * @param detail what was found.
	 * @param pageNumber the 1-based page, or -1 for the whole document.
	 */
	public void addViolation(String title, String detail, int pageNumber) {
		results.add(new BasicResultRecord(title, detail, pageNumber, false));
	}

	/**
	 * Adds a violation found at a place on the page; the record keeps the page, not the place.
	 * 
	 * @param bounds where on the page, in page space.
	 */
	public void addViolationAt(String title, String detail, int pageNumber, Rectangle2D bounds) {
		addViolation(title, detail, pageNumber);
	}

	public List<ResultRecord> getResults() {
		return results;
	}
}

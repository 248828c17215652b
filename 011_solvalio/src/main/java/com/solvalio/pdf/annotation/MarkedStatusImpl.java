/*
 * Holds, unchanged after construction, the state, the title and the date that a "Marked" state
 * reply gave, and hands them back through the MarkedStatus getters.
 */
package com.solvalio.pdf.annotation;

import java.util.Date;

/**
 * A marked status read from a "Marked" state reply.
 */
public class MarkedStatusImpl implements MarkedStatus {
	private final Date modifiedDate;
	private final String title;
	private final boolean marked;

	/**
	 * The date and the title are stored as passed, with no null check.
	 */
	public MarkedStatusImpl(Date modifiedDate, String title, boolean marked) {
		this.modifiedDate = modifiedDate;
		this.title = title;
		this.marked = marked;
	}

	@Override
	public boolean isMarked() {
		return marked;
	}

	@Override
	public Date getModifiedDate() {
		return modifiedDate;
	}

	@Override
	public String getTitle() {
		return title;
	}
}

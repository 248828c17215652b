/*
 * Holds one review entry: the constructor sets the three final fields once, and the ReviewEntry
 * getters return them as stored, with the Date not copied.
 */
package com.solvalio.pdf.annotation;

import java.util.Date;

/**
 * A review entry read from a state reply.
 */
public class ReviewEntryImpl implements ReviewEntry {
	private final Date modifiedDate;
	private final String title;
	private final String state;

	/**
	 * No argument is checked, so a null date, title or state is returned as null.
	 */
	public ReviewEntryImpl(Date modifiedDate, String title, String state) {
		this.modifiedDate = modifiedDate;
		this.title = title;
		this.state = state;
	}

	@Override
	public Date getModifiedDate() {
		return modifiedDate;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getState() {
		return state;
	}
}

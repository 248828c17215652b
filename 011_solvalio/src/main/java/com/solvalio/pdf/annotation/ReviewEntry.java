package com.solvalio.pdf.annotation;

import java.util.Date;

/**
 * One review of an annotation: a reply with a review state, who set it and when.
 */
public interface ReviewEntry {

	Date getModifiedDate();

	String getTitle();

	String getState();
}

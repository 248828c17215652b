package com.solvalio.pdf.annotation;

import java.util.Date;

/**
 * Whether an annotation is marked, from its latest "Marked" state reply: the state, who set it
 * and when.
 */
public interface MarkedStatus {

	boolean isMarked();

	Date getModifiedDate();

	String getTitle();
}

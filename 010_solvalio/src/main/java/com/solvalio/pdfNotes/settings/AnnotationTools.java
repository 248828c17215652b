/*
 * Reports, through static getters, whether grouping, delete, flattening and review commands are
 * offered; each answer comes from a private static flag.
 */
package com.solvalio.pdfNotes.settings;

/**
 * Which comment commands the notes bean offers; all are on.
 */
public class AnnotationTools {

	/**
	 * Nothing in this class assigns these flags after their initializers, so each getter always
	 * returns true.
	 */
	private static boolean groupingEnabled = true;
	private static boolean deleteEnabled = true;
	private static boolean flatteningEnabled = true;
	private static boolean reviewEnabled = true;

	public static boolean isGroupingEnabled() {
		return groupingEnabled;
	}

	public static boolean isDeleteEnabled() {
		return deleteEnabled;
	}

	public static boolean isFlatteningEnabled() {
		return flatteningEnabled;
	}

	public static boolean isReviewEnabled() {
		return reviewEnabled;
	}
}

package com.solvalio.notes.tools;

/**
 * The tool that selects annotation components and tells which commands the selection allows.
 */
public interface AnnotationSelectionTool {

	/**
	 * Whether the selection can be copied.
	 */
	boolean isCopyEnabled();
}

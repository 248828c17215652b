package com.solvalio.pdfStudio.toolbar;

/**
 * Where a toolbar panel goes: its layout constraint in the toolbar area.
 */
public class ToolbarPosition {
	public final String constraint;

	public ToolbarPosition(String constraint) {
		this.constraint = constraint;
	}
}

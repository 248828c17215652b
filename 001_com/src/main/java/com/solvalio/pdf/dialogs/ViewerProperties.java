package com.solvalio.pdf.dialogs;

/**
 * The client property keys a viewer component is marked with.
 */
public class ViewerProperties {
	/** Set on the viewer whose document is the one shown in the active tab. */
	public static final String ACTIVE_DOCUMENT = "solvalio.activeDocument"; //$NON-NLS-1$
}

package com.solvalio.pdfStudio.gui;

/**
 * Records how a placement dialog was closed: by OK (and whether its placement is to be the
 * default) or otherwise.
 */
public class OkCancelTracker {

	private final PlacementDialog dialog;
	private boolean ok;

	public OkCancelTracker(PlacementDialog dialog) {
		this.dialog = dialog;
		dialog.getOkButton().addActionListener(e -> ok = true);
		dialog.getCancelButton().addActionListener(e -> ok = false);
	}

	public boolean isOk() {
		return ok;
	}

	/**
	 * True when OK was pressed with the default check on.
	 */
	public boolean isMakeDefault() {
		return ok && dialog.getMakeDefaultCheck().isSelected();
	}
}

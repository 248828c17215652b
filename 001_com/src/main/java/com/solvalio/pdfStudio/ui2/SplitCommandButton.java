package com.solvalio.pdfStudio.ui2;

/**
 * The title bar's two-part command button (Open): a click on the button part runs its action
 * command, the arrow shows its popup.
 */
public class SplitCommandButton extends SplitButton {

	public SplitCommandButton() {
		super();
		setAlwaysDropdown(false);
	}
}

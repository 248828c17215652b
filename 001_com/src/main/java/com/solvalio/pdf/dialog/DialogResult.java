package com.solvalio.pdf.dialog;

import com.solvalio.pdf.ui.BaseDialog;

/**
 * How a dialog was closed, as the int results the dialogs return (those of BaseDialog).
 */
public class DialogResult {

	public static final int OK = BaseDialog.OK_RESULT;

	public static final int CANCEL = BaseDialog.CANCEL_RESULT;

	private DialogResult() {
	}
}

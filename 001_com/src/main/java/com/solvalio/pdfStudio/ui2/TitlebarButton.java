/*
 * A FlatLaf button reporting FlatTitlebarButtonUI as its UI class ID, so the UI manager picks that
 * delegate.
 */
package com.solvalio.pdfStudio.ui2;

import com.formdev.flatlaf.extras.components.FlatButton;

public class TitlebarButton extends FlatButton {
	private static final String UI_CLASS_ID = "FlatTitlebarButtonUI";
	@Override
	public String getUIClassID() {
		return UI_CLASS_ID;
	}
}

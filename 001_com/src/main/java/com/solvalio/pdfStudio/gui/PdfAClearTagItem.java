/*
 * Header item whose title and icon text come from LabelBundle. It supplies no main icon (null) and
 * a 16-pixel, DPI-scaled user icon for the title. updateIcon puts a new instance of that icon on
 * the existing title label.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.mb.icons.UserIcon2;

import javax.swing.Icon;

public class PdfAClearTagItem extends HeaderPanel {
	public PdfAClearTagItem() {
	}

	@Override
	public String getIconText() {
		return LabelBundle.lookup.getString("ClearTag");
	}

	@Override
	public String getTitle() {
		return LabelBundle.lookup.getString("PDFACompliant");
	}

	@Override
	protected Icon getIcon() {
		return null;
	}

	@Override
	public Icon getTitleIcon() {
		return new UserIcon2(CursorIcons.scaleByDpi(16));
	}

	public void updateIcon() {
		getTitleLabel().setIcon(new UserIcon2(CursorIcons.scaleByDpi(16)));
	}
}

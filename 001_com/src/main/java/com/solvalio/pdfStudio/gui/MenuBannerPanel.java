package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.mb.icons.UserIcon2;

import javax.swing.Icon;

/**
 * The banner row between the title and the tool banners. It starts hidden, with no title and no
 * icon button, until a caller sets its text through the title label.
 */
public class MenuBannerPanel extends HeaderPanel {

	@Override
	public String getIconText() {
		return null;
	}

	@Override
	protected Icon getIcon() {
		return null;
	}

	@Override
	public String getTitle() {
		return "";
	}

	@Override
	protected Icon getTitleIcon() {
		return new UserIcon2(CursorIcons.scaleByDpi(16));
	}
}

/*
 * Header panel variant whose title is a fixed protection-label message with a DPI-scaled 16-pixel
 * user icon, whose icon text is "Update Label" and which has no regular icon; refreshIcon replaces
 * the title label's icon with a new instance.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.mb.icons.UserIcon2;

import javax.swing.Icon;

public class PurviewLabelAction extends HeaderPanel{
	/**
	 * Same text as getTitle, but getTitle returns its own literal, so changing this field does not
	 * change the title.
	 */
	public static String labelDescription = "This document is protected with Microsoft Purview Information Protection label: ";
	
	@Override
	public String getIconText() {
		return "Update Label";
	}
	
	@Override
	public String getTitle() {
		return "This document is protected with Microsoft Purview Information Protection label: ";
	}

	@Override
	public Icon getTitleIcon() {
		return new UserIcon2(CursorIcons.scaleByDpi(16));
	}
	
	@Override
	protected Icon getIcon() {
		// Returns null, so the panel has no regular icon.
		return null;
	}
	
	public void refreshIcon() {
		getTitleLabel().setIcon(new UserIcon2(CursorIcons.scaleByDpi(16)));
	}
}

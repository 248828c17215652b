/*
 * Header panel for view permissions that takes its icon text and title from the label bundle. It
 * builds a briefcase icon tinted with the look-and-feel's "iconBaseColor" and a user title icon,
 * both 16 pixels scaled for screen DPI.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.BriefcaseIcon;
import com.solvalio.mb.icons.UserIcon2;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdfStudio.util.LabelBundle;

import javax.swing.Icon;
import javax.swing.UIManager;

public class ViewPermissionsBanner extends HeaderPanel {

	/**
	 * These public static messages are loaded once when the class initializes; getTitle reads the
	 * same "SecurityBanner" key again on each call.
	 */
	public static String encryptionIntegrityMessage = LabelBundle.PropertyStrings.getString("EncryptionIntegrityProblem");//$NON-NLS-1$
	public static String securityBannerText = LabelBundle.PropertyStrings.getString("SecurityBanner");//$NON-NLS-1$
	
	@Override
	public String getIconText() {
		return LabelBundle.PropertyStrings.getString("ViewPermissions");//$NON-NLS-1$
	}

	@Override
	protected Icon getIcon() {
		BaseIcon icon = new BriefcaseIcon(CursorIcons.scaleByDpi(16));
		icon.setColor(UIManager.getColor("iconBaseColor")); //$NON-NLS-1$
		return icon;
	}

	@Override
	public String getTitle() {
		return LabelBundle.PropertyStrings.getString("SecurityBanner");//$NON-NLS-1$
	}
	
	@Override
	protected Icon getTitleIcon() {
		return new UserIcon2(CursorIcons.scaleByDpi(16));
	}
}

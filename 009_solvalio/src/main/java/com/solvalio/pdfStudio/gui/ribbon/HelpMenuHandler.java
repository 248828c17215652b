/*
 * Wires every button on the help ribbon tab to the single action handler inherited from the base
 * tab, giving each one a distinct action command that the handler tells apart. The constructor
 * fetches the buttons from the ribbon context, gives the watermark-removal button a popup
 * callback, and then runs wireActions. Buttons that open web pages share one command prefix with
 * the target URL appended. The product-page target depends on how the application was installed
 * and on which handler type is in use.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.gui.AppContext;
import com.solvalio.pdfStudio.gui.ConversionActionHandler;
import com.solvalio.pdfStudio.gui.PlatformInfo;

public class HelpMenuHandler extends BaseHelpTab {
	private HelpRibbonButtons helpButtons;

	/**
	 * helpButtons is assigned before wireActions runs because every step there dereferences it.
	 * The watermark-removal button ends up with both a popup callback here and, in wireActions, a
	 * plain action command of the same name.
	 */
	public HelpMenuHandler(AppContext appCntxt, RibbonContext ribbonContext) {
		super(appCntxt, ribbonContext);

		helpButtons = ribbonContext.getTabs().getHelpButtons();
		helpButtons.getRemoveDemoWatermarkButton().setPopupCallback(RibbonCommands.createPopupCallback("RemoveDemoWatermark", actionHandler, context, false));
		wireActions();
	}
	
	/**
	 * All buttons share one listener, so the action command string alone tells the handler which
	 * button fired.
	 */
	private void wireActions() {
		helpButtons.getHelpButton().addActionListener(actionHandler);
		helpButtons.getHelpButton().getActionModel().setActionCommand("ShowHelp");
				
		helpButtons.getKnowledgeBaseButton().addActionListener(actionHandler);
		helpButtons.getKnowledgeBaseButton().getActionModel().setActionCommand("ShowKB");
		
		helpButtons.getSupportButton().addActionListener(actionHandler);
		helpButtons.getSupportButton().getActionModel().setActionCommand("Support");
		
		helpButtons.getAboutButton().addActionListener(actionHandler);
		helpButtons.getAboutButton().getActionModel().setActionCommand("About");
		
		helpButtons.getUpdateCheckButton().addActionListener(actionHandler);
		helpButtons.getUpdateCheckButton().getActionModel().setActionCommand("UpdateCheck");
		
		helpButtons.getLicenseButton().addActionListener(actionHandler);
		helpButtons.getLicenseButton().getActionModel().setActionCommand("License");

		helpButtons.getRemoveDemoWatermarkButton().addActionListener(actionHandler);
		helpButtons.getRemoveDemoWatermarkButton().getActionModel().setActionCommand("RemoveDemoWatermark");

		// Product page depends on the store the application was installed from
		String url;
		if (PlatformInfo.isWindowsStore()) {
			url = "ms-windows-store://pdp/?ProductId=YOUR_PRODUCT_ID"; //$NON-NLS-1$
		} else if (Platform.isMacAppStore()) {
			url = "https://apps.apple.com/app/idYOUR_APP_ID"; //$NON-NLS-1$
		} else {
			// Outside both app stores the choice rests on the handler type: a
			// ConversionActionHandler gets the upgrade page, and any other handler gets the viewer
			// page.
			if (actionHandler instanceof ConversionActionHandler) {
				url = "https://www.vendor.example/pdfstudio/10-reasons-to-upgrade-from-standard-to-pro/"; //$NON-NLS-1$
			} else {
				url = "https://www.vendor.example/pdfstudioviewer/?utm_source=pdfstudioviewer&utm_medium=about&utm_campaign=studioviewerlink"; //$NON-NLS-1$
			}
		}

		helpButtons.getProductPageButton().addActionListener(actionHandler);
		// The URL is appended with no separator, so the command reads "OpenSolvalioURL"
		// immediately followed by the full address. The handler must strip that exact prefix to
		// recover the URL.
		helpButtons.getProductPageButton().getActionModel().setActionCommand("OpenSolvalioURL" + url); //$NON-NLS-1$

		// The fixed links below use the same prefix-plus-address form, with the address written
		// inline instead of chosen at runtime.
		helpButtons.getKbArticle112Button().addActionListener(actionHandler);
		helpButtons.getKbArticle112Button().getActionModel().setActionCommand("OpenSolvalioURLhttps://kbpdfstudio.vendor.example/?p=112"); //$NON-NLS-1$

		helpButtons.getKbArticle2307Button().addActionListener(actionHandler);
		helpButtons.getKbArticle2307Button().getActionModel().setActionCommand("OpenSolvalioURLhttps://kbpdfstudio.vendor.example/?p=2307"); //$NON-NLS-1$

		helpButtons.getKbArticle1689Button().addActionListener(actionHandler);
		helpButtons.getKbArticle1689Button().getActionModel().setActionCommand("OpenSolvalioURLhttps://kbpdfstudio.vendor.example/?p=1689"); //$NON-NLS-1$
		
		helpButtons.getWebsiteButton().addActionListener(actionHandler);
		helpButtons.getWebsiteButton().getActionModel().setActionCommand("OpenSolvalioURLhttps://www.vendor.example"); //$NON-NLS-1$
		
		helpButtons.getJavaPdfButton().addActionListener(actionHandler);
		helpButtons.getJavaPdfButton().getActionModel().setActionCommand("OpenSolvalioURLhttps://www.vendor.example/solutions/javapdf/"); //$NON-NLS-1$
		
		helpButtons.getPdfAutomationButton().addActionListener(actionHandler);
		helpButtons.getPdfAutomationButton().getActionModel().setActionCommand("OpenSolvalioURLhttps://www.vendor.example/pdfautomation/"); //$NON-NLS-1$
	}
}

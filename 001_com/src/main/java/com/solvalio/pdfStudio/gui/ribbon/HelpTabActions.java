/*
 * Connects the Help ribbon buttons to their actions. The constructor takes the builder from the
 * ribbon model, attaches the remove-watermark popup menu, and then binds actions. Most buttons
 * forward to the frame's listener with an action command string; the upgrade command also carries
 * a distribution-specific store address, and the login button gets its own listener.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.AccountManager;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.MainWindowApi;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.gui.ViewerHost;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class HelpTabActions extends AbstractTriggerBand {

	private HelpRibbonBuilder ribbon;

	public HelpTabActions(ViewerHost frame, QuickAccessToolbar qat) {
		super(frame, qat);

		ribbon = qat.getRibbonModel().getSecurityTab();

		// The popup uses the same "RemoveDemoWatermark" key as the button's action command.
		ribbon.getRemoveWatermarkButton().setPopupCallback(MenuBuilder.createPopupMenu("RemoveDemoWatermark", this.frame, //$NON-NLS-1$
				qat.getRibbonModel(), false));

		bindActions();
	}

	private void bindActions() {

		// The getters create any button not yet built, including ones never placed in a band, so
		// binding never meets a null button.
		ribbon.getUserGuideButton().addActionListener(frame);
		ribbon.getUserGuideButton().getActionModel().setActionCommand("ShowHelp"); //$NON-NLS-1$

		ribbon.getKnowledgebaseButton().addActionListener(frame);
		ribbon.getKnowledgebaseButton().getActionModel().setActionCommand("ShowKB" ); //$NON-NLS-1$

		ribbon.getFeedbackButton().addActionListener(frame);
		ribbon.getFeedbackButton().getActionModel().setActionCommand("Support"); //$NON-NLS-1$

		ribbon.getTipsButton().addActionListener(frame);
		ribbon.getTipsButton().getActionModel().setActionCommand("ShowHints"); //$NON-NLS-1$

		ribbon.getAboutButton().addActionListener(frame);
		ribbon.getAboutButton().getActionModel().setActionCommand("About"); //$NON-NLS-1$

		ribbon.getUpdateCheckButton().addActionListener(frame);
		ribbon.getUpdateCheckButton().getActionModel().setActionCommand("UpdateCheck"); //$NON-NLS-1$

		ribbon.getRegisterButton().addActionListener(frame);
		ribbon.getRegisterButton().getActionModel().setActionCommand("License"); //$NON-NLS-1$

		ribbon.getRemoveWatermarkButton().addActionListener(frame);
		ribbon.getRemoveWatermarkButton().getActionModel().setActionCommand("RemoveDemoWatermark"); //$NON-NLS-1$

		String url;
		// The store builds are checked before the frame type, so they always get their own store
		// address.
		if (MainWindowApi.isWindowsStoreVersion()) {
			url = "ms-windows-store://pdp/?ProductId=YOUR_PRODUCT_ID"; //$NON-NLS-1$
		} else if (Platform.isMacAppStore()) {
			url = "macappstore:apps.apple.com/us/app/idYOUR_APP_ID";
		} else if (frame instanceof DocumentActions) {
			url = "https://store.example/purchase?type=PDF_STUDIO&plan=yearly&seats=1&utm_source=pdf_studio&utm_medium=about&utm_campaign=upgrade"; //$NON-NLS-1$
		} else {
			url = "https://store.example/purchase?type=PDF_STUDIO&plan=yearly&seats=1&utm_source=pdf_studio&utm_medium=about&utm_campaign=studioreaderlink"; //$NON-NLS-1$
		}
		
		ribbon.getUpgradeButton().addActionListener(frame);
		// The address is appended directly after the command prefix, with no separator between
		// them.
		ribbon.getUpgradeButton().getActionModel().setActionCommand("OpenSolvalioURL" + url); //$NON-NLS-1$
		
		ribbon.getLoginButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The listener reads demo mode at click time: in demo mode it starts a login,
				// otherwise it logs out and passes the "LoggedOut" message.
				if (StudioApp.isDemoMode()) {
					AccountManager.loginUser((StudioApp) frame.getSettingsStore(), null);
				} else {
					AccountManager.logout((StudioApp) frame.getSettingsStore(),  LabelBundle.PropertyStrings.getString("LoggedOut")); //$NON-NLS-1$
				}
			}
		});
	}

}

/*
 * Wraps an evaluation warning dialog shown before saving a watermarked document, and reports
 * whether the user chose to save. Every button and menu item routes through actionPerformed by
 * command string. Save sets result to SAVED, while cancel, login and license entry only close or
 * reopen the dialog. Each path records an analytics event. The purchase button text can be
 * replaced once the paywall configuration finishes loading.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.XodoAuth;
import com.solvalio.pdfStudio.analytics.AnalyticsEvents;
import com.solvalio.pdfStudio.analytics.WatermarkAction;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudioViewer.controller.PaywallConfig;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;

public class WatermarkSaveDialog extends CopyrightPanelBase implements ActionListener, PaywallConfig.Listener {
	private static String PURCHASE_CMD = "PurchaseNow"; //$NON-NLS-1$
	private static String ENTER_LICENSE_CMD = "OpenEnterKeyDialog"; //$NON-NLS-1$
	private static String LOGIN_CMD = "Login"; //$NON-NLS-1$
	private static String SAVE_CMD = "Save"; //$NON-NLS-1$
	private static String CANCEL_CMD = "Cancel"; //$NON-NLS-1$

	public static int SAVED = 1;

	/**
	 * Stays -1 unless Save is chosen, and windowClosing uses that to log a cancel only when
	 * nothing else ended the dialog.
	 */
	private int result = -1;
	private EvaluationWarningDialog dialog;
	private StudioApp app;
	private StudioMenuBar document;
	private boolean purchaseLogged = false;

	public WatermarkSaveDialog(StudioApp app, StudioMenuBar document) {
		this.app = app;
		this.document = document;
		this.dialog = new EvaluationWarningDialog(this.document);

		dialog.getPurchaseButton().addActionListener(this);
		dialog.getPurchaseButton().setActionCommand(PURCHASE_CMD);

		dialog.getCancelButton().addActionListener(this);
		dialog.getCancelButton().setActionCommand(CANCEL_CMD);

		dialog.getContinueButton().addActionListener(this);
		dialog.getContinueButton().setActionCommand(SAVE_CMD);

		dialog.getRegisterItem().addActionListener(this);
		dialog.getRegisterItem().setActionCommand(ENTER_LICENSE_CMD);

		dialog.getLoginItem().addActionListener(this);
		dialog.getLoginItem().setActionCommand(LOGIN_CMD);

		dialog.getHaveAccountButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JButton button = (JButton) e.getSource();
				// Opens the account popup at the button's lower-right corner, in the parent's
				// coordinates.
				dialog.getPopupMenu().show(button.getParent(), button.getX() + button.getWidth(), button.getY() + button.getHeight());
			}
		});

		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (result == -1) {
					AnalyticsEvents.trackWatermarkWarning(WatermarkAction.CANCEL_SAVE);
				}
				
				dialog.dispose();
			}
		});

		// Escape logs a cancel unconditionally, then disposes.
		dialog.getRootPane().getActionMap().put("esc", new AbstractAction() { //$NON-NLS-1$
					@Override
					public void actionPerformed(ActionEvent e) {
						AnalyticsEvents.trackWatermarkWarning(WatermarkAction.CANCEL_SAVE);

						dialog.dispose();
					}
				});

		// Registers for the paywall callback. onPaywallReady may run before or after the dialog is
		// shown.
		PaywallConfig.getInstance(app).whenLoaded(this);
	}

	@Override
	public void onPaywallReady(PaywallConfig config) {
		String trialTitle = config.getTrialTitle();
		if(! ColorUtil.isEmpty(trialTitle)) {
			dialog.getPurchaseButton().setText(trialTitle);
		}
		
		// Repacks only a visible dialog, since showDialog packs it anyway before display.
		if(dialog.isVisible()) {
			dialog.pack();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == SAVE_CMD) {
			result = SAVED;
			dialog.dispose();
			
			AnalyticsEvents.trackWatermarkWarning(WatermarkAction.SAVE_WITH_WATERMARK);
		} else if (e.getActionCommand() == PURCHASE_CMD) {
			openPurchasePage();
			
			// The purchase event is recorded at most once per instance, however often the button
			// is pressed.
			if(! purchaseLogged) {
				AnalyticsEvents.trackWatermarkWarning(WatermarkAction.PURCHASE);
				purchaseLogged = true;
			}
		} else if (e.getActionCommand() == ENTER_LICENSE_CMD) {
			enterLicense();
		} else if (e.getActionCommand() == LOGIN_CMD) {
			login();
		} else if (e.getActionCommand() == CANCEL_CMD) {
			dialog.dispose();
			
			AnalyticsEvents.trackWatermarkWarning(WatermarkAction.CANCEL_SAVE);
		}
	}

	private void login() {
		// The dialog is hidden during login and shown again if login fails.
		dialog.setVisible(false);
		if(XodoAuth.loginUser(app, null)) {
			dialog.dispose();
			
			AnalyticsEvents.trackWatermarkWarning(WatermarkAction.ACCOUNT_LOGIN);
		} else {
			dialog.setVisible(true);
		}
	}

	private void enterLicense() {
		RegistrationDialog registrationDialog = new RegistrationDialog(app, document);

		dialog.setVisible(false);
		// Any result other than OK brings the warning back. Only OK closes it for good.
		if (registrationDialog.openDialog() != JOptionPane.OK_OPTION) {
			dialog.setVisible(true);
		} else  {
			dialog.dispose();
			
			AnalyticsEvents.trackWatermarkWarning(WatermarkAction.ENTER_LICENSE);
		}
	}

	public void openPurchasePage() {
		try {
			// Tries the paywall trial address first, then the registration address, then the
			// purchase address. Any failure is reported in an error dialog.
			String text = PaywallConfig.getInstance(app).getTrialUrl();
			if(! ColorUtil.isEmpty(text)) {
				Platform.openUrl(text);
			} else if (AppSettings.useRegistrationUrl()) {
				Platform.openUrl(app.settings().getRegistrationUrl());
			} else {
				Platform.openUrl(AppSettings.getPurchaseUrl() + "&utm_medium=demowarning&utm_campaign=subscribelink"); //$NON-NLS-1$
			}
		} catch (Exception e) {
			MessageDialog.showErrorWithException(dialog, "Opening URL", e.getMessage(), e); //$NON-NLS-1$
		}
	}

	public int showDialog() {
		dialog.pack();
		dialog.setLocationRelativeTo(document);
		dialog.setVisible(true);
		// result is read right after setVisible returns, so it reflects the user's choice only if
		// that call blocks until the dialog closes.
		return result;
	}
}

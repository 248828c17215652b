/*
 * Shows the reader's upgrade paywall for one kind of feature and handles its two buttons. show
 * builds a ReaderPaywallDialog, registers this object on both buttons and as the PaywallConfig
 * load listener, then packs, logs the display event and shows it. When the configuration is ready,
 * onPaywallReady sets the remote or bundled image and any configured button texts. Either button
 * opens its configured page, if one is set, and then disposes the dialog.
 */
package com.solvalio.pdfStudioViewer.controller;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.analytics.AnalyticsEvents;
import com.solvalio.pdfStudio.analytics.AppScreen;
import com.solvalio.pdfStudio.icons.SvgFileIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

public class PaywallDialog implements ActionListener, PaywallConfig.Listener {
	
	public static enum PaywallKind {
		PDF_EDITING("edit"),
		FILE_CONVERSION("convert"),
		OCR("ocr"),
		FORM_CREATION("form"),
		GENERAL("general");
		
		private String key = "";
		PaywallKind (String k) {
			key = k;
		}
		
		/**
		 * Returns the constant whose key matches; null or unknown keys fall back to defaultKind,
		 * or to FILE_CONVERSION when that is null too. For example fromKey("ocr", null) gives OCR
		 * and fromKey("pdf", GENERAL) gives GENERAL.
		 */
		public static PaywallKind fromKey (String key, PaywallKind defaultKind) {
			if (key != null) {
				for (PaywallKind c : values()) {
					if (c.key.equals(key)) return c;
				}
			}
			
			return defaultKind != null? defaultKind: FILE_CONVERSION;
		}
	}
	
	private static final String PAYWALL_IMAGE_URL	=	"https://downloads.vendor.example/pdfreader/paywall/images/";

	private final ViewerController application;
	private final DocumentTabController controller;
	private final AppScreen tracker;
	private ReaderPaywallDialog paywallDialog;
	/** the campaign id for the analytics tracking */
	private final String campaign;
	private final PaywallKind type;
	
	public PaywallDialog(ViewerController application, DocumentTabController controller, PaywallKind type, AppScreen tracker, String campaign) {
		this.application = application;
		this.controller = controller;
		
		// A null kind becomes FILE_CONVERSION, so type is never null after construction.
		this.type = type == null? PaywallKind.FILE_CONVERSION: type;
		this.tracker = tracker;
		this.campaign = campaign;
	}

	public void show() {
		paywallDialog = new ReaderPaywallDialog(controller.getAppSettings(), type);
		paywallDialog.getUpgradeButton().addActionListener(this);
		paywallDialog.getNoThanksButton().addActionListener(this);
		
		PaywallConfig cfg = PaywallConfig.getInstance(application);
		// The listener is registered before pack, so changes it makes before this point are sized
		// by the pack below; later changes are covered by the repack at the end of onPaywallReady.
		cfg.whenLoaded(this);
		
		paywallDialog.pack();
		paywallDialog.setLocationRelativeTo(controller.getAppSettings());
		paywallDialog.getRootPane().setDefaultButton(paywallDialog.getUpgradeButton());
		
		AnalyticsEvents.trackPaywallDisplayed(tracker, campaign);
		paywallDialog.setVisible(true);
	}

	@Override
	public void onPaywallReady(PaywallConfig cfg) {
		if (paywallDialog == null) return;
		
		String lang = controller.getDocumentOptions().getLanguage();
		String imgName = cfg.getDialogSecondaryLabel(type != null? type.key: PaywallKind.GENERAL.key, lang);
		
		try {
			SvgFileIcon svgIcon = null;
			
			// With no remote name the bundled SVG for the document language is used, e.g.
			// /images/general-en.svg for en; a remote name such as x.svg becomes the image base
			// URL plus x.svg, and no local icon is passed.
			if (imgName == null) {
				// use the local image
				URL url = getClass().getResource("/images/general-" + lang + ".svg");
				svgIcon = new SvgFileIcon (url, -1, ThemeSettings.scale(500));
			}
			
			paywallDialog.setImage(imgName == null? null: PAYWALL_IMAGE_URL + imgName, svgIcon);
		} catch (IOException e) {
			Logger.log(e);
		}

		String tmp = cfg.getDialogPositiveText();
		// Configured texts replace the default labels only when non-empty.
		if (!ColorUtil.isEmpty(tmp)) {
			paywallDialog.getUpgradeButton().setText(tmp);
		}
		
		tmp = cfg.getDialogNegativeText();
		if (!ColorUtil.isEmpty(tmp)) {
			paywallDialog.getNoThanksButton().setText(tmp);
		}
		
		// need to pack again due to the changes on the images and/or the labels
		if (paywallDialog.isVisible()) paywallDialog.pack();
	}
		
	@Override
	public void actionPerformed(ActionEvent e) {
		// Upgrade opens the configured URL, or, when none is set, asks the application to open its
		// default page with the paywall tracking suffix; browser errors are logged and the dialog
		// is disposed in every case.
		if (e.getSource() == paywallDialog.getUpgradeButton()) {
			String url = PaywallConfig.getInstance(application).getDialogUrl();
			if (!ColorUtil.isEmpty(url)) {
				try {
					Platform.openBrowser(url);
				} catch (PDFException e1) {
					Logger.log(e1);
				}
			} else {
				application.openUrl(null, "&utm_medium=readerPaywallDialog&utm_campaign=upgradereader");
			}
			
			paywallDialog.dispose();
		} else if (e.getSource() == paywallDialog.getNoThanksButton()) {
			String url = PaywallConfig.getInstance(application).getDialogDetail();
			if (!ColorUtil.isEmpty(url)) {
				try {
					Platform.openBrowser(url);
				} catch (PDFException e1) {
					Logger.log(e1);
				}
			}
			
			paywallDialog.dispose();
		}
	}
}

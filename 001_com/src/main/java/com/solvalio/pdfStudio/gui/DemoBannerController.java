/*
 * Shows or hides the demo banner according to restricted mode, and keeps its countdown text
 * current through an expiry timer whose callbacks rewrite the banner. refreshVisibility arms the
 * timer with the trial end before toggling visibility. Showing the banner starts the timer and
 * hiding it stops it. The banner's call-to-action opens a purchase page, then a prompt whose
 * answer can end the process.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.analytics.AnalyticsEvents;
import com.solvalio.pdfStudio.analytics.PromoPage;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.BoundsListener;
import com.solvalio.pdfStudio.util.ExpiryTimer;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.PaywallConfig;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.time.Instant;

public class DemoBannerController {
	private static final String PURCHASE_URL = "https://shop.example/purchase?type=PDF_STUDIO&plan=yearly&seats=1&utm_source=pdf_studio";
	private final DemoBannerPanel banner;
	private final StudioApp context;
	private final ExpiryTimer trialTimer;

	public DemoBannerController(DemoBannerPanel banner, StudioApp context) {
		this.banner = banner;
		this.context = context;
		this.banner.addCtaListener(e -> openPurchasePage());
		trialTimer = new ExpiryTimer(new BoundsListener() {
			@Override
			public void onBoundsChanged(long remaining, long days, long hours, long minutes) {
				// Only the days count reaches the text: with 3 days left, the localized pattern is
				// filled with 3, and remaining, hours and minutes are ignored.
				banner.setTimerText(String.format(LabelBundle.lookup.getString("DemoBanner.DaysLeft"), days));
			}

			@Override
			public void onReset() {
				banner.setTimerText(LabelBundle.lookup.getString("DemoBanner.Expired"));
			}
		});
	}

	public void refreshVisibility() {
		boolean restricted = ViewerController.isRestricted();
		if (restricted) {
			Instant trialEnd = context.getTrialEnd();
			// With no known trial end the timer keeps whatever expiry it already had, yet the
			// banner is still shown.
			if (trialEnd != null) {
				trialTimer.setExpiryTime(trialEnd.toEpochMilli());
			}
		}
		setBannerVisible(restricted);
	}

	public void setBannerVisible(boolean visible) {
		if (visible) {
			this.banner.setVisible(true);
			trialTimer.start();
		} else {
			this.banner.setVisible(false);
			trialTimer.stop();
		}
	}

	private void openPurchasePage() {
		try {
			String url = PaywallConfig.getInstance(context).getPurchaseUrl();
			// An empty configured URL falls back to the built-in purchase URL.
			if (ColorUtil.isEmpty(url)) {
				url = PURCHASE_URL;
			}
			AnalyticsEvents.trackPurchaseRequested(PromoPage.VIEWER_BANNER, url);
			Platform.openUrl(url);
			int choice = new DemoPrompt(context, (DocumentActions) context.getPanelAt(0)).showDialog();
			// Any answer other than 1 terminates the whole application. If any earlier step throws
			// PDFException, the later steps are skipped and only a warning is logged.
			if (choice != 1) {
				System.exit(0);
			}
		} catch (PDFException ex) {
			AppLog.logWarning("Failed to open trial URL from demo banner"); //$NON-NLS-1$
		}
	}
}

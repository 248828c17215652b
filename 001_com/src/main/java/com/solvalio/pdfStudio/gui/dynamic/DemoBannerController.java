/*
 * Shows or hides the trial banner and keeps its days-left text current. showBanner is the entry
 * point. When restricted, it builds a countdown once from the trial end of a StudioApp settings
 * store, sets the first text through formatTimeLeft, and then lets ExpiryTimer callbacks rewrite
 * the label. When not restricted, it stops the timer but keeps it for the next show. The banner's
 * purchase button opens the paywall trial link, or a fixed default address when that link is
 * blank.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.BoundsListener;
import com.solvalio.pdfStudio.util.ExpiryTimer;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.pdfStudioViewer.controller.PaywallConfig;

import java.time.Instant;
import java.util.concurrent.TimeUnit;

public class DemoBannerController {
	private static final String DEFAULT_URL = "https://vendor.example/";

	private final DocumentTabController document;
	private final DaysLeftPanel banner;
	/**
	 * Created lazily on the first restricted showBanner that finds a trial end. It stays null if
	 * the settings store is not a StudioApp or has no trial end, and then the banner keeps
	 * whatever text it already had.
	 */
	private ExpiryTimer countdown;

	public DemoBannerController(DocumentTabController document, DaysLeftPanel banner) {
		this.document = document;
		this.banner = banner;
		banner.getPurchaseButton().addActionListener(event -> openUpgradeLink());
	}

	public void showBanner(boolean restricted) {
		banner.setVisible(restricted);

		if (restricted) {
			// The null guard means each controller builds at most one timer, so repeated show
			// calls only restart it.
			if (countdown == null) {
				Instant trialEnd = document.getSettingsStore() instanceof StudioApp
						? ((StudioApp)document.getSettingsStore()).getTrialEnd()
						: null;
				
				if (trialEnd != null) {
					long trialEndMillis = trialEnd.toEpochMilli();
					// Sets the text at once instead of waiting for the first timer callback.
					banner.setDaysLeft(formatTimeLeft(trialEndMillis));
					countdown = new ExpiryTimer(new BoundsListener() {
						@Override
						public void onBoundsChanged(long expiryTime, long remainingDays, long remainingHours, long remainingMinutes) {
							banner.setDaysLeft(String.format(LabelBundle.lookup.getString("DemoBanner.DaysLeft"), remainingDays));
						}
						
						@Override
						public void onReset() {
							banner.setDaysLeft(LabelBundle.lookup.getString("DemoBanner.Expired"));
						}
					});
					
					countdown.setExpiryTime(trialEndMillis);
				}
			}
			
			if (countdown != null)
				countdown.start();
		} else {
			if (countdown != null)
				countdown.stop();
		}
	}
	
	private String formatTimeLeft(long expiryTime) {
		long remainingMillis = ExpiryTimer.remainingMillis(expiryTime);
		
		if (remainingMillis <= 0)
			return LabelBundle.lookup.getString("DemoBanner.Expired");

		long minute = TimeUnit.MINUTES.toMillis(1);
		// Within a minute of a full trial period the label shows 14 rather than 13, because toDays
		// truncates. For example, 3.5 days left becomes 3.
		long days = remainingMillis >= ExpiryTimer.TRIAL_PERIOD.toMillis() - minute ? 14 : //show full 2 weeks on display start, thus setting to 'expires in 14 days'
			TimeUnit.MILLISECONDS.toDays(remainingMillis);
		
		return String.format(LabelBundle.lookup.getString("DemoBanner.DaysLeft"), days);
	}

	private void openUpgradeLink() {
		String url = PaywallConfig.getInstance(document.getSettingsStore()).getTrialUrl();
		// A blank configured URL falls back to the default so the button still opens a page.
		// Errors from openUrl are logged with the URL, not shown to the user.
		if (ColorUtil.isBlank(url))
			url = DEFAULT_URL;

		try {
			Platform.openUrl(url);
		} catch (PDFException e) {
			AppLog.report(e, url);
		}
	}
}

/*
 * Shows the welcome and trial banner, which offers login, license entry, purchase and starting or
 * continuing the trial, and reports whether the user may continue. showDialog builds the
 * BannerDialog, puts mouse-release handlers on each RegisterPanel button, registers for paywall
 * config and shows the dialog. It then returns result, which stays -1 unless a handler set
 * RESULT_CONTINUE before calling closeDialog. The panel's state comes from getDemoState, which
 * compares the app's trial end with the current time. While the dialog shows, an ExpiryTimer
 * drives refreshState, and once a trial starts a daemon Timer reopens the prompt at the expiry
 * instant.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.XodoAuth;
import com.solvalio.pdfStudio.analytics.AnalyticsEvents;
import com.solvalio.pdfStudio.analytics.PromoPage;
import com.solvalio.pdfStudio.analytics.WelcomeAction;
import com.solvalio.pdfStudio.ui2.WrappedLabel;
import com.solvalio.pdfStudio.util.BoundsListener;
import com.solvalio.pdfStudio.util.ExpiryTimer;
import com.solvalio.pdfStudioViewer.controller.PaywallConfig;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.Instant;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DemoPrompt extends CopyrightPanelBase implements PaywallConfig.Listener {

	/**
	 * Holds -1 until a login, license entry or trial start succeeds; showDialog returns this
	 * value.
	 */
	private int result = -1;
	public static final int RESULT_CONTINUE = 1;
	private BannerDialog dialog;
	private StudioApp app;
	private DocumentActions host;
	private ExpiryTimer expiryTimer;

	/**
	 * This flag is static, so every instance's expiry timer checks the same guard before reopening
	 * the prompt.
	 */
	private static volatile boolean showing = false;

	/**
	 * This value is passed to app.startTrial when a trial begins. onPaywallReady replaces the
	 * default 14 with the config's trial days value whenever that value parses as a long.
	 */
	private long checkIntervalSeconds = 14L;

	/**
	 * Works out to 48 * 60 * 60 * 1000 = 172,800,000 ms; a remaining time at or below this gives
	 * DEMO_URGENT.
	 */
	private static final long URGENT_THRESHOLD_MS = 48L * 60L * 60L * 1000L;

	public DemoPrompt(StudioApp app, DocumentActions host) {
		this.app = app;
		this.host = host;
	}

	/**
	 * PaywallConfig calls this once it has loaded. It does nothing before showDialog has created
	 * the dialog, and it repacks only a visible dialog because the new license text can change the
	 * dialog's size.
	 */
	public void onPaywallReady(PaywallConfig config) {
		if (dialog == null)
			return;

		dialog.getPanel().updateLicenseText(config);

		// A missing or non-numeric days value is swallowed, and the previous interval is kept.
		try {
			checkIntervalSeconds = Long.parseLong(config.getTrialConfig().days);
		} catch (Throwable t) {
		}
		
		if (dialog.isVisible()) {
			dialog.pack();
		}
	}

	/**
	 * Hides the banner while the registration dialog runs. OK closes the prompt with
	 * RESULT_CONTINUE; any other answer shows the banner again.
	 */
	private void enterLicense() {
		RegistrationDialog reg = new RegistrationDialog(this.app, host.getAppSettings());

		dialog.setVisible(false);
		if (reg.openDialog() != JOptionPane.OK_OPTION) {
			dialog.setVisible(true);
		} else {
			this.result = RESULT_CONTINUE;
			closeDialog();
		}
	}

	/**
	 * Acts only when isDemoRunning is false: it records the start, closes the prompt and schedules
	 * the prompt to reappear at getExpiryMillis.
	 */
	private void startDemo(boolean beginDemoTrial) {
		if (!isDemoRunning()) {
			AnalyticsEvents.trackWelcomeAction(WelcomeAction.START_DEMO);
			app.getSettingsStore().setDemoStarted(beginDemoTrial);
			this.result = RESULT_CONTINUE;
			closeDialog();
			scheduleExpiry();
		}
	}

	public int showDialog() {
		host.getAppSettings().setAlwaysOnTop(false);
		// The initial state is fixed before the dialog is built; later state changes go through
		// refreshState.
		RegisterPanel.DemoState initialState = getDemoState();

		if (initialState == RegisterPanel.DemoState.DEMO_EXPIRED) {
			AnalyticsEvents.trackLockoutViewed();
		}

		dialog = new BannerDialog(host.getAppSettings(), this.app, initialState) {
			// escape does nothing on this dialog.
			@Override
			protected Action getDefaultAction() {
				return new AbstractAction("esc") { //$NON-NLS-1$

					@Override
					public void actionPerformed(ActionEvent aE) {
					}
				};
			}
		};
		RegisterPanel panel = dialog.getPanel();

		panel.getLoginButton().addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent event) {
				AnalyticsEvents.trackWelcomeAction(WelcomeAction.ACCOUNT_LOGIN);

				// Launch login dialog.
				dialog.setVisible(false);
				// The banner is hidden during login and shown again if loginUser returns false.
				if (XodoAuth.loginUser(app, null)) {
					result = RESULT_CONTINUE;
					closeDialog();
				} else {
					dialog.setVisible(true);
				}
			}
		});

		panel.getLicenseKeyButton().addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent event) {
				AnalyticsEvents.trackWelcomeAction(WelcomeAction.ENTER_LICENSE);
				enterLicense();
			}
		});

		panel.getBuyButton().addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent event) {
				AnalyticsEvents.trackWelcomeAction(WelcomeAction.PURCHASE);

				String trackAd = "&utm_medium=demopanel&utm_campaign=buynowlink"; //$NON-NLS-1$
				AnalyticsEvents.trackPurchaseRequested(PromoPage.WELCOME_VIEW, app.buildUrl(trackAd));
				app.openUrl(host.getAppSettings(), trackAd);
			}
		});

		// When the system property testNoDemo is "true", the start-demo button is hidden and gets
		// no listener.
		if ("true".equals(System.getProperty("testNoDemo"))) { //$NON-NLS-1$ //$NON-NLS-2$
			panel.getStartDemoButton().setVisible(false);
		} else {
			panel.getStartDemoButton().addMouseListener(new MouseAdapter() {
				public void mouseReleased(MouseEvent event) {
					// activateDemo runs first so that a trial end exists before startDemo
					// schedules the expiry from it.
					activateDemo();
					startDemo(true);
				}
			});
		}

		panel.getRenewButton().addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				AnalyticsEvents.trackWelcomeAction(WelcomeAction.PURCHASE);
				// The analytics page is LOCKOUT_VIEW once the trial has ended and DEMO_COUNTDOWN
				// otherwise. A non-empty trial URL from the paywall config opens in the browser;
				// without one, the app's URL with the tracking suffix opens instead.
				PromoPage page = getDemoState() == RegisterPanel.DemoState.DEMO_EXPIRED ? PromoPage.LOCKOUT_VIEW
						: PromoPage.DEMO_COUNTDOWN;
				try {
					String trialUrl = PaywallConfig.getInstance(app).getTrialUrl();
					String trackAd = "&utm_medium=demopanel&utm_campaign=buynowlink"; //$NON-NLS-1$
					AnalyticsEvents.trackPurchaseRequested(page,
							!ColorUtil.isEmpty(trialUrl) ? trialUrl : app.buildUrl(trackAd));

					if (!ColorUtil.isEmpty(trialUrl)) {
						Platform.openBrowser(trialUrl);
					} else {
						app.openUrl(host.getAppSettings(), trackAd);
					}
				} catch (PDFException e1) {
					e1.printStackTrace();
				}
			}
		});

		panel.getContinueDemoButton().addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent event) {
				startDemo(true);
			}
		});

		// The window close button itself never closes the banner, because of DO_NOTHING_ON_CLOSE.
		// When isDemoRunning is true, the close is forwarded as a WINDOW_CLOSING event to
		// host.getAppSettings().
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (isDemoRunning()) {
					host.getAppSettings().dispatchEvent(new WindowEvent(host.getAppSettings(), WindowEvent.WINDOW_CLOSING));
				}
			}
		});

		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		PaywallConfig.getInstance(app).whenLoaded(this);

		dialog.pack();

		// now we can set some label sizes.
		WrappedLabel loginDescription = panel.getLoginDescription();
		// Pins the wrapped label's minimum size to the size the first pack gave it, so the second
		// pack keeps that size.
		loginDescription.setMinimumSize(new Dimension(loginDescription.getWidth(), loginDescription.getHeight()));
		// and repack
		dialog.pack();

		dialog.setLocationRelativeTo(host.getAppSettings());

		// The countdown is shown only once a trial start exists, and the live watch is added only
		// when isDemoRunning is false; before any trial the panel stays in PRE_DEMO.
		if (hasTrialStarted()) {
			panel.updateCountdown(getExpiryMillis());
			if (!isDemoRunning()) {
				startExpiryWatch();
			}
		}

		dialog.setVisible(true);

		return result;
	}

	/**
	 * One ExpiryTimer is reused while it exists. Both callbacks ignore their arguments and simply
	 * call refreshState.
	 */
	private void startExpiryWatch() {
		if (expiryTimer == null) {
			expiryTimer = new ExpiryTimer(new BoundsListener() {
				@Override
				public void onBoundsChanged(long minExpiryMillis, long maxExpiryMillis, long minIntervalMillis,
						long maxIntervalMillis) {
					refreshState();
				}

				@Override
				public void onReset() {
					refreshState();
				}
			});
		}
		expiryTimer.setExpiryTime(getExpiryMillis());
		expiryTimer.start();
	}

	private void stopExpiryWatch() {
		if (expiryTimer != null) {
			expiryTimer.stop();
			expiryTimer = null;
		}
	}

	/**
	 * When the dialog is gone or hidden, this stops the watch. On a state change it repacks and
	 * recentres the dialog. On reaching DEMO_EXPIRED it also logs the lockout and stops the watch,
	 * without updating the countdown.
	 */
	private void refreshState() {
		if (dialog == null || !dialog.isShowing()) {
			stopExpiryWatch();
			return;
		}
		RegisterPanel.DemoState newState = getDemoState();
		RegisterPanel panel = dialog.getPanel();
		if (newState != panel.getState()) {
			panel.setState(newState);
			dialog.pack();
			dialog.setLocationRelativeTo(host.getAppSettings());
			if (newState == RegisterPanel.DemoState.DEMO_EXPIRED) {
				AnalyticsEvents.trackLockoutViewed();
				stopExpiryWatch();
				return;
			}
		}
		panel.updateCountdown(getExpiryMillis());
	}

	private void closeDialog() {
		stopExpiryWatch();
		if (dialog != null) {
			dialog.dispose();
		}
	}

	/**
	 * For example, a trial ending in 30 hours leaves 108,000,000 ms, which is within the
	 * 172,800,000 ms threshold, so the state is DEMO_URGENT; three days left gives DEMO_ACTIVE. A
	 * start without an end counts as expired.
	 */
	private RegisterPanel.DemoState getDemoState() {
		if (app.getTrialStart() == null) {
			return RegisterPanel.DemoState.PRE_DEMO;
		}
		Instant trialEnd = app.getTrialEnd();
		if (trialEnd == null) {
			return RegisterPanel.DemoState.DEMO_EXPIRED;
		}
		long remainingMillis = remainingMillis(trialEnd);
		if (remainingMillis <= 0) {
			return RegisterPanel.DemoState.DEMO_EXPIRED;
		}
		if (remainingMillis <= URGENT_THRESHOLD_MS) {
			return RegisterPanel.DemoState.DEMO_URGENT;
		}
		return RegisterPanel.DemoState.DEMO_ACTIVE;
	}

	private long remainingMillis(Instant trialEnd) {
		return ExpiryTimer.remainingMillis(trialEnd.toEpochMilli());
	}

	private boolean hasTrialStarted() {
		return app.getTrialStart() != null;
	}

	private void activateDemo() {
		if (!hasTrialStarted()) {
			app.startTrial(checkIntervalSeconds);
		}
		host.setToolbarVisible(true);
	}

	private boolean isDemoRunning() {
		return app.isTrialExpired();
	}

	/**
	 * Returns -1 when no trial end is known; this value goes to the countdown, the expiry timer
	 * and scheduleExpiry as-is.
	 */
	private long getExpiryMillis() {
		Instant trialEnd = app.getTrialEnd();
		return trialEnd != null ? trialEnd.toEpochMilli() : -1;
	}

	private void scheduleExpiry() {
		// Each call creates a new daemon Timer, so a pending expiry does not keep the JVM alive.
		Timer timer = new Timer("demo-expiry", true); //$NON-NLS-1$

		TimerTask expiry = new TimerTask() {
			@Override
			public void run() {
				// Hands off to the Swing event thread, because showDialog builds and shows Swing
				// components.
				SwingUtilities.invokeLater(() -> showDialogIfAllowed());
			}
		};

		timer.schedule(expiry, new Date(getExpiryMillis()));
	}

	/**
	 * Reopens the prompt only when StudioApp.isRestricted() is true and this path is not already
	 * showing it. The finally block clears the flag even if showDialog throws.
	 */
	private void showDialogIfAllowed() {
		if (showing) {
			return;
		}
		if (!StudioApp.isRestricted()) {
			return;
		}
		showing = true;
		try {
			showDialog();
		} finally {
			showing = false;
		}
	}
}

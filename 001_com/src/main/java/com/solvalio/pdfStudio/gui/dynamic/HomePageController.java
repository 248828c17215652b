/*
 * Wires up the home page: its open buttons, recent-files list and search field, quick tools, trial
 * banner and promo cards. The constructor links a FilteredItemList to the search field and to the
 * recent-files preference, so each change refilters the list and pushes a Vector back into
 * DynamicHomeView. Quick tools let the user pick a PDF and then either run a FileAction on it or
 * open it in a tab and fire the tool's command there. The banner, promo and what's-new panels
 * follow the restricted state, and promo content is filled once PaywallConfig has loaded.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPasswordException;
import com.solvalio.pdf.PasswordDialog;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.FileNameUtils;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.source.DocumentSource2;
import com.solvalio.pdfStudio.analytics.AnalyticsEvents;
import com.solvalio.pdfStudio.analytics.PromoPage;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.FilteredItemList;
import com.solvalio.pdfStudio.util.RecentFileAction;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.pdfStudioViewer.controller.PaywallConfig;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class HomePageController {
	private final DocumentTabController viewer;
	private final DynamicHomeView homePanel;
	private final DemoBannerController demoBanner;
	/**
	 * Filters the recent files by the search text and passes the result to setRecentItems.
	 */
	private final FilteredItemList recentFiles;

	public HomePageController(DocumentTabController viewer) {
		this.viewer = viewer;
		this.homePanel = viewer.getAppSettings().getHomeView();
		this.demoBanner = new DemoBannerController(viewer, homePanel.getDashboardPanel().getProfileWidget());
		this.recentFiles = new FilteredItemList(this::setRecentItems);
		this.recentFiles.bindSearchField(homePanel.getSearchField());
		
		// These calls run after all fields are set, because applyInitialVisibility uses demoBanner
		// and the list callback uses homePanel.
		// The recent documents are filled now and follow the recent-files list (a file opened or closed)
		viewer.getSettingsStore().getPreferences().getRecentFiles().addListener(list -> refreshRecentFiles());
		bindActions();
		applyInitialVisibility();
		loadPromoCard();
	}

	private void bindActions() {
		// Each command string goes to the viewer, which is the listener and acts on the command.
		homePanel.getQuickStartButton().setActionCommand("Open");
		homePanel.getQuickStartButton().addActionListener(viewer);
		homePanel.getQuickStartMenuItem().setActionCommand("OpenAllFromFolder");
		homePanel.getQuickStartMenuItem().addActionListener(viewer);
		homePanel.getQuickStartSecondaryItem().setActionCommand("OpenURL");
		homePanel.getQuickStartSecondaryItem().addActionListener(viewer);
		// Opening on release means a click on a row opens the selected recent file, if there is
		// one.
		homePanel.getRecentListView().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				openSelectedRecent();
			}
		});
		homePanel.getSearchField().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Escape clears the filter, which restores the full list, and moves focus off the
				// field.
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					homePanel.getSearchField().setText("");
					homePanel.getSearchField().transferFocus();
				}
			}
		});
		
		PromoCard whatsNewCard = homePanel.getWhatsNewCard();
		if (whatsNewCard != null) {
			// Counts the click and sends an analytics event. PromoCard runs this only when its URL
			// is not blank, just before opening that URL.
			whatsNewCard.setClickAction(() -> {
				AnalyticsEvents.trackPurchaseRequested(PromoPage.DASHBOARD_PROMO_CARD, whatsNewCard.getUrl());
				UsageStats.dashboardPromoClicks++;
			});
			
		}
		
		if (homePanel.getPromoCard() != null)
			homePanel.getPromoCard().setClickAction(() -> UsageStats.promoClicks++);
		
		registerListener();
	}
	
	
	private void registerListener() {
		viewer.addHomeQuickTools(homePanel.getRecentDocuments(), this);
	}

	
	/**
	 * Lets the user pick a PDF, then runs the tool action on it. The password callback shows the
	 * dialog on first use and reuses a non-null answer on later calls. A password error shows a
	 * warning, and other errors are logged. The reader is closed in finally whether or not the
	 * action succeeds.
	 */
	public void openDocumentWithTool(DocumentActions controller, FileAction action) {
		FileFilter[] fileFilters = FileNameUtils.getPdfFilters();
		
		// fileFilters[0] is the default filter, so getPdfFilters must return at least one filter.
		File file = FileDialogUtils.chooseFile(controller.getAppSettings(), null, false, FileDialogUtils.OPEN, fileFilters, fileFilters[0], null);
		if (file == null)
			return;

		IPassword password = new IPassword() {
			private String[] cachedPasswords;
			
			@Override
			public String[] getPasswords() {
				if (cachedPasswords == null)
					cachedPasswords = PasswordDialog.showPasswordDialog(null, controller.getAppSettings());
				
				return cachedPasswords;
			}
		};
		
		PdfDocumentReader doc = null;
		try {
			doc = new PdfDocumentReader(new DocumentSource2(file), password);
			action.open(file, controller, password);
		} catch (PDFPasswordException e2) {
			MessageDialog.showWarning(controller.getAppSettings(), e2.getMessage());
			return;
		} catch (Exception e2) {
			AppLog.report(e2, "Error running home tool action");
			return;
		} finally {
			if (doc != null)
				doc.close();
		}
	}
	

	/**
	 * Opens the chosen PDF in a tab, narrows that tab's tool panel to toolId, and then sends
	 * toolId as an action command to the new tab's controller.
	 */
	public void openQuickTool(String toolId) {
		FileFilter[] fileFilters = FileNameUtils.getPdfFilters();
		File file = FileDialogUtils.chooseFile(viewer.getAppSettings(), null, false, FileDialogUtils.OPEN,
				fileFilters, fileFilters[0], null);
		if (file == null)
			return;

		try {
			DocumentTabController tabController = viewer.getSettingsStore()
					.openInTab(viewer.getDocument(), new DocumentSource2(file));

			// A null result means no tab came back, so there is nowhere to run the tool.
			if (tabController == null)
				return;

			tabController.getAppSettings().getDynamicPanel().applySearch(toolId);
			// Deferred to a later turn of the event queue, so events already queued for the new
			// tab are handled first.
			SwingUtilities.invokeLater(() -> tabController.actionPerformed(new ActionEvent(tabController.getAppSettings(),
					ActionEvent.ACTION_PERFORMED, toolId)));
		} catch (PDFException e) {
			AppLog.report(e, "Error opening document for quick tool");
			MessageDialog.showWarning(viewer.getAppSettings(), e.getMessage());
		}
	}
	
	private void openSelectedRecent() {
		RecentFileAction lastRecentFileAction = homePanel.getSelectedDocument();
		if (lastRecentFileAction != null) {
			lastRecentFileAction.actionPerformed(new ActionEvent(homePanel.getRecentListView(), ActionEvent.ACTION_PERFORMED, "open"));
			// Cleared later so the open action runs on the filtered selection before the list
			// resets.
			SwingUtilities.invokeLater(() -> homePanel.getSearchField().setText(""));
		}
	}

	private void applyInitialVisibility() {
		// The restricted state at startup decides the banner and panel visibility.
		boolean onStartupPage = ViewerController.isRestricted();
		applyVisibility(onStartupPage);
	}

	private void loadPromoCard() {
		// In trial mode no promo content is loaded, which matches applyVisibility leaving those
		// panels untouched.
		if (Platform.isTrialMode())
			return;

		PaywallConfig paywallConfig = PaywallConfig.getInstance(viewer.getSettingsStore());
		// The callback runs once the configuration is available, and the panels are then refreshed
		// to show the new content.
		paywallConfig.whenLoaded(config -> {
			updatePromo(config);
			homePanel.refreshPromoPanels();
		});
	}

	private void updatePromo(PaywallConfig config) {
		PaywallConfig.PromoConfig promo = config.getPromo();
		homePanel.getWhatsNewCard().setContent("/images/star.svg", promo.title, promo.body, promo.linkText, promo.url);
		
		// DocumentActions viewers get the studio promo. Other viewers get the reader promo and
		// also put the purchase button's text into the greeting.
		if (viewer instanceof DocumentActions) {
			PaywallConfig.FlexStudioConfig flexStudio = config.getFlexStudio();
			homePanel.getPromoCard().setContent(flexStudio.image, flexStudio.title, flexStudio.body, flexStudio.linkText, flexStudio.url);
		} else {
			PaywallConfig.FlexReaderConfig flexReader = config.getFlexReader();
			homePanel.getPromoCard().setContent(flexReader.image, flexReader.title, flexReader.body, flexReader.linkText, flexReader.url);

			PaywallConfig.ButtonConfig btn = config.getPurchaseButton();
			homePanel.getDashboardPanel().updateGreeting(btn.text, btn.title, btn.url);
		}
	}

	private void setRecentItems(List<RecentFileAction> items) {
		homePanel.setRecentItems(new Vector<RecentFileAction>(items));
	}
	
	public void refreshRecentFiles() {
		// Passes a limit of 200 items along with the current recent-files list.
		this.recentFiles.setItemsLimited(viewer.getSettingsStore().getPreferences().getRecentFiles(), 200);
	}

	/**
	 * Restricted shows the what's-new panel and hides the promo panel, so the two are always set
	 * opposite.
	 */
	private void setToolVisibility(boolean restricted) {
		homePanel.getWhatsNewPanel().setVisible(restricted);
		homePanel.getPromoPanel().setVisible(!restricted);
	}

	public void applyVisibility(boolean restricted) {
		demoBanner.showBanner(restricted);
		if (!Platform.isTrialMode())
			setToolVisibility(restricted);
		
		// The account button is created again on every call and given a fresh icon.
		homePanel.getDashboardPanel().createAccountButton(viewer)
			.setIcon(HomeTopBar.createAccountIcon());
	}
	
	public void updateOpenState() {
		// The back button shows only when the current document has an id.
		homePanel.getBackButton().setVisible(viewer.getDocument().getId() != null);
	}
}

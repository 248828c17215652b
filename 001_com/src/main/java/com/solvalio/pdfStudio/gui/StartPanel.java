/*
 * Builds the start screen shown in an empty document window: a list of recent documents on one
 * side and shortcuts for opening files on the other. When the app is not a StudioApp, it swaps
 * some content for a promotional block and can add an upgrade notice banner. The constructor
 * builds the panel once. show() fills the recent list, wires the open buttons for the given frame
 * and then, on the event thread, adds the panel and banner to that window's layered pane. Resizes
 * of the layered pane call back into ancestorResized to re-center both components.
 * removeFromParent() and hide() take them out again on the event thread.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudioViewer.settings.ViewerSettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

import com.solvalio.icons.FixableIcon;
import com.solvalio.mb.icons.ItemTypeIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.icons.ExportIcon2;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.ui2.ClickableLabel;
import com.solvalio.pdfStudio.ui2.DemoButton;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.RecentDocList;
import com.solvalio.pdfStudio.util.RecentFileAction;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.pdfStudioViewer.controller.MainFrame;

/**
 * "Start Panel" for Studio. It provides easy access to a list of recently
 * opened documents and shortcuts for opening documents.
 */
public class StartPanel implements ActionListener, HierarchyBoundsListener {
	private MainWindowApi app;
	private static final String USER_GUIDE_CMD = "UserGuide";
	private static final String UPGRADE_CMD = "Upgrade";
	private static final String KB_CMD = "KB";
	private static final String SHOW_ON_START_CMD = "ShowOnStart";
	private static final String OPEN_FROM_OTHERS_CMD = "OpenFromOthers";

	/**
	 * The component that is actually placed in the window's layered pane. This class only wires
	 * and positions it.
	 */
	private StartPanel2 startPanel;
	/**
	 * Built lazily by getUpgradeBanner(). Null means it has not been built yet or was dropped by
	 * hide().
	 */
	private NoticePanel upgradeBanner = null;
	/**
	 * Recent-list limits: a StudioApp shows at most 9 entries and any other app at most 10.
	 */
	private static int maxRecentFiles = 9;
	private static int maxRecentFilesPro = 10;

	public StartPanel(MainWindowApi app) {
		this.app = app;
		initPanel();
	}

	private void initPanel() {
		startPanel = new StartPanel2(app);

		// Runs before the size is fixed, so the preferred size already reflects any buttons it
		// removed and labels it added.
		setupPromotion();
		startPanel.setSize(startPanel.getPreferredSize());

		// hook up listeners
		startPanel.getOpenButton().setClickCommand("Open"); //$NON-NLS-1$
		startPanel.getOpenButton().addClickListener(this);

		startPanel.getShowWelcomeCheckBox().addActionListener(this);
		startPanel.getShowWelcomeCheckBox().setActionCommand(SHOW_ON_START_CMD);

		startPanel.getKnowledgebaseLink().addClickListener(this);
		startPanel.getKnowledgebaseLink().setClickCommand(KB_CMD);
	}

	private void addOpenActions(StudioMenuBar menuBar) {
		// The image, office and scan shortcuts carry the frame's active document as the event
		// source, while merge uses the menu bar's merge item.
		startPanel.getFromImageButton().setClickEvent(new ActionEvent(menuBar.getActiveDocument(), 0, "cmdOpenImage"));

		startPanel.getFromOfficeButton().setClickEvent(new ActionEvent(menuBar.getActiveDocument(), 0, "cmdOpenOffice"));

		startPanel.getFromMergeButton().setClickEvent(new ActionEvent(menuBar.getFromMergeItem(), 0, "BatchMergeOpen"));

		startPanel.getFromScanButton().setClickEvent(new ActionEvent(menuBar.getActiveDocument(), 0, "ScanDefault")); //$NON-NLS-1$
	}

	/**
	 * Is this panel currently visible in the document?
	 */
	public boolean isPanelShowing() {
		return startPanel.isShowing();
	}

	/**
	 * Display this panel in a document's window
	 * 
	 * @param frame
	 *            target window
	 */
	public void show(final MainFrame frame) {
		// Only a detached panel is refreshed, so calling show() again while it is on screen does
		// nothing.
		if (!startPanel.isShowing()) {
			populateRecent(frame);

			// set up the buttons for opening documents from a few different
			// places
			if (frame instanceof StudioMenuBar) {
				addOpenActions((StudioMenuBar) frame);
			}

			// These click events are rebuilt on every show, so they always point at the current
			// frame's active document.
			startPanel.getFromComputerButton().setClickEvent(
					new ActionEvent(frame.getActiveDocument(), 0, "Open"));

			startPanel.getFromCloudDriveButton().setClickEvent(new ActionEvent(this, 0, "ShowXodoDrive"));

			startPanel.getFromOthersButton().setClickEvent(new ActionEvent(this, 0, OPEN_FROM_OTHERS_CMD));

			// The checkbox shows the auto-scroll preference, and actionPerformed writes changes
			// back to that same preference.
			startPanel.getShowWelcomeCheckBox().setSelected(app.getPreferences().isAutoScroll());

			// show or hide?
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Checked at run time rather than when show() is called: if the frame already
					// has more than one tab, or its active tab has a loaded document, the panel is
					// not attached at all.
					if (frame.getTabbedDocuments().size() > 1 || frame.getActiveDocument().getLoadedDocument() != null) {
						return;
					}

					// position
					position(frame);

					if (getUpgradeBanner() != null) {
						frame.getActiveDocument().getRootPane().getLayeredPane().add(upgradeBanner, JLayeredPane.POPUP_LAYER);
					}

					// add
					frame.getActiveDocument().getRootPane().getLayeredPane().add(startPanel, JLayeredPane.POPUP_LAYER);
					// Lets ancestorResized re-center the panel when the window size changes.
					// removeFromParent unregisters it.
					frame.getActiveDocument().getRootPane().getLayeredPane().addHierarchyBoundsListener(StartPanel.this);

					// reset the tooltip manager so tooltips work over the panel
					ToolTipManager.sharedInstance().setEnabled(false);
					ToolTipManager.sharedInstance().setEnabled(true);
				}
			});
		}
	}

	/**
	 * Recreate the upgrade banner and place it in a document's window
	 * 
	 * @param frame
	 *            target window
	 */
	public void hide(final MainFrame frame) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {

				// Any current banner is removed and discarded so that getUpgradeBanner() builds a
				// fresh one from the current preferences.
				if (upgradeBanner != null) {
					upgradeBanner.setVisible(false);
					upgradeBanner.getParent().remove(upgradeBanner);
					upgradeBanner = null;
				}
				position(frame);
				if (getUpgradeBanner() != null) {
					// Counted only when a new banner is actually built and shown.
					UsageStats.upgradeBannerCount ++;
					frame.getActiveDocument().getRootPane().getLayeredPane().add(upgradeBanner, JLayeredPane.POPUP_LAYER);
				}
			}
		});

	}

	/**
	 * Centers the panel in the layered pane, clamped to 0. For example, a 1000x800 pane and a
	 * 600x400 panel give (200, 200). At scale factor 1 the banner starts at y = 200 + 400 + 5 =
	 * 605.
	 */
	private void position(MainFrame frame) {
		Rectangle layeredBounds = frame.getActiveDocument().getRootPane().getLayeredPane().getBounds();
		Rectangle panelBounds = startPanel.getBounds();

		// center the panel
		startPanel.setLocation(Math.max(0, (layeredBounds.width - panelBounds.width) / 2),
				Math.max(0, (layeredBounds.height - panelBounds.height) / 2));

		if (getUpgradeBanner() != null) {
			// The banner uses the panel's left edge rather than its own width, because
			// getUpgradeBanner() gives it the panel's width.
			upgradeBanner.setLocation(Math.max(0, (layeredBounds.width - panelBounds.width) / 2), (int) (startPanel.getLocation().y
					+ panelBounds.height + 5.0 * Platform.getScaleFactor()));
		}
	}

	/**
	 * detach this panel from any parent
	 */
	public void removeFromParent() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Without a parent there is nothing to detach. In that case the banner is left as
				// it is as well.
				if (startPanel.getParent() != null) {
					startPanel.getParent().removeHierarchyBoundsListener(StartPanel.this);
					startPanel.getParent().remove(startPanel);

					if (getUpgradeBanner() != null && upgradeBanner.getParent() != null) {
						upgradeBanner.getParent().remove(upgradeBanner);
					}
				}
			}
		});
	}

	private JPanel getUpgradeBanner() {

		// A banner is built only when the mini message is not empty. For non-ViewerSettings
		// preferences the cast requires them to be AppSettings with the demo display flag set.
		if (upgradeBanner == null && !ColorUtil.isEmpty(app.getPreferences().getMiniMessage()) && (app.getPreferences() instanceof ViewerSettings || ((AppSettings) app.getPreferences()).isMiniProDemoDisplay())) {
			upgradeBanner = new NoticePanel(app.getPreferences());
			// The width is copied from the start panel at creation time, so the banner lines up
			// with the panel's width.
			upgradeBanner.setSize(new Dimension(startPanel.getWidth(), ((Dimension)upgradeBanner.getPreferredSize()).height));
		}

		return upgradeBanner;
	}

	private void populateRecent(MainFrame frame) {
		// remove previous recent list
		startPanel.getRecentPanel().removeAll();

		// recent files label
		startPanel.getRecentPanel().add(startPanel.createLabel(LabelBundle.lookup.getString("RecentDocuments"))); //$NON-NLS-1$

		// populate list
		RecentDocList recentDocs = app.getPreferences().getUserSession();
		int remaining = app instanceof StudioApp ? maxRecentFiles : maxRecentFilesPro;
		// Keeps the starting limit, so shown - remaining later gives the number of entries
		// actually added.
		int shown = remaining;
		if (recentDocs.getCount() == 0) {

			ToolbarIcon thumbnailIcon = new ToolbarIcon(80, ToolbarIcon.pdfIcon);
			thumbnailIcon.setColor(Color.lightGray);
			JLabel icon = new JLabel(thumbnailIcon);
			startPanel.getRecentPanel().add(icon, "gaptop " + ThemeSettings.scale(60) + ", alignx center, wrap"); //$NON-NLS-2$

			startPanel.getRecentPanel().add(new JLabel(LabelBundle.lookup.getString("NoRecentDocs")), "alignx center");
		}
		else {
			// Stops at whichever runs out first: the limit or the stored entries.
			for (int recentFileActions = 0; remaining > 0 && recentFileActions < recentDocs.getCount(); remaining--, recentFileActions++) {

				RecentFileAction action = recentDocs.getAction(recentFileActions);

				String fileName = action.getDisplayName();
				int pos = fileName.lastIndexOf(File.separatorChar);
				// Only a separator past index 0 is stripped. The '/' fallback handles names stored
				// with forward slashes on platforms whose separator differs.
				if (pos > 0) {
					fileName = fileName.substring(pos + 1);
				}
				else if ((pos = fileName.lastIndexOf('/')) > 0) { // also handle '/' separators
					fileName = fileName.substring(pos + 1);
				}

				RecentFileLabel recentFile = new RecentFileLabel(action);
				recentFile.setFont(UIManager.getFont("defaultFont"));
				// If the name does not fit the panel width minus a scaled margin of 60, characters
				// are dropped from the end until the name plus "..." fits.
				if (recentFile.getFontMetrics(recentFile.getFont()).stringWidth(fileName) > startPanel.getRecentPanel().getWidth() - ThemeSettings.scaledWidth(60)) {
					while (recentFile.getFontMetrics(recentFile.getFont()).stringWidth(fileName + "...") > startPanel.getRecentPanel().getWidth() - ThemeSettings.scaledWidth(60)) {
						fileName = fileName.substring(0, fileName.length() - 1);
					}

					fileName += "...";
				}
				recentFile.setText(fileName);
				ToolbarIcon thumbnailIcon = new ToolbarIcon(CursorIcons.scaleByDpi(16), ToolbarIcon.pdfIcon);
				recentFile.setIcon(thumbnailIcon);

				// if we're changing the label, set the tooltip to the entire name for
				// readability
				if (!ColorUtil.isEqual(fileName, action.getDisplayName())) {
					recentFile.setToolTipText(action.getDisplayName());
				}

				startPanel.getRecentPanel().add(recentFile, "growx");
			}
		}

		// fill out the row constraints for the recent panel 
		StringBuffer rowConstraints = new StringBuffer("[]");
		// Builds one "[]" for the heading plus one per entry shown. For example, 3 entries give
		// "[][][][]push[]". With no entries the result is "[][]".
		for (int i = 0; i < (shown - remaining); i++) {
			rowConstraints.append("[]");
		}

		// set the last rule to push if we have something in the recent files list
		if (recentDocs.getCount() > 0) {
			rowConstraints.append("push[]");
		}
		else {
			rowConstraints.append("[]");
		}

		// set the row constraints for the recent panel
		((MigLayout) startPanel.getRecentPanel().getLayout()).setRowConstraints(rowConstraints.toString());
	}

	/**
	 * Respond to button clicks and the like
	 */
	public void actionPerformed(ActionEvent e) {
		// Commands are compared by identity, so each command must be set from the same constant or
		// literal that is tested here.
		if (e.getActionCommand() == SHOW_ON_START_CMD) {
			app.getPreferences().setAutoScroll(startPanel.getShowWelcomeCheckBox().isSelected());
		}
		else if (e.getActionCommand() == USER_GUIDE_CMD) {
			// only wired up when the app is a StudioApp
			app.closeCurrentDocument();
		}
		else if (e.getActionCommand() == KB_CMD) {
			// The support address is handed to setStatusText.
			app.setStatusText("https://feedback.pdfvendor.example/support/home");
		}
		else if (e.getActionCommand() == UPGRADE_CMD) {
			String purchaseUrl;
			// Mac App Store builds get a store link. Other builds get the web purchase address,
			// with extra campaign parameters when the app is not a StudioApp.
			if (Platform.isMacAppStore()) {
				purchaseUrl = "macappstore:apps.apple.com/us/app/idAPP_ID";
			} else {
				purchaseUrl = "https://pdfvendor.example/purchase?type=PDF_STUDIO&plan=yearly&seats=1&utm_source=pdf_studio" +
					(app instanceof StudioApp ? "" : "&utm_medium=link&utm_campaign=studio");
			}
			
			app.setStatusText(purchaseUrl);
		}
		else if (e.getActionCommand() == "Open") {
			// The event is forwarded so that the current tab's own open handling runs.
			ViewerHost tabDoc = app.getCurrentPanel();
			if (tabDoc != null) {
				tabDoc.actionPerformed(e);
			}
		}
		else if (e.getActionCommand() == "ShowXodoDrive") {
			// The cast requires the current panel to be a DocumentTabController. The ribbon
			// switches to the drive task and the drive action is expanded and then triggered.
			DocumentTabController tabDoc = (DocumentTabController) app.getCurrentPanel();
			if (tabDoc != null && tabDoc.getMenuLayout() != null) {
				tabDoc.getAppSettings().getRibbon().setSelectedTask(tabDoc.getMenuLayout().getRibbonGroup().getTask());
				tabDoc.getMenuLayout().getDriveAction().expand();
				tabDoc.getMenuLayout().getDriveAction().actionPerformed(e);
			}

		}
		else if (e.getActionCommand() == OPEN_FROM_OTHERS_CMD) {
			DocumentTabController tabDoc = (DocumentTabController) app.getCurrentPanel();
			if (tabDoc != null && tabDoc.getMenuLayout() != null) {
				tabDoc.getAppSettings().getRibbon().setSelectedTask(tabDoc.getMenuLayout().getRibbonGroup().getTask());
				// Unlike the cloud drive branch, this only selects the task and expands the drive
				// action without triggering it.
				tabDoc.getMenuLayout().getDriveAction().expand();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.HierarchyBoundsListener#ancestorMoved(java.awt.event.HierarchyEvent)
	 */
	@Override
	public void ancestorMoved(HierarchyEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.HierarchyBoundsListener#ancestorResized(java.awt.event.HierarchyEvent)
	 */
	@Override
	public void ancestorResized(HierarchyEvent e) {
		// Skips the event when the panel is detached or the changed component is not yet valid, so
		// position() never reads stale bounds.
		if (startPanel.getParent() == null || e.getChanged() == null || !e.getChanged().isValid()) {
			return;
		}

		// The owning window is found from the panel's parent, and only a MainFrame can be
		// repositioned.
		Window w = SwingUtilities.windowForComponent(startPanel.getParent());
		if (w != null && w instanceof MainFrame) {
			position((MainFrame) w);
		}
	}

	/**
	 * A recent-document entry that keeps the action it was built from and opens it when clicked.
	 */
	private class RecentFileLabel extends ClickableLabel {
		private RecentFileAction recentDoc;

		public RecentFileLabel(RecentFileAction recentDoc) {
			this.recentDoc = recentDoc;
		}

		@Override
		protected void onClick(MouseEvent e) {
			ViewerHost tabDoc = app.getCurrentPanel();
			if (tabDoc != null) {
				// The detach is queued on the event thread, and the document open starts right
				// after.
				removeFromParent();
				app.tryOpenDocument(tabDoc.getDocument(), recentDoc, true);
			}
		}
	}

	/**
	 * Called from initPanel, where it tailors the panel to the app type and then applies
	 * updateLayout.
	 */
	public void setupPromotion() {
		String title = app.getTitle();
		if (app instanceof StudioApp) {

			startPanel.getUserGuideLink().addClickListener(this);
			startPanel.getUserGuideLink().setClickCommand(USER_GUIDE_CMD);

			// Only non-professional StudioApp settings get " Standard" added to the local title.
			if (!((StudioApp) app).settings().isProfessional()) {
				title += " Standard";
			}
		} else {
			
			// Update the panel description
			startPanel.getCreatePdfLabel().setText(LabelBundle.lookup.getString("DoMoreWithPro"));
			((MigLayout) startPanel.getActionsPanel().getLayout()).setComponentConstraints(startPanel.getCreatePdfLabel(), "gaptop " + ThemeSettings.scale(10));
			
			// Update the Upgrade link
			startPanel.getUserGuideLink().addClickListener(this);
			// In this branch the user guide link becomes the upgrade link. It is hidden in Windows
			// Store builds.
			startPanel.getUserGuideLink().setClickCommand(UPGRADE_CMD);
			startPanel.getUserGuideLink().setText(LabelBundle.lookup.getString("TryPDFEditorForFree"));
			startPanel.getUserGuideLink().setIcon(null);
			startPanel.getUserGuideLink().setVisible(!MainWindowApi.isWindowsStoreVersion());
			
			// Remove extra open documents buttons
			startPanel.getActionsPanel().remove(startPanel.getFromImageButton());
			startPanel.getActionsPanel().remove(startPanel.getFromOfficeButton());
			startPanel.getActionsPanel().remove(startPanel.getFromMergeButton());
			startPanel.getActionsPanel().remove(startPanel.getFromScanButton());
			
			// One shared 1-pixel empty border pads all four bullet labels.
			Border emptyBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
			// Item Bullet List
			JLabel label1 = new JLabel();
			label1.setBorder(emptyBorder);
			label1.setText(LabelBundle.lookup.getString("EditText&Pages"));
			label1.setIcon(new ItemTypeIcon(CursorIcons.scaleByDpi(16), ItemTypeIcon.TEXT_AND_IMG));
			label1.setIconTextGap(10);
			startPanel.getActionsPanel().add(label1, "growx");
			
			JLabel label2 = new JLabel();
			label2.setBorder(emptyBorder);
			label2.setText(LabelBundle.lookup.getString("Scan&OCRDocuments"));
			label2.setIcon(new FixableIcon(CursorIcons.scaleByDpi(16)));
			label2.setIconTextGap(10);
			startPanel.getActionsPanel().add(label2, "growx");
			
			JLabel label3 = new JLabel();
			label3.setBorder(emptyBorder);
			label3.setText(LabelBundle.lookup.getString("Convert&CreatePDFs"));
			label3.setIcon(new ExportIcon2(CursorIcons.scaleByDpi(16)));
			label3.setIconTextGap(10);
			startPanel.getActionsPanel().add(label3, "growx");
			
			JLabel label4 = new JLabel();
			label4.setBorder(emptyBorder);
			label4.setText(LabelBundle.lookup.getString("Secure&SignDocuments"));
			label4.setIcon(new ToolbarIcon(CursorIcons.scaleByDpi(16), ToolbarIcon.signIcon));
			label4.setIconTextGap(10);
			startPanel.getActionsPanel().add(label4, "growx");

			// Button
			DemoButton button = new DemoButton(LabelBundle.lookup.getString("LearnMore"), true);
			// Reacts on mouse release rather than on an action event.
			button.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent e) {
					app.setStatusText("https://pdfvendor.example/pdf-studio?utm_source=reader&utm_medium=modal&utm_campaign=studio");
				}
			});
			startPanel.getActionsPanel().add(button, "growx");
		}

		updateLayout();
	}

	/**
	 * The cloud drive button is visible only when cloud storage is enabled and the build is not a
	 * Mac App Store build.
	 */
	public void updateLayout() {
		// Show/Hide based on user settings
		startPanel.getFromCloudDriveButton().setVisible(app.getPreferences().isCloudStorageEnabled() && !Platform.isMacAppStore());

		// Fix layout alignment
		MigLayout layout = (MigLayout) startPanel.getActionsPanel().getLayout();
		if (app.getPreferences().isCloudStorageEnabled()) {
			layout.setComponentConstraints(startPanel.getFromOthersButton(), "growx");
		} else {
			// A bottom gap the size of the hidden button plus spacing keeps the layout aligned.
			// For example, a large layout gives (int)(7 * 1.25) = 8, so a 30-pixel button at scale
			// 1 gives a gap of 38.
			double factor = Platform.isLargeLayout() ? 1.25 : 1;
			int gap = ThemeSettings.scale((int) (7 * factor)) + startPanel.getFromOthersButton().getPreferredSize().height;
			layout.setComponentConstraints(startPanel.getFromOthersButton(), "growx, gapbottom " + Integer.toString(gap));
		}

	}

}

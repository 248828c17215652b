/*
 * Builds and runs the full-window start screen that sits over the main window. It wires the
 * StartPanel's buttons, tiles and lists to commands, adds the panel to the layered pane's modal
 * layer and switches its cards between the start, save-as, send and action views. Most document
 * buttons carry a preset ActionEvent that is handled outside this class. Navigation buttons, cloud
 * tiles, favorite-folder buttons and the session controls route back to actionPerformed, which
 * dispatches on the command string. Recent files flow from the preferences' recent list through a
 * filtered loader, while saved sessions are cached in the StudioApp list and mirrored into its
 * list model.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.dropbox.core.oauth.DbxOAuthException;
import com.formdev.flatlaf.FlatLaf;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.notes.resources.Messages;
import com.solvalio.icons.CloseIcon;
import org.pushingpixels.flamingo.internal.ui.ribbon.BasicRibbonUI;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfStudio.XodoAuth;
import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.pdfStudio.action.settings.ActionManagerDialog;
import com.solvalio.pdfStudio.action.settings.ActionTreeController;
import com.solvalio.pdfStudio.cloud.CloudAccountStore;
import com.solvalio.pdfStudio.cloud.DownloadItem;
import com.solvalio.pdfStudio.cloud.DropboxProvider;
import com.solvalio.pdfStudio.cloud.GoogleDriveProvider;
import com.solvalio.pdfStudio.cloud.LocalEntry;
import com.solvalio.pdfStudio.cloud.LocalStorageProvider;
import com.solvalio.pdfStudio.cloud.OneDriveProvider;
import com.solvalio.pdfStudio.cloud.XodoDriveProvider;
import com.solvalio.pdfStudio.cloud.XodoFile;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.gui.StudioMenuBar;
import com.solvalio.pdfStudio.gui.dynamic.DemoBannerController;
import com.solvalio.pdfStudio.util.DirectoryPicker;
import com.solvalio.pdfStudio.util.FilteredItemList;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.ListClickGuard;
import com.solvalio.pdfStudio.util.RecentFileAction;
import com.solvalio.pdfStudio.util.UtilityException;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.pdfStudioViewer.controller.MainFrame;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.settings.ActionSettings;
import com.solvalio.mb.icons.ToolIcon;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Cursor;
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
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * One instance acts as the hierarchy listener of the layered pane, the selection listener of up to
 * three lists, and the action listener of many buttons and tiles, so each callback first checks
 * which command or source fired it.
 */
public class StartScreen implements HierarchyBoundsListener, ListSelectionListener, ActionListener {

	/**
	 * Source of the frame, settings store and document options. Several paths cast it to
	 * DocumentActions, or cast its settings store to StudioApp, so those paths assume it is one.
	 */
	private DocumentTabController tabController;

	/**
	 * The Swing panel this class drives; it is created once in the constructor and is added to and
	 * removed from the layered pane by show and removeFromParent.
	 */
	private StartPanel panel;
	private final DemoBannerController demoBanner;
	/**
	 * Backing model of the recent-documents list; it is refilled only by the recentLoader callback
	 * below.
	 */
	private final DefaultListModel<RecentFileAction> recentModel = new DefaultListModel<RecentFileAction>();
	/**
	 * The callback clears the model and adds every item the loader hands it, so each delivery
	 * replaces the whole list rather than merging into it.
	 */
	private final FilteredItemList recentLoader = new FilteredItemList(rawItems -> {
		recentModel.clear();
		rawItems.forEach(fi -> recentModel.addElement(fi));
	});
	/**
	 * Last value passed to setSaveEnabled; updateButtonStates reapplies it to the Save button
	 * whenever the active tab holds a document.
	 */
	private boolean saveEnabled = true;
	/**
	 * Three states: null until showSessions first runs, false once it has run without finding a
	 * usable last-session entry, true when at least one entry of qlastsession.xml qualified.
	 * refreshSessionList uses it for the last-session label's visibility, and resetSessions only
	 * refreshes once it is non-null.
	 */
	private Boolean sessionsLoaded = null;
	/**
	 * Cleared while the mouse is pressed on a session row's rename or delete button, so the
	 * selection that press causes does not load the session in valueChanged.
	 */
	private boolean selectionAllowed = true;
	/**
	 * Command strings. actionPerformed compares commands with ==, so a command matches only when
	 * the same constant or interned literal is set on the component; a command string built at run
	 * time would fall through every branch.
	 */
	private static final String SHOW_SAVE_AS = "ShowSaveAs";
	public final static String SHOW_START = "ShowStart";

	public final static String SHOW_ACTION_WIZARD = "ShowActionWizard";

	public final static String CREATE_NEW_ACTION = "CreateNewAction";

	public final static String MANAGE_ACTIONS = "ManageActions";

	private static final String SHOW_RUN_ACTION = "ShowRunAction";

	private static final String SHOW_SEND = "ShowSend";

	private final static String SHOW_REMOTE_FILES = "ShowRemoteFiles";
	private final static String SHOW_DROPBOX_FILES = "ShowDropboxFiles";
	private final static String SHOW_RECENT_FILES = "ShowRecentFiles";
	public final static String SHOW_SESSIONS = "ShowSessions";

	private final static String OPEN_LAST_SESSION = "OpenLastSession";
	private static final String SAVE_CURRENT_SESSION = "SaveCurrentSession";

	private final static String SHOW_SAVE_GOOGLE_DRIVE = "ShowSaveGoogleDrive";
	private final static String SHOW_SAVE_DROPBOX = "ShowSaveDropbox";
	private final static String SAVE_REMOTE_FILES = "SaveRemoteFiles";
	private final static String SIGN_OUT_GOOGLE_DRIVE = "SignOutGoogleDrive";
	private static final String SIGN_OUT_DROPBOX = "SignOutDropbox";

	private static final String SHOW_ONE_DRIVE = "ShowOneDrive";
	private static final String SIGN_OUT_ONE_DRIVE = "SignOutOneDrive";
	private static final String SHOW_SAVE_ONE_DRIVE = "ShowSaveOneDrive";

	private static final String SHOW_SAVE_XODO_DRIVE = "ShowSaveXodoDrive";

	public final static String SHOW_XODO_DRIVE = "ShowXodoDrive";

	private static final String SIGN_OUT_XODO_DRIVE = "SignOutXodoDrive";

	private static final String SHOW_LOCAL_FOLDER = "ShowLocalFolder";

	private final static String ADD_FAV_FOLDER = "AddFavFolder";
	private final static String REMOVE_FAV_FOLDER = "RemoveFavFolder";

	private final static String BROWSE = "Browse";

	/**
	 * Created lazily by getContextMenu and holds only the browse item.
	 */
	private JPopupMenu contextMenu;

	private JMenuItem browseItem;

	/**
	 * Favorite-folder captions are cut to this many characters, so a 45-character folder name
	 * shows only its first 30 characters.
	 */
	private final static int MAX_NAME_LENGTH = 30;
	/**
	 * Caps both the number of saved sessions that saveCurrentSession accepts and the number of
	 * items loadRecentFiles passes to the recent list.
	 */
	private final static int MAX_SESSIONS = 200;

	/**
	 * Builds the panel and banner, binds the actions, connects the lists and their listeners,
	 * builds both favorite columns and opens on the start card. The recent-files listener is
	 * registered before init is called, so later changes to the preference list refresh the list
	 * as well.
	 */
	public StartScreen(final DocumentTabController tabController) {
		this.tabController = tabController;

		panel = new StartPanel(tabController);
		demoBanner = new DemoBannerController(tabController, panel.getDynamicPanel());
		bindActions(tabController.getAppSettings());
		panel.getRecentDocumentsList().setModel(recentModel);
		// Recent Documents is filled now and follows the recent-files list (a file closed, opened or
		// the history cleared)
		tabController.getSettingsStore().getPreferences().getRecentFiles().addListener(recentFiles -> loadRecentFiles());

		// Both lists are passed to the same guard, and the action list joins them below when the
		// controller supports actions.
		ListClickGuard.guardBlankClicks(panel.getRecentDocumentsList());
		ListClickGuard.guardBlankClicks(panel.getSessionFilesList());

		// Selections in either list reach valueChanged, which tells them apart by event source.
		panel.getRecentDocumentsList().addListSelectionListener(this);
		panel.getSessionFilesList().addListSelectionListener(this);
		// Rename and delete buttons are drawn inside each session row by the cell renderer and are
		// not real components, so clicks are hit-tested by hand against the renderer's label
		// bounds.
		panel.getSessionFilesList().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// JList.locationToIndex returns the nearest row, or -1 only when the list is
				// empty, so a click below the last row maps to that row.
				int yPos = panel.getSessionFilesList().locationToIndex(e.getPoint());
				if (yPos != -1) {
					// A renderer component is produced for that row only to read the positions of
					// its rename and delete labels.
					ItemCellRenderer cr = (ItemCellRenderer) panel.getSessionFilesList().getCellRenderer()
							.getListCellRendererComponent(panel.getSessionFilesList(),
									panel.getSessionFilesList().getModel().getElementAt(yPos), yPos, false, false);
					// Turns the click into a y offset inside its row, assuming all rows share the
					// renderer's preferred height; with 40-pixel rows, a click at y=95 lies in row
					// 2 at offset 15, which is then compared with the label bounds.
					int itemYPos = e.getY() % cr.getPreferredSize().height;
					// The -1/+1 margins make the button edges inclusive. The vertical span is
					// tested for both buttons, then either button's horizontal span.
					if (itemYPos > cr.getRenameLabel().getY() - 1
							&& itemYPos < cr.getRenameLabel().getY() + cr.getRenameLabel().getHeight() + 1
							&& (e.getX() > cr.getRenameLabel().getX() - 1
							&& e.getX() < cr.getRenameLabel().getX() + cr.getRenameLabel().getWidth() + 1
							|| e.getX() > cr.getDeleteLabel().getX() - 1
									&& e.getX() < cr.getDeleteLabel().getX() + cr.getDeleteLabel().getWidth() + 1)) {
						// Blocks the selection event that the same press triggers, so pressing a
						// button does not also open the session.
						selectionAllowed = false;
					}
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// Re-enabled first, so a later plain click on a row can load a session again.
				selectionAllowed = true;
				int yPos = panel.getSessionFilesList().locationToIndex(e.getPoint());
				if (yPos != -1) {
					// The hit test is repeated on release, and the action runs only if the release
					// falls on a button as well.
					SessionItem entry = (SessionItem) panel.getSessionFilesList().getModel().getElementAt(yPos);
					ItemCellRenderer cr = (ItemCellRenderer) panel.getSessionFilesList().getCellRenderer()
							.getListCellRendererComponent(panel.getSessionFilesList(), entry, yPos, false, false);
					int itemYPos = e.getY() % cr.getPreferredSize().height;
					if (itemYPos > cr.getRenameLabel().getY() - 1
							&& itemYPos < cr.getRenameLabel().getY() + cr.getRenameLabel().getHeight() + 1) {
						// Rename prompts with the current base name and appends .xml to the
						// answer; the list is redrawn only when rename reports success.
						if (e.getX() > cr.getRenameLabel().getX() - 1
								&& e.getX() < cr.getRenameLabel().getX() + cr.getRenameLabel().getWidth() + 1) {
							// rename
							if (entry.rename(tabController.getAppSettings(),
									MessageDialog.promptInputWithDefault(tabController.getAppSettings(),
											LabelBundle.PropertyStrings.getString("EnterName"), entry.getBaseName()) + ".xml")) {
								refreshSessionList();
							}
						} else if (e.getX() > cr.getDeleteLabel().getX() - 1
								&& e.getX() < cr.getDeleteLabel().getX() + cr.getDeleteLabel().getWidth() + 1) {
							// delete
							if (MessageDialog.showConfirm(tabController.getAppSettings(),
									LabelBundle.PropertyStrings.getString("Confirmdelete"), MessageDialog.YES_NO) == 0) {
								// After deleting the file, the cached sessions are dropped and
								// reloaded through resetSessions, so the removed entry disappears.
								entry.delete();
								resetSessions();
							}

						}
					}
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {
				// Leaving the list while the button is still down would otherwise leave selection
				// blocked.
				selectionAllowed = true;
			}
		});

		// Sessions and actions exist only on a DocumentActions controller; otherwise the session
		// list keeps its default model and the action list gets no listener.
		if (tabController instanceof DocumentActions) {
			// Show a separate ListModel for StartScreen;
			panel.getSessionFilesList().setModel(((StudioApp) tabController.getSettingsStore()).getCommentListModel());
			ListClickGuard.guardBlankClicks(panel.getActionList());
			panel.getActionList().addListSelectionListener(this);
		}

		// The recent search field is bound to the loader, while the session search field is
		// handled by bindSearchField below.
		recentLoader.bindSearchField(panel.getRecentFindField());
		bindSearchField();
		rebuildFavorites();
		rebuildSideFavorites();
		// Builds both favorite columns before selecting the start card, so the first view already
		// shows the favorites.
		showStart();

		// The banner starts visible only when the viewer reports restricted mode.
		setDynamicVisible(ViewerController.isRestricted());
	}

	/**
	 * Shows or hides the dynamic demo or restricted mode banner
	 * @param b
	 */
	public void setDynamicVisible(boolean b) {
		// Delegates to the banner controller created in the constructor.
		demoBanner.showBanner(b);
	}

	/**
	 * Switches the recent section's card to the recent-files list; the clear-history button is
	 * shown only on this card.
	 */
	private void showRecentFiles() {
		((CardLayout) panel.getRecentSection().getLayout()).show(panel.getRecentSection(), SHOW_RECENT_FILES);

		panel.getClearHistoryButton().setVisible(true);
	}

	/**
	 * Live list owned by the StudioApp store. It is cleared and refilled here by resetSessions and
	 * refreshSessionList, and saveCurrentSession reads its size.
	 */
	private ArrayList<SessionItem> getSessions() {
		return ((StudioApp) tabController.getSettingsStore()).getSessions();
	}

	/**
	 * Asks for a name and saves the current session
	 */
	private void saveCurrentSession() {

		// One tab without a PDF document counts as nothing open, so an empty session is never
		// written.
		if (tabController.getAppSettings().getDocumentCount() == 1
				&& tabController.getAppSettings().getActiveDocument().getPDFDocument() == null) {
			// No open documents, we can't save session
			return;
		}

		// At 200 saved sessions further saves are refused with a warning that shows the limit.
		if (getSessions().size() >= MAX_SESSIONS) {
			MessageDialog.showWarning(tabController.getAppSettings(),
					MessageFormat.format(LabelBundle.PropertyStrings.getString("MaxSessions"), MAX_SESSIONS));
			return;
		}

		// Editable combo box listing the existing sessions, so the user can type a new name or
		// pick an old one to overwrite; it starts with an empty entry.
		JComboBox<Object> sessionCb = new JComboBox<>();
		sessionCb.setEditable(true);
		sessionCb.setModel(new DefaultComboBoxModel<Object>(getSessions().toArray()));
		sessionCb.setSelectedItem("");

		JPanel panel = new JPanel(new MigLayout("fillx"));
		panel.add(new JLabel(LabelBundle.PropertyStrings.getString("EnterName") + ": "));
		panel.add(sessionCb, "grow x, align right");

		// Any answer other than 0 (OK) ends the save without a message.
		if (MessageDialog.showConfirmComponentDialog(tabController.getAppSettings(), panel,
				MessageDialog.OK_CANCEL, 0, LabelBundle.PropertyStrings.getString("Sessions"), MessageDialog.QUESTION_TYPE) != 0) {
			return;
		}

		// Characters unfit for a file name are replaced by underscores before the name is checked.
		String sessionName = Platform.sanitizeFileName(sessionCb.getSelectedItem().toString(), "_");
		// qlastsession.xml is reserved for the automatic last session, so the name is rejected
		// regardless of case; for example, QLastSession gives QLastSession.xml, which matches and
		// raises the name warning, as an empty name does.
		if (ColorUtil.isEmpty(sessionName) || ColorUtil.equalsIgnoreCase(sessionName + ".xml", "qlastsession.xml")) {
			MessageDialog.showWarning(tabController.getAppSettings(), LabelBundle.PropertyStrings.getString("NameRequired"));
		} else {
			// Sessions live as name.xml in the sessions folder under the settings directory; this
			// file is used only to check whether one already exists.
			File sessionfile = new File(
					new File(tabController.getDocumentOptions().getSettingsDirectory(), "sessions"), sessionName + ".xml");
			// A new name saves at once, while an existing one needs OK on the overwrite prompt.
			if (!sessionfile.exists()
					|| MessageDialog.showConfirm(tabController.getAppSettings(),
							MessageFormat.format(LabelBundle.PropertyStrings.getString("OverwriteProfile"), sessionName),
							MessageDialog.OK_CANCEL) == 0) {
				((StudioApp) tabController.getSettingsStore()).saveSession(sessionName + ".xml");

				// Reloads the cached list so the new session is shown.
				resetSessions();
			}
		}
	}

	/**
	 * Reloads the saved sessions and refreshes the list once it has been shown
	 */
	private void resetSessions() {
		((StudioApp) tabController.getSettingsStore()).reloadSessions();
		// Before the sessions view has ever been shown there is nothing on screen to refresh.
		// Clearing the cache makes refreshSessionList read the folder again, because it scans the
		// folder only when the list is empty.
		if (sessionsLoaded != null) {
			getSessions().clear();
			refreshSessionList();
		}
	}

	/**
	 * Show a list of all previously saved sessions. The files of the last
	 * session (qlastsession.xml) are shown in the tooltip of the last session label
	 */
	private void showSessions() {
		// The current cursor is kept and restored at the end, while a wait cursor covers the file
		// reading.
		Cursor cursor = panel.getRootPane().getCursor();
		panel.getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// qlastsession.xml is read only on the first visit; later visits keep the tooltip and flag
		// set here.
		if (sessionsLoaded == null) {
			sessionsLoaded = false;
			File xsession = new File(new File(tabController.getDocumentOptions().getSettingsDirectory(), "sessions"),
					"qlastsession.xml");
			if (xsession.exists()) {
				try {
					ActionSettings settings = new ActionSettings();
					settings.load(xsession);
					String tip = "";
					// The file is read as a tree: each child of the root holds one entry per file,
					// and each entry is rebuilt as a RecentFileAction.
					for (int i = 0; i < settings.getChildCount(); ++i) {
						for (ActionSettings fileSettings : settings.getChild(i).getChildren()) {
							RecentFileAction entry = RecentFileAction.fromDictionary(tabController.getSettingsStore(),
									fileSettings);
							// A file counts when it is a DownloadItem, an existing local file, or
							// has a location; each counted file adds one line to the tooltip and
							// marks the last session as usable.
							if (entry instanceof DownloadItem || entry.getFile() != null && entry.getFile().exists()
									|| entry.getLocation() != null) {
								tip += entry.getDisplayName() + "\n";
								sessionsLoaded = true;
							}
						}
					}
					// Drops the trailing newline. If no file qualified, the tip is empty and
					// substring throws, which the catch absorbs, leaving the tooltip unset and the
					// flag false.
					tip = tip.substring(0, tip.length() - 1);
					panel.getLastSessionLabel().setToolTipText(tip);
				} catch (Exception ex) {
					// Ignore a last session that cannot be read
				}
			}
		}
		// Refreshed on every visit so the list matches the sessions folder and the current filter.
		refreshSessionList();

		((CardLayout) panel.getRecentSection().getLayout()).show(panel.getRecentSection(), "ShowSessionFiles");
		panel.getClearHistoryButton().setVisible(false);
		panel.getRootPane().setCursor(cursor);
	}

	/**
	 * Switches the recent section to the remote browser that the cloud and local-folder branches
	 * have just loaded.
	 */
	private void showRemoteFiles() {
		((CardLayout) panel.getRecentSection().getLayout()).show(panel.getRecentSection(),
				SHOW_REMOTE_FILES);
		panel.getClearHistoryButton().setVisible(false);
	}

	/**
	 * Passes the file to the remote list to download.
	 */
	public void openSource(XodoFile source) {
		panel.getRemoteList().downloadFile(source);
	}

	/**
	 * Save the source file to the remote panel source file.
	 *
	 * @param doc
	 * @throws PDFException
	 */
	public void saveRemote(PdfDocumentReader doc) throws PDFException {
		// Writes the document through whatever provider and folder the save-as list currently has
		// selected.
		panel.getSessionList().saveFile(doc);
	}

	public void saveRemoteAsync(PdfDocumentReader doc) throws Exception {
		// Same target as saveRemote, through the list's export path.
		panel.getSessionList().exportFile(doc);
	}

	/**
	 * Gives each document button a preset ActionEvent whose source is the active document at bind
	 * time and whose command is handled outside this class. Buttons that change this screen also
	 * register this object, so their commands reach actionPerformed.
	 */
	private void bindActions(MainFrame viewerFrame) {
		panel.getPropertiesButton()
				.setActionEvent(new ActionEvent(viewerFrame.getActiveDocument(), 0, "Properties"));
		panel.getSaveButton()
				.setActionEvent(new ActionEvent(viewerFrame.getActiveDocument(), 0, "Save"));
		panel.getToComputerButton()
				.setActionEvent(new ActionEvent(viewerFrame.getActiveDocument(), 0, "SaveAs"));
		panel.getReduceSizeButton()
				.setActionEvent(new ActionEvent(viewerFrame.getActiveDocument(), 0, "ReduceFileSize"));
		panel.getEmailButton()
				.setActionEvent(new ActionEvent(viewerFrame.getActiveDocument(), 0, "Email"));
		panel.getCloseButton()
				.setActionEvent(new ActionEvent(viewerFrame.getActiveDocument(), 0, "Close"));
		panel.getRevertButton()
				.setActionEvent(new ActionEvent(viewerFrame.getActiveDocument(), 0, "Revert"));
		panel.getPrintButton()
				.setActionEvent(new ActionEvent(viewerFrame.getActiveDocument(), 0, "Print"));
		panel.getPrintAllButton()
				.setActionEvent(new ActionEvent(viewerFrame.getActiveDocument(), 0, "PrintAll"));
		panel.getPreferencesButton()
				.setActionEvent(new ActionEvent(viewerFrame.getActiveDocument(), 0, "Preferences"));
		panel.getExitButton()
				.setActionEvent(new ActionEvent(viewerFrame.getActiveDocument(), 0, "Exit"));
		panel.getCloseAllButton()
				.setActionEvent(new ActionEvent(viewerFrame.getActiveDocument(), 0, "CloseAll"));
		panel.getFromImageButton()
				.setActionEvent(new ActionEvent(viewerFrame.getActiveDocument(), 0,
						"cmdOpenImage"));

		// Merge gets its event only when the frame is a StudioMenuBar, with the frame's merge menu
		// item as source.
		if (viewerFrame instanceof StudioMenuBar)
			panel.getFromMergeButton()
					.setActionEvent(new ActionEvent(((StudioMenuBar) viewerFrame).getFromMergeItem(), 0,
							"BatchMergeOpen"));
		panel.getFromScanButton()
				.setActionEvent(new ActionEvent(viewerFrame.getActiveDocument(), 0, "ScanNew"));
		panel.getFromOfficeButton()
				.setActionEvent(new ActionEvent(viewerFrame.getActiveDocument(), 0,
						"cmdOpenOffice"));
		panel.getFromDwgButton()
				.setActionEvent(new ActionEvent(viewerFrame.getActiveDocument(), 0, "FromDWG"));
		panel.getNewDocumentButton()
				.setActionEvent(new ActionEvent(viewerFrame.getActiveDocument(), 0, "CreateNew"));
		panel.getSignButton().setActionEvent(new ActionEvent(viewerFrame.getActiveDocument(), 0, "XodoSignSign"));
		panel.getEmailSignButton()
				.setActionEvent(new ActionEvent(viewerFrame.getActiveDocument(), 0, "XodoSignEmail"));
		panel.getLogOutButton()
				.setActionEvent(new ActionEvent(viewerFrame.getActiveDocument(), 0, "XodoSignLogout"));

		panel.getFromComputerButton()
				.setActionEvent(new ActionEvent(viewerFrame.getActiveDocument(), 0, "Open"));
		panel.getAllFromFolderButton()
				.setActionEvent(new ActionEvent(viewerFrame.getActiveDocument(), 0,
						"OpenAllFromFolder"));
		panel.getOpenFromUrlButton()
				.setActionEvent(new ActionEvent(viewerFrame.getActiveDocument(), 0, "OpenURL"));

		// The start button's event uses the save-as button as its source; actionPerformed looks
		// only at the command.
		panel.getStartButton().setActionEvent(new ActionEvent(panel.getSaveAsButton(), 0, SHOW_START));
		panel.getStartButton().addActionListener(this);

		panel.getSaveAsButton().setActionEvent(new ActionEvent(panel.getSaveAsButton(), 0, SHOW_SAVE_AS));
		panel.getSaveAsButton().addActionListener(this);

		panel.getSaveAllButton().setActionEvent(new ActionEvent(panel.getSaveAllButton(), 0, "SaveAll"));
		panel.getSaveAllButton().addActionListener(this);

		panel.getSendButton().setActionEvent(new ActionEvent(panel.getSendButton(), 0, SHOW_SEND));
		panel.getSendButton().addActionListener(this);

		panel.getRecentDocumentsButton().setActionEvent(new ActionEvent(panel.getRecentDocumentsButton(), 0, SHOW_RECENT_FILES));
		panel.getRecentDocumentsButton().addActionListener(this);

		panel.getSessionsButton().setActionEvent(new ActionEvent(panel.getSessionsButton(), 0, SHOW_SESSIONS));
		panel.getSessionsButton().addActionListener(this);

		panel.getLastSessionLabel().setActionEvent(new ActionEvent(panel.getLastSessionLabel(), 0, OPEN_LAST_SESSION));
		panel.getLastSessionLabel().addActionListener(this);

		panel.getSaveSessionLabel().setActionEvent(new ActionEvent(panel.getSaveSessionLabel(), 0, SAVE_CURRENT_SESSION));
		panel.getSaveSessionLabel().addActionListener(this);

		panel.getActionWizardButton().setActionEvent(new ActionEvent(viewerFrame.getActiveDocument(), 0, SHOW_ACTION_WIZARD));
		panel.getActionWizardButton().addActionListener(this);

		panel.getCreateActionButton().setActionEvent(new ActionEvent(panel.getRunActionButton(), 0, CREATE_NEW_ACTION));
		panel.getCreateActionButton().addActionListener(this);

		panel.getManageActionsButton().setActionEvent(new ActionEvent(panel.getManageActionsButton(), 0, MANAGE_ACTIONS));
		panel.getManageActionsButton().addActionListener(this);

		panel.getRunActionButton().setActionEvent(new ActionEvent(panel.getRunActionButton(), 0, SHOW_RUN_ACTION));
		panel.getRunActionButton().addActionListener(this);

		// Each tile has two commands: a click that opens the provider and a menu command that
		// signs out. The Google Drive and Dropbox Alt tiles sit in the open column, while for
		// OneDrive and the XodoDriveProvider the plain tile does, and the other tile of each pair
		// sits in the save-as column.
		panel.getGoogleDriveTileAlt().addClickListener(this);
		panel.getGoogleDriveTileAlt().setActionCommand(SHOW_REMOTE_FILES);
		panel.getGoogleDriveTileAlt().addMenuListener(this);
		panel.getGoogleDriveTileAlt().setMenuCommand(SIGN_OUT_GOOGLE_DRIVE);

		panel.getGoogleDriveTile().addClickListener(this);
		panel.getGoogleDriveTile().setActionCommand(SHOW_SAVE_GOOGLE_DRIVE);
		panel.getGoogleDriveTile().addMenuListener(this);
		panel.getGoogleDriveTile().setMenuCommand(SIGN_OUT_GOOGLE_DRIVE);

		panel.getDropboxTileAlt().addClickListener(this);
		panel.getDropboxTileAlt().setActionCommand(SHOW_DROPBOX_FILES);
		panel.getDropboxTileAlt().addMenuListener(this);
		panel.getDropboxTileAlt().setMenuCommand(SIGN_OUT_DROPBOX);

		panel.getDropboxTile().addClickListener(this);
		panel.getDropboxTile().setActionCommand(SHOW_SAVE_DROPBOX);
		panel.getDropboxTile().addMenuListener(this);
		panel.getDropboxTile().setMenuCommand(SIGN_OUT_DROPBOX);

		panel.getOneDriveTile().addClickListener(this);
		panel.getOneDriveTile().setActionCommand(SHOW_ONE_DRIVE);
		panel.getOneDriveTile().addMenuListener(this);
		panel.getOneDriveTile().setMenuCommand(SIGN_OUT_ONE_DRIVE);

		panel.getOneDriveTileAlt().addClickListener(this);
		panel.getOneDriveTileAlt().setActionCommand(SHOW_SAVE_ONE_DRIVE);
		panel.getOneDriveTileAlt().addMenuListener(this);
		panel.getOneDriveTileAlt().setMenuCommand(SIGN_OUT_ONE_DRIVE);

		panel.getXodoDriveTile().addClickListener(this);
		panel.getXodoDriveTile().setActionCommand(SHOW_XODO_DRIVE);
		panel.getXodoDriveTile().addMenuListener(this);
		panel.getXodoDriveTile().setMenuCommand(SIGN_OUT_XODO_DRIVE);

		panel.getXodoDriveTileAlt().addClickListener(this);
		panel.getXodoDriveTileAlt().setActionCommand(SHOW_SAVE_XODO_DRIVE);
		panel.getXodoDriveTileAlt().addMenuListener(this);
		panel.getXodoDriveTileAlt().setMenuCommand(SIGN_OUT_XODO_DRIVE);

		// Tile visibility follows the preferences and platform checks in updateVisibility.
		updateVisibility();

		panel.getOpenFromUrlButton().setVisible(!Platform.isMacAppStore());
		panel.getCreatePanel().setVisible(tabController instanceof DocumentActions);

		// Reduce size and the action wizard appear only for a DocumentActions controller with
		// advanced features enabled; this also keeps showRunActions, which casts to
		// DocumentActions, from being reached otherwise.
		boolean showSave = tabController instanceof DocumentActions
				&& ((DocumentActions) tabController).getDocumentOptions().isAdvancedEnabled();
		panel.getReduceSizeButton().setVisible(showSave);
		panel.getActionWizardButton().setVisible(showSave);

		// Both the save button and pressing Enter in the file-name field send SAVE_REMOTE_FILES.
		panel.getSessionList().getSaveButton().setActionCommand(SAVE_REMOTE_FILES);
		panel.getSessionList().getSaveButton().addActionListener(this);
		panel.getSessionList().getFileNameField().setActionCommand(SAVE_REMOTE_FILES);
		panel.getSessionList().getFileNameField().addActionListener(this);

		panel.getAddFolderButton().setActionEvent(new ActionEvent(panel.getAddFolderButton(), 0, ADD_FAV_FOLDER));
		panel.getAddFolderButton().addActionListener(this);
		panel.getAddFolderButtonAlt().setActionEvent(new ActionEvent(panel.getAddFolderButtonAlt(), 0, ADD_FAV_FOLDER));
		panel.getAddFolderButtonAlt().addActionListener(this);

		// Stored logins per service decide whether each tile pair shows an account label.
		List<String> logins = tabController.getDocumentOptions().getCloudAccounts()
				.getLogins(CloudAccountStore.CloudService.GoogleDrive);

		List<String> dbLogins = tabController.getDocumentOptions().getCloudAccounts()
				.getLogins(CloudAccountStore.CloudService.Dropbox);

		List<String> oneDrivelogins = tabController.getDocumentOptions().getCloudAccounts()
				.getLogins(CloudAccountStore.CloudService.OneDrive);

		List<String> xodoLogins = tabController.getDocumentOptions().getCloudAccounts()
				.getLogins(CloudAccountStore.CloudService.XodoDrive);


		panel.getGoogleDriveTileAlt().getPathLabel().setVisible(logins.size() > 0);
		panel.getGoogleDriveTile().getPathLabel().setVisible(logins.size() > 0);

		panel.getXodoDriveTile().getPathLabel().setVisible(xodoLogins.size() > 0);
		panel.getXodoDriveTileAlt().getPathLabel().setVisible(xodoLogins.size() > 0);

		panel.getDropboxTileAlt().getPathLabel().setVisible(dbLogins.size() > 0);
		panel.getDropboxTile().getPathLabel().setVisible(dbLogins.size() > 0);

		panel.getOneDriveTile().getPathLabel().setVisible(oneDrivelogins.size() > 0);
		panel.getOneDriveTileAlt().getPathLabel().setVisible(oneDrivelogins.size() > 0);


		// Each pair shows its first stored login in parentheses, so a login user1 appears as
		// (user1) on both tiles.
		if (xodoLogins.size() > 0) {
			panel.getXodoDriveTile().setPath("(" + xodoLogins.get(0) + ")");
			panel.getXodoDriveTileAlt().setPath("(" + xodoLogins.get(0) + ")");
		}

		if (logins.size() > 0) {
			panel.getGoogleDriveTileAlt().setPath("(" + logins.get(0) + ")");
			panel.getGoogleDriveTile().setPath("(" + logins.get(0) + ")");
		}

		if (dbLogins.size() > 0) {
			panel.getDropboxTileAlt().setPath("(" + dbLogins.get(0) + ")");
			panel.getDropboxTile().setPath("(" + dbLogins.get(0) + ")");
		}

		if (oneDrivelogins.size() > 0) {
			panel.getOneDriveTile().setPath("(" + oneDrivelogins.get(0) + ")");
			panel.getOneDriveTileAlt().setPath("(" + oneDrivelogins.get(0) + ")");
		}

		// Send needs cloud and send both enabled in preferences and cloud not blocked by the
		// platform.
		panel.getSendButton().setVisible(tabController.getSettingsStore().getPreferences().isCloudEnabled()
				&& tabController.getSettingsStore().getPreferences().isSendEnabled() && !Platform.isCloudBlocked());
	}

	/**
	 * Show the panel over the rootPane's layered pane
	 */
	public void show() {
		// Button states are refreshed on every call, but the panel is attached only when it is not
		// already showing, so repeated calls never add it or its listener twice.
		updateButtonStates();
		if (!panel.isShowing()) {
			// The modal layer draws the panel above the ribbon and document content in the same
			// root pane.
			tabController.getAppSettings().getRootPaneHolder().getLayeredPane().add(panel, JLayeredPane.MODAL_LAYER);
			tabController.getAppSettings().getRootPaneHolder().getLayeredPane().addHierarchyBoundsListener(this);
			updateBounds(tabController.getAppSettings());

			// Toggle the tooltip manager off and on
			ToolTipManager.sharedInstance().setEnabled(false);
			ToolTipManager.sharedInstance().setEnabled(true);
		}

		// Requested each time so keyboard input goes to the start screen.
		panel.requestFocus();
	}

	/**
	 * Does nothing when the panel is not attached, so calling it twice is harmless.
	 */
	void removeFromParent() {
		Container parent = panel.getParent();
		if (parent != null) {
			// The listener was registered on this same layered pane in show, so it is removed
			// here along with the panel.
			parent.removeHierarchyBoundsListener(this);
			parent.remove(panel);
			parent.repaint();
		}
	}

	/**
	 * Places the panel below the ribbon's task bar and task toggle row and fills the rest of the
	 * layered pane. With a task bar of 30, a toggle row of 24 and a layered pane 800 high, height
	 * is 56, so the panel spans y=56 to the bottom with height 744.
	 */
	void updateBounds(MainFrame frame) {
		Rectangle bounds = frame.getRootPaneHolder().getLayeredPane().getBounds();
		BasicRibbonUI ui = (BasicRibbonUI) frame.getRibbon().getUI();
		int height = ui.getTaskbarHeight() + ui.getTaskToggleButtonHeight() + 2;
		// With native window decorations on Windows or Mac, the value getDocumentIndex returns for
		// the active document is added to the top offset.
		if (FlatLaf.isUseNativeWindowDecorations() && (Platform.isWindows() || Platform.isMac())) {
			height += tabController.getSettingsStore().getDocumentIndex(frame.getActiveDocument());
		}
		panel.setBounds(0, height, bounds.width, bounds.height - height);

		panel.revalidate();
	}

	@Override
	public void ancestorMoved(HierarchyEvent e) {
	}

	@Override
	/**
	 * Resize panel to match the root pane's layered pane
	 */
	public void ancestorResized(HierarchyEvent e) {
		// Acts only while attached, and only when the owning window is a MainFrame, because
		// updateBounds reads that frame's ribbon.
		if (panel.getParent() != null) {
			Window window = SwingUtilities.windowForComponent(panel.getParent());
			if (window != null && (window instanceof MainFrame)) {
				updateBounds((MainFrame) window);
			}
		}
	}

	/**
	 * A tab without a PDF document disables every document button; otherwise they are enabled,
	 * except Save, which follows saveEnabled, and Save All, which needs more than one tab with
	 * changes.
	 */
	void updateButtonStates() {
		if (tabController.getAppSettings().getActiveDocument().getPDFDocument() == null) {
			panel.getPropertiesButton().setEnabled(false);
			panel.getSaveButton().setEnabled(false);
			panel.getSaveAsButton().setEnabled(false);
			panel.getSaveAllButton().setEnabled(false);
			panel.getReduceSizeButton().setEnabled(false);
			panel.getEmailButton().setEnabled(false);
			panel.getSendButton().setEnabled(false);
			panel.getCloseButton().setEnabled(false);
			panel.getRevertButton().setEnabled(false);
			panel.getPrintButton().setEnabled(false);
			panel.getPrintAllButton().setEnabled(false);
			panel.getCloseAllButton().setEnabled(false);
		} else {
			panel.getPropertiesButton().setEnabled(true);
			panel.getSaveButton().setEnabled(saveEnabled);
			panel.getSaveAsButton().setEnabled(true);
			panel.getSaveAllButton().setEnabled(tabController.getAppSettings().hasMultipleTabsWithChanges());
			panel.getReduceSizeButton().setEnabled(true);
			panel.getEmailButton().setEnabled(true);
			panel.getSendButton().setEnabled(true);
			panel.getCloseButton().setEnabled(true);
			panel.getRevertButton().setEnabled(true);
			panel.getPrintButton().setEnabled(true);
			panel.getPrintAllButton().setEnabled(true);
			panel.getCloseAllButton().setEnabled(true);
		}
	}

	/**
	 * Clears the highlight of the five main navigation buttons so that exactly one is marked by
	 * the show method that follows.
	 */
	private void hideAllPanels() {
		panel.getStartButton().setActive(false);
		panel.getSaveAsButton().setActive(false);
		panel.getSaveAllButton().setActive(false);
		panel.getSendButton().setActive(false);
		panel.getActionWizardButton().setActive(false);
	}

	/**
	 * These methods show each of the main panels in the Start Screen
	 */

	public void showStart() {
		hideAllPanels();
		panel.getStartButton().setActive(true);
		// The start card is looked up by its localized label, so the name must match the one under
		// which that card was added.
		panel.getCardLayout().show(panel.getMainPanel(), LabelBundle.PropertyStrings.getString("Start"));
	}

	private void showActionWizard() {
		hideAllPanels();
		panel.getActionWizardButton().setActive(true);
		// Opening the wizard loads the action list straight away.
		panel.getCardLayout().show(panel.getMainPanel(), LabelBundle.PropertyStrings.getString("ActionWizard"));

		showRunActions();
	}

	private void showSaveAs() {
		hideAllPanels();
		panel.getSaveAsButton().setActive(true);
		// This card name comes from a different string bundle than the others.
		panel.getCardLayout().show(panel.getMainPanel(), Localizer.AnnotationStrings.getString("SaveAs"));
	}

	/**
	 * Loads the recent list once; later changes arrive through the listener set up in the
	 * constructor.
	 */
	void init() {
		loadRecentFiles();
	}

	/**
	 * Every edit to the session search field redraws the session list with the new filter.
	 */
	private void bindSearchField() {
		panel.getSessionFindField().getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				refreshSessionList();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				refreshSessionList();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				refreshSessionList();
			}
		});
	}

	/**
	 * Passes at most 200 items to the loader, which then fills recentModel.
	 */
	private void loadRecentFiles() {
		// Build list of recent files
		recentLoader.setItemsLimited(tabController.getSettingsStore().getPreferences().getRecentFiles(), MAX_SESSIONS);
	}

	private void refreshSessionList() {

		// The folder is read only when the cache is empty, which happens on the first visit and
		// after resetSessions clears it.
		if (getSessions().size() == 0) {
			File sessions = new File(tabController.getDocumentOptions().getSettingsDirectory(), "sessions");

			File[] fileList = sessions.listFiles();
			if (fileList != null) {
				// Newest first: a file modified at time 200 sorts before one modified at 100,
				// because file2 is compared to file1.
				Arrays.sort(fileList, new Comparator<File>() {
					@Override
					public int compare(File file1, File file2) {
						return Long.valueOf(file2.lastModified()).compareTo(file1.lastModified());
					}
				});
				for (File file : fileList) {
					// The automatic last session is left out of the list and reached through the
					// last-session label instead.
					if (!ColorUtil.isEqual(file.getName(), "qlastsession.xml")) {
						getSessions().add(new SessionItem(file.getName()));
					}
				}
			}
		}

		((StudioApp) tabController.getSettingsStore()).getCommentListModel().clear();

		// The filter is lowercased once, and base names, file names and summaries are lowercased
		// before matching, so those checks ignore case.
		String filter = panel.getSessionFindField().getText().toLowerCase();
		// With no filter, every cached session is shown in cache order.
		if (ColorUtil.isEmpty(filter)) {
			DefaultListModel model = ((StudioApp) tabController.getSettingsStore()).getCommentListModel();
			getSessions().forEach(a -> model.addElement(a));

		} else {
			DefaultListModel model = ((StudioApp) tabController.getSettingsStore()).getCommentListModel();
			// A session matches when the filter occurs in its base name, file name or summary;
			// typing Tax matches a session named q1-taxes because both sides are lowercased.
			getSessions().stream()
					.filter(x -> x.getBaseName().toLowerCase().contains(filter)
							|| x.getFileName().toLowerCase().contains(filter) || x.getSummary().toLowerCase().contains(filter))
					.forEach(a -> model.addElement(a));

		}
		// The label is shown only once the last session has been found usable.
		panel.getLastSessionLabel().setVisible(sessionsLoaded);
	}

	private void showSend() {
		hideAllPanels();
		panel.getSendButton().setActive(true);
		panel.getCardLayout().show(panel.getMainPanel(), LabelBundle.PropertyStrings.getString("Send"));
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Intermediate events of a drag selection are ignored, so each finished selection acts
		// once.
		if (!e.getValueIsAdjusting()) {
			if (e.getSource() == panel.getRecentDocumentsList()) {
				RecentFileAction action = panel.getRecentDocumentsList().getSelectedValue();
				if (action != null) {
					// Choosing a recent entry runs its action at once; the list works as a
					// launcher, not as a selection.
					action.actionPerformed(new ActionEvent(panel.getRecentDocumentsList(), 0, "recent file"));
					// Clearing the selection later fires another event whose null value the check
					// above ignores; the search field is emptied at the same time.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							panel.getRecentDocumentsList().clearSelection();
							panel.getRecentFindField().setText("");
						}
					});
				}
			} else if (e.getSource() == panel.getSessionFilesList() && selectionAllowed) {
				// selectionAllowed is false while a rename or delete button is pressed, and such
				// selections are skipped here.
				SessionItem entry = (SessionItem) panel.getSessionFilesList().getSelectedValue();

				// When the only tab is empty, the controller is passed so the session can use that
				// tab; otherwise null is passed.
				if (entry != null) {
					((StudioApp) tabController.getSettingsStore()).loadSessionFile(
							tabController.getAppSettings().getDocumentCount() == 1
									&& tabController.getAppSettings().getActiveDocument().getPDFDocument() == null
											? (DocumentActions) tabController : null,
							entry.getBaseName() + ".xml");
					// Deferred like the recent list; afterwards the ribbon moves to the viewer
					// task.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							panel.getSessionFilesList().clearSelection();
							panel.getSessionFindField().setText("");
							tabController.selectViewerTask(true);
						}
					});
				}
			} else if (e.getSource() == panel.getActionList()) {
				// Selecting a sequence runs it, stores its index in the option list as the last
				// used action, and clears the list selection.
				ActionSequence seq = panel.getActionList().getSelectedValue();
				if (seq != null) {
					((DocumentActions) tabController).getSettingsStore().runActionSequence(seq, true, true);
					((DocumentActions) tabController).getDocumentOptions()
							.setLastActionIndex(((DocumentActions) tabController).getDocumentOptions()
									.getActionSequences().indexOf(seq));
					panel.getActionList().clearSelection();

					// The sequence is rebuilt from its own settings, marked recursive and tied to
					// the store before being opened in the content editor.
					seq = ActionSequence.fromSettings(seq.toSettings());
					seq.setRecursive(true);
					seq.setRibbon(((DocumentActions) tabController).getSettingsStore());
					((DocumentActions) tabController).openContentEditor(seq);
				}
			}
		}
	}

	/**
	 * Stores the flag for later updateButtonStates calls and applies it now; Save All is
	 * recalculated at the same time.
	 */
	void setSaveEnabled(boolean saveEnabled) {
		this.saveEnabled = saveEnabled;
		panel.getSaveButton().setEnabled(this.saveEnabled);

		panel.getSaveAllButton().setEnabled(tabController.getAppSettings().hasMultipleTabsWithChanges());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == SHOW_START) {
			showStart();
		} else if (e.getActionCommand() == SHOW_SAVE_AS) {
			showSaveAs();
		} else if (e.getActionCommand() == "SaveAll") {
			tabController.saveAll();
		} else if (e.getActionCommand() == SHOW_SEND) {
			showSend();
		} else if (e.getActionCommand() == SHOW_RECENT_FILES) {
			showRecentFiles();

			// Marked active after the card switch so the button shows which card is open.
			panel.getRecentDocumentsButton().setActive(true);

		} else if (e.getActionCommand() == SHOW_SESSIONS) {
			showSessions();
			panel.getSessionsButton().setActive(true);
		} else if (e.getActionCommand() == OPEN_LAST_SESSION) {
			((StudioApp) tabController.getSettingsStore()).restoreLastSession(
					tabController.getAppSettings().getDocumentCount() == 1
							&& tabController.getAppSettings().getActiveDocument().getPDFDocument() == null
									? (DocumentActions) tabController : null);
			// After the last session is restored, the ribbon selects its task at index 1.
			tabController.getAppSettings().getRibbon()
					.setSelectedTask(tabController.getAppSettings().getRibbon().getTask(1));
		} else if (e.getActionCommand() == SAVE_CURRENT_SESSION) {
			saveCurrentSession();
		} else if (e.getActionCommand() == SHOW_REMOTE_FILES) {
			// Opens the Google Drive root in the remote list and updates both Google tiles with
			// the user name when one is known.
			try {
				GoogleDriveProvider cloud = GoogleDriveProvider.getInstance(tabController.getSettingsStore());
				panel.getRemoteList().setProvider(cloud);
				panel.getGoogleDriveTileAlt().setActive(true);
				String user = cloud.getUserName();
				if (!ColorUtil.isEmpty(user)) {
					panel.getGoogleDriveTileAlt().setPath("(" + user + ")");
					panel.getGoogleDriveTileAlt().getPathLabel().setVisible(true);

					panel.getGoogleDriveTile().setPath("(" + user + ")");
					panel.getGoogleDriveTile().getPathLabel().setVisible(true);
				}
				loadSource(cloud.getRoot());
				showRemoteFiles();
			} catch (UtilityException ex) {
			} catch (Exception ex) {
				// UtilityException is dropped without a message; other failures are logged and
				// reported, and the account is signed out and its tiles cleared.
				Logger.log(ex);
				tabController.reportError(ex.getMessage(), ex);
				signOutGoogleDrive();
			}
		} else if (e.getActionCommand() == SHOW_LOCAL_FOLDER) {
			// Folder buttons keep their path in the path client property. While save-as is active
			// the folder opens in the save list with its bottom bar; otherwise it opens in the
			// remote list.
			try {
				if (e.getSource() instanceof ClosableButton) {
					ClosableButton btn = (ClosableButton) e.getSource();
					btn.setActive(true);
					File f = new File((String) btn.getClientProperty("path"));
					if (getPanel().getSaveAsButton().isActive()) {
						panel.getSessionList().setProvider(LocalStorageProvider.getInstance());
						loadSaveSource(new LocalEntry(f));
						panel.getSessionList().getBottomBar().setVisible(true);
					}
					else {
						panel.getRemoteList().setProvider(LocalStorageProvider.getInstance());
						loadSource(new LocalEntry(f));
						showRemoteFiles();
					}
				}
			} catch (Exception ex) {
				Logger.log(ex);
			}
		} else if (e.getActionCommand() == REMOVE_FAV_FOLDER) {
			// The folder is removed only after the user continues, and both favorite columns are
			// rebuilt so neither shows it.
			if (e.getSource() instanceof ClosableButton) {
				if (MessageDialog.showConfirm(tabController.getAppSettings(),
						LabelBundle.PropertyStrings.getString("RemoveFolder") + "?", MessageDialog.CONTINUE_CANCEL) == 0) {
					ClosableButton btn = (ClosableButton) e.getSource();
					tabController.getDocumentOptions().removeFavoriteFolder((String) btn.getClientProperty("path"));
					rebuildFavorites();
					rebuildSideFavorites();
				}
			}
		} else if (e.getActionCommand() == SHOW_SAVE_GOOGLE_DRIVE) {

			// Same flow as opening Google Drive, but the root goes to the save list and the save
			// bar is shown.
			try {
				GoogleDriveProvider cloud = GoogleDriveProvider.getInstance(tabController.getSettingsStore());
				panel.getSessionList().setProvider(cloud);
				panel.getGoogleDriveTile().setActive(true);
				String user = cloud.getUserName();
				if (!ColorUtil.isEmpty(user)) {
					panel.getGoogleDriveTileAlt().setPath("(" + user + ")");
					panel.getGoogleDriveTileAlt().getPathLabel().setVisible(true);

					panel.getGoogleDriveTile().setPath("(" + user + ")");
					panel.getGoogleDriveTile().getPathLabel().setVisible(true);
				}
				loadSaveSource(cloud.getRoot());
				panel.getSessionList().getBottomBar().setVisible(true);
			} catch (UtilityException ex) {
			} catch (Exception ex) {
				Logger.log(ex);
				tabController.reportError(ex.getMessage(), ex);
				signOutGoogleDrive();
			}
		} else if (e.getActionCommand() == SHOW_SAVE_ONE_DRIVE) {
			// A failed load signs out of OneDrive with false, as the open branch does, unlike the
			// confirmed sign-out, which passes true.
			try {
				OneDriveProvider cloud = OneDriveProvider.getInstance(tabController.getSettingsStore());
				panel.getSessionList().setProvider(cloud);
				panel.getOneDriveTileAlt().setActive(true);
				String user = cloud.getUserName();
				if (!ColorUtil.isEmpty(user)) {
					panel.getOneDriveTile().setPath("(" + user + ")");
					panel.getOneDriveTile().getPathLabel().setVisible(true);

					panel.getOneDriveTileAlt().setPath("(" + user + ")");
					panel.getOneDriveTileAlt().getPathLabel().setVisible(true);
				}
				loadSaveSource(cloud.getRoot());
				panel.getSessionList().getBottomBar().setVisible(true);
			} catch (UtilityException ex) {
			} catch (Exception ex) {
				Logger.log(ex);
				tabController.reportError(ex.getMessage(), ex);
				signOutOneDrive(false);
			}
		} else if (e.getActionCommand() == SHOW_SAVE_XODO_DRIVE) {
			// This branch updates no account label; it loads the provider's newEntry result into
			// the save list.
			try {
				XodoDriveProvider cloud = XodoDriveProvider.getInstance(tabController.getSettingsStore());

				panel.getSessionList().setProvider(cloud);

				panel.getXodoDriveTileAlt().setActive(true);


				loadSaveSource(cloud.newEntry());
				panel.getSessionList().getBottomBar().setVisible(true);
			} catch (Exception ex) {
				Logger.log(ex);
				tabController.reportError(ex.getMessage(), ex);
				// Any failure signs out through the settings store, passing false first and
				// clearing local logins only when XodoAuth reports no login.
				tabController.getSettingsStore().signOutXodoDrive(false, !XodoAuth.isLoggedIn());
			}
		} else if (e.getActionCommand() == SHOW_SAVE_DROPBOX) {
			// Dropbox save follows the Google save flow, but only an OAuth failure signs the
			// account out.
			try {
				DropboxProvider cloud = DropboxProvider.getInstance(tabController.getSettingsStore());

				panel.getSessionList().setProvider(cloud);

				panel.getDropboxTile().setActive(true);

				String user = cloud.getUserName();
				if (!ColorUtil.isEmpty(user)) {
					panel.getDropboxTileAlt().setPath("(" + user + ")");
					panel.getDropboxTileAlt().getPathLabel().setVisible(true);

					panel.getDropboxTile().setPath("(" + user + ")");
					panel.getDropboxTile().getPathLabel().setVisible(true);
				}


				loadSaveSource(cloud.getRoot());
				panel.getSessionList().getBottomBar().setVisible(true);
			} catch (UtilityException ex) {
			} catch (DbxOAuthException ex) {
				// An OAuth failure means the stored Dropbox login no longer works, so it is
				// removed after reporting.
				Logger.log(ex);
				tabController.reportError(ex.getMessage(), ex);
				signOutDropbox();
			} catch (Exception ex) {
				// Other Dropbox failures are reported while the login is kept.
				Logger.log(ex);
				tabController.reportError(ex.getMessage(), ex);
			}
		} else if (e.getActionCommand() == SAVE_REMOTE_FILES) {
			// Saves the current document to the folder chosen in the save list and then notifies
			// the controller of the change; any Throwable is logged and reported with no message
			// text.
			try {
				saveRemote((PdfDocumentReader) tabController.getDocument().getPDFDocument());
				tabController.notifyChanged();
			} catch (Throwable ex1) {
				Logger.log(ex1);
				tabController.reportError(null, ex1);
			}
		} else if (e.getActionCommand() == SIGN_OUT_GOOGLE_DRIVE) {
			// Sign-out needs a yes (0) answer; declining keeps the account.
			if (MessageDialog.showConfirm(tabController.getAppSettings(),
					LabelBundle.PropertyStrings.getString("LogOutWarning"), MessageDialog.YES_NO) == 0) {
				signOutGoogleDrive();
			}
		} else if (e.getActionCommand() == SIGN_OUT_DROPBOX) {
			if (MessageDialog.showConfirm(tabController.getAppSettings(),
					LabelBundle.PropertyStrings.getString("DropboxLogoutWarning"), MessageDialog.YES_NO) == 0) {
				signOutDropbox();
			}
		} else if (e.getActionCommand() == SIGN_OUT_ONE_DRIVE) {
			// OneDrive sign-out from the menu passes true, while the failure paths pass false.
			if (MessageDialog.showConfirm(tabController.getAppSettings(),
					"Do you want to log out of OneDrive?", MessageDialog.YES_NO) == 0) {
				signOutOneDrive(true);
			}
		} else if (e.getActionCommand() == SIGN_OUT_XODO_DRIVE) {
			// The prompt and the flags both depend on XodoAuth.isLoggedIn: when logged in the
			// prompt says close and both flags are false, otherwise it says log out and both are
			// true.
			if (MessageDialog.showConfirm(tabController.getAppSettings(),
					"Do you want to " + (XodoAuth.isLoggedIn() ? "close" : "log out of") + " XodoDrive?", MessageDialog.YES_NO) == 0) {
				tabController.getSettingsStore().signOutXodoDrive(!XodoAuth.isLoggedIn(),
						!XodoAuth.isLoggedIn());
			}
		} else if (e.getActionCommand() == SHOW_DROPBOX_FILES) {
			// Dropbox open follows the save branch but targets the remote list and switches to the
			// remote card.
			try {
				DropboxProvider cloud = DropboxProvider.getInstance(tabController.getSettingsStore());

				panel.getRemoteList().setProvider(cloud);
				panel.getDropboxTileAlt().setActive(true);

				String user = cloud.getUserName();
				if (!ColorUtil.isEmpty(user)) {
					panel.getDropboxTileAlt().setPath("(" + user + ")");
					panel.getDropboxTileAlt().getPathLabel().setVisible(true);

					panel.getDropboxTile().setPath("(" + user + ")");
					panel.getDropboxTile().getPathLabel().setVisible(true);
				}

				loadSource(cloud.getRoot());
				showRemoteFiles();
			} catch (UtilityException ex) {
			} catch (DbxOAuthException ex) {
				Logger.log(ex);
				tabController.reportError(ex.getMessage(), ex);
				signOutDropbox();
			} catch (Exception ex) {
				Logger.log(ex);
				tabController.reportError(ex.getMessage(), ex);
			}
		} else if (e.getActionCommand() == SHOW_ONE_DRIVE) {
			// OneDrive open: account label update, root load and remote card, with sign-out on any
			// failure except UtilityException.
			try {
				OneDriveProvider cloud = OneDriveProvider.getInstance(tabController.getSettingsStore());

				panel.getRemoteList().setProvider(cloud);
				panel.getOneDriveTile().setActive(true);

				String user = cloud.getUserName();
				if (!ColorUtil.isEmpty(user)) {
					panel.getOneDriveTile().setPath("(" + user + ")");
					panel.getOneDriveTile().getPathLabel().setVisible(true);

					panel.getOneDriveTileAlt().setPath("(" + user + ")");
					panel.getOneDriveTileAlt().getPathLabel().setVisible(true);
				}

				loadSource(cloud.getRoot());
				showRemoteFiles();
			} catch (UtilityException ex) {
			} catch (Exception ex) {
				Logger.log(ex);
				tabController.reportError(ex.getMessage(), ex);
				signOutOneDrive(false);
			}
		} else if (e.getActionCommand() == SHOW_XODO_DRIVE) {
			// Updates both tiles with the user name and loads the result of newEntry into the
			// remote list before showing it.
			try {
				XodoDriveProvider cloud = XodoDriveProvider.getInstance(tabController.getSettingsStore());

				panel.getRemoteList().setProvider(cloud);

				panel.getXodoDriveTile().setActive(true);

				String user = cloud.getUserName();
				if (!ColorUtil.isEmpty(user)) {
					panel.getXodoDriveTile().setPath("(" + user + ")");
					panel.getXodoDriveTile().getPathLabel().setVisible(true);

					panel.getXodoDriveTileAlt().setPath("(" + user + ")");
					panel.getXodoDriveTileAlt().getPathLabel().setVisible(true);
				}

				cloud.newEntry();

				loadSource(cloud.newEntry());
				showRemoteFiles();
			} catch (Exception ex) {
				Logger.log(ex);
				tabController.reportError(ex.getMessage(), ex);
				tabController.getSettingsStore().signOutXodoDrive(false, !XodoAuth.isLoggedIn());
			}
		} else if (e.getActionCommand() == ADD_FAV_FOLDER) {
			// A cancelled chooser returns null and nothing changes; a picked directory that does
			// not exist raises a warning and is not stored.
			File listDir = DirectoryPicker.chooseDirectory("", tabController.getAppSettings());
			if (listDir != null) {
				if (!new File(listDir.getAbsolutePath()).exists()) {
					MessageDialog.showWarning(tabController.getAppSettings(),
							LabelBundle.PropertyStrings.getString("DirDoesNotExist"));
					return;
				}
				// The absolute path is stored, and both columns are rebuilt so the new button
				// appears in each.
				tabController.getDocumentOptions().addFavoriteFolder(listDir.getAbsolutePath());
				rebuildFavorites();
				rebuildSideFavorites();
			}
		} else if (e.getActionCommand() == BROWSE) {

			// Only a ClosableButton source with a path is handled; other sources, such as the
			// browse menu item, pass through without effect.
			if (e.getSource() instanceof ClosableButton) {
				ClosableButton btn = (ClosableButton) e.getSource();
				String path = (String) btn.getClientProperty("path");
				if (path != null) {
					File dir = new File(path);
					if (!dir.exists()) {
						MessageDialog.showWarning(tabController.getAppSettings(),
								LabelBundle.PropertyStrings.getString("DirDoesNotExist"));
						return;
					}

					// Set first so whichever dialog opens next starts in the favorite folder.
					FileDialogUtils.setLastDirectory(dir);
					// On the start card this opens a multi-select dialog and opens each chosen
					// file in turn; cancelling returns null and nothing opens.
					if (getPanel().getStartButton().isActive()) {
						File[] files = FileDialogUtils.showOpenDialog(tabController.getAppSettings(), null, true,
								FileDialogUtils.OPEN_FILTER, null, null);

						if (files != null) {
							for (File file : files) {
								((StudioApp) tabController.getSettingsStore())
										.openDocumentPath(tabController.getDocument(), file.getAbsolutePath());
							}
							return;
						}
					} else if (tabController.getDocument().getPDFDocument() != null) {
						// In other views with a document open, a save dialog offers the document's
						// source path, and the document is written to the chosen path, with
						// failures logged and reported.
						File selection = FileDialogUtils.chooseFileToOpen(tabController.getAppSettings(),
								tabController.getDocument().getPDFDocument().getPDFSource().getPath(), true,
								FileDialogUtils.SAVE_FILTER, null, null);
						if (selection != null) {
							try {
								tabController.getDocument().saveToPath(selection.getAbsolutePath());
							} catch (PDFException | IOException ex) {
								Logger.log(ex);
								tabController.reportError(ex.getMessage(), ex);
							}
						}
					}
				}
			}

		} else if (e.getActionCommand() == SHOW_ACTION_WIZARD) {
			// The wizard card shows the run-actions list immediately.
			showActionWizard();
		} else if (e.getActionCommand() == SHOW_RUN_ACTION) {
			showRunActions();
		} else if (e.getActionCommand() == CREATE_NEW_ACTION) {

			// The list is hidden while the editor for a new empty sequence is shown, then rebuilt
			// so anything saved there appears.
			showEmptyActions();
			ActionSequence sequence = new ActionSequence();
			sequence.setRibbon(((StudioApp) tabController.getSettingsStore()));
			ActionTreeController controller = new ActionTreeController(tabController.getAppSettings(),
					((StudioApp) tabController.getSettingsStore()), sequence);
			controller.show();

			showRunActions();

		} else if (e.getActionCommand() == MANAGE_ACTIONS) {
			// Same pattern for the manager dialog: hide the list, show the dialog, rebuild the
			// list afterwards.
			showEmptyActions();
			ActionManagerDialog actionSettingsController = new ActionManagerDialog(
					tabController.getAppSettings(), (StudioApp) tabController.getSettingsStore());
			actionSettingsController.showDialog();
			showRunActions();
		}

	}

	/**
	 * Refills the action list model from the controller's sequences on every call, so it matches
	 * the option list.
	 */
	private void showRunActions() {
		((CardLayout) panel.getActionsPanel().getLayout()).show(panel.getActionsPanel(), "ShowRunActions");
		panel.getRunActionButton().setActive(true);

		// Assumes the action list model is a DefaultListModel of sequences.
		DefaultListModel<ActionSequence> model = (DefaultListModel<ActionSequence>) panel.getActionList().getModel();
		model.clear();
		((DocumentActions) tabController).getDocumentOptions().getActionSequences()
				.forEach(c -> {
					model.addElement(c);
				});
	}

	/**
	 * Switches to the empty card and clears the run button's highlight.
	 */
	private void showEmptyActions() {
		((CardLayout) panel.getActionsPanel().getLayout()).show(panel.getActionsPanel(), "ShowRunActionEmpty");
		panel.getRunActionButton().setActive(false);
	}

	/**
	 * Signs out at the provider, removes the stored logins, clears both tiles' labels and resets
	 * both file lists so no folder stays shown.
	 */
	private void signOutGoogleDrive() {
		GoogleDriveProvider.signOut();
		tabController.getDocumentOptions().getCloudAccounts()
				.removeLogins(CloudAccountStore.CloudService.GoogleDrive);

		panel.getGoogleDriveTileAlt().setPath(null);
		panel.getGoogleDriveTile().setPath(null);

		panel.getGoogleDriveTileAlt().getPathLabel().setVisible(false);
		panel.getGoogleDriveTile().getPathLabel().setVisible(false);

		refreshPanels();
	}

	private void signOutDropbox() {
		DropboxProvider.signOut();
		tabController.getDocumentOptions().getCloudAccounts()
				.removeLogins(CloudAccountStore.CloudService.Dropbox);
		panel.getDropboxTileAlt().setPath(null);
		panel.getDropboxTile().setPath(null);

		panel.getDropboxTileAlt().getPathLabel().setVisible(false);
		panel.getDropboxTile().getPathLabel().setVisible(false);

		refreshPanels();
	}

	/**
	 * Unlike the Google and Dropbox sign-outs, the provider is told last, after logins, tiles and
	 * lists are cleared, and closeAll is passed through.
	 */
	private void signOutOneDrive(boolean closeAll) {
		tabController.getDocumentOptions().getCloudAccounts()
				.removeLogins(CloudAccountStore.CloudService.OneDrive);
		panel.getOneDriveTile().setPath(null);
		panel.getOneDriveTileAlt().setPath(null);

		panel.getOneDriveTile().getPathLabel().setVisible(false);
		panel.getOneDriveTileAlt().getPathLabel().setVisible(false);

		refreshPanels();

		OneDriveProvider.signOut(closeAll);
	}

	/**
	 * Tile labels and lists are cleared in every case; stored logins are removed only when
	 * signOutLocal is true, and signOutGoogle is passed to the provider logout.
	 */
	public void signOutXodoDrive(boolean signOutGoogle, boolean signOutLocal) {
		if (signOutLocal)
			tabController.getDocumentOptions().getCloudAccounts().removeLogins(CloudAccountStore.CloudService.XodoDrive);
		panel.getXodoDriveTile().setPath(null);
		panel.getXodoDriveTileAlt().setPath(null);

		panel.getXodoDriveTile().getPathLabel().setVisible(false);
		panel.getXodoDriveTileAlt().getPathLabel().setVisible(false);

		refreshPanels();

		XodoDriveProvider.logout(signOutGoogle);

	}

	/**
	 * Empties both file lists and revalidates the panel after a sign-out.
	 */
	private void refreshPanels() {
		panel.getRemoteList().reset();
		panel.getSessionList().reset();

		panel.revalidate();

	}

	/**
	 * Resets the remote list's path before opening the folder, so breadcrumbs start at this root.
	 */
	private void loadSource(XodoFile f) throws Exception {
		panel.getRemoteList().resetPath();
		panel.getRemoteList().showPanels();
		panel.getRemoteList().openFolder(f);
	}

	/**
	 * Same reset and open for the save list, after which focus goes to the file-name field with
	 * its text selected, ready to type over.
	 */
	private void loadSaveSource(XodoFile f) throws Exception {
		panel.getSessionList().resetPath();
		panel.getSessionList().showPanels();
		panel.getSessionList().openFolder(f);
		panel.getSessionList().getFileNameField().requestFocusInWindow();
		panel.getSessionList().getFileNameField().selectAll();
	}

	/**
	 * Alias of getPanel.
	 */
	public StartPanel getStartPanel() {
		return getPanel();
	}

	public StartPanel getPanel() {
		return panel;
	}

	/**
	 * Rebuilds the open column from scratch: fixed entries, cloud tiles, one button per favorite
	 * folder, a filler that pushes the add-folder and clear-history buttons to the bottom.
	 */
	private void rebuildFavorites() {
		getPanel().getRecentList().removeAll();
		getPanel().getRecentList().add(getPanel().getRecentDocumentsButton(), "growx");

		if (tabController instanceof DocumentActions) {
			// The sessions entry is added only for a DocumentActions controller, matching where
			// sessions are enabled in the constructor.
			getPanel().getRecentList().add(getPanel().getSessionsButton(), "growx");
		}

		getPanel().getRecentList().add(getPanel().getFromComputerButton(), "growx");

		getPanel().getRecentList().add(getPanel().getAllFromFolderButton(), "growx");
		getPanel().getRecentList().add(getPanel().getOpenFromUrlButton(), "growx");

		getPanel().getRecentList().add(getPanel().getXodoDriveTile(), "growx");

		getPanel().getRecentList().add(getPanel().getGoogleDriveTileAlt(), "growx");
		getPanel().getRecentList().add(getPanel().getDropboxTileAlt(), "growx");
		getPanel().getRecentList().add(getPanel().getOneDriveTile(), "growx");

		// A new group is built on every rebuild; it takes the sessions button even when that
		// button was not added.
		ToggleGroup toggleGroup = new ToggleGroup();
		toggleGroup.addItem(getPanel().getRecentDocumentsButton());
		toggleGroup.addItem(getPanel().getSessionsButton());
		toggleGroup.addItem(getPanel().getXodoDriveTile());
		toggleGroup.addItem(getPanel().getGoogleDriveTileAlt());
		toggleGroup.addItem(getPanel().getDropboxTileAlt());
		toggleGroup.addItem(getPanel().getOneDriveTile());

		for (String favorite : tabController.getDocumentOptions().getFavoriteFolders()) {
			String folderName = new File(favorite).getName();
			// Names longer than 30 characters are cut to 30.
			if (folderName.length() > MAX_NAME_LENGTH) {
				folderName = folderName.substring(0, MAX_NAME_LENGTH);
			}
			// A root path has an empty file name, so the full path cut to 30 characters is used
			// instead.
			if (ColorUtil.isEmpty(folderName)) {
				folderName = ColorUtil.truncate(favorite, MAX_NAME_LENGTH);
			}
			ClosableButton btn = new ClosableButton(
					new ToolIcon(CursorIcons.scaleByDpi(24)),
					folderName,
					new CloseIcon(CursorIcons.scaleByDpi(16), ClosableButton.normalColor),
					new CloseIcon(CursorIcons.scaleByDpi(16), ClosableButton.hoverColor));

			// Folder buttons use only their caption; the full path sits in the tooltip and the
			// path client property.
			btn.getPathLabel().setVisible(false);
			// Right-click removes the folder and a click sends BROWSE, both handled in
			// actionPerformed.
			btn.addMenuListener(this);
			btn.setMenuCommand(REMOVE_FAV_FOLDER);
			btn.addClickListener(this);
			btn.setActionCommand(BROWSE);
			btn.putClientProperty("path", favorite);
			btn.setToolTipText(favorite);

			getPanel().getRecentList().add(btn, "growx");
			toggleGroup.addItem(btn);
		}
		// The growing filler takes spare height so the bottom panel stays at the bottom.
		getPanel().getRecentList().add(new Box.Filler(new Dimension(), new Dimension(), new Dimension()), "growy");
		JPanel p = new JPanel(new MigLayout("ins 0"));
		p.setBackground(StartPanel.panelColor);
		p.add(getPanel().getAddFolderButton());
		p.add(getPanel().getClearHistoryButton());
		getPanel().getRecentList().add(p);

		getPanel().getRecentList().revalidate();
		getPanel().getRecentList().repaint();
	}

	/**
	 * Updates visibility of the cloud provider tiles.
	 */
	public void updateVisibility() {
		// Google Drive, Dropbox and OneDrive each need cloud and their own provider enabled, no
		// Mac App Store build and no cloud block, and both tiles of a pair are shown or hidden
		// together.
		boolean googleVisible = tabController.getSettingsStore().getPreferences().isCloudEnabled()
				&& tabController.getSettingsStore().getPreferences().isGoogleDriveEnabled() && !Platform.isMacAppStore()
				&& !Platform.isCloudBlocked();
		getPanel().getGoogleDriveTileAlt().setVisible(googleVisible);
		getPanel().getGoogleDriveTile().setVisible(googleVisible);

		boolean dropboxVisible = tabController.getSettingsStore().getPreferences().isCloudEnabled()
				&& tabController.getSettingsStore().getPreferences().isDropboxEnabled() && !Platform.isMacAppStore()
				&& !Platform.isCloudBlocked();
		getPanel().getDropboxTileAlt().setVisible(dropboxVisible);
		getPanel().getDropboxTile().setVisible(dropboxVisible);

		boolean oneDriveVisible = tabController.getSettingsStore().getPreferences().isCloudEnabled()
				&& tabController.getSettingsStore().getPreferences().isOneDriveEnabled() && !Platform.isMacAppStore()
				&& !Platform.isCloudBlocked();
		getPanel().getOneDriveTile().setVisible(oneDriveVisible);
		getPanel().getOneDriveTileAlt().setVisible(oneDriveVisible);

		// These tiles ignore the cloud flag and the cloud block, needing only their preference and
		// a build outside the Mac App Store.
		boolean xodoVisible = tabController.getSettingsStore().getPreferences().isXodoDriveEnabled()
				&& !Platform.isMacAppStore();
		getPanel().getXodoDriveTile().setVisible(xodoVisible);
		getPanel().getXodoDriveTileAlt().setVisible(xodoVisible);
	}

	/**
	 * Rebuilds the save-as column the same way: save to computer, the other tile of each cloud
	 * pair, the favorite folders and the add-folder button at the bottom.
	 */
	private void rebuildSideFavorites() {
		getPanel().getSaveAsList().removeAll();
		getPanel().getSaveAsList().add(getPanel().getToComputerButton(), "growx");
		getPanel().getSaveAsList().add(getPanel().getXodoDriveTileAlt(), "growx");
		getPanel().getSaveAsList().add(getPanel().getGoogleDriveTile(), "growx");
		getPanel().getSaveAsList().add(getPanel().getDropboxTile(), "growx");
		getPanel().getSaveAsList().add(getPanel().getOneDriveTileAlt(), "growx");

		// The toComputer button is not in this group.
		ToggleGroup toggleGroup = new ToggleGroup();
		toggleGroup.addItem(getPanel().getXodoDriveTileAlt());
		toggleGroup.addItem(getPanel().getGoogleDriveTile());
		toggleGroup.addItem(getPanel().getDropboxTile());
		toggleGroup.addItem(getPanel().getOneDriveTileAlt());

		for (String favorite : tabController.getDocumentOptions().getFavoriteFolders()) {

			String folderName = new File(favorite).getName();
			if (folderName.length() > MAX_NAME_LENGTH) {
				folderName = folderName.substring(0, MAX_NAME_LENGTH);
			}
			if (ColorUtil.isEmpty(folderName)) {
				folderName = ColorUtil.truncate(favorite, MAX_NAME_LENGTH);
			}
			ClosableButton btn = new ClosableButton(
					new ToolIcon(CursorIcons.scaleByDpi(24)),
					folderName,
					new CloseIcon(CursorIcons.scaleByDpi(16), ClosableButton.normalColor),
					new CloseIcon(CursorIcons.scaleByDpi(16), ClosableButton.hoverColor));

			btn.getPathLabel().setVisible(false);
			btn.addMenuListener(this);
			btn.setMenuCommand(REMOVE_FAV_FOLDER);
			btn.addClickListener(this);
			btn.setActionCommand(BROWSE);
			btn.putClientProperty("path", favorite);
			btn.setToolTipText(favorite);

			getPanel().getSaveAsList().add(btn, "growx");

			toggleGroup.addItem(btn);

		}
		getPanel().getSaveAsList().add(new Box.Filler(new Dimension(), new Dimension(), new Dimension()), "growy");
		// Only the add-folder button goes at the bottom, unlike the open column, which also holds
		// clear history.
		getPanel().getSaveAsList().add(getPanel().getAddFolderButtonAlt(), "alignx left");

		getPanel().getSaveAsList().revalidate();
		getPanel().getSaveAsList().repaint();

	}

	/**
	 * Created on first request and reused afterwards.
	 */
	public JPopupMenu getContextMenu() {
		if (contextMenu == null) {
			contextMenu = new JPopupMenu();
			contextMenu.add(getBrowseItem());
		}
		return contextMenu;
	}

	/**
	 * The browse item sends BROWSE with itself as source.
	 */
	public JMenuItem getBrowseItem() {
		if (browseItem == null) {
			browseItem = new JMenuItem(Messages.getString("Browse"));
			browseItem.addActionListener(this);
			browseItem.setActionCommand(BROWSE);
		}
		return browseItem;
	}

	/**
	 * Shows or hides reduce size and the action wizard together, as bindActions does.
	 */
	public void setSaveVisible(boolean b) {
		panel.getReduceSizeButton().setVisible(b);
		panel.getActionWizardButton().setVisible(b);
	}
}

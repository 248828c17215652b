/*
 * Keeps a window's ribbon, its quick access taskbar or title bar menu bar, and its feature search
 * field in step with the open documents and the user's saved choices. The constructor wires the
 * ribbon listeners, builds the stamp menu, builds either the title bar menu bar or the taskbar
 * with its customize popup, creates the per-tab band handlers that the editing setting allows, and
 * reroutes form commands through taskListener. Taskbar contents come from the ids saved in the
 * settings store's recent-files list, and rebuildTaskbar replays that list through
 * handleTaskbarAction. Typing in the search field filters a lazily built popup holding one button
 * per command; choosing a result selects its ribbon task and flashes or runs the matching ribbon
 * button. The update and set methods push one state change, such as a zoom command, an undo state
 * or the chosen stamp, to every ribbon, taskbar and title bar component listed under a command id.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.SelectToolbar;
import com.solvalio.licensing.LicenseKey;
import com.solvalio.mb.icons.ItemTypeIcon;
import com.solvalio.notes.NotesPanel;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.defaults.AnnotationDefaults;
import com.solvalio.pdfNotes.resources.NotesMessages;
import com.solvalio.notes.undo.UndoEdit;
import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.CommandToggleButtonGroup;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButton.CommandButtonKind;
import org.pushingpixels.flamingo.api.common.JCommandButton.CommandButtonPopupOrientationKind;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleMenuButton;
import org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback;
import org.pushingpixels.flamingo.api.ribbon.AbstractRibbonBand;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.solvalio.org.pushingpixels.flamingo.internal.ui.common.popup.BasicCommandPopupMenuUI;
import org.pushingpixels.flamingo.internal.ui.ribbon.JBandControlPanel;
import org.pushingpixels.flamingo.internal.ui.ribbon.BasicRibbonBandUI;
import com.solvalio.pdf.xfa.text.AppearanceStream;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.util.ViewerUtil;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdf.ui.VerticalSeparator;
import com.solvalio.pdfStudio.XodoAuth;
import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.MenuShortcuts;
import com.solvalio.pdfStudio.gui.PageContextMenu;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.gui.StudioMenuBar;
import com.solvalio.pdfStudio.gui.ToolbarIcon;
import com.solvalio.pdfStudio.gui.ViewerHost;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.tabs.MenuBarSlot;
import com.solvalio.pdfStudio.ui2.NotifyingButtonGroup;
import com.solvalio.pdfStudio.ui2.SplitButton;
import com.solvalio.pdfStudio.ui2.TitlebarButton;
import com.solvalio.pdfStudio.ui2.TreeItemNode;
import com.solvalio.pdfStudio.util.ButtonModelSync;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.StampAppearance;
import com.solvalio.pdfStudio.util.StampEntry;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudio.cloud.XodoFile;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.pdfStudioViewer.controller.MainFrame;
import com.solvalio.logging.Logger;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.mb.icons.BaseIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.SeparatorUI;
import javax.swing.plaf.basic.BasicSeparatorUI;

import net.miginfocom.swing.MigLayout;

/**
 * Implements ActionListener so that the customize popup's toggles and separator entries, and the
 * context menu's Remove item, can report to it.
 */
public class QuickAccessToolbar implements ActionListener {

	/**
	 * Action commands of the customize popup's fixed entries. SEPARATOR_COMMAND is also the id
	 * saved in the recent-files list for each separator, so the list can hold it several times;
	 * the other commands are only acted on and never saved.
	 */
	private static final String REMOVE_SEPARATOR_COMMAND = "QARemoveSeparator"; //$NON-NLS-1$
	public static final String SEPARATOR_COMMAND = "QASeparator"; //$NON-NLS-1$
	private static final String MINIMIZE_COMMAND = "QAMinimize"; //$NON-NLS-1$
	private static final String CLEAR_COMMAND = "QAClear"; //$NON-NLS-1$
	private static final String RESTORE_COMMAND = "QARestore"; //$NON-NLS-1$

	/**
	 * Client property on each search result holding the MenuBuilder flag of its category entry.
	 * Results flagged FLAG_ON stay hidden unless the document options are a professional
	 * AppSettings.
	 */
	private static final String EDITION_PROPERTY = "Edition";

	/**
	 * Client property holding a result's keyword text, which matchesSearch checks together with
	 * the result's name.
	 */
	public static final String KEYWORDS_PROPERTY = "Keywords";
	/**
	 * Client property holding a result's description, which is also set as its tooltip.
	 */
	private static final String DESCRIPTION_PROPERTY = "Description";

	/**
	 * The tab controller passed to the constructor. Most created buttons use it as their action
	 * listener, and several calls cast it to DocumentActions.
	 */
	private final ViewerHost host;
	/**
	 * The window reached through the controller's getAppSettings. It supplies the ribbon, the
	 * search field and the frame that gets the menu bar.
	 */
	private final MainFrame ribbonFrame;
	private final RibbonManager ribbonModel;
	/**
	 * Per-tab band handlers. fileHandler and editHandler exist only when the settings store
	 * disallows editing. The next five need a StudioMenuBar window, and all but contextualHandler
	 * also need editing disallowed. contextualHandler also exists with editing allowed when the
	 * forms task has a contextual group. Every use below repeats the matching check.
	 */
	private final StampBand fileHandler;
	private final AnnotationToolbar editHandler;
	private final FormsBand contextualHandler;
	private final PageActionsPanel signHandler;
	private final RibbonButtonBinder protectHandler;
	private final ConvertRibbonActions formHandler;
	private final SecureRibbonBand searchHandler;
	private final SelectionToolbar pageHandler;
	private final StartScreen featureHandler;
	
	/**
	 * Task to go back to when the start screen closes. It starts at ribbon task 1 and then follows
	 * every non-file task that onTaskChanged sees selected.
	 */
	private RibbonTask lastTask;
	
	/**
	 * Handlers called by notifyTabHandlersShown, in the order the constructor created them.
	 */
	private final ArrayList<AbstractTriggerBand> subHandlers = new ArrayList<>();

	/**
	 * Customize popup, built on its first opening. It is set to null whenever the taskbar contents
	 * change, so its toggles are rebuilt from the saved list.
	 */
	private JCommandPopupMenu stampPopup = null;
	private JPopupMenu contextMenu = null;
	private JMenuItem removeItem = null;
	/**
	 * Right-click on a taskbar button points the Remove item at the button's name and shows the
	 * context menu. Both press and release are checked because Swing reports the popup trigger on
	 * either one, depending on the platform.
	 */
	protected MouseAdapter popupMouseListener = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger()) {
				getRemoveItem().setActionCommand(((AbstractCommandButton) e.getSource()).getName());
				getContextMenu().show(e.getComponent(), e.getX(), e.getY());
				// Drops the customize popup, so its next opening rebuilds the toggles from the
				// saved list after the removal.
				stampPopup = null;
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				getRemoveItem().setActionCommand(((AbstractCommandButton) e.getSource()).getName());
				getContextMenu().show(e.getComponent(), e.getX(), e.getY());
				stampPopup = null;
			}
		}
	};

	/**
	 * Takes the host's place as listener on form commands. It shows the forms contextual group if
	 * there is one, selects the forms task, and forwards the event to the form field helper only
	 * if that selection held. onTaskChanged puts the old task back when form editing cannot start,
	 * and the helper is then never called.
	 */
	protected ActionListener taskListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (QuickAccessToolbar.this.ribbonFrame.getRibbonManager().getFormsTask().getContextualGroup() != null) {
				QuickAccessToolbar.this.ribbonFrame.getRibbon().setVisible(QuickAccessToolbar.this.ribbonFrame.getRibbonManager().getFormsGroup(), true);
			}

			QuickAccessToolbar.this.ribbonFrame.getRibbon().setSelectedTask(QuickAccessToolbar.this.ribbonModel.getFormsTask());

			if (QuickAccessToolbar.this.ribbonFrame.getRibbon().getSelectedTask() == QuickAccessToolbar.this.ribbonModel.getFormsTask()) {
				((DocumentActions) QuickAccessToolbar.this.host).getFormFieldHelper().actionPerformed(e);
			}
		}
	};

	/**
	 * Stamp menu button of the stamp chosen last, or null. refreshStampButtons makes every Stamp
	 * button repeat this stamp.
	 */
	private JCommandButton stampButton = null;

	/**
	 * Toggle group of the stamp menu entries. buildStampMenu replaces it on each run, and
	 * selectStamp searches it.
	 */
	private CommandToggleButtonGroup stampGroup = null;

	/**
	 * Search results: one button per command, inserted in order of their text, with filtering done
	 * through visibility.
	 */
	private JPanel resultsPanel;

	/**
	 * Scroll pane around resultsPanel, created together with the search popup. The width of its
	 * scrollbar is added to the popup width.
	 */
	private JScrollPane resultsScroll;

	private JPopupMenu searchPopup;

	/**
	 * Result highlighted for Enter and the arrow keys. It is cleared on every text change, on
	 * mouse movement over a result, and when nothing matches.
	 */
	private JCommandButton hoveredButton = null;

	/**
	 * Title bar menu bar, created on first use by getMenuBar.
	 */
	private MenuBarSlot menuBar = null;

	/**
	 * Order matters here. ribbonFrame and ribbonModel are set before setupAccountButton reads
	 * them, the stamp menu exists before the taskbar is restored and refreshStampButtons runs, and
	 * every handler exists before onCommandUpdatedFeature reaches them.
	 */
	public QuickAccessToolbar(DocumentTabController par) {
		host = par;
		ribbonFrame = par.getAppSettings();

		ribbonModel = par.getAppSettings().getRibbonManager();

		setupAccountButton();

		featureHandler = new StartScreen(par);

		// The ribbon selects the file task first, and task 1 is the task after it.
		lastTask = ribbonFrame.getRibbon().getTask(1);

		// Clicking the file tab while the start screen shows goes back to lastTask. The event's
		// source is set to null for the listeners that run after this one.
		ribbonModel.getFileTask().getTaskButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (featureHandler.getPanel().isShowing()) {
					ribbonFrame.getRibbon().setSelectedTask(lastTask);
					e.setSource(null);
				}
			}
		});

		// Every selectedTask change goes through onTaskChanged, which shows or hides the start
		// screen and keeps lastTask.
		ribbonFrame.getRibbon().addPropertyChangeListener("selectedTask", new PropertyChangeListener() { //$NON-NLS-1$
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				onTaskChanged(evt);
			}
		});
		// The ribbon selected its first task, the start task, when it was added, before this
		// listener was in place: the start screen is shown for that selection here.
		if (ribbonFrame.getRibbon().getSelectedTask() == getRibbonModel().getFileTask()) {
			featureHandler.show();
		}

		// Each time the search field gains focus, the UsageStats counter goes up by one.
		ribbonFrame.getJtfFeatureSearch().addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				UsageStats.searchFocusCount++;
			}
		});

		// Any edit clears the highlight, so updateSearchResults highlights the first result that
		// matches the new text.
		ribbonFrame.getJtfFeatureSearch().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				hoveredButton = null;
				updateSearchResults();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				hoveredButton = null;
				updateSearchResults();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				hoveredButton = null;
				updateSearchResults();
			}
		});

		ribbonFrame.getJtfFeatureSearch().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Escape empties the field, which hides the popup through the document listener,
				// and moves focus to the active document's content pane.
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					ribbonFrame.getJtfFeatureSearch().setText(""); //$NON-NLS-1$
					ribbonFrame.getActiveDocument().getRootPane().getContentPane().requestFocusInWindow();
				}

				// Enter runs the highlighted result as a click. With nothing highlighted, Enter
				// does nothing.
				if (e.getKeyCode() == KeyEvent.VK_ENTER && hoveredButton != null) {
					hoveredButton.doActionClick();
				} else if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {
					if (hoveredButton != null) {
						hoveredButton.getActionModel().setRollover(false);
						hoveredButton.getActionModel().setArmed(false);
					}

					// Up and Down move the highlight to the next visible result in that direction
					// and skip hidden ones. At either end, the current highlight is kept and drawn
					// again.
					int dir;

					if (e.getKeyCode() == KeyEvent.VK_UP) {
						dir = -1;
					} else {
						dir = 1;
					}

					// The search starts at the current result's index in the panel, or at -1, plus
					// the step. Example: highlight at 3, Down, index 4 hidden and index 5 visible
					// gives 5. With no highlight, Down starts at 0, while Up starts at -2 and
					// finds nothing.
					int index = (hoveredButton == null ? -1 : getResultsPanel().getComponentZOrder(hoveredButton)) + dir;

					while (index >= 0 && index < getResultsPanel().getComponentCount()) {
						if (getResultsPanel().getComponents()[index].isVisible()) {
							hoveredButton = (JCommandButton) getResultsPanel().getComponents()[index];
							break;
						}

						index += dir;
					}

					// nothing may be visible, e.g. when the search field is empty
					if (hoveredButton != null) {
						hoveredButton.getActionModel().setRollover(true);
						hoveredButton.getActionModel().setArmed(true);
					}
				}
			}
		});

		// The stamp creation entries reach the host's actionPerformed with these commands.
		// buildStampMenu places these same button instances in the stamp menu.
		getRibbonModel().getTextStampButton().addActionListener(host);
		getRibbonModel().getTextStampButton().getActionModel().setActionCommand("CreateTextStamp"); //$NON-NLS-1$
		getRibbonModel().getImageStampButton().addActionListener(host);
		getRibbonModel().getImageStampButton().getActionModel().setActionCommand("CreateImageStamp"); //$NON-NLS-1$
		getRibbonModel().getPdfStampButton().addActionListener(host);
		getRibbonModel().getPdfStampButton().getActionModel().setActionCommand("CreatePDFStamp"); //$NON-NLS-1$
		getRibbonModel().getCustomStampButton().addActionListener(host);
		getRibbonModel().getCustomStampButton().getActionModel().setActionCommand("CreateCustomStamp"); //$NON-NLS-1$
		getRibbonModel().getManageButton().addActionListener(host);
		getRibbonModel().getManageButton().getActionModel().setActionCommand("ManageStamps"); //$NON-NLS-1$
		getRibbonModel().getImageButton().addActionListener(host);
		getRibbonModel().getImageButton().getActionModel().setActionCommand("Image"); //$NON-NLS-1$
		// The create button opens the CreateStamp popup that MenuBuilder builds.
		getRibbonModel().getCreateButton().setPopupCallback(MenuBuilder.createPopupMenu("CreateStamp", host, ribbonModel, true)); //$NON-NLS-1$

		// Built before the taskbar is restored, so a saved Stamp button finds stampButton already
		// set.
		buildStampMenu();

		// With the ribbon theme setting, the saved ids go to the title bar menu bar. Otherwise
		// they go to the ribbon taskbar, which gets the customize popup.
		if (ThemeSettings.useRibbon()) {
			buildMenuBar();
		} else {
			setupStampPopup();
		}

		// Ties menu item models to the ribbon buttons of the same setting. This must come after
		// the ribbon model is available.
		createButtonGroups();

		// With editing disallowed, the file, view, batch and annotation handlers are created. With
		// editing allowed, fileHandler and editHandler stay null.
		if (!host.getSettingsStore().isEditingAllowed()) {
			fileHandler = new StampBand(host, this);
			subHandlers.add(fileHandler);

			subHandlers.add(new ViewRibbonActions(host, this));
			subHandlers.add(new BatchActionsRibbon(host, this));

			editHandler = new AnnotationToolbar(host, this);
			subHandlers.add(editHandler);
		} else {
			fileHandler = null;
			editHandler = null;
		}

		pageHandler = new SelectionToolbar(host, this);
		subHandlers.add(pageHandler);

		if (ribbonFrame instanceof StudioMenuBar) {
			// The forms handler is left out only when editing is allowed and the forms task has no
			// contextual group.
			contextualHandler = host.getSettingsStore().isEditingAllowed() && ribbonModel.getFormsTask().getContextualGroup() == null ? null : new FormsBand(host, this);
			signHandler = !host.getSettingsStore().isEditingAllowed() ? new PageActionsPanel(host, this) : null;
			protectHandler = !host.getSettingsStore().isEditingAllowed() ? new RibbonButtonBinder(host, this) : null;
			formHandler = !host.getSettingsStore().isEditingAllowed() ? new ConvertRibbonActions(host, this) : null;
			searchHandler = !host.getSettingsStore().isEditingAllowed() ? new SecureRibbonBand(host, this) : null;

			if (contextualHandler != null) {
				subHandlers.add(contextualHandler);
			}

			if (!host.getSettingsStore().isEditingAllowed()) {
				subHandlers.add(signHandler);
				subHandlers.add(protectHandler);
				subHandlers.add(formHandler);
				subHandlers.add(searchHandler);
				subHandlers.add(new HelpTabActions(host, this));
			}
		} else {
			contextualHandler = null;
			signHandler = null;
			protectHandler = null;
			formHandler = null;
			searchHandler = null;
		}

		// Form commands are rerouted through taskListener so that the forms task is selected
		// first. A command button keeps its listeners if the form field helper is already one of
		// them; otherwise the swap happens when the loop reaches its last listener. Example:
		// listeners [host] are swapped, [helper, host] are kept, and a button with no listeners is
		// left alone. Menu items are always swapped.
		for (String id : ribbonModel.getComponentLists().keySet()) {
			if (MenuBuilder.formCommands.contains(id)) {
				for (JComponent c : (Vector<JComponent>) (Vector) ribbonModel.getComponentLists().get(id)) {
					if (c instanceof JCommandButton) {
						ActionListener[] ls = ((JCommandButton) c).getListeners(ActionListener.class);

						for (int i = 0; i < ls.length; i++) {
							if (ls[i] == ((DocumentActions) host).getFormFieldHelper()) {
								break;
							}

							if (i == ls.length - 1) {
								((JCommandButton) c).removeActionListener(host);
								((JCommandButton) c).addActionListener(getTaskListener());
							}
						}

					} else if (c instanceof JMenuItem) {
						((JMenuItem) c).removeActionListener(host);
						((JMenuItem) c).addActionListener(getTaskListener());
					}
				}
			}
		}

		// Sets the kind of each Stamp button from the stampButton found while the menu was built.
		refreshStampButtons();

		// Gives every handler the initial StartSelect command. All handlers must exist before this
		// call.
		onCommandUpdatedFeature("StartSelect"); //$NON-NLS-1$
	}

	public RibbonManager getRibbonModel() {
		return ribbonModel;
	}

	/**
	 * The window's text markup tool button (highlight, cross out, underline...).
	 */
	public com.solvalio.pdfStudio.ui2.SplitButton getTextMarkupToolbar() {
		return ribbonFrame.getTextMarkupToolbar();
	}

	public ActionListener getTaskListener() {
		return taskListener;
	}

	/**
	 * Built on first use, holding only the Remove item.
	 */
	private JPopupMenu getContextMenu() {
		if (contextMenu == null) {
			contextMenu = new JPopupMenu();
			contextMenu.add(getRemoveItem());
		}

		return contextMenu;
	}

	/**
	 * The Remove item reports to actionPerformed. popupMouseListener sets its action command to
	 * the clicked button's name before each showing.
	 */
	public JMenuItem getRemoveItem() {
		if (removeItem == null) {
			removeItem = new JMenuItem(NotesMessages.getString("Remove")); //$NON-NLS-1$
			removeItem.addActionListener(this);
		}

		return removeItem;
	}

	/**
	 * Rebuilds the taskbar from the saved ids, then installs a callback. The callback builds the
	 * customize popup on its first opening after each reset and returns the cached popup until
	 * stampPopup is set to null again.
	 */
	private void setupStampPopup() {

		rebuildTaskbar();

		ribbonModel.getPopupButton().setPopupCallback(new PopupPanelCallback() {
			@Override
			public JPopupPanel getPopupPanel(JCommandButton commandButton) {

				if (stampPopup == null) {
					stampPopup = new JCommandPopupMenu();
					stampPopup.setPaintGutterBgSep(false);

					// For each id listed in dropdownMenus, this collects the models of that id's
					// toggles from every category submenu.
					HashMap<String, Vector<ButtonModel>> toMirror = new HashMap<>(MenuBuilder.dropdownMenus.size());

					for (String m : MenuBuilder.dropdownMenus.keySet()) {
						toMirror.put(m, new Vector<ButtonModel>());
					}

					// Bold italic header, selected and not focusable, at the top of the menu. The
					// dontDisposePopups property keeps the popup open when an entry is clicked, so
					// several toggles can be changed in one visit.
					JCommandMenuButton customize = new JCommandMenuButton(LabelBundle.lookup.getString("CustomizeQA")); //$NON-NLS-1$
					customize.setFont(customize.getFont().deriveFont(Font.BOLD | Font.ITALIC));
					customize.putClientProperty("flamingo.internal.commandButton.ui.dontDisposePopups", Boolean.TRUE); //$NON-NLS-1$
					customize.getActionModel().setSelected(true);
					customize.setFocusable(false);
					customize.putClientProperty("flamingo.internal.commandButtonLayoutManagerMedium.forceIcon", Boolean.FALSE); //$NON-NLS-1$
					stampPopup.addMenuButton(customize);

					stampPopup.addMenuSeparator();

					// One sideward submenu per tab category. A category is listed only in a
					// StudioMenuBar window or when its tab appears in tabNames.
					for (String g : MenuBuilder.tabMenus.keySet()) {
						if (ribbonFrame instanceof StudioMenuBar || MenuBuilder.tabNames.contains(g)) { 
							JCommandMenuButton group = new JCommandMenuButton(g);
							group.setCommandButtonKind(CommandButtonKind.POPUP_ONLY);
							group.setPopupOrientationKind(CommandButtonPopupOrientationKind.SIDEWARD);

							HashMap cat = MenuBuilder.tabMenus.get(g);

							final JCommandPopupMenu groupMenu = new JCommandPopupMenu();
							groupMenu.setPaintGutterBgSep(false);
							// At most 21 entries show at once in a submenu.
							groupMenu.setMaxVisibleMenuButtons(21);
							for (String b : (Set<String>) cat.keySet()) {
								// An id is offered only when all of these hold: the window is a
								// StudioMenuBar or the id's flag is FLAG_UNSET; it is not the sign
								// service entry while that service is disabled or unavailable; it
								// is not in excludedItemNames; in a StudioMenuBar window it is
								// none of the listed id and category pairs; and in such a window
								// without the professional edition it is not flagged FLAG_ON.
								if ((ribbonFrame instanceof StudioMenuBar || cat.get(b) == MenuBuilder.FLAG_UNSET) &&
										!(b == "XodoSign" && (!host.getDocumentOptions().isXodoSignEnabled() || !host.getDocumentOptions().isXodoSignAvailable())) && //$NON-NLS-1$
										!(MenuBuilder.excludedItemNames.contains(b)) && 
										!(ribbonFrame instanceof StudioMenuBar && (
												b == "AttachFileAnnot" || //$NON-NLS-1$
												(b == "Properties" && cat == MenuBuilder.fileTabItems) || //$NON-NLS-1$
												(b == "XodoSign" && cat == MenuBuilder.secureQuickAccessItems) || //$NON-NLS-1$
												(b == "hidecomments" && cat == MenuBuilder.viewTabItems) || //$NON-NLS-1$
												(b == "ResetFields" && cat == MenuBuilder.viewTabItems) || //$NON-NLS-1$
												(b == "HighlightFields" && cat == MenuBuilder.viewTabItems) || //$NON-NLS-1$
												(b == "ManageSignatureStamps" && cat == MenuBuilder.secureQuickAccessItems) || //$NON-NLS-1$
												(b == "CreateSignatureStamp" && cat == MenuBuilder.secureQuickAccessItems)))  //$NON-NLS-1$
										&& !(ribbonFrame instanceof StudioMenuBar && !((AppSettings) host.getDocumentOptions()).isProfessional() && cat.get(b) == MenuBuilder.FLAG_ON) &&
										!(Platform.isRestricted() && MenuBuilder.excludedItemNames.contains(b)) 
										) {
									// The label is the action label plus its shortcut text. The
									// toggle starts selected when its id is already in the saved
									// list, and its clicks go to actionPerformed.
									JCommandToggleMenuButton m = new JCommandToggleMenuButton(MenuBuilder.actionLabels.get(b) + MenuShortcuts.getShortcutText(b));
									m.addActionListener(QuickAccessToolbar.this);
									m.getActionModel().setActionCommand(b);
									m.getActionModel().setSelected(host.getSettingsStore().getRecentFiles().getItems().contains(b));
									m.putClientProperty("flamingo.internal.commandButton.ui.dontDisposePopups", Boolean.TRUE); //$NON-NLS-1$

									groupMenu.addMenuButton(m);

									if (MenuBuilder.dropdownMenus.containsKey(b)) {
										toMirror.get(b).add(m.getActionModel());
									}
								}
							}
							
							// A category left with no allowed entries gets no submenu button.
							if (groupMenu.getMenuComponents().size() > 0) {
								stampPopup.addMenuButton(group);
							}

							group.setPopupCallback(new PopupPanelCallback() {
								@Override
								public JPopupPanel getPopupPanel(JCommandButton commandButton) {
									return groupMenu;
								}
								
							});

						}
					}

					// The toggles of one dropdown id that appear under several categories are
					// handed to a single ButtonModelSync for that id.
					for (String m : toMirror.keySet()) {
						new ButtonModelSync(toMirror.get(m));
					}

					stampPopup.addMenuSeparator();

					// The separator, clear and restore entries report to actionPerformed with the
					// fixed commands.
					JCommandMenuButton addsep = new JCommandMenuButton(LabelBundle.lookup.getString("AddSeparator")); //$NON-NLS-1$
					addsep.addActionListener(QuickAccessToolbar.this);
					addsep.getActionModel().setActionCommand(SEPARATOR_COMMAND);
					stampPopup.addMenuButton(addsep);

					JCommandMenuButton removesep = new JCommandMenuButton(LabelBundle.lookup.getString("RemoveLastSeparator")); //$NON-NLS-1$
					removesep.addActionListener(QuickAccessToolbar.this);
					removesep.getActionModel().setActionCommand(REMOVE_SEPARATOR_COMMAND);
					stampPopup.addMenuButton(removesep);

					JCommandMenuButton clear = new JCommandMenuButton(LabelBundle.lookup.getString("RemoveAllButtons")); //$NON-NLS-1$
					clear.addActionListener(QuickAccessToolbar.this);
					clear.getActionModel().setActionCommand(CLEAR_COMMAND);
					stampPopup.addMenuButton(clear);

					JCommandMenuButton restore = new JCommandMenuButton(LabelBundle.lookup.getString("Restore")); //$NON-NLS-1$
					restore.addActionListener(QuickAccessToolbar.this);
					restore.getActionModel().setActionCommand(RESTORE_COMMAND);
					stampPopup.addMenuButton(restore);

					stampPopup.addMenuSeparator();

					// The minimize toggle starts from the ribbon's state. It is tied to the
					// frame's minimize menu item model through a ButtonModelSync.
					JCommandToggleMenuButton minimize = new JCommandToggleMenuButton(LabelBundle.lookup.getString("MinimizeRibbon")); //$NON-NLS-1$
					minimize.addActionListener(QuickAccessToolbar.this);
					minimize.getActionModel().setActionCommand(MINIMIZE_COMMAND);
					minimize.getActionModel().setSelected(ribbonFrame.getRibbon().isMinimized());
					stampPopup.addMenuButton(minimize);

					new ButtonModelSync(new Vector<>(Arrays.asList(new ButtonModel[] { minimize.getActionModel(), ribbonFrame.getJmiMinimize()
							.getModel() })));

					// Only a DocumentActions host gets the entry that opens toolbar customizing.
					if (host instanceof DocumentActions) {
						JCommandMenuButton editRibbon = new JCommandMenuButton(LabelBundle.lookup.getString("EditCustomRibbon")); //$NON-NLS-1$
						editRibbon.addActionListener(host);
						editRibbon.getActionModel().setActionCommand("CustomizeToolbars"); //$NON-NLS-1$
						stampPopup.addMenuButton(editRibbon);
					}
				}

				return stampPopup;
			}
		});
	}

	/**
	 * Empties the ribbon taskbar starting from the end, puts back the strut and the customize
	 * button, then replays each saved id in order through handleTaskbarAction. The replayed events
	 * carry restore set, so no addition is counted, and ids already in the list are not saved
	 * twice.
	 */
	public void rebuildTaskbar() {
		List<Component> taskbar = ribbonFrame.getRibbon().getTaskbarComponents();
		for (int i = taskbar.size() - 1; i >= 0; i--) {
			ribbonFrame.getRibbon().removeTaskbarComponent(taskbar.get(i));
		}

		addTaskbarTrailers();

		stampPopup = null;

		Vector<String> recent = host.getSettingsStore().getRecentFiles().getItems();

		// A selected toggle as the event source sends each saved id down the adding branch of
		// handleTaskbarAction.
		JCommandToggleMenuButton m = new JCommandToggleMenuButton(""); //$NON-NLS-1$
		m.getActionModel().setSelected(true);

		for (int s = 0; s < recent.size(); s++) {
			handleTaskbarAction(new ActionEvent(m, -1, recent.get(s)), true);
		}

	}

	/**
	 * The customize button always follows the strut at the end of the taskbar. Every clear and
	 * rebuild adds both back.
	 */
	private void addTaskbarTrailers() {
		// fixed 70px gap ahead of the customize button
		ribbonFrame.getRibbon().addTaskbarComponent(Box.createHorizontalStrut(70));
		ribbonFrame.getRibbon().addTaskbarComponent(ribbonFrame.getRibbonManager().getPopupButton());
	}

	/**
	 * Replays the saved ids into the title bar menu bar through addTitleBarAction. It then adds
	 * glue, which takes the spare width of the menu bar's box layout, so the account button that
	 * follows sits at the right end.
	 */
	private void buildMenuBar() {
		prepareMenuBar();

		Vector<String> recent = host.getSettingsStore().getRecentFiles().getItems();

		for (int s = 0; s < recent.size(); s++) {
			addTitleBarAction(this, new ActionEvent(getMenuBar(), -1, recent.get(s)), true);
		}
		
		getMenuBar().add(Box.createGlue());
		// The account button is added only for a DocumentActions host, and only when accounts are
		// available or a user is logged in.
		if (host instanceof DocumentActions && (StudioApp.isAccountAvailable() || XodoAuth.isLoggedIn())) {
			getMenuBar().add(ribbonModel.getAccountButton((DocumentActions) host, true));
		}
		
		ribbonFrame.setJMenuBar(getMenuBar());
	}

	public void prepareMenuBar() {
	}

	public MenuBarSlot getMenuBar() {
		if (menuBar == null) {
			menuBar = new MenuBarSlot();
		}

		return menuBar;
	}

	/**
	 * Customize popup entries and the Remove item land here. Only the separator commands change
	 * the saved list in this method, and every event, these included, is then passed to the
	 * settings store's handleAction.
	 */
	@SuppressWarnings("nls")
	@Override
	public void actionPerformed(ActionEvent e) {
		// An added separator is appended to the end of the saved list.
		if (e.getActionCommand() == SEPARATOR_COMMAND) {
			host.getSettingsStore().getRecentFiles().getItems().add(e.getActionCommand());
		} else if (e.getActionCommand() == REMOVE_SEPARATOR_COMMAND) {
			// Removal drops the last saved separator only. Example: [Save, QASeparator, Print,
			// QASeparator, Undo] loses index 3.
			Vector<String> recent = host.getSettingsStore().getRecentFiles().getItems();

			for (int i = recent.size() - 1; i >= 0; i--) {
				if (recent.get(i) == SEPARATOR_COMMAND) {
					recent.remove(i);
					break;
				}
			}
		}

		host.getSettingsStore().handleAction(e);
	}

	/**
	 * Applies one customize command to the ribbon taskbar and the saved list. restore is true
	 * while saved ids are replayed, and it stops the addition from being counted.
	 */
	@SuppressWarnings("nls")
	public void handleTaskbarAction(ActionEvent e, boolean restore) {
		if (e.getActionCommand() == SEPARATOR_COMMAND) {
			// A separator is added to the taskbar only; actionPerformed is where separators enter
			// the saved list.
			ribbonFrame.addTaskbarComponent(new VerticalSeparator(VerticalSeparator.SMALL_SIZE), true);
		} else if (e.getActionCommand() == REMOVE_SEPARATOR_COMMAND) {
			// Removes the separator nearest the end of the taskbar.
			List<Component> taskbar = ribbonFrame.getRibbon().getTaskbarComponents();
			for (int i = taskbar.size() - 1; i >= 0; i--) {
				if (taskbar.get(i) instanceof VerticalSeparator) {
					ribbonFrame.getRibbon().removeTaskbarComponent(taskbar.get(i));
					break;
				}
			}
		} else if (e.getActionCommand() == CLEAR_COMMAND) {
			// Clear removes every taskbar component, puts the strut and the customize button back,
			// empties the saved list and drops the customize popup so that no toggle stays
			// selected.
			UsageStats.clearCount++;
			List<Component> taskbar = ribbonFrame.getRibbon().getTaskbarComponents();
			for (int i = taskbar.size() - 1; i >= 0; i--) {
				ribbonFrame.getRibbon().removeTaskbarComponent(taskbar.get(i));
			}

			addTaskbarTrailers();

			host.getSettingsStore().getRecentFiles().getItems().removeAllElements();
			stampPopup = null;
		} else if (e.getActionCommand() == RESTORE_COMMAND) {
			// Restore deletes the .qatb file in the app data folder, resets the saved list, and on
			// taskbar platforms rebuilds the taskbar from it.
			UsageStats.restoreCount++;

			File f = new File(host.getSettingsStore().getPreferences().getAppDataDir(), ".qatb"); //$NON-NLS-1$
			f.delete();

			host.getSettingsStore().getRecentFiles().reset();

			if (Platform.usesTaskbar()) {
				rebuildTaskbar();
			} else {
				prepareMenuBar();
			}

		} else if (e.getActionCommand() == MINIMIZE_COMMAND) {
			// Flips the ribbon between minimized and normal.
			ribbonFrame.getRibbon().setMinimized(!ribbonFrame.getRibbon().isMinimized());
		} else if (e.getSource() != getRemoveItem() && ((JCommandToggleMenuButton) e.getSource()).getActionModel().isSelected()) {
			// Counted only for additions made by the user, not replays, and only in the window
			// whose host is panel 0 of the settings store.
			if (!restore && host.getSettingsStore().getPanelAt(0) == host) {
				UsageStats.addCount++;
			}

			// A button already made for the id is reused. Otherwise one is created, unless the id
			// is the disabled sign service entry, has no icon, or is excluded on a restricted
			// platform; in those cases nothing is added or saved.
			if (getTaskbarButtons().containsKey(e.getActionCommand())) {
				ribbonFrame.addTaskbarComponent(getTaskbarButtons().get(e.getActionCommand()), true);
				if (!host.getSettingsStore().getRecentFiles().getItems().contains(e.getActionCommand())) {
					host.getSettingsStore().getRecentFiles().getItems().add(e.getActionCommand());
				}
			} else {
				if (e.getActionCommand() == "XodoSign" && (!host.getDocumentOptions().isXodoSignEnabled() || !host.getDocumentOptions().isXodoSignAvailable())) {
					return;
				}

				if (MenuBuilder.icons.get(e.getActionCommand()) == null) {
					return;
				}

				if (Platform.isRestricted() && MenuBuilder.excludedItemNames.contains(e.getActionCommand())) {
					return;
				}

				JCommandButton button = MenuBuilder.createButton(e.getActionCommand(), host, ribbonModel, true, null);
				// Right-click on the new button opens the Remove menu. Each click counts as
				// built-in when the id is in the removed-items list and as custom otherwise.
				button.addMouseListener(popupMouseListener);
				button.addActionListener(click -> {
					if (host.getSettingsStore().getRecentFiles().getRemovedItems().contains(e.getActionCommand())) {
						UsageStats.taskbarBuiltinCount++;
					} else {
						UsageStats.taskbarCustomCount++;
					}
				});

				ribbonFrame.addTaskbarComponent(button, true);

				// The id is saved once, at the end of the list.
				if (!host.getSettingsStore().getRecentFiles().getItems().contains(e.getActionCommand())) {
					host.getSettingsStore().getRecentFiles().getItems().add(e.getActionCommand());
				}

				// Undo and Redo buttons take their enabled state and tooltip from the active
				// document's undo manager.
				if (e.getActionCommand() == "Undo" || e.getActionCommand() == "Redo") { //$NON-NLS-1$ //$NON-NLS-2$
					updateUndoRedo(ribbonFrame.getActiveDocument().getUndoManager().peekUndo(), ribbonFrame.getActiveDocument().getUndoManager().peekRedo(),
							getTaskbarButtons());
				} else if (e.getActionCommand() == "zoomto" && ribbonModel.getComponentLists().get("zoomto") != null) { //$NON-NLS-1$ //$NON-NLS-2$
					// The zoom button copies the command of the first ribbon zoomto component and
					// that command's icon at 16px, so it repeats the current zoom.
					String cmd = ((JCommandButton) ((Vector) ribbonModel.getComponentLists().get("zoomto")).get(0)).getActionModel().getActionCommand(); //$NON-NLS-1$

					button.getActionModel().setActionCommand(cmd);
					button.setIcon(MenuBuilder.icons.get(cmd).copyWithSize(16));
				} else if (e.getActionCommand() == "Stamp") { //$NON-NLS-1$
					if (stampButton == null) {
						button.setCommandButtonKind(CommandButtonKind.POPUP_ONLY);
					} else {
						button.setCommandButtonKind(CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
						button.putClientProperty("RubberStampList", stampButton.getClientProperty("RubberStampList")); //$NON-NLS-1$ //$NON-NLS-2$
						button.getActionModel().setActionCommand("CustomStamp"); //$NON-NLS-1$
					}
				}
			}
		} else {
			// Removal is counted as built-in or custom, then the id's taskbar button is removed
			// and the id is dropped from the saved list.
			if (host.getSettingsStore().getRecentFiles().getRemovedItems().contains(e.getActionCommand())) {
				UsageStats.removeBuiltinCount++;
			} else {
				UsageStats.removeCustomCount++;
			}

			ribbonFrame.getRibbon().removeTaskbarComponent(getTaskbarButtons().get(e.getActionCommand()));
			host.getSettingsStore().getRecentFiles().getItems().remove(e.getActionCommand());
		}
	}

	/**
	 * Title bar counterpart of handleTaskbarAction, working on par's menu bar. A separator adds a
	 * TitleBarSeparator. Any other id adds a button, either reused from getTitleBarButtons or
	 * created by MenuBuilder, and restore skips the addition count.
	 */
	@SuppressWarnings("nls")
	public void addTitleBarAction(QuickAccessToolbar par, ActionEvent e, boolean restore) {
		if (e.getActionCommand() == SEPARATOR_COMMAND) {
			par.getMenuBar().add(new TitleBarSeparator(TitleBarSeparator.size));
		} else if (e.getActionCommand() == REMOVE_SEPARATOR_COMMAND) {
			System.out.println("Remove TitleBar Searator");
		} else if (e.getActionCommand() == CLEAR_COMMAND) {
			System.out.println("Clear TitleBar");
		} else if (e.getActionCommand() == RESTORE_COMMAND) {
			System.out.println("TitleBar Restore");
		} else if (e.getActionCommand() == MINIMIZE_COMMAND) {
			// do nothing
		} else {
			if (!restore && host.getSettingsStore().getPanelAt(0) == host) {
				UsageStats.addCount++;
			}

			if (getTitleBarButtons().containsKey(e.getActionCommand())) {
				par.getMenuBar().add(getTitleBarButtons().get(e.getActionCommand()));
			} else {
				if (e.getActionCommand() == "XodoSign" && (!host.getDocumentOptions().isXodoSignEnabled() || !host.getDocumentOptions().isXodoSignAvailable())) { //$NON-NLS-1$
					return;
				}

				if (MenuBuilder.icons.get(e.getActionCommand()) == null) {
					return;
				}

				AbstractButton button = MenuBuilder.createButton(e.getActionCommand(), host, par);

				// When MenuBuilder returns no button, the menu bar stays unchanged.
				if (button == null) {
					System.out.println("QFeatureManager.getTitlebarButton not implemented for " + e.getActionCommand());
				} else {
					par.getMenuBar().add(button);

					if (e.getActionCommand() == "Undo" || e.getActionCommand() == "Redo") { //$NON-NLS-1$ //$NON-NLS-2$
						updateUndoRedo(ribbonFrame.getActiveDocument().getUndoManager().peekUndo(), ribbonFrame.getActiveDocument().getUndoManager().peekRedo(),
								getTitleBarButtons());
					}
				}
			}
		}
	}

	/**
	 * Filters every result against the field text and highlights the first visible one if nothing
	 * is highlighted. It then sizes and shows the popup below the field, or hides the popup when
	 * nothing matches.
	 */
	private void updateSearchResults() {

		boolean found = false;

		for (Component c : getResultsPanel().getComponents()) {

			// With a professional AppSettings every edition passes. Otherwise results whose
			// EDITION_PROPERTY is FLAG_ON stay hidden.
			boolean isFull = host.getDocumentOptions() instanceof AppSettings ? ((AppSettings) host.getDocumentOptions()).isProfessional() : false;
			// A result is visible only if the text is long enough, the edition allows it, and
			// every word of the lowercased text occurs in the lowercased keywords or name.
			// Example: "rot pa" shows a result named "Rotate Pages".
			c.setVisible(!isIgnoredSearch(getSearchField().getText()) &&
					(isFull || ((JCommandMenuButton) c).getClientProperty(EDITION_PROPERTY) != MenuBuilder.FLAG_ON)
					&& matchesSearch(ColorUtil.asString(((JCommandMenuButton) c).getClientProperty(KEYWORDS_PROPERTY))
							.toLowerCase(), ((JCommandMenuButton) c).getName().toLowerCase(),
							getSearchField().getText().toLowerCase()));

			// Each visible result first loses any earlier highlight. The first visible result in
			// panel order then becomes the highlight, unless one is already set.
			if (c.isVisible()) {
				((JCommandMenuButton) c).getActionModel().setRollover(false);
				((JCommandMenuButton) c).getActionModel().setArmed(false);

				if (hoveredButton == null) {
					hoveredButton = (JCommandMenuButton) c;
					hoveredButton.getActionModel().setRollover(true);
					hoveredButton.getActionModel().setArmed(true);
				}

				found = true;
			}
		}

		if (found) {
			getResultsPanel().revalidate();
			// Width is the panel's preferred width plus the scrollbar width and the popup's right
			// inset, minus 1. Height is the panel's preferred height plus 12, capped at the room
			// below the field: screen height minus the bottom screen inset, 20, the field height
			// and the field's screen y. Example: 1080 − 40 − 20 − 24 − 60 = 936, so a 300px list
			// gets 312 and a 1000px list gets 936.
			getSearchPopup().setPreferredSize(new Dimension(
					(int) getResultsPanel().getPreferredSize().getWidth()
							+ resultsScroll.getVerticalScrollBar().getWidth()
							+ getSearchPopup().getInsets().right - 1,
					Math.min(
							(int) getResultsPanel().getPreferredSize().getHeight() + 12,
							((int) Toolkit.getDefaultToolkit().getScreenSize().getHeight()
									- Toolkit.getDefaultToolkit().getScreenInsets(ribbonFrame.getGraphicsConfiguration()).bottom
									- 20 - getSearchField().getHeight() - ((int) getSearchField().getLocationOnScreen().getY())))));

			if (!getSearchPopup().isVisible()) {
				// Shown at the field's left edge, 4px above the field's bottom. The same size is
				// set again once the popup shows, and pack applies it on every pass.
				getSearchPopup().show(getSearchField(), 0, (int) getSearchField().getBounds().getMaxY() - 4);
				getSearchPopup().setPreferredSize(new Dimension(
						(int) getResultsPanel().getPreferredSize().getWidth()
								+ resultsScroll.getVerticalScrollBar().getWidth()
								+ getSearchPopup().getInsets().right - 1,
						Math.min(
								(int) getResultsPanel().getPreferredSize().getHeight() + 12,
								((int) Toolkit.getDefaultToolkit().getScreenSize().getHeight()
										- Toolkit.getDefaultToolkit().getScreenInsets(ribbonFrame.getGraphicsConfiguration()).bottom
										- 20 - getSearchField().getHeight() - ((int) getSearchField().getLocationOnScreen().getY())))));
			}

			getSearchPopup().pack();
		} else {
			// No match clears the highlight and hides the popup.
			hoveredButton = null;
			getSearchPopup().setVisible(false);
		}
	}

	/**
	 * Splits the text at spaces, and every word must occur in the keywords or the name. Text with
	 * no words matches everything, though isIgnoredSearch already hides all results for empty
	 * text.
	 */
	private boolean matchesSearch(String keywords, String name, String text) {
		StringTokenizer tok = new StringTokenizer(text, " "); //$NON-NLS-1$

		while (tok.hasMoreTokens()) {
			String next = tok.nextToken();

			if (!(keywords.contains(next) || name.contains(next))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Text for which ColorUtil.isEmpty holds, or text of one or two characters, shows no results.
	 * Example: "pd" is ignored, while "pdf" is searched.
	 */
	private boolean isIgnoredSearch(String text) {
		if (ColorUtil.isEmpty(text) || text.length() == 1 || text.length() == 2) {
			return true;
		}

		return false;
	}

	/**
	 * Built on first use around resultsPanel. It is not focusable, so focus stays in the search
	 * field; it scrolls vertically in 20px steps and never horizontally.
	 */
	private JPopupMenu getSearchPopup() {
		if (searchPopup == null) {
			searchPopup = new JPopupMenu();
			searchPopup.setFocusable(false);

			resultsScroll = new JScrollPane(getResultsPanel(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			resultsScroll.getVerticalScrollBar().setUnitIncrement(20);
			resultsScroll.setBorder(null);

			searchPopup.add(resultsScroll, "grow"); //$NON-NLS-1$
		}

		return searchPopup;
	}

	/**
	 * Built on first use as a single column in which hidden results take no space (MigLayout
	 * hidemode 3).
	 */
	private JPanel getResultsPanel() {
		if (resultsPanel == null) {
			resultsPanel = new JPanel(new MigLayout("ins 4, fillx, hidemode 3, wrap 1")); //$NON-NLS-1$

			// Mouse movement over any result ends the keyboard highlight. A different result loses
			// its rollover, and hoveredButton is cleared in both cases so the mouse's own rollover
			// takes over. Movement over the panel's background keeps the highlight.
			MouseMotionAdapter hoverAdapter = new MouseMotionAdapter() {
				@Override
				public void mouseMoved(MouseEvent e) {
					if (hoveredButton != null && e.getSource() != resultsPanel) {
						if (e.getSource() != hoveredButton) {
							hoveredButton.getActionModel().setRollover(false);
							hoveredButton.getActionModel().setArmed(false);
						}

						hoveredButton = null;
					}
				}
			};

			resultsPanel.addMouseMotionListener(hoverAdapter);

			Vector<String> completed = new Vector<>();

			// When editing is allowed, each ribbon band command gets one result linked to its
			// task, in task order. completed stops later tasks from adding the same id twice.
			if (host.getSettingsStore().isEditingAllowed()) {
				for (RibbonTask task : getRibbonModel().getTaskBandNames().keySet()) {
					for (String s : (Vector<String>) (Vector) getRibbonModel().getTaskBandNames().get(task)) {
						if (!completed.contains(s)) {
							JCommandMenuButton cmb = createSearchButton(s, resultsPanel,
									MenuBuilder.batchActions.containsKey(s),
									task, hoverAdapter);

							cmb.putClientProperty(EDITION_PROPERTY, MenuBuilder.FLAG_UNSET);
						}
					}

					completed.addAll((Collection) getRibbonModel().getTaskBandNames().get(task));
				}
			}

			// Next, the tab categories add ids not yet listed, using filters like those of the
			// customize popup. With editing allowed, results from categories other than the file
			// tab get no task, so choosing one shows the ToolNotOnRibbon dialog.
			for (String f : MenuBuilder.tabMenus.keySet()) {
				if (ribbonFrame instanceof StudioMenuBar || MenuBuilder.tabNames.contains(f)) {

					HashMap cat = MenuBuilder.tabMenus.get(f);

					for (String id : (Set<String>) cat.keySet()) {
						// An id listed in dropdownMenus is taken only from its own category's map.
						if (!completed.contains(id) && (ribbonFrame instanceof StudioMenuBar || cat.get(id) == MenuBuilder.FLAG_UNSET) &&
								!(MenuBuilder.dropdownMenus.containsKey(id) && MenuBuilder.dropdownMenus.get(id) != cat) &&
								!(Platform.isRestricted() && MenuBuilder.excludedItemNames.contains(id)) &&
								!(id == "XodoSign" && (!host.getDocumentOptions().isXodoSignEnabled() || !host.getDocumentOptions().isXodoSignAvailable())) &&
								!(ribbonFrame instanceof StudioMenuBar && ((id == "XodoSign" && cat == MenuBuilder.secureQuickAccessItems) ||
										(id == "Properties" && cat == MenuBuilder.fileTabItems) || (id == "hidecomments" && cat == MenuBuilder.viewTabItems))) && //$NON-NLS-1$
								!(ribbonFrame instanceof StudioMenuBar &&
										(id == "AttachFileAnnot" || (id == "FlattenFields" && cat != MenuBuilder.formsTabItems) || //$NON-NLS-2$
												(id == "ResetFields" && cat != MenuBuilder.formsTabItems) || (id == "HighlightFields" && cat != MenuBuilder.formsTabItems) || //$NON-NLS-2$
												(id == "ManageSignatureStamps" && cat == MenuBuilder.secureQuickAccessItems) || //$NON-NLS-1$
												(id == "CreateSignatureStamp" && cat == MenuBuilder.secureQuickAccessItems)))) { //$NON-NLS-1$
							createSearchButton(id, resultsPanel,
									cat == MenuBuilder.batchActions,
									host.getSettingsStore().isEditingAllowed() && (cat != MenuBuilder.fileTabItems) ? null : (RibbonTask) ribbonModel.getTasksByTitle().get(f),
											hoverAdapter).putClientProperty(EDITION_PROPERTY, cat.get(id));

						}

					}
				}
			}

			// StudioMenuBar windows without editing also list MiniToolbar, tied to the Comment
			// task and flagged FLAG_OFF.
			if (ribbonFrame instanceof StudioMenuBar && !host.getSettingsStore().isEditingAllowed()) {
				createSearchButton("MiniToolbar", resultsPanel, false, (RibbonTask) ribbonModel.getTasksByTitle().get(NotesMessages.getString("Comment")), hoverAdapter) //$NON-NLS-1$
				.putClientProperty(EDITION_PROPERTY, MenuBuilder.FLAG_OFF); //$NON-NLS-1$
			}
		}

		return resultsPanel;
	}

	/**
	 * Creates one result and inserts it into panel in order of its text. The label adds the
	 * shortcut text, plus " (Batch)" for batch entries. The name, which is what the search
	 * matches, leaves the shortcut out.
	 */
	private JCommandMenuButton createSearchButton(String id, JPanel panel, boolean isBatch, RibbonTask task, MouseMotionAdapter hoverAdapter) {
		JCommandMenuButton button = new JCommandMenuButton(MenuBuilder.actionLabels.get(id) + MenuShortcuts.getShortcutText(id) + (isBatch ? " (" + LabelBundle.lookup.getString("Batch") + ")" : ""), MenuBuilder.icons.get(id).copyWithSize(CursorIcons.scaleByDpi(16)));
		button.setDisplayState(BasicCommandPopupMenuUI.POPUP_MENU);
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.setName(MenuBuilder.actionLabels.get(id) + (isBatch ? " (" + LabelBundle.lookup.getString("Batch") + ")" : ""));
		button.setFont(UIManager.getFont("ToolTip.font"));
		
		// insert in order
		Component[] comps = panel.getComponents();

		// The index is that of the first button whose text sorts after the new one, so equal texts
		// keep their insertion order. Example: Crop, Rotate plus Print gives index 1.
		// String.compareTo is case-sensitive, so capitals sort before lowercase letters.
		int index = 0;
		while (index < comps.length && (!(comps[index] instanceof AbstractCommandButton) ||
				((AbstractCommandButton) comps[index]).getText().compareTo(button.getText()) <= 0)) {
			index++;
		}

		// A description, when present, is used both as the tooltip and as the
		// DESCRIPTION_PROPERTY.
		if (!ColorUtil.isEmpty(MenuBuilder.actionDescriptions.get(id))) {
			button.setToolTipText(MenuBuilder.actionDescriptions.get(id));
			button.putClientProperty(DESCRIPTION_PROPERTY, MenuBuilder.actionDescriptions.get(id));
		}

		if (!ColorUtil.isEmpty(MenuBuilder.actionKeywords.get(id))) {
			button.putClientProperty(KEYWORDS_PROPERTY, MenuBuilder.actionKeywords.get(id));
		}

		button.addMouseMotionListener(hoverAdapter);

		// Choosing a result counts it, empties the search field (which hides the popup) and passes
		// focus on before acting.
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				UsageStats.dialogCount++;

				getSearchField().setText(""); //$NON-NLS-1$
				getSearchField().transferFocus();

				// startsWith is case-sensitive, so only ids beginning with a lowercase "show" take
				// this path by prefix. Ids such as "ShowSessions" reach it only through the
				// file-category condition, which needs isActivateSearchResult.
				if ((id.startsWith("show") || (host.getDocumentOptions().isActivateSearchResult() && MenuBuilder.fileTabItems.containsKey(id) //$NON-NLS-1$
						&& !(ribbonFrame instanceof StudioMenuBar && id == "Properties")))) { //$NON-NLS-1$
					// Action wizard and sessions select their task and go through the start screen
					// handler. Sessions first sends it ShowStart.
					if ((id == "ShowActionWizard" || id == "ShowSessions")) { //$NON-NLS-1$ //$NON-NLS-2$
						ribbonFrame.getRibbon().setSelectedTask(task);

						if (id == "ShowSessions") { //$NON-NLS-1$
							getFeatureHandler().actionPerformed(new ActionEvent(ribbonFrame, 0, "ShowStart"));
						}

						getFeatureHandler().actionPerformed(new ActionEvent(ribbonFrame, 0, id));
					} else {
						// The other commands taking this path go straight to the host.
						host.actionPerformed(new ActionEvent(ribbonFrame, 0, id));
					}
					return;
				}

				// Except for undo, redo and show-prefixed ids, the result's task is selected
				// first. A result with no task offers the preferences instead, and choosing option
				// 0 attaches the window through the settings store.
				if (id != "Undo" && id != "Redo" && !id.startsWith("show")) { //$NON-NLS-1$ //$NON-NLS-2$
					if (task == null) {
						if (MessageDialog.showCustomOptions(host.getAppSettings(),
								LabelBundle.lookup.getString("ToolNotOnRibbon"),new String[] { LabelBundle.lookup.getString("Preferences"), Localizer.AnnotationStrings.getString("Cancel")}) == 0) { //$NON-NLS-1$
							host.getSettingsStore().attachFrame(ribbonFrame);
						}
						return;
					}

					ribbonFrame.getRibbon().setSelectedTask(task);
				}

				// On a minimized ribbon without the activate option, the selected task's button is
				// clicked.
				if (ribbonFrame.getRibbon().isMinimized() && !host.getDocumentOptions().isActivateSearchResult()) {
					((com.solvalio.org.pushingpixels.flamingo.api.ribbon.RibbonTask) ribbonFrame.getRibbon().getSelectedTask()).getTaskButton().doActionClick();
				}

				// Deferred until the events already queued, such as those of the task switch
				// above, have run. The visible bands of the selected task are then searched for
				// the id.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						for (AbstractRibbonBand band : ribbonFrame.getRibbon().getSelectedTask().getBands()) {
							
							if (!band.isVisible()) {
								continue;
							}
							
							// if band is collapsed
							if (band.getControlPanel() == null) {
								// A collapsed band's real band is the first component of the popup
								// behind its collapse button.
								band = (AbstractRibbonBand) ((JCommandButton) band.getComponent(0)).getPopupCallback()
										.getPopupPanel((JCommandButton) band.getComponent(0)).getComponent(0);
							}
							
							// Signature ids also flash the signatures gallery of the band titled
							// FastSign.
							if ((id == "FastSign" || id == "ManageSignatureStamps" || id == "CreateSignatureStamp") && ColorUtil.isEqual(LabelBundle.lookup.getString("FastSign"), band.getTitle())) { //$NON-NLS-1$
								flashBorder(((JBandControlPanel) band.getControlPanel()).getRibbonGallery("Signatures&Initials"));
							}
							
							for (Component c : band.getControlPanel().getComponents()) {

								// A first-level button matches on its action command, on its name,
								// or on an OtherTriggers property whose text contains the id.
								if (c instanceof JCommandButton) {
									
									// if button is first level, perform action
									if (ColorUtil.isEqual(((JCommandButton) c).getActionModel().getActionCommand(), id) ||
											ColorUtil.isEqual(c.getName(), id) ||
											ColorUtil.asString(((JCommandButton) c).getClientProperty("OtherTriggers")).contains(id)) {
										// With the activate option the match also runs.
										// OtherTriggers matches go to the host, and popup-only
										// buttons and name matches open their popup. Direct
										// matches are clicked, except the read mode, full screen
										// and minimize ids, and the task button is clicked
										// afterward.
										if (host.getDocumentOptions().isActivateSearchResult()) {
											if (ColorUtil.asString(((JCommandButton) c).getClientProperty("OtherTriggers")).contains(id)) {
												host.actionPerformed(new ActionEvent(ribbonFrame, 0, id));
											} else if (((JCommandButton) c).getCommandButtonKind() == CommandButtonKind.POPUP_ONLY ||
													!ColorUtil.isEqual(((JCommandButton) c).getActionModel().getActionCommand(), id)) {
												((JCommandButton) c).doPopupClick();
											} else if (!(ColorUtil.isEqual(id, "ToggleReadMode")
													|| ColorUtil.isEqual(id, "ToggleFullscreenMode")
													|| ColorUtil.isEqual(id, "MinimizeAll")
													|| ColorUtil.isEqual(id, "Minimize"))) {
												((JCommandButton) c).doActionClick();
											}

											((com.solvalio.org.pushingpixels.flamingo.api.ribbon.RibbonTask) ribbonFrame.getRibbon().getSelectedTask()).getTaskButton().doActionClick();
										}

										// Flashes the band's collapse button when it is visible,
										// or else the matched button, and ends the search.
										flashBorder(((BasicRibbonBandUI) band.getUI()).getCollapsedButton().isVisible() ? ((BasicRibbonBandUI) band.getUI()).getCollapsedButton() : (JCommandButton) c);
										return;
									}
									
									// if button is second level, open popup and check buttons, perform action
									else if (((JCommandButton) c).getPopupCallback() != null) {
										for (Component pc : ((JCommandPopupMenu) ((JCommandButton) c).getPopupCallback().getPopupPanel(null)).getMenuComponents()) {
											if (pc instanceof JCommandButton && ColorUtil.isEqual(((JCommandButton) pc).getActionModel().getActionCommand(), id)) {

												if (host.getDocumentOptions().isActivateSearchResult()) {
													host.actionPerformed(new ActionEvent(ribbonFrame, 0, id));
													((com.solvalio.org.pushingpixels.flamingo.api.ribbon.RibbonTask) ribbonFrame.getRibbon().getSelectedTask()).getTaskButton().doActionClick();
												} 
												
												flashBorder(((BasicRibbonBandUI) band.getUI()).getCollapsedButton().isVisible() ? ((BasicRibbonBandUI) band.getUI()).getCollapsedButton() : (JCommandButton) c);
												return;
											}
										}
									}

								}

							}
						}
						
						// command doesn't exist in ribbon, perform normal action
						if (host.getDocumentOptions().isActivateSearchResult()) {
							// When the id is not found on the ribbon, the host runs it, but only
							// with the activate option.
							host.actionPerformed(new ActionEvent(ribbonFrame, 0, id));
						}
					}
				});
			}

		});

		panel.add(button, "grow", index); //$NON-NLS-1$

		return button;
	}

	/**
	 * Flashes a pulsing 3px border in the light icon color around c, then puts the old border
	 * back. Each 75ms tick draws with the current alpha, which falls by 32 for eight ticks and
	 * rises for eight, clamped to 0..255: 255, 223, …, 31, 0, 32, …, 224, 255. After 41 drawn
	 * ticks, about 3 seconds, the next tick restores the border and stops the timer.
	 */
	public static void flashBorder(final JComponent c) {
		new Timer(75, new ActionListener() {

			// The border present when the flash starts, restored at the end.
			private Border oldBorder = c.getBorder();
			private int cnt = 0;
			private Color color = BaseIcon.getLightIconColor();
			private int alpha = 255;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (cnt == 41) {
					c.setBorder(oldBorder);
					((Timer) e.getSource()).stop();
				} else {
					c.setBorder(new CompoundBorder(new LineBorder(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha), 3), new EmptyBorder(1, 3, 1, 3)));
					
					// cnt%16 < 8 selects the falling half of each 16-tick cycle.
					alpha = Math.min(Math.max(cnt%16 < 8 ? alpha - 32 : alpha +32, 0), 255);

					cnt++;
				}
			}

		}).start();
	}

	private JTextField getSearchField() {
		return ribbonFrame.getJtfFeatureSearch();
	}

	public RibbonManager.ToggleSelectionListener getButtonRegistry() {
		return ribbonModel.getSelectionListener();
	}

	/**
	 * Drops cached popups so they are rebuilt: a null key drops every popup named in
	 * dropdownSubitems, and any other key drops only that popup. Every tabbed document's page
	 * context menu then gets setMenuEnabled(true).
	 */
	public void removeButton(String key) {
		if (key == null) {
			for (String k : MenuBuilder.dropdownSubitems.keySet()) {
				getStampPopups().remove(k);
			}
		} else {
			getStampPopups().remove(key);
		}

		for (NotesViewer panel : host.getAppSettings().getTabbedDocuments()) {
			((PageContextMenu) panel.getContextMenuHolder().getMenu()).setMenuEnabled(true);
		}
	}

	/**
	 * Getters for RibbonManager's maps: popups by name, taskbar components by command, menus by
	 * name, title bar components by alias. Callers change these maps directly.
	 */
	public HashMap<String, JCommandPopupMenu> getStampPopups() {
		return ribbonModel.getPopupMenusByName();
	}

	public HashMap<String, JComponent> getTaskbarButtons() {
		return ribbonModel.getComponentsByCommand();
	}

	public HashMap<String, JMenu> getMenus() {
		return ribbonModel.getMenusByName();
	}

	public HashMap<String, JComponent> getTitleBarButtons() {
		
		return ribbonModel.getComponentsByAlias();
	}

	/**
	 * Rebuilds the scan popup and switches every ScanDefault button between action only and action
	 * with popup, depending on whether the scan menu is empty.
	 */
	public void refreshScanButton() {
		for (NotesViewer panel : host.getAppSettings().getTabbedDocuments()) {
			((PageContextMenu) panel.getContextMenuHolder().getMenu()).setMenuEnabled(true);
		}

		// wasUp is measured before the ScanDefault entry leaves the popup map and isUp after; "up"
		// means the built menu has no entries. A change between the two also drops the InsertPages
		// popup.
		boolean wasUp = ((JCommandPopupMenu) MenuBuilder.createScanPopupCallback((DocumentActions) host, getStampPopups()).getPopupPanel(
				null)).getMenuComponents().size() == 0;

		getStampPopups().remove("ScanDefault"); //$NON-NLS-1$

		boolean isUp = ((JCommandPopupMenu) MenuBuilder.createScanPopupCallback((DocumentActions) host, getStampPopups()).getPopupPanel(
				null)).getMenuComponents().size() == 0;

		if (isUp != wasUp) {
			getStampPopups().remove("InsertPages"); //$NON-NLS-1$
		}

		JComponent button = getTaskbarButtons().get("ScanDefault"); //$NON-NLS-1$
		if (button != null) {
			((JCommandButton) button).setCommandButtonKind(isUp ? CommandButtonKind.ACTION_ONLY : CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
			button.repaint();
		}

		JComponent tbButton = getTitleBarButtons().get("ScanDefault"); //$NON-NLS-1$
		if (tbButton != null) {

			// A SplitButton with an empty scan menu, or a TitlebarButton with a non-empty one, is
			// replaced at the same index by a new ScanDefault button from MenuBuilder. Its menu
			// and map entry are dropped first.
			boolean splitButton = isUp && tbButton instanceof SplitButton;
			boolean titlebarButton = !isUp && tbButton instanceof TitlebarButton;

			if (splitButton || titlebarButton) {
				getMenus().remove("ScanDefault"); //$NON-NLS-1$

				((AbstractButton) tbButton).removeActionListener(host);
				int index = getMenuBar().getComponentIndex(tbButton);

				getMenuBar().remove(tbButton);
				getTitleBarButtons().remove("ScanDefault"); //$NON-NLS-1$
				AbstractButton tbb = MenuBuilder.createButton("ScanDefault", host, host.getMenuLayout()); //$NON-NLS-1$

				getMenuBar().add(tbb, index);

				getMenuBar().revalidate();
				getMenuBar().repaint();
			}
		}

		Vector<JComponent> ribbonVectorOfComponents = (Vector<JComponent>) (Vector) ribbonModel.getComponentLists().get("ScanDefault"); //$NON-NLS-1$
		if (ribbonVectorOfComponents != null) {
			for (JComponent obj : ribbonVectorOfComponents) {

				if (obj instanceof JCommandButton) {
					((JCommandButton) obj).setCommandButtonKind(isUp ? CommandButtonKind.ACTION_ONLY : CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
					obj.repaint();
				}
			}
		}
	}

	/**
	 * Applies unless seq is the default action sequence, and a null seq always applies. redraw
	 * drops the wizard popup and re-enables the page context menus. rebuild points every wizard
	 * button at CreateNewAction for null, or at ShowActionWizard plus the name, e.g.
	 * "ShowActionWizardCompress" for a sequence named Compress; seq is kept as a client property
	 * and the name as the tooltip.
	 */
	public void updateActionWizard(ActionSequence seq, boolean redraw, boolean rebuild) {
		AppSettings as = (AppSettings) host.getDocumentOptions();

		if (seq == null || as.getActionSequences().indexOf(seq) !=  as.getDefaultActionIndex()) {
			if (redraw) {
				getStampPopups().remove("ShowActionWizard"); //$NON-NLS-1$
	
				for (NotesViewer panel : host.getAppSettings().getTabbedDocuments()) {
					((PageContextMenu) panel.getContextMenuHolder().getMenu()).setMenuEnabled(true);
				}
			}
	
			if (rebuild) {
				if (!host.getSettingsStore().isEditingAllowed()) {
					ribbonFrame.getRibbonManager().getOptionsTab().getActionsButton().getActionModel().setActionCommand(seq == null ? "CreateNewAction" : "ShowActionWizard" + seq.getName()); //$NON-NLS-1$ //$NON-NLS-2$
					ribbonFrame.getRibbonManager().getOptionsTab().getActionsButton().putClientProperty("ShowActionWizard", seq); //$NON-NLS-1$
					ribbonFrame.getRibbonManager().getOptionsTab().getActionsButton().setToolTipText(seq == null ? LabelBundle.lookup.getString("CreateNewAction") : seq.getName()); //$NON-NLS-1$
				}
	
				JComponent button = getTaskbarButtons().get("ShowActionWizard"); //$NON-NLS-1$
				if (button != null) {
					((JCommandButton) button).getActionModel().setActionCommand(seq == null ? "CreateNewAction" : "ShowActionWizard" + seq.getName()); //$NON-NLS-1$ //$NON-NLS-2$
					((JCommandButton) button).putClientProperty("ShowActionWizard", seq); //$NON-NLS-1$
					((JCommandButton) button).setToolTipText(seq == null ? LabelBundle.lookup.getString("CreateNewAction") : seq.getName()); //$NON-NLS-1$
				}
	
				Vector<JComponent> ribbonVectorOfComponents = (Vector<JComponent>) (Vector) ribbonModel.getComponentLists().get("ShowActionWizard"); //$NON-NLS-1$
				if (ribbonVectorOfComponents != null) {
					for (JComponent obj : ribbonVectorOfComponents) {
						if (obj instanceof JCommandButton) {
							((JCommandButton) obj).getActionModel().setActionCommand(seq == null ? "CreateNewAction" : "ShowActionWizard" + seq.getName()); //$NON-NLS-1$ //$NON-NLS-2$
							((JCommandButton) obj).putClientProperty("ShowActionWizard", seq); //$NON-NLS-1$
							((JCommandButton) obj).setToolTipText(seq == null ? LabelBundle.lookup.getString("CreateNewAction") : seq.getName()); //$NON-NLS-1$
						}
					}
				}
			}
		}
	}

	/**
	 * Ribbon buttons take the icon at 32px; the taskbar button, menus and each menu's first item
	 * take it at 16px. The media tab button exists only without editing.
	 */
	public void updateContentEditIcon(BaseIcon ceIcon) {
		if (!host.getSettingsStore().isEditingAllowed()) {
			ribbonFrame.getRibbonManager().getMediaTab().getEditContentButton().setIcon(ceIcon.copyWithSize(32));
		}

		JComponent button = getTaskbarButtons().get("ContentEdit"); //$NON-NLS-1$
		if (button != null) {
			((JCommandButton) button).setIcon(ceIcon.copyWithSize(16));
		}

		Vector<JComponent> ribbonVectorOfComponents = (Vector<JComponent>) (Vector) ribbonModel.getComponentLists().get("ContentEdit"); //$NON-NLS-1$
		if (ribbonVectorOfComponents != null) {
			for (JComponent obj : ribbonVectorOfComponents) {
				if (obj instanceof JCommandButton) {
					((JCommandButton) obj).setIcon(ceIcon.copyWithSize(32));
				}

				if (obj instanceof JMenu) {
					((JMenu) obj).setIcon(ceIcon.copyWithSize(16));
					((JMenu) obj).getItem(0).setIcon(ceIcon.copyWithSize(16));
				}
			}
		}
	}

	/**
	 * Points the preflight buttons at the last profile command from AppSettings, with that
	 * command's label as the tooltip.
	 */
	public void updatePreflightButtons() {
		if (!host.getSettingsStore().isEditingAllowed()) {
			ribbonFrame.getRibbonManager().getMediaTab().getPreflightButton().getActionModel().setActionCommand(((AppSettings) host.getDocumentOptions()).getPreflightLast());
			ribbonFrame.getRibbonManager().getMediaTab().getPreflightButton().setToolTipText(MenuBuilder.actionLabels.get(((AppSettings) host.getDocumentOptions()).getPreflightLast()));
		}

		JComponent button = getTaskbarButtons().get("Preflight"); //$NON-NLS-1$
		if (button != null) {
			((JCommandButton) button).getActionModel().setActionCommand(((AppSettings) host.getDocumentOptions()).getPreflightLast());
			button.setToolTipText(MenuBuilder.actionLabels.get(((AppSettings) host.getDocumentOptions()).getPreflightLast()));
		}

		Vector<JComponent> ribbonVectorOfComponents = (Vector<JComponent>) (Vector) ribbonModel.getComponentLists().get("Preflight"); //$NON-NLS-1$
		if (ribbonVectorOfComponents != null) {
			for (JComponent obj : ribbonVectorOfComponents) {
				if (obj instanceof JCommandButton) {
					((JCommandButton) obj).getActionModel().setActionCommand(((AppSettings) host.getDocumentOptions()).getPreflightLast());
					((JCommandButton) obj).setToolTipText(MenuBuilder.actionLabels.get(((AppSettings) host.getDocumentOptions()).getPreflightLast()));
				}
			}
		}
	}

	@SuppressWarnings("nls")
	public void updateZoomButtons(String zoom) {

		// The icon comes from MenuBuilder.icons for the zoom command. Every zoom command passed
		// in needs an icon there.
		BaseIcon icon = MenuBuilder.icons.get(zoom);

		// The review and edit tab zoom buttons exist only without editing.
		if (!host.getSettingsStore().isEditingAllowed()) {
			ribbonFrame.getRibbonManager().getReviewTab().getZoomButton().getActionModel().setActionCommand(zoom);
			ribbonFrame.getRibbonManager().getEditTab().getZoomButton().getActionModel().setActionCommand(zoom);

			ribbonFrame.getRibbonManager().getReviewTab().getZoomButton().setIcon(icon.copyWithSize(32));
			ribbonFrame.getRibbonManager().getEditTab().getZoomButton().setIcon(icon.copyWithSize(32));
		}

		JComponent button = getTaskbarButtons().get("zoomto");
		if (button != null) {
			((JCommandButton) button).getActionModel().setActionCommand(zoom);
			((JCommandButton) button).setIcon(icon.copyWithSize(16));
		}

		Vector<JComponent> ribbonVectorOfComponents = (Vector<JComponent>) (Vector) ribbonModel.getComponentLists().get("zoomto");
		if (ribbonVectorOfComponents != null) {
			for (JComponent obj : ribbonVectorOfComponents) {
				if (obj instanceof JCommandButton) {
					((JCommandButton) obj).getActionModel().setActionCommand(zoom);
					((JCommandButton) obj).setIcon(icon.copyWithSize(32));
				}

				// JMenu extends JMenuItem, so menus listed under zoomto change as well.
				if (obj instanceof JMenuItem) {
					((JMenuItem) obj).setActionCommand(zoom);
					((JMenuItem) obj).setIcon(icon.copyWithSize(32));
				}
			}
		}
	}

	/**
	 * fileHandler exists exactly when editing is disallowed, which this guard matches.
	 * searchHandler also needs a StudioMenuBar window, hence its null check; the same holds for
	 * the two methods below.
	 */
	public void onStart() {
		if (!host.getSettingsStore().isEditingAllowed()) {
			if (host instanceof DocumentActions && searchHandler != null) {
				searchHandler.refreshGallery();
			}
			
			fileHandler.reselectCurrent();
		}

	}

	public void onStampChanged(StampAppearance stamp) {
		if (!host.getSettingsStore().isEditingAllowed()) {
			if (host instanceof DocumentActions && searchHandler != null) {
				searchHandler.selectStamp(stamp);
			}
			
			fileHandler.selectStamp(stamp);
		}
	}

	public void onDocumentClosed() {
		if (!host.getSettingsStore().isEditingAllowed()) {
			if (host instanceof DocumentActions && searchHandler != null) {
				searchHandler.reselectCurrentStamp();
			}
			
			fileHandler.rebuildSignatureGallery();
		}

		// Each content edit band's gallery is refreshed, whatever the editing setting.
		for (SignatureStampBand band : ((DocumentActions) host).getContentEditItems()) {
			band.refreshGallery();
		}
	}

	/**
	 * Marks the chosen stamp's menu button as selected and sets every Stamp button. With no chosen
	 * stamp the buttons are popup only; otherwise their main action is CustomStamp carrying the
	 * chosen stamp's RubberStampList, so a click repeats that stamp.
	 */
	public void refreshStampButtons() {
		if (stampButton != null) {
			stampButton.getActionModel().setSelected(true);
		}

		// When editHandler exists, fileHandler exists too, because both are made only without
		// editing.
		if (editHandler != null && !host.getSettingsStore().isEditingAllowed()) {
			editHandler.updatePopupKind(stampButton);

			fileHandler.setStampPopupMode(stampButton);
		}

		JComponent button = getTaskbarButtons().get("Stamp"); //$NON-NLS-1$
		if (button != null) {

			if (stampButton == null) {
				((JCommandButton) button).setCommandButtonKind(CommandButtonKind.POPUP_ONLY);
			} else {
				((JCommandButton) button).setCommandButtonKind(CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
				((JCommandButton) button).putClientProperty("RubberStampList", stampButton.getClientProperty("RubberStampList")); //$NON-NLS-1$ //$NON-NLS-2$
				((JCommandButton) button).getActionModel().setActionCommand("CustomStamp"); //$NON-NLS-1$
			}

		}

		Vector<JComponent> ribbonVectorOfComponents = (Vector<JComponent>) (Vector) ribbonModel.getComponentLists().get("Stamp"); //$NON-NLS-1$
		if (ribbonVectorOfComponents != null) {
			for (JComponent obj : ribbonVectorOfComponents) {
				if (obj instanceof JCommandButton) {
					if (stampButton == null) {
						((JCommandButton) obj).setCommandButtonKind(CommandButtonKind.POPUP_ONLY);
					} else {
						((JCommandButton) obj).setCommandButtonKind(CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
						((JCommandButton) obj).putClientProperty("RubberStampList", stampButton.getClientProperty("RubberStampList")); //$NON-NLS-1$ //$NON-NLS-2$
						((JCommandButton) obj).getActionModel().setActionCommand("CustomStamp"); //$NON-NLS-1$
					}
				}
			}
		}
	}

	/**
	 * Finds the stamp menu button holding this very appearance object, compared by identity. If no
	 * button holds it, stampButton keeps its value. A null appearance clears the choice.
	 */
	public void selectStamp(StampAppearance appearance) {
		if (appearance != null) {
			for (Object item : stampGroup.getButtons()) {
				JCommandButton btn = (JCommandButton) item;
				if (appearance == btn.getClientProperty("RubberStampList")) { //$NON-NLS-1$
					stampButton = btn;
					break;
				}
			}
		} else {
			stampButton = null;
		}

		refreshStampButtons();
	}

	/**
	 * Handles every selectedTask change, counting switches to the pending changes and file tasks.
	 */
	public void onTaskChanged(PropertyChangeEvent evt) {
		if (evt.getNewValue() == getRibbonModel().getPendingChangesTab().getTask()) {
			UsageStats.defaultTaskCount++;
		}
		
		// Leaving the pending changes task hides its group when nothing is selected and the
		// document has no pending items.
		boolean wasPendingTask = evt.getOldValue() == getRibbonModel().getPendingChangesTab().getTask();
		if (wasPendingTask && host.getDocument().getSelectionModel().getSelectedItems().size() == 0 &&
				LicenseKey.forDocument(host.getDocument()).getPendingItems().size() == 0) {

			ribbonFrame.getRibbon().setVisible(ribbonFrame.getRibbonManager().getPendingChangesGroup(), false);
		}

		// The file task shows the start screen. Any other task removes the start screen and
		// becomes lastTask.
		if (evt.getNewValue() == getRibbonModel().getFileTask()) {
			UsageStats.contextualTaskCount++;
			
			featureHandler.show();
		} else {
			featureHandler.removeFromParent();
			
			if (evt.getNewValue() instanceof RibbonTask) {
				lastTask = (RibbonTask) evt.getNewValue();
			}
		}

		// Entering the forms task on a document with a file and a visible viewer needs
		// enterFormEditing to succeed. Otherwise the old task is selected again, which comes back
		// here as a new change.
		if ((evt.getNewValue() == getRibbonModel().getFormsTask())
				&& !ViewerUtil.isViewerHidden(ribbonFrame.getActiveDocument())
				&& ribbonFrame.getActiveDocument().getFile() != null
				&& !((DocumentActions) host).enterFormEditing()) {
			
			ribbonFrame.getRibbon().setSelectedTask((RibbonTask) evt.getOldValue());
			return;
		}

		// Leaving the forms task with its object select tool on turns the tool off by clicking it.
		if (ribbonFrame.getActiveDocument().getFile() != null
				&& !host.getSettingsStore().isEditingAllowed()
				&& evt.getOldValue() == getRibbonModel().getFormsTask()
				&& getRibbonModel().getFormsTab().getObjectSelectButton().getActionModel().isSelected()
				&& !ViewerUtil.isViewerHidden(ribbonFrame.getActiveDocument())) {
			
			getRibbonModel().getFormsTab().getObjectSelectButton().doActionClick();
		}

		// A hidden viewer with any task other than pending changes or forms ends form editing, and
		// hides the forms contextual group if there is one.
		if (ViewerUtil.isViewerHidden(ribbonFrame.getActiveDocument()) && evt.getNewValue() != getRibbonModel().getPendingChangesTab().getTask() && evt.getNewValue() != getRibbonModel().getFormsTask()) {
			if (ribbonFrame.getRibbonManager().getFormsTask().getContextualGroup() != null) {
				ribbonFrame.getRibbon().setVisible(ribbonFrame.getRibbonManager().getFormsGroup(), false);
			}

			((DocumentActions) host).exitFormEditing();
		}

		// The tool selected in the toggle group is selected again on the new task. togglesByGroup
		// maps the tool's command to a map from task title to that task's toggle.
		JCommandButton drawStateButton = getRibbonModel().getToggleGroup().getSelected();
		if (drawStateButton != null && getRibbonModel().getTogglesByGroup().containsKey(drawStateButton.getActionModel().getActionCommand())) {
			JCommandToggleButton btn = (JCommandToggleButton) ((HashMap) getRibbonModel().getTogglesByGroup()
					.get(drawStateButton.getActionModel().getActionCommand())).get(((RibbonTask) evt.getNewValue()).getTitle());

			if (btn != null) {
				btn.getActionModel().setSelected(true);
			}
		}
	}

	/**
	 * For each ribbon task, maps the viewer's toolbar button models to the ribbon buttons of the
	 * same tool, keyed by task title in the registry's buttonModelsByTask. It then subscribes the
	 * registry to the viewer's tool button group. Maps already stored for a title are extended, so
	 * each viewer adds its own models.
	 */
	private void registerButtonModels(NotesViewer viewer) {
		SelectToolbar st = viewer.getSelectToolbar();
		com.solvalio.notes.AnnotationToolbar at = viewer.getAnnotationToolbar();

		if (!host.getSettingsStore().isEditingAllowed()) {
			HashMap relations = buttonModelsFor(ribbonModel.getEditTab().createTask().getTitle());

			relations.put(st.getObjectSelectButton().getModel(), ribbonModel.getEditTab().getSelectionButton().getActionModel());
			relations.put(st.getSnapshotButton().getModel(), ribbonModel.getEditTab().getSnapshotButton().getActionModel());
			relations.put(at.getTypewriterButton().getModel(), ribbonModel.getEditTab().getTypewriterButton().getActionModel());
			relations.put(at.getHighlightButton().getModel(), ribbonModel.getEditTab().getHighlightButton().getActionModel());
			relations.put(at.getNoteButton().getModel(), ribbonModel.getEditTab().getStickyNoteButton().getActionModel());
			relations.put(at.getArrowButton().getModel(), ribbonModel.getEditTab().getArrowButton().getActionModel());
			relations.put(at.getSquareButton().getModel(), ribbonModel.getEditTab().getSquareButton().getActionModel());

			getButtonRegistry().buttonModelsByTask.put(ribbonModel.getEditTab().createTask().getTitle(), relations);

			relations = buttonModelsFor(ribbonModel.getInsertTab().createTask().getTitle());
			relations.put(st.getObjectSelectButton().getModel(), ribbonModel.getInsertTab().getSelectionButton().getActionModel());
			relations.put(at.getTypewriterButton().getModel(), ribbonModel.getInsertTab().getTypewriterButton().getActionModel());
			relations.put(at.getCalloutButton().getModel(), ribbonModel.getInsertTab().getCalloutButton().getActionModel());
			relations.put(at.getFreeTextButton().getModel(), ribbonModel.getInsertTab().getTextBoxButton().getActionModel());
			relations.put(at.getNoteButton().getModel(), ribbonModel.getInsertTab().getStickyNoteButton().getActionModel());
			relations.put(at.getHighlightButton().getModel(), ribbonModel.getInsertTab().getHighlightTextButton().getActionModel());
			relations.put(at.getStrikeOutButton().getModel(), ribbonModel.getInsertTab().getCrossOutTextButton().getActionModel());
			relations.put(at.getUnderlineButton().getModel(), ribbonModel.getInsertTab().getUnderlineTextButton().getActionModel());
			relations.put(at.getSquigglyButton().getModel(), ribbonModel.getInsertTab().getSquigglyUnderlineButton().getActionModel());
			relations.put(at.getReplaceTextButton().getModel(), ribbonModel.getInsertTab().getReplaceTextButton().getActionModel());
			relations.put(at.getCaretButton().getModel(), ribbonModel.getInsertTab().getInsertTextButton().getActionModel());
			relations.put(at.getCircleButton().getModel(), ribbonModel.getInsertTab().getCircleButton().getActionModel());
			relations.put(at.getSquareButton().getModel(), ribbonModel.getInsertTab().getSquareButton().getActionModel());
			relations.put(at.getAreaHighlightButton().getModel(), ribbonModel.getInsertTab().getAreaHighlightButton().getActionModel());
			relations.put(at.getPolylineButton().getModel(), ribbonModel.getInsertTab().getPolylineButton().getActionModel());
			relations.put(at.getPolygonButton().getModel(), ribbonModel.getInsertTab().getPolygonButton().getActionModel());
			relations.put(at.getCloudButton().getModel(), ribbonModel.getInsertTab().getCloudButton().getActionModel());
			relations.put(at.getLineButton().getModel(), ribbonModel.getInsertTab().getLineButton().getActionModel());
			relations.put(at.getArrowButton().getModel(), ribbonModel.getInsertTab().getArrowButton().getActionModel());
			relations.put(at.getPencilButton().getModel(), ribbonModel.getInsertTab().getPencilButton().getActionModel());
			relations.put(at.getStampButton().getModel(), ribbonModel.getInsertTab().getStampsButton().getActionModel());
			relations.put(at.getDistanceButton().getModel(), ribbonModel.getInsertTab().getDistanceButton().getActionModel());
			relations.put(at.getTapeMeasureButton().getModel(), ribbonModel.getInsertTab().getTapeMeasureButton().getActionModel());
			relations.put(at.getPerimeterButton().getModel(), ribbonModel.getInsertTab().getPerimeterButton().getActionModel());
			relations.put(at.getAreaButton().getModel(), ribbonModel.getInsertTab().getAreaButton().getActionModel());
			relations.put(at.getSoundButton().getModel(), ribbonModel.getInsertTab().getSoundButton().getActionModel());
			relations.put(at.getLinkButton().getModel(), ribbonModel.getInsertTab().getLinkButton().getActionModel());

			getButtonRegistry().buttonModelsByTask.put(ribbonModel.getInsertTab().createTask().getTitle(), relations);

			relations = buttonModelsFor(ribbonModel.getShapesTab().createTask().getTitle());
			relations.put(st.getObjectSelectButton().getModel(), ribbonModel.getShapesTab().selectionButton().getActionModel());
			getButtonRegistry().buttonModelsByTask.put(ribbonModel.getShapesTab().createTask().getTitle(), relations);

			relations = buttonModelsFor(ribbonModel.getMediaTab().createTask().getTitle());
			relations.put(st.getObjectSelectButton().getModel(), ribbonModel.getMediaTab().getSelectionButton().getActionModel());
			relations.put(at.getContentEditButton().getModel(), ribbonModel.getMediaTab().getEditContentButton().getActionModel());
			relations.put(at.getRedactionButton().getModel(), ribbonModel.getMediaTab().getRedactButton().getActionModel());
			if (ribbonFrame instanceof StudioMenuBar) {
				relations.put(((StudioMenuBar) ribbonFrame).getAddTextAnnotationItem().getModel(), ribbonModel.getMediaTab().getAddTextButton().getActionModel());
				relations.put(((StudioMenuBar) ribbonFrame).getAddImageAnnotationItem().getModel(), ribbonModel.getMediaTab().getAddImageButton().getActionModel());
				relations.put(((StudioMenuBar) ribbonFrame).getShapesMenu().getModel(), ribbonModel.getMediaTab().getAddShapesButton().getActionModel());
			}
			getButtonRegistry().buttonModelsByTask.put(ribbonModel.getMediaTab().createTask().getTitle(), relations);

			relations = buttonModelsFor(ribbonModel.getFormatTab().createTask().getTitle());
			relations.put(st.getObjectSelectButton().getModel(), ribbonModel.getFormatTab().getSelectionButton().getActionModel());
			getButtonRegistry().buttonModelsByTask.put(ribbonModel.getFormatTab().createTask().getTitle(), relations);
		}

		// The forms mapping is made without editing, or with editing when the forms task has a
		// contextual group.
		if (!host.getSettingsStore().isEditingAllowed()
				|| ribbonModel.getFormsTask().getContextualGroup() != null) {
			
			HashMap relations = buttonModelsFor(ribbonModel.getFormsTab().createTask().getTitle());

			relations.put(st.getObjectSelectButton().getModel(), ribbonModel.getFormsTab().getObjectSelectButton().getActionModel());
			relations.put(at.getTypewriterButton().getModel(), ribbonModel.getFormsTab().getTypewriterButton().getActionModel());

			getButtonRegistry().buttonModelsByTask.put(ribbonModel.getFormsTab().createTask().getTitle(), relations);
		}

		// The selection mapping is registered whatever the editing setting.
		HashMap relations = buttonModelsFor(ribbonModel.getAboutTab().createTask().getTitle());

		relations.put(st.getObjectSelectButton().getModel(), ribbonModel.getAboutTab().selectionButton().getActionModel());
		getButtonRegistry().buttonModelsByTask.put(ribbonModel.getAboutTab().createTask().getTitle(), relations);

		if (!host.getSettingsStore().isEditingAllowed()) {
			relations = buttonModelsFor(ribbonModel.getToolsTab().createTask().getTitle());
			relations.put(st.getObjectSelectButton().getModel(), ribbonModel.getToolsTab().getSelectionButton().getActionModel());
			getButtonRegistry().buttonModelsByTask.put(ribbonModel.getToolsTab().createTask().getTitle(), relations);
		}

		((NotifyingButtonGroup) viewer.getToolButtonGroup())
				.addPropertyChangeListener(getButtonRegistry());
	}

	/**
	 * Returns the map already stored for the title, or a new one that the caller stores.
	 */
	private HashMap buttonModelsFor(String title) {
		return getButtonRegistry().buttonModelsByTask.get(title) == null ? new HashMap<>() : getButtonRegistry().buttonModelsByTask.get(title);
	}

	/**
	 * Ties the highlight fields, grid and rulers menu item models to the ribbon buttons of the
	 * same setting. Without editing, the media and review tab buttons join, along with pairs for
	 * hide comments, finger mode and invert colors. With editing, only the forms tab buttons join,
	 * and only when the forms task has a contextual group.
	 */
	private void createButtonGroups() {
		ButtonModelSync selectSync = new ButtonModelSync(
				new Vector<>(Arrays.asList(new ButtonModel[] { host.getAppSettings().getHighlightFieldsItem().getModel() })));
		ButtonModelSync gridSync = new ButtonModelSync(new Vector<>(Arrays.asList(new ButtonModel[] { host.getAppSettings().getShowGridItem().getModel() })));
		ButtonModelSync rulerSync = new ButtonModelSync(new Vector<>(Arrays.asList(new ButtonModel[] { host.getAppSettings().getShowRulersItem().getModel() })));

		if (!host.getSettingsStore().isEditingAllowed()) {
			selectSync.addModels(new Vector<>(Arrays.asList(new ButtonModel[] {
					ribbonModel.getMediaTab().getHighlightFieldsButton().getActionModel(),
					ribbonModel.getReviewTab().getHighlightFieldsButton().getActionModel() })));

			gridSync.addModel(ribbonModel.getReviewTab().getShowGridButton().getActionModel());
			rulerSync.addModel(ribbonModel.getReviewTab().getShowRulersButton().getActionModel());

			new ButtonModelSync(new Vector<>(Arrays.asList(new ButtonModel[] { ribbonModel.getReviewTab().getHideCommentsButton().getActionModel(),
					host.getAppSettings().getHideAllCommentsItem().getModel() })));
			new ButtonModelSync(new Vector<>(Arrays.asList(new ButtonModel[] { ribbonModel.getReviewTab().getFingerModeButton().getActionModel(),
					host.getAppSettings().getFingerModeItem().getModel() })));
			new ButtonModelSync(new Vector<>(Arrays.asList(new ButtonModel[] { ribbonModel.getReviewTab().getInvertColorsButton().getActionModel(),
					host.getAppSettings().getInvertColorsItem().getModel() })));
		} else if (ribbonModel.getFormsTask().getContextualGroup() != null) {
			selectSync.addModel(ribbonModel.getFormsTab().getHighlightFieldsButton().getActionModel());
			gridSync.addModel(ribbonModel.getFormsTab().getShowGridButton().getActionModel());
			rulerSync.addModel(ribbonModel.getFormsTab().getShowRulersButton().getActionModel());

			if (host.getAppSettings() instanceof StudioMenuBar) {
				new ButtonModelSync(new Vector<>(Arrays.asList(new ButtonModel[] { ribbonModel.getFormsTab().getShowTabOrderButton().getActionModel(),
						((StudioMenuBar) host.getAppSettings()).getShowTabOrderItem().getModel() })));
			}
		}
	}

	/**
	 * The page view over the active document, which holds its active tool.
	 */
	private com.solvalio.pdf.ui.PageView getActivePageView() {
		// The active document's glass pane, cast to PageView.
		return (com.solvalio.pdf.ui.PageView) host.getAppSettings().getActiveDocument().getRootPane().getGlassPane();
	}

	/**
	 * Turns off the active document's tool before another tool or editor takes over.
	 */
	public void deactivate() {
		com.solvalio.pdf.ui.AnnotationTool tool = getActivePageView().getActiveTool();
		if (tool != null) {
			tool.deactivate();
		}
	}

	/**
	 * Keeps the edit the active tool is making, so a save, print or e-mail contains it.
	 */
	public void commitPendingEdits() {
		getActivePageView().commitEdits();
	}

	public void finishEditing() {
		getActivePageView().finishEditing();
	}

	/**
	 * Calls onShow on each handler in subHandlers, in creation order.
	 */
	public void notifyTabHandlersShown() {
		for (AbstractTriggerBand h : subHandlers) {
			h.onShow();
		}
	}

	public void updateFeatureButtonStates() {
		featureHandler.updateButtonStates();
	}

	/**
	 * The presets behind a command changed: its popup is dropped and built anew when next opened.
	 */
	public void setCommandKey(String command) {
		getRibbonModel().getPopupMenusByName().remove(command);
	}

	/**
	 * The content edit mode icon of the ribbon, taskbar and menu entries.
	 */
	public void setIcon(ItemTypeIcon icon) {
		updateContentEditIcon(icon);
	}

	/**
	 * After a remembered choice changed (last profile, save path): the popups that list it are
	 * built anew and the preflight buttons show the current profile.
	 */
	public void resetStates() {
		// Clearing the whole map drops every cached popup, including those unrelated to the
		// change.
		getRibbonModel().getPopupMenusByName().clear();
		updatePreflightButtons();
	}

	/**
	 * Shows or hides the start screen's footer (hidden on Unix builds).
	 */
	public void setUnixMode(boolean visible) {
		setLayoutVisible(visible);
	}

	public void initStartScreen() {
		featureHandler.init();
	}

	public void setLayoutVisible(boolean show) {
		featureHandler.setDynamicVisible(show);
	}

	/**
	 * While the file task is selected, goes back to lastTask. A pending changes task whose group
	 * is hidden, or a forms task whose contextual group is hidden, falls back to task 1.
	 */
	public void refreshSelectedTask() {
		if (ribbonFrame.getRibbon().getSelectedTask() == getRibbonModel().getFileTask()) {
			
			if (lastTask == getRibbonModel().getPendingChangesTab().getTask() && !ribbonFrame.getRibbon().isVisible(getRibbonModel().getPendingChangesGroup())) {
				lastTask = host.getAppSettings().getRibbon().getTask(1);
			}
			
			if (lastTask == getRibbonModel().getFormsTask() && ribbonFrame.getRibbonManager().getFormsTask().getContextualGroup() != null && !ribbonFrame.getRibbon().isVisible(getRibbonModel().getFormsGroup())) {
				lastTask = host.getAppSettings().getRibbon().getTask(1);
			}
			
			ribbonFrame.getRibbon().setSelectedTask(lastTask);
		}
	}

	/**
	 * Save entries follow en. The start screen is told as well.
	 */
	@SuppressWarnings("nls")
	public void setSaveEnabled(boolean en) {
		JComponent button = getTaskbarButtons().get("Save");
		if (button != null) {
			button.setEnabled(en);
		}

		button = getTitleBarButtons().get("Save");
		if (button != null) {
			button.setEnabled(en);
		}

		// SaveAll entries follow whether several tabs have unsaved changes, whatever en is.
		button = getTaskbarButtons().get("SaveAll");
		if (button != null) {
			button.setEnabled(host.getAppSettings().hasMultipleTabsWithChanges());
		}

		button = getTitleBarButtons().get("SaveAll");
		if (button != null) {
			button.setEnabled(host.getAppSettings().hasMultipleTabsWithChanges());
		}

		Vector<JComponent> ribbonVectorOfComponents = (Vector<JComponent>) (Vector) ribbonModel.getComponentLists().get("Save");
		if (ribbonVectorOfComponents != null) {
			for (JComponent obj : ribbonVectorOfComponents) {
				obj.setEnabled(en);
			}
		}

		featureHandler.setSaveEnabled(en);
	}

	/**
	 * Drops the customize popup and the search popup with its results, so they are rebuilt on next
	 * use. Then it shows or hides every taskbar button whose id is flagged FLAG_ON in some tab
	 * category; the first such category decides, and the loop moves on to the next button.
	 */
	@SuppressWarnings("nls")
	public void resetPopups(boolean show) {
		stampPopup = null;

		resultsPanel = null;
		searchPopup = null;

		outer:
		for (String name : getTaskbarButtons().keySet()) {
			for (String s : MenuBuilder.tabMenus.keySet()) {
				if (MenuBuilder.tabMenus.get(s).containsKey(name) && MenuBuilder.tabMenus.get(s).get(name) == MenuBuilder.FLAG_ON) {
					getTaskbarButtons().get(name).setVisible(show);

					continue outer;
				}
			}
		}
	}

	/**
	 * Works only in StudioMenuBar windows. Without editing, it refreshes the account tab. It then
	 * removes the account button when accounts are unavailable and nobody is logged in, and
	 * otherwise gives the button the user icon for the current theme.
	 */
	public void setupAccountButton() {

		if (ribbonFrame instanceof StudioMenuBar) {

			if (!host.getSettingsStore().isEditingAllowed()) {
				getRibbonModel().getAccountTab().refreshLoginState();
			}

			if (!StudioApp.isAccountAvailable() && !XodoAuth.isLoggedIn()) {

				if (ThemeSettings.useRibbon() && ribbonModel.getAccountButton(null, false) != null) {
					getMenuBar().remove(ribbonModel.getAccountButton(null, false));
				} else {
					ribbonFrame.removeAccountButton();					
				}
			} else {
				ribbonModel.getAccountButton((DocumentActions) host, true).setIcon(RibbonManager.createUserIcon(ThemeSettings.useRibbon()));
			}
		}

	}

	/**
	 * Enables or disables the root pane actions named by the annotation tools, then the handlers'
	 * buttons.
	 */
	public void setActionsEnabled(boolean enabled) {
		for (String command : MenuShortcuts.annotationToolNames) {
			Action a = ribbonFrame.getRootPane().getActionMap().get(command);
			if (a != null) {
				a.setEnabled(enabled);
			}
		}

		// These handler calls are guarded exactly as the handlers were created, so none of them is
		// null here.
		if (!host.getSettingsStore().isEditingAllowed()) {
			fileHandler.setStampButtonsEnabled(enabled);
			editHandler.setButtonsEnabled(enabled);

			if (ribbonFrame instanceof StudioMenuBar) {
				protectHandler.setButtonsEnabled(enabled);
				signHandler.setPageButtonsEnabled(enabled);
				contextualHandler.setButtonsEnabled(enabled);
				searchHandler.setButtonsEnabled(enabled);
			}
		}
	}
	
	public void initFromDocument(PdfDocumentReader doc) throws Exception {
		featureHandler.saveRemoteAsync(doc);
	}
	
	public void handleEvent(XodoFile file) {
		this.featureHandler.openSource(file);
	}

	public void setLogoutVisible(boolean visible) {
		if (getRibbonModel().getComponentLists().get("XodoSignLogout") != null) {
			for (JComponent c : (Vector<JComponent>) (Vector) getRibbonModel().getComponentLists().get("XodoSignLogout")) {
				c.setVisible(visible);
			}
		}
		
		featureHandler.getPanel().getLogOutButton().setVisible(visible);
	}

	/**
	 * The taskbar parameter takes either the taskbar map or the title bar map. Undo and redo
	 * entries are enabled when the undo manager has an edit. Their tooltip is built from the
	 * label, the edit's name if it has one, and the shortcut text; e.g. an edit named "Add Note"
	 * gives "Undo Add Note" plus the shortcut. Menu items change only their enabled state.
	 */
	@SuppressWarnings({ "nls" })
	public void updateUndoRedo(UndoEdit undoState, UndoEdit redoState, HashMap<String, JComponent> taskbar) {
		JComponent button = taskbar.get("Undo");
		if (button != null) {
			button.setEnabled(undoState != null);
			button.setToolTipText(NotesMessages.getString("Undo") +
					(undoState == null || ColorUtil.isEmpty(undoState.getName()) ? "" : " " + undoState.getName()) + MenuShortcuts.getShortcutText("Undo"));
		}

		button = taskbar.get("Redo");
		if (button != null) {
			button.setEnabled(redoState != null);
			button.setToolTipText(NotesMessages.getString("Redo") +
					(redoState == null || ColorUtil.isEmpty(redoState.getName()) ? "" : " " + redoState.getName()) + MenuShortcuts.getShortcutText("Redo"));
		}

		Vector<JComponent> ribbonVectorOfComponents = (Vector<JComponent>) (Vector) ribbonModel.getComponentLists().get("Undo");
		if (ribbonVectorOfComponents != null) {
			for (JComponent obj : ribbonVectorOfComponents) {
				obj.setEnabled(undoState != null);

				if (!(obj instanceof JMenuItem)) {
					obj.setToolTipText(NotesMessages.getString("Undo") +
							(undoState == null || ColorUtil.isEmpty(undoState.getName()) ? "" : " " + undoState.getName()) + MenuShortcuts.getShortcutText("Undo"));
				}
			}
		}

		ribbonVectorOfComponents = (Vector<JComponent>) (Vector) ribbonModel.getComponentLists().get("Redo");
		if (ribbonVectorOfComponents != null) {
			for (JComponent obj : ribbonVectorOfComponents) {
				obj.setEnabled(redoState != null);

				if (!(obj instanceof JMenuItem)) {
					obj.setToolTipText(NotesMessages.getString("Redo") +
							(redoState == null || ColorUtil.isEmpty(redoState.getName()) ? "" : " " + redoState.getName()) + MenuShortcuts.getShortcutText("Redo"));
				}
			}
		}
	}

	/**
	 * Builds the Stamp popup from the options' stamp tree, along with a new stampGroup.
	 */
	public void buildStampMenu() {
		JCommandPopupMenu popupMenu = new JCommandPopupMenu();
		popupMenu.setPaintGutterBgSep(false);
		// Twelve entries show at once.
		popupMenu.setMaxVisibleMenuButtons(12);

		// A new group on every build, so selectStamp sees only the current entries.
		stampGroup = new CommandToggleButtonGroup();

		Enumeration<?> children = ((TreeItemNode) host.getDocumentOptions().getStampTreeModel().getRoot()).children();
		// An empty stamp tree gets the individual create buttons. A non-empty tree gets the single
		// CreateStamp button after its entries. The same RibbonManager button instances are reused
		// on every rebuild.
		if (!children.hasMoreElements()) {
			popupMenu.addMenuButton(getRibbonModel().getTextStampButton());
			popupMenu.addMenuButton(getRibbonModel().getImageStampButton());
			popupMenu.addMenuButton(getRibbonModel().getPdfStampButton());
			popupMenu.addMenuButton(getRibbonModel().getCustomStampButton());

			popupMenu.addMenuSeparator();

			popupMenu.addMenuButton(getRibbonModel().getManageButton());
			popupMenu.addMenuButton(getRibbonModel().getImageButton());
		}

		while (children.hasMoreElements()) {
			addStampMenuNode((TreeItemNode) children.nextElement(), popupMenu);

			// After the last entry, the create, manage and image buttons follow a separator.
			if (!children.hasMoreElements()) {
				popupMenu.addMenuSeparator();

				popupMenu.addMenuButton(getRibbonModel().getCreateButton());
				popupMenu.addMenuButton(getRibbonModel().getManageButton());
				popupMenu.addMenuButton(getRibbonModel().getImageButton());
			}
		}

		// Replaces the cached Stamp popup, so the Stamp buttons open this menu.
		getStampPopups().put("Stamp", popupMenu); //$NON-NLS-1$

		refreshStampButtons();
	}

	/**
	 * Adds one stamp tree node. A stamp becomes a menu button that sends CustomStamp with the
	 * stamp in RubberStampList. A group with at least one stamp below it becomes a sideward
	 * submenu, built right away and recursively.
	 */
	private void addStampMenuNode(TreeItemNode node, JCommandPopupMenu stampMenu) {
		StampEntry se = (StampEntry) node.getUserObject();

		if (se.isStamp()) {
			JCommandMenuButton mbr;

			if (host.getDocumentOptions().isStampPreviewEnabled()) {
				try {
					
					// The preview is rendered with the current time, the default author and
					// counter 1.
					Hashtable initValues = new Hashtable();
					initValues.put("Calendar", new GregorianCalendar());//$NON-NLS-1$
					initValues.put("Author", AnnotationDefaults.getAuthor());//$NON-NLS-1$
					initValues.put("$counter", Integer.valueOf(1));//$NON-NLS-1$

					
					AppearanceStream appearanceStream = ((StampAppearance) se).render(initValues,false);
					ToolbarIcon stampIcon = new ToolbarIcon(appearanceStream, initValues, (StampAppearance) se);
					mbr = new JCommandMenuButton(null, stampIcon);
					mbr.setDisplayState(JRibbonBand.STAMP);
				} catch (Exception e) {
					// A failed render is logged, and the entry shows the stamp's name with a blank
					// 16px icon, the same as when previews are off.
					Logger.logError(e);
					mbr = new JCommandMenuButton(se.getName(), new EmptyResizableIcon(16));
				}
			} else {
				mbr = new JCommandMenuButton(se.getName(), new EmptyResizableIcon(16));
			}

			// The entry equal to the options' stamps document becomes the chosen stamp.
			if (se.equals(host.getDocumentOptions().getStampsDocument())) {
				stampButton = mbr;
			}

			mbr.putClientProperty("RubberStampList", se); //$NON-NLS-1$
			mbr.getActionModel().setActionCommand("CustomStamp"); //$NON-NLS-1$
			mbr.addActionListener(host);
			mbr.setToolTipText(se.getName());

			stampGroup.add(mbr);

			stampMenu.addMenuButton(mbr);
		} else {
			if (!isEmptyGroup(node)) {
				JCommandMenuButton category = new JCommandMenuButton(se.getName());
				category.setCommandButtonKind(CommandButtonKind.POPUP_ONLY);
				category.setPopupOrientationKind(CommandButtonPopupOrientationKind.SIDEWARD);

				stampMenu.addMenuButton(category);

				final JCommandPopupMenu stampCategory = new JCommandPopupMenu();
				stampCategory.setPaintGutterBgSep(false);
				stampCategory.setMaxVisibleMenuButtons(12);

				Enumeration<?> children = node.children();
				while (children.hasMoreElements()) {
					addStampMenuNode((TreeItemNode) children.nextElement(), stampCategory);
				}

				category.setPopupCallback(new PopupPanelCallback() {
					@Override
					public JPopupPanel getPopupPanel(JCommandButton commandButton) {
						return stampCategory;
					}
				});
			}
		}
	}

	/**
	 * True when no stamp lies anywhere below the node. A stamp node is never empty, a group is
	 * empty when all its children are, and a group with no children is empty. Example: a group
	 * holding only an empty subgroup is empty.
	 */
	@SuppressWarnings("nls")
	public static boolean isEmptyGroup(TreeItemNode tin) {
		if (tin.getUserObject() instanceof StampEntry && ((StampEntry) tin.getUserObject()).isStamp()) {
			return false;
		}

		Enumeration<?> children = tin.children();

		while (children.hasMoreElements()) {
			if (!isEmptyGroup((TreeItemNode) children.nextElement())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Connects a newly attached viewer: its tool models to the ribbon, its selection to
	 * pageHandler, its document events to the start screen lists, a page listener for the print
	 * and save entries, and its menu panel components to the ribbon manager.
	 */
	public void onDocumentAttached(NotesViewer panel) {
		
		registerButtonModels(panel);

		panel.getSelectionModel().addSelectionListener(pageHandler);
		LicenseKey.forDocument(panel).setPageHandler(pageHandler);

		panel.addDocumentListener(featureHandler.getPanel().getRemoteList());
		panel.addDocumentListener(featureHandler.getPanel().getSessionList());

		panel.addPropertyChangeListener("page", new PropertyChangeListener() {

			@SuppressWarnings("nls")
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Viewer ns = panel;
				// Print, Save As and e-mail are enabled when the viewer has a file or there is not
				// exactly one tab. Example: a single tab holding a document without a file
				// disables them.
				boolean en = ns.getFile() != null || host.getAppSettings().getTabbedDocuments().size() != 1;
				JComponent button = getTaskbarButtons().get("Print");
				if (button != null) {
					button.setEnabled(en);
				}

				button = getTitleBarButtons().get("Print");
				if (button != null) {
					button.setEnabled(en);
				}

				button = getTitleBarButtons().get("SaveAs");
				if (button != null) {
					button.setEnabled(en);
				}

				button = getTitleBarButtons().get("Email");
				if (button != null) {
					button.setEnabled(en);
				}

				Vector<JComponent> ribbonVectorOfComponents = (Vector<JComponent>) (Vector) ribbonModel.getComponentLists().get("Print");
				if (ribbonVectorOfComponents != null) {
					for (JComponent obj : ribbonVectorOfComponents) {
						obj.setEnabled(en);
					}
				}
			}
		});

		for (Component c : ((NotesPanel) panel).getMenuPanel().getComponents()) {
			ribbonModel.registerComponent(c);
		}
	}

	/**
	 * The ribbon the bands show their state in.
	 */
	public RibbonManager getRibbonView() {
		return getRibbonModel();
	}

	/**
	 * The start view: the file task's start screen.
	 */
	public StartScreen getStartView() {
		return getFeatureHandler();
	}

	/**
	 * The ribbon's tasks and the components listed under their commands.
	 */
	public RibbonManager getRibbonTasks() {
		return getRibbonModel();
	}

	public StartScreen getFeatureHandler() {
		return featureHandler;
	}

	/**
	 * Clears the page handler's document, tells the session list with null arguments, and turns
	 * the forms object select tool off if it is on.
	 */
	public void onDocumentClosedAll() {
		pageHandler.setDocument(null);
		
		featureHandler.getPanel().getSessionList().documentOpened(host.getDocument(), null, null);
		
		if (!host.getSettingsStore().isEditingAllowed()) {
			if (getRibbonModel().getFormsTab().getObjectSelectButton().getActionModel().isSelected()) {
				getRibbonModel().getFormsTab().getObjectSelectButton().doActionClick();	
			}			
		}
	}

	/**
	 * Makes the add shapes button and the ContentAdd buttons repeat cmd. Popup-only buttons become
	 * action with popup, and cmd becomes their action command.
	 */
	public void onCommandUpdated(String cmd) {
		if (!host.getSettingsStore().isEditingAllowed()) {
			if (ribbonFrame.getRibbonManager().getMediaTab().getAddShapesButton().getCommandButtonKind() == CommandButtonKind.POPUP_ONLY) {
				ribbonFrame.getRibbonManager().getMediaTab().getAddShapesButton().setCommandButtonKind(CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
			}
			
			ribbonFrame.getRibbonManager().getMediaTab().getAddShapesButton().getActionModel().setActionCommand(cmd);
		}

		Vector<JComponent> ribbonVectorOfComponents = (Vector<JComponent>) (Vector) ribbonModel.getComponentLists().get("ContentAdd");
		if (ribbonVectorOfComponents != null) {
			for (JComponent obj : ribbonVectorOfComponents) {
				if (obj instanceof JCommandButton) {
					if (((JCommandButton) obj).getCommandButtonKind() == CommandButtonKind.POPUP_ONLY) {
						((JCommandButton) obj).setCommandButtonKind(CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
					}
					
					((JCommandButton) obj).getActionModel().setActionCommand(cmd);
				}
			}
		}

	}

	/**
	 * Forwards cmd only without editing, the only case in which fileHandler exists.
	 */
	public void updateFileTabCommand(String cmd) {
		if (!host.getSettingsStore().isEditingAllowed()) {
			fileHandler.onCommand(cmd);
		}
	}

	/**
	 * The four update methods from here on each pair one editHandler call with the same
	 * fileHandler.onCommand call, under the same editing guard.
	 */
	public void updateCommandState(String cmd) {
		if (!host.getSettingsStore().isEditingAllowed()) {
			editHandler.onTaskStarted(cmd);
			fileHandler.onCommand(cmd);
		}
	}

	public void updateCommandIcon(String cmd) {
		if (!host.getSettingsStore().isEditingAllowed()) {
			editHandler.onTaskStopped(cmd);
			fileHandler.onCommand(cmd);
		}
	}

	public void updateCommandCaption(String cmd) {
		if (!host.getSettingsStore().isEditingAllowed()) {
			editHandler.onStateRestored(cmd);
			fileHandler.onCommand(cmd);
		}
	}

	public void updateCommandTooltip(String cmd) {
		if (!host.getSettingsStore().isEditingAllowed()) {
			editHandler.onStateSaved(cmd);
			fileHandler.onCommand(cmd);
		}
	}

	/**
	 * Every handler named here exists in a StudioMenuBar window without editing, which is what the
	 * check requires.
	 */
	public void onCommandUpdatedFeature(String cmd) {
		if (ribbonFrame instanceof StudioMenuBar && !host.getSettingsStore().isEditingAllowed()) {
			editHandler.selectTool(cmd);
			formHandler.setSelectionAction(cmd);
			protectHandler.setCurrentAction(cmd);
			fileHandler.setSelectCommand(cmd);
			pageHandler.setCommandIcon(cmd);
			signHandler.setActiveCommand(cmd);
			searchHandler.setSelectionCommand(cmd);
		}
	}

	/**
	 * Builds a new band from getCustomBandCommands in the old band's task, or in task 1 when there
	 * is no old band, and puts it in the old band's place. If that task is selected, it is
	 * selected again.
	 */
	public void rebuildCustomBand() {
		JRibbonBand b = getRibbonModel().getFaveBand();
		RibbonTask task = b == null ? host.getAppSettings().getRibbon().getTask(1) : b.getRibbonTask();

		getRibbonModel().setFaveBand(
				DocumentRibbon.createBand(getRibbonModel().getCustomBandCommands(), (DocumentTabController) host, getRibbonModel(),
						task.getTitle(), null));

		((com.solvalio.org.pushingpixels.flamingo.api.ribbon.RibbonTask) task).replaceBand(b, getRibbonModel().getFaveBand(), host.getSettingsStore().isEditingAllowed());

		if (host.getAppSettings().getRibbon().getSelectedTask() == task) {
			host.getAppSettings().getRibbon().setSelectedTask(task);
		}
	}

	/** Commands switched off while one of their dialogs is open; removing one enables it again. */
	private final Set<String> disabledCommands = new java.util.HashSet<String>();
	/** The edit objects command chosen last, suffix included. */
	private String lastEditObjectsCommand;
	/**
	 * The single QuickSearch instance handed out by getQuickSearch.
	 */
	private final QuickSearch quickSearch = new QuickSearch();

	public Set<String> getDisabledCommands() {
		return disabledCommands;
	}

	/**
	 * Every component that stands for the command: its ribbon, taskbar and title bar entries.
	 */
	private List<JComponent> getCommandComponents(String cmd) {
		// Ribbon components come first, then the taskbar and title bar entries; absent entries are
		// skipped.
		List<JComponent> components = new ArrayList<JComponent>();
		Vector<JComponent> ribbonComponents = (Vector<JComponent>) (Vector) ribbonModel.getComponentLists().get(cmd);
		if (ribbonComponents != null) {
			components.addAll(ribbonComponents);
		}
		if (getTaskbarButtons().get(cmd) != null) {
			components.add(getTaskbarButtons().get(cmd));
		}
		if (getTitleBarButtons().get(cmd) != null) {
			components.add(getTitleBarButtons().get(cmd));
		}
		return components;
	}

	/**
	 * The edit objects buttons repeat the command chosen last.
	 */
	public void setLastEditObjectsCommand(String command) {
		// Stored for getLastEditObjectsCommand. Only command buttons take the command.
		lastEditObjectsCommand = command;
		for (JComponent c : getCommandComponents("editobjects")) { //$NON-NLS-1$
			if (c instanceof JCommandButton) {
				((JCommandButton) c).getActionModel().setActionCommand(command);
			}
		}
	}

	public String getLastEditObjectsCommand() {
		return lastEditObjectsCommand;
	}

	/**
	 * Enables the OCR commands.
	 */
	@SuppressWarnings("nls")
	public void setOcrEnabled(boolean enabled) {
		// The same flag applies to the plain, editable and batch OCR commands.
		for (String cmd : new String[] { "PerformOCR", "EditableOCR", "BatchOCR" }) {
			for (JComponent c : getCommandComponents(cmd)) {
				c.setEnabled(enabled);
			}
		}
	}

	/**
	 * Shows the sign service's log out entries.
	 */
	public void setSignFeatureVisible(boolean visible) {
		for (JComponent c : getCommandComponents("XodoSignLogout")) { //$NON-NLS-1$
			c.setVisible(visible);
		}
	}

	/**
	 * The buttons follow the active document: feature buttons and preflight profile.
	 */
	public void update() {
		updateFeatureButtonStates();
		updatePreflightButtons();
	}

	/**
	 * The tool buttons of the window's ribbon, which this class keeps in step with the document.
	 */
	public QuickAccessToolbar getToolPanel() {
		return this;
	}

	/**
	 * As update(), for the window whose ribbon holds the buttons (this class's window).
	 */
	public void update(MainFrame frame) {
		update();
	}

	/**
	 * Before a save: the edit in progress becomes part of the document.
	 */
	public void updateDocumentState() {
		commitPendingEdits();
	}

	public QuickSearch getQuickSearch() {
		return quickSearch;
	}

	/**
	 * Draws attention to the command's buttons.
	 */
	public void select(String cmd) {
		// Hidden components are not flashed.
		for (JComponent c : getCommandComponents(cmd)) {
			if (c.isShowing()) {
				flashBorder(c);
			}
		}
	}

	/**
	 * The presets of the command changed: its popups are built anew when next opened.
	 */
	public void addRecent(String cmd) {
		setCommandKey(cmd);
		getStampPopups().remove(cmd);
	}

	/**
	 * The quick search field of the toolbar.
	 */
	public class QuickSearch {
		/**
		 * Clears the text typed in the quick search fields.
		 */
		public void reset() {
			// Text components listed under the QuickSearch command id are cleared. Other
			// components are left alone.
			for (JComponent c : getCommandComponents(com.solvalio.pdfStudio.gui.CommandIds.QuickSearch)) {
				if (c instanceof javax.swing.text.JTextComponent) {
					((javax.swing.text.JTextComponent) c).setText(""); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Separator for the title bar menu bar that paints a single vertical line in the FilePanel
	 * divider color, centered across its width.
	 */
	static class TitleBarSeparator extends VerticalSeparator {

		/**
		 * Read once, when the class loads.
		 */
		final static Color dividerColor = UIManager.getColor("FilePanel.dividerColor");

		/**
		 * 18 by 14 pixels times the platform scale factor, truncated: at 1.5 it is 27 by 21.
		 */
		final static Dimension size = new Dimension((int) (18.0 * Platform.getScaleFactor()), (int) (14.0 * Platform.getScaleFactor()));

		public TitleBarSeparator(Dimension _size) {
			super(_size);

		}

		/**
		 * Any UI installed on this separator is replaced by a painter that draws the divider line
		 * instead.
		 */
		@Override
		public void setUI(SeparatorUI ui) {
			super.setUI(new BasicSeparatorUI() {
				@Override
				public void paint(Graphics g, JComponent c) {
					Dimension size = c.getSize();
					// Example: a width of 27 puts the line at x 13.
					int center = size.width / 2;

					g.setColor(dividerColor);
					g.drawLine(center, 0, center, size.height);

				}
			});
		}

	}
}

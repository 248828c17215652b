/*
 * Builds the File view behind the ribbon. On the left is a column of clickable task labels, and in
 * the center a card panel whose open/recent, save-as, send and action-wizard sections are swapped
 * through one shared CardLayout. Most widgets are created on the first call to their getter and
 * cached in a field, so callers reach them only through those getters and attach their listeners
 * to the returned objects. The task labels are JLabel subclasses that keep their own listener
 * lists and fire them on mouse release, and many of them receive the host as their listener. Key
 * events reaching the panel are consumed, except Escape and the keystrokes of a fixed set of menu
 * shortcuts.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import static com.solvalio.pdf.ui.ThemeSettings.scale;

import com.formdev.flatlaf.ui.FlatTextBorder;
import com.jidesoft.swing.OverlayableUtils;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.AnnotationIcon;
import com.solvalio.mb.icons.CloudIcon2;
import com.solvalio.common.icons.DriveIcon;
import com.solvalio.mb.icons.DropboxIcon;
import com.solvalio.mb.icons.EditDocumentIcon;
import com.solvalio.mb.icons.GemIcon;
import com.solvalio.mb.icons.SessionIcon;
import com.solvalio.mb.icons.ToolIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.icons.FixableIcon;
import com.solvalio.notes.components.NotesSelection;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.HintTextField;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.MenuShortcuts;
import com.solvalio.pdfStudio.gui.ViewerHost;
import com.solvalio.pdfStudio.gui.dynamic.DaysLeftPanel;
import com.solvalio.pdfStudio.icons.ComputerIcon;
import com.solvalio.pdfStudio.icons.DocumentIcon2;
import com.solvalio.pdfStudio.icons.ExportIcon2;
import com.solvalio.pdfStudio.icons.ExtractPagesIcon;
import com.solvalio.pdfStudio.icons.HistoryIcon;
import com.solvalio.pdfStudio.icons.SignIcon;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.RecentFileAction;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

public class StartPanel extends JPanel {
	/**
	 * Default padding for every TaskLabel. TaskButton replaces it with tileBorder and
	 * TaskIconButton with smallBorder in their constructors, so only plain task labels in the left
	 * column keep these wide insets.
	 */
	private static final Border emptyBorderLarge = BorderFactory.createEmptyBorder(scale(8), scale(25), scale(12), scale(60));
	
	/**
	 * Some constants
	 */
	static final Border tileBorder = BorderFactory.createEmptyBorder(scale(8), 0, scale(8), scale(15));
	/**
	 * Even padding on all four sides for the icon-over-text create buttons; tileBorder above pads
	 * TaskButton tiles with no left inset.
	 */
	static final Border smallBorder = BorderFactory.createEmptyBorder(scale(5), scale(5), scale(5), scale(5));
	/**
	 * Background of the left task column. TaskButton and TaskIconButton also return it as their
	 * accent colour, so their accent matches the column.
	 */
	public static final Color backgroundColor = BaseIcon.iconColor;
	public static final Color dividerColor = new Color(15000804);
	public static final Color hoverColor = ThemeSettings.getColor("CenterPanelLabel.hover", new Color(14737632));

	/**
	 * Background shared by the section panels, tiles, lists and filler panels below, so the center
	 * area reads as one surface.
	 */
	static final Color panelColor = ThemeSettings.getColor("FilePanel.background", Color.white);
	
	/**
	 * The host document.
	 */
	private ViewerHost host;

	/**
	 * Primary buttons on left
	 */
	private JPanel taskPanel = null;

	/**
	 * cardPanel is laid out by cardLayout. To show a section, call
	 * getCardLayout().show(getMainPanel(), name), where name is the same localized string that was
	 * used when the section was added in getMainPanel.
	 */
	private JPanel cardPanel = null;
	private CardLayout cardLayout = null;
	private SectionPanel sendSection = null;
	private SectionPanel openSection = null;
	private JPanel createPanel = null;
	private JPanel newDocumentPanel = null;
	private DaysLeftPanel dynamicPanel = null;
	private SectionPanel actionWizardSection = null;
	private JPanel recentPanel = null;
	private JPanel saveAsPanel = null;
	private SectionPanel saveAsSection = null;

	/**
	 * Recent documents list.
	 */
	private JList<RecentFileAction> recentList = null;
	/**
	 * Session files list
	 */
	private JList<SessionItem> sessionList = null;

	/**
	 * Each find field is passed to the cell renderer of its list (recent documents or sessions)
	 * and also sits in the header above that list.
	 */
	private HintTextField recentFindField = null;
	private HintTextField sessionFindField = null;

	/**
	 * Header rows placed at the top of the session section, above the separator and the session
	 * find field.
	 */
	private HeaderLabel lastSessionLabel = null;
	private HeaderLabel saveSessionLabel = null;
	private JSeparator separator = null;

	/**
	 * Primary task buttons.
	 */
	private TaskLabel propertiesButton = null;
	private TaskLabel startButton = null;
	private TaskLabel saveButton = null;
	private TaskLabel saveAsButton = null;
	private TaskLabel saveAllButton = null;
	private TaskLabel reduceSizeButton = null;
	private TaskLabel emailButton = null;
	private TaskLabel sendButton = null;
	private TaskLabel closeButton = null;
	private TaskLabel revertButton = null;
	private TaskLabel printButton = null;
	private TaskLabel printAllButton = null;
	private TaskLabel preferencesButton = null;
	private TaskLabel actionWizardButton = null;
	private TaskLabel closeAllButton = null;
	private TaskLabel exitButton = null;

	/**
	 * Buttons to create a document from various sources
	 */
	private TaskIconButton newDocumentButton = null;
	private TaskIconButton fromOfficeButton = null;
	private TaskIconButton fromDwgButton = null;
	private TaskIconButton fromImageButton = null;
	private TaskIconButton fromMergeButton = null;
	private TaskIconButton fromScanButton = null;

	private TaskButton signButton = null;
	private TaskButton emailSignButton = null;
	private TaskButton logOutButton = null;
	private TaskButton recentDocumentsButton = null;
	private TaskButton sessionsButton = null;

	private TaskButton fromComputerButton = null;
	private TaskButton allFromFolderButton = null;
	private TaskButton toComputerButton = null;
	private TaskButton openFromUrlButton = null;
	private TaskButton createActionButton = null;
	private TaskButton manageActionsButton = null;
	private TaskButton runActionButton = null;
	
	/**
	 * Each storage service has a plain tile and an Alt tile for the session panel. A Swing
	 * component can have only one parent at a time, so the same tile cannot appear in both places.
	 */
	private ClosableButton googleDriveTile = null;
	private ClosableButton googleDriveTileAlt = null;
	private ClosableButton dropboxTile = null;
	private ClosableButton dropboxTileAlt = null;
	private ClosableButton	 oneDriveTile = null;
	private ClosableButton    xodoDriveTile = null;
	private ClosableButton	 oneDriveTileAlt = null;
	private ClosableButton    xodoDriveTileAlt = null;

	private JPanel actionsPanel = null;
	private JScrollPane actionsScroll = null;
	private JList<ActionSequence> actionList = null;

	/**
	 * Card names for actionsPanel: a blank card or the scrollable action list.
	 */
	public static final String CARD_RUN_EMPTY = "ShowRunActionEmpty";
	public static final String CARD_RUN_ACTIONS = "ShowRunActions";

	private JPanel recentCards = null;
	private JPanel sessionCards = null;
	private RemoteFileBrowser remoteList = null;
	private RemoteFileBrowser sessionListPanel = null;
	/**
	 * Card names for recentCards, which switches between the recent documents, the remote file
	 * browser and the session section.
	 */
	public static final String CARD_RECENT_FILES = "ShowRecentFiles";
	public static final String CARD_SESSION_FILES = "ShowSessionFiles";
	public static final String CARD_REMOTE_FILES = "ShowRemoteFiles";
	private JPanel sessionPanel;
	private TaskButton clearHistoryButton;
	private TaskButton addFolderButton;
	private TaskButton addFolderButtonAlt;

	/**
	 * Names of menu shortcuts whose keystrokes may pass through this panel's key listener; any
	 * other key is consumed. The list is static, so every StartPanel shares it.
	 */
	private static Vector<String> actionKeys = new Vector<String>();

	static {
		actionKeys.add("Open");
		actionKeys.add("Close");
		actionKeys.add("Exit");
		actionKeys.add("Print");
		actionKeys.add("Properties");
		actionKeys.add("Minimize");
		actionKeys.add("Cascade");
		actionKeys.add("TileHorizontal");
		actionKeys.add("TileVertical");
		actionKeys.add("NextTab");
		actionKeys.add("PrevTab");
		actionKeys.add("CreateNew");
		actionKeys.add("Save");
		actionKeys.add("SaveAs");
		actionKeys.add("Revert");
		actionKeys.add("CmdLog");
	}


	/**
	 * Constructor
	 * 
	 * @param host
	 */
	public StartPanel(ViewerHost host) {
		// The host is stored before any widget is built, because the getters called below pass it
		// to buttons as their listener and read it for borders.
		this.host = host;
		setLayout(new BorderLayout());

		// add extra space at top
		JPanel edgeInsets = new JPanel();
		// A thin strip with a bottom rule that separates the panel from the ribbon above it.
		edgeInsets.setPreferredSize(new Dimension(0, scale(5)));
		edgeInsets.setBorder(BorderFactory.createMatteBorder(0, 0, scale(1), 0, UIManager.getColor("RibbonBand.borderColor")));
		add(edgeInsets, BorderLayout.NORTH);

		// add defaults
		JScrollPane sp = new JScrollPane(getTaskPanel(), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// The task column scrolls vertically when it is taller than the window and never scrolls
		// sideways, so it always keeps its natural width.
		sp = ThemeSettings.createScrollPane(getTaskPanel(), true);
		sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		add(sp, BorderLayout.WEST);
		// getMainPanel builds every section card here, so all the lazy getters it reaches run
		// during construction rather than on first display.
		add(getMainPanel(), BorderLayout.CENTER);

		// Made focusable so that the key listener below can receive keys while the File view is
		// showing.
		setFocusable(true);
		// Even empty mouse and wheel listeners make this panel the receiver of those events over
		// its empty areas, so they are delivered here and go no further up the component
		// hierarchy.
		MouseAdapter ma = new MouseAdapter() {
		};
		addMouseListener(ma);		
		addMouseWheelListener(ma);
		addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				// On Escape, if the open document has a reader, the host switches back to the
				// viewer and the selection takes focus; notifyChanged runs in both cases. The
				// casts require the host to be a DocumentTabController and the selection to be a
				// NotesSelection.
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					// With a document open, Escape shows it in place of the File view, with the keys.
					if (host.getDocument().getDocumentReader() != null) {
						((DocumentTabController) host).selectViewerTask(false);
						((NotesSelection) host.getDocument().getSelection()).focusSelection();
					}
					StartPanel.this.host.notifyChanged();
				} else if (isUnhandledKey(e))
					e.consume();
			}

			// Released and typed events use the same test as pressed, so a key consumed on press
			// is also consumed on release and type. For typed events, Java reports the key code as
			// VK_UNDEFINED, which seldom equals a shortcut.
			@Override
			public void keyReleased(KeyEvent e) {
				if (isUnhandledKey(e))
					e.consume();
			}

			@Override
			public void keyTyped(KeyEvent e) {
				if (isUnhandledKey(e))
					e.consume();
			}

		});

	}

	/**
	 * Builds a KeyStroke from the event's key code and modifiers and compares it with the shortcut
	 * stored under each name in actionKeys, returning false on the first match and true if none
	 * match. For example, if "Save" maps to Ctrl+S, pressing Ctrl+S returns false and the event is
	 * left for the menus. Ctrl+J with no listed mapping returns true and is consumed.
	 */
	private boolean isUnhandledKey(KeyEvent e) {

		for (int i=0; i < actionKeys.size(); i++)
			if (ColorUtil.isEqual(KeyStroke.getKeyStroke(e.getKeyCode(), e.getModifiers()), MenuShortcuts.getAllShortcuts().get(actionKeys.get(i))))
				return false;

		return true;

	}

	/**
	 * Build task panel.
	 * 
	 * @return
	 */
	private JPanel getTaskPanel() {
		// Created once; later calls return the same panel. Every lazy getter in this class follows
		// this pattern.
		if (taskPanel == null) {
			taskPanel = new JPanel();
			// A single column (wrap) with a top inset only and no gaps. hidemode 2 gives a hidden
			// task label zero size and zero gaps, so the column closes up around it.
			taskPanel.setLayout(new MigLayout("wrap, ins " + scale(10) + " 0 0 0, gap 0, hidemode 2", "[]", ""));
			taskPanel.setBackground(backgroundColor);
			// The order of the add calls is the top-to-bottom order on screen. The two dividers
			// split the start label, the document tasks and the application tasks.
			taskPanel.add(getStartButton(), "growx");
			addDivider(taskPanel);
			taskPanel.add(getPropertiesButton(), "growx");
			taskPanel.add(getSaveButton(), "growx");
			taskPanel.add(getSaveAsButton(), "growx");
			taskPanel.add(getSaveAllButton(), "growx");
			taskPanel.add(getActionWizardButton(), "growx");
			taskPanel.add(getReduceSizeButton(), "growx");
			taskPanel.add(getEmailButton(), "growx");
			taskPanel.add(getPrintButton(), "growx");
			taskPanel.add(getPrintAllButton(), "growx");
			taskPanel.add(getRevertButton(), "growx");
			taskPanel.add(getCloseButton(), "growx");
			taskPanel.add(getCloseAllButton(), "growx");
			addDivider(taskPanel);
			taskPanel.add(getPreferencesButton(), "growx");
			taskPanel.add(getExitButton(), "growx");
		}
		return taskPanel;
	}
	
	/**
	 * Add a divider to the task panel.
	 * @param taskPanel
	 */
	private void addDivider(JPanel taskPanel){
		// A 1x1 panel whose only visible part is its background; growx stretches it into a
		// horizontal rule.
		JPanel divider1 = new JPanel();
		// This local variable hides the static dividerColor; the rule takes its colour from the
		// theme key instead.
		Color dividerColor = UIManager.getColor("FilePanel.dividerColor");
		divider1.setBackground(dividerColor);
		Dimension dim = new Dimension(1,1);
		divider1.setPreferredSize(dim);
		divider1.setMinimumSize(dim);
		// MigLayout reads four gap values as left, right, top, bottom, so the rule is inset 25
		// scaled units on each side with 5 above and below.
		taskPanel.add(divider1, "growx, gap " + scale(25) + " " + scale(25) + " " + scale(5) + " " + scale(5) + "");
	}

	/**
	 * Build main panel
	 * 
	 * @return
	 */
	public JPanel getMainPanel() {
		// The open section is added first, so CardLayout shows it at start. Each card name is the
		// same localized string used as the text of its task label: Start, SaveAs, Send and
		// ActionWizard.
		if (cardPanel == null) {
			cardPanel = new JPanel(getCardLayout());
			cardPanel.add(getOpenSection(), LabelBundle.PropertyStrings.getString("Start"));
			cardPanel.add(getSaveAsOptions(), Localizer.AnnotationStrings.getString("SaveAs"));
			cardPanel.add(getSendSection(), LabelBundle.PropertyStrings.getString("Send"));
			cardPanel.add(getActionWizardSection(), LabelBundle.PropertyStrings.getString("ActionWizard"));
		}
		return cardPanel;
	}

	/**
	 * Get the card layout
	 * 
	 * @return
	 */
	public CardLayout getCardLayout() {
		// Created lazily so that getMainPanel and outside callers share this one instance when
		// switching cards.
		if (cardLayout == null)
			cardLayout = new CardLayout();

		return cardLayout;
	}

	/**
	 * Build open section with the create panel on top.
	 * 
	 * @return
	 */
	private JPanel getOpenSection() {
		if (openSection == null) {
			// build runs inside the SectionPanel constructor. This override adds the create panel
			// as a first row spanning both columns, before the header and body cells are added by
			// super.build.
			openSection = new SectionPanel(Localizer.AnnotationStrings.getString("Open")) {
				@Override
				void build(String topText) {
					add(getCreatePanel(), "span 2, hidemode 3, wrap");
					super.build(topText);
				}
			};
			// Replaces the body's default FlowLayout before anything is added to it.
			openSection.getBodyPanel().setLayout(new MigLayout("fill, ins 0, gap 0"));
			// The header gets top and right rules only when the host is a DocumentActions.
			if (host instanceof DocumentActions)
				openSection.getHeaderPanel().setBorder(BorderFactory.createMatteBorder(scale(1), 0, 0, scale(1), UIManager.getColor("RibbonBand.borderColor")));

			JScrollPane sp = ThemeSettings.createScrollPane(getRecentList(), true);
			sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			// The "!" makes the width fixed, so the menu column stays at 225 scaled units whatever
			// its content.
			openSection.getHeaderPanel().add(sp, "w " + scale(225) + "!, growy, wrap");
			// A minimum width of 0 lets the recent documents card shrink with the window instead
			// of forcing the window wider.
			openSection.getBodyPanel().add(getRecentSection(), "w 0:n:n, grow");
		}
		return openSection;
	}

	/**
	 * Build panel with title and options to create a new document.
	 * 
	 * @return
	 */
	JPanel getCreatePanel() {
		if (createPanel == null) {
			// The left inset of 36 matches the left inset of SectionPanel header panels, so the
			// Create heading lines up with the section titles.
			createPanel = new JPanel(new MigLayout("ins 0 " + scale(36) + " 0 0, gap 0"));
			createPanel.setBackground(panelColor);

			JLabel createLabel = new JLabel(LabelBundle.PropertyStrings.getString("Create"));
			createLabel.setFont(createLabel.getFont().deriveFont(Font.BOLD, Platform.scaleFontSize(getFont().getSize(), 20)));
			// The title row puts the bold Create heading and the dynamic panel side by side, 24
			// scaled units apart, centred vertically.
			JPanel titleRow = new JPanel(new MigLayout("ins 0, gap 0, aligny center", "[]" + scale(24) + "[]"));
			titleRow.setOpaque(false);
			titleRow.add(createLabel);
			titleRow.add(getDynamicPanel());
			// 20 scaled units above the title row and 10 below it, before the row of create
			// buttons.
			createPanel.add(titleRow, "gaptop " + scale(20) + ", wrap " + scale(10));

			JScrollPane sp = ThemeSettings.createScrollPane(getNewDocumentOptions(), true);
			sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			// keep the options fully visible above a horizontal scroll bar
			Dimension minSize = sp.getMinimumSize();
			minSize.height = getNewDocumentOptions().getPreferredSize().height;
			minSize.height += new JScrollBar(JScrollBar.HORIZONTAL).getPreferredSize().height;
			sp.setMinimumSize(minSize);
			createPanel.add(sp);
		}
		return createPanel;
	}

	/**
	 * Section panel with header and body panels
	 * 
	 *
	 */
	private class SectionPanel extends JPanel {
		/**
		 * The header holds the title and menu and fills the height on the left; the body takes the
		 * rest of the row.
		 */
		private JPanel headerPanel = null;
		private JPanel bodyPanel = null;

		/**
		 * build is called from the constructor, so a subclass override runs before that subclass's
		 * own field initializers. The override in getOpenSection uses only outer-class state.
		 */
		SectionPanel(String topText) {
			setLayout(new MigLayout("fill, ins 0, gap 0"));
			setBackground(panelColor);
			build(topText);
		}

		/**
		 * The header cell grows only vertically and the body grows both ways. The title goes into
		 * the header first, so anything added to the header later stacks below it.
		 */
		void build(String topText) {
			add(getHeaderPanel(), "growy");
			add(getBodyPanel(), "grow");

			JLabel topLabel = new JLabel(topText);
			topLabel.setFont(topLabel.getFont().deriveFont(Font.BOLD, Platform.scaleFontSize(getFont().getSize(), 20)));
			getHeaderPanel().add(topLabel, "gaptop " + scale(20) + ", wrap " + scale(15));
		}

		JPanel getHeaderPanel() {
			if (headerPanel == null) {
				// Left inset 36 and a right rule separate the header column from the body.
				headerPanel = new JPanel(new MigLayout("filly, gap 0, ins 0 " + scale(36) + " 0 0"));
				headerPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, scale(1), UIManager.getColor("RibbonBand.borderColor")));
				headerPanel.setBackground(panelColor);
			}
			return headerPanel;
		}

		/**
		 * Created with the default layout; each section sets its own MigLayout on the body before
		 * adding to it.
		 */
		JPanel getBodyPanel() {
			if (bodyPanel == null) {
				bodyPanel = new JPanel();
				bodyPanel.setBackground(panelColor);

			}
			return bodyPanel;
		}
	}

	/**
	 * Build send section.
	 * 
	 * @return
	 */
	private JPanel getSendSection() {
		if (sendSection == null) {
			sendSection = new SectionPanel(LabelBundle.PropertyStrings.getString("Send"));
			sendSection.getBodyPanel().setLayout(new MigLayout("fillx, ins 0, gap 0"));

			// flowy stacks the sign options vertically; hidemode 3 drops hidden options from the
			// layout entirely.
			JPanel options = new JPanel(new MigLayout("hidemode 3, ins 0, gapx 0, gapy rel, fillx, flowy"));
			options.setBackground(panelColor);
			options.add(getSignButton(), "growx");
			options.add(getEmailSignButton(), "growx");

			sendSection.getBodyPanel().add(options, "grow " + scale(20));

			// A filler after the options takes the remaining space in the body row.
			JPanel buttonFill = new JPanel();
			buttonFill.setBackground(panelColor);
			sendSection.getBodyPanel().add(buttonFill, "grow");
		}
		return sendSection;
	}

	/**
	 * Build action wizard section.
	 * 
	 * @return
	 */
	private JPanel getActionWizardSection() {
		if (actionWizardSection == null) {
			actionWizardSection = new SectionPanel(LabelBundle.PropertyStrings.getString("ActionWizard"));
			actionWizardSection.getBodyPanel().setLayout(new MigLayout("fill, ins 0, gap 0"));
			// Run, manage and create are stacked in this order under the section title, each
			// taking the full header width.
			actionWizardSection.getHeaderPanel().add(getRunActionButton(), "growx, wrap");
			actionWizardSection.getHeaderPanel().add(getManageActionsButton(), "growx, wrap");
			actionWizardSection.getHeaderPanel().add(getCreateActionButton(), "growx, wrap");

			JPanel buttonFill = new JPanel();
			buttonFill.setBackground(panelColor);
			// The filler has a fixed width of 225 like the other menu columns and grows
			// vertically, so the three buttons stay at the top.
			actionWizardSection.getHeaderPanel().add(buttonFill, "growy, w " + scale(225) + "!");
			
			// Actions label
			JPanel actionHeader = new JPanel(new MigLayout("fillx, gap 0, ins " + scale(20) + " " + scale(36) + " " + scale(20) + " " + scale(20)));
			JLabel actionHeaderLabel = new JLabel(LabelBundle.PropertyStrings.getString("Actions"));
			actionHeaderLabel.setFont(actionHeaderLabel.getFont().deriveFont(Platform.scaleFontSize(actionHeaderLabel.getFont().getSize(), 20)));
			actionHeader.add(actionHeaderLabel, "");
			actionHeader.setBackground(panelColor);
			actionHeader.setBorder(BorderFactory.createMatteBorder(0, 0, scale(1), 0, UIManager.getColor("RibbonBand.borderColor")));
			actionWizardSection.getBodyPanel().add(actionHeader, "growx, wrap " + scale(15));
			
			actionWizardSection.getBodyPanel().add(getActionsPanel(), "grow");
		}
		return actionWizardSection;
	}

	/**
	 * Get actions panel
	 * 
	 * @return
	 */
	public JPanel getActionsPanel() {
		if (actionsPanel == null) {
			// CardLayout shows the first card added, so the blank panel is visible until a caller
			// shows CARD_RUN_ACTIONS.
			actionsPanel = new JPanel(new CardLayout());

			JPanel blank = new JPanel();
			blank.setBackground(panelColor);
			actionsPanel.add(blank, CARD_RUN_EMPTY);
			actionsPanel.add(getActionsScroll(), CARD_RUN_ACTIONS);
			
		}
		return actionsPanel;
	}

	/**
	 * Build actions scroll panel
	 * 
	 * @return
	 */
	public JScrollPane getActionsScroll() {
		if (actionsScroll == null) {
			actionsScroll = new JScrollPane(getActionList());
			actionsScroll.setBorder(BorderFactory.createEmptyBorder());
		}
		return actionsScroll;
	}

	/**
	 * Get list of actions
	 * 
	 * @return
	 */
	public JList<ActionSequence> getActionList() {
		if (actionList == null) {
			// A DefaultListModel, so callers can cast getModel() to add or remove sequences.
			actionList = new JList<ActionSequence>(new DefaultListModel<ActionSequence>());
			actionList.setFont(actionList.getFont().deriveFont((float)ThemeSettings.scale(14)));
			actionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			actionList.setCellRenderer(new DefaultListCellRenderer() {
				// One icon instance is shared by every row the renderer paints.
				private Icon icon = new ToolbarIcon(CursorIcons.scaleByDpi(24), ToolbarIcon.actionIcon);

				@Override
				public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
						boolean cellHasFocus) {
					// super sets colours and selection and uses the value's toString text. Only
					// ActionSequence values get their name and the action icon instead.
					super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					if (value instanceof ActionSequence) {
						setText(((ActionSequence) value).getName());
						setIcon(icon);
					}
					return this;
				}
			});

		}
		return actionList;
	}

	/**
	 * Build properties button
	 * 
	 * @return
	 */
	public TaskLabel getPropertiesButton() {
		if (propertiesButton == null) {
			// The host becomes this label's listener. Labels built with null have no listener
			// until addActionListener is called.
			propertiesButton = new TaskLabel(host);
			propertiesButton.setText(Messages.getString("Properties"));
		}
		return propertiesButton;
	}

	/**
	 * Build start button
	 * 
	 * @return
	 */
	public TaskLabel getStartButton() {
		if (startButton == null) {
			// A null listener; the start label gets its behaviour only from listeners added later.
			startButton = new TaskLabel(null);
			startButton.setText(LabelBundle.PropertyStrings.getString("Start"));
		}
		return startButton;
	}

	/**
	 * Build save button
	 * 
	 * @return
	 */
	public TaskLabel getSaveButton() {
		if (saveButton == null) {
			saveButton = new TaskLabel(host);
			saveButton.setText(Localizer.AnnotationStrings.getString("Save"));
		}
		return saveButton;
	}

	/**
	 * Build saveAs button
	 * 
	 * @return
	 */
	public TaskLabel getSaveAsButton() {
		if (saveAsButton == null) {
			saveAsButton = new TaskLabel(null);
			saveAsButton.setText(Localizer.AnnotationStrings.getString("SaveAs"));
		}
		return saveAsButton;
	}

	/**
	 * Build saveAll button
	 * 
	 * @return
	 */
	public TaskLabel getSaveAllButton() {
		if (saveAllButton == null) {
			saveAllButton = new TaskLabel(host);
			saveAllButton.setText(LabelBundle.PropertyStrings.getString("SaveAll"));
		}
		return saveAllButton;
	}

	/**
	 * Build reduceSize button
	 * 
	 * @return
	 */
	public TaskLabel getReduceSizeButton() {
		if (reduceSizeButton == null) {
			reduceSizeButton = new TaskLabel(host);
			reduceSizeButton.setText(LabelBundle.PropertyStrings.getString("ReduceFileSize"));
		}
		return reduceSizeButton;
	}

	/**
	 * Build email button
	 * 
	 * @return
	 */
	public TaskLabel getEmailButton() {
		if (emailButton == null) {
			emailButton = new TaskLabel(host);
			emailButton.setText(LabelBundle.PropertyStrings.getString("Email"));
		}
		return emailButton;
	}

	/**
	 * Build send button
	 * 
	 * @return
	 */
	public TaskLabel getSendButton() {
		if (sendButton == null) {
			sendButton = new TaskLabel(null);
			sendButton.setText(LabelBundle.PropertyStrings.getString("Send"));
		}
		return sendButton;
	}

	/**
	 * Build close button
	 * 
	 * @return
	 */
	public TaskLabel getCloseButton() {
		if (closeButton == null) {
			closeButton = new TaskLabel(host);
			closeButton.setText(Localizer.AnnotationStrings.getString("Close"));
		}
		return closeButton;
	}

	/**
	 * Build revert button
	 * 
	 * @return
	 */
	public TaskLabel getRevertButton() {
		if (revertButton == null) {
			revertButton = new TaskLabel(host);
			revertButton.setText(Messages.getString("Revert"));
		}
		return revertButton;
	}

	/**
	 * Build print button
	 * 
	 * @return
	 */
	public TaskLabel getPrintButton() {
		if (printButton == null) {
			printButton = new TaskLabel(host);
			printButton.setText(Localizer.AnnotationStrings.getString("Print"));
		}
		return printButton;
	}

	/**
	 * Build printAll button
	 * 
	 * @return
	 */
	public TaskLabel getPrintAllButton() {
		if (printAllButton == null) {
			printAllButton = new TaskLabel(host);
			printAllButton.setText(LabelBundle.PropertyStrings.getString("PrintAll"));
		}
		return printAllButton;
	}

	/**
	 * Build preferences button
	 * 
	 * @return
	 */
	public TaskLabel getPreferencesButton() {
		if (preferencesButton == null) {
			preferencesButton = new TaskLabel(host);
			preferencesButton.setText(LabelBundle.PropertyStrings.getString("Preferences"));
		}
		return preferencesButton;
	}

	/**
	 * Where the tour points for a tool that is not on the ribbon: the preferences, where the
	 * ribbon is customized.
	 */
	public TaskLabel getToolsLabel() {
		return getPreferencesButton();
	}

	/**
	 * Build actionWizard button
	 * 
	 * @return
	 */
	public TaskLabel getActionWizardLabel() {
		// Returns the same instance as getActionWizardButton.
		return getActionWizardButton();
	}

	public TaskLabel getActionWizardButton() {
		if (actionWizardButton == null) {
			actionWizardButton = new TaskLabel(null);
			actionWizardButton.setText(LabelBundle.PropertyStrings.getString("ActionWizard"));
		}
		return actionWizardButton;
	}

	/**
	 * Build closeAll button
	 * 
	 * @return
	 */
	public TaskLabel getCloseAllButton() {
		if (closeAllButton == null) {
			closeAllButton = new TaskLabel(host);
			closeAllButton.setText(LabelBundle.PropertyStrings.getString("CloseAllC"));
		}
		return closeAllButton;
	}

	/**
	 * Build exit button
	 * 
	 * @return
	 */
	public TaskLabel getExitButton() {
		if (exitButton == null) {
			exitButton = new TaskLabel(host);
			exitButton.setText(LabelBundle.PropertyStrings.getString("Exit"));
		}
		return exitButton;
	}

	/**
	 * Icon buttons show a 48-size icon centred above the text and pass the host as listener. The
	 * button is placed in getNewDocumentOptions.
	 */
	public TaskIconButton getFromImageButton() {
		if (fromImageButton == null) {
			fromImageButton = new TaskIconButton(host);
			fromImageButton.setText(LabelBundle.PropertyStrings.getString("FromImage"));
			fromImageButton.setIcon(new DocumentIcon2(CursorIcons.scaleByDpi(48)));
		}
		return fromImageButton;
	}

	public TaskIconButton getFromMergeButton() {
		if (fromMergeButton == null) {
			fromMergeButton = new TaskIconButton(host);
			fromMergeButton.setText(LabelBundle.PropertyStrings.getString("FromMerge"));
			fromMergeButton.setIcon(new ExtractPagesIcon(CursorIcons.scaleByDpi(48), ExtractPagesIcon.FROM_MULT));
		}
		return fromMergeButton;
	}

	public TaskIconButton getFromScanButton() {
		if (fromScanButton == null) {
			fromScanButton = new TaskIconButton(host);
			fromScanButton.setText(LabelBundle.PropertyStrings.getString("FromScan"));
			fromScanButton.setIcon(new FixableIcon(CursorIcons.scaleByDpi(48)));
		}
		return fromScanButton;
	}

	/**
	 * Build fromOffice button
	 * 
	 * @return
	 */
	public TaskIconButton getFromOfficeButton() {
		if (fromOfficeButton == null) {
			fromOfficeButton = new TaskIconButton(host);
			fromOfficeButton.setText(LabelBundle.PropertyStrings.getString("FromOffice"));
			fromOfficeButton.setIcon(new ExportIcon2(CursorIcons.scaleByDpi(48)));
		}
		return fromOfficeButton;
	}

	/**
	 * Build fromDWG button
	 * 
	 * @return
	 */
	public TaskIconButton getFromDwgButton() {
		if (fromDwgButton == null) {
			fromDwgButton = new TaskIconButton(host);
			fromDwgButton.setText(LabelBundle.PropertyStrings.getString("FromDWG"));
			fromDwgButton.setIcon(new AnnotationIcon(48, AnnotationIcon.DWG));
		}
		return fromDwgButton;
	}

	/**
	 * Build new document button.
	 * 
	 * @return
	 */
	public TaskIconButton getNewDocumentButton() {
		if (newDocumentButton == null) {
			newDocumentButton = new TaskIconButton(host);
			newDocumentButton.setText(LabelBundle.PropertyStrings.getString("NewDocument"));
			newDocumentButton.setIcon(new ToolbarIcon(CursorIcons.scaleByDpi(48), ToolbarIcon.newBlankIcon));
		}
		return newDocumentButton;
	}

	/**
	 * Build signBupton
	 * 
	 * @return
	 */
	public TaskButton getSignButton() {
		if (signButton == null) {
			signButton = new TaskButton(host);
			signButton.setText(LabelBundle.PropertyStrings.getString("SignXodoSign"));
			signButton.setIcon(new SignIcon(CursorIcons.scaleByDpi(32)));
		}
		return signButton;
	}

	/**
	 * Build emailSignButton
	 * 
	 * @return
	 */
	public TaskButton getEmailSignButton() {
		if (emailSignButton == null) {
			emailSignButton = new TaskButton(host);
			emailSignButton.setText(LabelBundle.PropertyStrings.getString("EmailXodoSign"));
			emailSignButton.setIcon(new SignIcon(CursorIcons.scaleByDpi(32)));
		}
		return emailSignButton;
	}

	/**
	 * Build logout button.
	 * 
	 * @return
	 */
	public TaskButton getLogOutButton() {
		if (logOutButton == null) {
			logOutButton = new TaskButton(host);
			logOutButton.setText(LabelBundle.PropertyStrings.getString("LogOut"));
			logOutButton.setIcon(new SignIcon(CursorIcons.scaleByDpi(32)));
			// The log-out tile starts hidden; a caller must make it visible.
			logOutButton.setVisible(false);
		}
		return logOutButton;
	}

	/**
	 * Build recentDocuments button
	 * 
	 * @return
	 */
	public TaskButton getRecentDocumentsButton() {
		if (recentDocumentsButton == null) {
			recentDocumentsButton = new TaskButton(null);
			recentDocumentsButton.setText(LabelBundle.PropertyStrings.getString("RecentDocuments"));
			recentDocumentsButton.setIcon(new ToolbarIcon(CursorIcons.scaleByDpi(24), ToolbarIcon.recentIcon));
			// Recent documents starts active, making it the default choice in the open menu.
			// getRecentList activates it again.
			recentDocumentsButton.setActive(true);
		}
		return recentDocumentsButton;
	}

	/**
	 * Build sessions button
	 * 
	 * @return
	 */
	public TaskButton getSessionsButton() {
		if (sessionsButton == null) {
			sessionsButton = new TaskButton(null);
			sessionsButton.setText(LabelBundle.PropertyStrings.getString("Sessions"));
			sessionsButton.setIcon(new SessionIcon(CursorIcons.scaleByDpi(24), SessionIcon.SESSION_MANAGER));
		}
		return sessionsButton;
	}

	/**
	 * Build fromComputer button
	 * 
	 * @return
	 */
	public TaskButton getFromComputerButton() {
		if (fromComputerButton == null) {
			fromComputerButton = new TaskButton(host);
			fromComputerButton.setText(LabelBundle.PropertyStrings.getString("FromComputer"));
			fromComputerButton.setIcon(new ComputerIcon(CursorIcons.scaleByDpi(24)));
		}
		return fromComputerButton;
	}

	/**
	 * Build allFromFolder button
	 * 
	 * @return
	 */
	public TaskButton getAllFromFolderButton() {
		if (allFromFolderButton == null) {
			allFromFolderButton = new TaskButton(host);
			allFromFolderButton.setText(LabelBundle.PropertyStrings.getString("AllFromFolder"));
			allFromFolderButton.setIcon(new ToolIcon(CursorIcons.scaleByDpi(24)));
		}
		return allFromFolderButton;
	}

	/**
	 * Build toComputerButton button
	 * 
	 * @return
	 */
	public TaskButton getToComputerButton() {
		if (toComputerButton == null) {
			toComputerButton = new TaskButton(host);
			toComputerButton.setText(LabelBundle.PropertyStrings.getString("ToComputer"));
			toComputerButton.setIcon(new ComputerIcon(CursorIcons.scaleByDpi(24)));
		}
		return toComputerButton;
	}

	/**
	 * Build openFromUrlButton button
	 * 
	 * @return
	 */
	public TaskButton getOpenFromUrlButton() {
		if (openFromUrlButton == null) {
			openFromUrlButton = new TaskButton(host);
			openFromUrlButton.setText(LabelBundle.PropertyStrings.getString("OpenFromURL"));
			openFromUrlButton.setIcon(new ToolIcon(CursorIcons.scaleByDpi(24), ToolIcon.URL));
		}
		return openFromUrlButton;
	}

	/**
	 * Build createNewAction button
	 * 
	 * @return
	 */
	public TaskButton getCreateActionButton() {
		if (createActionButton == null) {
			createActionButton = new TaskButton(null);
			createActionButton.setText(LabelBundle.PropertyStrings.getString("CreateNewAction"));
			createActionButton.setIcon(new ToolbarIcon(CursorIcons.scaleByDpi(24), ToolbarIcon.actionNewIcon));
		}
		return createActionButton;
	}

	/**
	 * Build manageAction button
	 * 
	 * @return
	 */
	public TaskButton getManageActionsButton() {
		if (manageActionsButton == null) {
			manageActionsButton = new TaskButton(null);
			manageActionsButton.setText(LabelBundle.PropertyStrings.getString("ManageActions"));
			manageActionsButton.setIcon(new ToolbarIcon(CursorIcons.scaleByDpi(24), ToolbarIcon.actionManageIcon));
		}
		return manageActionsButton;
	}

	/**
	 * Build runAction button
	 * 
	 * @return
	 */
	public TaskButton getRunActionButton() {
		if (runActionButton == null) {
			runActionButton = new TaskButton(null);
			runActionButton.setText(LabelBundle.PropertyStrings.getString("RunAction"));
			runActionButton.setIcon(new ToolbarIcon(CursorIcons.scaleByDpi(24), ToolbarIcon.actionRunIcon));
		}
		return runActionButton;
	}

	/**
	 * Build Google Drive tile.
	 * 
	 * @return
	 */
	public ClosableButton getGoogleDriveTile() {
		// The tile text is a literal string, not taken from a resource bundle.
		if (googleDriveTile == null)
			googleDriveTile = new ClosableButton(new GemIcon(CursorIcons.scaleByDpi(24)), "Google Drive");
		return googleDriveTile;
	}
	
	/**
	 * Build Google Drive tile for session panel.
	 * 
	 * @return
	 */
	public ClosableButton getGoogleDriveTileAlt() {
		if (googleDriveTileAlt == null)
			googleDriveTileAlt = new ClosableButton(new GemIcon(CursorIcons.scaleByDpi(24)), "Google Drive");
		return googleDriveTileAlt;
	}

	/**
	 * Build Dropbox tile.
	 * 
	 * @return
	 */
	public ClosableButton getDropboxTile() {
		if (dropboxTile == null)
			dropboxTile = new ClosableButton(new DropboxIcon(CursorIcons.scaleByDpi(24)), "Dropbox");
		return dropboxTile;
	}
	
	/**
	 * Build Dropbox tile for session panel.
	 * 
	 * @return
	 */
	public ClosableButton getDropboxTileAlt() {
		if (dropboxTileAlt == null)
			dropboxTileAlt = new ClosableButton(new DropboxIcon(CursorIcons.scaleByDpi(24)), "Dropbox");
		return dropboxTileAlt;
	}

	/**
	 * Build OneDrive tile.
	 * 
	 * @return
	 */
	public ClosableButton getOneDriveTile() {
		if (oneDriveTile == null)
			oneDriveTile = new ClosableButton(new CloudIcon2(CursorIcons.scaleByDpi(24)), "OneDrive");
		return oneDriveTile;
	}
	
	/**
	 * Build XodoDrive tile.
	 * 
	 * @return
	 */
	public ClosableButton getXodoDriveTile() {
		if (xodoDriveTile == null)
			xodoDriveTile = new ClosableButton(new DriveIcon(CursorIcons.scaleByDpi(24)), "XodoDrive");
		return xodoDriveTile;
	}
	
	/**
	 * Build OneDrive tile for session panel.
	 * 
	 * @return
	 */
	public ClosableButton getOneDriveTileAlt() {
		if (oneDriveTileAlt == null)
			oneDriveTileAlt = new ClosableButton(new CloudIcon2(CursorIcons.scaleByDpi(24)), "OneDrive");
		return oneDriveTileAlt;
	}
	
	/**
	 * Build XodoDrive tile for session panel.
	 * 
	 * @return
	 */
	public ClosableButton getXodoDriveTileAlt() {
		if (xodoDriveTileAlt == null)
			xodoDriveTileAlt = new ClosableButton(new DriveIcon(CursorIcons.scaleByDpi(24)), "XodoDrive");
		return xodoDriveTileAlt;
	}




	/**
	 * A JLabel that acts as a button: hover and click are tracked by mouse listeners, and a click
	 * calls each registered ActionListener with a stored event. Through PageTaskListener it also
	 * carries an active flag and can report activation to a ToggleGroup.
	 */
	public static class TaskLabel extends JLabel implements PageTaskListener {
		/**
		 * Returned from getUIClassID, so UIManager looks up the UI delegate registered under this
		 * key instead of the standard label UI.
		 */
		private static final String UI_CLASS_ID = "FileTaskLabelUI";
		private List<ActionListener> actionListeners = new Vector<ActionListener>();
		/**
		 * The event handed to every listener on a click. It is null until setActionEvent is
		 * called.
		 */
		private ActionEvent pendingEvent;
		protected boolean enabledFlag = true;
		private boolean selectedFlag = false;
		private boolean hoverFlag = false;
		private ToggleGroup selectionHandler;
		/**
		 * Both colours are read from UIManager once, when each label is created.
		 */
		private Color accentColor = UIManager.getColor("accentColorForeground");
		private Color disabledColor = UIManager.getColor("FilePanel.disabledTextColor");

		public String getUIClassID() {
			return UI_CLASS_ID;
		}

		public TaskLabel() {
			setFont(getFont().deriveFont(Platform.scaleFontSize(getFont().getSize(), 14)));
			setIconTextGap(scale(10));
			// These overridable getters are called from the constructor, so subclass overrides
			// choose the colours. They must not depend on subclass instance fields, which are
			// still unset at this point.
			setBackground(getBackgroundColor());
			setOpaque(true);
			setForeground(getForegroundColor());
			setBorder(emptyBorderLarge);

			addMouseListener(new MouseAdapter() {

				// Entering sets the hover flag and repaints, so painting can reflect isHovered;
				// leaving clears it through resetHover.
				public void mouseEntered(MouseEvent e) {
					TaskLabel.this.hoverFlag = true;
					repaint();
				}

				public void mouseExited(MouseEvent e) {
					resetHover();

				}

				// Actions fire on mouse release rather than on click.
				public void mouseReleased(MouseEvent e) {
					fireActions(e);
				}

			});
		}

		/**
		 * Get background color.
		 * 
		 * @return
		 */
		protected Color getBackgroundColor() {
			return backgroundColor;
		}

		/**
		 * Get foreground color.
		 * 
		 * @return
		 */
		protected Color getForegroundColor() {
			return accentColor;
		}

		public Color getAccentColor() {
			return getForegroundColor();
		}

		/**
		 * Handle hover reset.
		 */
		protected void resetHover() {
			hoverFlag = false;
			repaint();
		}

		/**
		 * Enablement is kept in enabledFlag, which fireActions checks, and the text colour
		 * switches to disabledColor. super.setEnabled is not called, so the inherited isEnabled
		 * value stays as it was.
		 */
		public void setEnabled(boolean enabled) {
			enabledFlag = enabled;
			setForeground(enabled ? getForegroundColor() : disabledColor);
		}

		/**
		 * A null listener adds nothing, leaving the list empty.
		 */
		public TaskLabel(ActionListener a) {
			this();
			if (a != null)
				actionListeners.add(a);
		}

		public void setActionEvent(ActionEvent e) {
			pendingEvent = e;
		}

		/**
		 * A disabled label does nothing. Hover is cleared before the listeners run, so the label
		 * does not stay highlighted if an action changes the view. Listeners run in the order they
		 * were added.
		 */
		protected void fireActions(MouseEvent e) {
			if (!enabledFlag)
				return;
			resetHover();
			for (ActionListener a : actionListeners)
				a.actionPerformed(pendingEvent);
		}

		/**
		 * Set task as active
		 */
		@Override
		public void setActive(boolean b) {
			selectedFlag = b;
			if (selectionHandler != null && b)
				selectionHandler.select(this);

			repaint();
		}

		/**
		 * Is task active.
		 */
		@Override
		public boolean isActive() {
			return selectedFlag;
		}

		@Override
		public void setTaskModel(ToggleGroup model) {
			this.selectionHandler = model;
		}

		public void addActionListener(ActionListener actionListener) {
			actionListeners.add(actionListener);
		}

		public void removeActionListener(ActionListener actionListener) {
			actionListeners.remove(actionListener);
		}

		@Override
		public void paint(Graphics g) {
			super.paint(g);

		}

		/**
		 * Is this component the current area of hover.
		 * 
		 * @return
		 */
		public boolean isHovered() {
			return hoverFlag;
		}

		/**
		 * Reports enabledFlag, the state set through setEnabled here, not the inherited isEnabled.
		 */
		public boolean isEnabledState() {
			return enabledFlag;
		}
	}

	/**
	 * Task label for header areas
	 * 
	 *
	 */
	static class HeaderLabel extends TaskLabel {
		/**
		 * Hidden list component for color constants
		 */
		private static final JList<Object> hiddenList = new JList<Object>();

		/**
		 * The font and border come from DocumentCellRenderer's HighlightLabel, so header rows look
		 * like the list cells below them.
		 */
		public HeaderLabel() {
			DocumentCellRenderer.HighlightLabel pageLabel = new DocumentCellRenderer.HighlightLabel();
			setFont(pageLabel.getFont().deriveFont((float) pageLabel.getFont().getSize() + scale(1)));
			setFont(pageLabel.getFont().deriveFont(pageLabel.getFont().getStyle() | Font.BOLD));
			setBorder(DocumentCellRenderer.getCellBorder());
		}

		/**
		 * The colours come from a JList that is never shown, so headers follow the theme's list
		 * background and selection colours.
		 */
		@Override
		protected Color getBackgroundColor() {
			return hiddenList.getBackground();
		}

		@Override
		protected Color getForegroundColor() {
			// A null foreground makes Swing use the parent's foreground.
			return null; // use default
		}

		@Override
		public Color getAccentColor() {
			return hiddenList.getSelectionBackground();
		}
	}

	/**
	 * Task button with the tile border.
	 *
	 */
	static class TaskButton extends TaskLabel {
		/**
		 * super applies emptyBorderLarge; the tile border replaces it.
		 */
		public TaskButton(ActionListener a) {
			super(a);
			setBorder(tileBorder);
		}

		@Override
		protected Color getBackgroundColor() {
			return panelColor;
		}
		
		@Override
		protected Color getForegroundColor() {
			return null;
		}

		/**
		 * The accent is the task column colour rather than the label's own foreground.
		 */
		@Override
		public Color getAccentColor() {
			return backgroundColor;
		}
	}

	/**
	 * Button with icon on top, text below, and centered horizontally.
	 *
	 */
	static class TaskIconButton extends TaskLabel {
		/**
		 * The icon sits above the text, both centred, with a 2-unit gap and small padding.
		 */
		public TaskIconButton(ActionListener a) {
			super(a);
			setHorizontalTextPosition(JLabel.CENTER);
			setVerticalTextPosition(JLabel.BOTTOM);
			setIconTextGap(scale(2));
			setBorder(smallBorder);
		}

		@Override
		protected Color getBackgroundColor() {
			return panelColor;
		}

		@Override
		protected Color getForegroundColor() {
			return null;
		}

		@Override
		public Color getAccentColor() {
			return backgroundColor;
		}
	}

	/**
	 * Get list of recent files.
	 * 
	 * @return
	 */
	public JList<RecentFileAction> getRecentDocumentsList() {
		// Single selection, and not focusable. The renderer receives the recent documents find
		// field.
		if (recentList == null) {
			recentList = new JList<RecentFileAction>();
			recentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			recentList.setFocusable(false);
			DocumentCellRenderer cellRenderer = new DocumentCellRenderer(getRecentFindField());
			recentList.setCellRenderer(cellRenderer);
		}
		return recentList;
	}

	/**
	 * Build and return the list of session files.
	 * 
	 * @return
	 */
	public JList<SessionItem> getSessionFilesList() {
		if (sessionList == null) {
			// Tracking the viewport width keeps the list exactly as wide as its scroll pane, so it
			// never scrolls sideways and each row gets that width.
			sessionList = new JList<SessionItem>() {
				@Override
				public boolean getScrollableTracksViewportWidth() {
					return true;
				}
			};
			sessionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			sessionList.setFocusable(false);
			ItemCellRenderer cellRenderer = new ItemCellRenderer(getSessionFindField());
			sessionList.setCellRenderer(cellRenderer);
		}
		return sessionList;
	}

	public DaysLeftPanel getDynamicPanel() {
		if (dynamicPanel == null) {
			// Starts hidden next to the Create heading; a caller must make it visible.
			dynamicPanel = new DaysLeftPanel();
			dynamicPanel.setVisible(false);
		}
		return dynamicPanel;
	}

	/**
	 * Get the list of new document options
	 * 
	 * @return
	 */
	private JPanel getNewDocumentOptions() {
		if (newDocumentPanel == null) {
			// A single row with related gaps between buttons, in the order image, scan, office,
			// DWG, merge, blank.
			newDocumentPanel = new JPanel(new MigLayout("ins 0, gapx rel, gapy 0"));
			newDocumentPanel.setBackground(panelColor);
			newDocumentPanel.add(getFromImageButton());
			newDocumentPanel.add(getFromScanButton());
			newDocumentPanel.add(getFromOfficeButton());
			newDocumentPanel.add(getFromDwgButton());
			newDocumentPanel.add(getFromMergeButton());
			newDocumentPanel.add(getNewDocumentButton());
		}

		return newDocumentPanel;
	}

	/**
	 * Build vertical menu on left for open.
	 * 
	 * @return
	 */
	public JPanel getRecentList() {
		// Despite its name, this builds the vertical menu panel for the open section, created
		// empty here. flowy stacks entries and hidemode 3 removes hidden ones; the recent
		// documents tile is marked active.
		if (recentPanel == null) {
			recentPanel = new JPanel(new MigLayout("ins 0, gapx 0, gapy rel, fill, flowy, hidemode 3"));
			recentPanel.setBackground(panelColor);
			getRecentDocumentsButton().setActive(true);
		}
		return recentPanel;
	}

	/**
	 * Build clearHistoryButton.
	 * 
	 * @return
	 */
	public TaskButton getClearHistoryButton() {
		if (clearHistoryButton == null) {
			// Replaces fireActions: asks for confirmation, and only a yes answer clears the recent
			// file list and saves the settings store. super is not called, so the enabledFlag
			// check, hover reset and registered listeners are all skipped.
			clearHistoryButton = new TaskButton(host) {
				@Override
				protected void fireActions(MouseEvent e) {
					int opt = MessageDialog.showConfirm(host.getAppSettings(), LabelBundle.PropertyStrings.getString("ClearHistoryConfirm"), MessageDialog.YES_NO);
					if (opt == JOptionPane.YES_OPTION) {
						host.getDocumentOptions().getRecentFiles().clear();
						host.getSettingsStore().save();
					}
				}
			};
			clearHistoryButton.setIcon(new HistoryIcon(CursorIcons.scaleByDpi(24)));
			clearHistoryButton.setToolTipText(LabelBundle.PropertyStrings.getString("ClearHistory"));
			// Tighter padding than tileBorder suits this icon-only button; its text is in the
			// tooltip.
			clearHistoryButton.setBorder(BorderFactory.createEmptyBorder(scale(10), scale(5), scale(10), scale(5)));
		}
		return clearHistoryButton;
	}

	/**
	 * Build addFolderButton
	 * 
	 * @return
	 */
	public TaskButton getAddFolderButton() {
		if (addFolderButton == null) {
			addFolderButton = new TaskButton(null);
			addFolderButton.setIcon(new ToolIcon(CursorIcons.scaleByDpi(24), ToolIcon.ADD));
			addFolderButton.setBorder(BorderFactory.createEmptyBorder(scale(10), scale(5), scale(10), scale(5)));
			addFolderButton.setToolTipText(LabelBundle.PropertyStrings.getString("AddFolder"));
		}

		return addFolderButton;
	}
	
	/**
	 * Get add folder button for session panel.
	 * 
	 * @return
	 */
	public TaskButton getAddFolderButtonAlt() {
		if (addFolderButtonAlt == null) {
			addFolderButtonAlt = new TaskButton(null);
			addFolderButtonAlt.setIcon(new ToolIcon(CursorIcons.scaleByDpi(24), ToolIcon.ADD));
			// Same as getAddFolderButton except for no left padding, for its place in the session
			// panel.
			addFolderButtonAlt.setBorder(BorderFactory.createEmptyBorder(scale(10), 0, scale(10), scale(5)));
			addFolderButtonAlt.setToolTipText(LabelBundle.PropertyStrings.getString("AddFolder"));
		}

		return addFolderButtonAlt;
	}

	/**
	 * Build save as section with its menu and session file browser.
	 * 
	 * @return
	 */
	private JPanel getSaveAsOptions() {
		if (saveAsSection == null) {
			saveAsSection = new SectionPanel(Localizer.AnnotationStrings.getString("SaveAs"));
			saveAsSection.getBodyPanel().setLayout(new MigLayout("fill, ins 0, gap 0"));

			// The save-as menu sits in a fixed-width header column; the session file browser fills
			// the body.
			JScrollPane sp = ThemeSettings.createScrollPane(getSaveAsList(), true);
			sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			saveAsSection.getHeaderPanel().add(sp, "w " + scale(225) + "!, growy, wrap");

			JScrollPane rp = ThemeSettings.createScrollPane(getSessionList(), true);
			rp.setBorder(BorderFactory.createEmptyBorder());
			saveAsSection.getBodyPanel().add(rp, "grow");
		}
		return saveAsSection;
	}

	/**
	 * Build vertical menu on left for save as
	 * 
	 * @return
	 */
	public JPanel getSaveAsList() {
		if (saveAsPanel == null) {
			saveAsPanel = new JPanel(new MigLayout("ins 0, gapx 0, gapy rel, fill, flowy, hidemode 3"));
			saveAsPanel.setBackground(panelColor);
		}
		return saveAsPanel;
	}

	/**
	 * Build a card panel with the recent, remote and session files.
	 * 
	 * @return
	 */
	public JPanel getRecentSection() {

		if (recentCards == null) {
			// Cards: recent documents (added first, so shown first), the remote file browser, and
			// the session section.
			recentCards = new JPanel(new CardLayout());
			if (host instanceof DocumentActions)
				recentCards.setBorder(BorderFactory.createMatteBorder(scale(1), 0, 0, 0, UIManager.getColor("RibbonBand.borderColor")));
			final JPanel recentPanel = new JPanel(new BorderLayout());
			JScrollPane sp = new JScrollPane();
			sp.setBorder(BorderFactory.createEmptyBorder());
			sp.setViewportView(getRecentDocumentsList());

			// The heading is pushed left and the find field aligned right. Insets are top, left,
			// bottom, right.
			final JPanel recentGroup = new JPanel(new MigLayout("fillx, gap 0, ins " + scale(20) + " " + scale(36) + " " + scale(20) + " " + scale(20)));
			JLabel topLabel = new JLabel(LabelBundle.PropertyStrings.getString("RecentDocuments"));
			topLabel.setFont(topLabel.getFont().deriveFont(Platform.scaleFontSize(topLabel.getFont().getSize(), 20)));
			recentGroup.add(topLabel, "gapright push");
			recentGroup.add(MenuBuilder.createClearableField(getRecentFindField(), true), "alignx right");

			recentGroup.setBackground(panelColor);
			recentGroup.setBorder(BorderFactory.createMatteBorder(0, 0, scale(1), 0, UIManager.getColor("RibbonBand.borderColor")));
			// The header can take focus and requests it on press, so clicking an empty part of the
			// header takes focus away from the find field.
			recentGroup.setFocusable(true);
			recentGroup.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					recentGroup.requestFocusInWindow();
				}
			});

			recentPanel.add(recentGroup, BorderLayout.NORTH);
			recentPanel.add(sp, BorderLayout.CENTER);

			recentCards.add(recentPanel, CARD_RECENT_FILES);

			JScrollPane rp = ThemeSettings.createScrollPane(getRemoteList(), true);
			rp.setBorder(BorderFactory.createEmptyBorder());
			recentCards.add(rp, CARD_REMOTE_FILES);

			recentCards.add(getSessionSection(), CARD_SESSION_FILES);
		}

		return recentCards;
	}

	/**
	 * Panel that shows list of recent sessions and list of sessions saved in
	 * this session.
	 * 
	 * @return
	 */
	public JPanel getSessionSection() {
		if (sessionCards == null) {
			// Top inset of 5; hidemode 3 drops hidden rows entirely.
			sessionCards = new JPanel(new MigLayout("fill, insets " + scale(5) + " 0 0 0, hidemode 3"));
			// A new JList supplies the background, so this area matches list colours.
			sessionCards.setBackground(new JList<Object>().getBackground());

			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBorder(BorderFactory.createEmptyBorder());
			scrollPane.setViewportView(getSessionFilesList());
			// Rows from top to bottom: last session, save session, separator, find field, then the
			// list, which takes the rest of the height.
			sessionCards.add(getLastSessionLabel(), "wrap");
			sessionCards.add(getSaveSessionLabel(), "wrap");
			sessionCards.add(getSeparator(), "growx, wrap");
			sessionCards.add(MenuBuilder.createClearableField(getSessionFindField(), true), "growx, wrap");
			sessionCards.add(scrollPane, "grow");
		}
		return sessionCards;
	}

	/**
	 * Label for last session button.
	 * 
	 * @return
	 */
	public HeaderLabel getLastSessionLabel() {
		if (lastSessionLabel == null) {
			lastSessionLabel = new HeaderLabel();
			lastSessionLabel.setText(LabelBundle.PropertyStrings.getString("LastSession"));
			lastSessionLabel.setIcon(new SessionIcon(CursorIcons.scaleByDpi(24), SessionIcon.SESSIONS));
		}
		return lastSessionLabel;
	}

	/**
	 * Label for save session button.
	 * 
	 * @return
	 */
	public HeaderLabel getSaveSessionLabel() {
		if (saveSessionLabel == null) {
			saveSessionLabel = new HeaderLabel();
			saveSessionLabel.setText(LabelBundle.PropertyStrings.getString("SaveSession"));
			saveSessionLabel.setIcon(new EditDocumentIcon(CursorIcons.scaleByDpi(24), false));
		}
		return saveSessionLabel;
	}

	/**
	 * Separator between session options.
	 * 
	 * @return
	 */
	public JSeparator getSeparator() {
		if (separator == null) {
			// A popup-menu separator tinted with dividerColor.
			separator = new JPopupMenu.Separator();
			separator.setForeground(dividerColor);
		}
		return separator;
	}

	/**
	 * Gets the files list.
	 * 
	 * @return the files list
	 */
	public RemoteFileBrowser getRemoteList() {
		if (remoteList == null) {
			// Built with false and stripped of the file name label and field, the save button and
			// the bottom bar, leaving it for browsing only.
			remoteList = new RemoteFileBrowser(host, false);

			remoteList.getFileNameLabel().setVisible(false);
			remoteList.getFileNameField().setVisible(false);
			remoteList.getSaveButton().setVisible(false);
			remoteList.getBottomBar().setVisible(false);
		}
		return remoteList;
	}

	/**
	 * Panel that shows saved session files.
	 * 
	 * @return
	 */
	public RemoteFileBrowser getSessionList() {
		if (sessionListPanel == null) {
			// Built with true; the type label, filter combo and bottom bar are hidden, and the
			// name field and save button stay visible.
			sessionListPanel = new RemoteFileBrowser(host, true);

			sessionListPanel.getTypeLabel().setVisible(false);
			sessionListPanel.getFilterCombo().setVisible(false);

			sessionListPanel.getBottomBar().setVisible(false);
		}
		return sessionListPanel;
	}

	/**
	 * Build session Panel
	 * 
	 * @return
	 */
	public JPanel getSessionPanel() {
		if (sessionPanel == null) {
			sessionPanel = new JPanel(new MigLayout("fill, insets 0"));
			sessionPanel.setBackground(panelColor);
		}
		return sessionPanel;
	}

	/**
	 * Get element for finding recent document.
	 * 
	 * @return
	 */
	public HintTextField getRecentFindField() {
		if (recentFindField == null) {
			// 15 columns. The repaint override also repaints the field's JIDE overlay, so any
			// overlay drawn on it stays in step.
			recentFindField = new HintTextField(15) {
				@Override
				public void repaint(long tm, int x, int y, int width, int height) {
					super.repaint(tm, x, y, width, height);
					OverlayableUtils.repaintOverlayable(this);
				}
				
			};
			// On FlatLaf the field gets FlatLaf's text border.
			if (Platform.isFlatLaf())
				recentFindField.setBorder(new FlatTextBorder());
			recentFindField.setHint(LabelBundle.PropertyStrings.getString("FindDocument"));
			recentFindField.addKeyListener(new KeyAdapter() {

				@Override
				public void keyPressed(KeyEvent e) {

					// Escape empties the text first, then moves focus to the next component.
					if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
						recentFindField.setText("");
						recentFindField.transferFocus();
					}
				}

			});
		}
		return recentFindField;
	}

	/**
	 * Get element for finding session.
	 * 
	 * @return
	 */
	public HintTextField getSessionFindField() {
		if (sessionFindField == null) {
			sessionFindField = new HintTextField(15) {
				@Override
				public void repaint(long tm, int x, int y, int width, int height) {
					super.repaint(tm, x, y, width, height);
					OverlayableUtils.repaintOverlayable(this);
				}
				
			};
			if (Platform.isFlatLaf())
				sessionFindField.setBorder(new FlatTextBorder());
			sessionFindField.setHint(LabelBundle.PropertyStrings.getString("FindSession"));
			sessionFindField.addKeyListener(new KeyAdapter() {

				@Override
				public void keyPressed(KeyEvent e) {

					if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
						sessionFindField.setText("");
						sessionFindField.transferFocus();
					}
				}

			});
		}
		return sessionFindField;
	}

	@Override
	public void addNotify() {
		super.addNotify();

		if (host.getMenuLayout() != null)
			host.getMenuLayout().getToolPanel().update(host.getAppSettings());

	}


}

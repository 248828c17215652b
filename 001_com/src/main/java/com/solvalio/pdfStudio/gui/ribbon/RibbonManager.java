/*
 * Builds and keeps the application's ribbon. The constructor adds a file task first, then one of
 * two layouts: tasks built band by band from the settings store's ribbon tree when editing is
 * allowed, or a fixed sequence of tab builders, with extra tabs when the frame is a StudioMenuBar.
 * It then adds a hidden properties contextual group. Along the way it records tasks by title,
 * toggle buttons by command and task, and components by command, so other code can find ribbon
 * controls later. ToggleSelectionListener mirrors selections of plain Swing button models onto
 * ribbon action models. Two mouse adapters open right-click menus for tool properties, sticky mode
 * and favorites, and applyTooltips adds shortcut text to tooltips once the ribbon is built.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.settings.ActionSettings;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.ChecklistIcon;
import com.solvalio.mb.icons.StampIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.mb.icons.UserIcon;
import com.solvalio.notes.resources.Messages;
import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.CommandToggleButtonGroup;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import org.pushingpixels.flamingo.api.common.model.ActionButtonModel;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import org.pushingpixels.flamingo.api.ribbon.AbstractRibbonBand;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.EmptyRibbonTask;
import org.pushingpixels.flamingo.api.ribbon.JRibbon;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonContextualTaskGroup;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.UserSession;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.gui.StudioMenuBar;
import com.solvalio.pdfStudio.gui.MenuShortcuts;
import com.solvalio.pdfStudio.icons.BadgeIcon;
import com.solvalio.pdfStudio.ui2.FavoritesPopupMenu;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.pdfStudioViewer.controller.MainFrame;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class RibbonManager {

	/**
	 * Owning frame: gives access to the ribbon, the active document's annotation toolbar and the
	 * Swing button models that the selection listener mirrors.
	 */
	private MainFrame frame;
	/**
	 * Receives action events from the buttons created here, and supplies the settings store that
	 * decides which layout the constructor builds.
	 */
	private DocumentTabController actionListener;
	private JCommandButton popupButton;
	/**
	 * Menu buttons built lazily by their getters; each stays null until first requested and is
	 * cached afterwards.
	 */
	private JCommandMenuButton manageButton, imageButton, createButton, textStampButton, imageStampButton,
			pdfStampButton, customStampButton;
	/**
	 * One group shared by every toggle passed to addToggleButton. The constructor sets it to
	 * refuse clearing the selection, so once a tool is picked some toggle always stays selected.
	 */
	private CommandToggleButtonGroup toggleGroup;
	private RibbonTask fileTask;
	/**
	 * Set when a settings-built tab carries the localized Forms title, or as a side effect of
	 * getFormsTab. If it is still null after the settings loop, a contextual forms group is added
	 * instead.
	 */
	private RibbonTask formsTask;
	
	/**
	 * Tab builders, each created on first request and cached. In the fixed layout they enter
	 * tabPanels in the order the constructor lists them.
	 */
	private HomeRibbonTab editTab;
	private ViewTab reviewTab;
	private CommentRibbonTask insertTab;
	private PagesRibbonTask shapesTab;
	private DocumentRibbon mediaTab;
	private ConvertRibbonTask formatTab;
	private FormsRibbonTask formsTab;
	private PropertiesTab aboutTab;
	private SecureRibbonTask toolsTab;
	private BatchRibbonTask optionsTab;
	private HelpRibbonBuilder securityTab;
	/**
	 * Contextual groups, created lazily around the properties and forms builders' tasks.
	 */
	private RibbonContextualTaskGroup propertiesGroup, formsGroup;

	/**
	 * Fixed-layout builders in ribbon order, with the properties builder appended last. The list
	 * stays empty for a settings-built ribbon, so setTabsMinimized then changes nothing.
	 */
	private Vector<AbstractViewerTask> tabPanels = new Vector<AbstractViewerTask>();
	/**
	 * Every task the constructor registers, keyed by title, contextual tasks included.
	 * applyTooltips walks these tasks.
	 */
	private HashMap<String, RibbonTask> tasksByTitle = new HashMap<String, RibbonTask>();
	/**
	 * Command and alias maps are only handed out through their getters; no method in this class
	 * writes to them.
	 */
	private HashMap<String, JComponent> componentsByCommand = new HashMap<String, JComponent>();
	private HashMap<String, JComponent> componentsByAlias = new HashMap<String, JComponent>();
	private HashMap<String, JCommandPopupMenu> popupMenusByName = new HashMap<String, JCommandPopupMenu>();
	private HashMap<String, JMenu> menusByName = new HashMap<String, JMenu>();
	/**
	 * Components grouped by action command through addComponent and registerComponent. The
	 * StopSelect list is read by the selection listener as a fallback.
	 */
	private HashMap<String, Vector<JComponent>> componentLists = new HashMap<String, Vector<JComponent>>();
	/**
	 * Null unless the ribbon is built from settings. In that case it maps each built task to the
	 * band names collected while its bands were created.
	 */
	private HashMap<RibbonTask, Vector<String>> taskBandNames = null;
	
	private ToggleSelectionListener selectionListener = new ToggleSelectionListener();
	/**
	 * Opens the tool menu on right click. Both pressed and released are checked because which of
	 * them is the popup trigger differs by platform.
	 */
	protected MouseAdapter ribbonPopupListener = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent evt) {
			if (evt.isPopupTrigger()) {
				showStampPopup(evt);
			}
		}

		@SuppressWarnings("unused")
		@Override
		public void mouseReleased(MouseEvent evt) {
			if (evt.isPopupTrigger()) {
				showStampPopup(evt);
			}
		}
	};
	/**
	 * Same trigger handling as above, but the menu it opens only offers adding or removing the
	 * button as a favorite.
	 */
	protected MouseAdapter menuPopupListener = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent evt) {
			if (evt.isPopupTrigger()) {
				showButtonPopup(evt);
			}
		}

		@SuppressWarnings("unused")
		@Override
		public void mouseReleased(MouseEvent evt) {
			if (evt.isPopupTrigger()) {
				showButtonPopup(evt);
			}
		}
	};
	/**
	 * Pseudo task title for toggles that belong to no real task. It is used both in togglesByGroup
	 * and in the selection listener's model map.
	 */
	private static final String ghostKey = "Ghost";
	
	private JCommandToggleButton stampsToggle, redactToggle;
	private JCommandButton signButton;
	private AbstractButton accountButton;

	/**
	 * Action command to the toggles for that command, keyed by task title, so one tool can appear
	 * on several tasks. For example, a StopSelect toggle on a task titled A is stored as
	 * togglesByGroup[StopSelect][A].
	 */
	private final HashMap<String, HashMap<String, JCommandToggleButton>> togglesByGroup = new HashMap<String, HashMap<String, JCommandToggleButton>>();
	private String selectTooltipSuffix;
	/**
	 * Favorites band: either the settings band that has a Fave entry, or the one passed to
	 * setFaveBand. Buttons inside it get a remove-favorite menu instead of an add-favorite menu.
	 */
	private JRibbonBand faveBand;

	public RibbonManager(MainFrame frame, DocumentTabController actionListener) {
		this.frame = frame;
		this.actionListener = actionListener;

		toggleGroup = new CommandToggleButtonGroup();
		toggleGroup.setAllowsClearingSelection(false);

		JRibbon ribbon = frame.getRibbon();

		// The customize-ribbon menu item sends CustomizeToolbars to the action listener and is
		// shown only when the frame is a StudioMenuBar.
		frame.getJmiCustomRibbons().setText(LabelBundle.lookup.getString("EditCustomRibbon"));
		frame.getJmiCustomRibbons().addActionListener(actionListener);
		frame.getJmiCustomRibbons().setActionCommand("CustomizeToolbars");
		frame.getJmiCustomRibbons().setVisible(frame instanceof StudioMenuBar);
		// The third argument is a shortcut hint. It is empty on Mac; elsewhere it reads like "
		// (Ctrl+F1)", matching the key binding that applyTooltips installs.
		frame.setMinimizeRibbonText(
				LabelBundle.lookup.getString("MinimizeRibbon"),
				LabelBundle.lookup.getString("ExpandRibbon"),
				(Platform.isMac() ? "" : "  (" + KeyEvent.getKeyModifiersText(Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) + "+"
						+ KeyEvent.getKeyText(KeyEvent.VK_F1) + ")"));

		frame.getJtfFeatureSearch().setHint(LabelBundle.lookup.getString("SearchForTools") + " ...");

		// The account button is added to the frame only for a DocumentActions listener, a
		// non-compact theme, and a restricted app or a logged-in user.
		if (this.actionListener instanceof DocumentActions && !ThemeSettings.isCompact() && (StudioApp.isRestricted() || UserSession.isLoggedIn())) {
			frame.setAccountButton(getAccountButton((DocumentActions) this.actionListener, false));
		}

		// The file task is registered and added before anything else, so it sits at index 0 and
		// every content task comes after it.
		tasksByTitle.put(getFileTask().getTitle(), getFileTask());
		ribbon.addTask(getFileTask());

		// Settings-driven layout: each child of the ribbon tree becomes a task, and each
		// grandchild becomes a band of that task.
		if (actionListener.getSettingsStore().isEditingAllowed()) {
			taskBandNames = new HashMap<RibbonTask, Vector<String>>();
			for (ActionSettings tabPanel : actionListener.getSettingsStore().getRibbonTree().getChildren()) {
				Vector<String> bandNames = new Vector<String>();
				// The array is sized by child count so each band lands at its settings node's
				// position; i - 1 below is the band just created.
				JRibbonBand[] bands = new JRibbonBand[tabPanel.getChildCount()];
				int i = 0;
				for (ActionSettings bandSettings : tabPanel.getChildren()) {
					bands[i++] = AbstractViewerTask.createBand(bandSettings, actionListener, this, tabPanel.getName(),
							bandNames);
					
					// A band whose settings carry a Fave value becomes the favorites band. If
					// several bands carry one, the last one wins.
					if (bandSettings.get("Fave") != null) {
						faveBand = bands[i - 1];
					}
				}

				RibbonTask task = new RibbonTask(tabPanel.getName(), bands);
				tasksByTitle.put(tabPanel.getName(), task);
				taskBandNames.put(task, bandNames);
				ribbon.addTask(task);

				// The forms task is recognised only by its name matching the localized Forms
				// label.
				if (ColorUtil.isEqual(tabPanel.getName(), LabelBundle.lookup.getString("Forms"))) {
					formsTask = task;
				}
			}

			// Without a Forms tab in the settings, forms arrive as a contextual group built from
			// FormsRibbonTask; getFormsTab sets formsTask on the way.
			if (formsTask == null) {
				ribbon.addContextualTaskGroup(getFormsGroup());
				tasksByTitle.put(getFormsTab().createTask().getTitle(), getFormsTab().createTask());
			}

		} else {
			// Fixed layout: the add order here is the ribbon's tab order. Media, shapes, format,
			// forms, tools and options appear only for a StudioMenuBar frame.
			tabPanels.add(getEditTab());
			tabPanels.add(getInsertTab());

			if (frame instanceof StudioMenuBar) {
				tabPanels.add(getMediaTab());
				tabPanels.add(getShapesTab());
				tabPanels.add(getFormatTab());
				tabPanels.add(getFormsTab());
				tabPanels.add(getToolsTab());
			}
			
			tabPanels.add(getReviewTab());

			if (frame instanceof StudioMenuBar) {
				tabPanels.add(getOptionsTab());			
			}
			
			tabPanels.add(getSecurityTab());

			// The builder's createTask result supplies both the title used as the map key and the
			// task added to the ribbon.
			for (AbstractViewerTask tabPanel : tabPanels) {
				tasksByTitle.put(tabPanel.createTask().getTitle(), tabPanel.createTask());
				ribbon.addTask(tabPanel.createTask());
			}

			// The properties builder is appended after the loop, so it gets no ordinary tab but
			// still receives setTabsMinimized calls.
			tabPanels.add(getAboutTab());
		}

		
		// Index 1 is the first task added after the file task, in either layout.
		frame.setDefaultTask(ribbon.getTask(1));

		// The properties group and its task are registered in both layouts, then hidden below.
		ribbon.addContextualTaskGroup(getPropertiesGroup());
		tasksByTitle.put(getAboutTab().createTask().getTitle(), getAboutTab().createTask());
		frame.fireRibbonStateChanged();

		ribbon.setVisible(getPropertiesGroup(), false);

		// The forms group is hidden only when the forms task sits in a contextual group, which is
		// the case when it came from getFormsGroup rather than the settings tree.
		if (formsTask != null && formsTask.getContextualGroup() != null) {
			ribbon.setVisible(getFormsGroup(), false);
		}
	}

	public HashMap<RibbonTask, Vector<String>> getTaskBandNames() {
		return taskBandNames;
	}

	public void setFaveBand(JRibbonBand faveBand) {
		this.faveBand = faveBand;
	}

	public JRibbonBand getFaveBand() {
		return faveBand;
	}

	/**
	 * Creates the button once and returns the cached one on later calls, whatever arguments are
	 * passed. With a null documentActions and nothing cached, it returns null.
	 */
	public AbstractButton getAccountButton(final DocumentActions documentActions, boolean highlighted) {
		if (accountButton == null && documentActions != null) {
			BaseIcon ibi = createUserIcon(highlighted);
			accountButton = MenuBuilder.createToolBarButton(ibi);
			// The icon takes the standard icon colour unless the app is restricted and the button
			// is highlighted.
			if (!(StudioApp.isRestricted()) || !highlighted) {
				ibi.setColor(BaseIcon.iconColor);
			}

			accountButton.setToolTipText(LabelBundle.lookup.getString("UserInformation")); //$NON-NLS-1$

			accountButton.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent evt) {
					// The source's position plus the event offset converts the click into the
					// parent's coordinates. The settings store's second popup menu opens there,
					// and the event is consumed.
					documentActions.getSettingsStore().getPopupMenu2().
					 show(((Component) evt.getSource()).getParent(), ((Component) evt.getSource()).getX() + evt.getX(),
							((Component) evt.getSource()).getY() + evt.getY());
					evt.consume();
				}
			});
		}
		return accountButton;
	}

	/**
	 * Restricted apps get a generic user icon; otherwise a badge shows initials from the session's
	 * OAuth client. Both are 20 units, scaled by the theme.
	 */
	public static BaseIcon createUserIcon(boolean highlighted) {
		BaseIcon ibi = StudioApp.isRestricted() ?
				new com.solvalio.pdfStudio.icons.UserIcon(ThemeSettings.scale(20), null) :
				new BadgeIcon(ThemeSettings.scale(20), UserSession.getOAuthClient().getInitials());
		ibi.setHighlighted(highlighted);
		return ibi;
	}

	public HashMap<String, RibbonTask> getTasksByTitle() {
		return tasksByTitle;
	}

	/**
	 * Gets the popup-only command button, creating it on first use.
	 */
	public JCommandButton getPopupButton() {
		if (popupButton == null) {
			popupButton = new JCommandButton("", null); //$NON-NLS-1$
			popupButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		}
		return popupButton;
	}

	public HashMap<String, JComponent> getComponentsByCommand() {
		return componentsByCommand;
	}

	public HashMap<String, JComponent> getComponentsByAlias() {
		return componentsByAlias;
	}

	public HashMap<String, HashMap<String, JCommandToggleButton>> getTogglesByGroup() {
		return togglesByGroup;
	}

	/**
	 * Joins the shared toggle group and files the button under its action command and the given
	 * task. A second button with the same command and task replaces the first in the map, yet both
	 * stay in the group. For example, command Redaction with task Ghost ends up in
	 * togglesByGroup[Redaction][Ghost].
	 */
	public void addToggleButton(String task, JCommandToggleButton button) {
		getToggleGroup().add(button);
		String cmd = button.getActionModel().getActionCommand();
		if (togglesByGroup.containsKey(cmd)) {
			togglesByGroup.get(cmd).put(task, button);
		} else {
			HashMap<String, JCommandToggleButton> t = new HashMap<String, JCommandToggleButton>();
			t.put(task, button);
			togglesByGroup.put(cmd, t);
		}
	}

	public HashMap<String, Vector<JComponent>> getComponentLists() {
		return componentLists;
	}

	/**
	 * Appends to the command's list, creating a one-element list on first use. Adding the same
	 * component twice lists it twice.
	 */
	public void addComponent(String command, JComponent component) {
		if (getComponentLists().containsKey(command)) {
			getComponentLists().get(command).add(component);
		} else {
			getComponentLists().put(command, new Vector<JComponent>(Arrays.asList(component)));
		}
	}

	public HashMap<String, JCommandPopupMenu> getPopupMenusByName() {
		return popupMenusByName;
	}

	public HashMap<String, JMenu> getMenusByName() {
		return menusByName;
	}

	public ToggleSelectionListener getSelectionListener() {
		return selectionListener;
	}

	/**
	 * Reacts to "selected" changes whose new value is a Swing ButtonModel and selects the matching
	 * ribbon action model. It looks first in the selected task's map, then in the null-key map,
	 * then in the ghost map. If none matches, it selects a stop-select control, and failing that
	 * the frame's drag-scroll item.
	 */
	public class ToggleSelectionListener implements PropertyChangeListener {
		/**
		 * Task title, null or the ghost key, mapped to pairs of Swing button model and the ribbon
		 * action model that mirrors it.
		 */
		protected HashMap<String, HashMap<ButtonModel, ActionButtonModel>> buttonModelsByTask = 
				new HashMap<String, HashMap<ButtonModel, ActionButtonModel>>();
		/**
		 * Setting this to false lets selection changes pass without being mirrored.
		 */
		public boolean enabled = true;

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// The event's new value is the lookup key; a value that no map holds falls through to
			// the stop-select fallback.
			if (enabled && "selected".equals(evt.getPropertyName())) {
				ActionButtonModel newModel = 
						buttonModelsByTask.get(frame.getRibbon().getSelectedTask().getTitle()) == null ?
						null : buttonModelsByTask.get(frame.getRibbon().getSelectedTask().getTitle()).get(evt.getNewValue());
				if (newModel != null) {
					newModel.setSelected(true);
				} else {
					ActionButtonModel model = buttonModelsByTask.get(null) == null ?
							null : buttonModelsByTask.get(null).get(evt.getNewValue());
					if (model == null && buttonModelsByTask.get(RibbonManager.ghostKey) != null) {
						model = buttonModelsByTask.get(RibbonManager.ghostKey).get(evt.getNewValue());
					}
					if (model != null) {
						model.setSelected(true);
					} else {
						// besides the components listed under StopSelect, the tasks' hand buttons,
						// kept by command and task (addToggleButton); the selected task's first
						HashMap<String, JCommandToggleButton> hands = getTogglesByGroup().getOrDefault("StopSelect", new HashMap<String, JCommandToggleButton>());
						// The StopSelect list is copied into a new Vector so the insertions below
						// leave the stored list untouched. The selected task's hand toggle goes
						// first; if that task has none, the inserted null is skipped by the
						// instanceof checks. All hands follow, so one of them is listed twice.
						final Vector<JComponent> stopSelectComponents = new Vector<JComponent>(getComponentLists().getOrDefault("StopSelect", new Vector<JComponent>()));
						stopSelectComponents.add(0, hands.get(frame.getRibbon().getSelectedTask().getTitle()));
						stopSelectComponents.addAll(hands.values());
						boolean selectionStopper = false;
						if (stopSelectComponents != null) {
							// Only the first command or toggle button in the list is selected;
							// other component types are passed over.
							for (JComponent comp : stopSelectComponents) {
								if (comp instanceof JCommandButton) {
									((JCommandButton) comp).getActionModel().setSelected(true);
									selectionStopper = true;
									break;
								} else if (comp instanceof JCommandToggleButton) {
									((JCommandToggleButton) comp).getActionModel().setSelected(true);
									selectionStopper = true;
									break;
								}
							}
						}

						// Reached only when no command or toggle button was found to stop
						// selection.
						if (!selectionStopper) {
							frame.getDragScrollPageItem().getModel().setSelected(true);
						}
					}
				}
			}
		}
	}

	/**
	 * Button models come from the frame's map, keyed by names such as Stamp or Redaction.
	 */
	public HashMap<String, ButtonModel> getButtonModels() {
		return frame.getButtonModelMap();
	}

	/**
	 * Favorites node of the settings store. Its child count caps how many favorites may be added,
	 * and findElement tells whether a command is already a favorite.
	 */
	protected ActionSettings getRootDefinition() {
		return actionListener.getSettingsStore().getFavorites();
	}

	/**
	 * Gets the Manage menu button, creating it on first use.
	 */
	public JCommandMenuButton getManageButton() {
		if (manageButton == null) {
			manageButton = new JCommandMenuButton(LabelBundle.lookup.getString("Manage"), new UserIcon(16, Boolean.FALSE)); //$NON-NLS-1$
		}
		return manageButton;
	}

	public JCommandMenuButton getImageButton() {
		if (imageButton == null) {
			imageButton = new JCommandMenuButton(Localizer.AnnotationStrings.getString("Image"), new StampIcon(16)); //$NON-NLS-1$
		}
		return imageButton;
	}

	/**
	 * Gets the Create menu button, creating it on first use.
	 */
	public JCommandMenuButton getCreateButton() {
		if (createButton == null) {
			createButton = new JCommandMenuButton(LabelBundle.lookup.getString("Create"), new UserIcon(16, Boolean.TRUE)); //$NON-NLS-1$
			createButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
			createButton.setPopupOrientationKind(JCommandButton.CommandButtonPopupOrientationKind.SIDEWARD);
		}
		return createButton;
	}

	/**
	 * Like the three stamp buttons after it, built once with an empty 16-unit icon and cached.
	 */
	public JCommandMenuButton getTextStampButton() {
		if (textStampButton == null) {
			textStampButton = new JCommandMenuButton(LabelBundle.lookup.getString("CreateTextStamp"), //$NON-NLS-1$
					new EmptyResizableIcon(16));
		}
		return textStampButton;
	}

	public JCommandMenuButton getImageStampButton() {
		if (imageStampButton == null) {
			imageStampButton = new JCommandMenuButton(LabelBundle.lookup.getString("CreateImageStamp"), new EmptyResizableIcon(16)); //$NON-NLS-1$
		}
		return imageStampButton;
	}

	public JCommandMenuButton getPdfStampButton() {
		if (pdfStampButton == null) {
			pdfStampButton = new JCommandMenuButton(LabelBundle.lookup.getString("CreatePDFStamp"), new EmptyResizableIcon(16)); //$NON-NLS-1$
		}
		return pdfStampButton;
	}

	public JCommandMenuButton getCustomStampButton() {
		if (customStampButton == null) {
			customStampButton = new JCommandMenuButton(LabelBundle.lookup.getString("CreateCustomStamp"), //$NON-NLS-1$
					new EmptyResizableIcon(16));
		}
		return customStampButton;
	}

	public CommandToggleButtonGroup getToggleGroup() {
		return toggleGroup;
	}

	/**
	 * Built once: a single untitled band whose only resize policy is Mirror, wrapped in an
	 * EmptyRibbonTask titled File.
	 */
	public RibbonTask getFileTask() {
		if (fileTask == null) {
			JRibbonBand toolbarsBand = new JRibbonBand("", new EmptyResizableIcon(0)); //$NON-NLS-1$
			List policies = new ArrayList();
			policies.add(new CoreRibbonResizePolicies.Mirror(toolbarsBand.getControlPanel()));
			toolbarsBand.setResizePolicies(policies);

			fileTask = new EmptyRibbonTask(Localizer.AnnotationStrings.getString("File"), toolbarsBand); //$NON-NLS-1$
		}
		return fileTask;
	}

	public HomeRibbonTab getEditTab() {
		if (editTab == null) {
			editTab = new HomeRibbonTab(frame, actionListener, this, ribbonPopupListener);
		}
		return editTab;
	}

	public CommentRibbonTask getInsertTab() {
		if (insertTab == null) {
			insertTab = new CommentRibbonTask(frame, ribbonPopupListener, menuPopupListener);
		}
		return insertTab;
	}

	public PagesRibbonTask getShapesTab() {
		if (shapesTab == null) {
			shapesTab = new PagesRibbonTask(frame, menuPopupListener);
		}
		return shapesTab;
	}

	public DocumentRibbon getMediaTab() {
		if (mediaTab == null) {
			mediaTab = new DocumentRibbon(frame, ribbonPopupListener, menuPopupListener);
		}
		return mediaTab;
	}

	public ConvertRibbonTask getFormatTab() {
		if (formatTab == null) {
			formatTab = new ConvertRibbonTask(frame, menuPopupListener);
		}
		return formatTab;
	}

	public ViewTab getReviewTab() {
		if (reviewTab == null) {
			reviewTab = new ViewTab(frame, menuPopupListener);
		}
		return reviewTab;
	}

	/**
	 * Creating the builder also sets formsTask from it, replacing any forms task found in the
	 * settings tree.
	 */
	public FormsRibbonTask getFormsTab() {
		if (formsTab == null) {
			formsTab = new FormsRibbonTask(frame, ribbonPopupListener, menuPopupListener);
			formsTask = formsTab.createTask();
		}
		return formsTab;
	}

	public RibbonTask getFormsTask() {
		return formsTask;
	}

	public PropertiesTab getAboutTab() {
		if (aboutTab == null) {
			aboutTab = new PropertiesTab(frame);
		}
		return aboutTab;
	}

	/**
	 * Contextual group titled Properties that holds the properties builder's task, tinted with the
	 * standard icon colour.
	 */
	public RibbonContextualTaskGroup getPropertiesGroup() {
		if (propertiesGroup == null) {
			propertiesGroup = new RibbonContextualTaskGroup(Messages.getString("Properties"), BaseIcon.iconColor, getAboutTab().createTask());
		}
		return propertiesGroup;
	}

	public RibbonContextualTaskGroup getFormsGroup() {
		if (formsGroup == null) {
			formsGroup = new RibbonContextualTaskGroup(LabelBundle.lookup.getString("Forms"), BaseIcon.iconColor, getFormsTab().createTask());
		}
		return formsGroup;
	}

	public SecureRibbonTask getToolsTab() {
		if (toolsTab == null) {
			toolsTab = new SecureRibbonTask(frame, menuPopupListener);
		}
		return toolsTab;
	}
	
	public BatchRibbonTask getOptionsTab() {
		if (optionsTab == null) {
			optionsTab = new BatchRibbonTask(frame, menuPopupListener);
		}
		return optionsTab;
	}
	
	public HelpRibbonBuilder getSecurityTab() {
		if (securityTab == null) {
			securityTab = new HelpRibbonBuilder(frame);
		}
		return securityTab;
	}

	/**
	 * Passes the flag to each fixed-layout builder's setProEnabled. With a settings-built ribbon
	 * the list is empty and nothing changes.
	 */
	public void setTabsMinimized(boolean toggled) {
		for (AbstractViewerTask tabPanel : tabPanels) {
			tabPanel.setProEnabled(toggled);
		}
	}

	/**
	 * Except on Mac, binds menu shortcut+F1 anywhere in the window to toggle ribbon minimizing. It
	 * then appends shortcut text to the tooltips of the document formatter's components, the
	 * taskbar buttons and every band of every registered task.
	 */
	public void applyTooltips() {

		if (!Platform.isMac()) {
			AbstractAction action = new AbstractAction("toggleMinimized") {
				@Override
				public void actionPerformed(ActionEvent e) {
					frame.getRibbon().setMinimized(!frame.getRibbon().isMinimized());
				}
			};

			frame.getRootPane().getActionMap().put("toggleMinimized", action);
			frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
					.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
							"toggleMinimized");
		}

		for (Component comp : frame.getDocumentFormatter().getComponents()) {
			appendShortcutTooltips(comp);
		}
		
		//add shortcut tool tips to the toolbar buttons that fly above the ribbon.
		for (Component comp : frame.getRibbon().getTaskbarComponents()) {
			appendShortcutTooltips(comp);
		}

		for (RibbonTask task : tasksByTitle.values()) {
			for (AbstractRibbonBand band : task.getBands()) {
				// A band without a control panel is collapsed into a popup button. The real band
				// is taken from that button's popup panel so its buttons still get tooltips.
				if (band.getControlPanel() == null) {
					band = (AbstractRibbonBand) ((JCommandButton) band.getComponent(0)).getPopupCallback()
							.getPopupPanel(((JCommandButton) band.getComponent(0))).getComponent(0);
				}

				for (Component comp : band.getControlPanel().getComponents()) {
					appendShortcutTooltips(comp);
				}
			}
		}
	}

	/**
	 * Recurses into children first, then handles the component itself. A command button with a
	 * known shortcut gets its ToolTipText client property plus the shortcut text, or else its rich
	 * tooltip title is extended. Other buttons are handled only if they have that client property.
	 * StartSelect gets the select suffix in place of the shortcut text.
	 */
	protected void appendShortcutTooltips(Component comp) {
		if (comp instanceof JComponent) {
			for (Component child : ((JComponent) comp).getComponents()) {
				appendShortcutTooltips(child);
			}
		}

		if (comp instanceof JCommandButton && ((JCommandButton) comp).getActionModel().getActionCommand() != null
				&& MenuShortcuts.getAllShortcuts().containsKey(((JCommandButton) comp).getActionModel().getActionCommand())) {
			if (((JCommandButton) comp).getClientProperty("ToolTipText") != null) { //$NON-NLS-1$
				((JCommandButton) comp).setToolTipText(((JCommandButton) comp).getClientProperty("ToolTipText") + MenuShortcuts.getShortcutText(((JCommandButton) comp).getActionModel().getActionCommand()), true); //$NON-NLS-1$
				
				if (ColorUtil.isEqual(((JCommandButton) comp).getActionModel().getActionCommand(), "StartSelect")) { //$NON-NLS-1$
					((JCommandButton) comp).setToolTipText(((JCommandButton) comp).getClientProperty("ToolTipText") + getSelectTooltipSuffix()); //$NON-NLS-1$
				}
			} else if (((JCommandButton) comp).getRichTooltip() != null) {
				((JCommandButton) comp).getRichTooltip().setTitle(((JCommandButton) comp).getRichTooltip().getTitle() +
						MenuShortcuts.getShortcutText(((JCommandButton) comp).getActionModel().getActionCommand()));
			}
		} else if (comp instanceof AbstractButton && ((AbstractButton) comp).getClientProperty("ToolTipText") != null
				&& ((AbstractButton) comp).getActionCommand() != null
				&& MenuShortcuts.getAllShortcuts().containsKey(((AbstractButton) comp).getActionCommand())) {
			((AbstractButton) comp).setToolTipText(((AbstractButton) comp).getClientProperty("ToolTipText")
					+ MenuShortcuts.getShortcutText(((AbstractButton) comp).getActionCommand()));
		}
	}

	/**
	 * Built once: "; " followed by the Mac or non-Mac select-text hint from the annotation
	 * strings.
	 */
	private String getSelectTooltipSuffix() {
		if (selectTooltipSuffix == null) {
			selectTooltipSuffix = "; "; //$NON-NLS-1$
			if (Platform.isMac()) {
				selectTooltipSuffix += Localizer.AnnotationStrings.getString("SelectTextTooltipMac"); //$NON-NLS-1$
			} else {
				selectTooltipSuffix += Localizer.AnnotationStrings.getString("SelectTextTooltip"); //$NON-NLS-1$
			}
		}
		return selectTooltipSuffix;
	}

	public MouseAdapter getRibbonPopupListener() {
		return ribbonPopupListener;
	}

	public MouseAdapter getMenuPopupListener() {
		return menuPopupListener;
	}

	/**
	 * Points both favorite items at the button's command, then decides which one is visible. Add
	 * requires all of the following: the button is not in the favorites band, the frame is a
	 * StudioMenuBar, there is no Collapsed client property, there are fewer than 9 favorites, the
	 * button has an enclosing band outside the favorites task, and the command with spaces removed
	 * is not already a favorite. With 8 favorites add can show; with 9 it cannot.
	 */
	public void updatePopupVisibility(AbstractCommandButton evtSource) {
		// A favorite is a button whose grandparent is the favorites band; only such buttons get
		// the remove item.
		boolean isFave = evtSource.getParent() != null && evtSource.getParent().getParent() == faveBand;
		Component parent = evtSource.getParent();
		// Walks up to the nearest enclosing JRibbonBand. The result is null when there is none,
		// which hides the add item.
		while (parent != null && !(parent instanceof JRibbonBand)) {
			parent = parent.getParent();
		}
		
		String actionCommand = evtSource.getActionModel().getActionCommand();
		// A button named Actions stands for the action wizard command.
		if (ColorUtil.isEqual(evtSource.getName(), "Actions")) { //$NON-NLS-1$
			actionCommand = "ShowActionWizard"; //$NON-NLS-1$
		}
		
		((FavoritesPopupMenu)frame.getActiveDocument().getAnnotationToolbar()).getAddFavoriteItem().setActionCommand(actionCommand);
		((FavoritesPopupMenu)frame.getActiveDocument().getAnnotationToolbar()).getRemoveFavoriteItem().setActionCommand(actionCommand);
		
		((FavoritesPopupMenu)frame.getActiveDocument().getAnnotationToolbar()).getAddFavoriteItem().setVisible(
				!isFave && frame instanceof StudioMenuBar && evtSource.getClientProperty("Collapsed") == null
						&& getRootDefinition().getChildCount() < 9 && parent != null
						&& (faveBand == null || ((JRibbonBand) parent).getRibbonTask() != faveBand.getRibbonTask())
						&& getRootDefinition().findElement(actionCommand.replace(" ", "")) == null); //$NON-NLS-1$ //$NON-NLS-2$
		((FavoritesPopupMenu)frame.getActiveDocument().getAnnotationToolbar()).getRemoveFavoriteItem().setVisible(isFave);
	}

	/**
	 * Shows a single item: add if it is visible, otherwise remove. When neither is visible, no
	 * menu opens.
	 */
	private void showButtonPopup(MouseEvent evt) {
		AbstractCommandButton evtSource = (AbstractCommandButton) evt.getSource();
		updatePopupVisibility(evtSource);

		if (((FavoritesPopupMenu)frame.getActiveDocument().getAnnotationToolbar()).getAddFavoriteItem().isVisible()) {
			JPopupMenu menu = new JPopupMenu();
			menu.add(((FavoritesPopupMenu)frame.getActiveDocument().getAnnotationToolbar()).getAddFavoriteItem());
			menu.show(evtSource.getParent(), evtSource.getX() + evt.getX(), evtSource.getY() + evt.getY());
		} else if (((FavoritesPopupMenu)frame.getActiveDocument().getAnnotationToolbar()).getRemoveFavoriteItem().isVisible()) {
			JPopupMenu menu = new JPopupMenu();
			menu.add(((FavoritesPopupMenu)frame.getActiveDocument().getAnnotationToolbar()).getRemoveFavoriteItem());
			menu.show(evtSource.getParent(), evtSource.getX() + evt.getX(), evtSource.getY() + evt.getY());
		}
	}

	/**
	 * Any command containing Stamp is treated as RubberStamp, so all stamp buttons share the
	 * commands ToolPropertiesRubberStamp and ToolStickyRubberStamp. The sticky item shows whether
	 * that tool is currently enabled.
	 */
	private void showStampPopup(MouseEvent evt) {

		AbstractCommandButton evtSource = (AbstractCommandButton) evt.getSource();
		String actionCmd = evtSource.getActionModel().getActionCommand();

		if (actionCmd.contains("Stamp")) { //$NON-NLS-1$
			actionCmd = "RubberStamp"; //$NON-NLS-1$
		}
		
		frame.getActiveDocument().getAnnotationToolbar().getToolPropertiesButton().setActionCommand("ToolProperties" + actionCmd); //$NON-NLS-1$
		frame.getActiveDocument().getAnnotationToolbar().getStickyButton().setVisible(true);
		frame.getActiveDocument().getAnnotationToolbar().getStickyButton().setActionCommand("ToolSticky" + actionCmd); //$NON-NLS-1$

		frame.getActiveDocument().getAnnotationToolbar().getStickyButton().setSelected(ViewerController.isToolEnabled(actionCmd));

		// Favorite visibility is decided after the sticky setup; commands starting with ContentAdd
		// then hide the sticky item.
		updatePopupVisibility(evtSource);
		if (actionCmd.startsWith("ContentAdd")) { //$NON-NLS-1$
			frame.getActiveDocument().getAnnotationToolbar().getStickyButton().setVisible(false);
		}

		// Stamps get the properties and sticky items; ContentAddImage gets the properties item
		// plus both favorite items as updatePopupVisibility left them; Eraser gets only the
		// favorite items, and only if one is visible; everything else opens the toolbar's full
		// tool menu.
		if (actionCmd.contains("Stamp")) { //$NON-NLS-1$
			JPopupMenu menu = new JPopupMenu();
			menu.add(frame.getActiveDocument().getAnnotationToolbar().getToolPropertiesButton());
			menu.add(frame.getActiveDocument().getAnnotationToolbar().getStickyButton());
			menu.show(evtSource.getParent(), evtSource.getX() + evt.getX(), evtSource.getY() + evt.getY());
		} else if (actionCmd.contains("ContentAddImage")) { //$NON-NLS-1$
			JPopupMenu menu = new JPopupMenu();
			menu.add(frame.getActiveDocument().getAnnotationToolbar().getToolPropertiesButton());
			menu.add(((FavoritesPopupMenu)frame.getActiveDocument().getAnnotationToolbar()).getAddFavoriteItem());
			menu.add(((FavoritesPopupMenu)frame.getActiveDocument().getAnnotationToolbar()).getRemoveFavoriteItem());
			menu.show(evtSource.getParent(), evtSource.getX() + evt.getX(), evtSource.getY() + evt.getY());
		} else if ("Eraser".equals(actionCmd) && (((FavoritesPopupMenu)frame.getActiveDocument().getAnnotationToolbar()).getAddFavoriteItem().isVisible() ||
				((FavoritesPopupMenu)frame.getActiveDocument().getAnnotationToolbar()).getRemoveFavoriteItem().isVisible())) {
			// add to fave or remove from fave popup
			JPopupMenu menu = new JPopupMenu();
			menu.add(((FavoritesPopupMenu)frame.getActiveDocument().getAnnotationToolbar()).getAddFavoriteItem());
			menu.add(((FavoritesPopupMenu)frame.getActiveDocument().getAnnotationToolbar()).getRemoveFavoriteItem());
			menu.show(evtSource.getParent(), evtSource.getX() + evt.getX(), evtSource.getY() + evt.getY());
		} else {
			frame.getActiveDocument().getAnnotationToolbar().getToolMenu().show(evtSource.getParent(), 
					evtSource.getX() + evt.getX(), evtSource.getY() + evt.getY());
		}
	}

	/**
	 * Built once with command CustomStamp and name Stamp. If the frame has a Stamp button model,
	 * its selection is mirrored onto this toggle through the ghost map. The toggle is filed under
	 * the ghost task.
	 */
	public JCommandToggleButton getStampsToggle() {
		if (stampsToggle == null) {
			stampsToggle = new JCommandToggleButton(
					LabelBundle.lookup.getString("Stamps"), //$NON-NLS-1$
					new UserIcon(24));
			stampsToggle.addActionListener(actionListener);
			stampsToggle.setName("Stamp");
			stampsToggle.getActionModel().setActionCommand("CustomStamp");

			if (getButtonModels().get("Stamp") != null) {
				if (getSelectionListener().buttonModelsByTask
						.get(RibbonManager.ghostKey) == null) {
					getSelectionListener().buttonModelsByTask
							.put(RibbonManager.ghostKey, new HashMap<ButtonModel, ActionButtonModel>());
				}
				getSelectionListener().buttonModelsByTask
						.get(RibbonManager.ghostKey)
						.put(getButtonModels().get("Stamp"),
								stampsToggle.getActionModel());
			}
			addToggleButton(RibbonManager.ghostKey, stampsToggle);
		}
		return stampsToggle;
	}

	/**
	 * Built once with command Redaction and mirrored from the frame's Redaction model through the
	 * ghost map, in the same way as the stamps toggle.
	 */
	public JCommandToggleButton getRedactToggle() {
		if (redactToggle == null) {
			redactToggle = new JCommandToggleButton(Localizer.AnnotationStrings.getString("Redact"), new ChecklistIcon(16));
			redactToggle.addActionListener(actionListener);
			redactToggle.getActionModel().setActionCommand("Redaction");

			if (getButtonModels().get("Redaction") != null) {
				if (getSelectionListener().buttonModelsByTask
						.get(RibbonManager.ghostKey) == null) {
					getSelectionListener().buttonModelsByTask
							.put(RibbonManager.ghostKey, new HashMap<ButtonModel, ActionButtonModel>());
				}
				getSelectionListener().buttonModelsByTask.get(RibbonManager.ghostKey)
						.put(getButtonModels().get("Redaction"), redactToggle.getActionModel());
			}
			addToggleButton(RibbonManager.ghostKey, redactToggle);
		}
		return redactToggle;
	}

	/**
	 * Built once; clicks reach the action listener with command SignDocument.
	 */
	public JCommandButton getSignButton() {
		if (signButton == null) {
			signButton = new JCommandButton(
					LabelBundle.lookup.getString("DigitallySign"), //$NON-NLS-1$
					new ToolbarIcon(24, ToolbarIcon.signIcon));
			signButton.addActionListener(actionListener);
			signButton.getActionModel().setActionCommand("SignDocument");
		}
		return signButton;
	}

	public MainFrame getFrame() {
		return frame;
	}

	/**
	 * The contextual task shown while objects or text are selected; its group is the properties
	 * group.
	 */
	public PropertiesTab getPendingChangesTab() {
		return getAboutTab();
	}

	/**
	 * The same properties builder that getPendingChangesTab returns.
	 */
	public PropertiesTab getSelectionTab() {
		return getAboutTab();
	}

	/**
	 * The band of the selection tab whose title tells what is selected.
	 */
	public JRibbonBand getSelectionBand() {
		return getAboutTab().getSelectionBand();
	}

	public RibbonContextualTaskGroup getPendingChangesGroup() {
		return getPropertiesGroup();
	}

	/**
	 * The task that holds the account (log in) button.
	 */
	public HelpRibbonBuilder getAccountTab() {
		return getSecurityTab();
	}

	/**
	 * The commands of the user's custom (favorites) band.
	 */
	public ActionSettings getCustomBandCommands() {
		return getRootDefinition();
	}

	/**
	 * The task of the editing tools (content editing, redaction, OCR).
	 */
	public RibbonTask getToolsTask() {
		return getMediaTab().createTask();
	}

	/**
	 * The components of the ribbon listed by command.
	 */
	public HashMap<String, Vector<JComponent>> getCommandGroups() {
		return getComponentLists();
	}

	/**
	 * Same map object as getTasksByTitle, so changes through either name are shared.
	 */
	public HashMap<String, RibbonTask> getTasksByName() {
		return getTasksByTitle();
	}

	/**
	 * Same as addToggleButton: the button joins the shared toggle group and is filed under its
	 * command and the given task.
	 */
	public void addTaskbarButton(String task, JCommandToggleButton button) {
		addToggleButton(task, button);
	}

	/**
	 * Lists a button under its action command, so the ribbon enables and disables it with the
	 * ribbon's own components of that command. Components without a command are left out.
	 */
	public void registerComponent(Component c) {
		if (c instanceof AbstractButton && ((AbstractButton) c).getActionCommand() != null) {
			// The cast holds because every AbstractButton is a JComponent.
			addComponent(((AbstractButton) c).getActionCommand(), (JComponent) c);
		}
	}

}

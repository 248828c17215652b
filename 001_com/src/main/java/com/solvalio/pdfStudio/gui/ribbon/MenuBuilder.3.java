package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.ItemTypeIcon;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleMenuButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.PopupActionListener;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.form.FormChoice;
import com.solvalio.pdf.form.fields.AcroForm;
import com.solvalio.pdf.form.fields.AcroFormField;
import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.pdfStudio.gui.CommandIds;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.ViewerHost;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.ButtonModelSync;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.SignHelper;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import javax.swing.ButtonModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Creates ribbon buttons and menu items for commands and assigns their properties
 * (labels, tooltips, icons, popups and listeners) from the static tables of this class.
 */
public class MenuBuilder implements CommandIds {

	/**
	 * A state entry that holds null marks its command as not customizable. Only a key that is
	 * present counts; a command missing from a state set is not affected.
	 */
	public static final Boolean FLAG_UNSET = null;

	/**
	 * Flags are compared by identity, so an entry is "off" only when it holds this exact instance.
	 * Autoboxed false is this instance.
	 */
	public static final Boolean FLAG_OFF = Boolean.FALSE;

	/**
	 * Commands that are marked as batch commands in their tooltips.
	 */
	public static LinkedHashMap<String, Boolean> batchActions;

	/**
	 * Map for getting tooltips/labels for buttons and menu items.
	 */
	public static HashMap<String, String> actionLabels;

	/**
	 * Map for getting titles for buttons and menu items. Set this for items that
	 * can have different titles and tooltips.
	 */
	public static HashMap<String, String> alternateTitles;
	public static HashMap<String, BaseIcon> icons;

	/**
	 * Button state map is <button state id, Map<Button Name, Button state>>
	 */
	public static LinkedHashMap<String, HashMap<String, Boolean>> buttonStates;

	private static HashMap<String, String> accessKeys;

	/**
	 * Maps a command to the commands shown in its dropdown.
	 */
	public static HashMap<String, Vector<String>> dropdownSubitems;

	public static HashMap<String, Vector<String>> customMenuItems;

	public static Vector<String> compactHiddenItems;

	private static Vector<String> largeIconItems;

	public static Vector<String> annotationItems;

	/**
	 * Commands shown as toggle buttons or check box menu items.
	 */
	public static Vector<String> quickAccessItems;

	public static Vector<String> formCommands;

	public static Vector<String> editModeItems;

	// These commands are excluded from user customizations
	private static Vector<String> nonStickyCommands;

	/**
	 * Returns true if the passed in command belongs to an area of the ribbon that
	 * users can customize.
	 */
	public static boolean isCustomizable(String command) {
		String superMenu = null;
		// Only the first dropdown found to contain the command is used as its parent. HashMap
		// order is unspecified, so if the command sits in several dropdowns, which parent is
		// checked is not fixed.
		for (String keySet : dropdownSubitems.keySet()) {
			if (dropdownSubitems.get(keySet).contains(command)) {
				superMenu = keySet;
				break;
			}
		}

		// If any state set marks the command, or its parent dropdown, as unset or off, the command
		// is not customizable.
		for (String sett : buttonStates.keySet()) {
			HashMap<String, Boolean> buttonstateSet = buttonStates.get(sett);
			if (buttonstateSet.containsKey(command)) {
				if (buttonstateSet.get(command) == FLAG_UNSET || buttonstateSet.get(command) == FLAG_OFF) {
					return false;
				}
			}

			if (superMenu != null && buttonstateSet.containsKey(superMenu)) {
				if (buttonstateSet.get(superMenu) == FLAG_UNSET || buttonstateSet.get(superMenu) == FLAG_OFF) {
					return false;
				}
			}
		}

		if (nonStickyCommands.contains(command) || command.startsWith(Color.class.getName()) || //
				command.startsWith("ToolSticky") || command.startsWith("CustomStamp") || command.startsWith("ToolProperties")) {

			// Some buttons are not customizable, so we don't give users the shortcut to
			// customize them by holding down the ctrl/meta key and right clicking on them.
			return false;
		}

		// didnt match any of the above.
		return true;
	}

	/**
	 * Creates a ribbon button for the given command. A frame button is created
	 * without a title and registered by its command name.
	 */
	public static JCommandButton createButton(String command, final ViewerHost host, final RibbonManager ribbon, boolean frameButton, String associatedGroup) {
		if (ribbon.getComponentLists().get(command) != null) {
			for (JComponent component : (Vector<JComponent>) (Vector) ribbon.getComponentLists().get(command)) {
				boolean isCommandButton = component instanceof JCommandButton;
			}
		}

		// Commands are compared by reference throughout this class. A command string with the same
		// text but a different instance matches none of these branches.
		if (command == "Open" && frameButton) {
			ribbon.getComponentsByCommand().put(command, host.getMainFrame().getOpenButton());
			return ribbon.getFrame().getOpenButton();
		} else {
			PopupActionListener l = null;
			if (!frameButton) {
				l = new PopupActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						/**
						 * Update the frequency data.
						 */
						UsageStats.buttonClicks++;
					}
				};
			}

			// Every command passed in must have an entry in icons, or this throws a
			// NullPointerException.
			BaseIcon icon = icons.get(command).copyWithSize(16);
			if (command == "ContentEdit") {
				icon = new ItemTypeIcon(16, DocumentActions.toPermissionIndex(ColorUtil.toInt(((AppSettings) host.getSettings()).getEditContentMode(), 0)));
			}

			JCommandButton button;
			// The annotation check comes before the quick-access check, so an annotation command
			// on a non-frame button always gets the mouse-aware toggle.
			if (!frameButton && annotationItems.contains(command)) {
				button = new MouseAwareToggleButton(getTitle(command), icon, ribbon.getRibbonPopupListener());
			} else if (quickAccessItems.contains(command)) {
				button = new JCommandToggleButton(frameButton ? "" : getTitle(command), icon);
				button.addMouseListener(ribbon.getMenuPopupListener());
			} else {
				button = new JCommandButton(frameButton ? "" : getTitle(command), icon);
				button.addMouseListener(formCommands.contains(command) ? ((DocumentActions) host).getFormFieldHelper() : ribbon.getMenuPopupListener());
			}

			// The label gets a localized batch suffix, giving for example "Combine (Batch)". A
			// command with no label shows the text "null".
			button.setToolTipText(actionLabels.get(command) //
					+ (batchActions.containsKey(command) ? " (" + LabelBundle.lookup.getString("Batch") + ")" : ""), //
					(frameButton || batchActions.containsKey(command) || alternateTitles.containsKey(command)));

			// Form commands get the form field helper as their action listener only when placed in
			// the localized Forms group.
			if (formCommands.contains(command) && ColorUtil.safeEquals(associatedGroup, LabelBundle.lookup.getString("Forms"))) {
				button.addActionListener(((DocumentActions) host).getFormFieldHelper());
				if (command == com.solvalio.pdfStudio.dock.CommandIds.CREATE_FIELD) {
					// Create field must open a dropdown of existing form fields
					button.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
					((DocumentActions) host).getFormFieldHelper().attachButton(button);
					// The popup is rebuilt on every call, so the field list follows the current
					// document's form.
					button.setPopupCallback(new PopupPanelCallback() {
						@Override
						public JPopupPanel getPopupPanel(JCommandButton commandButton) {
							JCommandPopupMenu popupMenu = new JCommandPopupMenu();
							popupMenu.setMaxVisibleMenuButtons(15);
							popupMenu.setPaintGutterBgSep(false);

							JCommandToggleMenuButton menuItem = new JCommandToggleMenuButton(LabelBundle.lookup.getString("New"), null);
							menuItem.addActionListener(((DocumentActions) host).getFormFieldHelper());
							menuItem.getActionModel().setActionCommand(com.solvalio.pdfStudio.dock.CommandIds.CREATE_FIELD);
							// An item is shown selected when the button's tooltip matches it. For
							// "New" the tooltip is compared with the layout id.
							menuItem.getActionModel().setSelected(ColorUtil.safeEquals(button.getToolTipText(), com.solvalio.pdfStudio.dock.DockLayout.LAYOUT_ID));
							popupMenu.addMenuButton(menuItem);

							if (host.getMainFrame().getViewer().getDocument().getAcroForm() != null) {
								AcroForm form = (AcroForm) host.getMainFrame().getViewer().getDocument().getAcroForm();
								Vector fields = form.getFieldsOfType(AcroFormField.class);
								if (fields != null && fields.size() > 0) {
									popupMenu.addMenuSeparator();

									for (int i = 0; i < fields.size(); i++) {
										menuItem = new JCommandToggleMenuButton(((FormChoice) fields.get(i)).getName(), null);
										menuItem.addActionListener(((DocumentActions) host).getFormFieldHelper());
										// The action command becomes "<create field
										// command>-<field name>", so the handler can tell which
										// existing field was picked.
										menuItem.getActionModel().setActionCommand(com.solvalio.pdfStudio.dock.CommandIds.CREATE_FIELD + "-" + menuItem.getText());
										menuItem.getActionModel().setSelected(ColorUtil.safeEquals(button.getToolTipText(), menuItem.getText()));
										popupMenu.addMenuButton(menuItem);
									}
								}
							}
							return popupMenu;
						}
					});
				}
			} else if (host.getMenuLayout() != null && formCommands.contains(command)) {
				button.addActionListener(host.getMenuLayout().getListener());
			} else {
				button.addActionListener(host);
			}

			// This default action command must be set before the zoomto and ShowActionWizard
			// branches below, which overwrite it.
			button.getActionModel().setActionCommand(command);
			// set shortcut key for keyboard accessability
			if (accessKeys.containsKey(command)) {
				button.setActionKeyTip(accessKeys.get(command));
			}

			// Frame buttons are registered once by name. Ribbon buttons are added to the component
			// list and tagged with their group.
			if (frameButton) {
				button.setName(command);
				ribbon.getComponentsByCommand().put(command, button);
			} else {
				button.addActionListener(l);
				button.putClientProperty("Task", associatedGroup);
				ribbon.addComponent(command, button);
			}
			if (!frameButton && editModeItems.contains(command)) {
				if (ribbon.getButtonModels().get(command) != null) {
					// Maps the ribbon's shared model for this command to this button's model, per
					// group. The group's map is created on first use.
					if (ribbon.getSelectionListener().modelsByGroup.get(associatedGroup) == null) {
						ribbon.getSelectionListener().modelsByGroup.put(associatedGroup, new HashMap<>());
					}
					ribbon.getSelectionListener().modelsByGroup.get(associatedGroup).put((ButtonModel) ribbon.getButtonModels().get(command), button.getActionModel());
				}
				// The cast requires every edit-mode command to have been built as a toggle button
				// above, either as an annotation or a quick-access item. A plain JCommandButton
				// throws ClassCastException here.
				ribbon.addToggleButton(associatedGroup, (JCommandToggleButton) button);
			}

			// Enabled state is copied once from the frame at creation.
			if (command == "Save") {
				button.setEnabled(ribbon.getFrame().getSaveAction().isEnabled());
			} else if (command == "SaveAll") {
				button.setEnabled(ribbon.getFrame().canSaveAll());
			} else if (command == "Print") {
				// Print is enabled only while a document is open.
				button.setEnabled(ribbon.getFrame().getViewer().getDocument() != null);
			} else if (command == "zoomto") {
				// Zoom-to uses the magnify-more command and icon
				button.getActionModel().setActionCommand("magmore");
				// The zoom-to button uses the 32-pixel icon, unlike the 16-pixel default.
				button.setIcon(icons.get("magmore").copyWithSize(32));
			} else if (command == "Stamp") {
				button.setPopupCallback(new PopupPanelCallback() {
					@Override
					public JPopupPanel getPopupPanel(JCommandButton paramJCommandButton) {
						// shared stamp popup menu
						return (JPopupPanel) ribbon.getPopupMenusByName().get("Stamp");
					}
				});

				button.getPopupModel().addPopupActionListener(l);
			}

			// A command in dropdownSubitems never reaches the special cases below, since this
			// branch is tested first. Large-icon dropdowns open only the popup.
			if (dropdownSubitems.containsKey(command)) {
				button.setCommandButtonKind(largeIconItems.contains(command) ? //
						JCommandButton.CommandButtonKind.POPUP_ONLY : //
						JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
				button.setPopupCallback(createPopupMenuWithOrientation(command, host, ribbon, !compactHiddenItems.contains(command), frameButton));
				button.getPopupModel().addPopupActionListener(l);
			} else if (command == "ShowActionWizard") {
				button.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
				button.setPopupCallback(createToggleMenuPopup(command, (DocumentActions) host, ribbon.getPopupMenusByName()));
				button.getPopupModel().addPopupActionListener(l);

				// An actions version of -1 means no sequence is selected. Otherwise it indexes
				// into the saved actions, and the action command carries the sequence name after
				// the "ShowActionWizard" prefix.
				if (((AppSettings) host.getSettings()).getActionsVersion() != -1) {
					ActionSequence actionSequence = (ActionSequence) ((AppSettings) host.getSettings()).getActions()
							.get(((AppSettings) host.getSettings()).getActionsVersion());
					button.getActionModel().setActionCommand("ShowActionWizard" + actionSequence.getName());
					button.putClientProperty("ShowActionWizard", actionSequence);
					button.setToolTipText(actionSequence.getName());
				} else {
					button.getActionModel().setActionCommand("CreateNewAction");
					button.setToolTipText(LabelBundle.lookup.getString("CreateNewAction"));
				}
			} else if (customMenuItems.containsKey(command)) {
				button.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
				button.setPopupCallback(createFileListPopup(command, (DocumentActions) host, ribbon.getPopupMenusByName()));
				button.getPopupModel().addPopupActionListener(l);
			} else if (command == "ScanDefault") {
				button.setPopupCallback(createScanPopupCallback((DocumentActions) host, ribbon.getPopupMenusByName()));
				button.getPopupModel().addPopupActionListener(l);
				// No popup when the scan menu is empty
				button.setCommandButtonKind(((JCommandPopupMenu) button.getPopupCallback().getPopupPanel(button)).getMenuComponents().size() == 0 //
						? JCommandButton.CommandButtonKind.ACTION_ONLY : JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
			} else if (command == "Timestamp") {
				button.setPopupCallback(createTimestampPopup((DocumentActions) host, ribbon.getPopupMenusByName()));
				button.getPopupModel().addPopupActionListener(l);
				button.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
			} else if (command == "Print") {
				if (Platform.isMac()) {
					button.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_ONLY);
				} else {

					button.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
					button.setPopupCallback(createPrintPopup((DocumentTabController) host, ribbon.getPopupMenusByName()));
					button.getPopupModel().addPopupActionListener(l);
				}
			} else if (command == "SaveAs") {
				// The Save As popup exists only on Windows and only for a DocumentActions host.
				if (Platform.isWindows() && host instanceof DocumentActions) {
					button.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
					button.setPopupCallback(createSaveAsPopup((DocumentTabController) host, ribbon.getPopupMenusByName()));
					button.getPopupModel().addPopupActionListener(l);
				}
			}

			// The initial selection is copied from the ribbon's shared model, then the two models
			// are kept in sync. The shared model must exist for every quick-access command.
			if (quickAccessItems.contains(command)) {
				button.getActionModel().setSelected(((ButtonModel) ribbon.getButtonModels().get(command)).isSelected());
				new ButtonModelSync(new Vector<ButtonModel>(Arrays.asList(new ButtonModel[] { button.getActionModel(), (ButtonModel) ribbon.getButtonModels().get(command) })));
			}
			return button;
		}
	}

	/**
	 * Creates a menu item for commands contained in menu groups.
	 */
	public static JMenuItem createMenuItem(final String command, ViewerHost host, RibbonManager ribbon) {

		ActionListener l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				UsageStats.menuClicks++;
			}

		};
		BaseIcon icon = icons.get(command).copyWithSize(16);
		if (command == "ContentEdit") {
			icon = new ItemTypeIcon(16, DocumentActions.toPermissionIndex(ColorUtil.toInt(((AppSettings) host.getSettings()).getEditContentMode(), 0)));
		}

		JMenuItem item = null;
		// The type chosen here must agree with the population branches below. Those branches
		// expect a JMenu whenever they add child items.
		if (hasSubmenu(command, host, ribbon)) {
			item = new JMenu(getTitle(command));
		} else if (quickAccessItems.contains(command)) {
			item = new JCheckBoxMenuItem(getTitle(command), icon);
		} else {
			item = new JMenuItem(getTitle(command), icon);
		}

		// Submenus are created without an icon, so it is set here
		if (item instanceof JMenu) {
			item.setIcon(icon);
		}

		if (host.getMenuLayout() != null && formCommands.contains(command)) {
			item.addActionListener(host.getMenuLayout().getListener());
		} else {
			item.addActionListener(host);
		}
		item.setActionCommand(command);
		item.setName(command);
		item.addActionListener(l);

		// The item is registered before its children are populated.
		ribbon.addComponent(command, item);

		if (command == "Save") {
			item.setEnabled(ribbon.getFrame().getSaveAction().isEnabled());
		} else if (command == "SaveAll") {
			item.setEnabled(ribbon.getFrame().canSaveAll());
		} else if (command == "Print") {
			// Print is enabled only while a document is open.
			item.setEnabled(ribbon.getFrame().getViewer().getDocument() != null);
		} else if (command == "zoomto") {
			// Zoom-to uses the magnify-more command and icon
			item.setActionCommand("magmore");
			item.setIcon(icons.get("magmore").copyWithSize(32));
		} else if (command == "Stamp") {
			// Stamps menu items need to get handled differently than normal elements
			addStampItems(item, host, l);
		}

		if (dropdownSubitems.containsKey(command)) {
			populateMenu(item, command, host, ribbon, !compactHiddenItems.contains(command), l);
			// The logout item is found by its position in the XodoSign subitem list. This holds
			// only while the menu's components line up one-to-one with that list.
			if (command == "XodoSign") {
				// Logout item is hidden while no user is signed in
				ribbon.addComponent("XodoSignLogout", (JComponent) ((JMenu) item).getMenuComponent(dropdownSubitems.get(command).indexOf("XodoSignLogout")));
				((JMenu) item).getMenuComponent(dropdownSubitems.get(command).indexOf("XodoSignLogout")).setVisible(!SignHelper.isLoggedOut());
			}
		} else if (command == "ShowActionWizard") {
			// Add menuitems for the available action sequences.
			addGroupItems(item, command, (DocumentActions) host, l);
		} else if (customMenuItems.containsKey(command) && // 
				!ColorUtil.safeEquals(command, com.solvalio.pdfStudio.dock.CommandIds.SUBMENU_EXEMPT)) {
			populateMenuItems(item, command, (DocumentActions) host, l);
		} else if (command == "ScanDefault" && (item instanceof JMenu)) {
			addScanMenuItems(item, (DocumentActions) host, l);
		} else if (command == "Timestamp") {
			addTimestampItems(item, (DocumentActions) host, l);
		} else if (command == "Print") {
			if (!Platform.isMac()) {
				addPrintItems(item, host, l);
			}
		} else if (command == "SaveAs") {
			if (Platform.isWindows() && host instanceof DocumentActions) {
				addSaveAsItems(item, host, l);
			}
		}

		// A quick-access command that became a submenu gets no selection sync.
		if (quickAccessItems.contains(command) && !(item instanceof JMenu)) {
			item.setSelected(((ButtonModel) ribbon.getButtonModels().get(command)).isSelected());
			new ButtonModelSync(new Vector<ButtonModel>(Arrays.asList(new ButtonModel[] { item.getModel(), (ButtonModel) ribbon.getButtonModels().get(command) })));
		}

		return item;
	}

	/*
	 * Does this menu item have a submenu
	 */
	private static boolean hasSubmenu(String command, ViewerHost host, RibbonManager ribbon) {
		// The scan popup must already be registered under "ScanDefault", or this throws. Stamp
		// always gets a submenu, and Print gets one everywhere except Mac.
		if (command == "Timestamp" //
				|| command == "Stamp" //
				|| dropdownSubitems.containsKey(command) || command == "ShowActionWizard" //
				|| (customMenuItems.containsKey(command) && !ColorUtil.safeEquals(command, com.solvalio.pdfStudio.dock.CommandIds.SUBMENU_EXEMPT)) || //
				(command == "Print" && !Platform.isMac()) //
				|| (command == "ScanDefault" && ((JCommandPopupMenu) ribbon.getPopupMenusByName().get("ScanDefault")).getMenuComponents().size() > 0) //
				|| (command == "SaveAs" && Platform.isWindows() && //
						host instanceof DocumentActions)) {
			return true;
		}

		return false;
	}
}

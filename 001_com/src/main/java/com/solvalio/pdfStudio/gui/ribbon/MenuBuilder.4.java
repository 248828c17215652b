package com.solvalio.pdfStudio.gui.ribbon;

import com.formdev.flatlaf.extras.components.FlatButton;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.icons.CheckIcon;
import com.solvalio.org.pushingpixels.flamingo.api.common.CommandToggleButtonGroup;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleMenuButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import com.solvalio.org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback;
import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.pdfStudio.gui.CommandIds;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.MenuShortcuts;
import com.solvalio.pdfStudio.gui.ProfileItem;
import com.solvalio.pdfStudio.gui.ViewerHost;
import com.solvalio.pdfStudio.util.ButtonModelSync;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.SignHelper;
import com.solvalio.pdfStudio.ui2.SplitButton;
import com.solvalio.pdfStudio.ui2.SplitCommandButton;
import com.solvalio.pdfStudio.ui2.TitlebarButton;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/*
 * Builds title bar buttons, ribbon popup menus and menu items from the static
 * command lookup tables.
 */
public class MenuBuilder implements CommandIds {
	/**
	 * Copied into a plain Color. Color(int) drops the alpha of the theme color, so the result is
	 * always opaque. This runs when the class loads, so the look and feel must already define
	 * accentColorForeground or loading fails.
	 */
	private static final Color accentColor = new Color(UIManager.getColor("accentColorForeground").getRGB());
	
	public static LinkedHashMap<String, Boolean> batchActions;
	public static HashMap<String, String> actionLabels;
	public static HashMap<String, String> cropLabels;
	public static HashMap<String, String> alternateTitles;
	public  static HashMap<String, BaseIcon> icons;
	public static HashMap<String, Vector<String>> dropdownSubitems;
	public static Vector<String> dropdownMenus2;
	public static HashMap<String, Vector<String>> customMenuItems;
	public static Vector<String> compactHiddenItems;
	private static Vector<String> largeIconItems;
	public static Vector<String> annotationItems;
	public static Vector<String> quickAccessItems;
	public static Vector<String> editModeItems;

	private final static int iconSize;
	private final static CheckIcon activeIcon;
	private final static EmptyResizableIcon blankIcon;

	public static AbstractButton createButton(String command, final ViewerHost viewerHost, QuickAccessToolbar qaToolBar) {
		AbstractButton button;
		
		BaseIcon icon = icons.get(command).copyWithSize(iconSize);
		// Commands are compared with ==, by identity. Callers must pass the same string constants
		// used here, not strings built at runtime, or no special case matches.
		if (command == "Open") {
			icon.setColor(accentColor);
			// The cast holds only because dual is true, which makes createStyledButton return a
			// SplitCommandButton.
			SplitCommandButton btnOpen = (SplitCommandButton) createStyledButton(command, viewerHost, icon, true);
			// The tooltip is the action label, plus the localized "Batch" word in parentheses when
			// the command is in batchActions.
			btnOpen.setToolTipText(actionLabels.get(command) + (batchActions.containsKey(command) ? " (" + LabelBundle.lookup.getString("Batch") + ")" : ""));
			btnOpen.setName(command);

			btnOpen.setActionCommand(command);
			btnOpen.addActionListener(viewerHost);
			qaToolBar.getTitleBarButtons().put(command, btnOpen);
			return btnOpen;
		}
		if (icon != null) {
			if (command == "Print") {
				icon.setHighlighted(true);
				SplitButton btnPrint = createStyledButton(command, viewerHost, icon, false);
				button = btnPrint;
				createPrintPopup((DocumentTabController) viewerHost, qaToolBar.getPopupMenuCache()).getPopupPanel(new JCommandButton(command));
				final PrintMenuProvider printMenu2 = new PrintMenuProvider((DocumentTabController) viewerHost, qaToolBar.getMenuParent());
				// The print menu's components are moved into the split button's own dropdown.
				Component[] components = printMenu2.getPrintMenu().getMenuComponents();
				for (Component component : components) {
					btnPrint.add(component);
				}
				((SplitButton) button).getPopupMenu().addPopupMenuListener(new PopupMenuListener() {
					@Override
					public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
						// Runs on every opening, so the check marks follow the current
						// studio/native printing option. Exactly one of the two items shows
						// activeIcon.
						printMenu2.printStudioItem.setIcon(viewerHost.getDocumentOptions().isStudioPrinting() ? activeIcon : blankIcon);
						printMenu2.printNativeItem.setIcon(viewerHost.getDocumentOptions().isStudioPrinting() ? blankIcon : activeIcon);
						printMenu2.printAllItem.setIcon(blankIcon);
						// "Print all" and its separator only make sense with more than one open
						// document, so both are hidden otherwise.
						printMenu2.separator.setVisible(viewerHost.getAppSettings().getDocumentCount() > 1);
						printMenu2.printAllItem.setVisible(viewerHost.getAppSettings().getDocumentCount() > 1);
					}

					@Override
					public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					}

					@Override
					public void popupMenuCanceled(PopupMenuEvent e) {
					}
				});
			} else if (command == "ScanDefault") {
				icon.setHighlighted(true);
				ScanMenuProvider scanMenu = new ScanMenuProvider((DocumentActions) viewerHost, qaToolBar.getMenuParent());
				// With no scan entries, a split button would open an empty dropdown, so a plain
				// title bar button is used instead.
				if (scanMenu.getScanMenu().getMenuComponentCount() != 0) { 
					SplitButton btnScan = createStyledButton(command, viewerHost, icon, false);
					button = btnScan;
					Component[] components = scanMenu.getScanMenu().getMenuComponents();
					for (Component component : components) {
						btnScan.add(component);
					}
				} else {
					button = createToolBarButton(icon);
				}
			} else {
				if (command == "Email") {
					icon.setHighlighted(true);
				}
				button = createToolBarButton(icon);
			}
			button.setToolTipText(actionLabels.get(command) + (batchActions.containsKey(command) ? " (" + LabelBundle.lookup.getString("Batch") + ")" : ""));
			button.setName(command);

			button.setActionCommand(command);
			button.addActionListener(viewerHost);
			qaToolBar.getTitleBarButtons().put(command, button);
			// This only sets the initial enabled state, from the frame at creation time.
			if (command == "Save") {
				button.setEnabled(qaToolBar.getRibbonModel().getFrame().getSaveAction().isEnabled());
			} else if (command == "SaveAll") {
				button.setEnabled(qaToolBar.getRibbonModel().getFrame().canSaveAll());
			} else if (command == "Print") {
				button.setEnabled(qaToolBar.getRibbonModel().getFrame().getActiveViewer().getDocument() != null);
			} else if (command == "SaveAs") {
				button.setEnabled(qaToolBar.getRibbonModel().getFrame().getActiveViewer().getDocument() != null);
			} else if (command == "Email") {
				button.setEnabled(qaToolBar.getRibbonModel().getFrame().getActiveViewer().getDocument() != null);
			}
			return button;
		}

		return null;
	}

	public static TitlebarButton createToolBarButton(Icon icon) {
		TitlebarButton titleBarButton = new TitlebarButton();
		
		if (icon instanceof BaseIcon) {
			((BaseIcon) icon).setColor(accentColor);
		}
		titleBarButton.setIcon(icon);
		titleBarButton.setButtonType(FlatButton.ButtonType.toolBarButton);
		titleBarButton.setFocusable(false);
		return titleBarButton;
	}

	private static SplitButton createStyledButton(String command, final ViewerHost viewerHost, BaseIcon icon, boolean dual) {
		// dual selects SplitCommandButton. createButton casts the "Open" result to that type.
		SplitButton btnOpen = dual ? new SplitCommandButton() : new SplitButton();
		icon.setColor(accentColor);
		btnOpen.setIcon(icon);

		// States 1 and 3 share the pressed background. All three states keep the accent
		// foreground.
		btnOpen.setBackgroundOfState(2, new Color(UIManager.getColor("TitlePane.buttonHoverBackground").getRGB()));
		btnOpen.setBackgroundOfState(1, new Color(UIManager.getColor("TitlePane.buttonPressedBackground").getRGB()));
		btnOpen.setBackgroundOfState(3, new Color(UIManager.getColor("TitlePane.buttonPressedBackground").getRGB()));
		btnOpen.setDefaultForeground(accentColor);
		btnOpen.setForegroundOfState(2, accentColor);
		btnOpen.setForegroundOfState(1, accentColor);
		btnOpen.setForegroundOfState(3, accentColor);
		return btnOpen;
	}

	public static String getLabel(String command) {
		// A crop label overrides the action label. The shortcut text is always appended.
		return (cropLabels.containsKey(command) ? cropLabels.get(command) : actionLabels.get(command)) + MenuShortcuts.getShortcutText(command);
	}

	public static String getTitle(String command) {
		// An alternate title overrides the action label. No shortcut text is added.
		return alternateTitles.containsKey(command) ? alternateTitles.get(command) : actionLabels.get(command);
	}

	public static PopupPanelCallback createPopupMenu(final String commandName, final ViewerHost viewerHost, final RibbonManager ribbon, final boolean imageMode) {
		return buildPopupCallback(commandName, viewerHost, ribbon, imageMode, true, false);
	}

	public static PopupPanelCallback createPopupMenuWithOrientation(final String commandName, final ViewerHost viewerHost, final RibbonManager ribbon, final boolean imageMode,
			final boolean isForDialog) {
		return buildPopupCallback(commandName, viewerHost, ribbon, imageMode, true, isForDialog);
	}

	@SuppressWarnings("serial")
	public static PopupPanelCallback buildPopupCallback(final String commandName, final ViewerHost viewerHost, final RibbonManager ribbon, final boolean imageMode,
			final boolean dismissOnChildClick, final boolean isForDialog) {
		return new PopupPanelCallback() {
			@Override
			public JPopupPanel getPopupPanel(JCommandButton jCommandButton) {
				// The menu is built once per name and cached in the ribbon. Later table changes
				// are not seen until that cache entry is cleared.
				if (ribbon.getPopupMenusByName().get(commandName) == null) {
					JCommandPopupMenu menu = new JCommandPopupMenu();

					menu.setToDismissOnChildClick(dismissOnChildClick);
					menu.setPaintGutterBgSep(false);
					for (String command : dropdownSubitems.get(commandName)) {
						if (command == "QASeparator") {
							menu.addMenuSeparator();
							continue;
						}

						// Quick-access entries are shown only when the ribbon has a button model
						// for them to mirror.
						if (!quickAccessItems.contains(command) || ribbon.getButtonModels().containsKey(command)) {
							BaseIcon icon = icons.get(command);
							JCommandButton button;

							if (quickAccessItems.contains(command)) {
								// In image mode, a missing icon becomes an empty 16px icon so
								// labels stay aligned. Outside image mode there is no icon at all.
								button = new JCommandToggleMenuButton(getLabel(command), imageMode ? (icon == null ? new EmptyResizableIcon(16) : ((BaseIcon) icon).copyWithSize(16)) : null);
								// The initial selection is copied first. ButtonModelSync then
								// keeps the menu and ribbon models in step.
								button.getActionModel().setSelected(((ButtonModel) ribbon.getButtonModels().get(command)).isSelected());
								new ButtonModelSync(new Vector<ButtonModel>(Arrays.asList(new ButtonModel[] { button.getActionModel(), (ButtonModel) ribbon.getButtonModels().get(command) })));
								menu.addMenuButton((JCommandToggleMenuButton) button);
							} else {
								// Annotation entries get a ClickableMenuButton tied to the ribbon
								// popup listener, except in dialogs, which use a plain menu
								// button.
								button = isForDialog || !annotationItems.contains(command) ? new JCommandMenuButton(getLabel(command),
										imageMode ? (icon == null ? new EmptyResizableIcon(16) : ((BaseIcon) icon).copyWithSize(16)) : null)
										: new ClickableMenuButton(getLabel(command),
												imageMode ? (icon == null ? new EmptyResizableIcon(16) : ((BaseIcon) icon).copyWithSize(16)) : null, ribbon.getRibbonPopupListener());
								menu.addMenuButton((JCommandMenuButton) button);
							}
							// Nesting happens only when the parent allows submenus and the child
							// has its own subitems. The child popup opens sideways and uses image
							// mode unless the child is compact-hidden.
							if (dropdownMenus2.contains(commandName) && dropdownSubitems.containsKey(command)) {
								button.setCommandButtonKind(
										largeIconItems.contains(command) ? JCommandButton.CommandButtonKind.POPUP_ONLY : JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
								button.setPopupCallback(createPopupMenuWithOrientation(command, viewerHost, ribbon, !compactHiddenItems.contains(command), isForDialog));
								button.setPopupOrientationKind(JCommandButton.CommandButtonPopupOrientationKind.SIDEWARD);
							}

							// Edit-mode items are registered under the null key of the selection
							// listener, mapping ribbon model to menu model. They also join the
							// ribbon's toggle group.
							if (editModeItems.contains(command)) {
								if (ribbon.getButtonModels().get(command) != null) {
									// The ribbon model is mirrored by this menu button under the null key
									if (ribbon.getSelectionListener().actionModels.get(null) == null) {
										ribbon.getSelectionListener().actionModels.put(null, new HashMap<ButtonModel, ButtonModel>());
									}
									ribbon.getSelectionListener().actionModels.get(null).put((ButtonModel) ribbon.getButtonModels().get(command), button.getActionModel());
								}
								ribbon.getToggleGroup().add(button);
							}
							if (command == "ScanDefault") {
								PopupPanelCallback scanPopupCallback = createScanPopupCallback((DocumentActions) viewerHost, ribbon.getPopupMenusByName());
								// An empty scan popup leaves the entry as a plain action with no
								// dropdown.
								if (((JCommandPopupMenu) scanPopupCallback.getPopupPanel(button)).getMenuComponents().size() != 0) {
									button.setPopupCallback(createScanPopupCallback((DocumentActions) viewerHost, ribbon.getPopupMenusByName()));
								}
								button.setCommandButtonKind(((JCommandPopupMenu) scanPopupCallback.getPopupPanel(button)).getMenuComponents().size() == 0
										? JCommandButton.CommandButtonKind.ACTION_ONLY
										: JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
								button.setPopupOrientationKind(JCommandButton.CommandButtonPopupOrientationKind.SIDEWARD);
							}

							button.addActionListener(viewerHost);
							button.getActionModel().setActionCommand(command);
						}
					}
					// The menu is cached before the XodoSign handling, so that handling reads the
					// cached menu.
					ribbon.getPopupMenusByName().put(commandName, menu);
					if (commandName == "XodoSign") {
						// Assumes every entry before XodoSignLogout produced exactly one menu
						// component. Only then does its list index equal its component index. A
						// skipped quick-access entry would shift it.
						ribbon.addComponent("XodoSignLogout", (JComponent) menu.getMenuComponents().get(dropdownSubitems.get(commandName).indexOf("XodoSignLogout")));
						// The logout entry is visible only while signed in.
						menu.getMenuComponents().get(dropdownSubitems.get(commandName).indexOf("XodoSignLogout")).setVisible(!SignHelper.isLoggedOut());
					}
				}
				return (JPopupPanel) ribbon.getPopupMenusByName().get(commandName);
			}
		};
	}

	public static void populateMenu(JMenuItem parent, final String commandName, final ViewerHost viewerHost, final RibbonManager ribbon, final boolean imageMode, ActionListener listener) {
		// ContentEdit gets an extra first item that repeats the parent's text and icon and is
		// synced with the ribbon model.
		if (commandName == "ContentEdit") {
			JMenuItem contentEditCheckbox = new JMenuItem(parent.getText(), parent.getIcon());
			contentEditCheckbox.setActionCommand(commandName);
			contentEditCheckbox.addActionListener(viewerHost);
			contentEditCheckbox.addActionListener(listener);
			new ButtonModelSync(new Vector<ButtonModel>(Arrays.asList(new ButtonModel[] { contentEditCheckbox.getModel(), (ButtonModel) ribbon.getButtonModels().get(commandName) })));
			parent.add(contentEditCheckbox);
		}
		for (String command : dropdownSubitems.get(commandName)) {
			if (command == "QASeparator") {
				parent.add(new JPopupMenu.Separator());
				continue;
			}

			if (!quickAccessItems.contains(command) || ribbon.getButtonModels().containsKey(command)) {
				BaseIcon icon = icons.get(command);
				JMenuItem button;

				// Submenus and non-quick-access entries become plain items. Quick-access entries
				// become check boxes synced with the ribbon models.
				if (!quickAccessItems.contains(command) || (dropdownMenus2.contains(commandName) && dropdownSubitems.containsKey(command))) {
					button = dropdownMenus2.contains(commandName) && dropdownSubitems.containsKey(command) ? new JMenu(getLabel(command)) :
						new JMenuItem(getLabel(command), imageMode ? (icon == null ? new EmptyResizableIcon(16) : ((BaseIcon) icon).copyWithSize(16)) : null);
					parent.add(button);
				} else {
					button = new JCheckBoxMenuItem(getLabel(command), imageMode ? (icon == null ? new EmptyResizableIcon(16) : ((BaseIcon) icon).copyWithSize(16)) : null);
					button.setSelected(((ButtonModel) ribbon.getButtonModels().get(command)).isSelected());
					new ButtonModelSync(new Vector<ButtonModel>(Arrays.asList(new ButtonModel[] { button.getModel(), (ButtonModel) ribbon.getButtonModels().get(command) })));
					parent.add(button);
				}
				
				// Submenus recurse and get no listeners of their own. Only leaves fire commands.
				if (dropdownMenus2.contains(commandName) && dropdownSubitems.containsKey(command)) {
					button.setIcon(imageMode ? (icon == null ? new EmptyResizableIcon(16) : ((BaseIcon)icon).copyWithSize(16)) : null);
					populateMenu(button, command, viewerHost, ribbon, !compactHiddenItems.contains(command), listener);
				} else {
					button.addActionListener(viewerHost);
					button.setActionCommand(command);
					button.addActionListener(listener);
				}
				
				if (command == "ScanDefault") {
					// Requires the ScanDefault popup to be built and cached already, or this
					// lookup fails.
					if (((JCommandPopupMenu) ribbon.getPopupMenusByName().get("ScanDefault")).getMenuComponents().size() > 0) {
						addScanMenuItems(button, (DocumentActions) viewerHost, listener);
					}
				}
			}
		}
	}

	@SuppressWarnings("serial")
	public static PopupPanelCallback createFileListPopup(final String commandName, final DocumentActions documentActions, final HashMap<String, JCommandPopupMenu> popups) {
		return new PopupPanelCallback() {
			@Override
			public JPopupPanel getPopupPanel(JCommandButton jCommandButton) {
				if (popups.get(commandName) == null) {
					JCommandPopupMenu menu = new JCommandPopupMenu();
					// Menus longer than 20 entries scroll.
					menu.setMaxVisibleMenuButtons(20);
					menu.setPaintGutterBgSep(false);
					String defaultCommand = null;
					for (String command : customMenuItems.get(commandName)) {
						JCommandMenuButton button = new JCommandMenuButton(actionLabels.get(command), new EmptyResizableIcon(16));
						button.addActionListener(documentActions);
						// indexOf finds the first match, so a repeat of the first entry also
						// counts as index 0.
						int index = customMenuItems.get(commandName).indexOf(command);
						// The first entry fires the menu's own command name, and its real command
						// becomes the default for profile entries. For items [A, B] under "X": A
						// fires "X", B fires "B", and defaultCommand is "A".
						button.getActionModel().setActionCommand(index == 0 ? commandName : command);
						defaultCommand = index == 0 ? command : defaultCommand;
						menu.addMenuButton(button);
					}
					// One separator goes before the first profile shown. There is none when no
					// profile is shown, or when profiles is null.
					boolean separatorNeeded = true;
					Vector profiles = documentActions.getDocumentOptions().getProfiles(commandName);
					if (profiles != null) {
						for (int i = 0; i < profiles.size(); i++) {
							ProfileItem item = (ProfileItem) profiles.get(i);
							// Profiles not marked for the menu, or without a name, are skipped.
							if (item.isShowOnMenu() && item.getName() != null) {
								if (separatorNeeded) {
									menu.addMenuSeparator();
									separatorNeeded = false;
								}
								menu.addMenuButton(createMenuButton(item.getName(), defaultCommand, documentActions));
							}
						}
					}

					popups.put(commandName, menu);
				}
				return popups.get(commandName);
			}
		};
	}

	/**
	 * Swing counterpart of createFileListPopup, with the same first-entry and separator rules.
	 * Each item also notifies listener.
	 */
	public static void populateMenuItems(JMenuItem parent, final String commandName, final DocumentActions documentActions, ActionListener listener) {
		String defaultCommand = null;
		for (String command : MenuBuilder.customMenuItems.get(commandName)) {
			JMenuItem button = new JMenuItem(MenuBuilder.actionLabels.get(command), new EmptyResizableIcon(16));
			button.addActionListener(documentActions);
			button.addActionListener(listener);
			int index = MenuBuilder.customMenuItems.get(commandName).indexOf(command);
			button.setActionCommand(index == 0 ? commandName : command);
			defaultCommand = index == 0 ? command : defaultCommand;
			parent.add(button);
		}
		boolean separatorNeeded = true;
		Vector profiles = documentActions.getDocumentOptions().getProfiles(commandName);
		// Without profiles, only the fixed items are added.
		if (profiles == null) {
			return;
		}
		for (int i = 0; i < profiles.size(); i++) {
			ProfileItem item = (ProfileItem) profiles.get(i);
			if (item.isShowOnMenu() && item.getName() != null) {
				if (separatorNeeded) {
					parent.add(new JPopupMenu.Separator());
					separatorNeeded = false;
				}
				parent.add(createMenuItem(item.getName(), defaultCommand, documentActions, listener));
			}
		}
	}

	@SuppressWarnings("serial")
	public static PopupPanelCallback createToggleMenuPopup(final String commandName, final DocumentActions documentActions, final HashMap<String, JCommandPopupMenu> popups) {
		return new PopupPanelCallback() {
			@Override
			public JPopupPanel getPopupPanel(JCommandButton jCommandButton) {
				// Built once per name and cached in popups.
				if (popups.get(commandName) == null) {
					JCommandPopupMenu menu = new JCommandPopupMenu();
					menu.setMaxVisibleMenuButtons(20);
					menu.setPaintGutterBgSep(false);
					CommandToggleButtonGroup group = new CommandToggleButtonGroup(false);
					boolean added = false;
					ArrayList customActions = documentActions.getDocumentOptions().getActionSequences();
					if (customActions != null) {
						for (int i = 0; i < customActions.size(); i++) {
							ActionSequence as = (ActionSequence) customActions.get(i);
							// Only named action sequences appear. Each is selected when its
							// position equals the stored selected index.
							if (as.getName() != null) {
								added = true;
								JCommandToggleMenuButton button = createToggleMenuButton(as.getName(), commandName, documentActions, as);
								menu.addMenuButton(button);
								group.add(button);
								button.getActionModel().setSelected(customActions.indexOf(as) == documentActions.getDocumentOptions().getSelectedActionSequenceIndex());
							}
						}
					}
					// The separator appears only when at least one sequence was added. The fixed
					// commands always follow.
					if (added) {
						menu.addMenuSeparator();
					}
					for (String command : customMenuItems.get(commandName)) {
						// An icon missing from the table leaves the button without one.
						JCommandMenuButton button = new JCommandMenuButton(actionLabels.get(command), icons.get(command));
						button.addActionListener(documentActions);
						button.getActionModel().setActionCommand(command);
						menu.addMenuButton(button);
					}

					popups.put(commandName, menu);
				}
				return popups.get(commandName);
			}
		};
	}

}

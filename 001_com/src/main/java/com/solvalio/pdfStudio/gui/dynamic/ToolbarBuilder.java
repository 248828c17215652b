package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.bean.NotesBean;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.SelectToolbar;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.SizedIcon;
import com.solvalio.notes.AnnotationToolbar;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.dock.CommandIds;
import com.solvalio.pdfStudio.forms.FormFieldHelper;
import com.solvalio.pdfStudio.dock.DockLayout;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.MenuShortcuts;
import com.solvalio.pdfStudio.gui.StudioMenuBar;
import com.solvalio.pdfStudio.gui.ribbon.MenuBuilder;
import com.solvalio.pdfStudio.speech.ReadAloud;
import com.solvalio.pdfStudio.ui2.FavoritesPopupMenu;
import com.solvalio.pdfStudio.util.ButtonModelSync;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.pdfStudioViewer.controller.MainFrame;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolTip;
import javax.swing.UIManager;

/**
 * Builds and caches the buttons of a configurable toolbar.
 *
 * <p>
 * Buttons are created on demand by {@link #getButton(String)}. Their behavior
 * is driven by the {@link DynamicMenuSpec}: actions, options, popup builders,
 * and large icons define how each button behaves. Names listed in
 * {@link MenuBuilder#toggleTools} are toggle buttons in the mutual-exclusion
 * button group.
 * </p>
 */
public class ToolbarBuilder {
	/**
	 * Receives action events from most buttons and option items.
	 */
	private DocumentTabController viewer;

	/**
	 * Shared button group for toggle-style tools, providing mutual
	 * exclusion so only one tool is selected at a time.
	 */
	private ButtonGroup toolGroup;

	/**
	 * Cache of created buttons keyed by their internal button id. Populated
	 * lazily by {@link #getButton(String)}.
	 */
	private HashMap<String, AbstractButton> buttons;

	/**
	 * Reference to the host {@link MainFrame}, used to sync button models
	 * for entries that already exist in the main menu bar.
	 */
	private MainFrame toolHost;

	/**
	 * Null until setMenuConfig is called. While it is null, the split, popup and option branches
	 * of getButton are skipped.
	 */
	private DynamicMenuSpec menuConfig;

	public ToolbarBuilder(MainFrame toolHost, DocumentTabController viewer) {
		buttons = new HashMap<String, AbstractButton>();
		toolGroup = new ButtonGroup();
		this.toolHost = toolHost;
		this.viewer = viewer;
	}

	/**
	 * Sets the menu configuration and clears the cached buttons.
	 *
	 * @param config the dynamic menu specification
	 */
	public void setMenuConfig(DynamicMenuSpec config) {
		// After this, getButton builds fresh buttons from the new config. Buttons handed out
		// earlier are no longer returned, and selectTool no longer updates them.
		this.menuConfig = config;
		buttons.clear();
	}

	/**
	 * Only buttons already cached are updated, so buttons created later start from their own or
	 * the linked menu state. ReadOutLoud and ToggleTouch ignore the mode and reflect the
	 * document's read-aloud state and the full-screen setting instead.
	 */
	public void selectTool(String mode) {
		for (Map.Entry<String, AbstractButton> temp : buttons.entrySet()) {
			String btnName = temp.getKey();
			AbstractButton btn = temp.getValue();

			String actionCmd = btn.getActionCommand();
			if (ColorUtil.isEqual(actionCmd, mode)) {
				btn.getModel().setSelected(true);
			} else if (ColorUtil.isEqual(actionCmd, "ReadOutLoud")) {
				boolean isActive = ReadAloud.isActive(viewer.getDocument());
				getButton("ReadOutLoud").getModel().setSelected(isActive);
			} else if (ColorUtil.isEqual(actionCmd, "ToggleTouch")) {
				boolean isFullScreen = viewer.getSettingsStore().isFullScreen();
				getButton("ToggleTouch").getModel().setSelected(isFullScreen);
			} else if (MenuBuilder.editModeItems.contains(btnName) || MenuBuilder.formCommands.contains(btnName)) {
				btn.getModel().setSelected(false);
			}
		}
		// A null mode selects StopSelect, creating its button if it is not cached yet.
		if (mode == null) {
			getButton("StopSelect").getModel().setSelected(true);
		}
	}

	/**
	 * Gets or creates a button by its internal ID. Uses
	 * {@link MenuBuilder#actionLabels} for the tooltip text. Created buttons
	 * are cached.
	 */
	public AbstractButton getButton(String btnid) {
		if (!buttons.containsKey(btnid)) {
			AbstractButton button;
			// Form tools are checked first and return early, so they never get the viewer
			// listener, the id as name or the shared style step below. This path applies
			// only when the viewer is a DocumentActions.
			if (MenuBuilder.formCommands.contains(btnid) && viewer instanceof DocumentActions) {
				FormFieldHelper formFieldHelper = ((DocumentActions) viewer).getFormFieldHelper();

				if (ColorUtil.isEqual(btnid, CommandIds.NEW_FIELD_COMMAND)) {
					DropdownCommandButton stampBtn = new DropdownCommandButton(null,
							MenuBuilder.icons.get(btnid).copyWithSize(iconSize));
					stampBtn.setToolTipText(DockLayout.newItemTooltip);
					stampBtn.putClientProperty("FlatLaf.styleClass", "roundedSplitButton");
					stampBtn.setMenuBuilder(dropdown -> addStampMenuItems(dropdown, stampBtn, formFieldHelper));
					formFieldHelper.registerButton(stampBtn);

					// A click on the main part selects the whole dropdown's model in the group.
					// Without this, the previously selected tool would stay selected.
					stampBtn.getMainButton().addActionListener((e) -> toolGroup.setSelected(stampBtn.getModel(), true));
					button = stampBtn;

				} else if (ColorUtil.isEqual(btnid, CommandIds.FORM_FIELD_COMMAND) && menuConfig != null
						&& menuConfig.popupBuilders.containsKey(btnid)) {
					DropdownCommandButton formBtn = new DropdownCommandButton(null,
							MenuBuilder.icons.get(btnid).copyWithSize(iconSize));
					formBtn.setToolTipText(MenuBuilder.actionLabels.get(btnid) +
							MenuShortcuts.getShortcutText(btnid));
					formBtn.putClientProperty("FlatLaf.styleClass", "roundedSplitButton");
					formBtn.getMainButton().addActionListener((e) -> toolGroup.setSelected(formBtn.getModel(), true));

					Consumer<JPopupMenu> builder = menuConfig.popupBuilders.get(btnid);
					formBtn.setMenuBuilder(dropdown -> {
						builder.accept(dropdown);
						// Items are styled after the config builder has added them. Each item also
						// selects this button in the group, so picking from the menu deselects
						// other tools.
						for (Component c : dropdown.getComponents()) {
							if (c instanceof JMenuItem) {
								styleMenuItem((JMenuItem) c);
								((JMenuItem) c).addActionListener((e) -> toolGroup.setSelected(formBtn.getModel(), true));
							}
						}
					});
					button = formBtn;

				} else {
					button = createToggleButton(null, MenuBuilder.icons.get(btnid).copyWithSize(iconSize));
					button.setToolTipText(MenuBuilder.actionLabels.get(btnid) +
							MenuShortcuts.getShortcutText(btnid));
					button.putClientProperty("FlatLaf.styleClass", "roundedButton");
				}
				button.setName(btnid);
				button.setActionCommand(btnid);
				// Form tool buttons report to the form field helper, not the viewer, both for
				// clicks and for mouse events.
				button.addActionListener(formFieldHelper);
				button.addMouseListener(formFieldHelper);

				// Every form tool joins the group whether or not it is listed in toggleTools. This
				// makes the form tools mutually exclusive with the other grouped tools.
				toolGroup.add(button);
				buttons.put(btnid, button);
				return button;
			}

			// Split button with a main action and a popup menu
			if (menuConfig != null && menuConfig.actions.containsKey(btnid) && menuConfig.popupBuilders.containsKey(btnid)) {
				SplitButton splitBtn = createSplitButtonWithIcon(btnid);
				Runnable action = menuConfig.actions.get(btnid);
				splitBtn.getMainButton().setActionCommand(btnid);
				// The main part runs the config action directly, and the viewer is never added as
				// a listener on this path.
				splitBtn.getMainButton().addActionListener((e) -> action.run());

				Consumer<JPopupMenu> builder = menuConfig.popupBuilders.get(btnid);
				splitBtn.setMenuBuilder(dropdown -> {
					builder.accept(dropdown);
					for (Component c : dropdown.getComponents()) {
						if (c instanceof JMenuItem) {
							styleMenuItem((JMenuItem) c);
						}
					}
				});

				String ttspl = MenuBuilder.actionLabels.get(btnid) +
						MenuShortcuts.getShortcutText(btnid);
				splitBtn.getMainButton().setToolTipText(ttspl);
				// The same tooltip is set on the main part, the arrow and the container, so
				// hovering any of them shows it.
				splitBtn.getArrowButton().setToolTipText(ttspl);
				splitBtn.setToolTipText(ttspl);
				splitBtn.setName(btnid);
				splitBtn.putClientProperty("FlatLaf.styleClass", "roundedSplitButton");

				buttons.put(btnid, splitBtn);
				return splitBtn;
			}

			if (menuConfig != null && menuConfig.popupBuilders.containsKey(btnid)) {
				DropdownButton dropBtn = createDropdown(btnid);
				Consumer<JPopupMenu> builder = menuConfig.popupBuilders.get(btnid);
				dropBtn.setMenuBuilder(dropdown -> {
					builder.accept(dropdown);
					for (Component c : dropdown.getComponents()) {
						// Page thumbnail items keep their own UI and are not restyled.
						if (c instanceof JMenuItem && !(c instanceof StampMenuItem)) {
							styleMenuItem((JMenuItem) c);
						}
					}
				});
				buttons.put(btnid, dropBtn);
				return dropBtn;
			}

			if (menuConfig != null && menuConfig.options.containsKey(btnid)) {
				DropdownButton dropBtn = createDropdown(btnid);
				String[] options = menuConfig.options.get(btnid);

				// Determine if any non-separator option has an icon,
				// so blank-icon placeholders can be added for visual alignment
				boolean hasAnyLargeIcon = false;
				for (String optId : options) {
					if (!optId.equals("QASeparator") && getIcon(optId) != null) {
						hasAnyLargeIcon = true;
						break;
					}
				}

				for (String optId : options) {
					if (optId.equals("QASeparator")) {
						dropBtn.addMenuSeparator();
					} else {
						// A label from the config's shortcuts map overrides the default tool
						// label.
						String lbl = menuConfig.shortcuts.containsKey(optId)
								? menuConfig.shortcuts.get(optId)
								: MenuBuilder.actionLabels.get(optId);
						JMenuItem menuItem = new JMenuItem(lbl);
						styleMenuItemWithIcon(menuItem, hasAnyLargeIcon);

						if (hasAnyLargeIcon) {
							Icon icon = getIcon(optId);
							menuItem.setIcon(icon != null ? icon : createBlankIcon());
						}

						menuItem.setActionCommand(optId);
						menuItem.addActionListener(viewer);
						dropBtn.addItem(menuItem);
					}
				}
				buttons.put(btnid, dropBtn);
				return dropBtn;
			}

			// Create button based on type
			if (MenuBuilder.groupedSubitems.containsKey(btnid)) {
				DropdownCommandButton ddButton = new DropdownCommandButton(null,
						MenuBuilder.icons.get(btnid).copyWithSize(iconSize));
				// The first item in the group becomes the dropdown's initially shown choice.
				boolean first = true;
				for (String itemid : MenuBuilder.groupedSubitems.get(btnid)) {
					JMenuItem item = MenuBuilder.quickAccessItems.contains(itemid)
							? new JCheckBoxMenuItem(MenuBuilder.getLabel(itemid))
							: new JMenuItem(MenuBuilder.getLabel(itemid));
					BaseIcon itemIcon = MenuBuilder.icons.get(itemid);
					if (itemIcon == null)
						itemIcon = MenuBuilder.icons.get(btnid);
					item.setIcon(itemIcon.copyWithSize(iconSize));
					item.setActionCommand(itemid);
					item.addActionListener(viewer);
					item.setToolTipText(MenuBuilder.actionLabels.get(itemid) +
							MenuShortcuts.getShortcutText(itemid));
					item.setUI(new StyledMenuItemUI("XodoMenu."));
					ddButton.addMenuComponent(item);
					if (first) {
						ddButton.setSelectedButton(item);
						first = false;
					}
					addToGroup(itemid, item);
				}
				// Only these groups select the dropdown button in the tool group when the main
				// part is clicked.
				if (ColorUtil.isEqual(btnid, "Highlight") || ColorUtil.isEqual(btnid, "TapeMeasure")
						|| ColorUtil.isEqual(btnid, "ContentAdd")) {
					ddButton.getMainButton().addActionListener((e) -> {
						toolGroup.setSelected(ddButton.getModel(), true);
					});
				}
				button = ddButton;

			} else if ("Stamp".equals(btnid)) {
				SplitButton splitBtn = new SplitButton(null, MenuBuilder.icons.get(btnid).copyWithSize(iconSize));
				splitBtn.getMainButton().putClientProperty("RubberStampList", viewer.getDocumentOptions().getStampList());
				button = splitBtn;

				// Fast Signature button
			} else if ("FastSign".equals(btnid)) {
				// FastSign has no icon, so it gets a fixed 80x26 (scaled) size and even padding
				// instead.
				SplitButton splitBtn = new SplitButton(null, null);
				JButton fastSignButton = splitBtn.getMainButton();
				fastSignButton.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
				fastSignButton.setMargin(new Insets(buttonPadding, buttonPadding, buttonPadding, buttonPadding));
				fastSignButton.putClientProperty("RubberStampList", viewer.getDocumentOptions().getFastSignList());
				button = splitBtn;

			} else if (MenuBuilder.quickAccessItems.contains(btnid) || MenuBuilder.annotationItems.contains(btnid)) {
				button = createToggleButton(null, MenuBuilder.icons.get(btnid).copyWithSize(iconSize));

			} else {
				BaseIcon btnIcon = MenuBuilder.icons.get(btnid).copyWithSize(iconSize);
				if (btnIcon instanceof SizedIcon) {
					((SizedIcon) btnIcon).setDimension(new Dimension(iconSize, iconSize));
				}

				button = createButton(null, btnIcon);
			}

			// Add popup listener for right-click context menus
			if (MenuBuilder.annotationItems.contains(btnid) && !ColorUtil.isEqual(btnid, "Eraser")) {
				button.addMouseListener(popupListener);
			}

			// Split buttons (Stamp, FastSign) skip grouping, tooltip and menu-model syncing, so
			// they never take part in tool mutual exclusion.
			if (!(button instanceof SplitButton)) {
				addToGroup(btnid, button);
				button.setToolTipText(MenuBuilder.actionLabels.get(btnid) +
						MenuShortcuts.getShortcutText(btnid));

				// Sync with main menu button model if it exists
				ButtonModel mmodel = toolHost.getButtonModelMap().get(btnid);
				// Only non-toggle tools are linked here. Toggle tools were already linked in
				// addToGroup, so linking them again would attach a second sync. The current menu
				// state is copied before linking so both models start equal.
				if (mmodel != null && !MenuBuilder.editModeItems.contains(btnid)) {
					button.getModel().setSelected(mmodel.isSelected());
					new ButtonModelSync(new Vector<>(Arrays.asList(button.getModel(), mmodel)));
				} else if (btnid.equals("ShowTabNumbers") && toolHost instanceof StudioMenuBar) {
					ButtonModel mmodell = ((StudioMenuBar) toolHost).getShowTabOrderItem().getModel();
					button.getModel().setSelected(mmodell.isSelected());

					new ButtonModelSync(new Vector<>(Arrays.asList(button.getModel(), mmodell)));
				}
			}

			button.setName(btnid);
			// Stamp and FastSign get a fixed command instead of their id: "CustomStamp" when the
			// matching list exists, otherwise an empty string. showPopup later reads this command
			// back through the button model.
			button.setActionCommand("Stamp".equals(btnid)
					? (viewer.getDocumentOptions().getStampList() == null ? "" : "CustomStamp")
					: "FastSign".equals(btnid)
					? (viewer.getDocumentOptions().getFastSignList() == null ? "" : "CustomStamp")
					: btnid);

			// Dropdown command buttons are left out because each of their menu items already sends
			// its own command to the viewer. Adding the viewer here as well would dispatch a
			// second event.
			if (!(button instanceof DropdownCommandButton)) {
				button.addActionListener(viewer);
			}

			button.putClientProperty("FlatLaf.styleClass",
					button instanceof SplitButton ? "roundedSplitButton" : "roundedButton");

			buttons.put(btnid, button);
		}

		return buttons.get(btnid);
	}

	/**
	 * Populates the dropdown menu with "New" and one entry per existing form field.
	 */
	private void addStampMenuItems(JPopupMenu dropdown, SplitButton formBtn, FormFieldHelper formFieldHelper) {
		JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(LabelBundle.PropertyStrings.getString("New"));
		menuItem.setUI(new StyledMenuItemUI("XodoMenu."));
		menuItem.setActionCommand(CommandIds.NEW_FIELD_COMMAND);
		// The button's tooltip text carries the current choice. The item whose text equals it is
		// shown as checked.
		menuItem.setSelected(ColorUtil.isEqual(formBtn.getToolTipText(), DockLayout.newItemTooltip));
		menuItem.addActionListener(formFieldHelper);
		menuItem.addActionListener((e) -> toolGroup.setSelected(formBtn.getModel(), true));
		dropdown.add(menuItem);

		if (viewer.getDocument().getPDFDocument() != null && viewer.getDocument().getPDFDocument().getAcroForm() != null) {
			Vector<? extends FormField> formFields = ((AcroForm) viewer.getDocument().getPDFDocument().getAcroForm())
					.getFieldsOfType(FormField2.class);
			// The separator and field entries are added only when the document has at least one
			// AcroForm field. With no document or no form, the menu holds just "New".
			if (formFields != null && formFields.size() > 0) {
				dropdown.addSeparator();
				for (int iFieldIndex = 0; iFieldIndex < formFields.size(); ++iFieldIndex) {
					JCheckBoxMenuItem jcbmiField = new JCheckBoxMenuItem(formFields.get(iFieldIndex).getFullName());
					jcbmiField.setUI(new StyledMenuItemUI("XodoMenu."));
					// The command is the new-field command, a dash, then the field name. For a
					// field named Total this gives NEW_FIELD_COMMAND + "-Total".
					jcbmiField.setActionCommand(CommandIds.NEW_FIELD_COMMAND + "-" + jcbmiField.getText());
					jcbmiField.setSelected(ColorUtil.isEqual(formBtn.getToolTipText(), jcbmiField.getText()));
					jcbmiField.addActionListener(formFieldHelper);
					jcbmiField.addActionListener((e) -> toolGroup.setSelected(formBtn.getModel(), true));
					dropdown.add(jcbmiField);
				}
			}
		}
	}

	/**
	 * Creates a plain JButton whose tooltip is centered below the button.
	 */
	public static JButton createButton(String text, Icon icon) {
		return new JButton(text, icon) {
			@Override
			public Point getToolTipLocation(MouseEvent event) {
				return computeTipLocation(this, event, 12);
			}
		};
	}

	/**
	 * Creates a JToggleButton with the same tooltip placement as
	 * {@link #createButton(String, Icon)}.
	 */
	public static JToggleButton createToggleButton(String text, Icon icon) {
		return new JToggleButton(text, icon) {
			@Override
			public Point getToolTipLocation(MouseEvent event) {
				return computeTipLocation(this, event, 12);
			}
		};
	}

	/**
	 * Creates a {@link DropdownButton} configured for a dynamic menu button.
	 */
	private DropdownButton createDropdown(String btnid) {
		BaseIcon icon = MenuBuilder.icons.get(btnid) != null
				? MenuBuilder.icons.get(btnid).copyWithSize(iconSize)
				: null;
		// A large icon from the config wins over the tool icon. With neither present, the button
		// has no icon. Callers reach this only with a non-null menuConfig.
		Icon largeIcon = menuConfig.largeIcons.get(btnid);
		DropdownButton dropBtn = new DropdownButton(largeIcon != null ? largeIcon : icon);
		dropBtn.setToolTipText(MenuBuilder.actionLabels.get(btnid) +
				MenuShortcuts.getShortcutText(btnid));
		dropBtn.setName(btnid);
		return dropBtn;
	}

	/**
	 * Creates a {@link SplitButton} with an initial icon from {@link #menuConfig}.
	 * The caller must still set the action listener and menu builder.
	 */
	private SplitButton createSplitButtonWithIcon(String btnid) {
		BaseIcon icon = MenuBuilder.icons.get(btnid) != null
				? MenuBuilder.icons.get(btnid).copyWithSize(iconSize)
				: null;
		Icon largeIcon = menuConfig.largeIcons.get(btnid);
		return new SplitButton(null, largeIcon != null ? largeIcon : icon);
	}

	/**
	 * Gets a menu-sized icon for a menu item.
	 * Checks {@link DynamicMenuSpec#largeIcons} first, then
	 * {@link MenuBuilder#toolIcons}, then falls back
	 * to null (caller should use a blank-icon placeholder for alignment).
	 */
	private Icon getIcon(String optId) {
		// If largeIcons has the key mapped to null, null is returned without trying toolIcons.
		// Requires menuConfig to be non-null.
		Icon icon = menuConfig.largeIcons.containsKey(optId)
				? menuConfig.largeIcons.get(optId)
				: MenuBuilder.icons.get(optId);
		if (icon == null)
			return null;
		if (icon instanceof BaseIcon) {
			// Tool icons are resized to 16 for menus. Other icon types keep their own size.
			return ((BaseIcon) icon).copyWithSize(16);
		}
		return icon;
	}

	/**
	 * Creates a blank 16px icon for menu item alignment when other items
	 * have icons but this one does not.
	 */
	private static Icon createBlankIcon() {
		// The size is scaled so the placeholder matches the width of real icons on high-DPI
		// screens.
		final int size = ThemeSettings.scale(16);
		return new Icon() {
			@Override
			public void paintIcon(Component c, Graphics g, int x, int y) {
				// intentionally blank
			}

			@Override
			public int getIconWidth() {
				return size;
			}

			@Override
			public int getIconHeight() {
				return size;
			}
		};
	}

	/**
	 * Applies the standard dynamic menu item styling for menus without icons.
	 *
	 * <p>For icon-aware margin calculation, use
	 * {@link #styleMenuItemWithIcon(JMenuItem, boolean)}.</p>
	 */
	static void styleMenuItem(JMenuItem menuItem) {
		styleMenuItemWithIcon(menuItem, false);
	}

	/**
	 * Applies the standard dynamic menu item styling with icon alignment support.
	 *
	 * <p>When {@code hasAnyIcons} is true, items keep the full icon column so
	 * text labels align. When false, the left margin is reduced by the icon
	 * column width, resulting in tighter margins for text-only menus.</p>
	 *
	 * @param menuItem the menu item to style
	 * @param hasAnyIcons true when any sibling item has an icon
	 */
	static void styleMenuItemWithIcon(JMenuItem menuItem, boolean hasAnyIcons) {
		menuItem.setUI(new HighlightMenuItemUI("XodoMenu."));
		if (hasAnyIcons) {
			// Icon row present — items fill the gap, text aligns
			menuItem.setMargin(new Insets(
					ThemeSettings.scale(8),
					ThemeSettings.scale(12),
					ThemeSettings.scale(8),
					ThemeSettings.scale(12)));
		} else {
			// No icon row — items get just enough left padding for text
			Dimension iconSize = UIManager.getDimension("MenuItem.minimumIconSize");
			int taw = iconSize != null ? iconSize.width : 16;
			int gap = taw + menuItem.getIconTextGap();
			menuItem.setMargin(new Insets(
					ThemeSettings.scale(8),
					ThemeSettings.scale(12) - ThemeSettings.scale(gap),
					ThemeSettings.scale(8),
					ThemeSettings.scale(12)));
		}
	}

	/**
	 * Computes tooltip placement for toolbar buttons: directly below the
	 * button, centered horizontally.
	 *
	 * <p>When the text is empty or the component has no tooltip configured, the
	 * method returns {@code null} so Swing falls back to its default location.</p>
	 *
	 * @param component button requesting the tooltip location
	 * @param event mouse event involved, or {@code null}
	 * @param additionalOffset extra pixels between the button and the tooltip;
	 *           negative values count as zero
	 * @return computed location relative to the button, or {@code null}
	 */
	private static Point computeTipLocation(JComponent component, MouseEvent event, int additionalOffset) {
		String tipText = event != null ? component.getToolTipText(event) : component.getToolTipText();
		if (tipText == null || tipText.isEmpty()) {
			return null;
		}

		JToolTip tip = component.createToolTip();
		tip.setTipText(tipText);
		tip.setComponent(component);

		Dimension prefSize = tip.getPreferredSize();

		// Center tooltip horizontally on the button: compute the offset that
		// places the tooltip's midpoint at the button's midpoint. Swing draws
		// the tooltip with its left edge at X, so we shift left by half the
		// width difference.
		int x = (component.getWidth() - prefSize.width) / 2;
		// For example, a 30 px button with offset 12 gives y = 42. An offset of -5 is clamped to
		// 0, giving 30.
		int y = component.getHeight() + Math.max(0, additionalOffset);
		return new Point(x, y);
	}

	/**
	 * Adds a toggle button to the shared button group and syncs its model
	 * with the corresponding entry in the main menu.
	 */
	private void addToGroup(String btnid, AbstractButton button) {
		// Non-toggle ids are neither grouped nor synced here.
		if (MenuBuilder.editModeItems.contains(btnid)) {
			if (toolHost.getButtonModelMap().get(btnid) != null) {
				// The selection is copied before linking so the toolbar starts out matching the
				// menu.
				button.getModel().setSelected(toolHost.getButtonModelMap().get(btnid).isSelected());
				new ButtonModelSync(new Vector<>(
						Arrays.asList(button.getModel(), toolHost.getButtonModelMap().get(btnid))));
			}
			toolGroup.add(button);
		}
	}

	protected MouseAdapter popupListener = new MouseAdapter() {

		@Override
		public void mousePressed(MouseEvent e) {
			// Both press and release are checked because platforms differ on which of the two is
			// the popup trigger.
			if (e.isPopupTrigger()) {
				showPopup(e);
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				showPopup(e);
			}
		}
	};

	private void showPopup(MouseEvent event) {
		((FavoritesPopupMenu) viewer.getDocument().getAnnotationToolbar()).getPopupMenu().setVisible(false);
		((FavoritesPopupMenu) viewer.getDocument().getAnnotationToolbar()).getToolMenu().setVisible(false);

		AbstractButton button = (AbstractButton) event.getSource();
		String curMode = button.getModel().getActionCommand();
		// Every stamp variant maps to one mode, so the properties command becomes
		// "ToolPropertiesRubberStamp". The later contains("Stamp") test then picks the stamp menu.
		if (curMode.contains("Stamp")) {
			curMode = "RubberStamp";
		}

		viewer.getDocument().getAnnotationToolbar().getToolPropertiesButton().setActionCommand("ToolProperties" + curMode);
		viewer.getDocument().getAnnotationToolbar().getStickyButton().setVisible(true);
		viewer.getDocument().getAnnotationToolbar().getStickyButton().setActionCommand("ToolSticky" + curMode);
		viewer.getDocument().getAnnotationToolbar().getStickyButton().setSelected(ViewerController.isToolEnabled(curMode));

		// Content-add tools have no sticky option.
		if (curMode.startsWith("ContentAdd")) {
			viewer.getDocument().getAnnotationToolbar().getStickyButton().setVisible(false);
		}

		if (curMode.contains("Stamp")) {
			JPopupMenu pop = new JPopupMenu();
			pop.add(viewer.getDocument().getAnnotationToolbar().getToolPropertiesButton());
			pop.add(viewer.getDocument().getAnnotationToolbar().getStickyButton());
			// Event coordinates are relative to the button, so the button's position is added to
			// place the menu within the parent.
			pop.show(button.getParent(), button.getX() + event.getX(), button.getY() + event.getY());
		} else if (curMode.contains("ContentAddImage")) {
			JPopupMenu pop = new JPopupMenu();
			pop.add(viewer.getDocument().getAnnotationToolbar().getToolPropertiesButton());
			pop.show(button.getParent(), button.getX() + event.getX(), button.getY() + event.getY());
		} else {
			viewer.getDocument().getAnnotationToolbar().getToolMenu().show(button.getParent(),
					button.getX() + event.getX(), button.getY() + event.getY());
		}
	}

	/**
	 * Synchronizes this toolbar's buttons with corresponding tools in
	 * the document viewer so their selected states stay in sync.
	 *
	 * @param documentViewer the viewer whose tool buttons are synchronized
	 */
	public void syncButtonModels(NotesViewer documentViewer) {
		// Only buttons already cached are linked, so buttons created after this call stay
		// unlinked. Marker is taken from the viewer as a NotesBean, and loupe from its zoom
		// tools.
		SelectToolbar selTools = documentViewer.getSelectToolbar();
		AnnotationToolbar anTools = (AnnotationToolbar) documentViewer.getAnnotationToolbar();
		if (buttons.containsKey("StopSelect"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("StopSelect").getModel(), documentViewer.getStandardToolbar().getHandTool().getModel())));
		if (buttons.containsKey("StartSelect"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("StartSelect").getModel(), documentViewer.getStandardToolbar().getSelectTool().getModel())));
		if (buttons.containsKey("editobjects"))
			new ButtonModelSync(new Vector<>(Arrays.asList(buttons.get("editobjects").getModel(),
					selTools.getEditObjectsButton().getModel())));
		if (buttons.containsKey("snapshot"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("snapshot").getModel(), selTools.getSnapshotButton().getModel())));
		if (buttons.containsKey("TypeWriter"))
			new ButtonModelSync(new Vector<>(Arrays.asList(buttons.get("TypeWriter").getModel(),
					anTools.getTypewriterButton().getModel())));
		if (buttons.containsKey("FreeText"))
			new ButtonModelSync(new Vector<>(Arrays.asList(buttons.get("FreeText").getModel(),
					anTools.getFreeTextButton().getModel())));
		if (buttons.containsKey("Callout"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("Callout").getModel(), anTools.getCalloutButton().getModel())));
		if (buttons.containsKey("Note"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("Note").getModel(), anTools.getNoteButton().getModel())));
		if (buttons.containsKey("Caret"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("Caret").getModel(), anTools.getCaretButton().getModel())));
		if (buttons.containsKey("Highlight"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("Highlight").getModel(), anTools.getHighlightButton().getModel())));
		if (buttons.containsKey("Underline"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("Underline").getModel(), anTools.getUnderlineButton().getModel())));
		if (buttons.containsKey("StrikeOut"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("StrikeOut").getModel(), anTools.getStrikeOutButton().getModel())));

		if (buttons.containsKey("Squiggly"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("Squiggly").getModel(), anTools.getSquigglyButton().getModel())));
		if (buttons.containsKey("StrikeOutTextEdit"))
			new ButtonModelSync(new Vector<>(Arrays.asList(buttons.get("StrikeOutTextEdit").getModel(),
					anTools.getStrikeOutTextEditButton().getModel())));
		if (buttons.containsKey("Circle"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("Circle").getModel(), anTools.getCircleButton().getModel())));
		if (buttons.containsKey("Square"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("Square").getModel(), anTools.getSquareButton().getModel())));
		if (buttons.containsKey("AreaHighlight"))
			new ButtonModelSync(new Vector<>(Arrays.asList(buttons.get("AreaHighlight").getModel(),
					anTools.getAreaHighlightButton().getModel())));
		if (buttons.containsKey("Polyline"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("Polyline").getModel(), anTools.getPolylineButton().getModel())));
		if (buttons.containsKey("Polygon"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("Polygon").getModel(), anTools.getPolygonButton().getModel())));
		if (buttons.containsKey("Cloud"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("Cloud").getModel(), anTools.getCloudButton().getModel())));
		if (buttons.containsKey("Line"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("Line").getModel(), anTools.getLineButton().getModel())));
		if (buttons.containsKey("Arrow"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("Arrow").getModel(), anTools.getArrowToolButton().getModel())));
		if (buttons.containsKey("Pencil"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("Pencil").getModel(), anTools.getPencilButton().getModel())));
		if (buttons.containsKey("Marker"))
			new ButtonModelSync(new Vector<>(Arrays.asList(buttons.get("Marker").getModel(),
					((NotesBean) documentViewer).getMarkerButton().getModel())));
		if (buttons.containsKey("Stamp"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("Stamp").getModel(), anTools.getStampButton().getModel())));
		if (buttons.containsKey("Distance"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("Distance").getModel(), anTools.getDistanceButton().getModel())));
		if (buttons.containsKey("TapeMeasure"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("TapeMeasure").getModel(), anTools.getTapeMeasureButton().getModel())));
		if (buttons.containsKey("Perimeter"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("Perimeter").getModel(), anTools.getPerimeterButton().getModel())));
		if (buttons.containsKey("Area"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("Area").getModel(), anTools.getAreaButton().getModel())));
		if (buttons.containsKey("Link"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("Link").getModel(), anTools.getLinkButton().getModel())));
		if (buttons.containsKey("Sound"))
			new ButtonModelSync(new Vector<>(
					Arrays.asList(buttons.get("Sound").getModel(), anTools.getSoundButton().getModel())));
		if (buttons.containsKey("ContentEdit"))
			new ButtonModelSync(new Vector<>(Arrays.asList(buttons.get("ContentEdit").getModel(),
					anTools.getContentEditButton().getModel())));
		if (buttons.containsKey("Redaction"))
			new ButtonModelSync(new Vector<>(Arrays.asList(buttons.get("Redaction").getModel(),
					anTools.getRedactionButton().getModel())));

		if (buttons.containsKey("loupe"))
			new ButtonModelSync(new Vector<>(Arrays.asList(buttons.get("loupe").getModel(),
					documentViewer.getZoomTools().getLoupeButton().getModel())));
	}

	// ──── Button sizing constants ──────────────────────────────────

	/** Fixed button width */
	public static final int buttonWidth = ThemeSettings.scale(80);
	/** Fixed button height */
	public static final int buttonHeight = ThemeSettings.scale(26);
	/** Padding inside buttons */
	public static final int buttonPadding = ThemeSettings.scale(8);

	/** Icon size for toolbar buttons, 24px scaled for the display. */
	public static int iconSize = CursorIcons.scaleByDpi(24);
}

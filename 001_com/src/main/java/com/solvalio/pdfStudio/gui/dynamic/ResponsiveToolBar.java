/*
 * Builds a row of tab buttons and a card panel of per-tab toolbars from the quick-tool menu model
 * that the viewer returns, and keeps both rows fitting the window. rebuild clears every per-tab
 * map, then creates a button and a card for each tab that has a visible entry and selects the
 * first one. selectTab and showTab switch cards, move the undo/redo panel into the shown card, and
 * enter or leave form editing. On window resize, on maximize or unmaximize, and when the ribbon
 * becomes showing, relayout hides trailing tab buttons behind a "More" toolbar, and relayoutTab
 * hides trailing tool items of the current tab behind a per-tab overflow button. Both passes work
 * like a stack: they hide items from the right end while the row overflows, then restore the most
 * recently hidden item while it still fits.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.formdev.flatlaf.FlatClientProperties;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.gui.ribbon.MenuBuilder;
import com.solvalio.pdfStudio.icons.ChevronDownIcon;
import com.solvalio.pdfStudio.icons.SvgFileIcon;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.ui.ThemeSettings;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

/**
 * This component handles the responsive tabbed toolbar, including tab buttons,
 * panel switching, and overflow management. It builds the tab buttons and card
 * panels from a DynamicMenuSpec, and handles the "More" overflow display and selection.
 */
public class ResponsiveToolBar {

	/**
	 * Must use CardLayout, because showTab casts its layout; each tab card is added under its tab
	 * name.
	 */
	private final JPanel cardPanel;
	/**
	 * Holds the tab buttons with the overflow bar last; its parent must use MigLayout, because
	 * updateColumns casts the parent's layout.
	 */
	private final JPanel tabBarPanel;

	static final Color primaryBackground = ThemeSettings.getColor("Apryse.primaryBackground", Color.white); //$NON-NLS-1$
	static final Color secondaryBackground = ThemeSettings.getColor("Apryse.secondaryBackground", Color.gray); //$NON-NLS-1$
	static final Color primaryFont = ThemeSettings.getColor("Apryse.primaryFont", Color.gray); //$NON-NLS-1$
	static final Color secondaryFont = ThemeSettings.getColor("Apryse.secondaryFont", Color.gray); //$NON-NLS-1$
	static final Color selectedBackground = ThemeSettings.getColor("Apryse.selected", Color.gray); //$NON-NLS-1$
	static final Color selectedFont = ThemeSettings.getColor("Apryse.selectedFont", selectedBackground); //$NON-NLS-1$

	/**
	 * Icons shown on the "show tool labels" context item to mark whether tool labels are on.
	 */
	private static final Icon checkedIcon = new SvgFileIcon("/images/stroke_ic_checkedbox.svg", ThemeSettings.scale(24), true);
	private static final Icon uncheckedIcon = new SvgFileIcon("/images/stroke_ic_checkbox.svg",
			ThemeSettings.scale(24), true);

	private final Map<String, JButton> tabButtons;
	/**
	 * Keeps the tab buttons in model order, so relayout can hide them from the right end;
	 * tabButtons only maps names to buttons.
	 */
	private final ArrayList<JButton> tabButtonList;
	/**
	 * Stack of tab buttons hidden by relayout, with the most recently hidden on top; buttons are
	 * restored in the reverse order of hiding.
	 */
	private final ArrayDeque<JButton> hiddenButtons;
	private final Map<String, JPanel> tabPanels;
	/**
	 * Every ButtonCaption created, including each tab's "More" caption, so updateLabels can switch
	 * the labels of all of them.
	 */
	private final ArrayList<ButtonCaption> toolItems;
	protected final DocumentTabController viewer;
	private final ToolbarBuilder itemFactory;
	/**
	 * Per-tab maps keyed by tab name and filled together in createTabPanel; relayoutTab gives up
	 * if any of them lacks the tab.
	 */
	private final Map<String, JPanel> tabContentPanels;
	private final Map<String, JToolBar> tabToolBars;
	private final Map<String, ArrayList<JComponent>> tabItemLists;
	private final Map<String, OverflowButton> moreItems;
	/**
	 * Caption wrapping the tab's overflow button; it is not part of the item list, and
	 * moveToToolBar adds it to or removes it from the toolbar.
	 */
	private final Map<String, JComponent> moreComponents;
	/**
	 * Per-tab stack of tool items hidden by relayoutTab; populateMenu also reads it to fill that
	 * tab's overflow menu.
	 */
	private final Map<String, ArrayDeque<JComponent>> overflowQueues;
	private final ViewerToolbar ribbonPanel;
	/**
	 * Context popup that holds only the show-labels item; it is created lazily in getPopupMenu.
	 */
	private JPopupMenu overflowMenu;
	private JMenuItem showLabelsItem;
	/**
	 * Minimum distance kept between the right edge of the tab content and the undo/redo panel.
	 */
	private static final int margin = ThemeSettings.scale(35);
	private static final int gap = ThemeSettings.scale(5);
	/**
	 * Used by getLeftBound and getRightBound to keep the centred tab bar clear of the ribbon's
	 * side panels.
	 */
	private static final int baseGap = ThemeSettings.scale(16);
	private static final int edgeInset = ThemeSettings.scale(3);

	/**
	 * Attached to each card, its wrapper and its toolbar; both press and release are checked
	 * because the platform decides which of them is the popup trigger.
	 */
	private final MouseAdapter mouseHandler = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent evt) {
			showPopup(evt);
		}

		@Override
		public void mouseReleased(MouseEvent evt) {
			showPopup(evt);
		}
	};
	/**
	 * Model from the last rebuild; the "More" tab menu and selectTabFor read it, and selectTabFor
	 * does nothing while it is null.
	 */
	private DynamicMenuSpec currentModel;
	private JPopupMenu moreMenu;
	/**
	 * Button of the shown tab; its name identifies the current tab for relayout and for
	 * highlighting in the "More" menu.
	 */
	private JButton selectedButton;

	private static final Border emptyBorder = BorderFactory.createEmptyBorder(ThemeSettings.scale(5), ThemeSettings.scale(10), ThemeSettings.scale(5), ThemeSettings.scale(10));
	/**
	 * The active border draws a scaled 2-pixel bottom line, and the inactive border reserves the
	 * same space empty, so button text does not shift when the selection changes.
	 */
	private static final Border activeBorder = BorderFactory.createCompoundBorder(
		BorderFactory.createMatteBorder(0, 0, ThemeSettings.scale(2), 0, selectedBackground),
		emptyBorder);
	private static final Border inactiveBorder = BorderFactory.createCompoundBorder(
		BorderFactory.createEmptyBorder(0, 0, ThemeSettings.scale(2), 0),
		emptyBorder);

	private JToolBar overflowBar;
	private JButton moreButton;
	/**
	 * Width of the tab bar with every button visible, measured before the overflow bar is added;
	 * updateColumns uses it to decide whether the bar can be centred.
	 */
	private int preferredWidth;

	/**
	 * Registers the resize and window listeners at once; there are no tabs until rebuild is
	 * called.
	 */
	public ResponsiveToolBar(DocumentTabController viewer, JPanel cardPanel,
			JPanel tabBarPanel, ToolbarBuilder itemFactory,
			ViewerToolbar ribbon) {
		this.tabButtons = new HashMap<>();
		this.tabButtonList = new ArrayList<>();
		this.hiddenButtons = new ArrayDeque<>();
		this.tabPanels = new HashMap<>();
		this.toolItems = new ArrayList<>();
		this.tabContentPanels = new HashMap<>();
		this.tabToolBars = new HashMap<>();
		this.tabItemLists = new HashMap<>();
		this.moreItems = new HashMap<>();
		this.moreComponents = new HashMap<>();
		this.overflowQueues = new HashMap<>();
		this.viewer = viewer;
		this.itemFactory = itemFactory;
		this.cardPanel = cardPanel;
		this.tabBarPanel = tabBarPanel;
		this.ribbonPanel = ribbon;

		addListeners();
	}

	/**
	 * Discards all tabs and rebuilds them from a fresh model, so the old buttons, cards and
	 * overflow state are dropped.
	 */
	public void rebuild() {
		tabButtons.clear();
		tabButtonList.clear();
		hiddenButtons.clear();
		tabPanels.clear();
		toolItems.clear();
		tabContentPanels.clear();
		tabToolBars.clear();
		tabItemLists.clear();
		moreItems.clear();
		moreComponents.clear();
		overflowQueues.clear();
		cardPanel.removeAll();
		tabBarPanel.removeAll();

		DynamicMenuSpec mdl = viewer.buildQuickToolMenu();
		this.currentModel = mdl;

		// The builder gets the model before createTabPanel asks it for buttons.
		itemFactory.setMenuConfig(mdl);

		boolean first = true;

		for (String tab : mdl.toggleStates.keySet()) {
			LinkedHashMap<String, Boolean> tabItems = mdl.toggleStates.get(tab);
			// A tab without a visible entry gets neither a button nor a card.
			if (!hasVisibleEntry(tabItems)) {
				continue;
			}
			
			JButton tabButton = createTabButton(tab, mdl);
			tabButtons.put(tab, tabButton);
			tabBarPanel.add(tabButton);
			tabButtonList.add(tabButton);

			JPanel panelTab = createTabPanel(tab, tabItems, mdl);
			tabPanels.put(tab, panelTab);
			cardPanel.add(panelTab, tab);

			// The first built tab is selected, which also places the undo/redo panel in its card
			// and, for the Forms tab, may enter form editing.
			if (first) {
				first = false;
				selectTab(tab);
			}
		}
		
		// Measured before the overflow bar is appended, so the width covers only the tab buttons,
		// which are all visible right after a rebuild.
		preferredWidth = tabBarPanel.getPreferredSize().width;

		// The overflow bar is created once and added again after removeAll, always to the right of
		// the buttons.
		tabBarPanel.add(getOverflowBar());
		cardPanel.revalidate();
		cardPanel.repaint();
		tabBarPanel.revalidate();
		tabBarPanel.repaint();
	}

	/**
	 * Created hidden; relayout shows it only while at least one tab button is hidden.
	 */
	private JToolBar getOverflowBar() {
		if (overflowBar == null) {
			overflowBar = new JToolBar();
			overflowBar.setBackground(primaryBackground);
			overflowBar.setFloatable(false);
			overflowBar.add(getMoreButton());
			overflowBar.setVisible(false);
		}
		return overflowBar;
	}

	/**
	 * On each click the popup is rebuilt from hiddenButtons, with fresh tab buttons that select
	 * their tab and close the menu. Because the stack iterates from its top, tabs A B C D with D
	 * hidden first and then C are listed as C, D.
	 */
	private JButton getMoreButton() {
		if (moreButton == null) {
			moreButton = new JButton(LabelBundle.lookup.getString("More"), new ChevronDownIcon(ThemeSettings.scale(10), 15));
			moreButton.setHorizontalTextPosition(SwingConstants.LEFT);
			moreButton.setIconTextGap((int) (moreButton.getIconTextGap() * 1.5));
			moreButton.setFocusPainted(false);
			moreButton.setForeground(secondaryFont);
			moreButton.setBackground(primaryBackground);

			moreButton.putClientProperty(FlatClientProperties.STYLE, "font: +4"); //$NON-NLS-1$
			moreButton.addActionListener(e -> {
				JPopupMenu menu = getMoreMenu();
				menu.removeAll();

				Iterator<JButton> buttons = hiddenButtons.iterator();
				ActionListener menuHider = ae -> menu.setVisible(false);

				JPanel buttonPanel = new JPanel(new MigLayout("flowy")); //$NON-NLS-1$
				buttonPanel.setBackground(primaryBackground);
				while (buttons.hasNext()) {
					JButton button = buttons.next();
					JButton menuItem = createTabButton(button.getName(), currentModel);
					menuItem.addActionListener(menuHider);
					buttonPanel.add(menuItem);
					
					// Highlights the entry for the shown tab the same way as a selected tab
					// button.
					if (selectedButton != null && ColorUtil.isEqual(selectedButton.getName(), menuItem.getName())) {
						menuItem.setForeground(selectedBackground);
						menuItem.setBorder(activeBorder);
					}
				}
				
				menu.add(buttonPanel);
				menu.show(moreButton, 0, moreButton.getHeight());
			});
		}
		return moreButton;
	}

	private JPopupMenu getMoreMenu() {
		if (moreMenu == null) {
			moreMenu = new JPopupMenu();
			MenuTheme.applyMenuBackground(moreMenu);
		}
		return moreMenu;
	}

	/**
	 * The button's name is the tab name, which selectTab, relayout and the "More" menu use as the
	 * key; an icon is placed to the right of the text.
	 */
	private JButton createTabButton(String tabName, DynamicMenuSpec mdl) {
		JButton btn = new JButton(tabName);
		btn.setName(tabName);
		
		Icon icon = mdl.icons.get(tabName);
		if (icon != null) {
			btn.setIcon(icon);
			btn.setHorizontalTextPosition(SwingConstants.LEFT);
		}

		btn.setFocusPainted(false);

		btn.setBackground(primaryBackground);
		btn.setBorder(inactiveBorder);
		btn.setForeground(secondaryFont);

		btn.putClientProperty(FlatClientProperties.STYLE_CLASS, "toolbarTabButton"); //$NON-NLS-1$
		btn.putClientProperty(FlatClientProperties.STYLE, "font: +4"); //$NON-NLS-1$

		btn.addActionListener(evt -> selectTab(tabName));
		return btn;
	}

	/**
	 * Builds the card: an outer panel centres a wrapper holding an optional leading label, the
	 * toolbar of tool items in model order, an optional all-tools button with a strut, and an
	 * optional purchase button. Only the toolbar items can overflow.
	 */
	private JPanel createTabPanel(String tab,
			LinkedHashMap<String, Boolean> toolItems,
			DynamicMenuSpec mdl) {
		JPanel panel = new JPanel(new MigLayout("fillx, ins " + ThemeSettings.scaledUnit(5) + " 0 " + ThemeSettings.scaledUnit(5) + " 0")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		panel.setBackground(secondaryBackground);

		JPanel wrapper = new JPanel(new MigLayout("ins 0, gapx " + ThemeSettings.scaledUnit(5))); //$NON-NLS-1$
		wrapper.setBackground(secondaryBackground);
		JToolBar tb = new JToolBar();
		tb.setBackground(secondaryBackground);
		tb.setFloatable(false);
		FlowLayout layout = new FlowLayout(FlowLayout.CENTER);
		// Gap in raw pixels, not scaled like the other spacing.
		layout.setHgap(16);
		tb.setLayout(layout);

		panel.addMouseListener(mouseHandler);
		wrapper.addMouseListener(mouseHandler);
		tb.addMouseListener(mouseHandler);

		panel.add(wrapper, "alignx center"); //$NON-NLS-1$

		String lead = mdl.urls.get(tab);
		if (lead != null) {
			JLabel leadingLabel = new JLabel(lead);
			leadingLabel.putClientProperty(FlatClientProperties.STYLE_CLASS, "toolbarLeadingLabel"); //$NON-NLS-1$
			wrapper.add(leadingLabel);
		}

		wrapper.add(tb);

		ArrayList<JComponent> itemList = new ArrayList<>();
		for (String def : toolItems.keySet()) {
			if (!isVisibleFor(toolItems, def)) {
				continue;
			}

			// Items for which the builder returns no button are left out of the toolbar and the
			// item list.
			AbstractButton btn = itemFactory.getButton(def);

			if (btn != null) {
				
				// The large icon replaces the builder's icon only for items that have neither
				// options nor a popup builder.
				if (!mdl.options.containsKey(def) && !mdl.popupBuilders.containsKey(def)) {
					Icon icon = mdl.largeIcons.get(def);
					if (icon != null && btn instanceof AbstractButton) {
						((AbstractButton)btn).setIcon(icon);
					}
				}
				
				if (btn instanceof AbstractButton) {
					ButtonCaption caption = new ButtonCaption((AbstractButton) btn, 
							mdl.descriptions.getOrDefault(def, MenuBuilder.getTitle(def)));

					// The displayed label/tooltip changes with the selection of the button
					if (btn instanceof DropdownCommandButton) {
						((DropdownCommandButton)btn).setSelectionListener(b -> caption.setText(mdl.descriptions.getOrDefault(b.getActionCommand(), 
								MenuBuilder.getTitle(b.getActionCommand())), b.getToolTipText()));
					}
					
					// Starts with the current label setting; later changes come through
					// updateLabels.
					caption.setLabelsVisible(viewer.getDocumentOptions().isShowToolLabels());
					this.toolItems.add(caption);
					tb.add(caption);
					// relayoutTab hides entries of this list from its end, so the last items
					// overflow first.
					itemList.add(caption);
				} else {
					tb.add(btn);
					itemList.add(btn);
				}
			}
		}

		tabContentPanels.put(tab, wrapper);
		tabToolBars.put(tab, tb);
		tabItemLists.put(tab, itemList);
		// Each tab starts with an empty overflow stack.
		overflowQueues.put(tab, new ArrayDeque<>());

		OverflowButton moreButton = new OverflowButton(ToolbarBuilder.iconSize);
		// The overflow menu is filled when it opens, from whatever is hidden at that moment.
		moreButton.setMenuPopulator(menu -> populateMenu(tab, menu));
		moreItems.put(tab, moreButton);

		// The caption is not added to the toolbar here; relayoutTab adds it only while items are
		// hidden.
		ButtonCaption moreCaption = new ButtonCaption(moreButton, LabelBundle.lookup.getString("More"));
		moreCaption.setLabelsVisible(viewer.getDocumentOptions().isShowToolLabels());
		this.toolItems.add(moreCaption);
		moreComponents.put(tab, moreCaption);
		
		AllToolsButton.ToolGroup[] subMenu = mdl.submenus.get(tab);
		if (subMenu != null) {
			wrapper.add(new AllToolsButton(viewer, subMenu));
			wrapper.add(Box.createHorizontalStrut(ThemeSettings.scale(16)));
		}
		
		String purchaseText = mdl.titles.get(tab);
		if (purchaseText != null) {
			wrapper.add(createPurchaseButton(purchaseText));
		}

		return panel;
	}
	
	/**
	 * The action command carries the model's title text, and the viewer handles the click.
	 */
	private JButton createPurchaseButton(String desc) {
		JButton btn = new JButton(LabelBundle.lookup.getString("PurchaseStudio"));
		btn.putClientProperty(FlatClientProperties.STYLE_CLASS, "primaryButton"); //$NON-NLS-1$
		btn.setActionCommand(desc);
		btn.addActionListener(viewer);
		return btn;
	}

	/**
	 * Label visibility changes item widths, so every tab is laid out again after the captions
	 * change.
	 */
	public void updateLabels(boolean showLabels) {
		for (ButtonCaption caption : toolItems) {
			caption.setLabelsVisible(showLabels);
		}
		ribbonPanel.updateUndoRedo(showLabels);
		
		for (JPanel panelTab : tabPanels.values()) {
			panelTab.revalidate();
			panelTab.repaint();
		}
		
		for (String tab : tabPanels.keySet()) {
			relayoutTab(tab);
		}
		
		ribbonPanel.revalidate();
		ribbonPanel.repaint();
	}

	/**
	 * Hides trailing visible items until the content clears the undo/redo panel or the card edge,
	 * then restores hidden items from the stack top while they fit. With items a b c d, hiding d
	 * and then c gives the stack [c, d]; c is restored first, and a restore that overflows is
	 * undone and stops the pass.
	 */
	private void relayoutTab(String tab) {
		JPanel panel = tabPanels.get(tab);
		JPanel wrapper = tabContentPanels.get(tab);
		JToolBar tb = tabToolBars.get(tab);
		ArrayList<JComponent> itemList = tabItemLists.get(tab);
		JComponent more = moreComponents.get(tab);
		ArrayDeque<JComponent> queue = overflowQueues.get(tab);

		if (panel == null || wrapper == null || tb == null || itemList == null || more == null || queue == null) {
			return;
		}
		
		if (itemList.isEmpty()) {
			return;
		}
		
		// Validates first so that the measured widths are current.
		panel.invalidate();
		panel.validate();

    	// Measures in the left-aligned position; the tab is centred only at the end, if its
    	// preferred width fits when centred.
    	setTabAlignment(tab, false);
		
		while (overflows(panel, wrapper)) {

			JComponent toHide = null;

			for (int i = itemList.size() - 1; i >= 0; i--) {
				JComponent c = itemList.get(i);
				if (c.isVisible()) {
					toHide = c;
					break;
				}
			}

			// Every item is already hidden, so the loop stops even if the row still overflows.
			if (toHide == null) {
				break;
			}

			queue.push(toHide);
			toHide.setVisible(false);

			// The "More" caption takes space, so it is placed before measuring again.
			moveToToolBar(tb, more, true);
			
			tb.invalidate();
			panel.validate();
		}

		while (!queue.isEmpty()) {
			JComponent next = queue.peek();
			next.setVisible(true);
			// When the last hidden item comes back, the "More" caption is removed first so its
			// width is free; if the item still overflows, the caption is put back.
			boolean lastItem = queue.size() == 1;
			if (lastItem) {
				moveToToolBar(tb, more, false);
			}
			tb.invalidate();
			panel.validate();

			if (overflows(panel, wrapper)) {
				next.setVisible(false);
				if (lastItem) {
					moveToToolBar(tb, more, true);
				}
				tb.invalidate();
				panel.validate();
				break;
			} else {
				queue.pop();
			}
		}
		
		// Also covers the case where nothing overflowed, so a caption left from earlier is
		// removed.
		if (queue.isEmpty()) {
			moveToToolBar(tb, more, false);
			tb.invalidate();
			panel.validate();
		}

		setTabAlignment(tab, fits(panel, wrapper));
		
		panel.repaint();
	}
	
	/**
	 * Adds the caption at the end of the toolbar, after the items; the parent check means adding
	 * or removing it twice has no extra effect.
	 */
	private void moveToToolBar(JToolBar tb, JComponent more, boolean moveIn) {
		boolean isInChild = more.getParent() == tb;					
		if (moveIn && !isInChild) {
			tb.add(more);
		} else if (!moveIn && isInChild) {
			tb.remove(more);
		}

		more.setVisible(moveIn);
	}

	/**
	 * A card with no width yet has not been laid out, so nothing counts as overflowing. Example:
	 * wrapper at x 100 with width 500 ends at 600; with a margin of 35 and the undo/redo panel at
	 * x 620, 635 > 620, so the row overflows.
	 */
	private boolean overflows(JPanel panel, JPanel wrapper) {
		int width = panel.getWidth();
		if (width <= 0) {
			return false;
		}

		Point pos = SwingUtilities.convertPoint(wrapper, 0, 0, panel);
		int rightEdge = pos.x + wrapper.getWidth();

		JPanel rightPanel = ribbonPanel.getUndoRedoPanel();
		if (rightPanel.getParent() == panel && rightPanel.isVisible()) {
			Point p = SwingUtilities.convertPoint(rightPanel, 0, 0, panel);

			if (rightEdge + margin > p.x) {
				return true;
			}
		} else {
			if (rightEdge > width) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Uses the preferred width as if centred: width 1000 and content 600 give x 200 and a right
	 * edge of 800; with the undo/redo panel at 850, 800 + 35 ≤ 850, so the content fits. A card
	 * with no width yet counts as fitting.
	 */
	private boolean fits(JPanel panel, JPanel wrapper) {
		int width = panel.getWidth();
		if (width <= 0) {
			return true;
		}

		int tabWidth = wrapper.getPreferredSize().width; 
		int center = (width - tabWidth) / 2; 
		int rightEdge = center + tabWidth; 
		
		JPanel rightPanel = ribbonPanel.getUndoRedoPanel();
		if (rightPanel.getParent() == panel && rightPanel.isVisible()) {
			Point p = SwingUtilities.convertPoint(rightPanel, 0, 0, panel);

			if (rightEdge + margin > p.x) {
				return false;
			}
		} else {
			if (rightEdge > width) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Changes the wrapper's constraint only when it differs, which avoids needless validation
	 * passes.
	 */
	private void setTabAlignment(String tab, boolean centered) {
		JPanel panel = tabPanels.get(tab);
		JPanel wrapper = tabContentPanels.get(tab);
		if (panel == null || wrapper == null) {
			return;
		}
		MigLayout layout = (MigLayout) panel.getLayout();
		String constraints = centered ? "alignx center" : "alignx left"; //$NON-NLS-1$ //$NON-NLS-2$
		if (!constraints.equals(layout.getComponentConstraints(wrapper))) {
			layout.setComponentConstraints(wrapper, constraints);
			panel.invalidate();
			panel.validate();
		}
	}

	/**
	 * Iterates from the stack top, so items appear in their original left-to-right order.
	 */
	private void populateMenu(String tab, JPopupMenu menu) {
		ArrayDeque<JComponent> queue = overflowQueues.get(tab);
		if (queue == null) {
			return;
		}

		for (JComponent comp : queue) {
			addMenuEntry(menu, comp);
		}
	}

	/**
	 * Dropdown-style buttons become submenus copied from their current popups, other buttons
	 * become menu items that click the original, and non-buttons are added to the menu as they
	 * are.
	 */
	private void addMenuEntry(JPopupMenu menu, JComponent item) {
		AbstractButton button = unwrapButton(item);
		if (button == null) {
			menu.add(item);
			return;
		}

		String label = item instanceof ButtonCaption ? ((ButtonCaption) item).getText() : null;

		if (button instanceof DropdownCommandButton) {
			DropdownCommandButton dcb = (DropdownCommandButton) button;
			// Refreshed before copying, so the menu reflects the button's current state.
			dcb.refreshMenu();
			addMenuItems(menu, dcb.getPopupMenu());
		} else if (button instanceof SplitButton || button instanceof DropdownButton) {
			JPopupMenu popupMenu;
			Icon icon;
			if (button instanceof DropdownButton) {
				DropdownButton dropdownButton = (DropdownButton)button;
				dropdownButton.rebuildMenu();
				popupMenu = dropdownButton.getPopupMenu();
				icon = dropdownButton.getDropIcon();
			} else {
				SplitButton splitButton = (SplitButton)button;
				splitButton.refreshMenu();
				popupMenu = splitButton.getPopupMenu();
				icon = splitButton.getMainButton().getIcon();
			}
			JMenu subMenu = new JMenu(buttonLabel(button, label));
			subMenu.setUI(new FlatMenuItemUI2("XodoMenu.")); //$NON-NLS-1$
			subMenu.setIcon(icon);
			subMenu.setEnabled(button.isEnabled());
			subMenu.setMargin(new Insets(ThemeSettings.scale(8), ThemeSettings.scale(12), ThemeSettings.scale(8), ThemeSettings.scale(12)));

			if (button instanceof SplitButton) {
				JButton mainButton = ((SplitButton)button).getMainButton();
				// A split button's own action comes first, above a separator, when it has an
				// action command.
				if (mainButton != null && false == ColorUtil.isEmpty(mainButton.getActionCommand())) {
					subMenu.add(createMenuItem(mainButton, label));
					subMenu.addSeparator();
				}
			}
			
			addMenuItems(subMenu.getPopupMenu(), popupMenu);
			menu.add(subMenu);
		} else {
			menu.add(createMenuItem(button, label));
		}
	}

	/**
	 * Copies recursively: nested menus become new menus with the same title, icon, enabled state
	 * and margin. Only menus and buttons are copied; other components, such as separators, are
	 * not.
	 */
	private void addMenuItems(JPopupMenu target, JPopupMenu sourceMenu) {
		if (sourceMenu == null) {
			return;
		}

		for (Component comp : sourceMenu.getComponents()) {
			if (comp instanceof JMenu) {
				JMenu nestedMenu = (JMenu) comp;
				JMenu copiedMenu = new JMenu(menuTitle(nestedMenu));
				copiedMenu.setUI(new FlatMenuItemUI2("XodoMenu.")); //$NON-NLS-1$
				copiedMenu.setIcon(nestedMenu.getIcon());
				copiedMenu.setEnabled(nestedMenu.isEnabled());
				copiedMenu.setMargin(nestedMenu.getMargin());
				addMenuItems(copiedMenu.getPopupMenu(), nestedMenu.getPopupMenu());
				target.add(copiedMenu);
			} else if (comp instanceof AbstractButton) {
				target.add(createMenuItem((AbstractButton) comp));
			}
		}
	}

	private AbstractButton unwrapButton(JComponent comp) {
		if (comp instanceof ButtonCaption) {
			return ((ButtonCaption) comp).getButton();
		}
		if (comp instanceof AbstractButton) {
			return (AbstractButton) comp;
		}
		return null;
	}

	private JMenuItem createMenuItem(AbstractButton button) {
		return createMenuItem(button, null);
	}

	/**
	 * Takes the title, enabled state, selection and command from the button at creation time;
	 * activating the item calls doClick(0) on the original, so the original's listeners run.
	 */
	private JMenuItem createMenuItem(AbstractButton button, String label) {
		String title = buttonLabel(button, label);
		JMenuItem item = new JMenuItem(title, button.getIcon());
		item.setEnabled(button.isEnabled());
		item.setActionCommand(button.getActionCommand());
		ToolbarBuilder.styleMenuItemWithIcon(item, true);
		item.getModel().setSelected(button.getModel().isSelected());
		item.addActionListener(e -> button.doClick(0));
		return item;
	}

	private String menuTitle(AbstractButton button) {
		return buttonLabel(button, null);
	}

	/**
	 * Tries the text, then the name, then the tooltip, then the caller's fallback, and finally
	 * returns the action command.
	 */
	private String buttonLabel(AbstractButton button, String fallback) {
		String text = button.getText();
		if (!ColorUtil.isEmpty(text)) {
			return text;
		}

		String name = button.getName();
		if (!ColorUtil.isEmpty(name)) {
			return name;
		}

		String tooltip = button.getToolTipText();
		if (!ColorUtil.isEmpty(tooltip)) {
			return tooltip;
		}

		if (!ColorUtil.isEmpty(fallback)) {
			return fallback;
		}

		return button.getActionCommand();
	}

	/**
	 * The checkbox icon is set each time the popup opens, so it matches the current option.
	 */
	private void showPopup(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}

		getShowLabelsItem().setIcon(viewer.getDocumentOptions().isShowToolLabels() ? checkedIcon : uncheckedIcon);
		getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
	}

	private JPopupMenu getPopupMenu() {
		if (overflowMenu == null) {
			overflowMenu = new JPopupMenu();
			overflowMenu.add(getShowLabelsItem());
		}
		return overflowMenu;
	}

	private JMenuItem getShowLabelsItem() {
		if (showLabelsItem == null) {
			showLabelsItem = new JMenuItem(LabelBundle.lookup.getString("ShowToolLabels")); //$NON-NLS-1$
			showLabelsItem.addActionListener(ae -> viewer.getDocumentOptions().setToolButtonLabels(!viewer.getDocumentOptions().isShowToolLabels()));
		}
		return showLabelsItem;
	}

	private boolean hasVisibleEntry(LinkedHashMap<String, Boolean> toolItems) {
		for (String item : toolItems.keySet()) {
			if (isVisibleFor(toolItems, item)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The Boolean value itself is never read: outside StudioApp any item with a non-null value is
	 * hidden, and under StudioApp every item is shown.
	 */
	private boolean isVisibleFor(LinkedHashMap<String, Boolean> toolItems, String menuItem) {
		if (!(viewer.getSettingsStore() instanceof StudioApp) && toolItems.get(menuItem) != null) {
			return false;
		}
		return true;
	}

	/**
	 * Selects the first tab, in model order, that lists the item as visible; such a tab always has
	 * a visible entry and therefore a button.
	 */
	public void selectTabFor(String menuItem) {
		if (currentModel == null)
			return;

		for (Map.Entry<String, LinkedHashMap<String, Boolean>> entry : currentModel.toggleStates.entrySet()) {
			LinkedHashMap<String, Boolean> items = entry.getValue();
			if (items.containsKey(menuItem) && isVisibleFor(items, menuItem)) {
				selectTab(entry.getKey());
				return;
			}
		}
	}

	private void selectTab(String tab) {
		// Check if this is the Forms tab before switching
		boolean switchingToForms = isFormsTab(tab);
		boolean switchingFromForms = false;
		// The previous tab is read before showTab replaces selectedButton.
		String previousTab = selectedButton != null ? selectedButton.getName() : null;
		if (previousTab != null && isFormsTab(previousTab)) {
			switchingFromForms = !switchingToForms; // Only switching from forms if not switching to forms
		}
		
		// Always show the tab, but validate if we're switching to forms tab
		showTab(tab);
		
		// If switching to Forms tab, enter form editing mode
		if (switchingToForms && viewer instanceof DocumentActions) {
			DocumentActions docActions = (DocumentActions) viewer;
			// Only enter form editing mode if a document is selected
			if (!ComponentUtils.isNull(docActions.getDocument())) {
				// Try to enter form editing mode
				if (!docActions.enterFormEditing()) {
					// Entering failed: revert to previous tab
					if (previousTab != null) {
						// If entering form editing fails, the previous tab is shown again; with no
						// previous tab, the Forms tab stays shown. The return skips the exit step.
						showTab(previousTab);
					}
					return;
				}
			}
		}
		
		// If switching from Forms tab to another tab, exit form designer mode
		if (switchingFromForms && viewer instanceof DocumentActions) {
			DocumentActions docActions = (DocumentActions) viewer;
			if (!ComponentUtils.isNull(docActions.getDocument())) {
				docActions.exitFormEditing();
			}
		}
	}
	
	private void showTab(String tab) {
		((CardLayout) cardPanel.getLayout()).show(cardPanel, tab);
		
		// Resets every button first, so exactly the new tab's button is highlighted.
		tabButtons.forEach((t, b) -> {
			b.setBorder(inactiveBorder);
			b.setForeground(secondaryFont);
		});

		selectedButton = tabButtons.get(tab);

		if (selectedButton != null) {
			selectedButton.setForeground(selectedFont);
			selectedButton.setBorder(activeBorder);
		}
		
		JPanel panel = tabPanels.get(tab);
		if (panel != null) {
			JPanel rightPanel = ribbonPanel.getUndoRedoPanel();
			// A component can have only one parent, so the undo/redo panel is moved into the shown
			// card and pinned to its right edge, vertically centred.
			if (rightPanel.getParent() != panel) {
				panel.add(rightPanel, "pos 1.0al 0.5al"); //$NON-NLS-1$
			}
		}
		
		// Re-runs overflow for the new tab, whose width may have changed while it was hidden.
		relayoutTab(tab);
		
		cardPanel.revalidate();
		cardPanel.repaint();
	}

	/**
	 * Checks if the given tab name corresponds to the Forms tab.
	 * 
	 * @param tabName The tab name to check
	 * @return true if this is the Forms tab, false otherwise
	 */
	private boolean isFormsTab(String tabName) {
		String formsTabName = LabelBundle.lookup.getString("Forms");
		return ColorUtil.isEqual(tabName, formsTabName);
	}

	/**
	 * The window's resize events, its maximize and unmaximize changes, the ribbon's resizes and
	 * the ribbon becoming showing all lead to relayout.
	 */
	private void addListeners() {
		viewer.getAppSettings().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				relayout(e);
			}
		});
		
		viewer.getAppSettings().addWindowStateListener(new WindowStateListener() {
			@Override
			public void windowStateChanged(WindowEvent evt) {
				// Only a change of the MAXIMIZED_BOTH bits counts; for example, an old state of
				// NORMAL and a new state of MAXIMIZED_BOTH is a maximize, while iconify alone is
				// ignored.
				boolean maximize = (evt.getOldState() & Frame.MAXIMIZED_BOTH) == 0 && (evt.getNewState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
				boolean unmaximize = (evt.getOldState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH && (evt.getNewState() & Frame.MAXIMIZED_BOTH) == 0;
				if (maximize || unmaximize) {
					relayout(evt);
				}
			}
		});

		ribbonPanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				relayout(e);
			}
		});
		
		ribbonPanel.addHierarchyListener(evt -> {
			if ((evt.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && ribbonPanel.isShowing()) {
				// Deferred so that relayout runs after the now-showing hierarchy has been laid
				// out.
				SwingUtilities.invokeLater(() -> relayout(null));
			}
		});		
	}

	/**
	 * Settles the column mode, switches the ribbon to compact mode when its preferred width
	 * exceeds the window, hides trailing tab buttons while needed, restores them while they fit,
	 * leaves compact mode when there is room, and finally lays out the current tab.
	 */
	private void relayout(ComponentEvent evt) {
		Container parentContainer = tabBarPanel.getParent();

		tabBarPanel.invalidate();
 		ribbonPanel.validate();

		updateColumns();
		
		if (!ribbonPanel.isCompactMode() && ribbonPanel.getPreferredSize().width > viewer.getAppSettings().getWidth()) {
			ribbonPanel.setCompactMode(true);
			tabBarPanel.invalidate();
			parentContainer.validate();
		}
		
		
		while (needsOverflow()) {
			JButton target = null;
			for (int i = tabButtonList.size() - 1; i >= 0; i--) {
				JButton b = tabButtonList.get(i);
				if (b.isVisible()) {
					target = b;
					break;
				}
			}

			if (target == null) {
				break;
			}

			hiddenButtons.push(target);
			target.setVisible(false);
			
			getOverflowBar().setVisible(true);
			tabBarPanel.invalidate();
			parentContainer.validate();
		}

		
		while (!hiddenButtons.isEmpty()) {
			JButton next = hiddenButtons.peek();

			// When the last hidden button comes back, the overflow bar is hidden first so its
			// width is free; if the row then overflows, the bar is shown again.
			boolean lastItem = hiddenButtons.size() == 1 && getOverflowBar().isVisible();
			if (lastItem) {
				getOverflowBar().setVisible(false);
			}

			next.setVisible(true);
			tabBarPanel.invalidate();
			parentContainer.validate();

			if (needsOverflow()) {
				next.setVisible(false);
				if (lastItem) {
					getOverflowBar().setVisible(true);
				}
				tabBarPanel.invalidate();
				parentContainer.validate();
				break;
			} else {
				hiddenButtons.pop();
			}
		}
		
		if (hiddenButtons.isEmpty()) {
			getOverflowBar().setVisible(false);
			
			if (ribbonPanel.isCompactMode()) {
				// Compact mode is left only if the preferred width plus both zoom buttons, a
				// scaled 2 pixels and a scaled 20 pixels still fits the window.
				int panelWidth = ribbonPanel.getZoomInButton().getPreferredSize().width + ribbonPanel.getZoomOutButton().getPreferredSize().width;
				panelWidth += ThemeSettings.scale(2);
				if (ribbonPanel.getPreferredSize().width  + panelWidth + ThemeSettings.scale(20) <=  viewer.getAppSettings().getWidth()) {
					ribbonPanel.setCompactMode(false);
					tabBarPanel.invalidate();
					parentContainer.validate();
				}
				
			}
		}
		
		updateColumns();
		tabBarPanel.invalidate();
		parentContainer.validate();
		tabBarPanel.repaint();
		
		if (selectedButton != null) {
			relayoutTab(selectedButton.getName());
		}
	}
	
	/**
	 * When the full tab bar fits centred and the ribbon is not compact, the bar is pinned at the
	 * horizontal centre and the columns are cleared; otherwise it flows in "[][]push[]" columns. A
	 * component constraint on the bar marks the pinned mode.
	 */
	private void updateColumns() {
		MigLayout layout = (MigLayout) tabBarPanel.getParent().getLayout();
		Container parentContainer = tabBarPanel.getParent();
		
		boolean fixed = layout.getComponentConstraints(tabBarPanel) != null;
		
		boolean fits = !ribbonPanel.isCompactMode() && fitsCentered(preferredWidth);
		if (!fits) {
			if (fixed) {
				layout.setColumnConstraints("[][]push[]"); //$NON-NLS-1$
				layout.setComponentConstraints(tabBarPanel, null);
				parentContainer.invalidate();
				parentContainer.validate();
			}
		} else {
			if (layout.getColumnConstraints() != null) {
				layout.setColumnConstraints(null);
				layout.setComponentConstraints(tabBarPanel, "pos 0.5al " + ThemeSettings.scaledUnit(9)); //$NON-NLS-1$
				parentContainer.invalidate();
				parentContainer.validate();
			}
		}
	}
	
	/**
	 * Example at scale 1: an available width of 1200 and a panel of 400 give x 400 and a right
	 * edge of 800; the panel fits if 400 ≥ 16 + left + 5 and 800 ≤ 1200 − 3 − right − 5.
	 */
	private boolean fitsCentered(int panelWidth) {
		int availableWidth = getAvailableWidth();

		if (availableWidth <= 0) {
			return true;
		}

		int panelX = (availableWidth - panelWidth) / 2;

		int rightLimit = panelX + panelWidth;

		int leftBound = getLeftBound();
		int rightBound = getRightBound();

		return panelX >= leftBound && rightLimit <= rightBound;

	}
	
	private int getAvailableWidth() {
		return ribbonPanel.getWidth();
	}
	
	private int getLeftBound() {
		JPanel left = ribbonPanel.getLeftPanel();
		return baseGap + left.getPreferredSize().width + gap;
	}

	private int getRightBound() {
		JPanel right = ribbonPanel.getRightPanel();
		return getAvailableWidth() - edgeInset - right.getPreferredSize().width - gap;
	}
	
	/**
	 * Overflow is needed when the right panel is pushed past the ribbon's edge minus the inset, or
	 * when the tab bar's right edge plus the gap runs into the right panel. A ribbon that has no
	 * width yet never overflows.
	 */
	private boolean needsOverflow() {
        int availableWidth = getAvailableWidth();
        if (availableWidth <= 0) {
            return false;
        }

		JPanel right = ribbonPanel.getRightPanel();

		Point rightPos = SwingUtilities.convertPoint(right, 0, 0, ribbonPanel);
        if (rightPos.x + right.getWidth() > availableWidth - edgeInset) {
            return true;
        }

		Point tabPos = SwingUtilities.convertPoint(tabBarPanel, 0, 0, ribbonPanel);

        return tabPos.x + tabBarPanel.getWidth() + gap > rightPos.x;
    }
}

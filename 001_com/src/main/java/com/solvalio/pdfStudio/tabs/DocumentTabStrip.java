/*
 * Draws a custom horizontal strip of tabs for a DocumentTabbedPane and rebuilds one TabButton per
 * titled tab whenever the pane's tabs, selection, titles, icons or enabled states change. The
 * buttons sit in a gapless FlowLayout bar inside a scroll pane with no scrollbars. A
 * TabNavigationPanel on the right scrolls that bar, and mouse-wheel events over the strip feed the
 * same scroll call. Dragging a tab reorders the pane, either one tab through moveTab or a marked
 * group through dropTabs. A drag that leaves the strip is handed to a TabDragHandler, which can
 * move the tabs into another live strip found through a static weak registry. The flags
 * refreshing, reordering, dragging and pressedTab stop rebuildTabs from re-entering itself, or
 * from discarding the button under the mouse, while these steps run.
 */
package com.solvalio.pdfStudio.tabs;

import com.solvalio.notes.NotesViewer;
import com.solvalio.viewer.StudioViewer;
import com.solvalio.viewer.toolbar.ViewerActions;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.gui.ActionDialog;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.WeakHashMap;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class DocumentTabStrip extends JPanel {
	private final DocumentTabbedPane tabbedPane;
	private final JPanel tabBar;
	private final JScrollPane scrollPane;
	private final JPanel tabArea;
	private final TabNavigationPanel overflowControl;
	private Action closeAction;
	private JPopupMenu popupMenu;
	/**
	 * Set while rebuildTabs runs, so change events fired by its own work return at once instead of
	 * recursing.
	 */
	private boolean refreshing = false;
	/**
	 * Content component of the tab under a plain left press. rebuildTabs compares it by identity
	 * to find which pane tab the reused pressed button now belongs to.
	 */
	private Component pressedComponent;
	/**
	 * Button that received the current press. rebuildTabs keeps it in the bar rather than
	 * replacing it, so its drag state survives each rebuild.
	 */
	private TabButton pressedTab;
	/**
	 * True from the moment a press moves past the drag threshold until release. It turns on the
	 * accented overlay and the move cursor and stops rebuildTabs from auto-scrolling.
	 */
	private boolean dragging = false;
	/**
	 * True while dropTabs applies a batch of moveTab calls, so the pane events each insertTab
	 * fires do not rebuild the strip halfway through the batch.
	 */
	private boolean reordering = false;

	/**
	 * Every constructed strip, kept for findStripAt to locate drop targets in other windows. Weak
	 * keys let a strip be collected once nothing else holds it. Iteration must lock the map, which
	 * findStripAt does.
	 */
	private static final Map<DocumentTabStrip, Boolean> instances = Collections.synchronizedMap(new WeakHashMap<>());

	static Color dividerColor() {
		return ThemeSettings.getColor("DocumentTabStrip.dividerColor", new Color(0xCF, 0xD4, 0xDA));
	}

	/**
	 * When null, drags stay inside this strip: forwardDrag, endForwardDrag and finishDrag all
	 * return early.
	 */
	private TabDragHandler listener;
	/**
	 * True after forwardDrag has reached the listener, so endForwardDrag notifies it once per
	 * excursion outside the strip.
	 */
	private boolean forwarded = false;

	/**
	 * Builds the nesting tabBar -> scrollPane -> tabArea (with overflowControl to the east) ->
	 * this. It then hooks the pane's events, paints the initial tabs, and registers the strip for
	 * cross-window drops last.
	 */
	public DocumentTabStrip(DocumentTabbedPane tabbedPane) {
		this.tabbedPane = tabbedPane;

		// Create horizontal tab bar
		tabBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)); // No gaps between tabs
		tabBar.setOpaque(false);

		// Both scrollbars are hidden; scrolling goes through overflowControl.scroll.
		scrollPane = new JScrollPane(tabBar, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);

		// Overflow control - right of the scrolling tabs
		overflowControl = new TabNavigationPanel(tabbedPane, scrollPane, tabBar);

		JPanel tabAreaPanel = new JPanel(new BorderLayout());
		this.tabArea = tabAreaPanel;
		tabAreaPanel.setOpaque(false);
		tabAreaPanel.add(scrollPane, BorderLayout.CENTER);
		tabAreaPanel.add(overflowControl, BorderLayout.EAST);
		// Overflow controls depend on the available width, so every resize recomputes whether they
		// are needed.
		tabAreaPanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				updateOverflowLayout();
			}
		});

		setLayout(new BorderLayout());
		add(tabAreaPanel, BorderLayout.CENTER);

		// Listen for tab changes
		tabbedPane.addChangeListener(e -> rebuildTabs());
		tabbedPane.addContainerListener(new ContainerAdapter() {
			@Override
			public void componentAdded(ContainerEvent e) {
				rebuildTabs();
			}

			@Override
			public void componentRemoved(ContainerEvent e) {
				rebuildTabs();
			}
		});

		// Listen for title/icon/enabled changes
		tabbedPane.addPropertyChangeListener("indexForTitle", e -> rebuildTabs());
		tabbedPane.addPropertyChangeListener("indexForIcon", e -> rebuildTabs());
		tabbedPane.addPropertyChangeListener("indexForEnabled", e -> rebuildTabs());
		// Hiding bypasses rebuildTabs. Showing again rebuilds, which restores the scroll pane only
		// if at least one tab has a title.
		tabbedPane.addPropertyChangeListener("showTabArea", e -> {
			if (Boolean.TRUE.equals(e.getNewValue())) {
				rebuildTabs();
			} else {
				scrollPane.setVisible(false);
				overflowControl.setVisible(false);
			}
		});

		applyColors();
		rebuildTabs();
		addWheelScrolling();
		instances.put(this, Boolean.TRUE);
	}

	/**
	 * Each wheel notch scrolls by 30 scaled pixels, so a rotation of 2 at scale 1 passes 60 to
	 * overflowControl.scroll.
	 */
	private void addWheelScrolling() {
		MouseWheelListener wheelScroller = new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				overflowControl.scroll(e.getWheelRotation() * ThemeSettings.scale(30));
			}
		};
		addMouseWheelListener(wheelScroller);
		scrollPane.addMouseWheelListener(wheelScroller);
		tabBar.addMouseWheelListener(wheelScroller);
	}

	/**
	 * The close button is created only when a TabButton is built, so the buttons are rebuilt to
	 * add or drop it.
	 */
	public void setCloseAction(Action closeAction) {
		this.closeAction = closeAction;
		rebuildTabs();
	}

	public void setPopupMenu(JPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}

	public void setListener(TabDragHandler listener) {
		this.listener = listener;
	}

	/**
	 * Replaces any existing west component, and passing null just clears it. The component is
	 * wrapped so updateBorders can put a divider on the wrapper without touching the caller's own
	 * border.
	 */
	public void setLeftComponent(Component component) {
		BorderLayout layout = (BorderLayout) getLayout();
		Component existing = layout.getLayoutComponent(BorderLayout.WEST);
		if (existing != null) {
			remove(existing);
		}
		if (component != null) {
			JPanel leftWrapper = new JPanel(new BorderLayout());
			leftWrapper.setOpaque(false);
			leftWrapper.add(component, BorderLayout.CENTER);
			add(leftWrapper, BorderLayout.WEST);
			updateBorders();
		}
		revalidate();
		repaint();
	}

	/**
	 * Unlike the left component, this one is added without a wrapper or a divider border.
	 */
	public void setRightComponent(Component component) {
		BorderLayout layout = (BorderLayout) getLayout();
		Component existing = layout.getLayoutComponent(BorderLayout.EAST);
		if (existing != null) {
			remove(existing);
		}
		if (component != null) {
			add(component, BorderLayout.EAST);
		}
		revalidate();
		repaint();
	}

	/**
	 * The background falls back through two theme keys and then to white. It is reapplied on every
	 * rebuild, so theme changes take effect on the next rebuild.
	 */
	private void applyColors() {
		Color bgColor = ThemeSettings.getColor("DocumentTabStrip.tabAreaBackground",
				ThemeSettings.getColor("Apryse.primaryBackground", Color.white));
		setBackground(bgColor);
		tabBar.setBackground(bgColor);
		updateBorders();
	}

	/**
	 * At scale 1 this gives a 1-pixel line above the strip, one below the tabs, and one on the
	 * right of the left component's wrapper.
	 */
	private void updateBorders() {
		// Top divider, unless the theme hides it
		int thick = ThemeSettings.isTopBorderHidden() ? 0 : ThemeSettings.scale(1);
		setBorder(thick > 0
				? BorderFactory.createMatteBorder(thick, 0, 0, 0, dividerColor())
				: null);
		// Divider just below the tabs (between tabs and content).
		tabArea.setBorder(BorderFactory.createMatteBorder(0, 0, ThemeSettings.scale(1), 0,
				dividerColor()));
		Component west = ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.WEST);
		if (west instanceof JComponent) {
			((JComponent) west).setBorder(BorderFactory.createMatteBorder(0, 0, 0, ThemeSettings.scale(1),
					dividerColor()));
		}
	}

	/**
	 * Re-entrant calls, and calls made during a batch reorder, are dropped. Every button except
	 * the pressed one is removed, then the pane's tabs are walked in order. Each titled tab gets a
	 * button at the position equal to the number of titled tabs before it, so a bar position is a
	 * visible index rather than a pane index.
	 */
	public void rebuildTabs() {
		if (refreshing || reordering) {
			return;
		}
		refreshing = true;
		try {
			applyColors();

			TabButton currentPressedTab = pressedTab;

			// The pressed button stays in the bar so its listener state (pressPoint, dragStarted,
			// dragGroup) outlives the rebuild. A fresh button would lose that state mid-drag.
			for (Component comp : tabBar.getComponents()) {
				if (comp != currentPressedTab) {
					tabBar.remove(comp);
				}
			}

			int tabCount = tabbedPane.getTabCount();
			int selectedIndex = tabbedPane.getSelectedIndex();
			int visiblePosition = 0;

			for (int i = 0; i < tabCount; i++) {
				String title = tabbedPane.getTitleAt(i);
				if (title == null || title.isEmpty()) {
					continue; // Skip invisible tabs
				}

				// Identity match finds where the pressed tab now sits after moves made during the
				// drag.
				boolean isPressed = pressedComponent != null && tabbedPane.getComponentAt(i) == pressedComponent;

				// Reuse the pressed tab instead of recreating it
				// Only apply accented (blue) styling during drag gesture, not when selecting via ctrl+click
				boolean isMultiSelected = dragging && isPressed;
				if (isPressed && currentPressedTab != null) {
					// Reposition the pressed tab and update its state
					tabBar.setComponentZOrder(currentPressedTab, visiblePosition);
					// isMarked fills the multiSelected slot and isMultiSelected fills the accented
					// slot, which matches the TabButton constructor's parameter order.
					currentPressedTab.updateState(i == selectedIndex, tabbedPane.isMarked(i), isMultiSelected);
				} else {
					TabButton tabBtn = new TabButton(i, title, i == selectedIndex, tabbedPane.isMarked(i),
							isMultiSelected);
					tabBar.add(tabBtn, visiblePosition);
				}
				visiblePosition++;
			}

			// Visibility - hide scrollpane when no visible tabs
			int visibleCount = tabBar.getComponentCount();
			scrollPane.setVisible(visibleCount > 0);

			tabBar.revalidate();
			tabBar.repaint();

			// Scroll selected tab into view, but not while dragging
			if (!dragging) {
				scrollToSelected();
			}
			updateOverflowLayout();
		} finally {
			refreshing = false;
		}
	}

	/**
	 * Deferred so the bar has been laid out before bounds are read. Buttons are matched on their
	 * stored pane index, because bar positions skip untitled tabs. The index is rechecked because
	 * tabs may have been removed in the meantime.
	 */
	private void scrollToSelected() {
		int selected = tabbedPane.getSelectedIndex();
		if (selected < 0) {
			return;
		}
		// Use invokeLater to ensure layout is complete before scrolling
		SwingUtilities.invokeLater(() -> {
			// Validate selected is still valid (tabs may have changed)
			if (selected < tabbedPane.getTabCount()) {
				for (Component comp : tabBar.getComponents()) {
					if (comp instanceof TabButton && ((TabButton) comp).index == selected) {
						tabBar.scrollRectToVisible(comp.getBounds());
						break;
					}
				}
			}
			updateOverflowLayout();
		});
	}

	/**
	 * Does nothing while the scroll pane is hidden. Before the first layout, when the width is
	 * still 0, it retries once after pending events have run.
	 */
	private void updateOverflowLayout() {
		if (!scrollPane.isVisible()) {
			return;
		}
		int width = tabArea.getWidth();
		if (width <= 0) {
			SwingUtilities.invokeLater(() -> {
				if (scrollPane.isVisible() && tabArea.getWidth() > 0) {
					overflowControl.updateVisibility(tabArea.getWidth());
				}
			});
			return;
		}
		overflowControl.updateVisibility(width);
	}

	/**
	 * Moves the tab's component from pane index from to pane index to by inserting it again with
	 * its title, icon and tip. A move to the right passes to+1 because the old tab is taken out
	 * first: from 1 to 3 inserts at 4, which becomes 3 once index 1 is removed. The enabled flag
	 * and the selected component are restored afterwards. Out-of-range or equal indices do
	 * nothing.
	 */
	private void moveTab(int from, int to) {
		if (from == to || from < 0 || to < 0 || from >= tabbedPane.getTabCount() || to >= tabbedPane.getTabCount()) {
			return;
		}
		Component selected = tabbedPane.getSelectedComponent();
		Component component = tabbedPane.getComponentAt(from);
		String title = tabbedPane.getTitleAt(from);
		javax.swing.Icon icon = tabbedPane.getIconAt(from);
		String tip = tabbedPane.getToolTipTextAt(from);
		boolean enabled = tabbedPane.isEnabledAt(from);

		int adjustedTo = to > from ? to + 1 : to;
		tabbedPane.insertTab(title, icon, component, tip, adjustedTo);
		int newIndex = tabbedPane.indexOfComponent(component);
		if (newIndex >= 0) {
			tabbedPane.setEnabledAt(newIndex, enabled);
		}

		// Restore selection to keep same component selected
		if (selected != null) {
			tabbedPane.setSelectedComponent(selected);
		}
	}

	/**
	 * Pane order, untitled tabs included.
	 */
	private List<Component> tabComponents() {
		int tabCount = tabbedPane.getTabCount();
		List<Component> result = new ArrayList<>(tabCount);
		for (int i = 0; i < tabCount; i++) {
			result.add(tabbedPane.getComponentAt(i));
		}
		return result;
	}

	/**
	 * Only tabs with a non-empty title; these are the ones that have buttons in the bar.
	 */
	private Set<Component> visibleTabComponents() {
		int tabCount = tabbedPane.getTabCount();
		Set<Component> result = new HashSet<>(Math.max(4, tabCount * 2));
		for (int i = 0; i < tabCount; i++) {
			String title = tabbedPane.getTitleAt(i);
			if (title != null && !title.isEmpty()) {
				result.add(tabbedPane.getComponentAt(i));
			}
		}
		return result;
	}

	/**
	 * Moves a marked group as one block to the drop point. It does nothing unless at least two of
	 * the given components are still in the pane. It applies the minimal list of moves with
	 * rebuilds suppressed, then re-marks the group at its new indices and rebuilds once.
	 */
	private void dropTabs(List<Component> movingComponents, Point screenPoint) {
		// Bounds must be current, since this can run straight after a rebuild in the same drag
		// event.
		tabBar.validate();

		Point dropPoint = new Point(screenPoint);
		SwingUtilities.convertPointFromScreen(dropPoint, tabBar);

		List<Component> allTabs = tabComponents();
		List<Component> presentTabs = ListUtils.intersect(allTabs, movingComponents);
		if (presentTabs.size() < 2) {
			return;
		}
		Set<Component> moving = new HashSet<>(presentTabs);

		// Determine visible tab positions (tabs with a title)
		Set<Component> visibleTabs = visibleTabComponents();
		List<Component> visibleTabsOrder = new ArrayList<>(allTabs.size());
		for (Component comp : allTabs) {
			if (visibleTabs.contains(comp)) {
				visibleTabsOrder.add(comp);
			}
		}

		// Map drop point to a visible insertion index by scanning tab bar components
		Component[] tabBarComps = tabBar.getComponents();
		int visibleInsertIndex = 0;
		int max = Math.min(visibleTabsOrder.size(), tabBarComps.length);
		for (int i = 0; i < max; i++) {
			Component tabComp = visibleTabsOrder.get(i);
			if (moving.contains(tabComp)) {
				continue;
			}
			Rectangle bounds = tabBarComps[i].getBounds();
			if (dropPoint.x > bounds.x + bounds.width / 2) {
				visibleInsertIndex++;
			}
		}

		// Build ordering after removing moved tabs, then insert group at computed position
		List<Component> withoutMoving = ListUtils.subtract(allTabs, presentTabs);
		// Defaults to the end, so a drop past every remaining visible tab appends the group after
		// any trailing untitled tabs.
		int insertionIndex = withoutMoving.size();
		int visibleCount = 0;
		// Converts the visible index to a full index by counting titled tabs. For withoutMoving
		// [A, x(untitled), B, C] and visibleInsertIndex 2, the count reaches 2 at i=3, so the
		// group goes just before C.
		for (int i = 0; i < withoutMoving.size(); i++) {
			if (visibleCount == visibleInsertIndex) {
				insertionIndex = i;
				break;
			}
			Component comp = withoutMoving.get(i);
			if (visibleTabs.contains(comp)) {
				visibleCount++;
			}
		}

		// Build full target order (including invisible tabs)
		List<Component> targetAll = ListUtils.moveGroupToIndex(allTabs, presentTabs, insertionIndex);
		List<int[]> moves = ListUtils.computeMoves(allTabs, targetAll);
		if (moves.isEmpty()) {
			return;
		}

		// Apply moves without rebuilding the strip after each one
		reordering = true;
		try {
			for (int[] move : moves) {
				moveTab(move[0], move[1]);
			}
		} finally {
			reordering = false;
		}

		// Restore selection to moved tabs
		SortedSet<Integer> selection = tabbedPane.getMarkedTabs();
		selection.clear();
		for (Component comp : presentTabs) {
			int idx = tabbedPane.indexOfComponent(comp);
			if (idx >= 0) {
				selection.add(idx);
			}
		}
		rebuildTabs();
	}

	/**
	 * Counts the buttons, other than exclude, whose midpoint lies left of the point, which gives a
	 * visible insertion position. With 220-pixel tabs at x 0, 220 and 440, a point at x=300 passes
	 * only the first midpoint (110) and returns 1.
	 */
	private int dropIndex(Point screenPoint, Component exclude) {
		tabBar.validate();
		Point dropPoint = new Point(screenPoint);
		SwingUtilities.convertPointFromScreen(dropPoint, tabBar);
		int insertIndex = 0;
		for (Component comp : tabBar.getComponents()) {
			if (!(comp instanceof TabButton) || comp == exclude) {
				continue;
			}
			Rectangle bounds = comp.getBounds();
			if (dropPoint.x > bounds.x + bounds.width / 2) {
				insertIndex++;
			}
		}
		return insertIndex;
	}

	/**
	 * Maps a visible position to a pane index by skipping untitled tabs. With titles [A, "", B],
	 * visible index 1 maps to 2. Beyond the last titled tab it returns the tab count when
	 * clamping, otherwise -1.
	 */
	private int visibleToTabIndex(int visibleIndex, boolean clampToEnd) {
		int visiblePos = 0;
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			String title = tabbedPane.getTitleAt(i);
			if (title == null || title.isEmpty()) {
				continue;
			}
			if (visiblePos == visibleIndex) {
				return i;
			}
			visiblePos++;
		}
		return clampToEnd ? tabbedPane.getTabCount() : -1;
	}

	/** Index at the given screen point in this strip's tab coordinates. */
	public int tabIndexAt(Point screenPoint) {
		return visibleToTabIndex(dropIndex(screenPoint, null), true);
	}

	/**
	 * Only the strip's own bounds are tested, and a strip that is not showing never contains a
	 * point.
	 */
	private boolean containsPoint(Point screenPoint) {
		if (!isShowing()) {
			return false;
		}
		Point local = new Point(screenPoint);
		SwingUtilities.convertPointFromScreen(local, this);
		return local.x >= 0 && local.y >= 0 && local.x < getWidth() && local.y < getHeight();
	}

	/**
	 * Returns another strip whose visible area contains {@code screenPoint}, or {@code null} if the
	 * point is inside {@code exclude}'s own window or no other strip contains it.
	 */
	private static DocumentTabStrip findStripAt(Point screenPoint, DocumentTabStrip exclude) {
		Window ownWindow = SwingUtilities.getWindowAncestor(exclude);
		if (ownWindow != null && ownWindow.isShowing() && ownWindow.getBounds().contains(screenPoint)) {
			return null;
		}
		List<DocumentTabStrip> candidates;
		synchronized (instances) {
			candidates = new ArrayList<>(instances.keySet());
		}
		for (DocumentTabStrip strip : candidates) {
			if (strip != exclude && strip.containsPoint(screenPoint)) {
				return strip;
			}
		}
		return null;
	}

	/**
	 * The target is null while the point is over this strip's own window or over no other strip.
	 */
	private void forwardDrag(Point screenPoint) {
		if (listener == null) {
			return;
		}
		// Records that forwardDrag was sent, so endForwardDrag is sent once and only after it.
		forwarded = true;
		listener.forwardDrag(screenPoint, findStripAt(screenPoint, this));
	}

	private void endForwardDrag() {
		if (listener != null && forwarded) {
			forwarded = false;
			listener.endForwardDrag();
		}
	}

	/**
	 * Runs on release after a real drag. A drop inside this strip needs nothing more, because
	 * in-strip moves were applied while dragging. Outside it, tabs go to the strip under the point
	 * at its computed index, or to the listener's dropTabs when no strip is there.
	 */
	private void finishDrag(List<Component> draggedTabs, Point screenPoint) {
		if (listener == null) {
			return;
		}
		endForwardDrag();
		if (!draggedTabs.isEmpty() && !containsPoint(screenPoint)) {
			DocumentTabStrip target = findStripAt(screenPoint, this);
			if (target != null) {
				listener.moveTabs(draggedTabs, target, target.tabIndexAt(screenPoint));
			} else {
				// No other strip under the drop point
				listener.dropTabs(draggedTabs);
			}
		}
	}

	/**
	 * Fixed-width tab for one pane index, built fresh on each rebuild except while pressed. Size
	 * constants are unscaled pixels that pass through ThemeSettings.scale.
	 */
	private class TabButton extends JPanel {
		private static final int TAB_HEIGHT = 32;
		private static final int TAB_WIDTH = 220;
		private static final int CLOSE_BUTTON_SIZE = 24;
		/**
		 * Compared against raw screen pixels without scaling. Movement under 5 on both axes is not
		 * a drag.
		 */
		private static final int DRAG_THRESHOLD = 5;

		/**
		 * Fixed at build time and possibly stale once tabs move, which is why uses of it are
		 * range-checked.
		 */
		private final int index;
		private boolean selected;
		private boolean multiSelected;
		private final boolean enabled;
		private boolean accented;
		private boolean hovered = false;
		private TabLabel label;

		/**
		 * Screen point of the last plain left press, or null when that press fell outside the
		 * pane's range, which disables dragging.
		 */
		private Point pressPoint;
		private boolean dragStarted = false;
		private Component draggedComponent;
		/**
		 * Set only when the press lands on one of two or more marked tabs. Its presence switches
		 * dragging to the group path.
		 */
		private List<Component> dragGroup;
		/**
		 * Plain left press on a marked group, held back so a drag can move the whole group without
		 * first collapsing the marks.
		 */
		private MouseEvent pendingEvent;

		TabButton(int index, String title, boolean selected, boolean multiSelected, boolean accented) {
			this.index = index;
			this.selected = selected;
			this.multiSelected = multiSelected;
			this.accented = accented;
			this.enabled = tabbedPane.isEnabledAt(index);

			setOpaque(false);
			setLayout(new BorderLayout());
			setCursor(!enabled ? Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)
					: dragging ? Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR)
							: Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

			// Icon (extra padding prevents overlap with title)
			javax.swing.Icon icon = tabbedPane.getIconAt(index);
			if (icon != null) {
				JLabel iconLabel = new JLabel(icon);
				iconLabel.setBorder(BorderFactory.createEmptyBorder(0, ThemeSettings.scale(6), 0, 0));
				iconLabel.setOpaque(false);
				if (!enabled) {
					iconLabel.setEnabled(false);
				}
				add(iconLabel, BorderLayout.WEST);
			}

			// Title
			label = new TabLabel(title);
			Font tabFont = UIManager.getFont("DocumentTabStrip.font");
			if (tabFont != null) {
				label.setFont(tabFont);
			}
			// Text width is what remains of the fixed tab width. At scale 1, with a 16-pixel icon
			// and the close button shown: 220 - 26 - 28 - 16 = 150.
			int iconWidth = icon != null ? icon.getIconWidth() + ThemeSettings.scale(10) : 0;
			int closeWidth = (closeAction != null && enabled && selected)
					? ThemeSettings.scale(CLOSE_BUTTON_SIZE) + ThemeSettings.scale(4)
					: 0;
			int textWidth = Math.max(ThemeSettings.scale(TAB_WIDTH) - iconWidth - closeWidth - ThemeSettings.scale(16), 0);
			label.setSize(textWidth, ThemeSettings.scale(TAB_HEIGHT));
			// truncateToFit is given the label, so the size set just above must come first.
			label.setText(ActionDialog.truncateToFit(title, label));
			label.setForeground(computeForeground());
			label.setBorder(
					BorderFactory.createEmptyBorder(0, icon != null ? ThemeSettings.scale(4) : ThemeSettings.scale(8), 0,
							ThemeSettings.scale(4)));
			label.setHorizontalAlignment(SwingConstants.LEFT);
			label.setToolTipText(title);
			add(label, BorderLayout.CENTER);

			// Close button on selected and enabled tabs
			if (closeAction != null && enabled && selected) {
				JButton closeBtn = new JButton();
				// Set close icon with explicit size
				javax.swing.Icon closeIcon = (javax.swing.Icon) closeAction.getValue(Action.SMALL_ICON);
				if (closeIcon != null) {
					closeBtn.setIcon(closeIcon);
				} else {
					closeBtn.setText("\u00e2\u0153\u2022"); // Fallback
				}
				closeBtn.setPreferredSize(new Dimension(ThemeSettings.scale(CLOSE_BUTTON_SIZE),
						ThemeSettings.scale(CLOSE_BUTTON_SIZE)));
				closeBtn.setFocusPainted(false);
				closeBtn.setFocusable(false);
				closeBtn.putClientProperty("JButton.buttonType", "toolBarButton");
				closeBtn.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				// The tab's content is passed as the event source so closeAction can tell which
				// tab to close. The index is rechecked because the pane may have shrunk.
				closeBtn.addActionListener(e -> {
					if (index >= 0 && index < tabbedPane.getTabCount()) {
						NotesViewer tabComponent = (NotesViewer) tabbedPane.getComponentAt(index);
						closeAction.actionPerformed(new ActionEvent(tabComponent, ActionEvent.ACTION_PERFORMED,
								(String) closeAction.getValue(Action.NAME)));
					}
				});
				JPanel closeWrapper = new JPanel(new GridBagLayout());
				closeWrapper.setOpaque(false);
				closeWrapper.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, ThemeSettings.scale(4)));
				closeWrapper.add(closeBtn);
				add(closeWrapper, BorderLayout.EAST);
			}

			// Only the vertical insets add height, and the width stays fixed.
			Insets padding = UIManager.getInsets("DocumentTabStrip.tabInsets");
			int verticalPadding = padding != null ? padding.top + padding.bottom : 0;
			setPreferredSize(new Dimension(ThemeSettings.scale(TAB_WIDTH), ThemeSettings.scale(TAB_HEIGHT) + verticalPadding));
			setToolTipText(title);

			// The same adapter goes on the label as well, because the label covers most of the tab
			// and would otherwise receive the clicks and drags itself.
			MouseAdapter ml = new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					if (!enabled) {
						return;
					}
					hovered = true;
					repaint();
				}

				@Override
				public void mouseExited(MouseEvent e) {
					// Hover is cleared even on disabled tabs, which never set it.
					hovered = false;
					repaint();
				}

				@Override
				public void mousePressed(MouseEvent e) {
					if (!enabled) {
						return;
					}
					// Only an unmodified left press can start a drag. Ctrl and Shift presses go
					// straight to selection.
					boolean normalLeftPress = SwingUtilities.isLeftMouseButton(e) && !e.isPopupTrigger()
							&& !e.isControlDown() && !e.isShiftDown();
					if (normalLeftPress) {
						startPress(e);
					}
					// Middle-click closes the tab in mouseClicked, so skip select.
					if (!SwingUtilities.isMiddleMouseButton(e)) {
						// Defer plain left press selection until release OR until drag detected.
						// This allows a plain drag of a multi-selection to move the whole
						// selection without collapsing it. A plain click still collapses
						// on release (see mouseReleased handler).
						if (normalLeftPress && dragGroup != null) {
							pendingEvent = e;
						} else {
							selectTab(e);
						}
					}
					if (e.isPopupTrigger()) {
						showPopup(e);
					}
				}

				// Clears any earlier drag state, then records the press point, the content
				// component and any marked group. The group is built in ascending index order and
				// kept only when two or more marked indices are valid and the pressed tab is one
				// of them.
				private void startPress(MouseEvent e) {
					dragStarted = false;
					draggedComponent = null;
					dragGroup = null;
					if (index >= 0 && index < tabbedPane.getTabCount()) {
						pressPoint = new Point(e.getXOnScreen(), e.getYOnScreen());
						draggedComponent = tabbedPane.getComponentAt(index);
						SortedSet<Integer> selectedIndices = tabbedPane.getMarkedTabs();
						if (selectedIndices.size() > 1 && selectedIndices.contains(index)) {
							List<Component> group = new ArrayList<>(selectedIndices.size());
							for (Integer idx : selectedIndices) {
								if (idx != null && idx >= 0 && idx < tabbedPane.getTabCount()) {
									group.add(tabbedPane.getComponentAt(idx));
								}
							}
							if (group.size() > 1) {
								dragGroup = group;
							}
						}
						// Remember the pressed tab so rebuildTabs reuses it
						pressedTab = TabButton.this;
						pressedComponent = draggedComponent;
					} else {
						pressPoint = null;
					}
				}

				@Override
				public void mouseDragged(MouseEvent e) {
					if (!enabled) {
						return;
					}
					if (pressPoint == null || draggedComponent == null) {
						return;
					}
					// Movement of (3, 4) stays under the threshold and is ignored. (6, 0) starts
					// the drag.
					Point dragPoint = new Point(e.getXOnScreen(), e.getYOnScreen());
					if (!dragStarted) {
						if (Math.abs(dragPoint.x - pressPoint.x) < DRAG_THRESHOLD
								&& Math.abs(dragPoint.y - pressPoint.y) < DRAG_THRESHOLD) {
							return;
						}
						dragStarted = true;
						// Clear stale selection on a plain single-tab drag. Multi-selection
						// drags preserve the selection so dropTabs can apply it to the moved
						// group.
						if (dragGroup == null) {
							tabbedPane.getMarkedTabs().clear();
						}
						// Rebuild now so other tabs shift as we drag
						dragging = true;
						rebuildTabs();
					}

					if (listener != null && !containsPoint(dragPoint)) {
						// Outside this strip: forward the drag to the listener instead of
						// moving tabs within this strip.
						forwardDrag(dragPoint);
						return;
					}
					// Coming back over the strip ends any forwarded excursion before local
					// reordering resumes.
					endForwardDrag();

					if (dragGroup != null) {
						dropTabs(dragGroup, dragPoint);
						return;
					}

					// Single tab - reorder via moveTab
					int fromIndex = tabbedPane.indexOfComponent(draggedComponent);
					if (fromIndex < 0) {
						return;
					}
					// With visible tabs A, B, C, dragging A past C's midpoint counts two midpoints
					// and maps to C's pane index, 2, so moveTab(0, 2) runs.
					int toIndex = dropIndex(dragPoint);
					if (toIndex < 0 || toIndex == fromIndex) {
						return;
					}

					moveTab(fromIndex, toIndex);
				}

				private int dropIndex(Point dragPoint) {
					int visibleIndex = DocumentTabStrip.this.dropIndex(dragPoint, TabButton.this);
					return visibleToTabIndex(visibleIndex, false);
				}

				// Intersecting with the pane's order gives the tabs in visual order rather than
				// selection order.
				private List<Component> draggedTabs() {
					List<Component> result = new ArrayList<>();
					if (dragGroup != null) {
						// Preserve visual order, not selection order
						result.addAll(ListUtils.intersect(tabComponents(), dragGroup));
					} else if (draggedComponent != null) {
						result.add(draggedComponent);
					}
					return result;
				}

				// A modifier click on the selected tab clears the marks. Shift marks the inclusive
				// range from the selected tab to the clicked one: selected 2 and click 5 marks 2
				// through 5, and click 0 marks 2, 1, 0. Ctrl toggles the clicked tab and keeps the
				// selected tab marked. Neither modifier changes the selected index.
				private void selectTab(MouseEvent e) {
					if (index < 0 || index >= tabbedPane.getTabCount()) {
						return;
					}

					boolean ctrl = e.isControlDown();
					boolean shift = e.isShiftDown();

					if (index == tabbedPane.getSelectedIndex()) {
						if (ctrl || shift) {
							tabbedPane.getMarkedTabs().clear();
							rebuildTabs();
						}
						return;
					}

					if (shift) {
						if (!ctrl) {
							tabbedPane.getMarkedTabs().clear();
						}
						int anchor = tabbedPane.getSelectedIndex();
						int step = index > anchor ? 1 : -1;
						for (int i = anchor; i != index + step; i += step) {
							tabbedPane.mark(i);
						}
						rebuildTabs();
					} else if (ctrl) {
						if (tabbedPane.isMarked(index)) {
							tabbedPane.unmark(index);
						} else {
							tabbedPane.mark(index);
						}
						tabbedPane.mark(tabbedPane.getSelectedIndex());
						rebuildTabs();
					} else {
						// Left click collapses multi-selection; other buttons keep it
						// when this tab is part of it.
						if (SwingUtilities.isLeftMouseButton(e) || !tabbedPane.isMarked(index)) {
							tabbedPane.getMarkedTabs().clear();
							tabbedPane.setSelectedIndex(index);
						}
					}
				}

				@Override
				public void mouseClicked(MouseEvent e) {
					if (!enabled) {
						return;
					}
					// The middle button closes only the selected tab, because only it has a close
					// action offered.
					if (e.getButton() == MouseEvent.BUTTON2 && closeAction != null && selected
							&& index < tabbedPane.getTabCount()) {
						NotesViewer tabComponent = (NotesViewer) tabbedPane.getComponentAt(index);
						closeAction.actionPerformed(new ActionEvent(tabComponent, ActionEvent.ACTION_PERFORMED,
								(String) closeAction.getValue(Action.NAME)));
					}
				}

				// Drag state is captured before it is cleared. Clearing pressedTab before the
				// rebuild lets the rebuild replace this button. finishDrag runs last, once local
				// state is reset.
				@Override
				public void mouseReleased(MouseEvent e) {
					dragging = false;
					Point dropPoint = new Point(e.getXOnScreen(), e.getYOnScreen());
					List<Component> crossWindowDrag = dragStarted ? draggedTabs() : null;
					// Deferred left-press selection: fire the plain selection collapse
					// only if the user pressed & released without dragging (a click).
					// When dragStarted is true, dropTabs already applied the selection
					// to the moved group.
					MouseEvent deferredSelect = dragStarted ? null : pendingEvent;
					pendingEvent = null;

					pressedComponent = null;
					pressedTab = null;
					dragStarted = false;
					pressPoint = null;
					draggedComponent = null;
					dragGroup = null;

					if (deferredSelect != null) {
						selectTab(deferredSelect);
					}
					// Middle-button releases skip the rebuild, since mouseClicked may be closing
					// the tab.
					if (!SwingUtilities.isMiddleMouseButton(e)) {
						rebuildTabs();
					}
					if (e.isPopupTrigger()) {
						showPopup(e);
					}
					if (crossWindowDrag != null) {
						finishDrag(crossWindowDrag, dropPoint);
					}
				}

				// If a rebuild has taken this button out of the bar, the popup is anchored on the
				// bar component at the same position instead. Nothing is shown if no showing
				// anchor exists.
				private void showPopup(MouseEvent e) {
					if (popupMenu == null || index >= tabbedPane.getTabCount()) {
						return;
					}
					// Use screen point so we can compute correct local coords within this tab
					Point screenPoint = new Point(e.getXOnScreen(), e.getYOnScreen());
					Component source = isShowing() ? TabButton.this
							: index < tabBar.getComponentCount() ? tabBar.getComponent(index) : null;
					if (source == null || !source.isShowing()) {
						return;
					}
					Point local = new Point(screenPoint);
					SwingUtilities.convertPointFromScreen(local, source);
					popupMenu.show(source, local.x, local.y);
				}
			};
			addMouseListener(ml);
			addMouseMotionListener(ml);
			label.addMouseListener(ml);
			label.addMouseMotionListener(ml);

			MouseWheelListener wheelScroller = e -> overflowControl
					.scroll(e.getWheelRotation() * ThemeSettings.scale(30));
			addMouseWheelListener(wheelScroller);
			label.addMouseWheelListener(wheelScroller);
		}

		/**
		 * Priority: disabled, then selected, then normal. Each uses a theme key with a fallback.
		 */
		private Color computeForeground() {
			if (!enabled) {
				return ThemeSettings.getColor("DocumentTabStrip.disabledForeground",
						UIManager.getColor("Label.disabledForeground") != null
								? UIManager.getColor("Label.disabledForeground")
								: Color.gray);
			}
			if (selected) {
				return ThemeSettings.getColor("DocumentTabStrip.selectedForeground", Color.black);
			}
			return ThemeSettings.getColor("DocumentTabStrip.foreground", Color.black);
		}

		/**
		 * Unchanged state skips the repaint. The reused pressed button is restyled here rather
		 * than rebuilt.
		 */
		void updateState(boolean selected, boolean multiSelected, boolean accented) {
			if (this.selected == selected && this.multiSelected == multiSelected && this.accented == accented) {
				return;
			}
			this.selected = selected;
			this.multiSelected = multiSelected;
			this.accented = accented;
			label.setForeground(computeForeground());
			repaint();
		}

		@Override
		public String getToolTipText(MouseEvent event) {
			if (index >= 0 && index < tabbedPane.getTabCount()) {
				String title = tabbedPane.getToolTipTextAt(index);
				if (title != null && !title.isEmpty()) {
					return title;
				}
			}
			return super.getToolTipText(event);
		}

		@Override
		public JToolTip createToolTip() {
			return new TabToolTip(TabButton.this, index);
		}

		@Override
		public Point getToolTipLocation(java.awt.event.MouseEvent event) {
			// Position tooltip directly below the tab, left-aligned
			return new Point(ThemeSettings.scale(2), getHeight());
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// Base background on every tab
			g2.setColor(ThemeSettings.getColor("DocumentTabStrip.background", Color.white));
			g2.fillRect(0, 0, getWidth(), getHeight());

			if (!enabled) {
				// Gray at alpha 40 dims the base colour rather than replacing it.
				g2.setColor(new Color(128, 128, 128, 40));
				g2.fillRect(0, 0, getWidth(), getHeight());
			} else if (selected) {
				g2.setColor(ThemeSettings.getColor("DocumentTabStrip.selectedBackground", Color.lightGray));
				g2.fillRect(0, 0, getWidth(), getHeight());
			} else if (multiSelected) {
				// Multi-selected: light blue tint
				g2.setColor(ThemeSettings.getColor("DocumentTabStrip.selectedTabsBackground", new Color(0xD9, 0xDF, 0xFF)));
				g2.fillRect(0, 0, getWidth(), getHeight());
				// Gray border to distinguish from hover
				g2.setColor(ThemeSettings.getColor("DocumentTabStrip.selectedBackground", Color.lightGray));
				g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
			} else if (hovered) {
				g2.setColor(ThemeSettings.getColor("DocumentTabStrip.hoverBackground", Color.lightGray));
				g2.fillRect(0, 0, getWidth(), getHeight());
			}

			// Accented overlay for the dragged tab
			if (accented) {
				Color accent = ThemeSettings.getColor("accentColor", new Color(0x42, 0x85, 0xF4));
				// The same accent at alpha 40 tints the tab, and a 2-pixel outline in full accent
				// frames it.
				g2.setColor(new Color(accent.getRed(), accent.getGreen(), accent.getBlue(), 40));
				g2.fillRect(0, 0, getWidth(), getHeight());
				g2.setColor(accent);
				g2.setStroke(new BasicStroke(ThemeSettings.scale(2)));
				g2.drawRect(ThemeSettings.scale(1), ThemeSettings.scale(1), getWidth() - ThemeSettings.scale(2),
						getHeight() - ThemeSettings.scale(2));
			}

			// Vertical separator between tabs
			g2.setColor(dividerColor());
			g2.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1);

			g2.dispose();
		}

		/**
		 * Routes tooltip queries to the owning tab, so hovering over the text shows the same tip
		 * and image.
		 */
		private class TabLabel extends JLabel {
			TabLabel(String text) {
				super(text);
			}

			@Override
			public String getToolTipText(java.awt.event.MouseEvent event) {
				return TabButton.this.getToolTipText(event);
			}

			@Override
			public JToolTip createToolTip() {
				return TabButton.this.createToolTip();
			}

			@Override
			public Point getToolTipLocation(java.awt.event.MouseEvent event) {
				return TabButton.this.getToolTipLocation(event);
			}
		}
	}

	/**
	 * Tooltip whose image is the tab's viewer thumbnail, drawn at the viewer's zoom.
	 */
	private class TabToolTip extends ImageToolTip {
		private final int index;

		TabToolTip(TabButton owner, int index) {
			super(owner);
			this.index = index;
		}

		@Override
		protected Image getToolTipImage() {
			if (index >= 0 && index < tabbedPane.getTabCount()) {
				// Tab components are cast to StudioViewer here.
				StudioViewer pdfViewer = (StudioViewer) tabbedPane
						.getComponentAt(index);
				// The viewer's settings can turn the image off, in which case null is returned.
				if (!pdfViewer.getSettings().isTabTips()) {
					return null;
				}
				return pdfViewer.getThumbnail();
			}
			return null;
		}

		@Override
		protected double getImageScale() {
			if (index >= 0 && index < tabbedPane.getTabCount()) {
				// An index out of range falls back to a scale of 1.0.
				Viewer ref = (Viewer) tabbedPane.getComponentAt(index);
				return ViewerActions.getViewerZoom(ref);
			}
			return 1.0;
		}
	}

}

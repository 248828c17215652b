package com.solvalio.pdfStudio.tabs;

import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.icons.SvgFileIcon;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * Navigation panel for the document tab strip.
 * <p>
 * Contains three buttons on a fixed row (left navigation arrow, right navigation arrow, tab list dropdown)
 * that are always present when visible. The whole row is hidden when the tabs fit in the viewport and shown
 * when they overflow and the viewport can scroll.
 * </p>
 */
class TabNavigationPanel extends JPanel {

	/**
	 * How far to scroll per click on the left/right buttons, in scaled pixels.
	 */
	private static final int scrollStep = ThemeSettings.scale(120);

	/**
	 * Size of each navigation button.
	 */
	private static final int BUTTON_WIDTH = 18;
	private static final int BUTTON_HEIGHT = 18;

	/**
	 * Outer padding of the button row, used as the layout's left inset.
	 */
	private static final int RIGHT_INSET = 12;

	/**
	 * Gap between Left arrows and tab dropdown list button.
	 */
	private static final int GAP = 10;

	/**
	 * Outer padding of the button row, used as the layout's right inset.
	 */
	private static final int LEFT_INSET = 4;

	private final DocumentTabbedPane tabbedPane;
	private final JScrollPane scrollPane;
	private final JPanel tabPanel;

	private final JButton leftButton;
	private final JButton rightButton;
	private final JButton dropdownButton;

	private Popup popup;
	private AWTEventListener eventListener;

	TabNavigationPanel(DocumentTabbedPane tabbedPane, JScrollPane scrollPane, JPanel tabPanel) {
		this.tabbedPane = tabbedPane;
		this.scrollPane = scrollPane;
		this.tabPanel = tabPanel;

		setOpaque(false);
		// Zero vertical insets; the buttons are centered vertically.
		setLayout(new MigLayout("ins 0 " + ThemeSettings.scale(RIGHT_INSET) + " 0 " + ThemeSettings.scale(LEFT_INSET) + ", gap 0, novisualpadding, aligny center")); //$NON-NLS-1$ //$NON-NLS-2$

		// Separator line on the left edge.
		setBorder(BorderFactory.createMatteBorder(0, ThemeSettings.scale(1), 0, 0, DocumentTabStrip.dividerColor()));

		leftButton = createNavButton("/images/ic-chevron_left.svg", e -> scroll(-scrollStep)); //$NON-NLS-1$
		rightButton = createNavButton("/images/ic-chevron_right_2.svg", e -> scroll(scrollStep)); //$NON-NLS-1$
		dropdownButton = createNavButton("/images/ic-chevron_down.svg", e -> showTabList()); //$NON-NLS-1$

		// The "!" fixes min, preferred and max size, so each button stays exactly 18 scaled px.
		String cellConstraint = "w " + ThemeSettings.scale(BUTTON_WIDTH) + "!, h " + ThemeSettings.scale(BUTTON_HEIGHT) + "!"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		add(leftButton, cellConstraint + ", gapx 0 0"); //$NON-NLS-1$
		add(rightButton, cellConstraint + ", gapx 0 0"); //$NON-NLS-1$
		// Only the dropdown button has a leading gap; the two arrows sit flush.
		add(dropdownButton, cellConstraint + ", gapx " + ThemeSettings.scale(GAP) + " 0"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		// Hidden until updateVisibility sees the tabs overflow.
		setVisible(false);
	}

	private JButton createNavButton(String svgPath, ActionListener action) {
		SvgFileIcon svgIcon = new SvgFileIcon(svgPath, ThemeSettings.scale(18), true);

		JButton btn = new JButton(svgIcon);
		btn.putClientProperty("JButton.buttonType", "toolBarButton"); //$NON-NLS-1$ //$NON-NLS-2$
		btn.putClientProperty("FlatLaf.styleClass", "tabNavButton"); //$NON-NLS-1$ //$NON-NLS-2$
		btn.setFocusable(false);
		btn.setFocusPainted(false);
		btn.setHorizontalAlignment(SwingConstants.CENTER);
		btn.setPreferredSize(new Dimension(ThemeSettings.scale(18), ThemeSettings.scale(18)));
		btn.addActionListener(action);

		return btn;
	}

	/**
	 * Shows or hides the navigation panel and refreshes button enabled states.
	 *
	 * @param panelBoundsWidth
	 *            width of the bounds slot
	 */
	void updateVisibility(int panelBoundsWidth) {
		// A width of 0 or less, as before the first layout, keeps the row hidden. Button states
		// are refreshed only while shown.
		boolean show = panelBoundsWidth > 0 && tabPanel.getPreferredSize().width > panelBoundsWidth;
		setVisible(show);
		if (show) {
			updateButtonStates();
		}
	}

	private void updateButtonStates() {
		JViewport vp = scrollPane.getViewport();
		int contentWidth = tabPanel.getPreferredSize().width;
		int viewX = vp.getViewPosition().x;
		int viewWidth = vp.getExtentSize().width;

		// Left is enabled once scrolled past the start. Right is enabled while content extends
		// past the view end. For example, content 800, view 500 and viewX 300 disable Right.
		leftButton.setEnabled(viewX > 0);
		rightButton.setEnabled(viewX + viewWidth < contentWidth);
	}

	void scroll(int delta) {
		JViewport vp = scrollPane.getViewport();
		int contentWidth = tabPanel.getPreferredSize().width;
		int viewWidth = vp.getExtentSize().width;
		// Clamps the position to [0, content - view]. With content 800, view 500 and x 250, a +120
		// step gives 370, which clamps to 300. Content narrower than the view keeps x at 0. y is
		// always 0.
		int maxX = Math.max(0, contentWidth - viewWidth);
		int newX = Math.max(0, Math.min(maxX, vp.getViewPosition().x + delta));
		vp.setViewPosition(new Point(newX, 0));
		updateButtonStates();
	}

	private void showTabList() {
		// A second click on the dropdown closes an open list instead of rebuilding it.
		if (popup != null) {
			hideTabList();
			return;
		}

		DefaultListModel<Integer> model = new DefaultListModel<>();
		// Tabs with a null or empty title are left out. The model holds tab indices, not titles,
		// so rows map back to tabs and the renderer reads live titles.
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			String title = tabbedPane.getTitleAt(i);
			if (title != null && !title.isEmpty()) {
				model.addElement(i);
			}
		}

		JList<Integer> list = new JList<>(model);
		list.setCellRenderer(new TabListCellRenderer());
		list.setFocusable(false);
		// Asks for every row. The scroll pane below caps the height.
		list.setVisibleRowCount(model.size());
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int idx = list.locationToIndex(e.getPoint());
				if (idx < 0) return;
				int tabIdx = model.getElementAt(idx);
				hideTabList();
				// The popup closes even when a disabled tab is clicked, but only an enabled tab is
				// selected.
				if (tabbedPane.isEnabledAt(tabIdx)) tabbedPane.setSelectedIndex(tabIdx);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				list.clearSelection();
			}
		});
		list.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				int idx = list.locationToIndex(e.getPoint());
				// Hover drives the selection, so the hovered row is drawn with menu-item highlight
				// colours.
				list.setSelectedIndex(idx);
			}
		});

		// Cap the preferred width so very long titles get clipped instead of
		// stretching the popup off-screen. getMaxPopupWidth already accounts for
		// the current screen size.
		int maxWidth = getMaxPopupWidth();
		if (list.getPreferredSize().width > maxWidth) {
			list.setFixedCellWidth(maxWidth);
		}

		JScrollPane scrollPane = new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());

		Dimension listSize = list.getPreferredSize();
		int maxHeight = getMaxPopupHeight();
		scrollPane.setPreferredSize(new Dimension(Math.min(listSize.width, maxWidth), Math.min(listSize.height, maxHeight)));

		// Wrap the scroll pane in a panel so the popup carries the themed popup border.
		JPanel popupContent = new JPanel(new BorderLayout());
		popupContent.add(scrollPane, BorderLayout.CENTER);
		popupContent.setBorder(UIManager.getBorder("PopupMenu.border")); //$NON-NLS-1$
		popupContent.setBackground(UIManager.getColor("PopupMenu.background")); //$NON-NLS-1$

		// Esc dismisses the popup.
		popupContent.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "closeTabListPopup"); //$NON-NLS-1$
		popupContent.getActionMap().put("closeTabListPopup", new AbstractAction() { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent e) {
				hideTabList();
			}
		});

		// Position the popup right-aligned under the dropdown button (above it if there is
		// no room below), clamped to the screen bounds.
		Dimension contentPref = popupContent.getPreferredSize();
		Rectangle bounds = getScreenBounds();
		Point pt = dropdownButton.getLocationOnScreen();
		// Right-aligns the popup with the button, then clamps x so the popup stays inside the
		// usable screen width.
		int defaultX = pt.x + dropdownButton.getWidth() - contentPref.width;
		int x = Math.max(bounds.x, Math.min(defaultX, bounds.x + bounds.width - contentPref.width));
		int defaultY = pt.y + dropdownButton.getHeight();
		// Flips above the button when the popup would run past the bottom, then clamps y again in
		// case it still does not fit.
		if (defaultY + contentPref.height > bounds.y + bounds.height) {
			defaultY = pt.y - contentPref.height;
		}
		int y = Math.max(bounds.y, Math.min(defaultY, bounds.y + bounds.height - contentPref.height));

		popup = PopupFactory.getSharedInstance().getPopup(dropdownButton, popupContent, x, y);
		popup.show();

		// Click-outside dismissal: hide the popup on a mouse press whose target is
		// outside the popup content.
		eventListener = event -> {
			// This listener sees mouse events for the whole application. hideTabList must remove
			// it, or it keeps running after the popup is gone.
			if (!(event instanceof MouseEvent)) return;
			if (event.getID() != MouseEvent.MOUSE_PRESSED) return;
			MouseEvent me = (MouseEvent) event;
			if (SwingUtilities.isDescendingFrom(me.getComponent(), popupContent)) return;
			// Presses on the dropdown button are left to its action, which closes the open list.
			if (SwingUtilities.isDescendingFrom(me.getComponent(), dropdownButton)) return;
			hideTabList();
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(eventListener, AWTEvent.MOUSE_EVENT_MASK);
	}

	/**
	 * Can be called when nothing is shown; both fields end as null either way.
	 */
	private void hideTabList() {
		if (eventListener != null) {
			Toolkit.getDefaultToolkit().removeAWTEventListener(eventListener);
			eventListener = null;
		}
		if (popup != null) {
			popup.hide();
			popup = null;
		}
	}

	/**
	 * Returns the screen rect (minus OS chrome like taskbars / menu bars) of the monitor
	 * the dropdown button currently sits on.
	 */
	private Rectangle getScreenBounds() {
		GraphicsConfiguration gc = dropdownButton.getGraphicsConfiguration();
		// When the button has no graphics configuration, falls back to the default screen size
		// with no insets.
		Rectangle bounds = (gc != null) ? gc.getBounds() : new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		Insets insets = (gc != null)
				? Toolkit.getDefaultToolkit().getScreenInsets(gc)
				: new Insets(0, 0, 0, 0);
		return new Rectangle(
				bounds.x + insets.left,
				bounds.y + insets.top,
				bounds.width - insets.left - insets.right,
				bounds.height - insets.top - insets.bottom);
	}

	private int getMaxPopupHeight() {
		int screenHeight = getScreenBounds().height;
		// At least 100 scaled px, even on very small screens. Otherwise it is the screen height
		// less 40 scaled px.
		return Math.max(ThemeSettings.scale(100), screenHeight - ThemeSettings.scale(40));
	}

	private int getMaxPopupWidth() {
		int screenWidth = getScreenBounds().width;
		return Math.max(ThemeSettings.scale(150), screenWidth - ThemeSettings.scale(40));
	}

	/**
	 * Each list value is a tab index. The current tab is drawn bold, and disabled tabs are drawn
	 * disabled.
	 */
	private class TabListCellRenderer extends JLabel implements ListCellRenderer<Integer> {

		TabListCellRenderer() {
			setOpaque(true);
			setIconTextGap(ThemeSettings.scale(6));
			setBorder(BorderFactory.createEmptyBorder(ThemeSettings.scale(4), ThemeSettings.scale(8), ThemeSettings.scale(4), ThemeSettings.scale(8)));
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends Integer> list, Integer idx, int index, boolean isSelected, boolean cellHasFocus) {
			setText(tabbedPane.getTitleAt(idx));
			setIcon(tabbedPane.getIconAt(idx));
			setFont(getFont().deriveFont(idx == tabbedPane.getSelectedIndex() ? Font.BOLD : Font.PLAIN));
			setEnabled(tabbedPane.isEnabledAt(idx));
			if (isSelected) {
				setBackground(UIManager.getColor("MenuItem.selectionBackground")); //$NON-NLS-1$
				setForeground(UIManager.getColor("MenuItem.selectionForeground")); //$NON-NLS-1$
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			return this;
		}
	}
}

/*
 * Tab UI for a DocumentTabbedPane, which also keeps a set of marked tabs. installDefaults reads
 * colors and the ribbon flag from UIManager, and uninstallDefaults clears the colors and the
 * stroke. paintTabBackground picks a look for each tab from its state, in this order: hovered,
 * focused and selected, selected, marked, plain. It draws rounded shapes when ribbons are enabled
 * and square ones otherwise. The mouse handler lets a plain click select a tab and clear the
 * marks, and TabColorProvider picks text colors from the same selected, hover and mark state.
 */
package com.solvalio.pdfStudio.laf;

import static com.formdev.flatlaf.util.UIScale.scale;

import com.formdev.flatlaf.jideoss.ui.FlatJideTabbedPaneUI;
import com.formdev.flatlaf.ui.FlatUIUtils;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.JideTabbedPane;
import com.jidesoft.utils.SystemInfo;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.tabs.DocumentTabbedPane;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

/**
 * Customized UI for tabs in the document tabbed pane.
 *
 */
public class PdfTabbedPaneUI extends FlatJideTabbedPaneUI {
	/**
	 * The installed pane cast to DocumentTabbedPane. Painting, the color provider and the mouse
	 * handler all query its marked tabs, and it is set in installUI.
	 */
	private DocumentTabbedPane selection;
	private Color selectedTextColor;
	private Color textColor;
	private Color selectedTabsBackground;
	/**
	 * Corner arc for rounded tab shapes. installDefaults sets it to 7, and it is passed through
	 * scale() when drawn.
	 */
	private int arcSize;

	public static ComponentUI createUI(JComponent c) {
		return new PdfTabbedPaneUI();
	}

	/**
	 * paintBackground uses the first color while tabs are shown and the Closed variant otherwise;
	 * paintTabAreaBackground always uses the first.
	 */
	private Color tabAreaBackground, tabAreaBackgroundClosed;
	private Color borderColor;

	private BasicStroke hoverStroke;
	/**
	 * When true, calculateTabAreaHeight reports 0, so the tab strip takes no space.
	 */
	private boolean tabAreaHidden = false;
	private Color hoverBackground;
	private Color hoverForeground;
	/**
	 * Read once in installDefaults. It chooses between rounded tab backgrounds (true) and square
	 * ones (false).
	 */
	private boolean ribbonsEnabled;

	/**
	 * Shows or hides the tab area
	 * @param hide
	 */
	public void setTabAreaHidden(boolean hide) {
		tabAreaHidden = hide;
		// Before a pane is installed only the flag is stored; it applies when the pane is next
		// laid out.
		if (_tabPane != null) {
			// The tab area height changes, so the layout must be recomputed, not just repainted.
			_tabPane.revalidate();
			_tabPane.repaint();
		}
	}

	@Override
	protected int calculateTabAreaHeight(int tabPlacement, int horizRun, int vertRun) {
		if (tabAreaHidden) {
			return 0;
		}
		return super.calculateTabAreaHeight(tabPlacement, horizRun, vertRun);
	}

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		// Installing this UI on anything other than a DocumentTabbedPane throws
		// ClassCastException.
		selection = (DocumentTabbedPane) c;

		_tabPane.setTabColorProvider(new TabColorProvider());
	}

	@Override
	protected void installDefaults() {
		super.installDefaults();

		// Disables the separators drawn between tabs by the inherited painting.
		showTabSeparators = false;
		arcSize = 7;

		tabAreaBackground = UIManager.getColor("PDFDocTabbedPane.tabAreabackground");
		tabAreaBackgroundClosed = UIManager.getColor("PDFDocTabbedPane.tabAreaBackgroundClosed");

		borderColor = UIManager.getColor("PDFDocTabbedPane.borderColor");

		textColor = UIManager.getColor("PDFDocTabbedPane.foreground");

		// Overwrites the inherited selectedBackground after super.installDefaults, so the
		// document-pane key takes effect.
		selectedBackground = UIManager.getColor("PDFDocTabbedPane.selectedBackground");
		selectedTextColor = UIManager.getColor("PDFDocTabbedPane.selectedForeground");

		selectedTabsBackground = UIManager.getColor("PDFDocTabbedPane.selectedTabsBackground");

		hoverBackground = UIManager.getColor("PDFDocTabbedPane.hoverBackground");
		hoverForeground = UIManager.getColor("PDFDocTabbedPane.hoverForeground");

		// UIManager.getBoolean yields false when the key is missing or not a Boolean, which
		// selects square tabs.
		ribbonsEnabled = UIManager.getBoolean("ribbonsEnabled");

		hoverStroke = new BasicStroke(1.6f);
	}

	@Override
	protected void uninstallDefaults() {
		super.uninstallDefaults();

		tabAreaBackground = null;
		tabAreaBackgroundClosed = null;
		borderColor = null;
		textColor = null;
		selectedBackground = null;
		selectedTextColor = null;

		selectedTabsBackground = null;

		hoverBackground = null;
		hoverForeground = null;

		hoverStroke = null;
	}

	/**
	 * The branches are checked in order and the first match wins. For example, a tab that is both
	 * hovered and marked fails the hover test and is painted as marked.
	 */
	@Override
	protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
		boolean enabled = _tabPane.isEnabled();
		// Works on a copy, so stroke and rendering hint changes do not leak to later painting; the
		// copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		if (ribbonsEnabled) {
			// Hover counts when the mouse is over the tab or over its close button, but only for
			// an enabled, unselected, unmarked tab.
			if (enabled && _tabPane.isEnabledAt(tabIndex) && !isSelected && (_indexMouseOver == tabIndex || _closeButtons != null && ((JideTabbedPane.NoFocusButton) _closeButtons[tabIndex]).isMouseOver()) && !selection.isMarked(tabIndex)) {
				g2.setColor(hoverBackground);
				g2.setStroke(hoverStroke);
				g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
				
				// Insets the shape 2 scaled pixels on every side. At 100% scale, a tab at x=10
				// with w=100 gives a shape at x=12 with width 96. The outline is drawn and then
				// filled.
				g2.drawRoundRect(x + scale(2), y + scale(2), w - scale(4), h - scale(4), scale(arcSize), scale(arcSize));
				g2.fillRoundRect(x + scale(2), y + scale(2), w - scale(4), h - scale(4), scale(arcSize), scale(arcSize));
			} else if (enabled && isSelected && FlatUIUtils.isPermanentFocusOwner(_tabPane)) {
				g2.setColor(focusColor);
				g2.fillRect(x, y, w, h);
			} else if (selectedBackground != null && enabled && isSelected) {
				g2.setColor(selectedBackground);
				g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
				g2.drawRoundRect(x + scale(2), y + scale(2), w - scale(4), h - scale(4), scale(arcSize), scale(arcSize));
				g2.fillRoundRect(x + scale(2), y + scale(2), w - scale(4), h - scale(4), scale(arcSize), scale(arcSize));
			} else if (selection.isMarked(tabIndex)) {
				g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
				g2.setColor(selectedTabsBackground);
				g2.fillRoundRect(x + scale(2), y + scale(2), w - scale(4), h - scale(4), scale(arcSize), scale(arcSize));
				g2.setColor(selectedBackground);
				g2.drawRoundRect(x + scale(2), y + scale(2), w - scale(4), h - scale(4), scale(arcSize), scale(arcSize));
			} else {
				g2.setColor(selectedBackground);
				g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
				g2.drawRoundRect(x + scale(2), y + scale(2), w - scale(4), h - scale(4), scale(arcSize), scale(arcSize));
			}
		} else {
			// no ribbons: square corners
			int inset = 0;
			int insetSize = inset * 0;
			if (enabled && _tabPane.isEnabledAt(tabIndex) && !isSelected && (_indexMouseOver == tabIndex || _closeButtons != null && ((JideTabbedPane.NoFocusButton) _closeButtons[tabIndex]).isMouseOver()) && !selection.isMarked(tabIndex)) {
				g2.setColor(hoverBackground);
				g2.setStroke(hoverStroke);
				g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
				
				// With inset 0 the rectangle equals the full tab bounds.
				g2.drawRect(x + scale(inset), y + scale(inset), w - scale(insetSize), h - scale(insetSize));
				g2.fillRect(x + scale(inset), y + scale(inset), w - scale(insetSize), h - scale(insetSize));
			} else if (enabled && isSelected && FlatUIUtils.isPermanentFocusOwner(_tabPane)) {
				g2.setColor(focusColor);
				g2.fillRect(x, y, w, h);
			} else if (selectedBackground != null && enabled && isSelected) {
				g2.setColor(selectedBackground);
				g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
				// The selected tab's rectangle extends 2 unscaled pixels lower than in the other
				// states.
				g2.drawRect(x + scale(inset), y + scale(inset), w - scale(insetSize), h - scale(insetSize) + 2);
				g2.fillRect(x + scale(inset), y + scale(inset), w - scale(insetSize), h - scale(insetSize) + 2);
			} else if (selection.isMarked(tabIndex)) {
				g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
				g2.setColor(selectedTabsBackground);
				g2.fillRect(x + scale(inset), y + scale(inset), w - scale(insetSize), h - scale(insetSize));
				g2.setColor(selectedBackground);
				g2.drawRect(x + scale(inset), y + scale(inset), w - scale(insetSize), h - scale(insetSize));
			} else {
				g2.setColor(selectedBackground);
				g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
				g2.drawRect(x + scale(inset), y + scale(inset), w - scale(insetSize), h - scale(insetSize));
			}
		}

		g2.dispose();
	}

	@Override
	protected void paintTabSelection(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w) {
		// nothing to paint
	}

	@Override
	public void paintBackground(Graphics g, Component c) {
		// Paints only for opaque panes. It fills the whole component, and while tabs are shown it
		// adds a border line along the top edge.
		if (_tabPane.isOpaque()) {
			int width = c.getWidth();
			int height = c.getHeight();

			g.setColor(_tabPane.isTabShown() ? tabAreaBackground : tabAreaBackgroundClosed);

			g.fillRect(0, 0, width, height);

			if (_tabPane.isTabShown()) {

				g.setColor(borderColor);
				g.drawLine(0, 0, c.getWidth(), 0);

			}
		}
	}

	@Override
	protected void paintTabAreaBackground(Graphics g, Rectangle rect, int tabPlacement) {
		
		// The tab strip always gets the open-state background plus a border line along its top
		// edge.
		g.setColor(tabAreaBackground);
		g.fillRect(rect.x, rect.y, rect.width, rect.height);
		
		g.setColor(borderColor);
		g.drawLine(rect.x, rect.y, rect.x + rect.width, rect.y);
	}

	@Override
	protected MouseListener createMouseListener() {
		// Mouse handler that replaces the default press handling so that selection respects the
		// pane's marked tabs.
		return new RolloverMouseHandler() {

			public void mousePressed(MouseEvent evt) {
				// An uninstalled or disabled pane ignores the press entirely; startEditing below
				// is skipped too.
				if (_tabPane == null || !_tabPane.isEnabled()) {
					return;
				}

				// The middle button never selects; the right button selects only when
				// isRightClickSelect is on.
				if (!SwingUtilities.isMiddleMouseButton(evt) && (SwingUtilities.isLeftMouseButton(evt) || _tabPane.isRightClickSelect())) {
					int tabIndex = tabForCoordinate(_tabPane, evt.getX(), evt.getY());
					if (tabIndex >= 0 && _tabPane.isEnabledAt(tabIndex)) {
						// A click on the already selected tab while focus is inside the pane only
						// refocuses the pane.
						if (tabIndex == _tabPane.getSelectedIndex() && JideSwingUtilities.isAncestorOfFocusOwner(_tabPane)) {
							if (_tabPane.isAutoFocusOnTabHideClose()) {
								if (_tabPane.isRequestFocusEnabled()) {
									_tabPane.requestFocus();
								}
							}
						} else {
							// Ctrl- and Shift-clicks mark tabs through the window's tab handlers
							// (PageTabs) and leave the selected index as it is.
							if (!evt.isControlDown() && !evt.isShiftDown()) {
								// A plain click on an unmarked tab clears all marks and selects
								// it. A click on a marked tab keeps the marks and does not change
								// the selection. For example, with tabs 1 and 3 marked and tab 0
								// selected, clicking 3 leaves everything as it is, while clicking
								// 2 clears the marks and selects 2.
								if (!selection.isMarked(tabIndex)) {
									selection.getMarkedTabs().clear();
								}

								if (!selection.isMarked(tabIndex)) {

									_tabPane.setSelectedIndex(tabIndex);
								}

								// setSelectedIndex notifies change listeners, so the pane is
								// checked again before it is used further.
								if (_tabPane == null) {
									return;
								}

								_tabPane.processMouseSelection(tabIndex, evt);
								final Component comp = _tabPane.getComponentAt(tabIndex);
								// On JDK 5 only, a hidden tab component is focused once it is
								// first shown; the listener removes itself after that first event.
								if (_tabPane.isAutoFocusOnTabHideClose() && comp != null && !comp.isVisible()
										&& SystemInfo.isJdk15Above() && !SystemInfo.isJdk6Above()) {
									comp.addComponentListener(new ComponentAdapter() {
										public void componentShown(ComponentEvent e) {
											comp.removeComponentListener(this);
											Component component = _tabPane.getLastFocusedComponent(comp);
											if (component != null) {
												component.requestFocus();
											} else if (_tabPane.isRequestFocusEnabled()) {
												_tabPane.requestFocus();
											}
										}
									});
								} else {
									// Focus goes to the component last focused inside the tab.
									// Otherwise the tab content gets focus, and if that fails, the
									// pane itself.
									Component component = _tabPane.getLastFocusedComponent(comp);
									if (component != null) {
										component.requestFocus();
									} else if (!JideSwingUtilities.compositeRequestFocus(comp)) {
										_tabPane.requestFocus();
									}
								}
							}
						}
					}

				}

				// Runs for every press that gets past the enabled check, including presses outside
				// any tab.
				if (!isTabEditing()) {
					startEditing(evt);
				}
			}
		};
	}

	/**
	 * Returns a point 2 scaled pixels right of the left edge of the tab under the mouse, on its
	 * bottom edge, or null when no tab is there. For example, tab bounds x=40, y=0, height 30 at
	 * 100% give (42, 30). The same Point object is returned and overwritten on every call.
	 */
	public Point getTabLocationAt(MouseEvent me) {
		int index = tabForCoordinate(_tabPane, me.getX(), me.getY());

		if(index >= 0) {
			getTabBounds(index, tabBounds);

			tabLocation.setLocation(tabBounds.x + ThemeSettings.scale(2), 
									tabBounds.y + tabBounds.height);
			return tabLocation;
		}
		
		return null;
	}
	
	private final Rectangle tabBounds = new Rectangle();
	private final Point tabLocation = new Point();
	
	/**
	 * Returning null from getBackgroundAt leaves tab backgrounds to paintTabBackground.
	 */
	protected class TabColorProvider implements JideTabbedPane.ColorProvider {

		/**
		 * {@inheritDoc}
		 */
		public Color getBackgroundAt(int index) {
			return null;
		}

		/**
		 * {@inheritDoc}
		 */
		public Color getForegroundAt(int index) {
			// The selected tab always gets the selected text color, even when marked. A hovered
			// tab gets it only when unmarked, because && binds tighter than ||.
			if (_tabPane.getSelectedIndex() == index || (_indexMouseOver == index || _closeButtons != null && ((JideTabbedPane.NoFocusButton) _closeButtons[index]).isMouseOver()) && !selection.isMarked(index)) {
				return selectedTextColor;
			}
			return textColor;
		}

		/**
		 * {@inheritDoc}
		 */
		public float getGradientRatio(int index) {
			return 0;
		}
	}
}

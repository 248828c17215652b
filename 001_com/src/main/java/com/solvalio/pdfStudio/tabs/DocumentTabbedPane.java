package com.solvalio.pdfStudio.tabs;

import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideTabbedPane;
import com.jidesoft.swing.StringConverter;
import com.solvalio.viewer.StudioViewer;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.laf.PdfTabbedPaneUI;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.viewer.toolbar.ViewerActions;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.NavigationArrowIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseEvent;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.TabbedPaneUI;

public class DocumentTabbedPane extends JideTabbedPane implements ImageTipSource {

	private static final String UI_CLASS_ID = "PDFDocTabbedPaneUI"; //$NON-NLS-1$
	private int hoveredTab = 0;
	private boolean tabAreaHidden = false;

	/** Indices of marked tabs */
	private final SortedSet<Integer> markedTabs = new TreeSet<Integer>();

	/** The left navigation button */
	private JButton leftButton = null;

	/** The right navigation button */
	private JButton rightButton = null;

	/*
	 * (non-Javadoc) @see javax.swing.JComponent#updateUI()
	 */
	@Override
	public void updateUI() {
		// Installs the JIDE extension only when the UI class ID is not yet registered, so
		// UIManager.getUI can resolve it.
		if (UIDefaultsLookup.get(UI_CLASS_ID) == null) {
			LookAndFeelFactory.installJideExtension();
		}

		setUI((TabbedPaneUI) UIManager.getUI(this));
		setFont(UIManager.getFont("PDFDocTabbedPane.font")); //$NON-NLS-1$
		setSelectedTabFont(UIManager.getFont("PDFDocTabbedPane.font")); //$NON-NLS-1$
		setTabAreaInsets(UIManager.getInsets("PDFDocTabbedPane.tabAreaInsets")); //$NON-NLS-1$
		setTabInsets(UIManager.getInsets("PDFDocTabbedPane.tabInsets")); //$NON-NLS-1$

		// updateUI runs again on each look-and-feel change. The new UI instance is given the
		// hidden flag again.
		if (tabAreaHidden) setHideTabArea(true);
	}

	/*
	 * (non-Javadoc) @see javax.swing.JComponent#getUIClassID()
	 */
	@Override
	public String getUIClassID() {
		return UI_CLASS_ID;
	}

	public DocumentTabbedPane(ViewerController viewerController) {

		setFocusable(false);
		setOpaque(true);

		setTabResizeMode(3);

		setStringConverter(new StringConverter() {

			@Override
			public String convert(String s) {
				// Strips every ".pdf" occurrence from the title, then truncates to 120 px in the
				// current font.
				return ColorUtil
						.fitToWidth(s.replace(".pdf", ""), 120, getFontMetrics(getFont())); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});

		setDragOverDisabled(true);
		// Read once from the controller at construction; a later switch of the ribbon mode does not
		// update it.
		setHideOneTab(viewerController.isRibbonMode());

		setRightClickSelect(true);
		setTabLayoutPolicy(SCROLL_TAB_LAYOUT);

		setShowCloseButtonOnTab(true);
		setShowCloseButtonOnSelectedTab(true);
		setCloseTabOnMouseMiddleButton(true);

		if (UIManager.getBoolean("ribbonsEnabled")) { //$NON-NLS-1$
			// No top inset on macOS
			setContentBorderInsets(new Insets(Platform.isMac() ? 0 : 1, 0, 0, 0));
		} else {
			setContentBorderInsets(new Insets(0, 0, 0, 0));
		}

		addContainerListener(new ContainerListener() {

			@Override
			public void componentAdded(ContainerEvent e) {
				if (e.getChild() instanceof StudioViewer) {
					// Only StudioViewer children trigger this. Tab buttons show only when more
					// than one tab is open.
					setShowTabButtons(getTabCount() > 1);
				}
			}

			@Override
			public void componentRemoved(ContainerEvent e) {
				if (e.getChild() instanceof StudioViewer) {
					setShowTabButtons(getTabCount() > 1);

					// Clear marks when only one tab is left
					if (getTabCount() == 1) {
						// Marks are stored as tab indices. They are cleared here only when a
						// single tab remains.
						markedTabs.clear();
					}
				}
			}
		});
	}

	public NoFocusButton createNoFocusButton(int buttonType) {
		NoFocusButton btn = new NoFocusButton(buttonType) {

			@Override
			protected void paintComponent(Graphics g) {
				// A disabled button drops its hover and press state, so neither background is
				// painted.
				if (!isEnabled()) {
					setMouseOver(false);
					setMousePressed(false);
				}
				if (isMouseOver() && isMousePressed()) {
					Color c = UIManager.getColor("Button.toolbar.pressedBackground"); //$NON-NLS-1$
					if (c == null) {
						// The fallback colour is stored in UIManager, so later paints find it
						// there.
						c = new ColorUIResource(217, 217, 217);
						UIManager.put("Button.toolbar.pressedBackground", c); //$NON-NLS-1$
					}
					g.setColor(c);
					g.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
				} else if (isMouseOver()) {
					Color c = UIManager.getColor("Button.toolbar.hoverBackground"); //$NON-NLS-1$
					if (c == null) {
						c = new ColorUIResource(224, 224, 224);
						UIManager.put("Button.toolbar.hoverBackground", c); //$NON-NLS-1$
					}
					g.setColor(c);
					g.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
				}

				// If this is an arrow button
				if (buttonType == 1 || buttonType == 2) {
					// Types 1 and 2 are the arrows. Their icons are painted only while at least
					// one of them is enabled, so they appear and disappear together.
					boolean bEnabled = (leftButton != null && leftButton.isEnabled()) || (rightButton != null && rightButton.isEnabled());
					if (bEnabled) {
						if (getIcon() != null) {
							getIcon().paintIcon(this, g, (getWidth() - getIcon().getIconWidth()) / 2, (getHeight() - getIcon().getIconHeight()) / 2);
						}
					}
				} else {
					if (getIcon() != null) {
						getIcon().paintIcon(this, g, (getWidth() - getIcon().getIconWidth()) / 2, (getHeight() - getIcon().getIconHeight()) / 2);
					} else {
						super.paintComponent(g);
					}
				}
			}

			@Override
			public Dimension getPreferredSize() {
				// Always 16 scaled px, regardless of icon or UI.
				return new Dimension(ThemeSettings.scale(16), ThemeSettings.scale(16));
			}
		};

		switch (buttonType) {
		case 1:
			btn.setIcon(new NavigationArrowIcon(CursorIcons.scaleByDpi(16), NavigationArrowIcon.NEXT, BaseIcon.baseIconColor));
			leftButton = btn;
			break;
		case 2:
			btn.setIcon(new NavigationArrowIcon(CursorIcons.scaleByDpi(16), NavigationArrowIcon.PREVIOUS, BaseIcon.baseIconColor));
			rightButton = btn;
			break;
		case 5:
			btn.setIcon(new NavigationArrowIcon(CursorIcons.scaleByDpi(16), NavigationArrowIcon.DOWN, BaseIcon.baseIconColor));
			break;
		default:
			break;
		}

		return btn;
	}
	
	
	@Override
	public void firePropertyChange(String prop, boolean old, boolean val) {
		super.firePropertyChange(prop, old, val);
	}
	
	
	@Override
	public void setSelectedIndex(int index) {
		super.setSelectedIndex(index);
	}

	@Override
	public void removeTabAt(int index) {
		super.removeTabAt(index);

		// Marks are stored as tab indices, so marks after the removed tab move down by one.
		SortedSet<Integer> shifted = new TreeSet<Integer>(markedTabs.headSet(index));
		for (int i : markedTabs.tailSet(index + 1)) {
			shifted.add(i - 1);
		}
		markedTabs.clear();
		markedTabs.addAll(shifted);
	}

	/**
	 * The flag is kept so updateUI and setShowTabArea can honour it. Insets are zeroed when hiding
	 * but are not restored when showing.
	 */
	public void setHideTabArea(boolean hide) {
		tabAreaHidden = hide;

		if (getUI() instanceof PdfTabbedPaneUI) {
			((PdfTabbedPaneUI) getUI()).setTabAreaHidden(hide);
		}
		super.setShowTabArea(!hide);

		if (hide) {
			setContentBorderInsets(new Insets(0, 0, 0, 0));
			setTabAreaInsets(new Insets(0, 0, 0, 0));
		}
	}

	@Override
	public void setShowTabArea(boolean showTabArea) {
		// While hidden, a request to show or hide the tab area only fires the property change,
		// which the tab strip follows. The tab area itself stays hidden.
		if (tabAreaHidden && showTabArea) {
			if (!isShowTabArea()) {
				firePropertyChange("showTabArea", false, true); //$NON-NLS-1$
			}
		} else if (tabAreaHidden) {
			firePropertyChange("showTabArea", true, false); //$NON-NLS-1$
		} else {
			super.setShowTabArea(showTabArea);
		}
	}

	/**
	 * Compact tabs shrink to share the tab area when it is too narrow for them; otherwise every tab
	 * keeps its fixed width and the tab area scrolls.
	 */
	public void setCompactTabs(boolean compact) {
		setTabResizeMode(compact ? RESIZE_MODE_COMPRESSED : RESIZE_MODE_FIXED);
	}

	// ==================
	// Tab marking support
	// ==================

	/**
	 * Checks if a tab is marked.
	 * @param tabIndex the tab index
	 * @return true if the tab is marked
	 */
	public boolean isMarked(int tabIndex) {
		return markedTabs.contains(tabIndex);
	}

	/**
	 * Unmarks a tab.
	 * @param tabIndex the tab index
	 */
	public void unmark(int tabIndex) {
		markedTabs.remove(tabIndex);
		
		repaintTabAreaAndContentBorder();
	}

	/**
	 * Marks a tab.
	 * @param tabIndex the tab index
	 */
	public void mark(int tabIndex) {
		markedTabs.add(tabIndex);
		
		repaintTabAreaAndContentBorder();
	}

	/**
	 * Checks if any tabs are marked.
	 * @return true if no tabs are marked
	 */
	public boolean noneMarked() {
		return markedTabs.isEmpty();
	}

	/**
	 * Returns the set of marked tab indices.
	 * @return set of marked tab indices (sorted ascending)
	 */
	public SortedSet<Integer> getMarkedTabs() {
		// Returns the live set. Changes made through it alter the marks directly and trigger no
		// repaint.
		return markedTabs;
	}

	@Override
	public Point getToolTipLocation(MouseEvent event) {
		// Assumes a PdfTabbedPaneUI, so the tooltip is anchored to the hovered tab.
		return ((PdfTabbedPaneUI) getUI()).getTabLocationAt(event);
	}

	@Override
	public JToolTip createToolTip() {
		return new ImageToolTip(this);
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		if (ui != null) {
			// The tab under the mouse is recorded here for getTipImage and getTipImageScale to use.
			hoveredTab = ((TabbedPaneUI) ui).tabForCoordinate(this, event.getX(), event.getY());
		}
		return super.getToolTipText(event);
	}

	/**
	 * Returns the preview image of the hovered tab, or null if there is none to show.
	 */
	@Override
	public Image getTipImage() {
		// Returns null when the pointer is not over a tab or the pane has page preview turned off.
		// Assumes each tab component is a StudioViewer.
		return (hoveredTab >= 0 && ((StudioViewer) getComponentAt(hoveredTab)).getSettings().isTabTips()) ? ((StudioViewer) getComponentAt(hoveredTab)).getThumbnail() : null;
	}

	/**
	 * Returns the zoom of the hovered tab's viewer.
	 */
	@Override
	public double getTipImageScale() {
		// Uses the tab last recorded by getToolTipText and casts its component to Viewer.
		return ViewerActions.getViewerZoom((Viewer) getComponentAt(hoveredTab));
	}

}

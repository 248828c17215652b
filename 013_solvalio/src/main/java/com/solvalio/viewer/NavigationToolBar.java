package com.solvalio.viewer;

import com.solvalio.pdf.misc.IconLoader;
import com.solvalio.pdf.misc.LocalizedStrings;
import com.solvalio.pdf.misc.SystemInfo;
import com.solvalio.pdf.print.BookmarkButton;
import com.solvalio.pdf.print.BookmarkSeparatorItem;
import com.solvalio.pdf.print.BookmarkToggleButton;
import com.solvalio.pdf.print.PageNumberField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;

import javax.accessibility.Accessible;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * A toolbar class used to hold the Open, Print, Zoom Controls and Page Navigation
 * controls for the PDF viewer.
 */
@SuppressWarnings("serial")
public class NavigationToolBar extends JToolBar {

	/**
	 * JComboBox for Zoom Presets
	 */
	private JComboBox zoomCombo = null;
	/**
	 * JButton for Open tool
	 */
	private JButton openButton = null;
	/**
	 * JButton for Print tool
	 */
	private JButton printButton = null;
	/**
	 * JButton for the Zoom In tool
	 */
	private JButton zoomInButton = null;
	/**
	 * JButton for the Zoom Out tool
	 */
	private JButton zoomOutButton = null;
	/**
	 * JTextField for displaying/ entering page numbers for navigation
	 */
	private PageNumberField pageNumberField = null;
	/**
	 * JButton for the next page tool
	 */
	private JButton nextPageButton = null;
	/**
	 * JButton for the previous page tool
	 */
	private JButton previousPageButton = null;
	/**
	 * JButton for the last page tool
	 */
	private JButton lastPageButton = null;
	/**
	 * JButton for the first page tool
	 */
	private JButton firstPageButton = null;
	/**
	 * JButton for navigating to the previous view location in the view history
	 */
	private JButton previousViewButton = null;
	/**
	 * JButton for navigating to the next view location in the view history
	 */
	private JButton nextViewButton = null;
	/**
	 * JLabel for displaying the total number of pages in the document
	 */
	private JLabel totalPagesLabel = null;
	/**
	 * JButton for the rotate counter clockwise tool
	 */
	private JButton rotateCcwButton = null;
	/**
	 * JButton for the rotate clockwise tool
	 */
	private JButton rotateCwButton = null;
	/**
	 * JButton for the actual size view mode tool
	 */
	private JButton actualSizeButton = null;
	/**
	 * JButton for the fit page view mode tool
	 */
	private JButton fitPageButton = null;
	/**
	 * JButton for the fit width view mode tool
	 */
	private JButton fitWidthButton = null;
	/**
	 * JButton for the advanced search
	 */
	private JButton advancedSearchButton = null;
	/**
	 * JToggleButton to enable/disable the Zoom Tool
	 */
	private JToggleButton zoomToolButton = null;
	/**
	 * JToggleButton to enable/disable the Loupe Tool
	 */
	private JToggleButton loupeToolButton = null;
	/**
	 * JToggleButton to enable/disable the Pan and Zoom Tool
	 */
	private JToggleButton panAndZoomButton = null;

	/**
	 * Separator between the open/ print tools and the page navigation tools
	 */
	private BookmarkSeparatorItem openPrintSeparator = null;
	/**
	 * Separator between the page navigation tools and the view mode tools
	 */
	private BookmarkSeparatorItem pageNavSeparator = null;
	/**
	 * Separator between the view mode tools and the zoom tools
	 */
	private BookmarkSeparatorItem zoomSeparator = null;
	/**
	 * Separator between the zoom tools and the rotate tools
	 */
	private BookmarkSeparatorItem viewSeparator = null;
	
	/**
	 * Create the navigation toolbar
	 */
	public NavigationToolBar() {
		super();
		// Builds every control up front, so the getters afterwards return the instances already
		// placed on the toolbar.
		layoutToolBar();
	}

	/**
	 * Layout the toolbar. Creates all the components and puts them onto the
	 * toolbar.
	 * 
	 */
	private void layoutToolBar() {
		// The toolbar stays docked and cannot be dragged off into its own window.
		setFloatable(false);

		// Outside Mac and Linux, use a left-aligned flow layout without gaps
		if (!SystemInfo.isLinux() && !SystemInfo.isMac()) {
			// On Mac and Linux the toolbar keeps JToolBar's own layout, so spacing there is not
			// forced to zero.
			FlowLayout layout = new FlowLayout(FlowLayout.LEFT, 0, 0);
			setLayout(layout);
		}

		// Transparent background
		setOpaque(false);

		// rollover buttons
		setRollover(true);
		// Some look-and-feels read this client property instead of the rollover flag, so both are
		// set.
		putClientProperty("JToolBar.isRollover", Boolean.TRUE);

		// add the various components to the toolbar
		add(getOpenButton());
		add(getPrintButton());
		// Adds run left to right. Each separator ends a group: open and print, page and view
		// navigation, view modes, zoom tools, then rotate and search.
		add(getOpenPrintSeparator());
		add(getFirstPageButton());
		add(getPreviousPageButton());
		// Two-pixel struts keep the page number field off the neighbouring button and label.
		add(Box.createHorizontalStrut(2));
		add(getPageNumberField());
		add(Box.createHorizontalStrut(2));
		add(getTotalPagesLabel());
		add(getNextPageButton());
		add(getLastPageButton());
		add(getPreviousViewButton());
		add(getNextViewButton());
		add(getPageNavSeparator());
		add(getActualSizeButton());
		add(getFitWidthButton());
		add(getFitPageButton());
		add(getZoomSeparator());
		add(getZoomOutButton());
		// The same two-pixel spacing surrounds the zoom combo.
		add(Box.createHorizontalStrut(2));
		add(getZoomCombo());
		add(Box.createHorizontalStrut(2));
		add(getZoomInButton());
		add(getZoomToolButton());
		add(getLoupeToolButton());
		add(getPanAndZoomButton());
		add(getViewSeparator());
		add(getRotateCwButton());
		add(getRotateCcwButton());
		// Advanced search follows the rotate buttons with no separator between them.
		add(getAdvancedSearchButton());
	}

	/**
	 * Retrieves the editable zoom combo box for this toolbar.
	 * 
	 * @return The zoom JComboBox for this toolbar.
	 */
	public JComboBox getZoomCombo() {
		// No zoom entries are added here, so the list starts empty. The combo is made editable
		// below so a value can be typed.
		if (zoomCombo == null) {
			if (SystemInfo.useCenteredText()) {
				zoomCombo = new JComboBox() {
					@Override
					public void paint(Graphics g) {
						int accessibleChildrenCount = zoomCombo.getUI().getAccessibleChildrenCount(zoomCombo);
						boolean found = false;
						
						// center the text of the combo's editor field
						for (int i=0; i<accessibleChildrenCount && !found; i++) {
							Accessible child = zoomCombo.getUI().getAccessibleChild(zoomCombo, i);
							if (child instanceof JTextField) {
								((JTextField)child).setHorizontalAlignment(SwingConstants.CENTER);
								found = true;
							}
						}
						
						// Alignment is set before super.paint so this same paint already shows it
						// centered.
						super.paint(g);
					}
				};
			} else {
				zoomCombo = new JComboBox();
			}

			// Only the height is kept from the preferred size, read before setEditable. Width is
			// pinned at 75 for minimum, preferred and maximum so the layout cannot stretch or
			// squeeze the combo.
			Dimension comboPrefSize = zoomCombo.getPreferredSize();
			zoomCombo.setEditable(true);
			zoomCombo.setMinimumSize(new Dimension(75, comboPrefSize.height));
			zoomCombo.setPreferredSize(new Dimension(75, comboPrefSize.height));
			zoomCombo.setMaximumSize(new Dimension(75, comboPrefSize.height));
			zoomCombo.setName(LocalizedStrings.INSTANCE.getString("ZoomTo"));
			zoomCombo.setToolTipText(LocalizedStrings.INSTANCE.getString("ZoomTo"));

			if (SystemInfo.useCenteredText()) {
				// Centers the drop-down entries to match the centered editor.
				// DefaultListCellRenderer returns itself, a JLabel, so the check normally passes.
				zoomCombo.setRenderer(new DefaultListCellRenderer() {
					@Override
					public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
						Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
						if (comp instanceof JLabel) {
							((JLabel)comp).setHorizontalAlignment(SwingConstants.CENTER);
						}
						return comp;
					}
				});
			}
		}
		return zoomCombo;
	}

	/**
	 * Retrieves the Open button object for this toolbar.
	 * 
	 * @return A JButton of the Open button for this toolbar
	 */
	public JButton getOpenButton() {
		// Each getter creates its control on the first call and returns that same instance on
		// every later call.
		if (openButton == null) {
			openButton = new BookmarkButton();
			openButton.setIcon(IconLoader.getIcon("open.png", "24x24"));
			openButton.setName(LocalizedStrings.INSTANCE.getString("Open"));
			openButton.setToolTipText(LocalizedStrings.INSTANCE.getString("Open"));
		}
		return openButton;
	}

	/**
	 * Retrieves the Print button object for this toolbar.
	 * 
	 * @return A JButton of the Print button for this toolbar
	 */
	public JButton getPrintButton() {
		if (printButton == null) {
			printButton = new BookmarkButton();
			printButton.setIcon(IconLoader.getIcon("print.png", "24x24"));
			printButton.setName(LocalizedStrings.INSTANCE.getString("Print"));
			printButton.setToolTipText(LocalizedStrings.INSTANCE.getString("Print"));
		}
		return printButton;
	}

	/**
	 * Retrieves the first separator item. This method is called during the
	 * initial setup of the toolbar.
	 * 
	 * @return The BookmarkSeparatorItem for this toolbar
	 */
	public BookmarkSeparatorItem getOpenPrintSeparator() {
		// Separator getters also build once. The add order in layoutToolBar, not the field names,
		// decides where each one appears.
		if (openPrintSeparator == null) {
			openPrintSeparator = new BookmarkSeparatorItem(BookmarkSeparatorItem.DEFAULT);
		}

		return openPrintSeparator;
	}

	/**
	 * Retrieves the Zoom In button object for this toolbar.
	 * 
	 * @return A JButton of the Zoom In button for this toolbar
	 */
	public JButton getZoomInButton() {
		if (zoomInButton == null) {
			// Most buttons here pass TOOLBAR_STYLE. Open, print, advanced search, loupe and
			// pan-and-zoom use the no-argument constructor instead.
			zoomInButton = new BookmarkButton(BookmarkButton.TOOLBAR_STYLE);
			zoomInButton.setIcon(IconLoader.getIcon("zoomin.png", "24x24"));
			zoomInButton.setName(LocalizedStrings.INSTANCE.getString("ZoomIn"));
			zoomInButton.setToolTipText(LocalizedStrings.INSTANCE.getString("ZoomIn"));
		}
		return zoomInButton;
	}

	/**
	 * Retrieves the Zoom Out button object for this toolbar.
	 * 
	 * @return A JButton of the Zoom Out button for this toolbar
	 */
	public JButton getZoomOutButton() {
		if (zoomOutButton == null) {
			zoomOutButton = new BookmarkButton(BookmarkButton.TOOLBAR_STYLE);
			zoomOutButton.setIcon(IconLoader.getIcon("zoomout.png", "24x24"));
			zoomOutButton.setName(LocalizedStrings.INSTANCE.getString("ZoomOut"));
			zoomOutButton.setToolTipText(LocalizedStrings.INSTANCE.getString("ZoomOut"));
		}
		return zoomOutButton;
	}

	/**
	 * Retrieves the PageNumberField object for this toolbar. This method is
	 * called during the initial setup of the toolbar.
	 * 
	 * @return A JTextField of the PageNumberField object for this toolbar
	 */
	public JTextField getPageNumberField() {
		if (pageNumberField == null) {
			pageNumberField = new PageNumberField();

			// As with the zoom combo, height comes from the preferred size and width is pinned at
			// 45 for all three sizes.
			Dimension pageNumPrefSize = pageNumberField.getPreferredSize();
			pageNumberField.setPreferredSize(new Dimension(45, pageNumPrefSize.height));
			pageNumberField.setMinimumSize(new Dimension(45, pageNumPrefSize.height));
			pageNumberField.setMaximumSize(new Dimension(45, pageNumPrefSize.height));
			pageNumberField.setName(LocalizedStrings.INSTANCE.getString("PageNumber"));
			pageNumberField.setToolTipText(LocalizedStrings.INSTANCE.getString("PageNumber"));
			if (SystemInfo.useCenteredText()) {
				// Centered only under the same SystemInfo.useCenteredText() condition as the zoom
				// combo.
				pageNumberField.setHorizontalAlignment(SwingConstants.CENTER);
			}
		}

		return pageNumberField;
	}

	/**
	 * Retrieves the Next Page button object for this toolbar.
	 * 
	 * @return A JButton of the Next Page button for this toolbar
	 */
	public JButton getNextPageButton() {
		if (nextPageButton == null) {
			nextPageButton = new BookmarkButton(BookmarkButton.TOOLBAR_STYLE);
			nextPageButton.setIcon(IconLoader.getIcon("next.png", "24x24"));
			nextPageButton.setName(LocalizedStrings.INSTANCE.getString("NextPage"));
			nextPageButton.setToolTipText(LocalizedStrings.INSTANCE.getString("NextPage"));
		}
		return nextPageButton;
	}

	/**
	 * Retrieves the Previous Page button object for this toolbar.
	 * 
	 * @return A JButton of the Previous Page button for this toolbar
	 */
	public JButton getPreviousPageButton() {
		if (previousPageButton == null) {
			previousPageButton = new BookmarkButton(BookmarkButton.TOOLBAR_STYLE);
			previousPageButton.setIcon(IconLoader.getIcon("previous.png", "24x24"));
			previousPageButton.setName(LocalizedStrings.INSTANCE.getString("PreviousPage"));
			previousPageButton.setToolTipText(LocalizedStrings.INSTANCE.getString("PreviousPage"));
		}
		return previousPageButton;
	}

	/**
	 * Retrieves the Last Page button object for this toolbar.
	 * 
	 * @return A JButton of the Last Page button for this toolbar
	 */
	public JButton getLastPageButton() {
		if (lastPageButton == null) {
			lastPageButton = new BookmarkButton(BookmarkButton.TOOLBAR_STYLE);
			lastPageButton.setIcon(IconLoader.getIcon("last.png", "24x24"));
			lastPageButton.setName(LocalizedStrings.INSTANCE.getString("LastPage"));
			lastPageButton.setToolTipText(LocalizedStrings.INSTANCE.getString("LastPage"));
		}

		return lastPageButton;
	}

	/**
	 * Retrieves the navigation separator item. This method is called during the
	 * initial setup of the navigation toolbar.
	 * 
	 * @return The BookmarkSeparatorItem for this toolbar
	 */
	public BookmarkSeparatorItem getPageNavSeparator() {
		if (pageNavSeparator == null) {
			pageNavSeparator = new BookmarkSeparatorItem(BookmarkSeparatorItem.DEFAULT);
		}
		return pageNavSeparator;
	}

	/**
	 * Retrieves the First Page button object for this toolbar.
	 * 
	 * @return A JButton of the First Page button for this toolbar
	 */
	public JButton getFirstPageButton() {
		if (firstPageButton == null) {
			firstPageButton = new BookmarkButton(BookmarkButton.TOOLBAR_STYLE);
			firstPageButton.setIcon(IconLoader.getIcon("first.png", "24x24"));
			firstPageButton.setName(LocalizedStrings.INSTANCE.getString("FirstPage"));
			firstPageButton.setToolTipText(LocalizedStrings.INSTANCE.getString("FirstPage"));
		}
		return firstPageButton;
	}

	/**
	 * Retrieves the Previous View Navigation button object for this toolbar.
	 * The button starts out disabled.
	 * 
	 * @return A JButton of the Previous View Navigation button for this toolbar
	 */
	public JButton getPreviousViewButton() {
		if (previousViewButton == null) {
			previousViewButton = new BookmarkButton(BookmarkButton.TOOLBAR_STYLE);
			previousViewButton.setIcon(IconLoader.getIcon("locprev.png", "24x24"));
			previousViewButton.setName(LocalizedStrings.INSTANCE.getString("PreviousView"));
			previousViewButton.setToolTipText(LocalizedStrings.INSTANCE.getString("PreviousView"));
			// Starts disabled, and nothing in this class enables it.
			previousViewButton.setEnabled(false);
		}
		return previousViewButton;
	}

	/**
	 * Retrieves the Next View Navigation button object for this toolbar. The
	 * button starts out disabled.
	 * 
	 * @return A JButton of the Next View Navigation button for this toolbar
	 */
	public JButton getNextViewButton() {
		if (nextViewButton == null) {
			nextViewButton = new BookmarkButton(BookmarkButton.TOOLBAR_STYLE);
			nextViewButton.setIcon(IconLoader.getIcon("locnext.png", "24x24"));
			nextViewButton.setName(LocalizedStrings.INSTANCE.getString("NextView"));
			nextViewButton.setToolTipText(LocalizedStrings.INSTANCE.getString("NextView"));
			// Starts disabled, like the previous view button.
			nextViewButton.setEnabled(false);
		}
		return nextViewButton;
	}

	/**
	 * Retrieves the label showing the total number of pages. It starts out
	 * empty and uses the page number field's font.
	 * 
	 * @return A JLabel of the Total Pages for this toolbar
	 */
	public JLabel getTotalPagesLabel() {		
		if (totalPagesLabel == null) {
			// Starts with empty text, and the page count is never set in this class.
			totalPagesLabel = new JLabel("");

			// Two pixels of left padding separate the count from the page number field.
			totalPagesLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
			totalPagesLabel.setOpaque(false);
			// Calling the getter creates the page number field if needed, so the label gets its
			// font whichever of the two is built first.
			totalPagesLabel.setFont(getPageNumberField().getFont());
			totalPagesLabel.setName(LocalizedStrings.INSTANCE.getString("TotalPages"));
			totalPagesLabel.setToolTipText(LocalizedStrings.INSTANCE.getString("TotalPages"));
		}

		return totalPagesLabel;

	}

	/**
	 * Retrieves the rotate counter-clockwise button object for this toolbar.
	 * 
	 * @return A JButton of the rotate counter-clockwise button for this toolbar
	 */
	public JButton getRotateCcwButton() {
		if (rotateCcwButton == null) {
			rotateCcwButton = new BookmarkButton(BookmarkButton.TOOLBAR_STYLE);
			rotateCcwButton.setIcon(IconLoader.getIcon("rotccw.png", "24x24"));
			rotateCcwButton.setName(LocalizedStrings.INSTANCE.getString("RotateCounterClockwise"));
			// Both rotate buttons share the RotateView tooltip, so only their names tell them
			// apart.
			rotateCcwButton.setToolTipText(LocalizedStrings.INSTANCE.getString("RotateView"));
		}
		return rotateCcwButton;
	}

	/**
	 * Retrieves the rotate clockwise button object for this toolbar.
	 * 
	 * @return A JButton of the rotate clockwise button for this toolbar
	 */
	public JButton getRotateCwButton() {
		if (rotateCwButton == null) {
			rotateCwButton = new BookmarkButton(BookmarkButton.TOOLBAR_STYLE);
			rotateCwButton.setIcon(IconLoader.getIcon("rotcw.png", "24x24"));
			rotateCwButton.setName(LocalizedStrings.INSTANCE.getString("RotateClockwise"));
			rotateCwButton.setToolTipText(LocalizedStrings.INSTANCE.getString("RotateView"));
		}
		return rotateCwButton;
	}

	/**
	 * Retrieves the Advanced Search button object for this toolbar.
	 * 
	 * @return A JButton of the Advanced Search button for this toolbar
	 */
	public JButton getAdvancedSearchButton() {
		if (advancedSearchButton == null) {
			// Built without TOOLBAR_STYLE, like the open and print buttons.
			advancedSearchButton = new BookmarkButton();
			advancedSearchButton.setIcon(IconLoader.getIcon("find.png", "24x24"));
			advancedSearchButton.setName(LocalizedStrings.INSTANCE.getString("AdvancedSearch"));
			advancedSearchButton.setToolTipText(LocalizedStrings.INSTANCE.getString("AdvancedSearch"));
		}
		return advancedSearchButton;
	}

	/**
	 * Retrieves the Actual Size button object for this toolbar. This method is
	 * called during the initial setup of the toolbar.
	 * 
	 * @return A JButton of the Actual Size button for this toolbar
	 */
	public JButton getActualSizeButton() {
		if (actualSizeButton == null) {
			actualSizeButton = new BookmarkButton(BookmarkButton.TOOLBAR_STYLE);
			actualSizeButton.setIcon(IconLoader.getIcon("fitactual.png", "24x24"));
			actualSizeButton.setName(LocalizedStrings.INSTANCE.getString("ActualSize"));
			actualSizeButton.setToolTipText(LocalizedStrings.INSTANCE.getString("ActualSize"));
		}
		return actualSizeButton;
	}

	/**
	 * Retrieves the Fit Page button object for this toolbar. This method is
	 * called during the initial setup of the toolbar.
	 * 
	 * @return A JButton of the Fit Page button for this toolbar
	 */
	public JButton getFitPageButton() {
		if (fitPageButton == null) {
			fitPageButton = new BookmarkButton(BookmarkButton.TOOLBAR_STYLE);
			fitPageButton.setIcon(IconLoader.getIcon("fitpage.png", "24x24"));
			fitPageButton.setName(LocalizedStrings.INSTANCE.getString("FitToPage"));
			fitPageButton.setToolTipText(LocalizedStrings.INSTANCE.getString("FitToPage"));
		}
		return fitPageButton;
	}

	/**
	 * Retrieves the zoom separator item. This method is called during the
	 * initial setup of the toolbar.
	 * 
	 * @return The BookmarkSeparatorItem for this toolbar
	 */
	public BookmarkSeparatorItem getZoomSeparator() {
		if (zoomSeparator == null) {
			zoomSeparator = new BookmarkSeparatorItem(BookmarkSeparatorItem.DEFAULT);
		}
		return zoomSeparator;
	}

	/**
	 * Retrieves the Fit Width button object for this toolbar. This method is
	 * called during the initial setup of the toolbar.
	 * 
	 * @return A JButton of the Fit Width button for this toolbar
	 */
	public JButton getFitWidthButton() {
		if (fitWidthButton == null) {
			fitWidthButton = new BookmarkButton(BookmarkButton.TOOLBAR_STYLE);
			fitWidthButton.setIcon(IconLoader.getIcon("fitwidth.png", "24x24"));
			fitWidthButton.setName(LocalizedStrings.INSTANCE.getString("FitToWidth"));
			fitWidthButton.setToolTipText(LocalizedStrings.INSTANCE.getString("FitToWidth"));
		}
		return fitWidthButton;
	}

	/**
	 * Retrieves the zoom tool button for this toolbar. This method is called
	 * during the initial setup of the toolbar.
	 * 
	 * @return A JToggleButton of the zoom tool button for this toolbar
	 */
	public JToggleButton getZoomToolButton() {
		if (zoomToolButton == null) {
			// Unlike the loupe and pan-and-zoom toggles, this one passes TOOLBAR_STYLE.
			zoomToolButton = new BookmarkToggleButton(BookmarkButton.TOOLBAR_STYLE);
			zoomToolButton.setIcon(IconLoader.getIcon("zoomsel.png", "24x24"));
			zoomToolButton.setName(LocalizedStrings.INSTANCE.getString("ZoomTool"));
			zoomToolButton.setToolTipText(LocalizedStrings.INSTANCE.getString("ZoomTool"));
		}
		return zoomToolButton;
	}

	/**
	 * Retrieves the loupe tool button for this toolbar.
	 * 
	 * @return A JToggleButton of the Loupe Tool for this toolbar
	 */
	public JToggleButton getLoupeToolButton() {
		if (loupeToolButton == null) {
			// These toggles are put in no ButtonGroup here, so turning one on does not turn the
			// others off.
			loupeToolButton = new BookmarkToggleButton();
			loupeToolButton.setIcon(IconLoader.getIcon("loupe.png", "24x24"));
			loupeToolButton.setName(LocalizedStrings.INSTANCE.getString("LoupeTool"));
			loupeToolButton.setToolTipText(LocalizedStrings.INSTANCE.getString("LoupeTool"));
		}
		return loupeToolButton;
	}

	/**
	 * Retrieves the pan-and-zoom tool button for this toolbar.
	 * 
	 * @return A JToggleButton of the Pan and Zoom Tool for this toolbar
	 */
	public JToggleButton getPanAndZoomButton() {
		if (panAndZoomButton == null) {
			panAndZoomButton = new BookmarkToggleButton();
			panAndZoomButton.setIcon(IconLoader.getIcon("panandzoom.png", "24x24"));
			panAndZoomButton.setName(LocalizedStrings.INSTANCE.getString("PanAndZoomTool"));
			panAndZoomButton.setToolTipText(LocalizedStrings.INSTANCE.getString("PanAndZoomTool"));
		}
		return panAndZoomButton;
	}
	
	/**
	 * Retrieves the view separator item. This method is called during the
	 * initial setup of the toolbar.
	 * 
	 * @return The BookmarkSeparatorItem for this toolbar
	 */
	public BookmarkSeparatorItem getViewSeparator() {
		if (viewSeparator == null) {
			viewSeparator = new BookmarkSeparatorItem(BookmarkSeparatorItem.DEFAULT);
		}
		return viewSeparator;
	}
}

/*
 * Builds a fixed, non-floating row of text buttons and two input controls, then connects them to
 * one viewer through install. Each button's action command is the command name the viewer receives
 * in actionPerformed. The page field and zoom box have their own listeners. The viewer's page,
 * document and zoom property changes write values back into them, and the showingZoom flag stops
 * that write-back from being read as a user choice. Each install call adds a new set of listeners.
 */
package com.solvalio.viewer;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * The viewer's main toolbar: open and print, page navigation with the page number field, zoom
 * with the zoom box, fit, view rotation and find. The buttons carry the commands the viewer's
 * actionPerformed runs; install joins them to a viewer and keeps the page and zoom shown in step
 * with it.
 */
public class ViewerToolbar extends JToolBar {

	/**
	 * The zoom box's items. Each one parses as a percentage once the % sign is stripped, so "125%"
	 * gives 125.0.
	 */
	private static final String[] ZOOMS = { "25%", "50%", "75%", "100%", "125%", "150%", "200%", "400%" };

	/**
	 * True only while showZoom writes the viewer's zoom into the box, so the action event this
	 * causes is not sent back to the viewer as a new zoom.
	 */
	private boolean showingZoom;

	private final JButton openButton = button("Open", "Open", "Open a document");
	private final JButton printButton = button("Print", "Print", "Print");
	private final JButton firstPageButton = button("|<", "FirstPage", "First page");
	private final JButton previousPageButton = button("<", "PreviousPage", "Previous page");
	private final JTextField pageField = new JTextField(4);
	/**
	 * Follows the page field. showPage rewrites it with the viewer's page count.
	 */
	private final JLabel pageCountLabel = new JLabel(" / 0 ");
	private final JButton nextPageButton = button(">", "NextPage", "Next page");
	private final JButton lastPageButton = button(">|", "LastPage", "Last page");
	private final JButton zoomOutButton = button("-", "ZoomOut", "Zoom out");
	private final JComboBox<String> zoomCombo = new JComboBox<String>(ZOOMS);
	private final JButton zoomInButton = button("+", "ZoomIn", "Zoom in");
	private final JButton fitPageButton = button("Fit", "FitToPage", "Fit page");
	private final JButton fitWidthButton = button("Width", "FitToWidth", "Fit width");
	private final JButton fitHeightButton = button("Height", "FitToHeight", "Fit height");
	private final JButton actualSizeButton = button("100%", "ActualSize", "Actual size");
	private final JButton previousViewButton = button("Back", "PreviousView", "Previous view");
	private final JButton nextViewButton = button("Forward", "NextView", "Next view");
	private final JButton rotateCounterclockwiseButton = button("Rotate Left", "RotateViewCCW", "Rotate view counterclockwise");
	private final JButton rotateClockwiseButton = button("Rotate Right", "RotateView", "Rotate view clockwise");
	private final JButton searchButton = button("Find", "Find", "Find text");

	/**
	 * Adds the controls in toolbar order. The previous and next view buttons sit with the page
	 * buttons, although their fields are declared further down.
	 */
	public ViewerToolbar() {
		setFloatable(false);
		add(openButton);
		add(printButton);
		addSeparator();
		add(firstPageButton);
		add(previousPageButton);
		pageField.setHorizontalAlignment(JTextField.RIGHT);
		// Caps the field at 50 pixels wide, so it does not stretch across the toolbar's spare
		// width.
		pageField.setMaximumSize(new Dimension(50, pageField.getPreferredSize().height));
		add(pageField);
		add(pageCountLabel);
		add(nextPageButton);
		add(lastPageButton);
		add(previousViewButton);
		add(nextViewButton);
		addSeparator();
		add(zoomOutButton);
		// Editable, so a zoom such as 110% can be typed. A typed value arrives as a comboBoxEdited
		// event.
		zoomCombo.setEditable(true);
		zoomCombo.setSelectedItem("100%");
		zoomCombo.setMaximumSize(new Dimension(90, zoomCombo.getPreferredSize().height));
		// Preferred size also equals the maximum, so the box stays 90 pixels wide whatever the
		// length of its items.
		zoomCombo.setPreferredSize(zoomCombo.getMaximumSize());
		zoomCombo.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// A separator item is drawn as a separator, not as a label showing its toString.
				return value instanceof JSeparator ? new JSeparator() : super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		});
		add(zoomCombo);
		add(zoomInButton);
		add(fitPageButton);
		add(fitWidthButton);
		add(fitHeightButton);
		add(actualSizeButton);
		addSeparator();
		add(rotateCounterclockwiseButton);
		add(rotateClockwiseButton);
		addSeparator();
		add(searchButton);
	}

	/**
	 * Unfocusable, so clicking a button leaves keyboard focus where it was. The client property is
	 * a button-type hint read by the macOS look and feel.
	 */
	private static JButton button(String text, String command, String tip) {
		JButton button = new JButton(text);
		button.setActionCommand(command);
		button.setToolTipText(tip);
		button.setFocusable(false);
		button.putClientProperty("JButton.buttonType", "toolBarButton"); //$NON-NLS-1$ //$NON-NLS-2$
		return button;
	}

	/**
	 * Joins the toolbar to a viewer: the buttons run the viewer's commands, the page field goes to
	 * the page typed, the zoom box sets the zoom chosen or typed, and the page and zoom shown follow
	 * the viewer.
	 */
	public void install(final Viewer viewer) {
		// The viewer itself is the listener, so a click reaches viewer.actionPerformed with the
		// button's command. The page field and the zoom box are not in this list because they get
		// their own listeners below.
		for (AbstractButton b : new AbstractButton[] { openButton, printButton, firstPageButton, previousPageButton, nextPageButton, lastPageButton,
				zoomOutButton, zoomInButton, fitPageButton, fitWidthButton, fitHeightButton, actualSizeButton, previousViewButton, nextViewButton, rotateCounterclockwiseButton, rotateClockwiseButton, searchButton }) {
			b.addActionListener(viewer);
		}
		pageField.addActionListener(e -> {
			// Text that is not a whole number leaves page at 0. That falls into the out-of-range
			// branch, so "abc" gets the same message as 0 or a page past the last.
			int page = 0;
			try {
				page = Integer.parseInt(pageField.getText().trim());
			} catch (NumberFormatException nfe) {
			}
			if (page < 1 || page > viewer.getPageCount()) {
				MessageDialog.showErrorMessage(viewer, LabelBundle.lookup.getString("PageDoesNotExist")); //$NON-NLS-1$
			} else {
				viewer.setPage(page);
			}
			// Runs on both branches. After an error it puts back the current page number, and
			// after a jump it shows the new one.
			showPage(viewer);
		});
		ActionListener zoomListener = e -> {
			// Selecting an item fires comboBoxChanged and pressing Enter fires comboBoxEdited.
			// Both are handled, and both are skipped while showZoom updates the box.
			if (!showingZoom && ("comboBoxChanged".equals(e.getActionCommand()) || "comboBoxEdited".equals(e.getActionCommand()))) {
				Object item = zoomCombo.getSelectedItem();
				try {
					// " 150 % " becomes 150.0. The 0.01 tolerance skips setZoom when the viewer is
					// already at that zoom, for example when both events arrive for one edit.
					double percent = Double.parseDouble(String.valueOf(item).replace("%", "").trim());
					if (Math.abs(percent - viewer.getZoom()) > 0.01) {
						viewer.setZoom(percent);
					}
				} catch (NumberFormatException nfe) {
					// Actual Size, Fit to Width and Fit to Page, listed after the zooms, run their buttons.
					for (JButton b : new JButton[] { actualSizeButton, fitWidthButton, fitPageButton }) {
						// Text equal to the localized name of a button's command clicks that
						// button.
						if (Localizer.bundle.getString(b.getActionCommand()).equals(item)) {
							b.doClick();
						}
					}
					// Any text that does not parse, whether matched or not, is replaced with the
					// viewer's current zoom.
					showZoom(viewer);
				}
			}
		};
		zoomCombo.addActionListener(zoomListener);
		// A document change also refreshes the field, because it changes the page count as well as
		// the page.
		viewer.addPropertyChangeListener("page", e -> showPage(viewer));
		viewer.addPropertyChangeListener("document", e -> showPage(viewer));
		viewer.addPropertyChangeListener("zoom", e -> showZoom(viewer));
		// Shows the viewer's current state at once rather than waiting for its first property
		// change.
		showPage(viewer);
		showZoom(viewer);
	}

	private void showPage(Viewer viewer) {
		// A document with no pages leaves the field blank, while the label reads " / 0 ".
		pageField.setText(viewer.getPageCount() == 0 ? "" : Integer.toString(viewer.getCurrentPage()));
		pageCountLabel.setText(" / " + viewer.getPageCount() + " ");
	}

	private void showZoom(Viewer viewer) {
		// Rounds to a whole percent, so a zoom of 133.33 shows "133%". The box is set only when
		// that text differs from its current item.
		String text = Math.round(viewer.getZoom()) + "%";
		if (!text.equals(zoomCombo.getSelectedItem())) {
			showingZoom = true;
			try {
				// setSelectedItem fires the box's action event during this call, and zoomListener
				// ignores it while the flag is set. The finally block clears the flag even if a
				// listener throws.
				zoomCombo.setSelectedItem(text);
			} finally {
				showingZoom = false;
			}
		}
	}

	/**
	 * The getters return the controls placed in the toolbar, so a caller can hide, relabel or
	 * disable them in place.
	 */
	public JButton getOpenButton() {
		return openButton;
	}

	public JButton getPrintButton() {
		return printButton;
	}

	public JButton getFirstPageButton() {
		return firstPageButton;
	}

	public JButton getPreviousPageButton() {
		return previousPageButton;
	}

	public JTextField getPageField() {
		return pageField;
	}

	public JLabel getPageCountLabel() {
		return pageCountLabel;
	}

	public JButton getNextPageButton() {
		return nextPageButton;
	}

	public JButton getLastPageButton() {
		return lastPageButton;
	}

	public JButton getZoomOutButton() {
		return zoomOutButton;
	}

	public JComboBox<String> getZoomCombo() {
		return zoomCombo;
	}

	public JButton getZoomInButton() {
		return zoomInButton;
	}

	/**
	 * The zoom box also clicks this button when its text equals the button's localized command
	 * name.
	 */
	public JButton getFitPageButton() {
		return fitPageButton;
	}

	/**
	 * Also clicked by the zoom box when its text equals this command's localized name.
	 */
	public JButton getFitWidthButton() {
		return fitWidthButton;
	}

	public JButton getFitHeightButton() {
		return fitHeightButton;
	}

	public JButton getPreviousViewButton() {
		return previousViewButton;
	}

	public JButton getNextViewButton() {
		return nextViewButton;
	}

	/**
	 * Also clicked by the zoom box when its text equals the localized Actual Size name.
	 */
	public JButton getActualSizeButton() {
		return actualSizeButton;
	}

	public JButton getRotateCounterclockwiseButton() {
		return rotateCounterclockwiseButton;
	}

	public JButton getRotateClockwiseButton() {
		return rotateClockwiseButton;
	}

	public JButton getSearchButton() {
		return searchButton;
	}
}

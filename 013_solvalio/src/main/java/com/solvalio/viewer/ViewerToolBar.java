package com.solvalio.viewer;

import com.solvalio.pdf.misc.IconLoader;
import com.solvalio.pdf.misc.LocalizedStrings;
import com.solvalio.pdf.misc.SystemInfo;
import com.solvalio.pdf.print.BookmarkSeparatorItem;
import com.solvalio.pdf.print.BookmarkToggleButton;

import java.awt.FlowLayout;

import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * A toolbar class used to hold the mouse mode and snapshot tools for the PDF
 * viewer.
 */
@SuppressWarnings("serial")
public class ViewerToolBar extends JToolBar {

	/**
	 * JToggleButton for Drag Scroll (Grab Page) mouse mode
	 */
	private JToggleButton dragScrollButton = null;
	/**
	 * JToggleButton for Select Text mouse mode
	 */
	private JToggleButton selectTextButton = null;
	/**
	 * JToggleButton for the Snapshot tool
	 */
	private JToggleButton snapshotButton = null;

	/**
	 * BookmarkSeparatorItem placed before the mouse mode buttons
	 */
	private BookmarkSeparatorItem firstSeparator = null;
	/**
	 * BookmarkSeparatorItem used to separate the snapshot tool and the mouse
	 * tools
	 */
	private BookmarkSeparatorItem secondSeparator = null;
	
	/**
	 * Creates a new ViewerToolBar object.
	 */
	public ViewerToolBar() {
		super();
		// Every child is created and added here, so the getters afterwards return the same
		// instances already on the toolbar.
		layoutButtons();
	}

	/**
	 * Layout buttons in the toolbar.
	 */
	private void layoutButtons() {
		// Outside Mac and Linux, use a left-aligned flow layout without gaps
		if (!SystemInfo.isLinux() && !SystemInfo.isMac()) {
			// On Mac and Linux the toolbar keeps JToolBar's own layout.
			FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
			layout.setHgap(0);
			layout.setVgap(0);

			setLayout(layout);
		}

		// Transparent background
		setOpaque(false);

		// rollover buttons, fixed in place
		setRollover(true);
		setFloatable(false);

		// add the first separator bar
		add(getFirstSeparator());
		// add the drag scroll button
		add(getDragScrollButton());
		// add the select text button
		add(getSelectTextButton());
		// add the second separator bar
		add(getSecondSeparator());
		// add the snapshot button
		add(getSnapshotButton());
	}

	/**
	 * Retrieves the first separator item. This method is called during the
	 * initial setup of the toolbar.
	 * 
	 * @return The first BookmarkSeparatorItem for this toolbar
	 */
	public BookmarkSeparatorItem getFirstSeparator() {
		// Created on the first call only. Later calls return this same instance.
		if (firstSeparator == null) {
			firstSeparator = new BookmarkSeparatorItem(BookmarkSeparatorItem.DEFAULT);
		}

		return firstSeparator;
	}

	/**
	 * Retrieves the Drag Scroll button object for this toolbar. The button
	 * starts out selected.
	 * 
	 * @return A JToggleButton of the Drag Scroll button for this toolbar
	 */
	public JToggleButton getDragScrollButton() {
		if (dragScrollButton == null) {
			// This class puts the toggle buttons in no ButtonGroup, so selecting one does not
			// clear the others.
			dragScrollButton = new BookmarkToggleButton();
			dragScrollButton.setIcon(IconLoader.getIcon("hand.png", "24x24"));
			dragScrollButton.setName(LocalizedStrings.INSTANCE.getString("DragScrollPage"));
			dragScrollButton.setToolTipText(LocalizedStrings.INSTANCE.getString("DragScrollPage"));
			// Drag scroll is the mode shown as selected when the toolbar first appears.
			dragScrollButton.setSelected(true);
		}
		return dragScrollButton;
	}

	/**
	 * Retrieves the Select Text button object for this toolbar. Its tooltip
	 * uses a Mac specific hint on Mac.
	 * 
	 * @return A JToggleButton of the Select Text button for this toolbar
	 */
	public JToggleButton getSelectTextButton() {
		if (selectTextButton == null) {
			selectTextButton = new BookmarkToggleButton();
			selectTextButton.setIcon(IconLoader.getIcon("textselect.png", "24x24"));
			selectTextButton.setName(LocalizedStrings.INSTANCE.getString("SelectText"));
			// The tooltip is the SelectText string, then "; ", then a hint that differs on Mac.
			String tooltip = LocalizedStrings.INSTANCE.getString("SelectText") + "; ";
			if (SystemInfo.isMac()) {
				tooltip += LocalizedStrings.INSTANCE.getString("SelectTextTooltipMac");
			} else {
				tooltip += LocalizedStrings.INSTANCE.getString("SelectTextTooltip");
			}
			selectTextButton.setToolTipText(tooltip);
		}
		return selectTextButton;
	}

	/**
	 * Retrieves the second separator item. This method is called during the
	 * initial setup of the toolbar.
	 * 
	 * @return The second BookmarkSeparatorItem for this toolbar
	 */
	public BookmarkSeparatorItem getSecondSeparator() {
		if (secondSeparator == null) {
			secondSeparator = new BookmarkSeparatorItem(BookmarkSeparatorItem.DEFAULT);
		}

		return secondSeparator;
	}

	/**
	 * Retrieves the Snapshot button object for this toolbar.
	 * 
	 * @return A JToggleButton of the Snapshot button for this toolbar
	 */
	public JToggleButton getSnapshotButton() {
		if (snapshotButton == null) {
			snapshotButton = new BookmarkToggleButton();
			snapshotButton.setIcon(IconLoader.getIcon("camera.png", "24x24"));
			snapshotButton.setName(LocalizedStrings.INSTANCE.getString("TakeSnapshot"));
			snapshotButton.setToolTipText(LocalizedStrings.INSTANCE.getString("TakeSnapshot"));
		}
		return snapshotButton;
	}
}

/*
 * Builds a panel holding two non-floating horizontal toolbars, a left one filling the width and a
 * right one at the east edge, with a close button placed in the right one. Both toolbars and the
 * button are created lazily on first access, and each getter returns the same instance afterwards.
 * getToolbarButtons collects the buttons of both toolbars for the sidebar holder.
 */
package com.solvalio.bookmarks;

import com.solvalio.pdf.misc.IconLoader;
import com.solvalio.pdf.misc.LocalizedStrings;
import com.solvalio.pdf.misc.SystemInfo;
import com.solvalio.pdf.print.BookmarkButton;
import com.solvalio.ui.sidebar.ToolbarHolder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.UIManager;

public class ToolbarPanel extends JPanel implements ToolbarHolder {
	private JToolBar leftToolBar;
	private JToolBar rightToolBar;
	private BookmarkButton closeButton;
	/**
	 * Size of the close button; BUTTON_SIZE is not used in this class.
	 */
	public static final Dimension CLOSE_SIZE = new Dimension(22, 20);
	public static final Dimension BUTTON_SIZE = new Dimension(34, 32);

	public ToolbarPanel() {
		setLayout(new BorderLayout());

		// Platform 4 with the Metal look and feel gets a gray border, everything else light gray;
		// the border has no bottom edge.
		if (SystemInfo.getPlatform() == 4 && UIManager.getLookAndFeel().getName().equals("Metal")) {
			setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Color.gray));
		} else {
			setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Color.lightGray));
		}
		// The constructor's getter calls are what create both toolbars.
		add(getLeftToolBar(), BorderLayout.CENTER);
		add(getRightToolBar(), BorderLayout.EAST);

		getRightToolBar().add(getButton());
	}

	public JToolBar getLeftToolBar() {
		if (leftToolBar == null) {
			leftToolBar = new JToolBar();
			leftToolBar.setFloatable(false);
			leftToolBar.setLayout(new BoxLayout(leftToolBar, BoxLayout.X_AXIS));
		}
		return leftToolBar;
	}

	public JToolBar getRightToolBar() {
		if (rightToolBar == null) {
			rightToolBar = new JToolBar();
			rightToolBar.setFloatable(false);
			rightToolBar.setLayout(new BoxLayout(rightToolBar, BoxLayout.X_AXIS));
		}
		return rightToolBar;
	}

	/**
	 * The button is created on first call and is returned again later, including the instance the
	 * constructor added to the right toolbar.
	 */
	@Override
	public JButton getButton() {
		if (closeButton == null) {
			closeButton = new BookmarkButton(CLOSE_SIZE);
			closeButton.setToolTipText(LocalizedStrings.INSTANCE.getString("Close"));
			closeButton.setIcon(IconLoader.getIcon("closepanel.png", "16x16"));
		}
		return closeButton;
	}

	/**
	 * Buttons from the left toolbar come before those from the right, in component order;
	 * non-button components such as separators are skipped, and the close button is included.
	 */
	@Override
	public java.util.List<Component> getToolbarButtons() {
		java.util.List<Component> comps = new ArrayList<Component>();
		JToolBar toolbar = getLeftToolBar();
		for (int i = 0; i < toolbar.getComponentCount(); i++) {
			Component comp = toolbar.getComponent(i);
			if (comp instanceof AbstractButton) {
				comps.add(comp);
			}
		}
		toolbar = getRightToolBar();
		for (int i = 0; i < toolbar.getComponentCount(); i++) {
			Component comp = toolbar.getComponent(i);
			if (comp instanceof AbstractButton) {
				comps.add(comp);
			}
		}
		return comps;
	}
}

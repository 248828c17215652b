/*
 * Builds a toolbar that cannot be undocked, whose buttons call straight into the viewer. The two
 * tool toggles switch the viewer's mode, find opens its search, and copy puts the text tool's
 * selection on the system clipboard.
 */
package com.solvalio.notes;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The standard tools of a NotesViewer: the text select tool, the hand tool (no tool: the pages
 * only scroll), find, and copy of the text selected.
 */
public class StandardToolbar extends JToolBar {

	private final JToggleButton selectTool = new JToggleButton("Select Text");
	private final JToggleButton handTool = new JToggleButton("Hand");
	private final JButton searchTool = new JButton("Find");
	private final JButton copyTool = new JButton("Copy");

	public StandardToolbar(final NotesViewer viewer) {
		setFloatable(false);
		// Grouping makes the select and hand toggles exclusive; the hand tool starts selected, so
		// the bar opens in hand mode.
		ButtonGroup group = new ButtonGroup();
		group.add(selectTool);
		group.add(handTool);
		handTool.setSelected(true);
		for (AbstractButton b : new AbstractButton[] { selectTool, handTool, searchTool, copyTool }) {
			b.setFocusable(false);
			add(b);
		}
		selectTool.addActionListener(e -> viewer.activateTextTool());
		handTool.addActionListener(e -> viewer.deselectTools());
		searchTool.addActionListener(e -> viewer.openSearch());
		copyTool.addActionListener(e -> {
			String text = viewer.getTextTool().getSelectedText();
			// Nothing is copied when the selected text is null or empty, so the clipboard keeps
			// its contents.
			if (text != null && !text.isEmpty()) {
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
			}
		});
	}

	public JToggleButton getSelectTool() {
		return selectTool;
	}

	public JToggleButton getHandTool() {
		return handTool;
	}

	public JButton getSearchTool() {
		return searchTool;
	}

	public JButton getCopyTool() {
		return copyTool;
	}
}

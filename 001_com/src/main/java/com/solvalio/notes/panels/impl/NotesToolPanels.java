package com.solvalio.notes.panels.impl;

import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.notes.panels.ToolPanels;

import java.awt.FlowLayout;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * The notes viewer's tool groups: the text select button, which sends StartSelect to the viewer,
 * and the text markup buttons, which send their markup type. The buttons join the viewer's tool
 * button group, so one tool shows as chosen at a time.
 */
public class NotesToolPanels extends JPanel implements ToolPanels {

	private final JToggleButton selectButton = new JToggleButton("Select");
	private final MarkupTools markupTools;
	private final SelectTools selectTools;

	public NotesToolPanels(Viewer viewer) {
		super(new FlowLayout(FlowLayout.LEFT, 2, 2));
		selectButton.setActionCommand("StartSelect");
		selectButton.addActionListener(viewer);
		viewer.getToolButtonGroup().add(selectButton);
		add(selectButton);
		for (String type : new String[] { "Highlight", "Underline", "StrikeOut" }) {
			JToggleButton b = new JToggleButton(type);
			b.setActionCommand(type);
			b.addActionListener(viewer);
			viewer.getToolButtonGroup().add(b);
			add(b);
		}
		selectTools = new SelectTools() {
			@Override
			public AbstractButton getSelectButton() {
				return selectButton;
			}
		};
		// The markup buttons share the tool group, so the select button no longer shows as chosen.
		markupTools = new MarkupTools() {
			@Override
			public void activate() {
				if (selectButton.isSelected()) {
					viewer.getToolButtonGroup().clearSelection();
				}
			}
		};
	}

	@Override
	public MarkupTools getMarkupTools() {
		return markupTools;
	}

	@Override
	public SelectTools getSelectTools() {
		return selectTools;
	}
}

package com.solvalio.pdf.ui;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;

/**
 * A split pane without a border and with a thin divider, for panes that sit inside a side panel.
 */
public class FlatSplitPane extends JSplitPane {

	public FlatSplitPane(int orientation, Component first, Component second) {
		super(orientation, first, second);
		setBorder(BorderFactory.createEmptyBorder());
		setDividerSize(ThemeSettings.scale(5));
		setContinuousLayout(true);
	}
}

package com.solvalio.viewer.toolbar;

import javax.swing.JToggleButton;

/**
 * A toolbar item of a viewer that is switched on and off (a zoom fit, a page layout, a pane shown
 * or hidden) or, for a plain command, only enabled. Clicking it carries out its command with the
 * new state; setToggleSelected does the same when the state changes or when it is selected, so
 * that states recorded with isToggleEnabled and isToggleSelected can be put back later.
 */
public class ToolbarToggle extends JToggleButton {

	protected final Viewer viewer;

	public ToolbarToggle(Viewer viewer, String text) {
		super(text);
		this.viewer = viewer;
		setFocusable(false);
		addActionListener(e -> apply(isSelected()));
	}

	/**
	 * Carries out the item's command for the state given; the base item has none.
	 */
	protected void apply(boolean selected) {
	}

	public boolean isToggleEnabled() {
		return isEnabled();
	}

	public void setToggleEnabled(boolean enabled) {
		setEnabled(enabled);
	}

	public boolean isToggleSelected() {
		return isSelected();
	}

	public void setToggleSelected(boolean selected) {
		boolean changed = isSelected() != selected;
		setSelected(selected);
		if (selected || changed) {
			apply(selected);
		}
	}

	public Viewer getViewer() {
		return viewer;
	}
}

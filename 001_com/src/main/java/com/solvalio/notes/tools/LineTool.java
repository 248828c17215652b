package com.solvalio.notes.tools;

import com.solvalio.notes.defaults.LineDefaults;
import com.solvalio.viewer.tools.DockedTool;

import javax.swing.JComponent;

/**
 * Places a line annotation's component on the page clicked.
 */
public class LineTool extends PlacementTool implements DockedTool {

	// whether the tool dock shows the tool, and whether it is the active tool
	private boolean visibleFlag = true;
	private boolean selectedFlag;

	public LineTool(JComponent component, boolean addToView, boolean setDefaultStyle) {
		super(component, addToView, setDefaultStyle);
	}

	/**
	 * Whether the tool stays active after placing one; kept with the LineDefaults.
	 */
	public static void setSticky(boolean sticky) {
		LineDefaults.setSticky(sticky);
	}

	@Override
	public boolean isVisibleFlag() {
		return visibleFlag;
	}

	@Override
	public void setVisibleFlag(boolean visible) {
		visibleFlag = visible;
	}

	@Override
	public boolean isSelectedFlag() {
		return selectedFlag;
	}

	@Override
	public void setSelectedFlag(boolean selected) {
		selectedFlag = selected;
	}
}

package com.solvalio.viewer.tools;

/**
 * A tool shown in the viewer's tool dock. Its visible flag says whether the dock shows it, its
 * selected flag whether it is the active tool.
 */
public interface DockedTool {
	public boolean isVisibleFlag();

	public void setVisibleFlag(boolean visible);

	public boolean isSelectedFlag();

	public void setSelectedFlag(boolean selected);
}

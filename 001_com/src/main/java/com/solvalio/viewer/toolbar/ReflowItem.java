package com.solvalio.viewer.toolbar;

/**
 * The item of the reflowed text view. The viewer has no reflowed view: the item keeps its state only.
 */
public class ReflowItem extends ToolbarToggle {

	public ReflowItem(Viewer viewer) {
		super(viewer, "Reflow"); //$NON-NLS-1$
	}
}

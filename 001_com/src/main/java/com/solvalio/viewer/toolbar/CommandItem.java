package com.solvalio.viewer.toolbar;

/**
 * A toolbar item that only carries out a command: it never stays selected.
 */
public abstract class CommandItem extends ToolbarToggle {

	public CommandItem(Viewer viewer, String text) {
		super(viewer, text);
	}

	/**
	 * The command of the item.
	 */
	protected abstract void perform();

	@Override
	protected void apply(boolean selected) {
		if (selected) {
			setSelected(false);
			if (viewer.getDocument() != null) {
				perform();
			}
		}
	}
}

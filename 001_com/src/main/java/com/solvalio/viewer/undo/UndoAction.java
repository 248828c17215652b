package com.solvalio.viewer.undo;

import com.solvalio.notes.undo.UndoEdit;

/**
 * An edit with a name set by its maker, such as the command that made the change.
 */
public abstract class UndoAction implements UndoEdit {

	private String name;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

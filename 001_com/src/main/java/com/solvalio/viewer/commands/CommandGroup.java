package com.solvalio.viewer.commands;

import com.solvalio.notes.undo.UndoEdit;

import java.util.List;

/**
 * Edits undone and redone as one, under one name: undo takes them back last first, redo makes
 * them again in order.
 */
public class CommandGroup implements UndoEdit {

	private final List<? extends UndoEdit> commands;
	private String name;

	public CommandGroup(List<? extends UndoEdit> commands) {
		this.commands = commands;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void undo() {
		for (int i = commands.size() - 1; i >= 0; i--) {
			commands.get(i).undo();
		}
	}

	@Override
	public void redo() {
		for (UndoEdit command : commands) {
			command.redo();
		}
	}
}

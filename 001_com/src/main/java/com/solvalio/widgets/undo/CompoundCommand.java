package com.solvalio.widgets.undo;

import java.util.List;
import java.util.Vector;

/**
 * Several commands done and undone as one step: redo runs them in order, undo in reverse order.
 */
public class CompoundCommand extends EditCommand {

	private final Vector<EditCommand> commands;

	public CompoundCommand(List<EditCommand> commands) {
		this.commands = new Vector<EditCommand>(commands);
	}

	@Override
	public String getName() {
		String name = super.getName();
		if (name == null && commands.size() > 0) {
			name = commands.get(0).getName();
		}
		return name;
	}

	@Override
	public void undo() {
		for (int i = commands.size() - 1; i >= 0; i--) {
			commands.get(i).undo();
		}
	}

	@Override
	public void redo() {
		for (EditCommand command : commands) {
			command.redo();
		}
	}
}

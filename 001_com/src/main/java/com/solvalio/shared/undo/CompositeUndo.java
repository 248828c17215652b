package com.solvalio.shared.undo;

import com.solvalio.logging.Logger;
import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.pdf.PDFException;

import java.util.List;
import java.util.Vector;

/**
 * Steps undone and redone as one edit: redo makes them in their order, undo takes them back in
 * the reverse order. A step that fails is logged and the others still run.
 */
public class CompositeUndo implements UndoEdit {
	private final List<UndoStep> steps;
	private String name;

	public CompositeUndo(List<UndoStep> steps) {
		this.steps = new Vector<UndoStep>(steps);
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void redo() {
		for (UndoStep step : steps) {
			try {
				step.redo();
			} catch (PDFException e) {
				Logger.log(e);
			}
		}
	}

	@Override
	public void undo() {
		for (int i = steps.size() - 1; i >= 0; i--) {
			try {
				steps.get(i).undo();
			} catch (PDFException e) {
				Logger.log(e);
			}
		}
	}
}

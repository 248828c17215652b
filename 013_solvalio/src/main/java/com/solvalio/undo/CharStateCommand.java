/*
 * Undoable change to a TextRunner's characters in one of two modes. MODE_RESET calls reset on
 * every redo and undo. MODE_SWAP captures the characters at construction and exchanges them with
 * the current ones each time.
 */
package com.solvalio.undo;

import com.solvalio.editor.history.UndoCommand;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.render.ops.TextRunner;

public class CharStateCommand extends UndoCommand {
	public static final int MODE_RESET = 1;
	public static final int MODE_SWAP = 2;
	
	private TextRunner textObject;
	private int mode;
	
	private char[] savedChars;
	
	public CharStateCommand(TextRunner textObject, int mode) {
		super();
		this.textObject = textObject;
		this.mode = mode;
		savedChars = null;
		if (this.mode == MODE_SWAP)
			savedChars = this.textObject.getChars();
	}

	@Override
	public void redo() throws PDFException {
		if (mode == MODE_RESET)
			textObject.reset();
		else if (mode == MODE_SWAP) {
			// Swapping makes redo its own inverse: saved A with current B becomes current A with
			// saved B, which is why undo simply calls redo.
			char[] swapTmp = textObject.getChars();
			textObject.setChars(savedChars);
			savedChars = swapTmp;
		}
	}

	@Override
	public void undo() throws PDFException {
		redo();
	}
}

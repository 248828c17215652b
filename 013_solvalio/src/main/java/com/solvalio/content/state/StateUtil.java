package com.solvalio.content.state;

import com.solvalio.pdf.render.op.ClipPathOp;
import com.solvalio.pdf.render.op.FontOperator;
import com.solvalio.pdf.render.ops.PaintOp;
import com.solvalio.pdf.render.op.RestoreStateOp;
import com.solvalio.undo.InsertRangeCommand;
import com.solvalio.undo.RemoveElementCommand;
import com.solvalio.editor.history.UndoCommand;

import java.util.Vector;

/**
 * This class is to help when going into and out of states
 * 
 */
public class StateUtil {
	/*
	 * Removes all clip path ops from ops, recording an undo command for each.
	 */
	private static void extractShapeOps(Vector<PaintOp> ops,
			Vector<UndoCommand> undoOps) {
		synchronized (ops) {
			// The list is compacted in place: kept is the next write slot and also the position
			// each removed clip op had among the survivors. For [A, C1, B, C2], C1 is recorded at
			// 1 and C2 at 2, leaving [A, B].
			int kept = 0;
			for (int i = 0; i < ops.size(); i++) {
				PaintOp cop = ops.get(i);
				if (cop instanceof ClipPathOp) {
					undoOps.add(new RemoveElementCommand(cop, ops, kept));
				} else {
					if (kept < i)
						ops.set(kept, cop);
					kept++;
				}
			}

			// Drops the stale tail left by the compaction.
			ops.setSize(kept);
		}
	}

	/**
	 * Be sure that graphic state operators are top level and do not imply the
	 * clip shape. This takes all the states in the list <code>states</code>
	 * and adds clip ops to the list if it has a clip and clips it with a save
	 * restore block.
	 * 
	 * @param ops
	 * @param states
	 * @param undoOps
	 */
	public static void wrapWithSaveRestore(
			Vector<PaintOp> ops,
			Vector<ContentObject> states,
			Vector<UndoCommand> undoOps) {

		// first clean states so each operator sets the graphic state
		extractShapeOps(ops, undoOps);

		// add a clip shape for every clipped content object
		for (int idx = 0; idx < states.size(); idx++) {

			ContentObject state = states.get(idx);

			// Every state gets clipPath reassigned, so no clip survives from an earlier pass.
			if (state.isClipped()) {
				ClipPathOp clip = state.createClipPath();

				synchronized(ops) {
					// if the content is directly followed by a restore op,
					// the clip can be injected before the content. Otherwise,
					// content and clip are wrapped in a save/restore pair.
					int iop = ops.indexOf(state.getContent());
					// A following restore already ends the state, so the clip cannot leak past
					// this content.
					if (iop + 1 < ops.size() && ops.get(iop + 1) instanceof RestoreStateOp) {
						undoOps.add(new InsertRangeCommand(clip, ops, iop));
						ops.insertElementAt(clip, iop);
					} else {
						// The restore is inserted first, after the content, so iop stays valid.
						// With iop 4 the result is FontOperator 4, clip 5, content 6, restore 7.
						RestoreStateOp r = new RestoreStateOp();
						undoOps.add(new InsertRangeCommand(r, ops, iop + 1));
						ops.insertElementAt(r, iop + 1);
						undoOps.add(new InsertRangeCommand(clip, ops, iop));
						ops.insertElementAt(clip, iop);
						FontOperator qOp = new FontOperator();
						undoOps.add(new InsertRangeCommand(qOp, ops, iop));
						ops.insertElementAt(qOp, iop);
					}					
				}

				state.clipPath = clip;
			} else {
				// unset the clip path in case it was left over
				state.clipPath = null;
			}
		}

	}
}

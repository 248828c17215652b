/*
 * Keeps marker operators in a content operator list in step with a list of operations. All
 * existing markers are removed first, then each operation that needs a marker gets a new one
 * before its operator. Every removal and insertion is applied to the vector under its lock and
 * recorded as an undo edit in the order it was made.
 */
package com.solvalio.pdf.edit;

import com.solvalio.common.undo.UndoableEdit;
import com.solvalio.edits.operators.InsertOperatorEdit;
import com.solvalio.edits.operators.RemoveOperatorEdit;
import com.solvalio.pdf.render.operators.ContentOperator;
import com.solvalio.pdf.render.operators.MarkerOperator;
import com.solvalio.pdf.render.operators.RestoreStateOperator;
import com.solvalio.pdf.render.operators.SaveStateOperator;

import java.util.Vector;

public class OperatorListUtil {

	/**
	 * Compacts the vector in place: kept operators shift down to newPos, and the tail is cut off.
	 * Each removal edit records the marker's index once earlier markers are gone, so in [A, M1, B,
	 * M2] M1 gets 1 and M2 gets 2.
	 */
	private static void removeMarkers(Vector<ContentOperator> operators, Vector<UndoableEdit> edits) {
		synchronized (operators) {
			int newPos = 0;
			for (int i = 0; i < operators.size(); i++) {
				ContentOperator op = operators.get(i);

				if (op instanceof MarkerOperator) {
					edits.add(new RemoveOperatorEdit(op, operators, newPos));
				}
				else {
					if (newPos < i)
						operators.set(newPos, op);
					newPos++;
				}
			}

			operators.setSize(newPos);
		}
	}

	public static void insertMarkers(Vector<ContentOperator> operators, Vector<Operation> results, Vector<UndoableEdit> edits) {
		removeMarkers(operators, edits);

		for (int i = 0; i < results.size(); i++) {
			Operation operation = results.get(i);
			if (operation.needsMarker()) {
				MarkerOperator marker = operation.getMarker();
				synchronized (operators) {
					int pos = operators.indexOf(operation.getOperator());
					
					if (pos + 1 < operators.size() && operators.get(pos + 1) instanceof RestoreStateOperator) {
						/*
						 * optimize to avoid nested q/Q's
						 */
						edits.add(new InsertOperatorEdit(marker, operators, pos));
						operators.add(pos, marker);
					}
					else {
						// Inserting the restore first keeps pos valid; the marker and then the
						// save both go in at pos, giving save, marker, operator, restore.
						RestoreStateOperator restore = new RestoreStateOperator();
						edits.add(new InsertOperatorEdit(restore, operators, pos + 1));
						operators.add(pos + 1, restore);

						edits.add(new InsertOperatorEdit(marker, operators, pos));
						operators.add(pos, marker);

						SaveStateOperator save = new SaveStateOperator();
						edits.add(new InsertOperatorEdit(save, operators, pos));
						operators.add(pos, save);
					}
				}
				// The operation's marker field is set or cleared to match what was inserted.
				operation.marker = marker;
			}
			else {
				operation.marker = null;
			}
		}
	}
}

package com.solvalio.pdf.actions;

import com.solvalio.pdf.dialogs.OptionalContentLayer;

import java.util.Vector;

/**
 * A SetOCGState action: each operation turns its layers ON, OFF or toggles them, in order.
 */
public class SetOCGStateAction extends Action {
	public static final int ON = 0;
	public static final int OFF = 1;
	public static final int TOGGLE = 2;

	private Vector<Operation> operations;

	public SetOCGStateAction(Vector<Operation> operations) {
		this.operations = operations;
	}

	@Override
	public String getSubtype() {
		return "SetOCGState"; //$NON-NLS-1$
	}

	public Vector<Operation> getOperations() {
		return operations;
	}

	/**
	 * One state (ON, OFF or TOGGLE) and the layers it applies to.
	 */
	public static class Operation {
		private int state;
		private Vector<OptionalContentLayer> layers;

		public Operation(int state, Vector<OptionalContentLayer> layers) {
			this.state = state;
			this.layers = layers;
		}

		public int getState() {
			return state;
		}

		public Vector<OptionalContentLayer> getLayers() {
			return layers;
		}
	}
}

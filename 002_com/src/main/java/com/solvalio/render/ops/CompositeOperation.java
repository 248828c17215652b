package com.solvalio.render.ops;

import com.solvalio.pdf.render.RenderContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Several operations from one operator, replayed in the order they were added.
 */
public class CompositeOperation extends Operation {

	private List<Operation> operations = new ArrayList<Operation>();

	public void add(Operation op) {
		operations.add(op);
	}

	public int size() {
		return operations.size();
	}

	@Override
	public void render(RenderContext canvas) {
		for (Operation op : operations) {
			op.render(canvas);
		}
	}
}

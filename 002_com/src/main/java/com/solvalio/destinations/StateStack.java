/*
 * Holds the current graphics state and a stack of saved copies: save pushes a clone, and restore
 * pops the latest one or resets to a fresh state when nothing is saved.
 */
package com.solvalio.destinations;

import com.solvalio.render.context.GraphicsState;

import java.util.Stack;

public class StateStack {

	// Saved states
	private Stack stack = new Stack();

	private GraphicsState state;
	
	public StateStack(GraphicsState aState) {
		if (aState == null)
			state = new GraphicsState();
		else
			state = (GraphicsState) aState.clone();
	}
	
	public void save() {
		stack.push(state.clone());
	}

	public void restore() {
		if (stack.size() > 0)
			state = (GraphicsState) stack.pop();
		else
			state = new GraphicsState();
	}

	public GraphicsState current() {
		return state;
	}
}

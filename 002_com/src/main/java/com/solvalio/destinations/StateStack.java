package com.solvalio.destinations;

import java.util.Stack;

public class StateStack {

	// Saved states
	private Stack stack = new Stack();

	private State state;
	
	/**
	 * Keeps a clone of the given state, or a fresh State when null.
	 */
	public StateStack(State aState) {
		if (aState == null)
			state = new State();
		else
			state = (State) aState.clone();
	}
	
	public void save() {
		stack.push(state.clone());
	}

	/**
	 * An empty stack resets to a fresh State instead of throwing.
	 */
	public void restore() {
		if (stack.size() > 0)
			state = (State) stack.pop();
		else
			state = new State();
	}

	public State current() {
		return state;
	}
}

package com.solvalio.pdf;

/**
 * Listeners implement this interface to be notified when the state of an object changes.
 */
public interface StateChangeListener {
	
	/**
	 * Fired by an ObservableState. This method should implement desired actions based on the changes to an ObservableState.
	 * @param state The state that changed. Do not store references to this object, just use it to get values from it.
	 */
	public void stateChanged(ObservableState state, boolean bLongOp);

}

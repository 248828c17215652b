package com.solvalio.pdf;

/**
 * State listeners can implement the StateChangeListener interface.
 */
public abstract class ObservableState {
	
	/**
	 * Integer codes for off and on. The abstract methods themselves use booleans through isChecked
	 * and setChecked.
	 */
	public static final int STATE_OFF = 0;
	public static final int STATE_ON = 1;
	
	/**
	 * Get the human readable label of this object.
	 */
	public abstract String getLabel();
	
	/**
	 * Return the current checked state of this object.
	 */
	public abstract boolean isChecked();
	
	/**
	 * Set the checked state of this observable state object.
	 */
	public abstract void setChecked(boolean checked);
	
	/**
	 * Add a listener that can monitor changes to this state object
	 */
	public abstract void addStateListener(StateChangeListener l);
	
	/**
	 * Remove a listener from this state object
	 */
	public abstract void removeStateListener(StateChangeListener l);
	
}

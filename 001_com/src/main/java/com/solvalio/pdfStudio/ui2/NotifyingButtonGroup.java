package com.solvalio.pdfStudio.ui2;

import com.jidesoft.swing.SplitButtonGroup;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.ButtonModel;

/**
 * A button group that reports selection changes as "selected" property events. It can also refuse
 * to be cleared.
 */
public class NotifyingButtonGroup extends SplitButtonGroup {
	private PropertyChangeSupport changeSupport;
	public static final String PROPERTY_SELECTED = "selected"; //$NON-NLS-1$
	
	private boolean clearEnabled = true;

	/**
	 * True while the selection is set from the program rather than by the user; no event is sent
	 * then.
	 */
	private boolean adjusting = false;
	
	@Override
	public void setSelected(ButtonModel m, boolean b) {
		// Calls with b false are ignored entirely. So are reselecting the current model and a null
		// model. Only a real change reaches super and fires an event.
		if (b && m != null && m != getSelection()) {
			ButtonModel oldSelection = getSelection();
			super.setSelected(m, b);
			firePropertyChange(PROPERTY_SELECTED, oldSelection, m);
		}
	}
	
	
	/**
	 * Adds a PropertyChangeListener to the listener list. The listener is registered for all properties. The same
	 * listener object may be added more than once, and will be called as many times as it is added. If listener is
	 * null, no exception is thrown and no action is taken.
	 * 
	 * @param listener
	 *            The PropertyChangeListener to be added
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		if (listener == null) {
			return;
		}
		// Created on first listener, so a group without listeners fires nothing.
		if (changeSupport == null) {
			changeSupport = new PropertyChangeSupport(this);
		}
		changeSupport.addPropertyChangeListener(listener);
	}


	/**
	 * Removes a PropertyChangeListener from the listener list. This removes a PropertyChangeListener that was
	 * registered for all properties. If listener was added more than once to the same event source, it will be
	 * notified one less time after being removed. If listener is null, or was never added, no exception is thrown and
	 * no action is taken.
	 * 
	 * @param listener
	 *            The PropertyChangeListener to be removed
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		if (listener == null || changeSupport == null) {
			return;
		}
		changeSupport.removePropertyChangeListener(listener);
	}


	/**
	 * Report a bound property update to any registered listeners. No event is fired if oldValue and newValue are
	 * equal.
	 * 
	 * @param propertyName
	 *            The programmatic name of the property that was changed.
	 * @param oldValue
	 *            The old value of the property.
	 * @param newValue
	 *            The new value of the property.
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {

		// Models are compared by identity, so an unchanged selection sends no event.
		if (changeSupport == null || oldValue == newValue || adjusting) {
			return;
		}
		changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
	
	public void setAdjusting(boolean adjusting) {
		this.adjusting = adjusting;
	}

	public boolean isAdjusting() {
		return adjusting;
	}

	public void setClearEnabled(boolean enabled) {
		clearEnabled = enabled;
	}
	
	@Override
	public void clearSelection() {
		// With clearing disabled, clearSelection does nothing and the current button stays
		// selected.
		if (clearEnabled) {
			super.clearSelection();
		}
	}
}

package com.solvalio.org.pushingpixels.flamingo.api.common;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.pushingpixels.flamingo.api.common.JCommandButton;

/**
 * Keeps at most one of its command buttons selected: selecting a button deselects the one selected
 * before. The group holds command buttons with a selectable action model, such as toggle
 * buttons and toggle menu buttons. A change of the selection is reported as the "selected"
 * property, from the old selected button to the new one.
 */
public class CommandToggleButtonGroup {

	private static final String SELECTED_PROPERTY = "selected"; //$NON-NLS-1$

	private final List<JCommandButton> buttons = new ArrayList<JCommandButton>();

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	private JCommandButton selection;

	private boolean allowsClearingSelection;

	public CommandToggleButtonGroup() {
		this(true);
	}

	/**
	 * @param allowsClearingSelection
	 *            whether clicking the selected button again leaves the group without a selection
	 */
	public CommandToggleButtonGroup(boolean allowsClearingSelection) {
		this.allowsClearingSelection = allowsClearingSelection;
	}

	public void setAllowsClearingSelection(boolean allowsClearingSelection) {
		this.allowsClearingSelection = allowsClearingSelection;
	}

	/**
	 * Adds a button. A selected button becomes the group's selection and deselects the one selected
	 * before.
	 */
	public void add(final JCommandButton button) {
		if (button == null || buttons.contains(button)) {
			return;
		}
		buttons.add(button);
		if (button.getActionModel().isSelected()) {
			setSelected(button, true);
		}

		ChangeListener listener = new ChangeListener() {
			private boolean wasSelected = button.getActionModel().isSelected();

			@Override
			public void stateChanged(ChangeEvent e) {
				boolean selected = button.getActionModel().isSelected();
				if (selected != wasSelected) {
					wasSelected = selected;
					setSelected(button, selected);
				}
			}
		};
		button.getActionModel().addChangeListener(listener);
	}

	/**
	 * Selects a button of the group, or deselects the selected one where the group allows no
	 * selection.
	 */
	public void setSelected(JCommandButton button, boolean selected) {
		if (button == null) {
			return;
		}
		if (selected) {
			if (button != selection) {
				JCommandButton old = selection;
				selection = button;
				if (old != null) {
					old.getActionModel().setSelected(false);
				}
				button.getActionModel().setSelected(true);
				firePropertyChange(SELECTED_PROPERTY, old, button);
			}
		} else if (button == selection) {
			if (allowsClearingSelection) {
				selection = null;
				button.getActionModel().setSelected(false);
				firePropertyChange(SELECTED_PROPERTY, button, null);
			} else {
				button.getActionModel().setSelected(true);
			}
		}
	}

	public JCommandButton getSelected() {
		return selection;
	}

	/**
	 * Deselects the selected button, where the group allows no selection.
	 */
	public void clearSelection() {
		if (allowsClearingSelection && selection != null) {
			setSelected(selection, false);
		}
	}

	/**
	 * The buttons of the group, in the order they were added.
	 */
	public List<JCommandButton> getButtons() {
		return new ArrayList<JCommandButton>(buttons);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	private void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
}

/*
 * Keeps a Flamingo toggle-button group and a NotifyingButtonGroup in step through registered
 * button-model pairs: a selection change on either side selects the partner on the other. Each
 * side's listener is muted while the other side is being changed, so the resulting event does not
 * bounce back.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.org.pushingpixels.flamingo.api.common.CommandToggleButtonGroup;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import com.solvalio.pdfStudio.ui2.NotifyingButtonGroup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.ButtonModel;

public class ToggleGroupSync {

	/**
	 * Both maps are filled together by register, so a pair can be looked up from either side.
	 */
	private final HashMap<JCommandToggleButton, ButtonModel> buttonToModel = new HashMap<JCommandToggleButton, ButtonModel>();
	private final HashMap<ButtonModel, JCommandToggleButton> modelToButton = new HashMap<ButtonModel, JCommandToggleButton>();
	private final CommandToggleButtonGroup group;

	// listener that can be muted while the other side is being updated
	private abstract class GuardedListener implements PropertyChangeListener {
		boolean enabled = true;
	}

	private final GuardedListener groupListener = new GuardedListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (enabled)
				selectModel(evt);
		}
	};

	private final GuardedListener syncListener = new GuardedListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (enabled)
				selectButton(evt);
		}
	};

	public ToggleGroupSync(CommandToggleButtonGroup group, NotifyingButtonGroup notifyingButtonGroup) {
		this.group = group;

		group.addPropertyChangeListener(groupListener);
		notifyingButtonGroup.addPropertyChangeListener(syncListener);
	}

	private void selectModel(PropertyChangeEvent evt) {
		syncListener.enabled = false;
		// The event's new value is looked up as a button; values with no registered model are
		// ignored.
		ButtonModel m = buttonToModel.get(evt.getNewValue());
		if (m != null)
			m.setSelected(true);
		syncListener.enabled = true;
	}

	private void selectButton(PropertyChangeEvent evt) {
		groupListener.enabled = false;
		// A new value with no registered button clears the group's selection, so both sides end up
		// without a selection.
		JCommandToggleButton b = modelToButton.get(evt.getNewValue());
		if (b != null)
			b.getActionModel().setSelected(true);
		else
			group.clearSelection();
		groupListener.enabled = true;
	}

	/**
	 * Pairs must be registered before their selections sync; registering a button or model again
	 * replaces its earlier partner in that map.
	 */
	public void register(JCommandToggleButton button, ButtonModel model) {
		buttonToModel.put(button, model);
		modelToButton.put(model, button);
	}

}

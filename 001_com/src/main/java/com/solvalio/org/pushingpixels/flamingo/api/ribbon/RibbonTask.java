package com.solvalio.org.pushingpixels.flamingo.api.ribbon;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import org.pushingpixels.flamingo.api.ribbon.AbstractRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.JRibbon;
import org.pushingpixels.flamingo.internal.ui.ribbon.BasicRibbonUI;

/**
 * A ribbon task that tells its bands which task they belong to, and gives access to the button
 * that selects it.
 */
public class RibbonTask extends org.pushingpixels.flamingo.api.ribbon.RibbonTask {

	private JCommandToggleButton taskButton;

	private JRibbon trackedRibbon;

	public RibbonTask(String title, AbstractRibbonBand<?>... bands) {
		super(title, bands);
		for (AbstractRibbonBand<?> band : bands) {
			JRibbonBand.setRibbonTask(band, this);
		}
	}

	/**
	 * The button that selects this task in its ribbon, or null while the task is not in a ribbon.
	 * The ribbon makes its task buttons anew whenever its tasks change; the new button keeps the
	 * visibility and the action listeners given to the one before.
	 */
	public JCommandToggleButton getTaskButton() {
		JRibbon ribbon = findRibbon();
		if (ribbon != null && ribbon != trackedRibbon) {
			trackedRibbon = ribbon;
			final Runnable refresh = new Runnable() {
				@Override
				public void run() {
					refreshTaskButton();
				}
			};
			// The ribbon's look rebuilds the buttons on the same events, so the new button is
			// taken once those listeners have run.
			ribbon.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					SwingUtilities.invokeLater(refresh);
				}
			});
			ribbon.addPropertyChangeListener("UI", new PropertyChangeListener() { //$NON-NLS-1$
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					SwingUtilities.invokeLater(refresh);
				}
			});
		}
		refreshTaskButton();
		return taskButton;
	}

	private void refreshTaskButton() {
		if (trackedRibbon == null || !(trackedRibbon.getUI() instanceof BasicRibbonUI)) {
			return;
		}
		JCommandToggleButton current = ((BasicRibbonUI) trackedRibbon.getUI()).getTaskToggleButtons().get(this);
		if (current == null || current == taskButton) {
			return;
		}
		if (taskButton != null) {
			current.setVisible(taskButton.isVisible());
			// Listeners of a kind the new button already has are the ribbon's own.
			for (ActionListener listener : taskButton.getListeners(ActionListener.class)) {
				boolean ribbonListener = false;
				for (ActionListener currentListener : current.getListeners(ActionListener.class)) {
					ribbonListener |= currentListener.getClass() == listener.getClass();
				}
				if (!ribbonListener) {
					current.addActionListener(listener);
				}
			}
		}
		taskButton = current;
	}

	private JRibbon findRibbon() {
		for (AbstractRibbonBand<?> band : getBands()) {
			JRibbon ribbon = (JRibbon) SwingUtilities.getAncestorOfClass(JRibbon.class, band);
			if (ribbon != null) {
				return ribbon;
			}
		}
		return null;
	}
}

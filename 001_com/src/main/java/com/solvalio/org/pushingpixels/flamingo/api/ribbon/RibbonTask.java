package com.solvalio.org.pushingpixels.flamingo.api.ribbon;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import org.pushingpixels.flamingo.api.ribbon.AbstractRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.JRibbon;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;
import org.pushingpixels.flamingo.internal.ui.ribbon.BasicRibbonUI;

/**
 * A ribbon task that tells its bands which task they belong to, and gives access to the button
 * that selects it.
 */
public class RibbonTask extends org.pushingpixels.flamingo.api.ribbon.RibbonTask {

	private JCommandToggleButton taskButton;

	private JRibbon trackedRibbon;

	/**
	 * The task's bands in order. The flamingo task keeps its own list fixed, so the bands are read
	 * from here, where {@link #replaceBand} can change them.
	 */
	private final List<AbstractRibbonBand<?>> bandList;

	/**
	 * @param bands
	 *            the task's bands in order; a null stands for a band left out, such as the
	 *            favourites band while the window has none
	 */
	public RibbonTask(String title, AbstractRibbonBand<?>... bands) {
		super(title, withoutNulls(bands));
		bandList = new ArrayList<AbstractRibbonBand<?>>(super.getBands());
		for (AbstractRibbonBand<?> band : bandList) {
			JRibbonBand.setRibbonTask(band, this);
		}
	}

	private static AbstractRibbonBand<?>[] withoutNulls(AbstractRibbonBand<?>[] bands) {
		if (bands == null) {
			return null;
		}
		List<AbstractRibbonBand<?>> list = new ArrayList<AbstractRibbonBand<?>>();
		for (AbstractRibbonBand<?> band : bands) {
			if (band != null) {
				fitCollapsedWidth(band);
				list.add(band);
			}
		}
		return list.toArray(new AbstractRibbonBand<?>[list.size()]);
	}

	/**
	 * A band's layouts, from the widest to its collapsed button, may not grow wider along the
	 * list: the flamingo task refuses a band where one does (a long title in a large font, or a
	 * remapped layout a little wider than the one before it). Each layout is given at least the
	 * width of those after it.
	 */
	private static void fitCollapsedWidth(AbstractRibbonBand<?> band) {
		final List<RibbonBandResizePolicy> policies = band.getResizePolicies();
		if (policies == null || policies.size() < 2) {
			return;
		}
		List<RibbonBandResizePolicy> fitted = new ArrayList<RibbonBandResizePolicy>();
		for (int i = 0; i < policies.size() - 1; i++) {
			final List<RibbonBandResizePolicy> rest = new ArrayList<RibbonBandResizePolicy>(policies.subList(i, policies.size()));
			fitted.add(new RibbonBandResizePolicy() {
				@Override
				public int getPreferredWidth(int availableHeight, int gap) {
					int width = 0;
					for (RibbonBandResizePolicy policy : rest) {
						width = Math.max(width, policy.getPreferredWidth(availableHeight, gap));
					}
					return width;
				}

				@Override
				public void install(int availableHeight, int gap) {
					rest.get(0).install(availableHeight, gap);
				}
			});
		}
		fitted.add(policies.get(policies.size() - 1));
		band.setResizePolicies(fitted);
	}

	@Override
	public List<AbstractRibbonBand<?>> getBands() {
		return Collections.unmodifiableList(bandList);
	}

	@Override
	public int getBandCount() {
		return bandList.size();
	}

	@Override
	public AbstractRibbonBand<?> getBand(int index) {
		return bandList.get(index);
	}

	/**
	 * Puts newBand in the place of oldBand, and has the ribbon that shows this task show the
	 * change. When oldBand is null or not on this task, newBand is added: after the last band when
	 * append is true (the place a band has in a ribbon built from the user's ribbon tree), else
	 * before the last band (where the built-in Home task has its favourites band, ahead of its
	 * signing band). A null newBand only takes oldBand away.
	 */
	public void replaceBand(AbstractRibbonBand<?> oldBand, AbstractRibbonBand<?> newBand, boolean append) {
		// The ribbon is found through the bands on screen, so before they change.
		JRibbon ribbon = findRibbon();
		int index = oldBand == null ? -1 : bandList.indexOf(oldBand);
		if (index >= 0) {
			bandList.remove(index);
			JRibbonBand.setRibbonTask(oldBand, null);
		} else {
			index = append || bandList.isEmpty() ? bandList.size() : bandList.size() - 1;
		}
		if (newBand != null) {
			bandList.add(index, newBand);
			JRibbonBand.setRibbonTask(newBand, this);
		}
		getResizeSequencingPolicy().reset();
		if (ribbon != null) {
			// The ribbon's look lays out its band panel anew from the tasks' bands on a change.
			ChangeEvent event = new ChangeEvent(ribbon);
			for (ChangeListener listener : ribbon.getListeners(ChangeListener.class)) {
				listener.stateChanged(event);
			}
			ribbon.revalidate();
			ribbon.repaint();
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

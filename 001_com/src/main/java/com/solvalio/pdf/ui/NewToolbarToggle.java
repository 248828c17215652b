package com.solvalio.pdf.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

import com.formdev.flatlaf.FlatClientProperties;
import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;

import net.miginfocom.swing.MigLayout;

/**
 * A panel holding the new toolbar toggle switch and its label.
 *
 */
public class NewToolbarToggle extends JPanel {
	/** The name of the toggle. */
	public static final String TOGGLE_NAME = "newToolbarToggle"; //$NON-NLS-1$

	/**
	 * Holds (class, listener) pairs, which fireActionPerformed walks two entries at a time.
	 */
	private EventListenerList listenerList = new EventListenerList();
	private String actionCommand;
	private JLabel label;
	private ToggleSwitch toggle;
	/**
	 * Read by ToggleSwitch.flip; while true, the "selected" change is not fired, so no action
	 * event reaches listeners.
	 */
	private boolean ignoreEvents = false;

	/** Adds the selection listener to the components, the toggle can be selected by clicking on the switch or label. */
	private MouseListener mouseListener = new MouseAdapter() {
		@Override
		public void mouseReleased(MouseEvent e) {
			// The same listener is registered on the panel, the label and the switch, so releasing
			// the mouse on any of them flips the state.
			flip();
		}
	};

	/**
	 * Creates a new Toolbar Toggle.
	 */
	public NewToolbarToggle() {
		// "ins 0" removes MigLayout's default insets so the panel adds no padding around the label
		// and switch.
		setLayout(new MigLayout("ins 0")); //$NON-NLS-1$

		label = new JLabel(AnnotationStrings.getString("TryTheNewXodo")); //$NON-NLS-1$
		label.setFont(label.getFont().deriveFont((float) ThemeSettings.scale(12)));
		label.putClientProperty(FlatClientProperties.STYLE_CLASS, "toggleLabel"); //$NON-NLS-1$

		toggle = new ToggleSwitch();

		add(label);
		// "w pref!" fixes the switch to its preferred width so the layout never stretches or
		// squeezes it.
		add(toggle, "w pref!"); //$NON-NLS-1$

		// bubble up the toggle event
		toggle.addPropertyChangeListener("selected", (c) -> { //$NON-NLS-1$
			// Each "selected" change of the switch becomes one ActionEvent from this panel; the
			// null argument is unused.
			fireActionPerformed(null);
		});

		addMouseListener(mouseListener);
		label.addMouseListener(mouseListener);
		toggle.addMouseListener(mouseListener);
	}

	/**
	 * Updates the label text and style to the toggle state.
	 */
	private void updateLabel() {
		if (toggle.isSelected()) {
			label.setText(AnnotationStrings.getString("DisableTheNewXodo")); //$NON-NLS-1$
			label.putClientProperty(FlatClientProperties.STYLE, "background: @toggleLabel.selectedBackground"); //$NON-NLS-1$
		} else {
			label.setText(AnnotationStrings.getString("TryTheNewXodo")); //$NON-NLS-1$
			label.putClientProperty(FlatClientProperties.STYLE, null);
		}
	}

	/**
	 * Returns the toggle component.
	 *
	 * @return the toggle
	 */
	public ToggleSwitch getToggle() {
		return toggle;
	}

	/**
	 * The argument is ignored. The event is built only if an ActionListener exists, and then
	 * shared by all of them. Walking last to first notifies the most recently added listener
	 * first.
	 */
	protected void fireActionPerformed(ActionEvent e) {
		Object listeners[] = listenerList.getListenerList();
		ActionEvent actionEvent = null;

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ActionListener.class) {
				if (actionEvent == null) {
					// The source is this panel, not the switch; the command is null until
					// setActionCommand is called.
					actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand(), System.currentTimeMillis(), 0);
				}
				((ActionListener) listeners[i + 1]).actionPerformed(actionEvent);
			}
		}
	}

	/**
	 * Adds an ActionListener.
	 * <p/>
	 * <p>
	 * The listener will receive an action event when the toggle's selection
	 * changes.
	 * </p>
	 *
	 * @param listener the listener to receive action events from the toggle
	 */
	public void addActionListener(ActionListener listener) {
		listenerList.add(ActionListener.class, listener);
	}

	public void removeActionListener(ActionListener listener) {
		listenerList.remove(ActionListener.class, listener);
	}

	public String getActionCommand() {
		return actionCommand;
	}

	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}

	public boolean isSelected() {
		return toggle.isSelected();
	}

	/**
	 * Sets the toggles selection state.
	 *
	 * @param selected
	 */
	public void setSelected(boolean selected) {
		// Fires an action event only when the state really changes, and jumps to the end state
		// without animating.
		toggle.setSelected(selected);
		updateLabel();
	}

	/**
	 * Toggles the state of the toggle.
	 */
	public void flip() {
		toggle.flip();
		updateLabel();
	}

	public void setLabelText(String txt) {
		label.setText(txt);
	}

	/**
	 * Toggles the state without sending any events.
	 */
	public void toggleSilently() {
		// flip runs synchronously, so the flag covers exactly this one flip; the animation still
		// runs.
		ignoreEvents = true;
		flip();
		ignoreEvents = false;
	}

	/**
	 * Listener for selection changes of the toggle.
	 *
	 */
	public interface SelectionListener {
		public void onSelected();

		public void onDeselected();
	}

	/**
	 * A custom toggle switch component.
	 */
	public class ToggleSwitch extends JComponent {
		private boolean selected = false;
		/**
		 * Drives both the knob position and the track colour blend; the timer moves it towards the
		 * selected state.
		 */
		private float progress = 0.0f; // 0 = off, 1 = on
		private Timer animator;

		private static final int WIDTH = 80;
		private static final int HEIGHT = 60;

		// track, knob and border colors
		private final Color onColor = UIManager.getColor("ToggleSwitch.onColor"); //$NON-NLS-1$
		private final Color offColor = new Color(200, 200, 200);
		private final Color knobColor = Color.WHITE;
		private final Color borderColor = new Color(138, 136, 134);

		private ToggleSwitch() {

			// Preferred size is 40 x 20 before theme scaling.
			setPreferredSize(new Dimension(ThemeSettings.scale(WIDTH / 2), ThemeSettings.scale(20)));

			// 16 ms ticks give about 60 frames a second. The step of 0.20833333 covers 0 to 1 in 5
			// ticks (4 steps reach 0.83, and the 5th is clamped to 1), roughly 80 ms.
			animator = new Timer(16, e -> {
				// animate progress towards 1.0 (on) or 0.0 (off)
				if (selected && progress < 1.0f) {
					progress = Math.min(1.0f, progress + 0.20833333f);
					repaint();
				} else if (!selected && progress > 0.0f) {
					progress = Math.max(0.0f, progress - 0.20833333f);
					repaint();
				} else {
					// Stops on the first tick that finds progress already at the target; a flip
					// during a run just changes the target.
					animator.stop(); // Stop animation when at target state
				}
			});
		}

		/** Flips the toggle's selection. */
		private void flip() {
			// The target state changes at once; progress catches up through the timer.
			selected = !selected;
			if (!animator.isRunning()) {
				animator.start();
			}

			if (!ignoreEvents) {
				// After the negation, !selected is the previous state, so old and new values
				// always differ and the event is always delivered.
				firePropertyChange("selected", !selected, selected); //$NON-NLS-1$
			}
		}

		/**
		 * Checks if the toggle is selected.
		 *
		 * @return true if the toggle is selected, false otherwise
		 */
		private boolean isSelected() {
			return selected;
		}

		/**
		 * Sets the selection state of the toggle.
		 *
		 * @param toggleSelected the selection state to be set
		 */
		private void setSelected(boolean toggleSelected) {
			if (this.selected != toggleSelected) {
				this.selected = toggleSelected;
				// Jumping progress to the end means a running timer stops on its next tick without
				// moving the knob.
				this.progress = toggleSelected ? 1.0f : 0.0f; // Set final state directly
				repaint();
				firePropertyChange("selected", !toggleSelected, toggleSelected); //$NON-NLS-1$
			}
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			int width = getWidth();
			int height = getHeight();

			// Calculate track and knob dimensions
			int trackHeight = height - 2;
			// A 1 px inset on each side keeps the 1 px border stroke inside the component bounds.
			int trackWidth = width - 2;
			// Leaves a 2 px gap between the knob and the track above and below.
			int knobSize = trackHeight - 4;

			// Center the track
			int trackY = (height - trackHeight) / 2;
			int trackX = (width - trackWidth) / 2;

			// Draw track
			Color currentTrack = blend(offColor, onColor, progress);
			// An arc equal to the track height gives fully rounded ends.
			RoundRectangle2D.Float track = new RoundRectangle2D.Float(trackX, trackY, trackWidth, trackHeight, trackHeight, trackHeight);

			g2.setColor(currentTrack);
			g2.fill(track);

			// Separate border drawing logic
			if (!selected && progress < 0.5f) {
				g2.setColor(borderColor);
				g2.setStroke(new BasicStroke(1.0f));
				g2.draw(track);
			}

			// Draw knob with adjusted position to prevent overlapping
			int knobX = trackX + 2 + (int) ((trackWidth - knobSize - 4) * progress); // Adjusted margin from track border
			int knobY = trackY + 2;

			// Draw knob shadow
			g2.setColor(new Color(0, 0, 0, 30));
			g2.fillOval(knobX + 1, knobY + 1, knobSize, knobSize);

			// Draw knob
			g2.setColor(knobColor);
			g2.fillOval(knobX, knobY, knobSize, knobSize);

			// Draw checkmark when selected
			if (selected) {
				int centerX = knobX + knobSize / 2;
				int centerY = knobY + knobSize / 2;
				int size = knobSize / 2;

				java.awt.geom.Path2D checkmark = new java.awt.geom.Path2D.Double();
				checkmark.moveTo(centerX - size / 2, centerY);
				checkmark.lineTo(centerX - size / 6, centerY + size / 2);
				checkmark.lineTo(centerX + size / 2, centerY - size / 3);

				g2.setColor(currentTrack);
				g2.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
				g2.draw(checkmark);
			}

			g2.dispose();
		}

		/**
		 * Blends each channel linearly with the ratio clamped to 0..1; the result is always
		 * opaque. For example, 200 towards 100 at 0.5 gives 150.
		 */
		private Color blend(Color c1, Color c2, float ratio) {
			ratio = Math.max(0f, Math.min(1f, ratio));

			int red = (int) (c1.getRed() + (c2.getRed() - c1.getRed()) * ratio);
			int green = (int) (c1.getGreen() + (c2.getGreen() - c1.getGreen()) * ratio);
			int blue = (int) (c1.getBlue() + (c2.getBlue() - c1.getBlue()) * ratio);

			return new Color(red, green, blue);
		}
	}
}

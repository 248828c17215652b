package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.util.LabelBundle;

import javax.swing.DefaultComboBoxModel;

/**
 * Fills the direction combo of a {@link DirectionPanel} with the page rotations and reads the
 * chosen one back in degrees: 90 for clockwise, 270 for counterclockwise, 180 for half a turn.
 */
public class RotationBinder {
	private static final int[] DEGREES = {90, 270, 180};

	private final DirectionPanel panel;

	public RotationBinder(DirectionPanel panel) {
		this.panel = panel;
		String[] labels = {"90\u00b0 " + LabelBundle.lookup.getString("Clockwise"), //$NON-NLS-1$ //$NON-NLS-2$
				"90\u00b0 " + LabelBundle.lookup.getString("Counterclockwise"), "180\u00b0"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		panel.getDirectionCombo().setModel(new DefaultComboBoxModel<String>(labels));
	}

	/** Selects the rotation of the given degrees; an angle not offered selects the first one. */
	public void setDegrees(int degrees) {
		int d = ((degrees % 360) + 360) % 360;
		int index = 0;
		for (int i = 0; i < DEGREES.length; i++) {
			if (DEGREES[i] == d) {
				index = i;
			}
		}
		panel.getDirectionCombo().setSelectedIndex(index);
	}

	public int getDegrees() {
		int index = panel.getDirectionCombo().getSelectedIndex();
		return index < 0 ? DEGREES[0] : DEGREES[index];
	}
}

package com.solvalio.pdf.ui;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JToggleButton;

import com.solvalio.pdf.gui.ToolbarButton;

/**
 * A flat toggle button showing an icon. Its border and background are painted only while the
 * mouse is over it, while it is pressed or while it is selected.
 */
public class IconToggleButton extends JToggleButton {

	/** A button of the toolbar button size. */
	public IconToggleButton() {
		this(ToolbarButton.SIZE);
	}

	/** A button of the given size, or of its preferred size for null. */
	public IconToggleButton(Dimension size) {
		setRolloverEnabled(true);
		setBorderPainted(false);
		setContentAreaFilled(false);
		// The button passes on the changes of whatever model it has, so a shared model set later
		// still updates the painting.
		addChangeListener(e -> {
			boolean active = getModel().isRollover() || getModel().isPressed() || isSelected();
			setBorderPainted(active && isEnabled());
			setContentAreaFilled(active && isEnabled());
		});
		if (size != null) {
			setPreferredSize(size);
			setMinimumSize(size);
			setMaximumSize(size);
		}
	}

	public IconToggleButton(Icon icon) {
		this();
		setIcon(icon);
	}

	/** A button showing only the icon; the text becomes its tool tip. */
	public IconToggleButton(String toolTip, Icon icon) {
		this();
		setIcon(icon);
		setToolTipText(toolTip);
	}
}

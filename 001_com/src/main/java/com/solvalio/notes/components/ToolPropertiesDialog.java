package com.solvalio.notes.components;

import com.solvalio.pdf.annotation.AnnotationDefaults;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The default properties of one annotation tool: color, fill color where the kind has one, border
 * width and opacity, kept in the annotation defaults of the user's preferences (the keys the
 * notes.defaults styles read). showDialog answers 0 when the user chose OK and stored them.
 */
public class ToolPropertiesDialog {

	/**
	 * Shows the defaults of a kind of annotation (a defaults type such as "Square") and stores the
	 * edited ones on OK.
	 * 
	 * @return 0 (JOptionPane.OK_OPTION) when stored, else another value
	 */
	protected int showDialog(Window owner, String title, String type, boolean fill) {
		final Preferences node = Preferences.userNodeForPackage(AnnotationDefaults.class).node(type);
		final JButton color = colorButton(node.get("color", "#FF0000"));
		final JButton interior = colorButton(node.get("interiorColor", "#FFFFFF"));
		final JSpinner width = new JSpinner(new SpinnerNumberModel(Double.parseDouble(node.get("width", "1")), 0.0, 12.0, 0.5));
		final JSpinner opacity = new JSpinner(new SpinnerNumberModel((int) Math.round(Float.parseFloat(node.get("opacity", "1")) * 100), 0, 100, 5));

		JPanel panel = new JPanel(new GridLayout(0, 2, 6, 6));
		panel.add(new JLabel("Color"));
		panel.add(color);
		if (fill) {
			panel.add(new JLabel("Fill color"));
			panel.add(interior);
		}
		panel.add(new JLabel("Border width"));
		panel.add(width);
		panel.add(new JLabel("Opacity (%)"));
		panel.add(opacity);

		int result = JOptionPane.showConfirmDialog(owner, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (result == JOptionPane.OK_OPTION) {
			node.put("color", toHex(color.getBackground()));
			if (fill) {
				node.put("interiorColor", toHex(interior.getBackground()));
			}
			node.put("width", String.valueOf(((Number) width.getValue()).doubleValue()));
			node.put("opacity", String.valueOf(((Number) opacity.getValue()).intValue() / 100f));
		}
		return result;
	}

	private static JButton colorButton(String hex) {
		final JButton button = new JButton(" ");
		button.setBackground(Color.decode(hex));
		button.addActionListener(e -> {
			Color c = JColorChooser.showDialog(button, "Color", button.getBackground());
			if (c != null) {
				button.setBackground(c);
			}
		});
		return button;
	}

	private static String toHex(Color c) {
		return String.format("#%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue());
	}
}

/*
 * A Swing button with a hand cursor whose colors and padding come from the theme's DemoButton
 * keys. A true flag gives a filled button, and false gives an outlined one drawn in the theme
 * background color. Each time updateUI runs, it installs a FlatLaf button UI whose hover colors
 * come from the same keys.
 */
package com.solvalio.pdfStudio.ui2;

import com.formdev.flatlaf.ui.FlatButtonUI;
import com.solvalio.pdf.ui.ThemeSettings;

import java.awt.Cursor;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class DemoButton extends JButton {
	public DemoButton(String text, boolean f) {
		super(text);
		this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// When f is true, the fill and text use the theme background and foreground. Otherwise the
		// text and a 1-pixel line border use the background color, and the default fill is kept.
		// Both variants pad 5 scaled units at the top and bottom and none at the sides.
		if (f) {
			setBackground(ThemeSettings.getColor("DemoButton.background", getBackground()));
			setForeground(ThemeSettings.getColor("DemoButton.foreground", getForeground()));
			setBorder(new EmptyBorder(ThemeSettings.scale(5), ThemeSettings.scale(0), ThemeSettings.scale(5),
					ThemeSettings.scale(0)));
		} else {
			setForeground(ThemeSettings.getColor("DemoButton.background", getBackground()));
			setBorder(new CompoundBorder(
					new LineBorder(ThemeSettings.getColor("DemoButton.background", getBackground()), 1),
					new EmptyBorder(ThemeSettings.scale(5), ThemeSettings.scale(0), ThemeSettings.scale(5),
							ThemeSettings.scale(0))));
		}
	}

	@Override
	public void updateUI() {
		super.updateUI();

		setUI(new FlatButtonUI(false) {
			@Override
			protected void installDefaults(AbstractButton b) {
				super.installDefaults(b);

				// installDefaults runs when this UI is installed, so the theme hover colors
				// override FlatLaf's own. FlatLaf's values are passed as the fallbacks.
				hoverBackground = ThemeSettings.getColor("DemoButton.background", hoverBackground);
				hoverForeground = ThemeSettings.getColor("DemoButton.foreground", hoverForeground);
			}
		});
	}

}

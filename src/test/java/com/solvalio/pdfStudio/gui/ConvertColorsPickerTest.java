package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import com.solvalio.pdfStudio.gui.conversion.LookAndFeels;
import com.solvalio.shared.color.ColorPickerButton;

/**
 * The colour buttons of the Convert Colours dialog show the colour picked, in the editor's theme.
 */
public class ConvertColorsPickerTest {

	@Test
	public void pickedColourIsDrawnOnTheButton() throws Exception {
		LookAndFeel before = UIManager.getLookAndFeel();
		try {
			// the theme the editor starts with when none is stored
			LookAndFeels.install(""); //$NON-NLS-1$
			ColorPickerButton picker = new ColorPickerButton(true);
			picker.setColor(Color.blue);
			picker.setSize(picker.getPreferredSize());
			BufferedImage image = new BufferedImage(picker.getWidth(), picker.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			picker.paint(g);
			g.dispose();
			assertEquals(Color.blue.getRGB(), image.getRGB(picker.getWidth() / 2, picker.getHeight() / 2));
		} finally {
			UIManager.setLookAndFeel(before);
		}
	}
}

/*
 * Stand-in for the install4j API, which no registry serves. The UI counts as dark when the current
 * look and feel paints panels dark; the desktop theme cannot be queried here and counts as light.
 */
package com.install4j.api;

import java.awt.Color;

import javax.swing.UIManager;

public class UiUtil {

	public static boolean isDarkDesktop() {
		return false;
	}

	public static boolean isDarkUi() {
		Color background = UIManager.getColor("Panel.background");
		if (background == null) {
			return false;
		}
		float[] hsb = Color.RGBtoHSB(background.getRed(), background.getGreen(), background.getBlue(), null);
		return hsb[2] < 0.5f;
	}
}

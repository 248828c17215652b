package com.solvalio.pdfStudio.prefs;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.settings.ActionSettings;

import java.awt.Color;

/**
 * The accessibility colours of the preferences, kept in the settings under the Accessibility node:
 * the page colour mode of the renderer, the text-selection highlight (the default one or a custom
 * fill and border) and the fill and border drawn for annotations (null keeps the renderer's own).
 */
public class ColorPreferences {

	private static final String NODE_NAME = "Accessibility"; //$NON-NLS-1$
	private static final String COLOR_MODE = "ColorMode"; //$NON-NLS-1$
	private static final String CUSTOM_HIGHLIGHT = "CustomHighlight"; //$NON-NLS-1$
	private static final String CUSTOM_FILL = "CustomHighlightFill"; //$NON-NLS-1$
	private static final String CUSTOM_BORDER = "CustomHighlightBorder"; //$NON-NLS-1$
	private static final String ANNOTATION_FILL = "AnnotationFill"; //$NON-NLS-1$
	private static final String ANNOTATION_BORDER = "AnnotationBorder"; //$NON-NLS-1$

	/**
	 * The default text-selection highlight
	 */
	private static final Color HIGHLIGHT_FILL = new Color(51, 153, 255);
	private static final Color HIGHLIGHT_BORDER = new Color(0, 102, 204);

	/**
	 * 0 draws pages in their own colours
	 */
	private int colorMode = 0;
	private boolean customHighlight = false;
	private Color customFill = HIGHLIGHT_FILL;
	private Color customBorder = HIGHLIGHT_BORDER;
	private Color annotationFill = null;
	private Color annotationBorder = null;

	/**
	 * Reads the values from the Accessibility node; a missing node or value keeps the current one.
	 */
	public void load(ActionSettings node) {
		if (node == null) {
			return;
		}
		colorMode = node.getInt(COLOR_MODE, colorMode);
		customHighlight = node.getBoolean(CUSTOM_HIGHLIGHT, "true", "false", customHighlight); //$NON-NLS-1$ //$NON-NLS-2$
		customFill = ColorUtil.parseColor(node.get(CUSTOM_FILL), customFill);
		customBorder = ColorUtil.parseColor(node.get(CUSTOM_BORDER), customBorder);
		annotationFill = ColorUtil.parseColor(node.get(ANNOTATION_FILL), annotationFill);
		annotationBorder = ColorUtil.parseColor(node.get(ANNOTATION_BORDER), annotationBorder);
	}

	/**
	 * The values as an Accessibility node, read back by load.
	 */
	public ActionSettings toNode() {
		ActionSettings node = new ActionSettings(NODE_NAME);
		node.putInt(COLOR_MODE, colorMode);
		node.put(CUSTOM_HIGHLIGHT, Boolean.toString(customHighlight));
		node.put(CUSTOM_FILL, ColorUtil.toHex(customFill));
		node.put(CUSTOM_BORDER, ColorUtil.toHex(customBorder));
		if (annotationFill != null) {
			node.put(ANNOTATION_FILL, ColorUtil.toHex(annotationFill));
		}
		if (annotationBorder != null) {
			node.put(ANNOTATION_BORDER, ColorUtil.toHex(annotationBorder));
		}
		return node;
	}

	public int getColorMode() {
		return colorMode;
	}

	public boolean isCustomHighlight() {
		return customHighlight;
	}

	/**
	 * The custom highlight: fill at 0, border at 1.
	 */
	public Color[] getHighlightColors() {
		return new Color[] { customFill, customBorder };
	}

	public Color getHighlightFill() {
		return HIGHLIGHT_FILL;
	}

	public Color getHighlightBorder() {
		return HIGHLIGHT_BORDER;
	}

	public Color getAnnotationFill() {
		return annotationFill;
	}

	public Color getAnnotationBorder() {
		return annotationBorder;
	}
}

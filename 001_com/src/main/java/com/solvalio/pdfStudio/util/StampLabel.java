/*
 * Adds a text stamp's style to the state StampAppearance keeps. The settings constructor reads
 * each key with the field's current value as default, and toSettings writes them back under the
 * TextStamp node name. render turns the text, color, scale, opacity and, when asked, rotation into
 * an AppearanceStream. The style fields are stored here and written to settings only.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.xfa.text.AppearanceStream;
import com.solvalio.settings.ActionSettings;

import java.awt.Color;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A text stamp: its text (with the stamp's field names, such as Calendar or Author, filled in
 * when it is rendered) in a rounded box in the stamp's color. Font style, fill, stroke and border
 * width are kept with the stamp's settings.
 */
public class StampLabel extends StampAppearance {
	public static final String TYPE_NAME = "TextStamp"; //$NON-NLS-1$

	private static final String BOLD_KEY = "Bold"; //$NON-NLS-1$
	private static final String ITALIC_KEY = "Italic"; //$NON-NLS-1$
	private static final String BORDER_WIDTH_KEY = "BorderWidth"; //$NON-NLS-1$
	private static final String FILL_KEY = "Fill"; //$NON-NLS-1$
	private static final String STROKE_KEY = "Stroke"; //$NON-NLS-1$
	private static final String ALIGNMENT_KEY = "Alignment"; //$NON-NLS-1$
	private static final String OPTION_KEY = "Option"; //$NON-NLS-1$

	/**
	 * New labels start bold and italic, and a saved node without these keys keeps them.
	 */
	private boolean bold = true;
	private boolean italic = true;
	private double borderWidth = AppearanceStream.DEFAULT_BORDER_WIDTH;
	private Color fill;
	private Color stroke;
	private int alignment = 1;
	private boolean optionSelected;
	private boolean sample;

	public StampLabel(String name) {
		super(name);
		setColor(Color.red);
	}

	public StampLabel(ActionSettings settings) {
		super(settings);
		// Red is the fallback when the saved node carries no color, as in the name constructor.
		if (getColor() == null) {
			setColor(Color.red);
		}
		bold = settings.getBoolean(BOLD_KEY, "true", "false", bold); //$NON-NLS-1$ //$NON-NLS-2$
		italic = settings.getBoolean(ITALIC_KEY, "true", "false", italic); //$NON-NLS-1$ //$NON-NLS-2$
		borderWidth = settings.getDouble(BORDER_WIDTH_KEY, borderWidth);
		alignment = settings.getInt(ALIGNMENT_KEY, alignment);
		optionSelected = settings.getBoolean(OPTION_KEY, "true", "false", false); //$NON-NLS-1$ //$NON-NLS-2$
		// Fill and stroke stay null when their keys are absent; toSettings writes them only when
		// set, so an unset color stays absent after saving and loading.
		if (settings.get(FILL_KEY) != null) {
			fill = ColorUtil.parseColor(settings.get(FILL_KEY), null);
		}
		if (settings.get(STROKE_KEY) != null) {
			stroke = ColorUtil.parseColor(settings.get(STROKE_KEY), null);
		}
	}

	/**
	 * Sample labels (the gallery's "Create New" and "Manage" buttons) render but are never
	 * saved.
	 */
	@Override
	public ActionSettings toSettings() {
		if (sample) {
			return null;
		}
		// The base class fills the shared keys and may give null, which is passed on unchanged.
		ActionSettings settings = super.toSettings();
		if (settings != null) {
			// Renaming the node to TextStamp is what lets StampFactory.fromNode build a StampLabel
			// from it again.
			settings.setName(TYPE_NAME);
			settings.put(BOLD_KEY, Boolean.toString(bold));
			settings.put(ITALIC_KEY, Boolean.toString(italic));
			settings.put(BORDER_WIDTH_KEY, borderWidth);
			settings.putInt(ALIGNMENT_KEY, alignment);
			settings.put(OPTION_KEY, Boolean.toString(optionSelected));
			if (fill != null) {
				settings.put(FILL_KEY, ColorUtil.toHex(fill));
			}
			if (stroke != null) {
				settings.put(STROKE_KEY, ColorUtil.toHex(stroke));
			}
		}
		return settings;
	}

	@Override
	public AppearanceStream render(Hashtable<String, Object> fieldValues, boolean useRotation) throws PDFException, IOException {
		// The text falls back to the stamp's name; when both are null or empty nothing is rendered
		// and the caller gets null.
		String text = getText() != null ? getText() : getName();
		if (ColorUtil.isEmpty(text)) {
			return null;
		}
		// Red is used again here in case the color was cleared after construction.
		AppearanceStream appearance = new AppearanceStream(text, getColor() != null ? getColor() : Color.red);
		appearance.setFieldValues(fieldValues);
		appearance.setScale(measure());
		appearance.setOpacity(getOpacity());
		// Without useRotation the appearance keeps its own default rotation.
		if (useRotation) {
			appearance.setRotation(getRotation());
		}
		return appearance;
	}

	@Override
	public double measure() {
		// The scale is kept as a percentage, so a scale of 150 gives a factor of 1.5.
		return getScale() / 100.0;
	}

	@Override
	public StampAppearance duplicate() {
		// The copy is built by a round trip through toSettings, so it holds only what toSettings
		// writes.
		return new StampLabel(toSettings());
	}

	public void setLabelText(String text) {
		setText(text);
	}

	public void setForegroundColor(Color color) {
		setColor(color);
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public boolean isItalic() {
		return italic;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	public double getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(double borderWidth) {
		this.borderWidth = borderWidth;
	}

	public Color getFill() {
		return fill;
	}

	public void setFill(Color fill) {
		this.fill = fill;
	}

	public Color getStroke() {
		return stroke;
	}

	public void setStroke(Color stroke) {
		this.stroke = stroke;
	}

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public boolean isOptionSelected() {
		return optionSelected;
	}

	public void setOptionSelected(boolean selected) {
		optionSelected = selected;
	}

	/**
	 * A sample label renders normally, but toSettings returns null for it.
	 */
	public void setSample(boolean sample) {
		this.sample = sample;
	}
}

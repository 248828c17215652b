/*
 * Base for stamp appearances, holding name, text, color, transparency, scale, rotation and a
 * default flag. The settings constructor reads these under fixed keys, and toSettings writes them
 * back under the same keys, skipping most values left at their defaults. Subclasses supply
 * duplicate, render and measure. getSharedContext gives them one lazily created document reader,
 * and screenScale holds the screen's DPI ratio to 72.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.settings.ActionSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.xfa.text.AppearanceStream;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.document.PdfDocumentReader;

import java.awt.Color;
import java.awt.Toolkit;
import java.io.IOException;
import java.util.Hashtable;

public abstract class StampAppearance implements StampEntry {

	private String text;
	private static final String TEXT_KEY = "Text";
	protected boolean visible = false;

	private Color color;
	private static final String COLOR_KEY = "Color";

	private String name;

	/**
	 * A percentage; getOpacity turns it into a 0–1 opacity.
	 */
	private int transparency = 0;

	private static final String TRANSPARENCY_KEY = "Transparency";

	private int rotation = 0;
	/**
	 * A percentage where 100 means unscaled; toSettings omits it at 100.
	 */
	private int scale = 100;

	private static final String SCALE_KEY = "Scale";

	private boolean isDefault = false;

	private static final String DEFAULT_KEY = "Default";
	private static final String ROTATION_KEY = "Rotation";

	/**
	 * Only stamps in DEFAULTS mode are written out by toSettings.
	 */
	private AppDirectories.RenderMode renderMode = AppDirectories.RenderMode.DEFAULTS;

	public abstract StampAppearance duplicate();

	public void setVisible(boolean b) {
		visible = b;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rot) {
		rotation = rot;
	}

	public int getTransparency() {
		return transparency;
	}

	public void setTransparency(int transc) {
		transparency = transc;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int sc) {
		scale = sc;
	}

	protected StampAppearance(){

	}

	protected StampAppearance(ActionSettings gdData) {
		setName(gdData.get("Name"));
		setText(gdData.get(TEXT_KEY));
		// The color is parsed only when present, and the current color, still null at this point,
		// is passed as the fallback.
		if (gdData.get(COLOR_KEY) != null){
			setColor(ColorUtil.parseColor(gdData.get(COLOR_KEY), color));
		}
		// These fallbacks match the field initialisers, so missing keys give the same values as
		// the no-argument constructor.
		setTransparency(gdData.getInt(TRANSPARENCY_KEY, 0));
		setScale(gdData.getInt(SCALE_KEY, 100));
		// Reads the "true"/"false" strings that toSettings writes with Boolean.toString.
		setDefault(gdData.getBoolean(DEFAULT_KEY, "true", "false", false));
		setRotation(gdData.getInt(ROTATION_KEY, 0));
	}

	protected StampAppearance(String name) {
		this.name = name;
	}

	/**
	 * Returns the appearance stream of the stamp for the given settings.
	 */
	public abstract AppearanceStream render(Hashtable<String, Object> applySettings, boolean bRequiresTransforms) throws PDFException, IOException;

	public Color getColor() {
		return color;
	}

	public float getOpacity() {
		// The float cast avoids integer division: transparency 30 gives (100 − 30) / 100 = 0.7,
		// where int division would give 0.
		return ((float) 100 - transparency) / 100;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Whether the stamp's option is on; only text stamps have one, so other stamps answer false.
	 */
	public boolean isOptionSelected() {
		return false;
	}

	/**
	 * Sets the stamp's option; only text stamps keep it.
	 */
	public void setOptionSelected(boolean selected) {
	}

	@Override
	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean def) {
		isDefault = def;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String n) {
		name = n;
	}

	@Override
	public boolean isUserDefined() {
		return true;
	}

	@Override
	public ActionSettings toSettings() {

		// Any other render mode yields null, so callers must handle a missing result.
		if (renderMode != AppDirectories.RenderMode.DEFAULTS) {
			return null;
		}

		ActionSettings stampAttributes = new ActionSettings();
		stampAttributes.put("Name", name);
		if (text != null) {
			stampAttributes.put(TEXT_KEY, text);
		}
		if (color != null) {
			stampAttributes.put(COLOR_KEY, ColorUtil.toHex(color));
		}
		// Transparency is written whenever it is non-negative, so 0 is saved too, unlike scale and
		// rotation, which are skipped at their defaults.
		if (transparency >= 0) {
			stampAttributes.putInt(TRANSPARENCY_KEY, transparency);
		}
		if (scale != 100) {
			stampAttributes.putInt(SCALE_KEY, scale);
		}
		if (isDefault) {
			stampAttributes.put(DEFAULT_KEY, Boolean.toString(isDefault));
		}

		if (rotation != 0) {
			stampAttributes.putInt(ROTATION_KEY, rotation);
		}

		return stampAttributes;
	}

	/**
	 * Compares name, text, color, rotation, scale and transparency but not the default flag,
	 * visibility or render mode; hashCode mixes the same six fields, so the two stay consistent.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof StampAppearance)) {
			return false;
		}
		StampAppearance other = (StampAppearance) obj;
		if (!ColorUtil.isEqual(name, other.name)) {
			return false;
		}
		if (!ColorUtil.isEqual(text, other.text)) {
			return false;
		}
		if (color == null) {
			if (other.color != null) {
				return false;
			}
		} else if (!color.equals(other.color)) {
			return false;
		}
		if (rotation != other.rotation) {
			return false;
		}
		if (scale != other.scale) {
			return false;
		}

		if (transparency != other.transparency) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((color == null) ? 0 : color.hashCode());
		result = prime * result + rotation;
		result = prime * result + scale;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		result = prime * result + transparency;
		return result;
	}

	@Override
	public String toString() {
		return getName();
	}

	public abstract double measure() throws IOException;

	private static PdfDocumentReader sharedContext;
	
	protected static PdfDocumentReader getSharedContext() throws PDFException {
		// The reader is created on first request and then shared by all stamps. If creation
		// throws, the field stays null and the next call tries again.
		if (sharedContext == null) {
			sharedContext = StudioApp.createDocumentReader();
		}
		return sharedContext;
	}
	
	static
	{
		// calculate the screen scale for the screen resolution
		double dMonitorResolution = 1;
		// Points are 1/72 inch, so a 144 DPI screen gives 2.0. If the toolkit throws, for example
		// when headless, the scale stays 1.
		try {dMonitorResolution = Toolkit.getDefaultToolkit().getScreenResolution() / 72.0;} catch(Throwable t) {}
		// Assigning before the declaration is legal, and because the declaration has no
		// initializer, this value is kept.
		screenScale = dMonitorResolution;
	}
	
	public static double screenScale;
	
	@Override
	public void setRenderMode(AppDirectories.RenderMode rm) {
		renderMode = rm;
	}

	public AppDirectories.RenderMode getRenderMode() {
		return renderMode;
	}

}

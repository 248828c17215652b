package com.solvalio.o.f;

import com.solvalio.color.icc.profiles.OutputProfile;

import java.awt.Color;

/**
 * The output preview the settings keep: the output colour space pages are previewed in, whether
 * overprinting is simulated, and the paper colour drawn behind the page when that is asked for.
 */
public class OutputPreviewSettings {

	/** The colour space previewed when none is stored: the first output profile, else device CMYK. */
	public static final String DEFAULT_COLOR_SPACE_NAME = OutputProfile.getDefault() != null ? OutputProfile.getDefault().name : "DeviceCMYK"; //$NON-NLS-1$

	/** The paper colour when none is stored. */
	public static final Color DEFAULT_BACKGROUND_COLOR = Color.white;

	private String colorSpaceName = DEFAULT_COLOR_SPACE_NAME;
	private boolean simulateOverprinting;
	private Color backgroundColor = DEFAULT_BACKGROUND_COLOR;
	private boolean useBackgroundColor;

	/** The simulate overprinting choice. */
	public boolean isSimulateOverprinting() {
		return simulateOverprinting;
	}

	/** The paper colour. */
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/** Sets the colour space previewed. */
	public void setColorSpaceName(String name) {
		colorSpaceName = name;
	}

	/** The colour space previewed. */
	public String getColorSpaceName() {
		return colorSpaceName;
	}

	/** The paper colour is drawn behind the page. */
	public boolean isUseBackgroundColor() {
		return useBackgroundColor;
	}

	public void setSimulateOverprinting(boolean simulate) {
		simulateOverprinting = simulate;
	}

	public void setUseBackgroundColor(boolean use) {
		useBackgroundColor = use;
	}

	/** Sets the paper colour; null keeps the default. */
	public void setBackgroundColor(Color color) {
		backgroundColor = color != null ? color : DEFAULT_BACKGROUND_COLOR;
	}
}

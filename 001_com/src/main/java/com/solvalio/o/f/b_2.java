package com.solvalio.o.f;

import com.solvalio.color.icc.profiles.OutputProfile;

import java.awt.Color;

/**
 * The output preview the settings keep: the output colour space pages are previewed in, whether
 * overprinting is simulated, and the paper colour drawn behind the page when that is asked for.
 */
public class b_2 {

	/** The colour space previewed when none is stored: the first output profile, else device CMYK. */
	public static final String f = OutputProfile.getDefault() != null ? OutputProfile.getDefault().name : "DeviceCMYK"; //$NON-NLS-1$

	/** The paper colour when none is stored. */
	public static final Color g = Color.white;

	private String colorSpaceName = f;
	private boolean simulateOverprinting;
	private Color backgroundColor = g;
	private boolean useBackgroundColor;

	/** The simulate overprinting choice. */
	public boolean b() {
		return simulateOverprinting;
	}

	/** The paper colour. */
	public Color c() {
		return backgroundColor;
	}

	/** Sets the colour space previewed. */
	public void d(String name) {
		colorSpaceName = name;
	}

	/** The colour space previewed. */
	public String e() {
		return colorSpaceName;
	}

	/** The paper colour is drawn behind the page. */
	public boolean f() {
		return useBackgroundColor;
	}

	public void g(boolean simulate) {
		simulateOverprinting = simulate;
	}

	public void h(boolean use) {
		useBackgroundColor = use;
	}

	/** Sets the paper colour; null keeps the default. */
	public void i(Color color) {
		backgroundColor = color != null ? color : g;
	}
}

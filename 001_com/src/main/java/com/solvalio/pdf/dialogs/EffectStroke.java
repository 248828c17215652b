package com.solvalio.pdf.dialogs;

import java.awt.BasicStroke;

/**
 * A border stroke with a border effect: the cloudy border of the annotation's border effect
 * entry, of the given intensity (0 to 2). The effect is drawn only while it is enabled.
 */
public class EffectStroke extends BasicStroke {

	private final double intensity;
	private boolean effectEnabled;

	/**
	 * A stroke of the width whose cloudy effect is enabled when the intensity is above 0.
	 */
	public EffectStroke(float width, double intensity) {
		super(width);
		this.intensity = intensity;
		this.effectEnabled = intensity > 0;
	}

	public double getIntensity() {
		return intensity;
	}

	public boolean isEffectEnabled() {
		return effectEnabled;
	}

	public void setEffectEnabled(boolean effectEnabled) {
		this.effectEnabled = effectEnabled;
	}
}

package com.solvalio.notes;

/**
 * The rulers beside the pages: the units they count in (1 unless set).
 */
public class RulerSettings {

	private final int units;

	public RulerSettings() {
		this(1);
	}

	public RulerSettings(int units) {
		this.units = units;
	}

	public int getUnits() {
		return units;
	}
}

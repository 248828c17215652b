package com.solvalio.docx.parts.options;

import com.solvalio.k.attributes.Caption;

/**
 * Label and visibility pair. isVisible reports the enabled flag given at construction.
 */
public class NamedOption implements Caption {
	String name;
	private boolean enabled;

	public NamedOption(String name, boolean enabled) {
		this.name = name;
		this.enabled = enabled;
	}

	@Override
	public String getLabel() {
		return name;
	}

	@Override
	public boolean isVisible() {
		return enabled;
	}
}

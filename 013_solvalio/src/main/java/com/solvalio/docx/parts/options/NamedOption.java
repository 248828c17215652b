package com.solvalio.docx.parts.options;

import com.solvalio.k.attributes.Caption;

/**
 * Label and visibility pair. isVisible reports the internal flag given at construction.
 */
public class NamedOption implements Caption {
	String name;
	private boolean internal;

	public NamedOption(String name, boolean internal) {
		this.name = name;
		this.internal = internal;
	}

	@Override
	public String getLabel() {
		return name;
	}

	@Override
	public boolean isVisible() {
		return internal;
	}
}

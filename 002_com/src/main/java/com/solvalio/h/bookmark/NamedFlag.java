package com.solvalio.h.bookmark;

import com.solvalio.layout.attr.LinkInfo;

/**
 * Link target whose URL is the label and whose external flag is enabled.
 */
public class NamedFlag implements LinkInfo {
	String label;
	private boolean enabled;

	public NamedFlag(String label, boolean enabled) {
		this.label = label;
		this.enabled = enabled;
	}

	@Override
	public String getUrl() {
		return label;
	}

	@Override
	public boolean isExternal() {
		return enabled;
	}

}

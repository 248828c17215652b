package com.solvalio.h.bookmark;

import com.solvalio.layout.attr.LinkInfo;

/**
 * Link target whose URL is the target and whose external flag is local (set for an anchor).
 */
public class NamedFlag implements LinkInfo {
	String target;
	private boolean local;

	public NamedFlag(String target, boolean local) {
		this.target = target;
		this.local = local;
	}

	@Override
	public String getUrl() {
		return target;
	}

	@Override
	public boolean isExternal() {
		return local;
	}

}

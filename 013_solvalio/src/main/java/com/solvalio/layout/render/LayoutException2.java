package com.solvalio.layout.render;

import com.solvalio.word.WordException;

/**
 * A layout target that has no room left, such as a full column. Extends WordException, so
 * handlers for that type also catch it.
 */
public class LayoutException2 extends WordException {
	private static final long serialVersionUID = 1L;

	public LayoutException2(String msg) {
		super(msg);
	}
}

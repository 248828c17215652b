package com.solvalio.pdf.annotation.support;

/**
 * The appearances loaded for an annotation, one per AP entry: normal (N), rollover (R) and down
 * (D). Each is a single appearance form, or a table of forms keyed by appearance state.
 */
public class AppearanceCache {
	private final Object primary;
	private final Object rollover;
	private final Object down;

	/**
	 * A cache with the normal appearance only.
	 */
	public AppearanceCache(Object primary) {
		this(primary, null, null);
	}

	public AppearanceCache(Object primary, Object rollover, Object down) {
		this.primary = primary;
		this.rollover = rollover;
		this.down = down;
	}

	/**
	 * @return the normal appearance (N)
	 */
	public Object getPrimary() {
		return primary;
	}

	/**
	 * @return the rollover appearance (R), or null
	 */
	public Object getRollover() {
		return rollover;
	}

	/**
	 * @return the down appearance (D), or null
	 */
	public Object getDown() {
		return down;
	}
}

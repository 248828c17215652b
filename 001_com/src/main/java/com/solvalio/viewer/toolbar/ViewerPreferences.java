package com.solvalio.viewer.toolbar;

import com.solvalio.settings.ActionSettings;
import com.solvalio.pdf.dialogs.ColorUtil;

/**
 * This class encapsulates various initial view preferences for documents viewed by the viewer:
 * page mode, page layout and magnification, each with an override flag.
 */
public class ViewerPreferences {
	
	public static final String INITIAL_VIEW_KEY = "InitialView"; //$NON-NLS-1$
	private static final String PAGE_MODE_KEY = "PageMode"; //$NON-NLS-1$
	private static final String PAGE_LAYOUT_KEY = "PageLayout"; //$NON-NLS-1$
	private static final String MAGNIFICATION_KEY = "Magnification"; //$NON-NLS-1$
	private static final String OVERRIDE_PAGE_MODE_KEY = "OverridePageMode"; //$NON-NLS-1$
	private static final String OVERRIDE_PAGE_LAYOUT_KEY = "OverridePageLayout"; //$NON-NLS-1$
	private static final String OVERRIDE_MAGNIFICATION_KEY = "OverrideMagnification"; //$NON-NLS-1$
	
	private static String defaultPageMode = null;
	private static String defaultPageLayout = null;
	private static String defaultMagnification = null;
	private static boolean defaultOverridePageMode = false;
	private static boolean defaultOverridePageLayout = false;
	private static boolean defaultOverrideMagnification = false;
	
	private String pageMode = null;
	private String pageLayout = null;
	private String magnification = null;
	private boolean overridePageMode = false;
	private boolean overridePageLayout = false;
	private boolean overrideMagnification = false;
	
	/**
	 * Takes a snapshot of the defaults at construction. Changing a default later does not affect
	 * instances that already exist.
	 */
	ViewerPreferences() {
		pageMode = defaultPageMode;
		pageLayout = defaultPageLayout;
		magnification = defaultMagnification;
		overridePageMode = defaultOverridePageMode;
		overridePageLayout = defaultOverridePageLayout;
		overrideMagnification = defaultOverrideMagnification;
	}

	/**
	 * Returns the default initial page mode of opened documents.
	 * The default is null.
	 */
	public static String getDefaultPageMode() {
		return defaultPageMode;
	}

	/**
	 * Sets the default initial page mode of opened documents.
	 * The valid values are UseNone, UseThumbs, UseOutlines, UseAttachments or an empty value.
	 */
	public static void setDefaultPageMode(String pageMode) {
		// Accepts only the four names or an empty value. Any other value throws and leaves the
		// default unchanged.
		if (!ColorUtil.isEqual("UseNone", pageMode) && //$NON-NLS-1$
			!ColorUtil.isEqual("UseThumbs", pageMode) && //$NON-NLS-1$
			!ColorUtil.isEqual("UseOutlines", pageMode) &&//$NON-NLS-1$ 
			!ColorUtil.isEqual("UseAttachments", pageMode) &&//$NON-NLS-1$ 
			!ColorUtil.isEmpty(pageMode)) {
				throw new IllegalArgumentException("Invalid value: " + pageMode); //$NON-NLS-1$
			}
		defaultPageMode = pageMode;
	}

	/**
	 * Returns the default initial page layout for opened documents.
	 * The default is null.
	 */
	public static String getDefaultPageLayout() {
		return defaultPageLayout;
	}

	/**
	 * Sets the default initial page layout for opened documents.
	 * The valid values are OneColumn, SinglePage, TwoColumnLeft, TwoPageLeft, TwoColumnRight, TwoPageRight
	 * or an empty value.
	 */
	public static void setDefaultPageLayout(String pageLayout) {
		// Any name other than the six listed, or an empty value, throws before the default is
		// changed.
		if (!ColorUtil.isEqual("OneColumn", pageLayout) && //$NON-NLS-1$
			!ColorUtil.isEqual("SinglePage", pageLayout) && //$NON-NLS-1$
			!ColorUtil.isEqual("TwoColumnLeft", pageLayout) && //$NON-NLS-1$
			!ColorUtil.isEqual("TwoPageLeft", pageLayout) && //$NON-NLS-1$
			!ColorUtil.isEqual("TwoColumnRight", pageLayout) && //$NON-NLS-1$
			!ColorUtil.isEqual("TwoPageRight", pageLayout) && //$NON-NLS-1$
			!ColorUtil.isEmpty(pageLayout)) {
			throw new IllegalArgumentException("Invalid value: " + pageLayout); //$NON-NLS-1$
		}
		defaultPageLayout = pageLayout;
	}

	/**
	 * Returns the default initial zoom level of opened documents.
	 * The default is null.
	 */
	public static String getDefaultMagnification() {
		return defaultMagnification;
	}

	/**
	 * Sets the default initial zoom level of opened documents.
	 * The valid values are FitH, Fit, FitActual, an empty value, or a number of at least 10
	 * representing a zoom percentage.
	 */
	public static void setDefaultMagnification(String magnification) {
		// Each keyword, an empty value, or a number of at least 10 is accepted. For example,
		// "12.5" passes, while "9" and "abc" throw. Every failure, including this method's own
		// IllegalArgumentException and a NumberFormatException from parsing, is caught and
		// rethrown as a new IllegalArgumentException that carries the first as its cause.
		try {
			if (!ColorUtil.isEqual("FitH", magnification) && //$NON-NLS-1$
				!ColorUtil.isEqual("Fit", magnification) && //$NON-NLS-1$
				!ColorUtil.isEqual("FitActual",magnification) && //$NON-NLS-1$
				!ColorUtil.isEmpty(magnification) &&
				!(Double.valueOf(magnification) >= 10)) {
					throw new IllegalArgumentException("Invalid value: " + magnification); //$NON-NLS-1$
				}
			// Reached only after validation passes, so a rejected value never replaces the old
			// one.
			defaultMagnification = magnification;
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid value: " + magnification, e); //$NON-NLS-1$
		}
	}

	/**
	 * Returns whether the default initial pageMode should override the current
	 * pageMode for each loaded document. The default value is false.
	 */
	public static boolean isDefaultOverridePageMode() {
		return defaultOverridePageMode;
	}

	/**
	 * Sets whether the default initial pageMode should override the current
	 * pageMode for each loaded document. The default value is false.
	 */
	public static void setDefaultOverridePageMode(boolean overrideMode) {
		defaultOverridePageMode = overrideMode;
	}

	/**
	 * Returns whether the default initial pageLayout should override the current
	 * pageLayout for each loaded document. The default value is false.
	 */
	public static boolean isDefaultOverridePageLayout() {
		return defaultOverridePageLayout;
	}

	/**
	 * Sets whether the default initial pageLayout should override the current
	 * pageLayout for each loaded document. The default value is false.
	 */
	public static void setDefaultOverridePageLayout(boolean overrideLayout) {
		defaultOverridePageLayout = overrideLayout;
	}

	/**
	 * Returns whether the default initial magnification should override the current
	 * magnification for each loaded document. The default value is false.
	 */
	public static boolean isDefaultOverrideMagnification() {
		return defaultOverrideMagnification;
	}

	/**
	 * Sets whether the default initial magnification should override the current
	 * magnification for each loaded document. The default value is false.
	 */
	public static void setDefaultOverrideMagnification(boolean overrideDefault) {
		defaultOverrideMagnification = overrideDefault;
	}
	
	/**
	 * Returns the initial page mode of the open document.
	 */
	public String getPageMode() {
		return pageMode;
	}

	/**
	 * Sets the initial page mode of the open document.
	 * The valid values are UseNone, UseThumbs, UseOutlines, UseAttachments or an empty value.
	 */
	public void setPageMode(String pageMode) {
		// Same accepted values as setDefaultPageMode, but this sets only this instance.
		if (!ColorUtil.isEqual("UseNone", pageMode) && //$NON-NLS-1$
			!ColorUtil.isEqual("UseThumbs", pageMode) && //$NON-NLS-1$
			!ColorUtil.isEqual("UseOutlines", pageMode) &&//$NON-NLS-1$ 
			!ColorUtil.isEqual("UseAttachments", pageMode) &&//$NON-NLS-1$ 
			!ColorUtil.isEmpty(pageMode)) {
				throw new IllegalArgumentException("Invalid value: " + pageMode); //$NON-NLS-1$
			}
		this.pageMode = pageMode;
	}

	/**
	 * Returns the initial page layout of the open document.
	 */
	public String getPageLayout() {
		return pageLayout;
	}

	/**
	 * Sets the initial page layout of the open document.
	 * The valid values are OneColumn, SinglePage, TwoColumnLeft, TwoPageLeft, TwoColumnRight, TwoPageRight
	 * or an empty value.
	 */
	public void setPageLayout(String pageLayout) {
		// Same accepted values as setDefaultPageLayout, applied to this instance only.
		if (!ColorUtil.isEqual("OneColumn", pageLayout) && //$NON-NLS-1$
			!ColorUtil.isEqual("SinglePage", pageLayout) && //$NON-NLS-1$
			!ColorUtil.isEqual("TwoColumnLeft", pageLayout) && //$NON-NLS-1$
			!ColorUtil.isEqual("TwoPageLeft", pageLayout) && //$NON-NLS-1$
			!ColorUtil.isEqual("TwoColumnRight", pageLayout) && //$NON-NLS-1$
			!ColorUtil.isEqual("TwoPageRight", pageLayout) && //$NON-NLS-1$
			!ColorUtil.isEmpty(pageLayout)) {
			throw new IllegalArgumentException("Invalid value: " + pageLayout); //$NON-NLS-1$
		}
		this.pageLayout = pageLayout;
	}

	/**
	 * Returns the initial zoom level of the open document.
	 */
	public String getMagnification() {
		return magnification;
	}

	/**
	 * Sets the initial zoom level of the open document.
	 * The valid values are FitH, Fit, FitActual, an empty value, or a number of at least 10
	 * representing a zoom percentage.
	 */
	public void setMagnification(String magnification) {
		// Same rules as setDefaultMagnification. For example, "10" passes and "9.99" throws an
		// IllegalArgumentException whose cause is the inner one.
		try {
			if (!ColorUtil.isEqual("FitH", magnification) && //$NON-NLS-1$
				!ColorUtil.isEqual("Fit", magnification) && //$NON-NLS-1$
				!ColorUtil.isEqual("FitActual",magnification) && //$NON-NLS-1$
				!ColorUtil.isEmpty(magnification) &&
				!(Double.valueOf(magnification) >= 10)) {
					throw new IllegalArgumentException("Invalid value: " + magnification); //$NON-NLS-1$
				}
			this.magnification = magnification;
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid value: " + magnification, e); //$NON-NLS-1$
		}
	}

	/**
	 * Returns whether the pageMode should override the current
	 * pageMode for the loaded document.
	 */
	public boolean isOverridePageMode() {
		return overridePageMode;
	}

	/**
	 * Sets whether the pageMode should override the current
	 * pageMode for the loaded document.
	 */
	public void setOverridePageMode(boolean overrideMode) {
		this.overridePageMode = overrideMode;
	}

	/**
	 * Returns whether the pageLayout should override the current
	 * pageLayout for the loaded document.
	 */
	public boolean isOverridePageLayout() {
		return overridePageLayout;
	}

	/**
	 * Sets whether the pageLayout should override the current
	 * pageLayout for the loaded document.
	 */
	public void setOverridePageLayout(boolean overrideLayout) {
		this.overridePageLayout = overrideLayout;
	}

	/**
	 * Returns whether the magnification should override the current
	 * magnification for the loaded document.
	 */
	public boolean isOverrideMagnification() {
		return overrideMagnification;
	}

	/**
	 * Sets whether the magnification should override the current
	 * magnification for the loaded document.
	 */
	public void setOverrideMagnification(boolean overrideMagnification) {
		this.overrideMagnification = overrideMagnification;
	}

	/**
	 * Writes only the static defaults, never instance values, under the InitialView key. The
	 * override flags are written as "true" or "false".
	 */
	static public String toPdfString() {
		ActionSettings settings = new ActionSettings(INITIAL_VIEW_KEY);
		settings.put(PAGE_MODE_KEY, defaultPageMode);
		settings.put(PAGE_LAYOUT_KEY, defaultPageLayout);
		settings.put(MAGNIFICATION_KEY, defaultMagnification);
		settings.put(OVERRIDE_PAGE_MODE_KEY, Boolean.toString(defaultOverridePageMode));
		settings.put(OVERRIDE_PAGE_LAYOUT_KEY, Boolean.toString(defaultOverridePageLayout));
		settings.put(OVERRIDE_MAGNIFICATION_KEY, Boolean.toString(defaultOverrideMagnification));
		return settings.toString();
	}

	/**
	 * Each current default is passed as the fallback for its key. Values read here go straight
	 * into the defaults without passing through the setters' checks.
	 */
	static public void fromPdfString(String sViewerPrefs) {
		ActionSettings settings = new ActionSettings();
		settings.parse(sViewerPrefs);
		defaultPageMode = settings.getString(PAGE_MODE_KEY, defaultPageMode);
		defaultPageLayout = settings.getString(PAGE_LAYOUT_KEY, defaultPageLayout);
		defaultMagnification = settings.getString(MAGNIFICATION_KEY, defaultMagnification);
		defaultOverridePageMode = ColorUtil.toBoolean(settings.get(OVERRIDE_PAGE_MODE_KEY), defaultOverridePageMode);
		defaultOverridePageLayout = ColorUtil.toBoolean(settings.get(OVERRIDE_PAGE_LAYOUT_KEY), defaultOverridePageLayout);
		defaultOverrideMagnification = ColorUtil.toBoolean(settings.get(OVERRIDE_MAGNIFICATION_KEY), defaultOverrideMagnification);
	}
}

package com.solvalio.view;

import com.solvalio.xml.XmlElement;

/**
 * The initial view the settings keep for documents (page layout, page mode, magnification and
 * the window options), read from and written to the InitialView node of the settings.
 */
public class InitialViewDefaults {

	private static final String NODE_NAME = "InitialView"; //$NON-NLS-1$
	private static final String PAGE_LAYOUT = "PageLayout"; //$NON-NLS-1$
	private static final String PAGE_MODE = "PageMode"; //$NON-NLS-1$
	private static final String MAGNIFICATION = "Magnification"; //$NON-NLS-1$
	private static final String FIT_WINDOW = "FitWindow"; //$NON-NLS-1$
	private static final String CENTER_WINDOW = "CenterWindow"; //$NON-NLS-1$
	private static final String FULL_SCREEN = "FullScreen"; //$NON-NLS-1$

	private static String pageLayout;
	private static String pageMode;
	private static String magnification;
	private static boolean fitWindow;
	private static boolean centerWindow;
	private static boolean fullScreen;

	private InitialViewDefaults() {
	}

	/**
	 * Takes the values of an InitialView node; a value the node lacks is cleared.
	 */
	public static void fromXML(String xml) {
		XmlElement node = new XmlElement();
		node.parse(xml);
		pageLayout = node.getAttribute(PAGE_LAYOUT);
		pageMode = node.getAttribute(PAGE_MODE);
		magnification = node.getAttribute(MAGNIFICATION);
		fitWindow = node.getBoolean(FIT_WINDOW, "true", "false", false); //$NON-NLS-1$ //$NON-NLS-2$
		centerWindow = node.getBoolean(CENTER_WINDOW, "true", "false", false); //$NON-NLS-1$ //$NON-NLS-2$
		fullScreen = node.getBoolean(FULL_SCREEN, "true", "false", false); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The values as an InitialView node, read back by fromXML.
	 */
	public static String toXML() {
		XmlElement node = new XmlElement(NODE_NAME);
		if (pageLayout != null) {
			node.setAttribute(PAGE_LAYOUT, pageLayout);
		}
		if (pageMode != null) {
			node.setAttribute(PAGE_MODE, pageMode);
		}
		if (magnification != null) {
			node.setAttribute(MAGNIFICATION, magnification);
		}
		node.setAttribute(FIT_WINDOW, Boolean.toString(fitWindow));
		node.setAttribute(CENTER_WINDOW, Boolean.toString(centerWindow));
		node.setAttribute(FULL_SCREEN, Boolean.toString(fullScreen));
		return node.toString();
	}

	public static void setPageLayout(String pageLayout) {
		InitialViewDefaults.pageLayout = pageLayout;
	}

	public static void setPageMode(String pageMode) {
		InitialViewDefaults.pageMode = pageMode;
	}

	public static void setMagnification(String magnification) {
		InitialViewDefaults.magnification = magnification;
	}

	public static void setFitWindow(boolean fitWindow) {
		InitialViewDefaults.fitWindow = fitWindow;
	}

	public static void setCenterWindow(boolean centerWindow) {
		InitialViewDefaults.centerWindow = centerWindow;
	}

	public static void setFullScreen(boolean fullScreen) {
		InitialViewDefaults.fullScreen = fullScreen;
	}
}

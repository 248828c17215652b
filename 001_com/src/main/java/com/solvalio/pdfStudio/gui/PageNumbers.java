package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.util.LabelBundle;

/**
 * The labels the initial view and display choices show, and the values they stand for: the
 * document's page mode, page layout and open magnification, and the rendering quality levels. A
 * null value is the "Default" entry.
 */
public class PageNumbers {
	private static final String[] PAGE_MODES = { null, "UseNone", "UseOutlines", "UseThumbs", "UseAttachments", "UseOC", "FullScreen" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	private static final String[] PAGE_MODE_LABELS = { LabelBundle.lookup.getString("Default"), Localizer.bundle.getString("None"), //$NON-NLS-1$ //$NON-NLS-2$
			LabelBundle.lookup.getString("BookmarksPanelPage"), LabelBundle.lookup.getString("PagesPanelPage"), //$NON-NLS-1$ //$NON-NLS-2$
			LabelBundle.lookup.getString("AttachmentPanelPage"), LabelBundle.lookup.getString("LayersPanel"), //$NON-NLS-1$ //$NON-NLS-2$
			LabelBundle.lookup.getString("FullScreen") }; //$NON-NLS-1$

	private static final String[] PAGE_LAYOUTS = { null, "SinglePage", "OneColumn", "TwoPageLeft", "TwoColumnLeft", "TwoPageRight", "TwoColumnRight" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	private static final String[] PAGE_LAYOUT_LABELS = { LabelBundle.lookup.getString("Default"), LabelBundle.lookup.getString("SinglePage"), //$NON-NLS-1$ //$NON-NLS-2$
			LabelBundle.lookup.getString("SinglePageContinuous"), LabelBundle.lookup.getString("FacingPage"), //$NON-NLS-1$ //$NON-NLS-2$
			LabelBundle.lookup.getString("FacingPageContinuous"), LabelBundle.lookup.getString("PageModeCover"), //$NON-NLS-1$ //$NON-NLS-2$
			LabelBundle.lookup.getString("PageModeCoverContinuous") }; //$NON-NLS-1$

	// the fit values as the document's open zoom takes them, then percentages
	private static final String[] MAGNIFICATIONS = { null, "FitActual", "Fit", "FitH", "25", "50", "75", "100", "125", "150", "200", "400" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$
	private static final String[] MAGNIFICATION_LABELS = { LabelBundle.lookup.getString("Default"), Localizer.bundle.getString("ActualSize"), //$NON-NLS-1$ //$NON-NLS-2$
			Localizer.bundle.getString("FitToPage"), Localizer.bundle.getString("FitToWidth"), "25%", "50%", "75%", "100%", "125%", "150%", "200%", "400%" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$

	// rendering quality levels, 0 the lowest
	private static final String[] QUALITY_LABELS = { Localizer.bundle.getString("Normal"), Localizer.bundle.getString("Medium"), Localizer.bundle.getString("High") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private PageNumbers() {
	}

	/**
	 * @return the open page as a zero-based index of a document of pageCount pages: the one-based
	 *         selected page, kept within the document
	 */
	public static int resolvePage(int pageCount, int selectedPage) {
		return Math.max(0, Math.min(selectedPage, pageCount) - 1);
	}

	public static String[] pageModeItems() {
		return PAGE_MODE_LABELS.clone();
	}

	public static String[] pageLayoutItems() {
		return PAGE_LAYOUT_LABELS.clone();
	}

	public static String[] magnificationItems() {
		return MAGNIFICATION_LABELS.clone();
	}

	/**
	 * @return the label of a page mode, or null if none stands for it
	 */
	public static String toModeLabel(String pageMode) {
		return labelOf(PAGE_MODES, PAGE_MODE_LABELS, pageMode);
	}

	public static String toLayoutLabel(String pageLayout) {
		return labelOf(PAGE_LAYOUTS, PAGE_LAYOUT_LABELS, pageLayout);
	}

	public static String pageLayoutLabel(String pageLayout) {
		return toLayoutLabel(pageLayout);
	}

	/**
	 * A percentage is matched by its number, so "125.0" as the document reports it gives "125%".
	 */
	public static String toMagnificationLabel(String magnification) {
		String label = labelOf(MAGNIFICATIONS, MAGNIFICATION_LABELS, magnification);
		if (label == null && magnification != null) {
			try {
				double zoom = Double.parseDouble(magnification);
				return (zoom == Math.rint(zoom) ? Integer.toString((int) zoom) : Double.toString(zoom)) + "%"; //$NON-NLS-1$
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return label;
	}

	public static String magnificationLabel(String magnification) {
		return toMagnificationLabel(magnification);
	}

	/**
	 * @return the page mode a label stands for, or null for the default
	 */
	public static String fromModeLabel(Object label) {
		return valueOf(PAGE_MODES, PAGE_MODE_LABELS, label);
	}

	public static String pageModeValue(Object label) {
		return fromModeLabel(label);
	}

	public static String fromLayoutLabel(Object label) {
		return valueOf(PAGE_LAYOUTS, PAGE_LAYOUT_LABELS, label);
	}

	public static String pageLayoutValue(Object label) {
		return fromLayoutLabel(label);
	}

	/**
	 * A percentage typed into the box, such as "110%", gives its number.
	 */
	public static String fromMagnificationLabel(Object label) {
		String value = valueOf(MAGNIFICATIONS, MAGNIFICATION_LABELS, label);
		if (value == null && label != null && !ColorUtil.isEqual(label, MAGNIFICATION_LABELS[0])) {
			String text = label.toString().replace("%", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				Double.parseDouble(text);
				return text;
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return value;
	}

	public static String magnificationValue(Object label) {
		return fromMagnificationLabel(label);
	}

	public static String[] textQualityLabels() {
		return QUALITY_LABELS.clone();
	}

	public static String[] imageQualityLabels() {
		return QUALITY_LABELS.clone();
	}

	public static String[] lineQualityLabels() {
		return QUALITY_LABELS.clone();
	}

	/**
	 * @return the label of a quality level; a level out of range shows as the nearest one
	 */
	public static String textQualityLabel(int quality) {
		return QUALITY_LABELS[Math.max(0, Math.min(quality, QUALITY_LABELS.length - 1))];
	}

	public static String imageQualityLabel(int quality) {
		return textQualityLabel(quality);
	}

	public static String lineQualityLabel(int quality) {
		return textQualityLabel(quality);
	}

	/**
	 * @return the quality level a label stands for, 0 if it is none of them
	 */
	public static int toTextQuality(Object label) {
		for (int i = 0; i < QUALITY_LABELS.length; i++) {
			if (ColorUtil.isEqual(QUALITY_LABELS[i], label)) {
				return i;
			}
		}
		return 0;
	}

	public static int toImageQuality(Object label) {
		return toTextQuality(label);
	}

	public static int toLineQuality(Object label) {
		return toTextQuality(label);
	}

	private static String labelOf(String[] values, String[] labels, String value) {
		for (int i = 0; i < values.length; i++) {
			if (ColorUtil.isEqual(values[i], value)) {
				return labels[i];
			}
		}
		return null;
	}

	private static String valueOf(String[] values, String[] labels, Object label) {
		for (int i = 0; i < labels.length; i++) {
			if (ColorUtil.isEqual(labels[i], label)) {
				return values[i];
			}
		}
		return null;
	}
}

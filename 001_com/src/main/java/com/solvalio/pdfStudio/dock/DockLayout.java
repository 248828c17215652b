package com.solvalio.pdfStudio.dock;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.FlowLayout;

/**
 * The layout of the form designer's dock: its tools in a row, a given gap apart. Its tooltips
 * mark a split tool button that has no item picked yet: the buttons start with them, and a menu
 * shows "New" selected while a button still has one.
 */
@SuppressWarnings("serial")
public class DockLayout extends FlowLayout {
	/** The tooltip the radio button tool starts with. */
	public static final String RADIO_BUTTON_TOOLTIP = Localizer.AnnotationStrings.getString("RadioButton"); //$NON-NLS-1$
	public static final String DEFAULT_RADIO_TOOLTIP = RADIO_BUTTON_TOOLTIP;

	/** The tooltip of a new-field or new-stamp button that has no item picked. */
	public static final String newItemTooltip = LabelBundle.lookup.getString("New"); //$NON-NLS-1$
	public static final String LAYOUT_ID = newItemTooltip;

	public DockLayout(int gap) {
		super(FlowLayout.LEADING, gap, gap);
	}
}

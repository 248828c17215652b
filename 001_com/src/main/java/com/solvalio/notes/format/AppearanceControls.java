package com.solvalio.notes.format;

import com.solvalio.common.widgets.LabeledButton;
import com.solvalio.mb.icons.RingIcon;
import com.solvalio.mb.icons.RoundedSquareIcon;
import com.solvalio.pdf.dialogs.CursorIcons;

import javax.swing.AbstractButton;

/**
 * The appearance controls of a document view, as the properties ribbon shows them: fill and
 * border colour, line width and opacity. Each control is made on first use and then shared.
 */
public class AppearanceControls {

	private LabeledButton fillButton, borderButton;
	private ScaledButton widthButton, transparencyButton;

	public AbstractButton fillControl() {
		if (fillButton == null) {
			fillButton = new LabeledButton(new RoundedSquareIcon(CursorIcons.scaleByDpi(24)));
		}
		return fillButton;
	}

	public AbstractButton borderControl() {
		if (borderButton == null) {
			borderButton = new LabeledButton(new RingIcon(CursorIcons.scaleByDpi(24)));
		}
		return borderButton;
	}

	public AbstractButton widthControl() {
		if (widthButton == null) {
			widthButton = new ScaledButton("1 pt"); //$NON-NLS-1$
		}
		return widthButton;
	}

	public AbstractButton transparencyControl() {
		if (transparencyButton == null) {
			transparencyButton = new ScaledButton("100%"); //$NON-NLS-1$
		}
		return transparencyButton;
	}
}

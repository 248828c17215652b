/*
 * A search box whose text field shows a hint, with the left and right buttons laid over its edges.
 * The field's border and focus color take the field's background color, and the focus width is
 * zero.
 */
package com.solvalio.pdfStudio.ui2;

import com.formdev.flatlaf.ui.FlatTextBorder;
import com.jidesoft.swing.DefaultOverlayable;
import com.solvalio.components.search.SearchBase;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.HintTextField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Paint;

import javax.swing.JTextField;
import javax.swing.UIManager;

public class SearchField extends SearchBase {

	private DefaultOverlayable overlay = null;

	public SearchField() {
		super();
		setOpaque(false);
	}
	
	@Override
	public JTextField getTextField() {
	 	if (textField == null) {
	 		textField = new HintTextField(12);
	 		textField.setBackground(UIManager.getColor("SearchDocument.background"));
	 		SearchBorder bdr = new SearchBorder();
			textField.setBorder(bdr);
			// Each side margin equals that button's width plus one pixel, so typed text never runs
			// under the overlaid buttons.
			textField.setMargin(new Insets(3, getLeftButton().getPreferredSize().width + 1, 3, getRightButton().getPreferredSize().width + 1));
			textField.setHintForeground(UIManager.getColor("SearchDocument.hintForeground"));
			textField.setHint(Localizer.AnnotationStrings.getString("FindText"));
	 	}
	 	return textField;
	 }
	
	@SuppressWarnings("serial")
	private class SearchBorder extends FlatTextBorder {

		public SearchBorder() {
			super();
			focusWidth = 0;
			focusColor = UIManager.getColor("SearchDocument.background");
			arc = 4;
		}

		@Override
		protected Paint getBorderColor(Component c) {
			// Painting the border in the field's own background color keeps the outline invisible.
			return getTextField().getBackground();
		}
	}
	
	@Override
	protected Component getOverlay() {
		if (overlay == null) {
			overlay = new DefaultOverlayable(getTextField(), getRightButton(), DefaultOverlayable.EAST);
			overlay.addOverlayComponent(getLeftButton(), DefaultOverlayable.WEST);
			// The overlay is fixed at the preferred size it has when first built, so layouts
			// cannot stretch or shrink it.
			Dimension d = overlay.getPreferredSize();
			overlay.setMaximumSize(d);
			overlay.setMinimumSize(d);
			overlay.setPreferredSize(d);
			overlay.setOpaque(false);
		}
		return overlay;
	}
}

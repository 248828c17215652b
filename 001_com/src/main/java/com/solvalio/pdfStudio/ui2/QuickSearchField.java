package com.solvalio.pdfStudio.ui2;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.HintTextField;

import javax.swing.UIManager;

/**
 * The text field of the toolbar's quick search, drawn in the colours of the document search
 * field and showing the find hint while empty.
 */
public class QuickSearchField extends HintTextField {

	public QuickSearchField() {
		super(12);
		setBackground(UIManager.getColor("SearchDocument.background")); //$NON-NLS-1$
		setHintForeground(UIManager.getColor("SearchDocument.hintForeground")); //$NON-NLS-1$
		setHint(Localizer.AnnotationStrings.getString("FindText")); //$NON-NLS-1$
	}
}

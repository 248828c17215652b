package com.solvalio.notes.format;

import com.solvalio.pdf.xfa.text.TextSource;

import java.util.List;

import javax.swing.text.AttributeSet;

/**
 * Told when the format of the text being edited changes (or is shown for a new selection).
 */
public interface FormatListener {

	/**
	 * @param codes the codes that come with the change, such as TextAttributes.MIXED_VALUES
	 * @param attr the attributes of the text
	 * @param info where the text comes from
	 * @param endEdit whether the edit of the text ended
	 */
	public void formatChanged(List<Object> codes, AttributeSet attr, TextSource info, boolean endEdit);
}

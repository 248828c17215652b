package com.solvalio.docx.field;

import com.solvalio.docx.paragraph.RunElement;

/**
 * Implementation of FieldElement used for the Table Of Contents field (field
 * type TOC). The FieldUpdater just triggers the finish() method of the run it
 * is applied to.
 */
public class FieldUpdater implements FieldElement {

	@Override
	public void accept(RunElement run) {
		run.finish();
	}

}

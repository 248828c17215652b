package com.solvalio.pdf.ui;

import com.solvalio.viewer.tools.edit.ToolGroup;

import javax.swing.JToolBar;

/**
 * The options bar of the annotation and form tools, with up to three tool groups; a group that
 * is not there is null.
 */
public class FormToolOptions extends JToolBar {

	private ToolGroup optionA;
	private ToolGroup optionB;
	private ToolGroup optionC;

	public ToolGroup getOptionA() {
		return optionA;
	}

	public void setOptionA(ToolGroup optionA) {
		this.optionA = optionA;
	}

	public ToolGroup getOptionB() {
		return optionB;
	}

	public void setOptionB(ToolGroup optionB) {
		this.optionB = optionB;
	}

	public ToolGroup getOptionC() {
		return optionC;
	}

	public void setOptionC(ToolGroup optionC) {
		this.optionC = optionC;
	}
}

package com.solvalio.pdf.actions;

/**
 * A Launch action: opens the file F names.
 */
public class LaunchAction extends Action {
	private String fileName;
	// 0 false, 1 true, 2 not specified
	private int newWindow = 2;

	public LaunchAction(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String getSubtype() {
		return "Launch"; //$NON-NLS-1$
	}

	@Override
	public String getDescription() {
		return getSubtype() + " " + fileName; //$NON-NLS-1$
	}

	public String getFileName() {
		return fileName;
	}

	public int getNewWindow() {
		return newWindow;
	}

	public void setNewWindow(int newWindow) {
		this.newWindow = newWindow;
	}
}

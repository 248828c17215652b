package com.solvalio.pdf.actions;

/**
 * A GoToR action: goes to a one-based page number or to a named destination in another file.
 */
public class RemoteGoToAction extends Action {
	private String fileName;
	private int pageNumber;
	private String namedDestination;
	private int fitType;
	// 0 false, 1 true, 2 not specified
	private int newWindow = 2;

	public RemoteGoToAction(String fileName, int pageNumber) {
		this.fileName = fileName;
		this.pageNumber = pageNumber;
	}

	public RemoteGoToAction(String fileName, String namedDestination) {
		this.fileName = fileName;
		this.namedDestination = namedDestination;
	}

	@Override
	public String getSubtype() {
		return "GoToR"; //$NON-NLS-1$
	}

	public String getFileName() {
		return fileName;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public String getNamedDestination() {
		return namedDestination;
	}

	/**
	 * 0 keeps the viewer's position and zoom, 2 FitH, 3 FitV, any other Fit.
	 */
	public int getFitType() {
		return fitType;
	}

	public int getNewWindow() {
		return newWindow;
	}

	public void setNewWindow(int newWindow) {
		this.newWindow = newWindow;
	}
}

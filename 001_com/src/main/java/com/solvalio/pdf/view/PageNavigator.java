package com.solvalio.pdf.view;

/**
 * Told when the page view is turned by the user.
 */
public interface PageNavigator {

	public void onRotateRight();
}

package com.solvalio.viewutil;

import javax.swing.JComponent;

/**
 * Lays a viewer out again and repaints it after its pages or their fields changed.
 */
public class ViewerRefresher {

	public static void refresh(JComponent viewer) {
		if (viewer == null) {
			return;
		}
		viewer.revalidate();
		viewer.repaint();
	}
}

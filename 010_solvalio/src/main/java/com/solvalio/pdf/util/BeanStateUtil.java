package com.solvalio.pdf.util;

import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.actions.GoToAction;
import com.solvalio.pdfViewer.render.RenderState;
import com.solvalio.viewer.toolbar.Viewer;

import javax.swing.JComponent;

/**
 * State a bean keeps between one view of its pages and the next, held as client properties of
 * the bean: the render state its pages are drawn in, and an action waiting to run once the next
 * render state is applied (the view saved before a comparison closes, so the pages come back at
 * the same place).
 */
public class BeanStateUtil {

	private static final String WINDOW_LOCATION_KEY = "WindowLocation"; //$NON-NLS-1$
	private static final String RENDER_STATE_KEY = "RenderState"; //$NON-NLS-1$
	private static final String PENDING_ACTION_KEY = "PendingAction"; //$NON-NLS-1$

	private BeanStateUtil() {
	}

	/**
	 * @return the client property key under which a window's last location is kept
	 */
	public static String getWindowLocationKey() {
		return WINDOW_LOCATION_KEY;
	}

	public static void setRenderState(JComponent bean, RenderState renderState) {
		bean.putClientProperty(RENDER_STATE_KEY, renderState);
	}

	/**
	 * Keeps the page the viewer shows as the action to run once the next render state is applied.
	 */
	public static void saveViewState(Viewer viewer) {
		viewer.putClientProperty(PENDING_ACTION_KEY, new GoToAction(viewer.getPageNumber()));
	}

	public static Action getPendingAction(JComponent bean) {
		return (Action) bean.getClientProperty(PENDING_ACTION_KEY);
	}

	public static void clearPendingAction(JComponent bean) {
		bean.putClientProperty(PENDING_ACTION_KEY, null);
	}
}

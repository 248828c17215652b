package com.solvalio.bean.menus;

import java.awt.event.ActionListener;

/**
 * A viewer's context menus: the page menu and the annotation menu, made on first use.
 */
public class PopupMenus {

	private final ActionListener listener;
	private PagePopup pagePopup;
	private AnnotationPopup annotationPopup;

	/**
	 * @param listener runs the commands of the menus' items (the viewer)
	 */
	public PopupMenus(ActionListener listener) {
		this.listener = listener;
	}

	public PagePopup getPagePopup() {
		if (pagePopup == null) {
			pagePopup = new PagePopup(listener);
		}
		return pagePopup;
	}

	public AnnotationPopup getAnnotationPopup() {
		if (annotationPopup == null) {
			annotationPopup = new AnnotationPopup(listener);
		}
		return annotationPopup;
	}
}

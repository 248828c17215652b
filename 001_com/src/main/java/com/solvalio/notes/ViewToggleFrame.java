package com.solvalio.notes;

import javax.swing.AbstractButton;

/**
 * A document window whose toolbars carry the view toggles the menus mirror: tagged PDF and content
 * on the view toolbar, My Comments on the comments toolbar.
 */
public interface ViewToggleFrame {

	public ViewToggles getViewToolbar();

	public CommentToggles getCommentsToolbar();

	/**
	 * The toggles of the view toolbar.
	 */
	public interface ViewToggles {
		public AbstractButton getTaggedPdfToggle();

		public AbstractButton getContentToggle();
	}

	/**
	 * The toggles of the comments toolbar.
	 */
	public interface CommentToggles {
		/**
		 * @return the My Comments toggle, or null when the toolbar has none
		 */
		public AbstractButton getMyCommentsToggle();
	}
}

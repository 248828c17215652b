package com.solvalio.pdf.view;

import com.solvalio.viewer.toolbar.nav.ThumbnailsItem;

/**
 * The side pane of a document view (bookmarks, thumbnails and the other panes), as far as its
 * callers need it: shown or hidden, and its thumbnails item.
 */
public interface SidePane {

	public void setVisible(boolean visible);

	public ThumbnailsItem getThumbnailsItem();
}

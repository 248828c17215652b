/*
 * Builds the eleven view items of one viewer, all bound to that same viewer, and places them in
 * this panel. They appear in the order they are added. Two pairs are kept exclusive by action
 * listeners: fit page against fit width, and the bookmarks pane against the thumbnails pane. Every
 * item is made once in the constructor, and the getters hand out those same instances.
 */
package com.solvalio.notes.items;

import com.solvalio.viewer.toolbar.FitItem;
import com.solvalio.viewer.toolbar.FitWidthItem;
import com.solvalio.viewer.toolbar.HideAnnotationsItem;
import com.solvalio.viewer.toolbar.LeftPageItem;
import com.solvalio.viewer.toolbar.ReflowItem;
import com.solvalio.viewer.toolbar.RightPageItem;
import com.solvalio.viewer.toolbar.ToolbarToggle;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.viewer.toolbar.nav.LastPageItem;
import com.solvalio.viewer.toolbar.nav.ThumbnailsItem;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * The view items of a viewer (page layout, fit, hide comments and fields, page navigation, reflow
 * and the bookmarks and thumbnails panes) in one panel: the viewer's menu panel, whose items the
 * ribbon registers as its own.
 */
public class ViewerToolbarItems extends JPanel {

	private final PageSettingItem pageSettingItem;
	private final FitItem fitItem;
	private final FitWidthItem fitWidthItem;
	private final HideAnnotationsItem hideAnnotationsItem;
	private final HideFormsItem hideFormsItem;
	private final LeftPageItem leftPageItem;
	private final RightPageItem rightPageItem;
	private final LastPageItem lastPageItem;
	private final ReflowItem reflowItem;
	private final ShowOutlinesItem showOutlinesItem;
	private final ThumbnailsItem thumbnailsItem;

	public ViewerToolbarItems(Viewer viewer) {
		// LEADING follows the panel's component orientation, so the items start at the right in a
		// right-to-left locale. There are two pixels between items and no vertical gap.
		super(new FlowLayout(FlowLayout.LEADING, 2, 0));
		setOpaque(false);
		pageSettingItem = new PageSettingItem(viewer);
		fitItem = new FitItem(viewer);
		fitWidthItem = new FitWidthItem(viewer);
		hideAnnotationsItem = new HideAnnotationsItem(viewer);
		hideFormsItem = new HideFormsItem(viewer);
		leftPageItem = new LeftPageItem(viewer);
		rightPageItem = new RightPageItem(viewer);
		lastPageItem = new LastPageItem(viewer);
		reflowItem = new ReflowItem(viewer);
		showOutlinesItem = new ShowOutlinesItem(viewer);
		thumbnailsItem = new ThumbnailsItem(viewer);
		// This array's order is the on-screen order. An item that is not a ToolbarToggle can't go
		// in this array and would need its own add call.
		for (ToolbarToggle item : new ToolbarToggle[] { pageSettingItem, fitItem, fitWidthItem, hideAnnotationsItem, hideFormsItem,
				leftPageItem, rightPageItem, lastPageItem, reflowItem, showOutlinesItem, thumbnailsItem }) {
			add(item);
		}
		// the fit items are exclusive: choosing one clears the other
		fitItem.addActionListener(e -> fitWidthItem.setSelected(false));
		fitWidthItem.addActionListener(e -> fitItem.setSelected(false));
		// The side panes follow the same rule: choosing bookmarks unselects thumbnails and the
		// reverse, so a click leaves at most one pane item selected.
		showOutlinesItem.addActionListener(e -> thumbnailsItem.setSelected(false));
		thumbnailsItem.addActionListener(e -> showOutlinesItem.setSelected(false));
	}

	/**
	 * Each getter returns the instance built in the constructor and is never null, so callers can
	 * add their own listeners alongside the exclusivity ones.
	 */
	public PageSettingItem getPageSettingItem() {
		return pageSettingItem;
	}

	public FitItem getFitItem() {
		return fitItem;
	}

	public FitWidthItem getFitWidthItem() {
		return fitWidthItem;
	}

	public HideAnnotationsItem getHideAnnotationsItem() {
		return hideAnnotationsItem;
	}

	public HideFormsItem getHideFormsItem() {
		return hideFormsItem;
	}

	public LeftPageItem getLeftPageItem() {
		return leftPageItem;
	}

	public RightPageItem getRightPageItem() {
		return rightPageItem;
	}

	public LastPageItem getLastPageItem() {
		return lastPageItem;
	}

	public ReflowItem getReflowItem() {
		return reflowItem;
	}

	public ShowOutlinesItem getShowOutlinesItem() {
		return showOutlinesItem;
	}

	public ThumbnailsItem getThumbnailsItem() {
		return thumbnailsItem;
	}
}

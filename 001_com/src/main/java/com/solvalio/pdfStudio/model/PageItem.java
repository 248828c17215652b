package com.solvalio.pdfStudio.model;

import java.awt.Container;
import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * One group of toolbar controls. Its id is its place in the default order and its key in the
 * placement map; its info is the placement it was last shown with.
 */
public class PageItem extends JPanel {
	private static final long serialVersionUID = 1L;

	private final int pageId;
	private PageInfo info;

	public PageItem(int pageId) {
		super(new FlowLayout(FlowLayout.LEADING, 0, 0));
		this.pageId = pageId;
	}

	public int getPageId() {
		return pageId;
	}

	public PageInfo getInfo() {
		return info;
	}

	public void setInfo(PageInfo info) {
		this.info = info;
	}

	/** Takes the group out of the container that shows it. */
	public void detach() {
		Container parent = getParent();
		if (parent != null) {
			parent.remove(this);
			parent.validate();
			parent.repaint();
		}
	}
}

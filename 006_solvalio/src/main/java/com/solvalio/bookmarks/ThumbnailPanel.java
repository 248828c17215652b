/*
 * Side panel that shows one thumbnail per page of a document in a scrolling list, under a toolbar
 * whose options button opens a small, medium or large size menu. loadThumbnails fills the list
 * from a document model, and the insert, remove, invalidate and resize methods keep single entries
 * in step with page edits by index. Each thumbnail is built with the current thumbWidth and
 * thumbHeight, the list's model and one shared image cache, so clearThumbnails empties list and
 * cache together and setThumbSize pushes a new size to each existing entry.
 */
package com.solvalio.bookmarks;

import com.solvalio.pdf.model.DocumentModel;
import com.solvalio.pdf.model.PageModel;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.util.Messages;
import com.solvalio.viewer.Viewer;
import com.solvalio.viewer.panels.NavigationPanel;
import com.solvalio.viewer.panels.PanelToolbar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class ThumbnailPanel extends JPanel implements ActionListener, NavigationPanel  {
	private JScrollPane scrollPane;
	private ThumbnailToolbar toolbar;
	private ToolbarButton optionsButton;
	private JPopupMenu thumbSizeMenu;
	private ThumbnailList thumbList;
	private ThumbnailCache thumbnailCache;
	/**
	 * Size given to thumbnails created from now on; setThumbSize also pushes it to existing ones.
	 */
	public int thumbWidth = 75;
	public int thumbHeight = 75;
	public int currentPage = 0;

	private final static String OPTIONS_KEY = "Options"; //$NON-NLS-1$
	private final static String SMALL_THUMBS_KEY = "SmallThumbs"; //$NON-NLS-1$
	private final static String MEDIUM_THUMBS_KEY = "MediumThumbs"; //$NON-NLS-1$
	private final static String LARGE_THUMBS_KEY = "LargeThumbs"; //$NON-NLS-1$

	/**
	 * Width and height pairs for the three size menu choices.
	 */
	private final static int SMALL_THUMB_W = 50;
	private final static int SMALL_THUMB_H = 50;
	private final static int MEDIUM_THUMB_W = 75;
	private final static int MEDIUM_THUMB_H = 75;
	private final static int LARGE_THUMB_W = 110;
	private final static int LARGE_THUMB_H = 110;

	/**
	 * Builds the list and its shared cache, puts the list in the scroll viewport, and adds the
	 * toolbar above it with the options button.
	 */
	public ThumbnailPanel(Viewer viewer) {

		scrollPane = new JScrollPane();
		setMinimumSize(new Dimension(0, 0));
		thumbList = new ThumbnailList(viewer);
		thumbnailCache = new ThumbnailCache();
		scrollPane.getViewport().setView(thumbList);

		toolbar = new ThumbnailToolbar();
		toolbar.getButtonPanel().add(getOptionsButton());

		setLayout(new BorderLayout());
		add(toolbar, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Created on the first call and reused, so the constructor and actionPerformed refer to the
	 * same button.
	 */
	public JButton getOptionsButton() {
		if (optionsButton == null) {
			optionsButton = new ToolbarButton((Dimension) null);
			optionsButton.setToolTipText(Messages.get(OPTIONS_KEY)); //$NON-NLS-1$
			optionsButton.setText(Messages.get(OPTIONS_KEY)); //$NON-NLS-1$
			optionsButton.setIcon(new ImageIcon(getClass().getResource("/images/down.png"))); //$NON-NLS-1$
			optionsButton.setHorizontalTextPosition(SwingConstants.LEFT);
			optionsButton.setActionCommand(OPTIONS_KEY); //$NON-NLS-1$
			optionsButton.addActionListener(this);
		}

		return optionsButton;
	}

	/**
	 * Replaces the list contents with one thumbnail per page, entry i for page i, after clearing
	 * old entries and cached images and scrolling back to the top.
	 */
	public void loadThumbnails(DocumentModel document) {
		clearThumbnails();

		scrollPane.getVerticalScrollBar().setValue(0);

		ThumbnailListModel model = thumbList.getListModel();
		for (int i = 0; i < document.getPageCount(); i++) {
			PageModel pglib = document.getPage(i);
			model.addItem(new Thumbnail(pglib, i, thumbWidth, thumbHeight, 
					(ThumbnailListModel) thumbList.getModel(), thumbnailCache));
		}
	}

	synchronized public void clearThumbnails() {
		thumbList.clear();
		thumbnailCache.clear();
	}

	/**
	 * Indexes past the end are ignored; otherwise the thumbnail is told to invalidate its image
	 * and a change event for that row makes the list draw it again.
	 */
	public void invalidateThumbnail(PageModel pglib, int index) {
		ThumbnailListModel bm = thumbList.getListModel();
		if (bm.getSize() > index) {
			Thumbnail thumbnail = (Thumbnail) bm.getElementAt(index);
			thumbnail.invalidateImage();
			bm.notifyChanged(index, index);
		}
	}

	public void insertThumbnail(PageModel pglib, int index) {
		ThumbnailListModel bm = thumbList.getListModel();
		Thumbnail thumbnail = new Thumbnail(pglib, index, thumbWidth, thumbHeight, 
				(ThumbnailListModel) thumbList.getModel(), thumbnailCache);
		bm.insertItem(index, thumbnail);
	}

	/**
	 * The index must lie within the list; unlike invalidateThumbnail, it is not checked here.
	 */
	public void resizeThumbnail(int index) {
		// reset stored image size for this page
		ThumbnailListModel bm = thumbList.getListModel();
		if (bm != null) {
			Thumbnail thumbnail = (Thumbnail) bm.getElementAt(index);
			thumbnail.setThumbnailSize(thumbWidth, thumbHeight);
			bm.notifyChanged(index, index);
		}
	}

	/**
	 * Indexes past the end are ignored.
	 */
	public void removeThumbnail(int index) {
		ThumbnailListModel bm = thumbList.getListModel();
		if (bm.getSize() > index) {
			bm.removeAt(index);
		}
	}

	/**
	 * Sets the selected row with the list's selection events switched off for the duration of the
	 * call.
	 */
	public void selectPage(int pageIndex) {
		thumbList.setSelectionEventsEnabled(false);
		thumbList.setSelectedIndex(pageIndex);
		thumbList.setSelectionEventsEnabled(true);
	}

	public void clearCache() {
		thumbnailCache.purge();
	}

	public PanelToolbar getToolbar() {
		return toolbar;
	}

	/**
	 * The old size is kept for the property change. Each existing thumbnail gets the new size and
	 * one change event spans all rows, 0 to 9 for ten thumbnails; the ThumbSizeProperty event
	 * fires even when the list is empty.
	 */
	public void setThumbSize(int width, int height) {
		Dimension oldSize = new Dimension(thumbWidth, thumbHeight);
		thumbWidth = width;
		thumbHeight = height;

		// reset stored thumbnails to force their regeneration
		ThumbnailListModel model = thumbList.getListModel();

		if (model != null && model.getSize() > 0) {
			for (int i = 0; i < model.getSize(); i++) {
				((Thumbnail) model.getElementAt(i)).setThumbnailSize(thumbWidth, thumbHeight);
			}

			// notify the model of the change
			model.notifyChanged(0, model.getSize() - 1);
		}

		firePropertyChange("ThumbSizeProperty", oldSize, 
				new Dimension(width, height)); //$NON-NLS-1$
	}

	/**
	 * Built once and reused; each item's command string routes its click back to actionPerformed.
	 */
	public JPopupMenu getThumbSizeMenu() {
		if (thumbSizeMenu == null) {
			thumbSizeMenu = new JPopupMenu();

			JMenuItem mSmall = new JMenuItem(Messages.get("Small")); //$NON-NLS-1$
			mSmall.setActionCommand(SMALL_THUMBS_KEY); //$NON-NLS-1$
			mSmall.addActionListener(this);
			thumbSizeMenu.add(mSmall);

			JMenuItem mMedium = new JMenuItem(Messages.get("Medium")); //$NON-NLS-1$
			mMedium.setActionCommand(MEDIUM_THUMBS_KEY); //$NON-NLS-1$
			mMedium.addActionListener(this);
			thumbSizeMenu.add(mMedium);

			JMenuItem mLarge = new JMenuItem(Messages.get("Large")); //$NON-NLS-1$
			mLarge.setActionCommand(LARGE_THUMBS_KEY); //$NON-NLS-1$
			mLarge.addActionListener(this);
			thumbSizeMenu.add(mLarge);
		}

		return thumbSizeMenu;
	}

	/**
	 * Options opens the size menu just below the options button, offset by its height; the other
	 * commands pick the matching size pair, such as 110 by 110 for large.
	 */
	public void actionPerformed(ActionEvent e) {
		if ((e.getActionCommand() == OPTIONS_KEY)) {
			getThumbSizeMenu().show(getOptionsButton(), 0, 
					getOptionsButton().getHeight());
		} else if ((e.getActionCommand() == SMALL_THUMBS_KEY)) {
			setThumbSize(SMALL_THUMB_W, SMALL_THUMB_H);
		} else if ((e.getActionCommand() == MEDIUM_THUMBS_KEY)) {
			setThumbSize(MEDIUM_THUMB_W, MEDIUM_THUMB_H);
		} else if ((e.getActionCommand() == LARGE_THUMBS_KEY)) {
			setThumbSize(LARGE_THUMB_W, LARGE_THUMB_H);
		}
	}

	public ThumbnailList getThumbList () {
		return thumbList;
	}
}

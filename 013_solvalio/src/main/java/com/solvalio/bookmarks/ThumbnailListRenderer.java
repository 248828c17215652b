/*
 * Paints page thumbnails in a list through one reused component: the renderer call loads the
 * cached page image, selection colours and a one-based page label into it, and paint then draws
 * the image, a boxed label and the highlight. The cell's item is cleared after each paint and can
 * also be cleared with releaseCell. Checked pages are tracked in a table that updateChecked and
 * clearChecked maintain and that paint reads.
 */
package com.solvalio.bookmarks;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.outline.OutlineItem;
import com.solvalio.pdf.print.PageView;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ThumbnailListRenderer implements ListCellRenderer {
	/**
	 * Holds only pages that are checked; an absent page counts as unchecked.
	 */
	private Hashtable<OutlineItem, Boolean> checkedStates;

	private ThumbnailCell cell;
	private static final int TOP_MARGIN = 15;
	private static final int HORIZONTAL_PADDING = 8;

	public ThumbnailListRenderer() {
		checkedStates = new Hashtable<OutlineItem, Boolean>();
		cell = new ThumbnailCell();
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {

		cell.item = (CachedPageImage) value;
		cell.selected = isSelected;

		// The colours are stored only for selected cells because paint reads them only in its
		// selected branch.
		if (isSelected) {
			cell.background = list.getSelectionBackground();
			cell.foreground = list.getSelectionForeground();
		}

		// The label is the one-based position, so index 0 shows "1".
		cell.label = Integer.toString(index + 1);
		// The cell takes the image's size, so each row is as tall as its thumbnail.
		cell.setPreferredSize(cell.item.getSize());
		cell.setSize(cell.item.getSize());

		return cell;
	}

	/**
	 * Single component reused to render every cell.
	 */
	private class ThumbnailCell extends JComponent {
		private String label;
		private boolean selected;
		private Color background, foreground;
		private CachedPageImage item;

		/**
		 * Layout and repaint requests are ignored.
		 */
		@Override
		public void validate() {
			/*
			 * Do nothing
			 */
		}

		@Override
		public void invalidate() {
			/*
			 * Do nothing.
			 */
		}

		@Override
		public void repaint() {
			/*
			 * Do nothing.
			 */
		}

		@Override
		public void revalidate() {
			/*
			 * Do nothing.
			 */
		}

		@Override
		public void repaint(long tm, int x, int y, int width, int height) {
			/*
			 * Do nothing.
			 */
		}

		@Override
		public void repaint(Rectangle r) {
			/*
			 * Do nothing.
			 */
		}

		@Override
		public void paint(Graphics g) {
			// The image is centred in the cell and drawn TOP_MARGIN pixels from the top, with the
			// label centred below it.
			Graphics2D g2 = (Graphics2D) g;

			// Center the image.

			int left = (getWidth() - item.getWidth()) / 2;
			FontMetrics fm = g.getFontMetrics();
			int swidth = fm.stringWidth(label);
			int sheight = fm.getHeight();

			// For an image 100 wide and a label 20 wide, sleft = left + 40.
			int sleft = left + (item.getWidth() - swidth) / 2;
			// The label box starts 5 pixels below the image's bottom edge.
			int ybase = TOP_MARGIN + item.getHeight() + 5;
			int padding = HORIZONTAL_PADDING;

			// The 0.3 alpha composite stays in effect for the frame, label and image drawn after
			// it.
			if (item.isSelected()) {
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
			}

			if (selected) {
				g2.setColor(background);
				g2.setStroke(new BasicStroke(2));
				g2.fillRect(sleft - padding, ybase - 1, swidth + padding * 2 - 1, sheight + 2);
				g2.drawRect(left - 2, TOP_MARGIN - 2, item.getWidth() + 4, item.getHeight() + 4);

				padding++;
				g2.setColor(foreground);
				g2.drawString(label, sleft, ybase + fm.getAscent());
			} else {
				g2.setColor(Color.black);
				g2.setStroke(new BasicStroke(1));
				g2.drawRect(sleft - padding, ybase - 1, swidth + padding * 2 - 1, sheight + 2);
				g2.drawRect(left - 1, TOP_MARGIN - 1, item.getWidth() + 1, item.getHeight() + 1);
				g2.drawString(label, sleft, ybase + fm.getAscent());
			}

			// A page missing from checkedStates gives null, which toBoolean turns into the default
			// false.
			item.paintHighlighted(g2, left, TOP_MARGIN, Color.lightGray, ColorUtil.toBoolean(checkedStates.get(item.getPage()), false));
			// Dropping the reference keeps the shared cell from holding the page image; the next
			// renderer call sets it again before the next paint.
			item = null;

			super.paint(g2);
		}
	}

	/**
	 * Releases the item referenced by the cell.
	 */
	public void releaseCell() {
		cell.item = null;
	}

	/**
	 * Unchecking removes the entry instead of storing false, so the table only ever contains
	 * checked pages.
	 */
	public void updateChecked(PageView pview) {
		if (pview.isChecked()) {
			checkedStates.put(pview.getPage(), Boolean.TRUE);
		} else {
			checkedStates.remove(pview.getPage());
		}
	}

	public void clearChecked() {
		checkedStates.clear();
	}
}

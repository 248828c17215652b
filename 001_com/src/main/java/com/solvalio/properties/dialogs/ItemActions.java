package com.solvalio.properties.dialogs;

import com.solvalio.editing.EditingViewer;
import com.solvalio.ocr.edit.content.ContentItem;
import com.solvalio.ocr.edit.content.ContentObject;
import com.solvalio.ocr.edit.content.ItemChangeListener;
import com.solvalio.ocr.edit.content.TextRun;
import com.solvalio.pdf.ui.PageView;

import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The properties of content items: each item's kind, place and size on the page (in points from
 * the lower left corner) and, for text, its text.
 */
public abstract class ItemActions {

	private static final DecimalFormat POINTS = new DecimalFormat("0.##"); //$NON-NLS-1$

	protected final EditingViewer viewer;

	protected ItemActions(EditingViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * @return the name of the items' kind, such as Path or Text.
	 */
	protected abstract String getKind();

	/**
	 * Shows the properties of the items.
	 *
	 * @param page the page view the items are on, or null
	 * @param batch true when the items are shown as one selection
	 * @param listener told when an item changes
	 */
	public void applyToItems(List<ContentObject> items, PageView page, boolean batch, ItemChangeListener listener) {
		if (items == null || items.isEmpty()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (ContentObject item : items) {
			if (sb.length() > 0) {
				sb.append("\n\n"); //$NON-NLS-1$
			}
			sb.append(describe(getKind(), item));
		}
		show(page, getKind(), sb.toString());
	}

	static String describe(String kind, ContentItem item) {
		StringBuilder sb = new StringBuilder(kind);
		Rectangle2D b = item.getBounds();
		if (b != null) {
			sb.append("\nX: ").append(POINTS.format(b.getX())) //$NON-NLS-1$
					.append("  Y: ").append(POINTS.format(b.getY())) //$NON-NLS-1$
					.append("\nWidth: ").append(POINTS.format(b.getWidth())) //$NON-NLS-1$
					.append("  Height: ").append(POINTS.format(b.getHeight())); //$NON-NLS-1$
		}
		if (item instanceof TextRun) {
			sb.append("\nText: ").append(((TextRun) item).getText()); //$NON-NLS-1$
		}
		return sb.toString();
	}

	static void show(PageView page, String title, String text) {
		JOptionPane.showMessageDialog(page != null ? SwingUtilities.getWindowAncestor(page) : null, text, title,
				JOptionPane.INFORMATION_MESSAGE);
	}
}

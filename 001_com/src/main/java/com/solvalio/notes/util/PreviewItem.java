package com.solvalio.notes.util;

import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.FileAttachmentAnnotation;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.annotation.PopupAnnotation;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.dialogs.Platform;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * An entry of the My Comments tool chest: a copy of an annotation the user made, the annotation it
 * was copied from (null when read back from the saved list), the page it was on, and the size of
 * the square cell its preview is drawn in.
 */
public class PreviewItem {

	/**
	 * Cell size of a medium tool, in pixels.
	 */
	public static final int DEFAULT_SIZE = (int) (Platform.getScaleFactor() * 48);

	/**
	 * The cell size an item gets when none is given.
	 */
	public static final int DEFAULT_TYPE = DEFAULT_SIZE;

	/**
	 * Room left between the cell's edge and the preview.
	 */
	private static final int INSET = 2;

	private final Annotation annotation;
	private final Annotation original;
	private final int pageIndex;
	private int cellSize;
	private BufferedImage image;

	public PreviewItem(Annotation annotation, Annotation original, int pageIndex, int cellSize) {
		this.annotation = annotation;
		this.original = original;
		this.pageIndex = pageIndex;
		this.cellSize = cellSize > 0 ? cellSize : DEFAULT_SIZE;
	}

	public PreviewItem(Annotation annotation, Annotation original, int pageIndex) {
		this(annotation, original, pageIndex, DEFAULT_SIZE);
	}

	/**
	 * Only comments are kept: no form fields, links, popups or attachments.
	 */
	public static boolean isRecordable(Annotation annotation) {
		return annotation != null && !(annotation instanceof WidgetAnnotation) && !(annotation instanceof LinkAnnotation)
				&& !(annotation instanceof PopupAnnotation) && !(annotation instanceof FileAttachmentAnnotation);
	}

	public static boolean canAddToMyComments(Annotation annotation) {
		return isRecordable(annotation);
	}

	/**
	 * The copy that the tool chest places again.
	 */
	public Annotation getAnnotation() {
		return annotation;
	}

	public Annotation getOriginal() {
		return original;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getCellSize() {
		return cellSize;
	}

	public void setCellSize(int cellSize) {
		if (cellSize != this.cellSize) {
			this.cellSize = cellSize;
			image = null;
		}
	}

	public Dimension getPreferredCellSize() {
		return new Dimension(cellSize, cellSize);
	}

	/**
	 * The annotation drawn to fit the cell, kept aspect, centred; drawn again after the cell size
	 * changes.
	 */
	public BufferedImage getImage() {
		if (image == null) {
			int side = Math.max(1, cellSize - 2 * INSET);
			image = new BufferedImage(side, side, BufferedImage.TYPE_INT_ARGB);
			Rectangle2D bounds = annotation == null ? null : annotation.getBounds();
			if (bounds != null && bounds.getWidth() > 0 && bounds.getHeight() > 0) {
				Graphics2D g = image.createGraphics();
				try {
					g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					double scale = Math.min(side / bounds.getWidth(), side / bounds.getHeight());
					g.translate((side - bounds.getWidth() * scale) / 2, (side - bounds.getHeight() * scale) / 2);
					g.scale(scale, scale);
					// an annotation draws itself with its bounds' top left corner at the origin
					annotation.drawAppearance(g);
				} finally {
					g.dispose();
				}
			}
		}
		return image;
	}

	@Override
	public String toString() {
		return annotation == null ? "" : annotation.getDisplayName();
	}
}

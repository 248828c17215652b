/*
 * Lays out an inline image as a line item. Width and height come straight from the ImageSource.
 * The image sits entirely above the baseline, so its ascent is its height and its descent is zero.
 * The five-argument paint draws the bitmap at the top-left corner it is given, adds the image's
 * link area to the buffer and adds one entry per section item at the baseline.
 */
package com.solvalio.layout.text3;

import java.awt.Graphics2D;

import com.solvalio.layout.attr.LinkInfo;
import com.solvalio.layout.attr.SectionItem;
import com.solvalio.layout.render.content.ImageSource;
import com.solvalio.paging.LayoutBuffer;
import com.solvalio.paging.LayoutException;
import com.solvalio.layout.text2.RunList;

public class ImageLayout extends LayoutItem {

	private ImageSource imageInfo;

	public ImageLayout(ImageSource chunk) {
		imageInfo = chunk;
	}

	/**
	 * Rounds half up for non-negative values: 3.5 becomes 4 and 3.4 becomes 3. The cast truncates
	 * toward zero, so -1.2 becomes 0.
	 */
	private static int toPixels(float dip) {
		return (int) (dip + .5);
	}

	public float getAdvance() {
		return imageInfo.getWidth();
	}

	public float getHeight() {
		return imageInfo.getHeight();
	}

	@Override
	public boolean hasWhitespace() {
		return true;
	}

	@Override
	public float getVisibleAdvance() {
		return getAdvance();
	}

	public float getPadding() {
		return 0;
	}

	@Override
	public float getDescent() {
		return 0;
	}

	@Override
	public float getAscent() {
		return getHeight();
	}

	@Override
	public RunList getDecorations() {
		// Holds at most one run, spanning the full image width, and only when the image carries a
		// link. Otherwise the list is empty.
		RunList runs = new RunList();
		LinkInfo linkInfo = imageInfo.getLink();
		if (linkInfo != null)
			runs.addRun(getAdvance(), linkInfo); // width of image
		return runs;
	}

	public void paint(Graphics2D gfx, float xPos, float lineWidth, LayoutBuffer emitter) throws LayoutException {
		gfx.drawImage(imageInfo.getImage(), toPixels(xPos), toPixels(lineWidth), toPixels(imageInfo.getWidth()),
				toPixels(imageInfo.getHeight()), null);
	}

	@Override
	public void paint(Graphics2D gfx, float xPos, float yPos, float ascentToBaseline, LayoutBuffer emitter)
			throws LayoutException {
		drawImageAt(gfx, xPos, yPos);
		// Unlike TextRun, this adds the decoration column even when the list is empty.
		emitter.addColumn(getDecorations(), xPos, yPos, ascentToBaseline);
		for (SectionItem section : imageInfo.getItems())
			emitter.addEntry(section.getTitle(), xPos, yPos + ascentToBaseline);
	}
	
	@Override
	public void paintText(Graphics2D gfx, float xPos, float yPos, float ascentToBaseline) throws LayoutException {
		drawImageAt(gfx, xPos, yPos);
	}

	private void drawImageAt(Graphics2D gfx, float xPos, float yPos) {
		gfx.drawImage(imageInfo.getImage(), toPixels(xPos), toPixels(yPos), toPixels(imageInfo.getWidth()),
				toPixels(imageInfo.getHeight()), null);
	}
}

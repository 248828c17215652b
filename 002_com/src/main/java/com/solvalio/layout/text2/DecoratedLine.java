package com.solvalio.layout.text2;

import com.solvalio.format.content.ChunkSource;
import com.solvalio.paging.LayoutBuffer;
import com.solvalio.paging.LayoutException;
import com.solvalio.layout.text3.AlignedText;

import java.awt.Graphics2D;
import java.util.List;

/**
 *	A Line that expands its height, width, and baseline based on secondary 
 * content that gets drawn next to the main text content. 
 */
public class DecoratedLine extends Line {
	private AlignedText decoration;
	

	public DecoratedLine(AlignedText decoration, List<LayoutItem> items, ChunkSource style, TextLayoutBuilder layoutInfo) {
		// The decoration must be assigned before finishLayout, because computeMetrics reads it.
		setup(items, style, layoutInfo);
		this.decoration = decoration;
		finishLayout();
	}
	
	
	@Override
	public void drawItems(Graphics2D g2d, float x, float y, LayoutBuffer namedBookmarks) throws LayoutException {
		decoration.draw(g2d, x, y, ascent, namedBookmarks);
		// Items start right of the decoration, matching the shift in buildDecoratedLine.
		super.drawItems(g2d, x + decoration.getTotalWidth(), y, namedBookmarks);
	}
	
	
	@Override
	protected void computeMetrics() {
		super.computeMetrics();
		
		// The decoration can only enlarge the metrics, and it is applied after the text layout
		// fallback.
		ascent = Math.max(decoration.getAscent(), ascent);
		descent = Math.max(decoration.getDescent(), descent);
		
		// lineOffset also covers the decoration drawn before the items.
		lineOffset += decoration.getTotalWidth();
	}	
	
	
}

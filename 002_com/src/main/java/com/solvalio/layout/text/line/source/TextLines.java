/*
 * Wraps a LineBreaker. Width-limited items come back as PageNumberLayout, while word items and
 * remaining items pass through as plain TextRuns.
 */
package com.solvalio.layout.text.line.source;

import com.solvalio.paging.LayoutException;
import com.solvalio.layout.text3.LayoutItem;
import com.solvalio.layout.text3.PageNumberLayout;
import com.solvalio.layout.text3.TextRun;

import java.awt.font.FontRenderContext;
import java.text.AttributedString;
import java.util.List;

public class TextLines implements LineSource
{
	private LineBreaker lines;

	public TextLines(FontRenderContext frc, AttributedString content)
	{
		lines = new LineBreaker(frc, content);
	}

	public boolean hasMore()
	{
		return lines.hasMore();
	}

	public LayoutItem nextItem(float availableWidth, boolean lineEnding)
			throws LayoutException
	{
		TextRun layout = lines.nextItem(availableWidth, lineEnding);
		// Null when nothing fits the width, or the width is not positive.
		if (layout == null)
		{
			return null;
		}
		return new PageNumberLayout(layout);
	}

	public LayoutItem nextItem(float availableSpace) throws LayoutException
	{
		return lines.nextItem(availableSpace);
	}

	public List<LayoutItem> remainingItems() throws LayoutException
	{
		return lines.remainingItems();
	}
}

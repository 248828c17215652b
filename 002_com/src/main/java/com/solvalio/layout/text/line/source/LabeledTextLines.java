/*
 * Wraps a LineBreaker over text that carries a label. Width-limited items come back as
 * PageRefLayout holding that label, while word items and remaining items pass through as plain
 * runs.
 */
package com.solvalio.layout.text.line.source;

import com.solvalio.paging.LayoutException;
import com.solvalio.layout.text3.LayoutItem;
import com.solvalio.layout.text3.PageRefLayout;
import com.solvalio.layout.text3.TextRun;

import java.awt.font.FontRenderContext;
import java.text.AttributedString;
import java.util.List;

public class LabeledTextLines implements LineSource
{

	private LineBreaker lines;
	private String label;

	public LabeledTextLines(FontRenderContext frc, AttributedString content,
			String label)
	{
		lines = new LineBreaker(frc, content);
		this.label = label;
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
		return new PageRefLayout(layout, label);
	}

	public LayoutItem nextItem(float availableWidth) throws LayoutException
	{
		return lines.nextItem(availableWidth);
	}

	public List<LayoutItem> remainingItems() throws LayoutException
	{
		return lines.remainingItems();
	}

}

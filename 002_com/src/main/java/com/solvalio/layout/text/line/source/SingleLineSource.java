/*
 * Yields one ImageLayout for an image, once. The consumed flag flips on the first call that
 * returns it, and after that every method returns null. hasMore returns the flag itself.
 */
package com.solvalio.layout.text.line.source;

import com.solvalio.paging.LayoutException;
import com.solvalio.layout.text3.ImageLayout;
import com.solvalio.layout.text3.LayoutItem;
import com.solvalio.layout.render.content.ImageSource;

import java.util.ArrayList;
import java.util.List;

public class SingleLineSource implements LineSource
{
	private ImageSource source;

	private boolean consumed;

	public SingleLineSource(ImageSource source)
	{
		if (source == null)
		{
			throw new IllegalArgumentException("null params not allowed");
		}
		this.source = source;
	}

	public boolean hasMore()
	{
		return consumed;
	}

	public ImageLayout nextItemAt(float lineWidth, float xOrigin, boolean lineEnding)
	{
		if (consumed)
			return null;
		consumed = true;
		return new ImageLayout(source);
	}

	@Override
	public LayoutItem nextItem(float availableSpace) throws LayoutException {
		if (consumed)
			return null;
		consumed = true;
		return new ImageLayout(source);
	}

	public LayoutItem nextItem(float availableSpace, boolean lineEnding) throws LayoutException {
		if (consumed)
			return null;

		// When lineEnding is set, an image wider than the space is refused without being consumed,
		// so it can be tried on the next line.
		if (lineEnding && source.getWidth() > availableSpace)
			return null;

		consumed = true;
		return new ImageLayout(source);
	}

	@Override
	public List<LayoutItem> remainingItems() throws LayoutException {
		// After consumption this returns null rather than an empty list.
		if (consumed)
			return null;
		consumed = true;
		List<LayoutItem> list = new ArrayList<>();
		list.add(new ImageLayout(source));
		return list;
	}
}

package com.solvalio.layout.table;

import com.solvalio.docx.frame.BorderSpec;

/**
 * Mutable border settings passed down while drawing. clone copies each field, sharing the
 * BorderSpec objects.
 */
public class BorderStyle
{
	public BorderSpec top;
	public BorderSpec right;
	public BorderSpec bottom;
	public BorderSpec left;
	public boolean leading;
	public boolean last;
	public boolean first;
	public boolean trailing;

	@Override
	public BorderStyle clone()
	{
		BorderStyle bs = new BorderStyle();
		bs.leading = leading;
		bs.last = last;
		bs.first = first;
		bs.trailing = trailing;

		bs.left = left;
		bs.right = right;
		bs.bottom = bottom;
		bs.top = top;
		return bs;
	}
}

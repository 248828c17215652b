/*
 * Pairs an AttributedString with an Alignment so the text can be passed on as AttributedText. Both
 * are stored as given and returned unchanged, and the three visit overloads return null without
 * using their argument.
 */
package com.solvalio.docx.paragraph;

import com.solvalio.docx.layout.Alignment;
import com.solvalio.doc.text.AttributedText;
import com.solvalio.layout.render.content.item.ContentNode;
import com.solvalio.layout.render.content.item.RunItem;
import com.solvalio.layout.render.content.item.SpanNode;

import java.text.AttributedString;

public class ParagraphText implements AttributedText
{
	private AttributedString text;
	/**
	 * Package-visible, so other classes in this package can read or replace it directly.
	 */
	Alignment alignment;
	
	public ParagraphText(AttributedString text, Alignment alignment)
	{
		this.text = text;
		this.alignment = alignment;
	}

	@Override
	public AttributedString getText()
	{
		return text;
	}

	@Override
	public Alignment getAlignment()
	{
		return alignment;
	}
	
	public ContentNode visit(ContentNode visitor)
	{
		return null;
	}

	public ContentNode visit(SpanNode visitor)
	{
		return null;
	}

	@Override
	public ContentNode visit(RunItem item)
	{
		return null;
	}

}

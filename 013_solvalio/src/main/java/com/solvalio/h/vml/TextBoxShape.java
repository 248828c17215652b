/*
 * Exposes a text box's content as ShapeContent by wrapping it in a TxbxContentStore at
 * construction. Only the text store carries content; the shape text and the image are both null.
 */
package com.solvalio.h.vml;

import com.solvalio.word.model.ShapeContent;
import com.solvalio.word.model.ShapeImage;
import com.solvalio.word.model.ShapeText;
import com.solvalio.word.model.TextStore;
import com.solvalio.word.model.content.TxbxContentStore;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTxbxContent;

public class TextBoxShape implements ShapeContent
{
	private TextStore textStore;
	
	public TextBoxShape(CTTxbxContent text)
	{
		textStore = new TxbxContentStore(text);		
	}

	@Override
	public ShapeText getShapeText()
	{
		return null;
	}

	@Override
	public TextStore getTextStore()
	{
		return textStore;
	}

	@Override
	public ShapeImage getShapeImage()
	{
		return null;
	}

}

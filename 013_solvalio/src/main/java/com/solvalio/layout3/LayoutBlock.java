package com.solvalio.layout3;

import com.solvalio.layout.ContainerBox;
import com.solvalio.layout.Either;
import com.solvalio.layout.LayoutException;
import com.solvalio.layout.BoxException;
import com.solvalio.bb.layout.ColumnBox;
import com.solvalio.layout.font.TextAppender;
import com.solvalio.bb.layout3.WrapBox;

import java.awt.Color;

/**
 * Fixed-size block whose sections are stacked into a ColumnBox. It adds no text and has no
 * background colour.
 */
public abstract class LayoutBlock implements TextAppender, Region {
	protected float width;
	protected float height;

	protected LayoutBlock(float width, float height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public void appendText(StringBuilder builder) {
	}

	/**
	 * Lays out the sections of this block into a new ColumnBox of this block's size.
	 * 
	 * @param parent ContainerBox in which this block will be laid out
	 * @return the ColumnBox holding the laid out sections
	 */
	public ColumnBox layout(ContainerBox parent) throws LayoutException, BoxException {
		// set up the column
		ColumnBox toRet = new ColumnBox(parent, this.width, this.height);
		
		for (Renderable section : getSections()) {			
			// Each section gets a fresh renderer, and that renderer gets exactly one layoutNext
			// call here.
			Either nextColumn = section.createRenderer().layoutNext(toRet);

			// Content from a Right result never reaches the column.
			if ( !(nextColumn instanceof Either.Left) ) {
				// skip sections that did not give a Left result
				continue;
			}
			
			// A non-null Left value that is not a WrapBox throws ClassCastException.
			WrapBox wrapbox = (WrapBox) nextColumn.left();
			
			// A null stops the loop, and later sections are not laid out.
			if (wrapbox != null) {
				// if we got another section, add it to the column
				toRet.addColumn(wrapbox);
			} else {
				// null means we were done
				break;
			}
		}

		return toRet;
	}
	
	@Override
	public Color getBackgroundColor() {
		return null;
	}
}

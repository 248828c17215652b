/*
 * Walks the measured elements of one layout child and wraps them in WrappedBox instances, either
 * one line at a time through nextBox() or all at once through layoutLines(). When the child is at
 * its start, the first box is built from the child's leading text, and later ones are PaddedBox
 * wrappers. atStart records whether that leading text is still pending. clone() lets TextMeasurer
 * copy a stream together with its position.
 */
package com.solvalio.layout2;

import com.solvalio.k.attributes.Caption;
import com.solvalio.docx.nodes.LayoutChild;
import com.solvalio.docx.parts.styles.paragraph.LayoutSettings;
import com.solvalio.layout.BoxException;
import com.solvalio.layout.Either;
import com.solvalio.layout.LayoutBlock;
import com.solvalio.layout.inline.elements.Element;
import com.solvalio.layout.inline.elements.Text;
import com.solvalio.layout.inline.elements.TextBox;
import com.solvalio.bb.measure.MeasurerIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Turns the measured elements of one layout child into boxes for lines.
 */
public class ContentStream {

	private LayoutChild source;
	private LayoutSettings style;
	private MeasurerIterator elements;
	private boolean atStart;

	public ContentStream(LayoutChild source) throws BoxException, LayoutException {
		this.source = source;
		style = source.getSettings();
		atStart = source.isAtStart();
		elements = new MeasurerIterator(source.getMeasurers());
	}
	
	private ContentStream(){
		
	}

	@Override
	public ContentStream clone() {
		ContentStream copy = new ContentStream();
		copy.atStart = atStart;
		copy.source = source;
		copy.style = style;
		copy.elements = elements.clone();
		return copy;
	}
	
	private WrappedBox createBlock(Element e, BlockLayout inner) {
		PaddedBox r = new PaddedBox(inner);
		r.setElement(e);
		return r;
	}


	/**
	 * Uses a clone of the element iterator, so the field itself is not advanced by this call. At
	 * the child's start, the first measured element goes into the text box and each later element
	 * gets its own PaddedBox.
	 */
	public List<WrappedBox> layoutLines(BlockLayout inner) throws BoxException, LayoutException {
		MeasurerIterator elements = this.elements.clone();
		List result = new ArrayList();
		PaddedBox box = new PaddedBox(inner);
		List initial = elements.measureAll(box);
		if(source.isAtStart()){
			Text text = Text.create(inner.getPaddedLeft() + inner.getLeftOffset(), style, source.getText());
			WrappedBox b = text.createBox(inner);
			if(!initial.isEmpty())
				b.setElement((Element) initial.get(0));
			result.add(b);
			for(int i=1;i<initial.size();i++){
				result.add(createBlock((Element) initial.get(i), inner));
			}
		} else {
			for (Iterator iterator = initial.iterator(); iterator.hasNext();) {
				Element element = (Element) iterator.next();
				result.add(createBlock(element, inner));
			}
		}
		while(!elements.isDone()){
			List elms = elements.measureAll(box);
			for (Iterator iterator = elms.iterator(); iterator.hasNext();) {
				Element element = (Element) iterator.next();
				result.add(createBlock(element, inner));
			}
		}
		return result;
	}

	/**
	 * Returns Left(null) when nothing was placed, Left(box) for a finished box, or Right(block)
	 * when the measurer hit a blocking layout block.
	 */
	public Either<WrappedBox, LayoutBlock> nextBox(BlockLayout inner) throws LayoutException,
	BoxException {
		if(!hasMoreContent())
			throw new LayoutException("There is no content left to measure");
		LayoutBlock blocked = null;
		boolean start = false;
		WrappedBox box;
		if(atStart){

			start = true;
			atStart = false;
			Text text = Text.create(inner.getPaddedLeft() + inner.getLeftOffset(), style, source.getText());
			// Leading text that is wider than the space on an indented or fitting line is
			// deferred. atStart is restored so a later call retries it. TextBox text is never
			// deferred this way.
			if (text.getWidth() > inner.getAvailableWidth() && inner.fitsInside() && !(text instanceof TextBox) ) {
				atStart = true;
				return new Either.Left<>(null);
			}
			Caption font = source.getCaption();
			if (font != null)
				text.setCaption(font);
			box = text.createBox(inner);
		} else {
			box = new PaddedBox(inner);
		}
		
		// Keeps feeding elements while the last one completed; the first element left unfinished
		// ends the line.
		while(hasMoreContent()){
			Either<Element, LayoutBlock> result = elements.nextLine(box);
			if(result instanceof Either.Right){
				blocked = result.right();
				return new Either.Right<>(blocked);
			} else {
				Element continued = result.left();
				if(continued != null){
					box.setElement(continued);
					if(elements.wasLastDone())
						continue;
					else
						break;

				}
				if(!elements.wasLastDone()){
					break;
				}
			}
		}

		// An empty, splittable box is dropped, except on the call that placed the leading text.
		if (box.isSplittable() && !start){
			box = null;
		} else {
			box.finish();
		}
		return new Either.Left<>(box);

	}
	
	/**
	 * Pending leading text counts as content even after all elements are done.
	 */
	public boolean hasMoreContent(){
		if(!atStart && elements.isDone())
			return false;
		return true;
	}

	public boolean isExhausted() throws BoxException, LayoutException {
		return !hasMoreContent();
	}
	
}

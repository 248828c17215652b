package com.solvalio.layout;

import com.solvalio.bb.layout3.LineBox;
import com.solvalio.layout.render.FieldRun;
import com.solvalio.layout.render.fields.AnchorField;
import com.solvalio.layout.render.fields.PageCountField;
import com.solvalio.layout.render.fields.PageNumberField;
import com.solvalio.layout.render.fields.SimpleField;
import com.solvalio.text.ContentVisitor;

/**
 * The content writer lets final page numbers be added to the document
 *
 */
public class ContentWriter implements ContentVisitor{

	/**
	 * Only page count, page number and anchor fields are updated. They read the queue's current
	 * index, so set the queue's page first.
	 */
	private RenderQueue queue;
	

	/**
	 * Initialize the writer with the render queue
	 * @param out
	 */
	public ContentWriter(RenderQueue out){
		queue=out;
	}
	
	
	@Override
	public void visit(SimpleField block) {
		
	}
	
	@Override
	public void visit(LineBox row) {
		
	}
	
	@Override
	public void visit(PageCountField tab) {
		tab.setPageCount(queue.getPageCount());
	}

	@Override
	public void visit(PageNumberField field) {
		
		field.appendNumber(queue.getPageIndex());
		
	}

	@Override
	public void visit(FieldRun field) {
		
		
	}

	@Override
	public void visit(AnchorField col) {
		
		col.setQueue(queue);
		
	}

}

/*
 * Walks the content items of one page, or of one form XObject, and hands them to the checkers and
 * listeners. Every item goes to the item listeners. Paths, images, graphics states, colour spaces
 * and shadings go to the matching ContentChecker method, using the visitor's current graphics
 * state and a 1-based page number. Form XObjects are checked as a whole and then walked by a new
 * visitor that starts from the current transform. Each visitor has its own settings cache.
 */
package com.solvalio.parser;

import com.solvalio.document.Page;
import com.solvalio.engine.content.FormXObject;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.items.ColorSpaceItem;
import com.solvalio.pdf.content.items.ContentItem;
import com.solvalio.pdf.content.items.FormItem;
import com.solvalio.pdf.content.items.GraphicsItem;
import com.solvalio.pdf.content.items.GraphicsStateItem;
import com.solvalio.pdf.content.items.ImageItem;
import com.solvalio.pdf.content.items.PathItem;
import com.solvalio.pdf.content.items.RenderingIntentItem;
import com.solvalio.pdf.content.items.ShadingItem;
import com.solvalio.pdf.content.items.TextItem;
import com.solvalio.pdf.content.items.visitor.ContentVisitor;
import com.solvalio.pdf.font.DocumentContext;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.preflight.profile.analysis.ContentItemListener;
import com.solvalio.preflight.profile.analysis.content.ContentChecker;

import java.awt.geom.AffineTransform;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class PageContentVisitor extends ContentVisitor {
	private PageInfo pageInfo;
	private List<ContentChecker> operators;
	private List<ContentItemListener> listeners;
	private ErrorReporter result;
	/**
	 * Shared by every checkSetting call made by this visitor, keyed by string. A form's nested
	 * visitor starts with an empty cache of its own.
	 */
	private Hashtable<String,Set<Object>> cache;

	public PageContentVisitor(PageInfo pageInfo, List<ContentChecker> operators, List<ContentItemListener> listeners, ErrorReporter result, AffineTransform transform) {
		super(pageInfo.page.getResources());
		// The given transform is combined into the starting transform inherited from
		// ContentVisitor, so every state passed to a checker already includes the page flip or the
		// form's placement.
		state.transform.concatenate(transform);
		this.pageInfo = pageInfo;
		this.operators = operators;
		this.listeners = listeners;
		this.result = result;

		this.cache = new Hashtable<String,Set<Object>>();
	}

	public void processPage(List<ContentItem> elements) throws PDFException{
		process(elements);
	}

	@Override
	protected void visitItem(ContentItem item) {
		// Listeners are called in list order for every item, whatever its type; the page number
		// given is getPageIndex() + 1.
		for (int i=0; i<listeners.size(); i++) {
			ContentItemListener listener = listeners.get(i);
			listener.handleItem(item, result, pageInfo.page.getPageIndex()+1);
		}
	}

	@Override
	protected void visitElement(GraphicsItem elem) {
		// Types are tested in this order and only the first match is handled. Rendering-intent and
		// text items reach handlers that do nothing, and items of any other type are ignored.
		if(elem instanceof PathItem) {
			processPath((PathItem)elem);
		} else if(elem instanceof ImageItem) {
			processImage((ImageItem)elem);
		}  else if(elem instanceof GraphicsStateItem) {
			processGraphicsState((GraphicsStateItem)elem);
		} else if(elem instanceof ColorSpaceItem) {
			processColorSpace((ColorSpaceItem)elem);
		} else if(elem instanceof RenderingIntentItem) {
			processRenderingIntent((RenderingIntentItem)elem);
		} else if(elem instanceof TextItem) {
			processText((TextItem)elem);
		} else if(elem instanceof ShadingItem) {
			processShading((ShadingItem)elem);
		}
	}

	@Override
	protected void visitForm(FormItem pdfFormItem) throws PDFException {
		FormXObject xObject = pdfFormItem.getForm();
		DocumentContext ctx = (DocumentContext)((Page)pageInfo.page).getDocument().getContext();

		for (int i=0; i<operators.size(); i++) {
			ContentChecker operator = (ContentChecker)operators.get(i);
			try {
				operator.checkForm((PdfStream)xObject.getStream(), state, result, pageInfo.page.getPageIndex()+1, pageInfo.cropBox, ctx);
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}

		//Form x-objects must be processed seperately
		PageContentVisitor visitor = new PageContentVisitor(pageInfo, operators, listeners, result, state.transform);
		visitor.processPage(xObject.getItems());
	}
	
	private void processPath(PathItem pathItem) {
		// A path that is both filled and stroked is checked twice: first by every checker's
		// checkFill, then by every checker's checkStroke.
		if (pathItem.isFilled()) {
			for (int i=0; i<operators.size(); i++) {
				ContentChecker operator = (ContentChecker)operators.get(i);
				operator.checkFill(pathItem.getShape(), state, result, pageInfo.page.getPageIndex()+1);
			}
		}

		if (pathItem.isStroked()) {
			for (int i=0; i<operators.size(); i++) {
				ContentChecker operator = (ContentChecker)operators.get(i);
				operator.checkStroke(pathItem.getShape(), state, result, pageInfo.page.getPageIndex()+1);
			}
		}
	}
	
	private void processImage(ImageItem imageItem) {
		DocumentContext ctx = (DocumentContext)((Page)pageInfo.page).getDocument().getContext();

		for (int i=0; i<operators.size(); i++) {
			ContentChecker operator = (ContentChecker)operators.get(i);
			try {
				operator.checkImage(imageItem.getImage().getStream(), state, result, pageInfo.page.getPageIndex()+1, pageInfo.cropBox, ctx);
			} catch (PDFException e) {
				// Unlike the form case, a failure checking an image is rethrown unchecked, which
				// ends the walk of this page.
				throw new RuntimeException(e);
			}
		}
	}

	private void processGraphicsState(GraphicsStateItem gstateItem) {
		for (int i=0; i<operators.size(); i++) {
			ContentChecker operator = (ContentChecker)operators.get(i);
			// Each checker gets the same cache, so it can remember settings it has already
			// reported while the items of this page or form are walked.
			operator.checkSetting(gstateItem.getGraphicsState(), state, result, pageInfo.page.getPageIndex()+1, cache);
		}
	}

	private void processColorSpace(ColorSpaceItem colorSpaceItem) {
		for (int i=0; i<operators.size(); i++) {
			ContentChecker operator = (ContentChecker)operators.get(i);
			operator.checkSetting(colorSpaceItem.getColorSpace(), state, result, pageInfo.page.getPageIndex()+1, cache) ;
		}
	}

	private void processRenderingIntent(RenderingIntentItem renderingIntentItem) {
	}

	private void processText(TextItem textItem) {
	}
	
	private void processShading(ShadingItem shadingitem) {
		DocumentContext ctx = (DocumentContext)((Page)pageInfo.page).getDocument().getContext();

		for (int i=0; i<operators.size(); i++) {
			ContentChecker operator = (ContentChecker)operators.get(i);
			try {
				operator.checkShading(shadingitem.getShading(), state, result, pageInfo.page.getPageIndex()+1, pageInfo.cropBox, ctx);
			} catch (PDFException e) {
				// A shading failure is rethrown unchecked, as with images, ending the walk.
				throw new RuntimeException(e);
			}
		}


	}
}

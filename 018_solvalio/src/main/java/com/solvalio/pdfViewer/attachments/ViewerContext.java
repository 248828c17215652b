package com.solvalio.pdfViewer.attachments;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfViewer.cache.ImageCache;
import com.solvalio.pdfViewer.display.DisplaySettings;
import com.solvalio.pdfViewer.font.PdfFontFactory;
import com.solvalio.pdfViewer.search.SearchHighlighter;
import com.solvalio.pdfViewer.tools.ToolState;

/**
 * A class used to contain all of the various objects used for managing the state information of a document as
 * well as other data it uses. Each object is created lazily on first access.
 *
 */
public class ViewerContext {
	/**
	 *	The form builder that holds the viewer preferences.
	 */
	private FormBuilder preferences;
		
	/**
	 *	Contains the things needed to manipulate the current document.
	 */
	private DocumentState documentState;
	
	/**
	 *	Contains cached images used by the viewer.
	 */
	private ImageCache imageCache;

	/**
	 *	Contains information about the current tool state and selection in the current document.
	 */
	private ToolState	toolState;
	
	/**
	 *	Contains information about the current state for scrolling in this viewer.
	 */
	private PdfFontFactory scrollState;
	
	/**
	 *	Contains information about the current state for highlighting search terms in this viewer.
	 */
	private SearchHighlighter highlighter;
	
	/**
	 *	Contains all of the display settings for a single viewer instance.
	 */
	private DisplaySettings displaySettings;
	
	
	/**
	 *  Constructs a new ViewerContext with empty default objects.
	 * @throws PDFException 
	 */
	public ViewerContext () throws PDFException {
		
	}
	
	/**
	 * Uses the passed in DocumentState, but initializes all other objects with empty objects.
	 * @param documentState a DocumentState object with data about the current document.
	 */
	public ViewerContext (DocumentState documentState) {
		// The other objects stay null until their getters first create them.
		this.documentState = documentState;
	}
	
	/**
	 * 
	 * @return The FormBuilder used to track viewer document preferences.
	 */
	public FormBuilder getPreferences () {
		// Lazy creation has no locking, so first access is expected from a single thread.
		if (preferences == null)
			preferences = new FormBuilder ();
		
		return preferences;
	}
	
	/**
	 * 
	 * @return The DocumentState used to track the currently loaded document.
	 */
	public DocumentState getDocumentState () {
		// A null passed to the constructor is replaced here by a new DocumentState.
		if (documentState == null)
			documentState = new DocumentState();
		return documentState;
	}
	
	/**
	 * 
	 * @return The ImageCache used to store cached images for this document.
	 */
	public ImageCache getImageCache () {
		if (imageCache == null)
			imageCache = new ImageCache ();
		return imageCache;
	}
	
	/**
	 * @return The ToolState used to keep track of what the current document's
	 *         tool state is.
	 */
	public ToolState getToolState () {
		if (toolState == null)
			toolState = new ToolState ();
		return toolState;
	}
	
	/**
	 * @return The object used to keep track of the scroll state
	 *         information for this ViewerContext.
	 */
	public PdfFontFactory getScrollState() {
		if (scrollState == null)
			scrollState = new PdfFontFactory ();
		return scrollState;
	}
	
	/**
	 * 
	 * @return The SearchHighlighter used to highlight search terms in this
	 *         viewer.
	 */
	public SearchHighlighter getHighlighter () {
		if (highlighter == null)
			highlighter = new SearchHighlighter ();
		return highlighter;
	}
	
	/**
	 * 
	 * @return The DisplaySettings used to keep track of all of this context's
	 *         display setting.
	 */
	public DisplaySettings getDisplaySettings () {
		if (displaySettings == null)
			displaySettings = new DisplaySettings();
		return displaySettings;
	}
}

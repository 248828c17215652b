package com.solvalio.pdfNotes;

import com.solvalio.editing.EditingViewer;
import com.solvalio.notes.AnnotationToolbar;
import com.solvalio.notes.GridSettings;
import com.solvalio.notes.RulerSettings;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdfNotes.contextmenus.annotation.AnnotationPopupHandler;
import com.solvalio.pdfNotes.editing.NotesAnnotationManager;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.pdfViewer.render.RenderState;
import com.solvalio.viewer.panels.side.BasePanel;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * The notes viewer under the name the embeddable beans extend it by. Its hooks carry the names the
 * editor bean overrides, each reached where the viewer does that work: the annotation toolbar, the
 * cancel of the active tool on a button press, the comments pane, the bookmarks pane, the pages
 * panel, the document setter and the grid and ruler settings. It also holds the state the viewer has no place for: how
 * the pages are drawn (plain, output preview or a comparison).
 */
public class PDFNotesBean extends PDFViewerBean implements EditingViewer {

	/**
	 * How the page views draw the pages.
	 */
	protected RenderState renderState = RenderState.createDefault();

	/**
	 * The panel that shows the pages, made by initPageViewPane.
	 */
	protected JPanel pageViewPanel;

	/**
	 * Right-clicks on comments open the comment menu of the popup handler, which hears the menu
	 * open to set up its items.
	 */
	public PDFNotesBean() {
		AnnotationPopupHandler handler = new AnnotationPopupHandler(this);
		handler.getContextMenu().getPopupMenu().addPopupMenuListener(handler);
		ComponentUtils.setPopupHandler(this, handler);
	}

	/**
	 * The selection of the annotation components, with the comment menu's commands.
	 */
	@Override
	public NotesAnnotationManager getSelection() {
		if (selection == null) {
			selection = new NotesAnnotationManager(this);
		}
		return (NotesAnnotationManager) selection;
	}

	@Override
	public NotesAnnotationManager getAnnotationManager() {
		return getSelection();
	}

	@Override
	protected AnnotationToolbar createAnnotationToolbar() {
		return createAnnotToolbar();
	}

	protected AnnotToolbar createAnnotToolbar() {
		return new AnnotToolbar();
	}

	public AnnotToolbar getAnnotToolbar() {
		return (AnnotToolbar) getAnnotationToolbar();
	}

	@Override
	protected boolean handleActiveTool(String strAction, Object source) {
		return checkCancelDrawTools(new ActionEvent(source != null ? source : this, ActionEvent.ACTION_PERFORMED, strAction));
	}

	/**
	 * @return true if the event has been consumed by the cancel of the active tool
	 */
	protected boolean checkCancelDrawTools(ActionEvent event) {
		return super.handleActiveTool(event.getActionCommand(), event.getSource());
	}

	@Override
	protected void createCommentsPanel() {
		initCommentPane();
	}

	protected void initCommentPane() {
		super.createCommentsPanel();
	}

	@Override
	protected BasePanel createBookmarkOptions() {
		return createBookmarkPane();
	}

	protected BasePanel createBookmarkPane() {
		return super.createBookmarkOptions();
	}

	@Override
	protected JPanel createDropPanel() {
		initPageViewPane();
		return pageViewPanel;
	}

	protected void initPageViewPane() {
		pageViewPanel = super.createDropPanel();
	}

	/**
	 * A document set by a caller goes through the setter the beans override.
	 */
	@Override
	public void setDocument(IPDFDocument doc) {
		setDocument(doc, true);
	}

	@Override
	public void setAnnotationList(GridSettings annotationList) {
		setGridSettings(annotationList);
	}

	public void setGridSettings(GridSettings gridSettings) {
		super.setAnnotationList(gridSettings);
	}

	@Override
	public void setViewSettings(RulerSettings viewSettings) {
		setRulerSettings(viewSettings);
	}

	public void setRulerSettings(RulerSettings rulerSettings) {
		super.setViewSettings(rulerSettings);
	}

	/**
	 * The space around each page thumbnail.
	 */
	protected int getThumbnailMargin() {
		return 0;
	}

	/**
	 * The name the bean writes as the producer of the documents it saves; null keeps the
	 * document's own.
	 */
	protected String getProducer() {
		return null;
	}

	public void addPDFListener(IPDFListener listener) {
		addDocumentListener(listener);
	}
}

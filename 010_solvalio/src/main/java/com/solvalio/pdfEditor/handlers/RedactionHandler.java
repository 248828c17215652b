/*
 * Turns mouse gestures on a page into redaction annotations and adds them to the document as
 * undoable edits. The tool has two modes: in area mode the inherited rubber-band drag gives a
 * rectangle, and in text mode a drag selects the words between a start and an end point. Hovering
 * near text, and pressing or releasing Ctrl or Meta, switch the mode and the cursor. A double
 * click marks the single word under the pointer. The press, drag and release handlers share
 * pressedPageIndex, the cached text model and the selection state. Each finished annotation is
 * styled from the redaction tool defaults, may be shown in a properties dialog, and is then pushed
 * to the undo manager.
 */
package com.solvalio.pdfEditor.handlers;

import com.solvalio.fonts.type3.Font2;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextSelection;
import com.solvalio.notes.AnnotationSelection;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.notes.components.NotePopup;
import com.solvalio.notes.components.NotesAnnotationComponent;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.k.RubberBandTool;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.l.c.PageTextModel;
import com.solvalio.render.font.FontLibrary;
import com.solvalio.notes.components.AnnotationPropertiesDialog;
import com.solvalio.pdfEditor.icons.RedactionIcon;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.notes.edits.AddAnnotationsEdit;
import com.solvalio.pdfNotes.resources.NotesMessages;
import com.solvalio.notes.defaults.AnnotationDefaults;
import com.solvalio.notes.defaults.RedactionToolDefaults;
import com.solvalio.notes.undo.UndoManager;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.viewer.undo.UndoAction;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Mouse handler that marks text or rectangular areas of a page for redaction.
 */
public class RedactionHandler extends RubberBandTool {

	/**
	 * Words selected between startPoint and endPoint in text mode; a left-button press and reset
	 * both set it to null.
	 */
	private TextSelection textSelection;
	private Point2D startPoint;
	private Point2D endPoint;
	/**
	 * Text model for pageView; getOrCreateTextModel rebuilds it whenever the page view changes.
	 */
	private PageTextModel textModel;
	private PageView pageView; 
	
	/**
	 * Separate text model used only for the double-click word lookup, kept while its page index
	 * matches the current page.
	 */
	protected PageTextModel pageTextCache;
	/**
	 * Last repainted highlight area, already grown by 2 pixels, so the next repaint covers both
	 * the old and the new highlight.
	 */
	protected Rectangle dirtyRect;
	/**
	 * Rectangle last passed to selectRectangle; an area-mode release clips it to the page view
	 * bounds before making the annotation.
	 */
	protected Rectangle2D dragRect;
	
	/**
	 * Text-mode cursor built from the redaction icon at the scaled cursor size; the hotspot sits
	 * at 6/24 and 10/24 of that size, so a 24 pixel cursor has its hotspot at (6, 10).
	 */
	protected static Cursor redactCursor = Toolkit.getDefaultToolkit().createCustomCursor(new RedactionIcon( CursorIcons.scaledSize( 24 ) ).toImage(),  
			new Point( (int)(6 * CursorIcons.scaledSize( 24 ) / 24.0), (int)(10 * CursorIcons.scaledSize( 24 ) / 24.0)), "Redact"); //$NON-NLS-1$
	
	protected static Cursor defaultCursor = Cursor.getDefaultCursor();
	
	/**
	 * True when drags draw a rectangle, false when they select words; install always starts in
	 * area mode.
	 */
	protected boolean areaMode = false;
	protected boolean ctrlDown = false;
	protected boolean mouseDown = false;
	/**
	 * Platform menu shortcut modifier, read in install and compared with key event modifiers by
	 * the Ctrl tests.
	 */
	private int menuShortcutMask;
	/**
	 * When false, handleClickRelease resets the tool after each annotation it creates.
	 */
	private boolean showPropDialog;
	public static final String REDACT_TOOL_NAME = "Redact";
	/**
	 * Optional annotation whose interior color is copied onto the next finished annotation, then
	 * cleared after that one use.
	 */
	private RedactAnnotation annotationCallback;
	
	public RedactionHandler(PDFNotesBean paBean, boolean paShowPropDialog){
		showPropDialog = paShowPropDialog;
	}
	
	public void setAnnotationCallback(RedactAnnotation paAnnotationObject){
		annotationCallback = paAnnotationObject;
	}

	/**
	 * Records dragRect and, for a click, selects the first redaction annotation on the page whose
	 * component contains the point, clearing earlier selections unless Ctrl is held. It always
	 * returns null; annotations are built in handleClickRelease instead.
	 */
	@Override
	protected Rectangle selectRectangle(IPDFPage paPage, JComponent paParent, Rectangle2D paRect, boolean paCtrlDown) throws PDFException {
		dragRect = paRect;

		// Shifted by the parent's position so the point can be compared with annotation component
		// bounds.
		double x = paRect.getX() - paParent.getX();
		double y = paRect.getY() - paParent.getY();
		// Width and height are raised to at least 1, so a zero-size click counts as 1 by 1 and
		// takes the selection branch.
		double w = Math.max(1,paRect.getWidth());
		double h = Math.max(1,paRect.getHeight());
		if (w == 1 && h == 1) {
			AnnotationSelection annotManager = notesViewer.getAnnotationManager();
			if (!paCtrlDown) {
				annotManager.clear();
			}
			Vector<Annotation> annots = paPage.getAnnotations();
			for (Annotation annot : annots) {
				if (annot instanceof RedactAnnotation) {
					NotesAnnotationComponent annotationComp = (NotesAnnotationComponent) annot.getComponent();
					if (annotationComp != null && annotationComp.getBounds().contains(x, y)) {
						annotManager.select(annotationComp);
						break;
					}
				}
			}
		}
		
		return null;
	}
	
	@Override
	public void install(Viewer paBean, PageView paCanvas) {
		super.install(paBean, paCanvas);

		menuShortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

		// Each install begins in area mode with the default cursor; text mode starts only once the
		// pointer nears text.
		areaMode = true;
		paCanvas.setCursor(defaultCursor);
	}
	
	@Override
	public void reset() {
		super.reset();
		
		ctrlDown = false;
		mouseDown = false;
		clearSelectionState();
	}

	/**
	 * Popup triggers and non-left buttons take the press path without clearing selections; a left
	 * press clears the highlight on every page before the rubber-band base class starts tracking.
	 */
	public void mousePressed( MouseEvent evt ) {
		if (evt.isPopupTrigger()) {
			handleMousePress(evt);
			handlePopupTrigger(evt);
		} else {
			if (evt.getButton() != MouseEvent.BUTTON1) {
				handleMousePress(evt);
			} else {
				clearAllTextSelections();
				super.mousePressed(evt);
			}
		}
	}

	private void clearAllTextSelections() {
		for (int i = 0; i < notesViewer.getPageCount(); i++){
			// Page views are numbered from 1, hence i + 1.
			PageView pgv = (PageView) notesViewer.getPageView(i + 1);
			pgv.clearSelection();
		}
		clearSelectionState();
	}

	@Override
	protected void handleMousePress(MouseEvent paEvent) {
		mouseDown = true;
		super.handleMousePress(paEvent);
		
		// In area mode the base handler tracks the drag, so no text start point is needed. A
		// pressedPageIndex of -1 means no page is under the mouse.
		if (areaMode){
			return;
		}
		
		if (pressedPageIndex == -1) {
			return;
		}
		
		//compute start point
		computeStartPoint();
		
		//clear dirty rect
		clearDirtyRect();
	}

	private void clearSelectionState() {
		textModel = null;
		textSelection = null;
	}

	private PageView getCurrentPageView() {
		// Page views are numbered from 1, while pressedPageIndex is a zero-based document page index.
		return (PageView) notesViewer.getPageView(pressedPageIndex + 1);
	}

	private IPDFPage getCurrentPage() {
		return notesViewer.getDocument().getIPage(pressedPageIndex);
	}

	/**
	 * Repaints the previous highlight area before forgetting it, so an old highlight does not stay
	 * on screen.
	 */
	private void clearDirtyRect() {
		if (dirtyRect != null) {
			getCurrentPageView().repaint(dirtyRect);
		}
		dirtyRect = null;
	}

	private void computeStartPoint() {
		startPoint = toPagePoint(getCurrentPage(), getCurrentPageView(), mousePosition);
		endPoint = null;
	}

	/**
	 * Matches a Ctrl or Meta key event whose modifiers still include the menu shortcut mask;
	 * isCtrlRelease matches the same keys with the mask cleared.
	 */
	private boolean isCtrlKey( KeyEvent e ) {
        int code = e.getKeyCode();
        return ( code == KeyEvent.VK_CONTROL || code == KeyEvent.VK_META ) && ( e.getModifiers() & menuShortcutMask ) != 0;
    }
	
	/**
	 * Holding the shortcut key with no mouse button down forces area mode; any other key goes to
	 * the base tool.
	 */
	public void handleKeyPress( KeyEvent e ) {
        if( isCtrlKey( e )) {
        	ctrlDown = true;
        	if (isCtrlHeldIdle()) {
        		switchToAreaMode();
        	}
        } else {
        	super.handleKeyPress(e);
        }
	}

	private boolean isCtrlHeldIdle() {
		if (ctrlDown && !mouseDown) {
			return true;
		}
		return false;
	}

	/**
	 * True only when neither a mouse button nor the shortcut key is held, the condition under
	 * which the tool may return to text mode.
	 */
	private boolean isCtrlReleased() {
		if (!mouseDown && !ctrlDown) {
			return true;
		}
		return false;
	}

	/**
	 * The cursor changes only on a real mode change, so repeated calls during mouse moves leave it
	 * alone.
	 */
	private void switchToAreaMode() {
		if (!areaMode) {
			areaMode = true;
			glassPane.setCursor(defaultCursor);
		}
	}

	private boolean isCtrlRelease(KeyEvent e) {
		int code = e.getKeyCode();
		return (code == KeyEvent.VK_CONTROL || code == KeyEvent.VK_META) && ((e.getModifiers() & menuShortcutMask) == 0);
	}
	
	public void handleKeyRelease( KeyEvent e ) {
		if (isCtrlRelease( e )) {
			ctrlDown = false;
			if (isCtrlReleased()) {
				switchToTextMode();
			}
		} else {
			super.handleKeyRelease(e);
		}
	}

	private void switchToTextMode() {
		if (areaMode) {
			areaMode = false;
			glassPane.setCursor(redactCursor);
		}
	}

	/**
	 * Callers ignore the return value and read the textModel field that getOrCreateTextModel sets;
	 * with no page view the field keeps its previous value.
	 */
	private PageTextModel getTextModel() {
		PageView pv = getCurrentPageView();
		if (pv != null) {
			return getOrCreateTextModel(pv);
		}
		return null;
	}

	/**
	 * While hovering, the mode follows the pointer: within distance 10 of a word in page
	 * coordinates gives text mode, anywhere else gives area mode. Moves are ignored while Ctrl or
	 * a mouse button is held, so the mode stays fixed during a gesture.
	 */
	@Override
	public void handleMouseMove(MouseEvent evt) {

		//ignore while the ctrl key or mouse button is pressed
		if (ctrlDown || mouseDown) {
			return;
		}
		
		//update the current page
		if (!updateCurrentPage(evt)) {
			return;
		}
		
		//get the page text model
		getTextModel();
		if (textModel == null) {
			return;
		}
		
		//if over text, adjust cursor, or restore
		Point2D pt = toPageCoords(evt);
		if (textModel.isNearWord(pt, 10)) {
			switchToTextMode();
		} else {
			switchToAreaMode();
		}
	}
	
	private Point2D toPageCoords(MouseEvent evt) {
		return toPagePoint(getCurrentPage(), getCurrentPageView(), evt.getPoint());
	}
	
	/**
	 * Sends a popup trigger to a selected annotation component under the point, selecting one at
	 * the point first if none is selected there. The event is translated into that component's
	 * coordinates before dispatch; with no component hit it goes to the base release handling.
	 */
	private void handlePopupTrigger(MouseEvent evt) {
		PageView pv = getCurrentPageView();
		int px = evt.getX() - pv.getX();
		int py = evt.getY() - pv.getY();
		NotesAnnotationComponent comp = findSelectedComponent(px, py);
		
		if (comp == null) {
			selectAtPoint(evt);
			
			comp = findSelectedComponent(px, py);
		}
		
		if (comp != null) {
			evt.translatePoint(-(comp.getX() + pv.getX()), -(comp.getY() + pv.getY()));
			comp.dispatchEvent(evt);
		} else {
			super.mouseReleased(evt);
		}
	}

	@Override
	public void mouseReleased(MouseEvent evt) {
		
		// Cleared first so the isCtrlReleased check at the end can return to text mode once Ctrl
		// is also up.
		mouseDown = false;
		
		if (evt.isPopupTrigger()) {
			handlePopupTrigger(evt);
		} else {
			super.mouseReleased(evt);
			handleClickRelease(evt);
		}

		if (isCtrlReleased()) {
			switchToTextMode();
		}
	
	}
	
	/**
	 * Coordinates are relative to the page view, as component bounds are; the first selected
	 * component containing the point is returned.
	 */
	private NotesAnnotationComponent findSelectedComponent(int px, int py) {
		List<Object> selectedComponents = notesViewer.getAnnotationManager().getSelected();
		for (Object selcomp : selectedComponents) {
			if (selcomp instanceof NotesAnnotationComponent && ((NotesAnnotationComponent) selcomp).getBounds().contains(px, py)) {
				return (NotesAnnotationComponent) selcomp;
			}
		}
		return null;
	}

	private ResourceContext getResourceContext() {
		return (ResourceContext) notesViewer.getDocument().getContentSource();
	}
	
	/**
	 * Page view bounds in its parent's coordinates, used to clip the drag rectangle.
	 */
	private Rectangle2D getPageBounds() {
		return notesViewer.getPageView(pressedPageIndex + 1).getBounds();
	}

	/**
	 * Builds at most one annotation per release. A double click marks the word under the pointer
	 * unless a redaction annotation already covers it; otherwise area mode uses the dragged
	 * rectangle and text mode uses the word quads between startPoint and endPoint.
	 */
	private void handleClickRelease(MouseEvent evt) {
	
		RedactAnnotation annot = null;
		
		if (evt.getClickCount() == 2) {
			if (isOverAnnotation(evt)) {
				return;
			}
			
			// Quads come from the hover text model; when it finds no word, the cached double-click
			// model below is tried.
			List<Point2D[]> quads = getQuadsAt(evt);
			if (quads != null) {
				annot = new RedactAnnotation(getResourceContext(), quads);
			} else {
				if (getCurrentPageView() != null) {
					
					//Get text from page
					if (pageTextCache == null || pageTextCache.getPageIndex() != getCurrentPageView().getPageIndex()) {
						try {
							pageTextCache = new PageTextModel(getCurrentPageView());
						} catch (Exception e) {
							return;
						}
					}
					Rectangle2D wordRect = pageTextCache.getWordBounds(evt, getCurrentPageView());
					
					if (wordRect != null) {
						//Create redaction annotation from double click selection
						IPDFPage pg = getCurrentPage();
						
						// This flips the word's PDF y-up rectangle to the annotations' y-down page
						// space. With a media box at y 0 and height 792, a word at y 100 with height
						// 12 gets y 680.
						double pgh = pg.getMediaBox().getHeight() + pg.getMediaBox().getY();
						Rectangle2D selectedRect = new Rectangle2D.Double(wordRect.getX(), 
									pgh - wordRect.getY() - wordRect.getHeight(), wordRect.getWidth(), wordRect.getHeight());
					
						//Create the annotation object
						annot = new RedactAnnotation(getResourceContext(), selectedRect);
					}
				}
			}
		} else {
			if (areaMode){
				//we have a drag 
				assert(dragRect != null);

				//ignore drags less than four pixels
				if (dragRect.getWidth() < 4 && dragRect.getHeight() < 4) {
					// A drag is dropped only when both sides are under 4 pixels, so a 3 by 10 drag
					// still makes an annotation.
					return;
				}

				//clip drag to page bounds
				dragRect = dragRect.createIntersection(getPageBounds());
				
				// The clipped rectangle goes from view coordinates into page coordinates.
				Rectangle2D selectedRect = toPageRect(getCurrentPage(), getCurrentPageView(), dragRect);
				
				//Pages can have a top-left origin that is bigger than 0,0. Needs offset to account for this
				double offsetx = getCurrentPage().getDisplayX();
				double offsety = getCurrentPage().getDisplayY();
				selectedRect.setRect(selectedRect.getX() + offsetx, selectedRect.getY() + offsety, selectedRect.getWidth(), selectedRect.getHeight());
				
				//Create the annotation object
				annot = new RedactAnnotation(getResourceContext(), selectedRect);
				// Only the area path marks its annotation ready here.
				annot.setReady(true);
			} else {
				// In text mode a tiny drag is dropped as well, and so is a release before any drag
				// has set endPoint.
				if (dragRect != null && dragRect.getWidth() < 4 && dragRect.getHeight() < 4) {
					return;
				}
				if (startPoint == null || endPoint == null) {
					return;
				}
				
				//complete text selection
				updateTextSelection();
				List<Point2D[]> quads = textSelection.getPDFQuadrilaterals();
				// An empty word selection makes no annotation.
				if (quads.isEmpty()) {
					return;
				}
				
				//Create the annotation object
				annot = new RedactAnnotation(getResourceContext(), quads);
			}
		}
		
		if (annot != null) {
			finishAnnotation(annot);
			if (!showPropDialog) {
				reset();
			}
		}
	}

	/**
	 * Styles the annotation, applies the one-shot callback color, the author and the rotation,
	 * then adds it to the undo stack unless the properties dialog is cancelled.
	 */
	private void finishAnnotation(RedactAnnotation annot) {
		//Set the various settings for the redaction annotation
		applyRedactionStyle(annot);
		
		if (annotationCallback != null) {
			annot.setInteriorColor(annotationCallback.getInteriorColor());
			annotationCallback = null;
		}
		
		annot.setTitle(AnnotationDefaults.getAuthor());
		
		//Set the rotation by adding the viewer and document rotations.
		int viewerRotation = notesViewer.getRotation();
		int docRotation = notesViewer.getDocument().getIPage(pressedPageIndex).getPageRotation();
		// Adds the two rotations as they are: a page at 90 viewed at 180 gives 270, and 270 with
		// 180 gives 450.
		annot.setRotation(docRotation + viewerRotation);

		int ret = 0;
		if (RedactionToolDefaults.isShowPropDialog()) {
			AnnotationPropertiesDialog propDialog = new AnnotationPropertiesDialog();
			// A confirmed dialog maps to 0, the only value that adds the annotation; a cancelled
			// one leaves it off the undo stack.
			ret = propDialog.showDialog(SwingUtilities.windowForComponent(notesViewer), NotesMessages.bundle.getString("Redaction"), annot) ? 0 : 1; //$NON-NLS-1$
		}
		
		if (ret == 0) {
			addToUndoStack(annot);
		}
	}
	
	/**
	 * Static, so it needs no handler instance. Colors and overlay text are set first; if loading
	 * the overlay font throws, the size, text color, alignment and repeat settings are skipped and
	 * the error is logged.
	 */
	public static void applyRedactionStyle(RedactAnnotation annot) {
		annot.setColor(RedactionToolDefaults.getDefaultOutlineColor());
		annot.setFillColor(RedactionToolDefaults.getCurrentFillColor());
		annot.setOpacity(RedactionToolDefaults.getDefaultFillOpacity());
		annot.setInteriorColor(RedactionToolDefaults.getCurrentOverlayFillColor());
		annot.setOverlayText(RedactionToolDefaults.getOverlayText());
		try {
			annot.setFont(loadOverlayFont(annot, RedactionToolDefaults.getOverlayTextFont()));
			annot.setFontSize(RedactionToolDefaults.getOverlayTextSize());
			annot.setTextColor(RedactionToolDefaults.getOverlayTextColor());
			annot.setAlignment(RedactionToolDefaults.getOverlayTextAlignment());
			annot.setRepeat(RedactionToolDefaults.isOverlayTextRepeat());
		} catch (PDFException e) {
			Logger.log(e);
		}
	}
	
	/**
	 * Creates the overlay font through the annotation's document font factory at the default
	 * overlay text size.
	 */
	private static Font2 loadOverlayFont(RedactAnnotation annot, String textFont) throws PDFException {
		ResourceContext manager = annot.getDocContext();
		return manager.getFontManager().getFontFactory().createFont(FontLibrary.fontDictionary(textFont), RedactionToolDefaults.getOverlayTextSize(), null);
	}

	/**
	 * Rebuilds the appearance before adding the edit so the page repaint shows it; a failure shows
	 * an error dialog instead. In both cases the annotation selection and the page's text
	 * highlight are then cleared.
	 */
	private void addToUndoStack(RedactAnnotation annot) {
		Vector vect = new Vector();
		vect.add(annot);
		UndoAction step = new AddAnnotationsEdit(vect, (PDFNotesBean) notesViewer, pressedPageIndex, true);
		step.setName(annot.getTypeName());
		try {
			// The edit puts the annotation, with its appearance, on the page, which is then drawn
			// again.
			annot.rebuildAppearance();
			((UndoManager) ((PDFNotesBean) notesViewer).getUndoManager()).addEdit(step);
			notesViewer.repaintPage(pressedPageIndex);
		} catch (PDFException e) {
			MessageDialog.showErrorWithStack(notesViewer, e.getMessage(), e);
		}
		notesViewer.getAnnotationManager().clear();
		getCurrentPageView().clearSelection();
	}

	private boolean updateCurrentPage(MouseEvent evt) {
		// This overwrites pressedPageIndex as a side effect, and -1 when the point is over no page.
		pressedPageIndex = notesViewer.pageIndexAt(evt.getX(), evt.getY());
		return pressedPageIndex != -1;
	}
	
	private void recordMousePosition(MouseEvent evt) {
		mousePosition.x = evt.getX();
		mousePosition.y = evt.getY();
	}
	
	/**
	 * Keeps the pointer in view during a text drag when the base class's scrollOnDrag is set.
	 */
	private void scrollToMouse() {
		if (scrollOnDrag) {
			glassPane.scrollRectToVisible(new Rectangle(mousePosition.x, mousePosition.y, 1, 1));
		}
	}
	
	private Point2D getMousePoint() {
		return toPagePoint(getCurrentPage(), getCurrentPageView(), mousePosition);
	}
	
	/**
	 * Repaints the union of the old and new highlight bounds so a shrinking selection erases its
	 * old edge; with old bounds 8 to 52 and a new selection 10 to 30, grown to 8 to 32, the area 8
	 * to 52 is repainted.
	 */
	private void repaintSelection() {
		if (textSelection == null) {
			if (Logger.isDebug()) {
				Logger.log("text selection in redaction tool is null, which seems like a bug");
			}
			
			return;
		}
		Rectangle normBounds = textSelection.getViewSelectionShape().getBounds();
		normBounds.grow(2, 2);
		
		if (dirtyRect != null) {
			Rectangle topaint = normBounds.union(dirtyRect);
			getCurrentPageView().repaint(topaint);
		} else {
			getCurrentPageView().repaint(normBounds);
		}
		
		dirtyRect = normBounds;
	}
	
	private void updateTextSelection() {
		getTextModel();
		if (textModel == null) {
			return;
		}
		
		// Word-level selection from the start to the end point, also set as the page view's
		// highlight.
		textSelection = textModel.selectWords(startPoint, endPoint);
		getCurrentPageView().setHighlight(textSelection.getViewSelectionShape());
	}
	
	private void extendTextSelection() {
		endPoint = getMousePoint();
		updateTextSelection();
	}
	
	private boolean hasCurrentPage() {
		return pressedPageIndex != -1;
	}

	/**
	 * Area drags go to the rubber band; text drags need a press point and a page, then extend the
	 * selection to the pointer, scroll and repaint.
	 */
	@Override
	public void handleMouseDrag(MouseEvent evt) {
		if (areaMode) {
			super.handleMouseDrag(evt);
			return;
		}
		
		if ( pressPoint == null ){
			return;
		}
		
		//find current page, if necessary
		if (!hasCurrentPage() && !updateCurrentPage(evt)) {
			return;
		}
		
		recordMousePosition(evt);
		scrollToMouse();
		extendTextSelection();
		repaintSelection();
	}
	
	@Override
	public void paintTool( Graphics2D paG2d ){
		// The rubber band is drawn only while dragging in area mode, so text mode shows only the
		// word highlight.
		if (areaMode && mouseDown) {
			super.paintTool(paG2d);
		}
	}

	/**
	 * Quads of the one word near the pointer, or null when there is no text model or no word
	 * within distance 10.
	 */
	private List<Point2D[]> getQuadsAt(MouseEvent evt) {
		Point2D pt = toPagePoint(notesViewer.getDocument().getIPage(pressedPageIndex), notesViewer.getPageView(pressedPageIndex + 1), new Point(evt.getX(), evt.getY()));
		
		getTextModel();
		
		if (textModel == null) {
			return null;
		}
		
		if (textModel.isNearWord(pt, 10)) {
			return textModel.selectWord(pt).getPDFQuadrilaterals();
		}
		
		return null;
	}
	
	/**
	 * Only redaction annotations count; a page error is logged and treated as not over one.
	 */
	private boolean isOverAnnotation(MouseEvent evt) {
		try {
			Vector annotations = getCurrentPage().getAnnotations();
			Point2D pt = toPagePoint(getCurrentPage(), getCurrentPageView(), new Point(evt.getX(), evt.getY()));
			
			for (int i = 0; i < annotations.size(); i++) {
				if (annotations.get(i) instanceof RedactAnnotation) {
					if (((RedactAnnotation) annotations.get(i)).getBounds().contains(pt)) {
						return true;
					}
				}
			}
		} catch (PDFException e) {
			Logger.log(e);
		}
		return false;
	}
	
	public void setShowPropDialog(boolean b){
		showPropDialog = b;
	}
	
	public boolean isShowPropDialog(){
		return showPropDialog;
	}

	/**
	 * A different page view drops the cached model; a failed build is logged and leaves textModel
	 * null, which callers treat as no text.
	 */
	private PageTextModel getOrCreateTextModel(PageView paPageView) {
		
		if( paPageView != pageView ){
			pageView = paPageView;
			textModel = null;
		}
		
		if ( textModel == null ) {
			try {
				textModel = new PageTextModel(paPageView);
			} catch( PDFException e ) {
				Logger.log("failed to create text model: " + e);
			}
		}

		return textModel;
	}
	
	@Override
	public boolean keepsObjectsSelectable(){
		// Other objects stay selectable only while drawing of overlapping annotations is off.
		return !AnnotationDefaults.isDrawOverlappingAnnotationsEnabled();
	}
	
	/**
	 * Rejects points outside the glass pane or over a note popup, then accepts only points that
	 * fall on a page.
	 */
	@Override
	public boolean acceptsPoint( int paX, int paY ){
		
		if( paX < 0 || paX >= glassPane.getWidth() || paY < 0 || paY >= glassPane.getHeight() ){
			return false;
		}
		
		Component cc = componentAt(paX, paY);
		// Only the component and its direct parent are checked. Points over a note popup are not
		// handled here.
		if (cc != null && (cc instanceof NotePopup || cc.getParent() instanceof NotePopup)){
			return false;
		}
		
		return glassPane.containsPagePoint(paX, paY);
	}

	@Override
	protected String getToolActionName() {
		return NotesMessages.bundle.getString("MarkForRedaction");
	}
	
}

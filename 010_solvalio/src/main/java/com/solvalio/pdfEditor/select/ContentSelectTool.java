package com.solvalio.pdfEditor.select;

import com.solvalio.contentedit.items.ContentItem;
import com.solvalio.contentedit.items.EditableContentItem;
import com.solvalio.contentedit.items.PassThroughItem;
import com.solvalio.contentedit.items.ResizableContentItem;
import com.solvalio.contentedit.undo.ContentUndo;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.PermissionUtil;
import com.solvalio.pdf.content.operators.GraphicsOperator;
import com.solvalio.pdf.content.operators.MarkedContentOperator;
import com.solvalio.pdf.content.operators.TextOperator;
import com.solvalio.pdf.content.text.TextBlock;
import com.solvalio.pdf.content.text.TextChar;
import com.solvalio.pdf.content.text.TextContainer;
import com.solvalio.pdf.content.text.TextElement;
import com.solvalio.pdf.content.text.TextLine;
import com.solvalio.pdf.content.text.TextRegion;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.view.PageViewComponent;
import com.solvalio.pdf.view.SelectionToolBase;
import com.solvalio.pdf.view.ToolOwner;
import com.solvalio.pdfEditor.PDFEditorBean;
import com.solvalio.pdfEditor.panels.editor.EditorPageViewPanel;
import com.solvalio.pdfNotes.IPDFListener;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.notes.util.NotesUndoManager;
import com.solvalio.pdfNotes.resources.NotesMessages;
import com.solvalio.pdfNotes.undo.PageViewEdit;
import com.solvalio.document.DocumentAccess;
import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocument;
import com.solvalio.pdfProcess.PageContentWriter;
import com.solvalio.pdfProcess.content.objects.GroupPageObject;
import com.solvalio.pdfProcess.content.objects.PageObject;
import com.solvalio.pdfProcess.content.objects.PageObjectListener;
import com.solvalio.pdfProcess.content.objects.PageObjectParser;
import com.solvalio.pdfProcess.content.objects.TextPageObject;
import com.solvalio.pdfViewer.PDFViewerBean;
import com.solvalio.viewer.document.ViewerPage;
import com.solvalio.pdfViewer.undo.CompoundUndo;
import com.solvalio.pdfViewer.undo.UndoableAction;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Selection tool for page content. Supports selecting, dragging to move and
 * resizing content, and editing content on double-click.
 */
public class ContentSelectTool extends SelectionToolBase implements IPDFListener,
		IDocumentListener, PageObjectListener, EditHandler, MouseListener {
	// The drag mode is a cursor type: crosshair when idle, move when dragging
	// objects, otherwise the cursor of the resize handle being dragged.
	private int dragMode;
	private int pressX;
	private int pressY;
	private int lastX;
	private int lastY;
	private int totalDx;
	private int totalDy;
	private Rectangle originalBounds;

	private IPDFPage currentPage;
	private Vector<PageObject> pageObjects;

	private boolean active = false;
	private boolean dirty = false;
	private boolean autoSave = true;

	private PgoManager selectionManager;

	/**
	 * Creates the tool with no drag in progress.
	 */
	public ContentSelectTool() {
		dragMode = Cursor.CROSSHAIR_CURSOR;
	}

	/**
	 * Activate this tool with the specified PDF viewer, document and selection
	 * manager
	 * 
	 * @param documentArea
	 *            The PDF viewer
	 * @param document
	 *            The document that will be edited
	 * @param selectionManager
	 *            The manager that controls selection
	 */
	public void activate(PDFViewerBean documentArea, ToolOwner document,
			PgoManager selectionManager) {
		activate(documentArea, document, selectionManager, "");
	}

	/**
	 * Activate this tool with the specified PDF viewer, document and selection
	 * manager
	 * 
	 * @param documentArea
	 *            The PDF viewer
	 * @param document
	 *            The document that will be edited
	 * @param selectionManager
	 *            The manager that controls selection
	 * @param actionName
	 *            The name of this action
	 */
	public void activate(PDFViewerBean documentArea, ToolOwner document,
			PgoManager selectionManager, String actionName) {
		this.selectionManager = selectionManager;
		// The action name is set before attaching, and the handler is registered last, once the
		// tool is fully active.
		this.selectionManager.setActionName(actionName);

		super.attach(documentArea, document);

		active = true;
		autoSave = true;

		this.selectionManager.addHandler(this);
	}

	/**
	 * Deactivate this tool.
	 */
	@Override
	public void deactivate() {
		if (active) {
			active = false;
			// The parsed objects are dropped and the selection cleared before any pending page
			// edits are written.
			pageObjects = null;
			selectionManager.clearSelection();
			commitPage();
			autoSave = true;

			currentPage = null;
			dirty = false;

			selectionManager.removeHandler(this);
			super.deactivate();
		}
	}

	/**
	 * Returns true if this tool is active.
	 * 
	 * @return True if this tool is active.
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Deselect a selected object
	 */
	public void clearSelection() {
		selectionManager.clearSelection();
	}

	/**
	 * Sets whether changes to page objects mark the document as modified.
	 * 
	 * @param autoSave
	 */
	public void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
	}

	/**
	 * Sets the dirty flag of the page being edited. When set, the document is
	 * also marked as modified.
	 * 
	 * @param dirty
	 */
	public void setModified(boolean dirty) {
		// Passing false clears only the page flag. The document's modified state is left as it is.
		if (dirty) {
			PdfDocument doc = viewerBean.getDocument();
			DocumentAccess.setModified(doc, true);
		}

		this.dirty = dirty;
	}

	/**
	 * Selects the content in the current page view.
	 */
	public void refreshPageContent() {
		// The page number is 1-based and the document page index is 0-based. The whole page view
		// is used as the selection area and shift is not held, so the selection is replaced by all
		// content the area touches.
		JComponent cb = viewerBean.getPageView(viewerBean.getPageNumber());
		IPDFPage page = viewerBean.getDocument().getIPage(viewerBean.getPageNumber() - 1);

		try {
			setSelectionRect(selectArea(page, cb,
					new Rectangle2D.Double(cb.getX(), cb.getY(),
							cb.getWidth(), cb.getHeight()), false));
		} catch (PDFException e) {
			MessageDialog.showErrorWithException(viewerBean, getActionName(),
					e.getMessage(), e);
		}
	}

	/*
	 * Write changes to the current page for editing, if any
	 */
	private void commitPage() {
		try {
			if (currentPage != null && dirty) {
				// Dirty is cleared before writing. If writing fails the error is only logged, the
				// flag stays cleared and currentPage is kept.
				dirty = false;
				PageContentWriter.writeContent((OcrDocument) currentPage);
				// currentPage is released only after a successful write of a dirty page. A clean
				// page stays current.
				currentPage = null;
			}
		} catch (PDFException ex) {
			Logger.log(ex);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		ContentItem hit = findItemAt(e.getX(), e.getY());
		if (hit == null) {
			if (e.isPopupTrigger()) {
				// A popup on empty space still opens the content menu, with a null item.
				openPropertiesEditor(e, hit);
				return;
			}

			startSelection(e);
			return;
		}

		if (e.isPopupTrigger()) {
			openPropertiesEditor(e, hit);
			return;
		}

		// Only the primary button starts a move or resize.
		if (e.getButton() != MouseEvent.BUTTON1) {
			return;
		}

		if (hit instanceof ResizableContentItem) {
			dragMode = getHandleAt((ResizableContentItem) hit, e
					.getX(), e.getY());

			// Used to scale the object after mouse released
			originalBounds = new Rectangle(hit.getBounds());
		} else {
			dragMode = Cursor.MOVE_CURSOR;
		}
		lastX = pressX = e.getX();
		lastY = pressY = e.getY();

		totalDx = 0;
		totalDy = 0;

		startSelection(e);
	}

	/*
	 * Returns true if we were dragging (either objects or handles)
	 */
	private boolean isDragging() {
		return dragMode != Cursor.CROSSHAIR_CURSOR;
	}

	/**
	 * Called when the mouse is released after a drag operation.
	 * 
	 * @param e
	 */
	private void finishDrag(MouseEvent e) {
		int pageIndex = viewerBean.getPageByLocation(e.getX(), e.getY());
		PageViewComponent pv = (PageViewComponent) viewerBean.getPageView(pageIndex + 1);
		selectionManager.setDragging(false);

		if (dragMode == Cursor.MOVE_CURSOR) {
			// A move gesture with no net movement is treated as a click on release.
			if (totalDx == 0 && totalDy == 0) {
				// Basically a click
				finishSelection(e);
			} else {
				// When the mouse is released off any page, the move is converted with the page
				// view of the page being edited. A resize released off a page is not applied.
				if (pv == null) {
					// if no page under the mouse use the selection page.
					pv = (PageViewComponent) viewerBean.getPageView(currentPage
							.getPageIndex() + 1);
				}
				try {
					Point2D amt = toPageSpace(totalDx, totalDy, pv);
					// The page-space delta is truncated toward zero before the move. For example,
					// (12.7, -3.4) moves by (12, -3).
					selectionManager.moveSelection((double) (int) amt.getX(),
							(double) (int) amt.getY());
				} catch (NoninvertibleTransformException ex) {
					Logger.log(ex);
				}
			}
		} else if (pv != null && selectionManager.getSelection().size() > 0) { // make
																			// sure
																			// the
																			// mouse
																			// is
																			// over
																			// a
																			// page
																			// and
																			// the
																			// selection
																			// is
																			// non
																			// trivial.
			ResizableContentItem co = (ResizableContentItem) selectionManager.getSelection().get(0);

			// These are scale factors of the previewed size against the size at press. For
			// example, a width of 150 against 100 gives 1.5.
			double dx = ((double) co.getBounds().width / ((double) originalBounds.width));
			double dy = ((double) co.getBounds().height / ((double) originalBounds.height));

			Vector undos = new Vector();

			PageViewComponent selPv = (PageViewComponent) co.getParent();
			double rotation = selPv.getRotation();
			// Brings the rotation into 0 to 359 for the checks below. For example, 450 becomes 90
			// and -90 becomes 270.
			if (rotation >= 360) {
				rotation = rotation % 360;
			} else if (rotation < 0) {
				rotation = 360 - (-rotation) % 360;
			}
			// At 90 or 270 degrees the view's width runs along the page's height, so the two scale
			// factors are swapped before they are applied.
			if (rotation == 90 || rotation == 270) {
				co.applyResize(dragMode, dy, dx, undos, rotation);
			} else {
				co.applyResize(dragMode, dx, dy, undos, rotation);
			}

			// A resize, delete the object and re-create.
			co.recreate(viewerBean);

			pv.refresh();

			if (undos.size() > 0) {
				PageViewComponent pageView = (PageViewComponent) co.getParent();
				UndoableAction undo = new ContentUndo(
						new PageViewEdit(new CompoundUndo(undos), pageView),
						(PDFEditorBean) viewerBean, (OcrDocument) pageView.getPage());

				undo.setName(NotesMessages.getString("MoveContent"));
				((NotesUndoManager) ((PDFEditorBean) viewerBean).getUndoManager())
						.addEdit(undo);
			}
		}

		// The drag mode always returns to idle after release, so the next press starts fresh.
		dragMode = Cursor.CROSSHAIR_CURSOR;
	}

	/*
	 * Return the item being clicked on, selecting at the mouse position
	 * first if nothing is there yet.
	 */
	private ContentItem hitTestOrSelect(MouseEvent e) {
		ContentItem hit = findItemAt(e.getX(), e.getY());

		if (hit == null) {
			finishSelection(e);

			hit = findItemAt(e.getX(), e.getY());
		}

		return hit;
	}

	/*
	 * Finish a click action
	 */
	private void finishClick(MouseEvent e) {
		ContentItem hit = hitTestOrSelect(e);

		if (e.isPopupTrigger()) {
			openPropertiesEditor(e, hit);
		} else if (hit != null
				&& viewComponent.getCursor().getType() != Cursor.MOVE_CURSOR) {
			viewComponent.setCursor(Cursor
					.getPredefinedCursor(Cursor.MOVE_CURSOR));
		} else {
			finishSelection(e);
		}

		setSelectionRect(null);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (isDragging()) {
			finishDrag(e);
		} else {
			finishClick(e);
		}
	}

	@Override
	public void handleMouseMove(MouseEvent e) {
		ContentItem hit = findItemAt(e.getX(), e.getY());
		if (hit != null) {
			int type = Cursor.MOVE_CURSOR;

			if (hit instanceof ResizableContentItem) {
				type = getHandleAt((ResizableContentItem) hit, e.getX(), e
						.getY());
			}

			setCursorType(type);

		} else {
			setCursorType(Cursor.CROSSHAIR_CURSOR);
		}
	}

	@Override
	public void handleMouseDrag(MouseEvent e) {
		if (!hasEditPermission()) {
			return;
		}

		if (dragMode != Cursor.CROSSHAIR_CURSOR) {
			// Only the first drag event after the press still has last equal to press, so dragging
			// is flagged once per gesture.
			if (dragMode == Cursor.MOVE_CURSOR && lastX == pressX
					&& lastY == pressY) {
				/*
				 * Selection box before dragging occurs
				 */
				selectionManager.setDragging(true);
			}

			int dx = e.getPoint().x - lastX;
			int dy = e.getPoint().y - lastY;

			lastX = e.getPoint().x;
			lastY = e.getPoint().y;

			if (dragMode == Cursor.MOVE_CURSOR) {
				// The selection manager may return a delta other than the one asked for. The
				// totals add up what it actually applied, so the final move on release matches
				// what was shown.
				int[] adj = selectionManager.dragSelection(dx, dy);

				// We have to keep track of where we corrected because
				// rubberband/object resizing is based on where the user
				// attempted
				// to drag to.
				totalDx += adj[0];
				totalDy += adj[1];
			} else {
				// Letting the object scale while it is being resized
				totalDx += dx;
				// Resize previews use the raw mouse delta since the press, not an incremental one.
				totalDy += dy;

				List selected = selectionManager.getSelection();
				ResizableContentItem co = (ResizableContentItem) selected.get(0);
				co.previewResize(dragMode, totalDx, totalDy, e
						.isShiftDown());
			}
		} else {
			super.handleMouseDrag(e);
		}
	}

	/**
	 * Called when the mouse is clicked. A double-click edits or selects the
	 * item under the mouse.
	 * 
	 * @param e
	 *            The mouse event
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		if ((e.getModifiers()
				& InputEvent.BUTTON1_MASK) > 0
				&& e.getClickCount() == 2) {
			ContentItem item = findItemAt(e.getX(), e.getY());

			// Inline editing starts only when bit 0 of the edit flags is clear and the item can be
			// edited. Otherwise an item under the mouse is selected for editing instead.
			if ((selectionManager.getEditFlags() & 1) == 0
					&& isEditable(item)) {
				((EditableContentItem) item).startEditing(e);
			} else if (item != null) {
				// Select the content for editing.
				selectionManager.selectForEditing(item);
			}
		}
	}

	private boolean isEditable(ContentItem item) {
		if (item instanceof EditableContentItem
				&& PermissionUtil.canModify(item.getPage().getIDocument(), null)) {
			if (selectionManager.canEdit(item.getContentObject())) {
				return true;
			}
		}
		return false;
	}

	private int getHandleAt(ResizableContentItem item, int x, int y) {
		PageViewComponent pv = (PageViewComponent) viewerBean.getPageView(currentPage
				.getPageIndex() + 1);

		// Converts view coordinates to coordinates relative to the item. This needs currentPage to
		// be set.
		int px = SwingUtilities.convertPoint(viewComponent, x, y, pv).x - item.getX();
		int py = SwingUtilities.convertPoint(viewComponent, x, y, pv).y - item.getY();

		return item.getHandleCursor(px, py);
	}

	/*
	 * Return the selected item at the specified view coordinates, if any
	 * exists.
	 */
	private ContentItem findItemAt(int x, int y) {
		ContentItem item = null;
		int pageIndex = viewerBean.getPageByLocation(x, y);

		int selPageIndex = pageIndex;
		if (currentPage != null) {
			selPageIndex = currentPage.getPageIndex();
		}

		// Hits count only on the page being edited. When no page is current, any page under the
		// mouse qualifies.
		if (pageIndex > -1 && selPageIndex == pageIndex) {
			PageViewComponent selPV = (PageViewComponent) viewerBean.getPageView(pageIndex + 1);
			int px = SwingUtilities.convertPoint(viewComponent, x, y, selPV).x;
			int py = SwingUtilities.convertPoint(viewComponent, x, y, selPV).y;

			Vector objects = selectionManager.getSelection();
			for (int opos = 0; opos < objects.size(); opos++) {
				ContentItem cand = (ContentItem) objects.get(opos);

				// Only items already in the selection are hit-tested, and when several contain the
				// point the last one in selection order wins.
				if (cand.getBounds().contains(px, py)) {
					item = cand;
				}
			}
		}

		return item;
	}

	/*
	 * Switch to using the specified page for editing
	 */
	private void ensurePage(IPDFPage page) throws PDFException {
		setCurrentPage(page, false);
	}

	public void setCurrentPage(IPDFPage page, boolean force) throws PDFException {
		// Passing force parses the same page again. The previous page is committed first so its
		// pending edits are written before pageObjects is replaced.
		if (currentPage != page || force) {
			if (currentPage != null) {
				// Commit to be consistent.
				commitPage();
			}

			currentPage = page;

			pageObjects = new PageObjectParser((OcrDocument) page, this)
					.parse(((OcrDocument) currentPage).getPDFGraphicsOperators());
		}
	}

	/**
	 * Adjusts the selection to the page content within the specified area.
	 * 
	 * @see SelectionToolBase#selectArea(IPDFPage, JComponent, Rectangle2D,
	 *      boolean)
	 */
	@Override
	protected Rectangle selectArea(IPDFPage page, JComponent cb,
			Rectangle2D selectionRect, boolean shiftDown)
			throws PDFException {
		try {
			ensurePage(page);

			// Device bounds
			double selX = selectionRect.getX() - cb.getX();
			double selY = selectionRect.getY() - cb.getY();
			double width = Math.max(1, selectionRect.getWidth());
			double height = Math.max(1, selectionRect.getHeight());
			Rectangle2D bounds = new Rectangle2D.Double(selX, selY, width,
					height);
			if (!shiftDown) {
				selectionManager.clearSelection();
			}

			boolean ms = false;
			// A plain click arrives as a 1 by 1 rectangle because of the Math.max above, so only a
			// wider and taller rectangle selects more than one object. A click stops at the first
			// object selected.
			boolean multiSelect = width > 1 && height > 1;

			// Objects are walked in reverse drawing order, so the topmost object is offered first
			// and a click picks what the user sees on top. Objects inside a group are visited in
			// place of the group itself.
			for (PageObject co : new ReverseIterable()) {
				if ((co.getOperator() instanceof MarkedContentOperator && !((MarkedContentOperator) co
						.getOperator()).isVisible())
						|| !toDeviceBounds(co.getBounds(), (PageViewComponent) cb)
								.intersects(bounds)) {
					// Ignore invisible mcids
					continue;
				}

				ContentItem item = selectionManager.select(co, (PageViewComponent) cb,
						shiftDown);
				ms = ms || (item != null);

				if (!multiSelect && item != null) {
					break;
				}
			}

			if (ms) {
				if (shiftDown) {
					selectionManager.fireSelectionExtended();
				} else {
					selectionManager.fireSelectionChanged();
				}

				cb.repaint();
			}

		} catch (PDFException e) {
			Logger.log(e);
		}

		// We already handled selection
		return null;
	}

	/**
	 * Open the context menu
	 * 
	 * @param e
	 *            The mouse event that triggered the context menu
	 */
	@Override
	protected void showContextMenu(MouseEvent e) {
		if (viewerBean != null) {
			viewerBean.getPageContextMenu()
					.show(viewComponent, e.getX(),
							e.getY());
		}
	}

	/**
	 * Open the properties editor for the selection
	 * 
	 * @param e
	 *            The mouse event that triggered the properties editor
	 * @param hit
	 *            The item under the mouse, or null
	 */
	protected void openPropertiesEditor(MouseEvent e, ContentItem hit) {
		((EditorPageViewPanel) ((PDFEditorBean) viewerBean).getPageViewPanelEditor()).showContentMenu(hit,
				e);
		e.consume();
	}

	/**
	 * Convert a view delta to a page delta
	 * 
	 * @param dx
	 * @param dy
	 * @param pageView
	 * @return The delta in page units
	 * @throws NoninvertibleTransformException
	 */
	private Point2D toPageSpace(int dx, int dy, PageViewComponent pageView)
			throws NoninvertibleTransformException {
		// deltaTransform ignores translation, so only scale and rotation apply. For example, at a
		// zoom of 2 a view delta of (10, 0) becomes (5, 0) page units.
		return pageView.getTransform().createInverse()
				.deltaTransform(new Point2D.Double(dx, dy), null);
	}

	/**
	 * Converts a rectangle in page coordinates to device bounds in the
	 * specified pageView. Page coordinates have 0,0 at the bottom-left of the
	 * page (origin of the media box), device coordinates have 0,0 at the top
	 * left of the page display area.
	 * 
	 * @param pdfBounds
	 * @param pageView
	 * @return The bounds in device units in the specified page view.
	 */
	private Rectangle2D toDeviceBounds(Rectangle2D pdfBounds,
			PageViewComponent pageView) {
		// Get the height of the page (without rotation).
		double ph = (((ViewerPage) pageView.getPage()).getMediaBox()
				.getHeight() + ((ViewerPage) pageView.getPage())
				.getMediaBox().getY());

		// The origin is now top left and we have unscaled units.
		double x = (int) pdfBounds.getX()
				- pageView.getPage().getDisplayX();
		double y = (int) (ph - pdfBounds.getY() - pdfBounds.getHeight())
				- pageView.getPage().getDisplayY();
		double width = (int) pdfBounds.getWidth();
		double height = (int) pdfBounds.getHeight();

		Rectangle2D deviceRect = new Rectangle2D.Double(x, y, width, height);

		// Scale and rotate the rectangle.
		AffineTransform at = pageView.getDisplayTransform();
		Shape xformed = at.createTransformedShape(deviceRect);

		// getBounds returns the integer rectangle enclosing the transformed shape, so a rotated
		// rectangle grows to its axis-aligned box.
		return xformed.getBounds();
	}

	/*
	 * Returns whether the document may be modified.
	 */
	private boolean hasEditPermission() {
		return PermissionUtil.canModify(viewerBean.getDocument(), null);
	}

	/**
	 * Called when a key is pressed
	 * 
	 * @param e
	 *            The key event
	 */
	@Override
	public void handleKey(KeyEvent e) {
		if (!hasEditPermission()) {
			return;
		}

		if (e.getKeyCode() == KeyEvent.VK_DELETE) {
			selectionManager.deleteSelection();
		} else {
			super.handleKey(e);
		}
	}

	/**
	 * Called when a key is pressed
	 * 
	 * @param e
	 *            The key event
	 */
	@Override
	public void handleShortcutKey(KeyEvent e) {
		if (!hasEditPermission()) {
			return;
		}

		// The modifiers must equal the menu shortcut mask exactly, so an extra Shift or Alt does
		// not copy, cut or paste.
		if (e.getModifiers() == Toolkit.getDefaultToolkit()
				.getMenuShortcutKeyMask()
				&& e.getKeyCode() == KeyEvent.VK_C) {
			selectionManager.copySelection(false);
			e.consume();

		} else if (e.getModifiers() == Toolkit.getDefaultToolkit()
				.getMenuShortcutKeyMask()
				&& e.getKeyCode() == KeyEvent.VK_X) {
			// Passing true cuts, so the selection is removed after copying.
			selectionManager.copySelection(true);
			e.consume();

		} else if (e.getModifiers() == Toolkit.getDefaultToolkit()
				.getMenuShortcutKeyMask()
				&& e.getKeyCode() == KeyEvent.VK_V) {
			((PDFEditorBean) viewerBean).paste();
			e.consume();

		} else if (isArrowKey(e)) {
			moveSelectionByKey(e.getKeyCode());
			e.consume();

		} else if (handleCtrlArrow(e)) {
			e.consume();
		} else {
			super.handleKey(e);
		}
	}

	private boolean handleCtrlArrow(KeyEvent e) {
		if (!e.isControlDown()) {
			return false;
		}
		// Ctrl+Shift with Up or Down moves the selection all the way to the front or back. Ctrl
		// alone moves it one step.
		if (e.isShiftDown()) {
			if (e.getKeyCode() == KeyEvent.VK_UP) {
				selectionManager.bringToFront();
				return true;
			} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
				selectionManager.sendToBack();
				return true;
			}
		} else {
			if (e.getKeyCode() == KeyEvent.VK_UP) {
				selectionManager.bringForward();
				return true;
			} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
				selectionManager.sendBackward();
				return true;
			}
		}

		return false;
	}

	private void setCursorType(int type) {
		if (viewComponent.getCursor().getType() != type) {
			viewComponent.setCursor(Cursor.getPredefinedCursor(type));
		}
	}

	public IPDFPage getCurrentPage() {
		return currentPage;
	}

	/**
	 * Get the page view for the page we are currently selecting for.
	 * 
	 * @return The page view we are selecting from, null if none.
	 */
	public PageViewComponent getCurrentPageView() {
		if (currentPage != null) {
			return (PageViewComponent) viewerBean
					.getPageView(currentPage.getPageIndex() + 1);
		} else {
			return null;
		}
	}

	@Override
	public void documentChanged(DocumentEvent ev) {
		if (ev.getEventType() == 1) {
			this.deactivate();
		}
	}

	@Override
	public void afterDocOpened(PDFNotesBean notesBean, String password,
			File file) {
		// Any editing state from the previous document is ended before listening to the new one.
		this.deactivate();
		notesBean.getDocument().addDocumentListener(this);
	}

	@Override
	public void afterDocSaved(PDFNotesBean notesBean, String password, File file) {
	}

	@Override
	public void afterDocClosed(PDFNotesBean notesBean) {
	}

	@Override
	public void annotAdded(PDFNotesBean notesBean, Annotation newAnnotation,
			IPDFPage page, int pageIndex) {
	}

	@Override
	public void annotDeleted(PDFNotesBean notesBean, Annotation oldAnnotation,
			int pageIndex) {
	}

	@Override
	public void annotModified(PDFNotesBean notesBean, Annotation newAnnot,
			int pageIndex) {
	}

	public PDFEditorBean getEditorBean() {
		return (PDFEditorBean) viewerBean;
	}

	public PgoManager getSelectionManager() {
		return selectionManager;
	}

	@Override
	public void commandExecuted(EditCommand command) {
		PdfDocument doc = viewerBean.getDocument();
		DocumentAccess.setModified(doc, true);

		dirty = true;

		if (command.getPageView() != null) {
			command.getPageView().refresh();
		}
	}

	@Override
	public void objectChanged(PageObject go, boolean changed) {
		// Object changes mark the document modified only while autoSave is on. Executed commands
		// in commandExecuted always do.
		if (autoSave) {
			PdfDocument doc = viewerBean.getDocument();
			DocumentAccess.setModified(doc, true);

			dirty = true;
		}
	}

	/**
	 * Returns true if the key is an arrow key pressed without modifiers
	 * 
	 * @param e
	 *            The key event
	 * @return True for an unmodified arrow key
	 */
	private boolean isArrowKey(KeyEvent e) {
		int key = e.getKeyCode();
		boolean arrowKey = (key == KeyEvent.VK_UP || key == KeyEvent.VK_DOWN
				|| key == KeyEvent.VK_RIGHT || key == KeyEvent.VK_LEFT);
		return arrowKey && !hasModifier(e);
	}

	private boolean hasModifier(KeyEvent e) {
		return e.isControlDown() || e.isAltDown() || e.isShiftDown();
	}

	private void moveSelectionByKey(int key) {
		if (selectionManager.getSelection().size() > 0) {
			int dx = 0;
			int dy = 0;

			if (key == KeyEvent.VK_UP) {
				dx = 0;
				dy = -1;
			} else if (key == KeyEvent.VK_LEFT) {
				dx = -1;
				dy = 0;
			} else if (key == KeyEvent.VK_RIGHT) {
				dx = 1;
				dy = 0;
			} else if (key == KeyEvent.VK_DOWN) {
				dx = 0;
				dy = 1;
			}

			ContentItem item = (ContentItem) selectionManager.getSelection().get(0);

			try {
				// One view pixel is converted through the first selected item's page view. At a
				// zoom of 2 each arrow press moves 0.5 page units, and unlike a mouse move the
				// amount is not truncated.
				Point2D amt = toPageSpace(dx, dy, (PageViewComponent) item
						.getParent());
				selectionManager.moveSelection(amt.getX(), amt.getY());
			} catch (NoninvertibleTransformException ex) {
				Logger.log(ex);
			}
		}
	}

	/**
	 * Add a list of content items that were copied.
	 * 
	 * @param items
	 * @param page
	 * @param pv
	 * @param offsetX
	 * @param offsetY
	 * @throws PDFException
	 */
	public void pasteObjects(
			List<? extends CopiedContent> items, OcrDocument page,
			PageViewComponent pv, int offsetX, int offsetY) throws PDFException {
		ensurePage(page);

		selectionManager.clearSelection();

		Vector undos = new Vector();
		List<PageObject> objs = new ArrayList<PageObject>();
		for (CopiedContent item : items) {
			// A null copy is skipped. All copies and their offsets go into one compound undo,
			// which is recorded even if nothing was pasted.
			PageObject obj = item.createCopy(page, pageObjects,
					(Collection) Collections.singleton(this), undos);
			if (obj != null) {
				obj.translate(offsetX, offsetY, undos);
				objs.add(obj);
			}
		}

		selectionManager.selectObjects(objs, pv, true);

		UndoableAction undo = new ContentUndo(new PageViewEdit(
				new CompoundUndo(undos), pv),
				(PDFEditorBean) viewerBean, page);
		undo.setName(NotesMessages.getString("PasteContent"));
		((NotesUndoManager) ((PDFEditorBean) viewerBean).getUndoManager())
				.addEdit(undo);

		pv.refresh();
	}

	/**
	 * Returns the name of this action.
	 * 
	 * @see SelectionToolBase#getActionName()
	 */
	@Override
	protected String getActionName() {
		return NotesMessages.getString("EditContent");
	}

	/*
	 * Return the smallest text object under the selected area
	 */
	private TextElement findHitObject(
			TextElement element, PageObject co) {
		// A line is returned only if it shares a character operator with the object, and a block
		// only if one of its lines does. Otherwise containers are searched depth-first and the
		// first child hit is returned.
		if (element instanceof TextLine
				&& element.getBounds().intersects(co.getBounds())
				&& containsCharacter((TextLine) element, co
						.getOperator())) {
			return element;
		}

		if (element instanceof TextBlock
				&& element.getBounds().intersects(co.getBounds())
				&& containsLine((TextBlock) element, co
						.getOperator())) {
			return element;
		}

		if (element instanceof TextContainer) {
			List children = ((TextContainer) element).getChildren();
			TextElement hit = null;

			for (TextElement child : (List<TextElement>) children) {
				hit = findHitObject(child, co);

				if (hit != null) {
					break;
				}
			}

			return hit;
		}

		return null;
	}

	private boolean containsCharacter(TextLine line, GraphicsOperator operator) {
		for (TextChar ci : line.getChars()) {
			if (ci.getOperator().equals(operator)) {
				return true;
			}
		}

		return false;
	}

	private boolean containsLine(TextBlock block, GraphicsOperator operator) {
		for (TextLine line : block.getLines()) {
			if (containsCharacter(line, operator)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Return the text lines under the area of the specified object, each with
	 * the page objects of its characters.
	 * 
	 * @param page
	 * @param co
	 * @return The lines mapped to the objects of their characters
	 */
	public LinkedHashMap<TextLine, List<TextPageObject>> findTextUnderSelection(
			OcrDocument page, PageObject co) {
		LinkedHashMap<TextLine, List<TextPageObject>> lines = new LinkedHashMap<TextLine, List<TextPageObject>>();
		try {
			ensurePage(page);

			for (TextRegion to : page.getTextModel().getTextRegions()) {
				if (to.getBounds().intersects(co.getBounds())) {
					// This text object intersects the selection,
					// find the smallest text object within it
					TextElement container = findHitObject(to, co);

					if (container != null) {
						if (container instanceof TextLine) {
							TextLine line = (TextLine) container;
							lines.put(line, collectCharacters(line));
							// Only the first region that yields a hit is used. The LinkedHashMap
							// keeps lines in the order they were found.
							break;
						} else {
							// Is a block
							for (TextLine line : ((TextBlock) container).getLines()) {
								lines.put(line, collectCharacters(line));
							}
							break;
						}
					}
				}
			}
		} catch (PDFException e) {
			// On failure, the lines collected so far are returned, and the map may be empty.
			e.printStackTrace();
		}

		return lines;
	}

	private List<TextPageObject> collectCharacters(TextLine line) {
		List<TextPageObject> chars = new ArrayList<TextPageObject>();

		for (TextChar ci : line.getChars()) {
			// Find the containing object
			chars.add(findObject(ci.getOperator()));
		}

		return chars;
	}

	public TextPageObject findObject(TextOperator key) {
		TextPageObject hit = null;
		// Searches depth-first through groups and returns the first match. pageObjects must
		// already be parsed by ensurePage.
		for (PageObject co : pageObjects) {
			hit = findObjectRecursive(co, key);
			if (hit != null) {
				break;
			}
		}

		return hit;
	}

	private TextPageObject findObjectRecursive(PageObject obj, TextOperator key) {
		if (obj instanceof TextPageObject) {
			if (((TextPageObject) obj).getTextOperator().equals(key)) {
				return (TextPageObject) obj;
			}
		} else if (obj instanceof GroupPageObject) {
			for (Object co : ((GroupPageObject) obj).getChildren()) {
				TextPageObject hit = findObjectRecursive((PageObject) co, key);
				if (hit != null) {
					return hit;
				}
			}
		}

		return null;
	}

	private class ForwardIterable implements Iterable<PageObject> {
		@Override
		public Iterator<PageObject> iterator() {
			return new ForwardIterator();
		}
	}

	private class ForwardIterator implements Iterator<PageObject> {
		private Iterator<PageObject> remaining;
		private PageObject nextObject;
		private Iterator<PageObject> nestedIterator;

		public ForwardIterator() {
			remaining = pageObjects.iterator();
			nextObject = null;
			nestedIterator = Collections.<PageObject> emptyList()
					.iterator();

			advance();
		}

		private void advance() {
			nextObject = null;

			// Groups are flattened one level. A group nested inside a group is returned as an
			// object itself, and empty groups are skipped.
			while ((remaining.hasNext() || nestedIterator.hasNext())
					&& nextObject == null) {
				// We have a sub-list to process.
				if (nestedIterator.hasNext()) {
					nextObject = nestedIterator.next();
				} else {
					// Next object
					PageObject co = remaining.next();

					// Does this object hold a group of objects?
					if (co instanceof GroupPageObject) {
						Vector li = ((GroupPageObject) co)
								.getObjects();
						nestedIterator = li.iterator();
					} else {
						nextObject = co;
					}
				}
			}
		}

		@Override
		public boolean hasNext() {
			// The next object is fetched ahead of time, so hasNext only checks whether one was
			// found.
			return (nextObject == null) ? false : true;
		}

		@Override
		public PageObject next() {
			PageObject next = nextObject;
			advance();

			return next;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	private class ReverseIterable implements Iterable<PageObject> {
		@Override
		public Iterator<PageObject> iterator() {
			return new ReverseIterator();
		}
	}

	private class ReverseIterator implements Iterator<PageObject> {
		private ListIterator<PageObject> remaining;
		private PageObject nextObject;
		private ListIterator<PageObject> nestedIterator;

		public ReverseIterator() {
			// The iterator reads pageObjects when it is created, so parsing a page again later
			// does not affect an iteration already in progress.
			remaining = pageObjects.listIterator(pageObjects.size());
			nextObject = null;
			nestedIterator = Collections.<PageObject> emptyList()
					.listIterator();

			advance();
		}

		private void advance() {
			nextObject = null;

			while ((remaining.hasPrevious() || nestedIterator.hasPrevious())
					&& nextObject == null) {
				// We have a sub-list to process.
				if (nestedIterator.hasPrevious()) {
					nextObject = nestedIterator.previous();
				} else {
					// Previous object
					PageObject co = remaining.previous();

					// Does this object hold a group of objects?
					if (co instanceof GroupPageObject) {
						Vector li = ((GroupPageObject) co)
								.getObjects();
						nestedIterator = li.listIterator(li.size());
					} else {
						nextObject = co;
					}
				}
			}
		}

		@Override
		public boolean hasNext() {
			return (nextObject == null) ? false : true;
		}

		@Override
		public PageObject next() {
			PageObject next = nextObject;
			advance();

			return next;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public boolean containsPoint(int x, int y) {
		if (x >= 0 && x < viewComponent.getWidth() && y >= 0 && y < viewComponent.getHeight()) {
			// Pass-through items let mouse events fall through to what lies beneath. Points
			// outside the component never hit.
			if (itemAt(x, y) instanceof PassThroughItem) {
				return false;
			}

			return viewComponent.hitTest(x, y);
		}

		return false;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}
}

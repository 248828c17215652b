package com.solvalio.notes;

import com.solvalio.logging.Logger;
import com.solvalio.notes.components.CalloutComponent;
import com.solvalio.notes.components.CaretComponent;
import com.solvalio.notes.components.CircleComponent;
import com.solvalio.notes.components.CloudComponent;
import com.solvalio.notes.components.FileAttachmentComponent;
import com.solvalio.notes.components.FreeTextComponent;
import com.solvalio.notes.components.InkComponent;
import com.solvalio.notes.components.LineComponent;
import com.solvalio.notes.components.NoteComponent;
import com.solvalio.notes.components.NotesAnnotationComponent;
import com.solvalio.notes.components.NotesSelection;
import com.solvalio.notes.components.PolygonComponent;
import com.solvalio.notes.components.PolylineComponent;
import com.solvalio.notes.components.SoundComponent;
import com.solvalio.notes.components.SquareComponent;
import com.solvalio.notes.components.StampComponent;
import com.solvalio.notes.components.TypewriterComponent;
import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PdfEvent;
import com.solvalio.pdf.PdfEventListener;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.CaretAnnotation;
import com.solvalio.pdf.annotation.CircleAnnotation;
import com.solvalio.pdf.annotation.CloudPolygonAnnotation;
import com.solvalio.pdf.annotation.FileAttachmentAnnotation;
import com.solvalio.pdf.annotation.FreeTextAnnotation;
import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.pdf.annotation.LineAnnotation;
import com.solvalio.pdf.annotation.MarkupAnnotation;
import com.solvalio.pdf.annotation.PolyLineAnnotation;
import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.pdf.annotation.SoundAnnotation;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.annotation.StampAnnotation;
import com.solvalio.pdf.annotation.TextAnnotation;
import com.solvalio.pdf.annotation.support.AnnotationComponent;
import com.solvalio.pdf.annotations.AnnotationSelectionListener;
import com.solvalio.pdf.annotations.impl.Callout;
import com.solvalio.pdf.dialogs.GeometryUtils;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.viewer.context.menu.AnnotationContextMenu;
import com.solvalio.pdfNotes.contextmenus.annotation.AnnotationPopupHandler;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The components of the comments of one page of a notes viewer, one over each comment's rectangle
 * placed by the page view's transform (the page draws the comments; a selected one is outlined). A
 * press selects a comment (a press beside them none), a drag moves its component and the release
 * moves the comment on the page by as much; the right button shows the viewer's comment menu and
 * the Delete key deletes the selection, as that menu's Delete does. When the page's annotations
 * change, the components follow: a comment added gets one (the one its placement tool made, when
 * it has it), a comment removed loses its.
 */
public class AnnotationLayer extends ComponentAdapter implements PdfEventListener, AnnotationSelectionListener {

	private static final String KEY = AnnotationLayer.class.getName();
	/** The viewer's client property that holds its comment menu (ComponentUtils.setPopupHandler). */
	private static final String POPUP_HANDLER = "solvalio.popupHandler"; //$NON-NLS-1$

	private final PageView view;
	private final NotesViewer viewer;
	private final Map<Annotation, NotesAnnotationComponent> components = new LinkedHashMap<Annotation, NotesAnnotationComponent>();
	private final Mouse mouse = new Mouse();

	private AnnotationLayer(PageView view, NotesViewer viewer) {
		this.view = view;
		this.viewer = viewer;
	}

	/**
	 * Puts the comment components on a page view of a notes viewer; a view without a page (the
	 * glass pane), one of another viewer, or one that has them already is left as it is.
	 */
	public static void attach(PageView view, Viewer viewer) {
		if (view.getPage() == null || !(viewer instanceof NotesViewer) || view.getClientProperty(KEY) != null) {
			return;
		}
		AnnotationLayer layer = new AnnotationLayer(view, (NotesViewer) viewer);
		view.putClientProperty(KEY, layer);
		view.addComponentListener(layer);
		view.addMouseListener(layer.mouse);
		view.getPage().getDocument().addListener(layer);
		((NotesViewer) viewer).getSelection().addSelectionListener(layer);
		layer.build();
	}

	/**
	 * The layer of a page view, or null.
	 */
	public static AnnotationLayer of(PageView view) {
		return (AnnotationLayer) view.getClientProperty(KEY);
	}

	/**
	 * The component of a comment of the page, or null.
	 */
	public NotesAnnotationComponent getComponent(Annotation annotation) {
		return components.get(annotation);
	}

	/**
	 * A comment: a markup annotation that is shown and is no reply (a reply goes with its comment).
	 */
	static boolean isComment(Object annotation) {
		return annotation instanceof MarkupAnnotation
				&& ((Annotation) annotation).getInReplyTo() == null && !((Annotation) annotation).isHidden()
				&& !((Annotation) annotation).isNoView();
	}

	/**
	 * Components of comments no longer on the page go, comments without one get one, and all are
	 * placed.
	 */
	private void build() {
		try {
			Vector<?> annotations = view.getPage().getAnnotations();
			for (Iterator<Map.Entry<Annotation, NotesAnnotationComponent>> i = components.entrySet().iterator(); i.hasNext();) {
				Map.Entry<Annotation, NotesAnnotationComponent> entry = i.next();
				if (!annotations.contains(entry.getKey()) || !isComment(entry.getKey())) {
					view.remove(entry.getValue());
					i.remove();
					// a comment gone from the page (an undone add, a redone delete) leaves the selection
					Vector<Object> selection = new Vector<Object>(viewer.getSelection().getSelection());
					if (selection.remove(entry.getValue())) {
						viewer.getSelection().selectAll(selection.toArray());
					}
				}
			}
			for (Object annotation : annotations) {
				if (isComment(annotation) && !components.containsKey(annotation)) {
					add((Annotation) annotation);
				}
			}
		} catch (PDFException e) {
			Logger.log(e);
		}
		place();
		view.repaint();
	}

	private void add(Annotation annotation) {
		NotesAnnotationComponent component;
		if (annotation.getComponent() instanceof NotesAnnotationComponent && annotation.getComponent().getParent() == null) {
			component = (NotesAnnotationComponent) annotation.getComponent();
		} else {
			component = createComponent(annotation);
		}
		if (!Arrays.asList(component.getMouseListeners()).contains(mouse)) {
			component.addMouseListener(mouse);
			component.addMouseMotionListener(mouse);
			component.addKeyListener(mouse);
		}
		component.setFocusable(true);
		component.setVisible(!(view instanceof com.solvalio.pdf.ui.PagePanel) || ((com.solvalio.pdf.ui.PagePanel) view).isShowComments());
		components.put(annotation, component);
		view.add(component, 0);
	}

	/**
	 * The component of a comment, of the kind the viewer's placement tools make for it.
	 */
	private NotesAnnotationComponent createComponent(Annotation annotation) {
		if (annotation instanceof CircleAnnotation) {
			return new CircleComponent((CircleAnnotation) annotation, null, viewer);
		} else if (annotation instanceof LineAnnotation) {
			return new LineComponent((LineAnnotation) annotation, null, viewer);
		} else if (annotation instanceof SquareAnnotation) {
			return new SquareComponent((SquareAnnotation) annotation, null, viewer);
		} else if (annotation instanceof InkAnnotation) {
			return new InkComponent((InkAnnotation) annotation, null, viewer, false);
		} else if (annotation instanceof CloudPolygonAnnotation) {
			return new CloudComponent((CloudPolygonAnnotation) annotation, null, viewer);
		} else if (annotation instanceof PolyLineAnnotation) {
			return new PolylineComponent((PolyLineAnnotation) annotation, null, viewer);
		} else if (annotation instanceof PolygonAnnotation) {
			return new PolygonComponent((PolygonAnnotation) annotation, null, viewer);
		} else if (annotation instanceof Callout) {
			return new CalloutComponent((Callout) annotation, null, viewer);
		} else if (annotation instanceof FreeTextAnnotation) {
			if (((FreeTextAnnotation) annotation).isTypewriter()) {
				return new TypewriterComponent((FreeTextAnnotation) annotation, null, viewer);
			}
			return new FreeTextComponent((FreeTextAnnotation) annotation, null, viewer);
		} else if (annotation instanceof TextAnnotation) {
			return new NoteComponent((TextAnnotation) annotation, null, viewer);
		} else if (annotation instanceof CaretAnnotation) {
			return new CaretComponent((CaretAnnotation) annotation, null, viewer);
		} else if (annotation instanceof SoundAnnotation) {
			return new SoundComponent((SoundAnnotation) annotation, null, viewer);
		} else if (annotation instanceof StampAnnotation) {
			return new StampComponent((StampAnnotation) annotation, null, viewer);
		} else if (annotation instanceof FileAttachmentAnnotation) {
			return new FileAttachmentComponent((FileAttachmentAnnotation) annotation, null, viewer);
		}
		return new NotesAnnotationComponent(annotation, null, viewer);
	}

	/**
	 * Lays each component over its comment's rectangle (Rect, in page space) in the view's pixels.
	 */
	public void place() {
		for (Map.Entry<Annotation, NotesAnnotationComponent> entry : components.entrySet()) {
			if (entry.getValue() != mouse.dragged) {
				entry.getValue().setBounds(bounds(entry.getKey()));
			}
		}
	}

	private Rectangle bounds(Annotation annotation) {
		try {
			Rectangle2D rect = annotation.getRect();
			if (rect != null) {
				return view.getPageTransform().createTransformedShape(rect).getBounds();
			}
		} catch (PDFException e) {
			Logger.log(e);
		}
		return new Rectangle();
	}

	/**
	 * Moves a comment of the page by the distance between two points of the view (pixels), as a
	 * paste moves it: its geometry, its rectangle, its appearance; the document is changed.
	 */
	public void move(final Annotation annotation, final Point from, final Point to) {
		// the distance on the page, so that undo and redo move the comment by as much at any zoom
		final Point2D a, b;
		try {
			AffineTransform toPage = view.getPageTransform().createInverse();
			a = toPage.transform(from, null);
			b = toPage.transform(to, null);
		} catch (NoninvertibleTransformException e) {
			Logger.log(e);
			return;
		}
		shift(annotation, b.getX() - a.getX(), b.getY() - a.getY());
		// the move is an edit of the document: undo moves the comment back, and Save is enabled
		viewer.getUndoManager().registerEdit(new UndoEdit() {
			@Override
			public String getName() {
				return null;
			}

			@Override
			public void undo() {
				shift(annotation, a.getX() - b.getX(), a.getY() - b.getY());
			}

			@Override
			public void redo() {
				shift(annotation, b.getX() - a.getX(), b.getY() - a.getY());
			}
		});
	}

	private void shift(Annotation annotation, double dx, double dy) {
		try {
			// the bounds run down the page, page space up it
			viewer.moveAnnotation(annotation, annotation.getBounds().getX() + dx,
					annotation.getBounds().getY() - dy);
			annotation.getDictionary().set("Rect", GeometryUtils.toPdfRect(annotation.getBounds(), annotation.getPageBox())); //$NON-NLS-1$
			annotation.updateAppearance();
		} catch (PDFException e) {
			Logger.log(e);
		}
		viewer.setModified(true);
		place();
		view.refreshAnnotations();
	}

	/**
	 * A change to the document: the components follow the page's annotations. A change to
	 * another page leaves them as they are.
	 */
	@Override
	public void onEvent(PdfEvent event) {
		rebuildOnPage(event, view, () -> build());
	}

	/**
	 * Runs build on the event thread for an event on the view's page or on no page in particular.
	 */
	public static void rebuildOnPage(PdfEvent event, PageView view, Runnable build) {
		if (event.getPageIndex() >= 0 && event.getPageIndex() != view.getPageIndex()) {
			return;
		}
		if (SwingUtilities.isEventDispatchThread()) {
			build.run();
		} else {
			SwingUtilities.invokeLater(build);
		}
	}

	@Override
	public void componentResized(ComponentEvent e) {
		place();
	}

	@Override
	public void annotationSelected(AnnotationComponent annotation) {
	}

	/**
	 * The outlines follow the selection.
	 */
	@Override
	public void selectionChanged(Vector<AnnotationComponent> selected) {
		view.repaint();
	}

	private void runMenuCommand(String command) {
		Object menu = viewer.getClientProperty(POPUP_HANDLER);
		if (menu instanceof AnnotationContextMenu) {
			((AnnotationContextMenu) menu).actionPerformed(new ActionEvent(viewer, ActionEvent.ACTION_PERFORMED, command));
		} else if (menu instanceof AnnotationPopupHandler) {
			// the handler's command for the pop-up is OpenNote
			((AnnotationPopupHandler) menu).actionPerformed(new ActionEvent(viewer, ActionEvent.ACTION_PERFORMED, "OpenPopup".equals(command) ? "OpenNote" : command)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Selects, moves and opens the menu of the comment components; the Delete key deletes the
	 * selected comments.
	 */
	private class Mouse extends MouseAdapter implements KeyListener {
		private NotesAnnotationComponent dragged;
		private Point from;
		private Rectangle start;

		@Override
		public void mousePressed(MouseEvent e) {
			if (e.getSource() == view) {
				// a press on the page beside the comments selects none
				viewer.getSelection().clear();
				return;
			}
			NotesAnnotationComponent component = (NotesAnnotationComponent) e.getSource();
			component.requestFocusInWindow();
			if (!viewer.getSelection().getSelection().contains(component)) {
				if (e.isShiftDown() || e.isControlDown()) {
					// Shift or Ctrl adds the comment to the selection, as the field design layer does
					Vector<Object> selection = new Vector<Object>(viewer.getSelection().getSelection());
					selection.add(component);
					viewer.getSelection().selectAll(selection.toArray());
				} else {
					viewer.getSelection().select(component);
				}
			}
			if (e.isPopupTrigger()) {
				showMenu(component, e);
			} else if (SwingUtilities.isLeftMouseButton(e)) {
				dragged = component;
				from = SwingUtilities.convertPoint(component, e.getPoint(), view);
				start = component.getBounds();
			}
		}

		/**
		 * A double-click on a comment opens its pop-up.
		 */
		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getSource() != view && e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
				runMenuCommand("OpenPopup"); //$NON-NLS-1$
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if (dragged != null) {
				Point p = SwingUtilities.convertPoint(dragged, e.getPoint(), view);
				dragged.setLocation(start.x + p.x - from.x, start.y + p.y - from.y);
				view.repaint();
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			NotesAnnotationComponent component = dragged;
			dragged = null;
			if (e.getSource() == view) {
				return;
			} else if (e.isPopupTrigger()) {
				showMenu((NotesAnnotationComponent) e.getSource(), e);
			} else if (component != null) {
				Point to = SwingUtilities.convertPoint(component, e.getPoint(), view);
				if (Math.abs(to.x - from.x) > 1 || Math.abs(to.y - from.y) > 1) {
					move(component.getAnnotation(), from, to);
				}
			}
		}

		private void showMenu(NotesAnnotationComponent component, MouseEvent e) {
			Object menu = viewer.getClientProperty(POPUP_HANDLER);
			if (menu instanceof AnnotationContextMenu) {
				((AnnotationContextMenu) menu).showPopupMenu(component, e);
			} else if (menu instanceof AnnotationPopupHandler) {
				if (!viewer.getAnnotationHandler().getSelection().contains(component)) {
					viewer.getAnnotationHandler().clear();
					viewer.getAnnotationHandler().select(component);
				}
				((AnnotationPopupHandler) menu).getContextMenu().getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
			}
		}

		@Override
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_DELETE && e.getModifiersEx() == 0) {
				runMenuCommand("Delete"); //$NON-NLS-1$
				// the keys go back to the viewer, as the deleted comment had them
				((NotesSelection) viewer.getSelection()).focusSelection();
				e.consume();
			} else if (e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
					&& (e.getKeyCode() == KeyEvent.VK_C || e.getKeyCode() == KeyEvent.VK_X || e.getKeyCode() == KeyEvent.VK_V
							|| e.getKeyCode() == KeyEvent.VK_PAGE_DOWN || e.getKeyCode() == KeyEvent.VK_PAGE_UP)) {
				// copy, cut, paste and the page turn on a focused comment go to the viewer, as on the
				// page, and to it alone: the scroll pane does not move sideways as well
				viewer.keyPressed(e);
				e.consume();
			}
		}

		@Override
		public void keyReleased(KeyEvent e) {
		}

		@Override
		public void keyTyped(KeyEvent e) {
		}
	}
}

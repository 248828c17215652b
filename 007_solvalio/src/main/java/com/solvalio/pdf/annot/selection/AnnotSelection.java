/*
 * Tracks which annotation components on the viewer's page panels are selected, and changes that
 * selection in response to mouse presses, keys (Tab, Shift+Tab, Escape, the copy shortcut, Enter,
 * Space) and components being added or removed. Container listeners on the content pane and on
 * each page panel register annotation components as they appear, attaching mouse listeners that
 * feed mousePressed. Four vectors share the state: registered components in order, the selection
 * sorted by that order, a newest-first selection history, and hidden widgets whose visibility can
 * be switched together. Each call that selects or deselects sets the component's selected flag and
 * notifies the registered AnnotListeners.
 */
package com.solvalio.pdf.annot.selection;

import com.solvalio.viewer.ViewerPanel;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.document.DialogHelper;
import com.solvalio.pdf.util.FormModes;
import com.solvalio.pdf.document.PermissionChecks;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.annot.model.TextMarkupAnnot;
import com.solvalio.pdf.annot.model.FormField;
import com.solvalio.pdf.annot.model.AlwaysSelectableAnnot;
import com.solvalio.pdf.annot.model.AnnotationModel;
import com.solvalio.pdf.annot.model.NonSelectableAnnot;
import com.solvalio.pdf.annot.AnnotListener;
import com.solvalio.pdf.annot.PageAnnotEntry;
import com.solvalio.pdf.annot.Annotation;
import com.solvalio.pdf.annot.SelectionListener;
import com.solvalio.pdf.ui.ContentPanel;
import com.solvalio.pdf.ui.PagePanel;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.logging.Logger;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * An implementation of the SelectionListener class that can be used for selecting annotations.
 */
public class AnnotSelection implements SelectionListener, MouseListener, KeyListener, ActionListener, 
	ContainerListener, MouseMotionListener {
	public static final boolean ENABLED = true;
	
	/**
	 * Registered annotation components in registration order; this order decides where new entries
	 * go in selectedAnnots and the order Tab walks.
	 */
	protected Vector<JComponent> components;
	/**
	 * Kept sorted by each entry's index in components by the insertion loops in addToSelection.
	 */
	protected Vector<Annotation> selectedAnnots;
	/**
	 * Newest selection first, because entries are inserted at index 0.
	 */
	protected Vector<AnnotComponent> recentlySelected;
	/**
	 * Widgets whose model is hidden or no-view; setAnnotsVisible shows or hides them all at once.
	 */
	protected Vector<Component> hiddenComponents;
	
	protected final String deselectAction = "DeselectAnnots";
	/**
	 * Action commands passed to registerKeyboardAction and compared in actionPerformed to choose
	 * the Tab direction.
	 */
	protected final String tabAction = "TabAnnots";
	protected final String shiftTabAction = "ShiftTabAnnots";
	
	protected ViewerPanel frame;
	private Vector<AnnotListener> listeners;
	/**
	 * Subset of listeners that are FieldListeners, filled alongside listeners in addListener.
	 */
	protected Vector<FieldListener> fieldListeners;
	/**
	 * Number of WidgetComponents in components; findNextTabAnnot subtracts it to see whether any
	 * non-widget component is left to tab to.
	 */
	protected int widgetCount = 0;
	
	/**
	 * Target from the latest setScrollTarget call; clearSelection un-targets it and drops it.
	 */
	private TargetField scrollTarget = null;
	
	
	public AnnotSelection(ViewerPanel frame) {
		selectedAnnots = new Vector<Annotation>();
		recentlySelected = new Vector<AnnotComponent>();
		components = new Vector<JComponent>();
		hiddenComponents = new Vector<Component>();
		listeners = new Vector<AnnotListener>();
		fieldListeners = new Vector<FieldListener>();
		
		this.frame = frame;
		
		// The content pane must be a ContentPanel or this cast throws; as its container listener,
		// this object hooks each PagePanel added later through componentAdded.
		ContentPanel cp = (ContentPanel)frame.getRootPane().getContentPane();
		cp.addKeyListener(this);
		cp.addContainerListener(this);
		
		// WHEN_FOCUSED means Tab and Shift+Tab only fire while the content pane itself has focus,
		// which is why mousePressed requests focus on it.
		cp.registerKeyboardAction(this, tabAction, KeyStroke.getKeyStroke (KeyEvent.VK_TAB, 0), JComponent.WHEN_FOCUSED);
		cp.registerKeyboardAction(this, shiftTabAction, KeyStroke.getKeyStroke (KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK), JComponent.WHEN_FOCUSED);
		//Disable traversal of keys since we now will use the TAB key to switch between annotations;
		cp.setFocusTraversalKeysEnabled(false);
	}
	
	/**
	 * Add a listener to get notified whenever annots are selected/deselected
	 */
	@Override
	public void addListener(AnnotListener listener) {
		// Vector allows duplicates, so adding the same listener twice makes it receive every event
		// twice.
		listeners.add(listener);
		if (listener instanceof FieldListener) {
			fieldListeners.add((FieldListener)listener);
		}
	}
	
	/**
	 * Select a single annotation
	 */
	@Override
	public void selectAnnot (Annotation a) {
		// Only AnnotComponent instances can be selected; null and other Annotation types are
		// ignored without notice.
		if (a == null || !(a instanceof AnnotComponent)) {
			return;
		}
		
		AnnotComponent fa = (AnnotComponent)a;
		// If the only selected annotation is a WidgetComponent, another WidgetComponent is not
		// added.
		if (selectedAnnots.size() == 1 && selectedAnnots.get(0) instanceof WidgetComponent && selectedAnnots.size() > 0 && fa instanceof WidgetComponent)
			return;
			
		if (!isSelectable(fa.getModel())) {
			return;
		}
		
		// Returning early keeps selectedAnnots free of duplicates and avoids a second
		// annotSelected notification.
		if (selectedAnnots.contains(fa))
			return;
			
		addToSelection(fa);
	}
	
	/**
	 * An AlwaysSelectableAnnot is selectable even if it is also a NonSelectableAnnot; models that
	 * are neither are selectable.
	 */
	protected boolean isSelectable (AnnotationModel annot) {
		if (annot instanceof AlwaysSelectableAnnot) {
			//Always select;
		} else if (annot instanceof NonSelectableAnnot) {
			return false;
		}
		
		return true;
	}
	
	protected void addToSelection (AnnotComponent fa) {
		AnnotationModel da = fa.getModel();
		// A kid whose model selects with its kids redirects to the parent's component through
		// selectAnnot, and the parent then pulls in all its kids below.
		if (da.getParentModel() != null && da.selectsWithKids()) {
			selectAnnot((Annotation)da.getParentModel().getComponent());
			return;
		}
		
		fa.setSelected(true);
		// Inserts before the first selected entry with a larger components index, else appends;
		// with components [A,B,C,D] and selection [B,D], adding C gives i=0 (2<1 no), i=1 (2<3
		// yes), so [B,C,D]. An unregistered component has index -1 and goes to the front.
		if (selectedAnnots.size() != 0) {
			for (int i = 0; i < selectedAnnots.size(); i++) {
				if (components.indexOf(fa) < components.indexOf(selectedAnnots.get(i))) {
					selectedAnnots.add(i, fa);
					break;
				} else if (i == selectedAnnots.size() - 1) {
					selectedAnnots.add(fa);
					break;
				}
			}
		} else {
			selectedAnnots.add(fa);
		}
		recentlySelected.add(0, fa);
		
		// Listeners hear about the parent before any of its kids.
		for (int i = 0; i < listeners.size(); i++)
		listeners.get(i).annotSelected(fa);
		
		// Kids are inserted and announced one by one without passing through isSelectable or the
		// widget check; kids with no component or already selected are skipped.
		if (da.getKids() != null && da.selectsWithKids()) {
			for (int i = 0; i < da.getKids().size(); i++) {				
				AnnotComponent r = (AnnotComponent)((AnnotationModel)da.getKids().get(i)).getComponent();
				if (r == null || isSelected(r)) {
					continue;
				}
				
				r.setSelected(true);
		
				if (selectedAnnots.size() != 0) {
					for (int k = 0; k < selectedAnnots.size(); k++) {
						if (components.indexOf(r) < components.indexOf(selectedAnnots.get(k))) {
							selectedAnnots.add(k, r);
							break;
						} else if (k == selectedAnnots.size() - 1) {
							selectedAnnots.add(r);
							break;
						}
					}
				} else {
					selectedAnnots.add(r);
				}
				recentlySelected.add(0, r);
				for (int k = 0; k < listeners.size(); k++)
				listeners.get(k).annotSelected(r);
			}
		}
	}
	
	/**
	 * Sets a scroll target, where the viewport is set to scroll to that component
	 * 
	 * @param sb the component to scroll to
	 */
	public void setScrollTarget (final TargetField sb) {
		// The field is set at once, but scrolling runs later on the event dispatch thread and
		// reads scrollTarget at that time rather than sb.
		scrollTarget = sb;
		SwingUtilities.invokeLater (new Runnable() {
			@Override
			public void run() {
				JComponent parent = (JComponent)scrollTarget.getParent();
				if (parent != null) {
					int tpIdx = -1;
					if (parent instanceof PagePanel) {
						// Page indexes are zero-based while frame page numbers are one-based: a
						// target on index 2 needs page number 3, so no jump happens if page 3 is
						// current.
						tpIdx = ((PagePanel)parent).getPage().getPageIndex(); 
					}
					
					if (tpIdx > -1) {
						if (frame.getCurrentPageNumber() - 1 != tpIdx) {
							frame.goToPage(tpIdx + 1);
						}
					} else {
						// For a parent that is not a PagePanel, the whole parent is scrolled into
						// view first when its visible rectangle misses the frame bounds.
						if (!parent.getVisibleRect().intersects(frame.getBounds())) {
							parent.scrollRectToVisible(new Rectangle(0, 0, parent.getWidth(), parent.getHeight()));
						}
					}
					
					// The target's bounds are in its parent's coordinates, so the parent scrolls
					// them into view.
					parent.scrollRectToVisible(scrollTarget.getBounds());
				}
			}
		});
	}
	
	@Override
	public void clearSelection() {
		// The scroll target is released even when nothing is selected.
		if (scrollTarget != null) {
			scrollTarget.setTargeted(false);
			scrollTarget = null;
		}
		if (selectedAnnots.size() > 0) {
			// The selection is copied before clearing so listeners get every deselected component
			// in one annotsDeselected call; an empty selection sends no call.
			Vector<Annotation> v = new Vector<Annotation>(selectedAnnots.size());
			for (int i = 0; i < selectedAnnots.size(); i++) {
				AnnotComponent fa = (AnnotComponent)selectedAnnots.get(i);
				fa.setSelected(false);
				v.add(fa);
			}
			selectedAnnots.clear();
			recentlySelected.clear();
			for (int i = 0; i < listeners.size(); i++)
			listeners.get(i).annotsDeselected(v);
		}
	}
	
	@Override
	public void deselectAnnot (Annotation a) {
		if (a == null || !(a instanceof AnnotComponent)) {
			return;
		}
		
		AnnotComponent fa = (AnnotComponent)a;
		AnnotationModel da = fa.getModel();
		// Deselection climbs to the parent first, and the parent's kids loop then deselects every
		// sibling as well, so one kid cannot stay deselected alone.
		if (da.getParentModel() != null) {
			deselectAnnot((Annotation)da.getParentModel().getComponent());
		}
		
		Vector<Annotation> v = new Vector<Annotation>();
		fa.setSelected(false);
		selectedAnnots.remove(fa);
		recentlySelected.remove(fa);
		v.add(fa);
		// Kids are removed from selectedAnnots and reported in v, which is sent to listeners even
		// if a was not selected.
		if (da.getKids() != null) {
			for (int i = 0; i < da.getKids().size(); i++) {
				AnnotComponent r = (AnnotComponent)((AnnotationModel)da.getKids().get(i)).getComponent();
				if (r != null) {
					r.setSelected(false);
					selectedAnnots.remove(r);
					v.add(r);
				}
			}
		}
		for (int i = 0; i < listeners.size(); i++)
		listeners.get(i).annotsDeselected(v);
	}
	
	/**
	 * Get all currently selected annotations
	 */
	@Override
	public Vector<Annotation> getSelectedAnnots() {
		// Returns the live vector, so callers that change it bypass the listener notifications.
		return selectedAnnots;
	}
	
	/**
	 * Returns only the form fields that are currently selected.
	 */
	public List<FormField> getSelectedFields() {
		List<FormField> lstFields = new ArrayList<FormField>();
		
		for (Annotation annot : selectedAnnots) {
			if (annot instanceof FormField) {
				lstFields.add((FormField)annot);
			}
		}
		
		return lstFields;
	}
	
	/**
	 * True if annot is already selected
	 */
	@Override
	public boolean isSelected(Annotation a) {
		return selectedAnnots.contains(a);
	}
	
	/**
	 * Select only this annotation
	 */
	@Override
	public void selectOnly(Annotation a) {
		// Listeners see the deselection even if selectAnnot then rejects a, which leaves the
		// selection empty.
		clearSelection();
		selectAnnot(a);
	}

	/**
	 * Set the current selection
	 */
	@Override
	public void setSelection(Annotation[] objs) {
		clearSelection();
		// Each element goes through selectAnnot, so rejected ones are skipped; a null array
		// throws.
		for (int i = 0; i < objs.length; i++)
			selectAnnot(objs[i]);
	}

	/**
	 * Clears the registered components and the selection
	 */
	public void reset() {
		// Clears components before the selection, and listeners are still told about the
		// deselection.
		components.clear();
		clearSelection();
		hiddenComponents.clear();
		widgetCount = 0;
	}
	
	/**
	 * Requires a non-empty selection, since get(0) throws otherwise; with selected indexes 1 and
	 * 4, forward gives 4 and backward gives 1.
	 */
	protected int getEdgeIndex (boolean forward) {
		int ip = components.indexOf(selectedAnnots.get(0));
		if (selectedAnnots.size() > 1) {
			for (int i = 1; i < selectedAnnots.size(); i++) {
				if (forward) {
					ip = Math.max(ip, components.indexOf(selectedAnnots.get(i)));
				} else {
					ip = Math.min(ip, components.indexOf(selectedAnnots.get(i)));
				}
			}
		}
		return ip;
	}
	
	protected Annotation findNextTabAnnot (boolean forward) {
		Annotation returnedAnnot = null;
		if (components.size() - widgetCount > 0) {
			// With no selection, or as many selected as there are non-widget components, the walk
			// starts at the first (forward) or last (backward) component and skips TargetFields.
			if (selectedAnnots.size() == 0 || 
					selectedAnnots.size() == components.size() - widgetCount) {
				int index2 = forward ? 0 : components.size() - 1;
				while (returnedAnnot == null || 
						returnedAnnot instanceof TargetField) {
					returnedAnnot = (Annotation)components.get(index2);
					if (forward) {
						index2++;
					} else {
						index2--;
					}
				}
			} else {
				// Otherwise it starts just past the selection's edge and wraps: with 5 components
				// and forward edge 4, index 5 becomes 0. The loop stops at the first component
				// that is not a TargetField or is already selected.
				int index = forward ? getEdgeIndex(forward) + 1 : getEdgeIndex(forward) - 1;
				if (forward && index >= components.size()) {
					index = 0;
				} else if (!forward && index < 0) {
					index = components.size() - 1;
				}
				while (returnedAnnot == null || 
						(returnedAnnot instanceof TargetField && !selectedAnnots.contains(returnedAnnot))) {
					returnedAnnot = (Annotation)components.get(index);
					if (forward) {
						index++;
						if (index >= components.size()) {
							index = 0; 
						}
					} else {
						index--;
						if (index < 0) {
							index = components.size() - 1; 
						}
					}
				}
			}
		}
		return returnedAnnot;
	}
	
	protected void registerComponent (JComponent comp) {
		// Accepts components that are neither TargetFields nor hidden or no-view annotations, and
		// accepts every WidgetComponent even when hidden; non-Annotation components get mouse
		// listeners but are not put in components.
		if ((!(comp instanceof TargetField) &&
				!(comp instanceof Annotation && (
						((Annotation)comp).getModel().isHidden() || 
						((Annotation)comp).getModel().isNoView()))) ||
						(comp instanceof WidgetComponent)) {
			comp.addMouseListener(this);
			comp.addMouseMotionListener(this);
			if (comp instanceof Annotation) {
				components.add(comp);
				if (((Annotation)comp).getModel() instanceof TextMarkupAnnot) {
					// Text markup components also get this key listener so Escape and the copy
					// shortcut work when they have focus.
					comp.addKeyListener(this);
				}
			}
			if (comp instanceof WidgetComponent) {
				widgetCount++;
				if (((Annotation)comp).getModel().isHidden() || 
						((Annotation)comp).getModel().isNoView()) {
					hiddenComponents.add(comp);
					// Hidden widgets are shown at once in design or show-hidden mode.
					if (FormModes.isDesignMode(frame) || 
							FormModes.isShowHiddenMode(frame)) {
						comp.setVisible(true);
					}
				}
			}
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(tabAction) || e.getActionCommand().equals(shiftTabAction)) { 
			// Tab walks forward and Shift+Tab backward; the frame does the focusing, given the
			// annotation's model.
			Annotation returnedAnnot = findNextTabAnnot(e.getActionCommand().equals(tabAction));
			if (returnedAnnot != null) {
				frame.focusAnnotation(returnedAnnot.getModel());
			}
		}
	}
	
	public void refreshComponents() {
		// Rebuilds the lists from the document's page entries, not from container events, and
		// attaches no listeners; the skip rule mirrors registerComponent but reads hidden and
		// no-view from the entry.
		components.clear();
		clearSelection();
		hiddenComponents.clear();
		widgetCount = 0;
		PdfDocument doc = frame.getDocument();
		if (doc == null) {
			return;
		}
			
		for (int i = 0; i < doc.getPageCount(); i++) {
			try {
				Vector<PageAnnotEntry> annots = doc.getPage(i).getAnnotEntries();
				if (annots != null) {
					for (int k = 0; k < annots.size(); k++) {								
						JComponent cmp = ((PageAnnotEntry)annots.get(k)).getComponent();
						if ((cmp instanceof TargetField || 
								annots.get(k).isHidden() || annots.get(k).isNoView()) &&
								!(cmp instanceof WidgetComponent)) {
							continue;
						}
						components.add (cmp);
						if (cmp instanceof WidgetComponent) {
							widgetCount++;
							if (((Annotation)cmp).getModel().isHidden() ||
									annots.get(k).isNoView()) {
								hiddenComponents.add(cmp);
							}
						}
					}
				}
			} catch (PDFException e) {
				// A PDFException on one page is logged and the loop moves on to the next page.
				Logger.log(e);
			}
		}		
	}
	
	//MouseListener implementation
	@Override
	public void mouseClicked(MouseEvent e) {
	}
	
	@Override
	public void mouseEntered(MouseEvent e) {
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
	}
	
	@Override
	public void mouseMoved(MouseEvent e) {
	}
	
	@Override
	public void mousePressed(MouseEvent e)
	{
		// A press on a page's background clears the selection.
		if (e.getSource() instanceof PagePanel) {
			clearSelection();
		} else if (e.getSource() instanceof Annotation) {
			Annotation a = (Annotation) e.getSource();
			
			// Focus moves to the content pane so the Tab and Escape bindings reach it; for
			// TargetFields this only happens in design mode.
			if (!(a instanceof TargetField) || FormModes.isDesignMode(frame)) {
				frame.getRootPane().getContentPane().requestFocus();
			}

			// Control or the menu shortcut key adds to the selection
			if (e.isControlDown() || (e.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
				// With Control or the menu shortcut key this only adds; it does not toggle,
				// because selectAnnot ignores an annotation that is already selected.
				selectAnnot(a);
			} else if (!selectedAnnots.contains(a)) {
				if (((AnnotationModel)a.getModel()).isGrouped()) {
					selectGroup(a);
				} else {
					selectOnly(a);
				}

				// Buttons that don't keep their selection, and TargetFields outside design mode,
				// are deselected right after a plain click, so listeners see a select then a
				// deselect.
				if (a instanceof ButtonComponent && !e.isPopupTrigger()
						&& !((ButtonComponent)a).keepsSelection()) {
					clearSelection();
				} else if (a instanceof TargetField && !FormModes.isDesignMode(frame)) {
					clearSelection();
				}
			} else if (selectedAnnots.contains(a) && 
					a instanceof ButtonComponent && !e.isPopupTrigger() && a instanceof ButtonComponent && !((ButtonComponent)a).keepsSelection()) {
				// Pressing an already-selected button that doesn't keep its selection also clears
				// it.
				clearSelection();
			}
		}
	}
	
	protected void selectGroup (Annotation a) {
		// Selects the parent first, then each of its kids; the model reached must have non-null
		// kids, or the size call throws.
		clearSelection();
		AnnotationModel da = (AnnotationModel)a.getModel();
		if (da.getParentModel() != null) {
			da = da.getParentModel();
		}

		selectAnnot((AnnotComponent)da.getComponent());
		for (int i = 0; i < da.getKids().size(); i++) {
			selectAnnot((AnnotComponent)((AnnotationModel)da.getKids().get(i)).getComponent());
		}
	}
	
	//--KeyListener Impl--//
	@Override
	public void keyReleased(KeyEvent e) {
	}
	
	@Override
	public void keyTyped(KeyEvent e) {
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			clearSelection();
		} else if (e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() && e.getKeyCode() == KeyEvent.VK_C) {
			try {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < selectedAnnots.size(); i++) {
					AnnotComponent img = (AnnotComponent)selectedAnnots.get(i);
					if (img.getModel() instanceof TextMarkupAnnot && img.getParent() instanceof PagePanel) {
						// Marked text is taken only from text markup annotations sitting on a
						// PagePanel and is joined in selection order with no separator.
						String t = ((TextMarkupAnnot)img.getModel()).getMarkedText(((PagePanel)img.getParent()).getPage());
						if (!ColorUtil.isEmpty((Object)t))
							sb.append(t);
					}
				}
				
				String sValue = sb.toString();
				
				// An empty result leaves the clipboard as it was.
				if (!ColorUtil.isEmpty((Object)sValue))
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(sValue), getClipboardOwner());
				
			} catch (PDFPermissionException e1) {
				DialogHelper.showException(frame, e1);
			}
	
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getModifiers() == 0) {
			// Skip if we have multi-selection
			if (getSelectedAnnots().size() == 1) {
				AnnotComponent comp = (AnnotComponent) selectedAnnots.get(0);
	
				// Targets and buttons are not activated by Enter
				if (comp instanceof TargetField || comp instanceof ButtonComponent) {
					return;
				} else {
					// Enter with no modifiers clicks a single selected component at its horizontal
					// centre, at y 0.
					comp.clickAt(comp.getWidth() / 2, 0);
				}
			}
		} else if (e.getKeyCode() == KeyEvent.VK_SPACE && getSelectedAnnots().size() == 1 && 
				getSelectedAnnots().get(0) instanceof ButtonComponent) {
			// We have a button field selected, trigger its action
			ButtonComponent bw = (ButtonComponent) getSelectedAnnots().get(0);
			
			// Trigger the field action
			bw.performAction(bw.getModel().getAction());
			
			// Consume the event to avoid default
			e.consume();
		}

	}

	private ClipboardOwner clipboardOwner;
	
	/**
	 * Created once on first use and reused for every copy; losing ownership does nothing.
	 */
	private ClipboardOwner getClipboardOwner() {
		if (clipboardOwner == null) {
			clipboardOwner = new ClipboardOwner() {
				@Override
				public void lostOwnership(Clipboard clipboard, Transferable contents) {
				}
			};
		}
		
		return clipboardOwner;
	}
	
	public void setAnnotsVisible(boolean visible) {
		// The first hidden component's visibility stands for all of them, so nothing changes if it
		// already matches, even if others differ.
		if (hiddenComponents.size() > 0 && visible != ((JComponent)hiddenComponents.get(0)).isVisible()) {
			for (int i = 0; i < hiddenComponents.size(); i++) {
				((JComponent)hiddenComponents.get(i)).setVisible(visible);
			}
		}
	}
	
	public Vector<Component> getHiddenComponents() {
		return hiddenComponents;
	}
	
	@Override
	public void componentAdded(ContainerEvent e) {
		// An AnnotComponent added to a PagePanel is registered; a newly added PagePanel gets this
		// as container and mouse listener, so its later annotations register and background
		// presses clear the selection.
		if (e.getContainer() instanceof PagePanel && e.getChild() instanceof AnnotComponent) {
			registerComponent((AnnotComponent)e.getChild());
		} else if (e.getChild() instanceof PagePanel) {
			((PagePanel)e.getChild()).addContainerListener(this);
			((PagePanel)e.getChild()).addMouseListener(this);
		}
	}
	
	@Override
	public void componentRemoved(ContainerEvent e) {
		if (e.getContainer() instanceof PagePanel && e.getChild() instanceof AnnotComponent) {
			AnnotComponent a = (AnnotComponent)e.getChild();
			// A removed annotation leaves every list without any listener notification, and
			// widgetCount drops for widgets.
			components.remove(a);
			selectedAnnots.remove(a);
			recentlySelected.remove(a);
			hiddenComponents.remove(a);
			if (a instanceof WidgetComponent) {
				widgetCount--;
			}
		} else if (e.getChild() instanceof PagePanel) {
			// Removing a page panel rebuilds everything through refreshComponents, which also
			// clears the selection and notifies listeners.
			refreshComponents();
		}
	}
	
	public boolean areAllSelectedVisible() {
		for (int i = 0; i < selectedAnnots.size(); i++) {
			// Returns true for an empty selection and false at the first model that
			// PermissionChecks does not permit.
			if (!PermissionChecks.isPermitted(selectedAnnots.get(i).getModel(), frame.getDocument())) {
				return false;
			}
		}
		return true;
	}

	public void deselectWidgets(boolean reverse) {
		// deselectAnnot can remove several entries (parent and kids), so the index is clamped to
		// the smaller size before stepping down: at size 5, i=4 removing 3 entries gives
		// min(4,2)-1 = 1.
		for (int i = selectedAnnots.size() - 1; i >= 0; i = Math.min(i, selectedAnnots.size()) - 1) {
			Annotation annot = selectedAnnots.get(i);
			// reverse true deselects only TargetFields; false deselects everything else.
			if (annot instanceof TargetField && reverse ||
					!(annot instanceof TargetField) && !reverse) {
				deselectAnnot(annot);
			}
		}
	}
}

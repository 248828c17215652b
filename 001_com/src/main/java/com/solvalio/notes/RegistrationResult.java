/*
 * Builds toolbar buttons and menu items on first request and wires all of them to one listener,
 * actionPerformed, which reads the viewer's current annotation selection and moves or resizes
 * those annotations. Alignment commands measure the union rectangle of the selection and move each
 * annotation to one of its edges or to its middle. Distribute commands hand the list to
 * distribute, and size commands copy the first annotation's width or height. Each command that
 * gets past the size check ends in refreshComponents, which places the selected components again
 * and marks the document modified. The viewer supplies the selection and performs each move.
 */
package com.solvalio.notes;

import com.solvalio.icons.AlignIcon2;
import com.solvalio.icons.AlignIcon3;
import com.solvalio.icons.DistributeIcon;
import com.solvalio.icons.PageLinesIcon;
import com.solvalio.logging.Logger;
import com.solvalio.notes.components.NotesAnnotationComponent;
import com.solvalio.notes.menu.CommandMenuItem;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.support.AnnotationComponent;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ThemeSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * The alignment tools of a viewer (its navigator panel): buttons for the window's alignment group
 * and items for its alignment menu that line up, spread out or size alike the annotations
 * selected in the viewer. Edges are those of the annotations' rectangles on the page; the first
 * selected annotation gives the size the others take.
 */
public class RegistrationResult implements ActionListener {

	/**
	 * Action commands set on the buttons and items; actionPerformed picks the operation by
	 * comparing the event's command against these, so a button and a menu item with the same
	 * command do the same thing.
	 */
	private static final String ALIGN_LEFT = "AlignLeft"; //$NON-NLS-1$
	private static final String ALIGN_CENTER = "AlignCenter"; //$NON-NLS-1$
	private static final String ALIGN_RIGHT = "AlignRight"; //$NON-NLS-1$
	private static final String ALIGN_TOP = "AlignTop"; //$NON-NLS-1$
	private static final String ALIGN_MIDDLE = "AlignMiddle"; //$NON-NLS-1$
	private static final String ALIGN_BOTTOM = "AlignBottom"; //$NON-NLS-1$
	private static final String DISTRIBUTE_HORIZONTALLY = "DistributeHorizontally"; //$NON-NLS-1$
	private static final String DISTRIBUTE_VERTICALLY = "DistributeVertically"; //$NON-NLS-1$
	private static final String DISTRIBUTE_BOTH = "DistributeBoth"; //$NON-NLS-1$
	private static final String SAME_WIDTH = "SameWidth"; //$NON-NLS-1$
	private static final String SAME_HEIGHT = "SameHeight"; //$NON-NLS-1$
	private static final String SAME_SIZE = "SameSize"; //$NON-NLS-1$
	/**
	 * Both page-centering commands start with "Center", which actionPerformed uses to let a single
	 * annotation through; ALIGN_CENTER starts with "Align" and still needs two, so renaming a
	 * command changes that threshold.
	 */
	private static final String CENTER_HORIZONTALLY = "CenterHorizontally"; //$NON-NLS-1$
	private static final String CENTER_VERTICALLY = "CenterVertically"; //$NON-NLS-1$

	/**
	 * Source of the selection, and the object that moves annotations, marks the document modified
	 * and repaints.
	 */
	private final NotesViewer viewer;

	/**
	 * Toolbar buttons, null until their getter first builds them; each getter then returns the
	 * same instance.
	 */
	private ToolbarButton alignLeftButton;
	private ToolbarButton alignCenterButton;
	private ToolbarButton alignRightButton;
	private ToolbarButton alignTopButton;
	private ToolbarButton alignMiddleButton;
	private ToolbarButton alignBottomButton;
	private ToolbarButton distributeHorizontallyButton;
	private ToolbarButton distributeVerticallyButton;
	private ToolbarButton sameWidthButton;
	private ToolbarButton sameHeightButton;
	private ToolbarButton sameSizeButton;

	/**
	 * Menu items, built on first request like the buttons; several share a command with a button.
	 */
	private JMenuItem alignLeftItem;
	private JMenuItem alignRightItem;
	private JMenuItem alignTopItem;
	private JMenuItem alignBottomItem;
	private JMenuItem alignCenterItem;
	private JMenuItem alignMiddleItem;
	private JMenuItem distributeHorizontalItem;
	private JMenuItem distributeVerticalItem;
	private JMenuItem spacingItem;
	private JMenuItem sizeItem;
	private JMenuItem matchWidthItem;

	public RegistrationResult(NotesViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * Ties a control to this listener under the given command; actionPerformed reads the command
	 * back from the event.
	 */
	private <T extends AbstractButton> T wire(T button, String command) {
		button.setActionCommand(command);
		button.addActionListener(this);
		return button;
	}

	/**
	 * The button shows only the icon, with the text as its tooltip.
	 */
	private ToolbarButton button(String text, Icon icon, String command) {
		ToolbarButton b = new ToolbarButton();
		b.setIcon(icon);
		b.setToolTipText(text);
		return wire(b, command);
	}

	/**
	 * Menu items carry the text as their label, with the icon beside it.
	 */
	private JMenuItem item(String text, Icon icon, String command) {
		return wire(new CommandMenuItem(text, icon), command);
	}

	/**
	 * Gives a label such as "Alignment - Left": the localized word for alignment, a dash, and the
	 * edge name the caller has already looked up.
	 */
	private static String align(String edge) {
		return Messages.bundle.getString("Alignment") + " - " + edge; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Unlike align, looks up the direction key itself, so "Horizontally" becomes the localized
	 * "Distribute - Horizontally".
	 */
	private static String distribute(String direction) {
		return Messages.bundle.getString("Distribute") + " - " + Messages.bundle.getString(direction); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Builds a new 16-pixel icon, scaled by the theme, on each call, so each control gets its own
	 * instance.
	 */
	private static Icon lines() {
		return new PageLinesIcon(ThemeSettings.scale(16));
	}

	/**
	 * The first call builds and wires the button; later calls return it unchanged. The other
	 * getters below follow the same pattern.
	 */
	public ToolbarButton getAlignLeftButton() {
		if (alignLeftButton == null) {
			alignLeftButton = button(align(Localizer.bundle.getString("Left")), lines(), ALIGN_LEFT); //$NON-NLS-1$
		}
		return alignLeftButton;
	}

	public ToolbarButton getAlignCenterButton() {
		if (alignCenterButton == null) {
			alignCenterButton = button(align(Messages.bundle.getString("Center")), lines(), ALIGN_CENTER); //$NON-NLS-1$
		}
		return alignCenterButton;
	}

	public ToolbarButton getAlignRightButton() {
		if (alignRightButton == null) {
			alignRightButton = button(align(Localizer.bundle.getString("Right")), lines(), ALIGN_RIGHT); //$NON-NLS-1$
		}
		return alignRightButton;
	}

	public ToolbarButton getAlignTopButton() {
		if (alignTopButton == null) {
			alignTopButton = button(align(Messages.bundle.getString("Top")), lines(), ALIGN_TOP); //$NON-NLS-1$
		}
		return alignTopButton;
	}

	public ToolbarButton getAlignMiddleButton() {
		if (alignMiddleButton == null) {
			alignMiddleButton = button(align(Messages.bundle.getString("Middle")), lines(), ALIGN_MIDDLE); //$NON-NLS-1$
		}
		return alignMiddleButton;
	}

	public ToolbarButton getAlignBottomButton() {
		if (alignBottomButton == null) {
			alignBottomButton = button(align(Messages.bundle.getString("Bottom")), lines(), ALIGN_BOTTOM); //$NON-NLS-1$
		}
		return alignBottomButton;
	}

	public ToolbarButton getDistributeHorizontallyButton() {
		if (distributeHorizontallyButton == null) {
			distributeHorizontallyButton = button(distribute("Horizontally"), new DistributeIcon(ThemeSettings.scale(16)), DISTRIBUTE_HORIZONTALLY); //$NON-NLS-1$
		}
		return distributeHorizontallyButton;
	}

	public ToolbarButton getDistributeVerticallyButton() {
		if (distributeVerticallyButton == null) {
			distributeVerticallyButton = button(distribute("Vertically"), new DistributeIcon(ThemeSettings.scale(16)), DISTRIBUTE_VERTICALLY); //$NON-NLS-1$
		}
		return distributeVerticallyButton;
	}

	public ToolbarButton getSameWidthButton() {
		if (sameWidthButton == null) {
			sameWidthButton = button(Messages.bundle.getString("AlignWidth"), new AlignIcon3(ThemeSettings.scale(16), true), SAME_WIDTH); //$NON-NLS-1$
		}
		return sameWidthButton;
	}

	public ToolbarButton getSameHeightButton() {
		if (sameHeightButton == null) {
			sameHeightButton = button(Messages.bundle.getString("AlignHeight"), new AlignIcon3(ThemeSettings.scale(16), false), SAME_HEIGHT); //$NON-NLS-1$
		}
		return sameHeightButton;
	}

	public ToolbarButton getSameSizeButton() {
		if (sameSizeButton == null) {
			sameSizeButton = button(Messages.bundle.getString("AlignBoth"), new AlignIcon2(ThemeSettings.scale(16)), SAME_SIZE); //$NON-NLS-1$
		}
		return sameSizeButton;
	}

	/**
	 * Menu items show the bare edge name, without the "Alignment - " prefix that the button
	 * tooltips have.
	 */
	public JMenuItem getAlignLeftItem() {
		if (alignLeftItem == null) {
			alignLeftItem = item(Localizer.bundle.getString("Left"), lines(), ALIGN_LEFT); //$NON-NLS-1$
		}
		return alignLeftItem;
	}

	public JMenuItem getAlignRightItem() {
		if (alignRightItem == null) {
			alignRightItem = item(Localizer.bundle.getString("Right"), lines(), ALIGN_RIGHT); //$NON-NLS-1$
		}
		return alignRightItem;
	}

	public JMenuItem getAlignTopItem() {
		if (alignTopItem == null) {
			alignTopItem = item(Messages.bundle.getString("Top"), lines(), ALIGN_TOP); //$NON-NLS-1$
		}
		return alignTopItem;
	}

	public JMenuItem getAlignBottomItem() {
		if (alignBottomItem == null) {
			alignBottomItem = item(Messages.bundle.getString("Bottom"), lines(), ALIGN_BOTTOM); //$NON-NLS-1$
		}
		return alignBottomItem;
	}

	public JMenuItem getAlignCenterItem() {
		if (alignCenterItem == null) {
			alignCenterItem = item(Messages.bundle.getString("Center"), lines(), ALIGN_CENTER); //$NON-NLS-1$
		}
		return alignCenterItem;
	}

	public JMenuItem getAlignMiddleItem() {
		if (alignMiddleItem == null) {
			alignMiddleItem = item(Messages.bundle.getString("Middle"), lines(), ALIGN_MIDDLE); //$NON-NLS-1$
		}
		return alignMiddleItem;
	}

	public JMenuItem getDistributeHorizontalItem() {
		if (distributeHorizontalItem == null) {
			distributeHorizontalItem = item(distribute("Horizontally"), new DistributeIcon(ThemeSettings.scale(16)), DISTRIBUTE_HORIZONTALLY); //$NON-NLS-1$
		}
		return distributeHorizontalItem;
	}

	public JMenuItem getDistributeVerticalItem() {
		if (distributeVerticalItem == null) {
			distributeVerticalItem = item(distribute("Vertically"), new DistributeIcon(ThemeSettings.scale(16)), DISTRIBUTE_VERTICALLY); //$NON-NLS-1$
		}
		return distributeVerticalItem;
	}

	/**
	 * Spreads the selection out evenly in both directions.
	 */
	public JMenuItem getSpacingItem() {
		if (spacingItem == null) {
			spacingItem = item(Messages.bundle.getString("Distribute"), new DistributeIcon(ThemeSettings.scale(16)), DISTRIBUTE_BOTH); //$NON-NLS-1$
		}
		return spacingItem;
	}

	/**
	 * Gives the selection the width and height of the first selected annotation.
	 */
	public JMenuItem getSizeItem() {
		// Uses the same command as getSameSizeButton, so both controls run the same resize.
		if (sizeItem == null) {
			sizeItem = item(Messages.bundle.getString("AlignBoth"), new AlignIcon2(ThemeSettings.scale(16)), SAME_SIZE); //$NON-NLS-1$
		}
		return sizeItem;
	}

	/**
	 * Gives the selection the width of the first selected annotation.
	 */
	public JMenuItem getMatchWidthItem() {
		if (matchWidthItem == null) {
			matchWidthItem = item(Messages.bundle.getString("AlignWidth"), new AlignIcon3(ThemeSettings.scale(16), true), SAME_WIDTH); //$NON-NLS-1$
		}
		return matchWidthItem;
	}

	/**
	 * The selected annotations, in the order they were selected.
	 */
	private List<Annotation> getSelectedAnnotations() {
		// The list stays empty unless the selection is an AnnotationSelection. Entries that are
		// not annotation components, or whose annotation is null, are skipped, so actionPerformed
		// works only on real annotations.
		List<Annotation> annotations = new ArrayList<Annotation>();
		if (viewer.getSelection() instanceof AnnotationSelection) {
			for (Object o : ((AnnotationSelection) viewer.getSelection()).getSelected()) {
				if (o instanceof AnnotationComponent && ((AnnotationComponent) o).getAnnotation() != null) {
					annotations.add(((AnnotationComponent) o).getAnnotation());
				}
			}
		}
		return annotations;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		List<Annotation> annotations = getSelectedAnnotations();
		// Centering in the page needs one annotation, aligning two, spreading out three.
		if (annotations.size() < (command.startsWith("Center") ? 1 : 2)) { //$NON-NLS-1$
			// A selection that is too small leaves everything untouched, including the refresh and
			// the modified flag.
			return;
		}

		// The first selected annotation's bounds are read before anything moves; the size commands
		// copy its width and height.
		Rectangle2D first = annotations.get(0).getBounds();
		// The union rectangle of the selection starts from extreme values, so the first annotation
		// sets each edge. Rectangles spanning x 100-150 and 200-300 give left 100 and right 300.
		double left = Double.MAX_VALUE, top = Double.MAX_VALUE;
		double right = -Double.MAX_VALUE, bottom = -Double.MAX_VALUE;
		for (Annotation a : annotations) {
			Rectangle2D r = a.getBounds();
			left = Math.min(left, r.getMinX());
			top = Math.min(top, r.getMinY());
			right = Math.max(right, r.getMaxX());
			bottom = Math.max(bottom, r.getMaxY());
		}

		// DISTRIBUTE_BOTH runs the horizontal pass and then the vertical one. In the loop below no
		// branch matches a distribute command, so x and y stay as read and nothing more moves.
		if (DISTRIBUTE_HORIZONTALLY.equals(command) || DISTRIBUTE_BOTH.equals(command)) {
			distribute(annotations, true);
		}
		if (DISTRIBUTE_VERTICALLY.equals(command) || DISTRIBUTE_BOTH.equals(command)) {
			distribute(annotations, false);
		}

		// Each annotation's bounds are read again here, after any distribution.
		for (Annotation a : annotations) {
			Rectangle2D r = a.getBounds();
			double x = r.getX();
			double y = r.getY();
			if (ALIGN_LEFT.equals(command)) {
				x = left;
			} else if (ALIGN_RIGHT.equals(command)) {
				// Right edges meet the union's right edge: with right 300 and width 50, x becomes
				// 250.
				x = right - r.getWidth();
			} else if (ALIGN_CENTER.equals(command)) {
				// Centres each annotation on the union's middle: left 100, right 300 and width 50
				// give x = (400 - 50) / 2 = 175, so the centre lands at 200.
				x = (left + right - r.getWidth()) / 2;
			} else if (ALIGN_TOP.equals(command)) {
				y = top;
			} else if (ALIGN_BOTTOM.equals(command)) {
				y = bottom - r.getHeight();
			} else if (ALIGN_MIDDLE.equals(command)) {
				y = (top + bottom - r.getHeight()) / 2;
			} else if (CENTER_HORIZONTALLY.equals(command)) {
				// Places the annotation midway across a span from 0 to the page box's width: a
				// 612-wide box and a 100-wide annotation give x = 256.
				x = (a.getPageBox().getWidth() - r.getWidth()) / 2;
			} else if (CENTER_VERTICALLY.equals(command)) {
				y = (a.getPageBox().getHeight() - r.getHeight()) / 2;
			} else if (SAME_WIDTH.equals(command) || SAME_SIZE.equals(command) || SAME_HEIGHT.equals(command)) {
				// Size commands keep the position and change only what the command names:
				// SAME_WIDTH takes the first annotation's width and keeps the annotation's own
				// height, SAME_HEIGHT does the reverse, and SAME_SIZE takes both. With a first
				// annotation of 40 by 20, a 10 by 10 annotation becomes 40 by 10 under SAME_WIDTH.
				double w = SAME_HEIGHT.equals(command) ? r.getWidth() : first.getWidth();
				double h = SAME_WIDTH.equals(command) ? r.getHeight() : first.getHeight();
				a.setBounds(x, y, w, h);
				// setBounds has already resized the annotation in place, so the move below is
				// skipped.
				continue;
			}
			// Only annotations whose position changed are moved, so an annotation already on the
			// target edge is left alone.
			if (x != r.getX() || y != r.getY()) {
				viewer.moveAnnotation(a, x, y);
			}
		}

		// Runs after every command that got past the size check, even when nothing moved.
		refreshComponents();
	}

	/**
	 * Spreads the annotations out so that the gaps between them are equal, keeping the first and
	 * the last in place along the direction.
	 */
	private void distribute(List<Annotation> annotations, boolean horizontally) {
		// Two annotations have only one gap, so fewer than three leave the layout as it is, even
		// though the distribute commands passed the two-annotation check in actionPerformed.
		if (annotations.size() < 3) {
			return;
		}
		List<Annotation> sorted = new ArrayList<Annotation>(annotations);
		// Sorts by leading edge along the direction, not by selection order; List.sort is stable,
		// so annotations with equal edges keep their selection order.
		sorted.sort(Comparator.comparingDouble(a -> horizontally ? a.getBounds().getMinX() : a.getBounds().getMinY()));

		Rectangle2D firstBounds = sorted.get(0).getBounds();
		Rectangle2D lastBounds = sorted.get(sorted.size() - 1).getBounds();
		double start = horizontally ? firstBounds.getMinX() : firstBounds.getMinY();
		// The span runs from the leading edge of the first sorted annotation to the trailing edge
		// of the last.
		double end = horizontally ? lastBounds.getMaxX() : lastBounds.getMaxY();
		double total = 0;
		for (Annotation a : sorted) {
			total += horizontally ? a.getBounds().getWidth() : a.getBounds().getHeight();
		}
		// The space left after all sizes is shared among n - 1 gaps. Widths 20, 30 and 50 over a
		// span from 0 to 200 give a gap of (200 - 0 - 100) / 2 = 50, placing the annotations at 0,
		// 70 and 150. When the sizes exceed the span, the gap is negative and the annotations
		// overlap evenly.
		double gap = (end - start - total) / (sorted.size() - 1);

		double pos = start;
		// Every sorted annotation, the first included, is moved; only the coordinate along the
		// direction changes.
		for (Annotation a : sorted) {
			Rectangle2D r = a.getBounds();
			if (horizontally) {
				viewer.moveAnnotation(a, pos, r.getY());
				pos += r.getWidth() + gap;
			} else {
				viewer.moveAnnotation(a, r.getX(), pos);
				pos += r.getHeight() + gap;
			}
		}
	}

	/**
	 * Puts the components of the selected annotations on their annotations' new rectangles: each
	 * annotation's appearance follows its rectangle, as a dragged comment's does, the comment
	 * layer of its page places the components again and the page is drawn anew; the document is
	 * changed.
	 */
	private void refreshComponents() {
		// Nothing is refreshed or marked modified unless the selection is an AnnotationSelection,
		// but the viewer is repainted either way.
		if (viewer.getSelection() instanceof AnnotationSelection) {
			for (Object o : ((AnnotationSelection) viewer.getSelection()).getSelected()) {
				// Only NotesAnnotationComponent entries are refreshed; other selected objects are
				// skipped.
				if (o instanceof NotesAnnotationComponent) {
					try {
						((NotesAnnotationComponent) o).getAnnotation().updateAppearance();
					} catch (PDFException e) {
						// A failed appearance update is logged, and the component is still placed
						// again.
						Logger.log(e);
					}
					java.awt.Container page = ((NotesAnnotationComponent) o).getParent();
					// The page is laid out again and refreshed only when the component sits
					// directly on a PageView that has an annotation layer.
					if (page instanceof PageView && AnnotationLayer.of((PageView) page) != null) {
						AnnotationLayer.of((PageView) page).place();
						((PageView) page).refreshAnnotations();
					}
				}
			}
			viewer.setModified(true);
		}
		viewer.repaint();
	}
}

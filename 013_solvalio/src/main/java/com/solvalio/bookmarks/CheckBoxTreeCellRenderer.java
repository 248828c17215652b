/*
 * Wraps another tree cell renderer in a horizontal panel that can place a check box before the
 * delegate's component. When check boxes are shown, an annotation row is checked if its latest
 * "Marked" state entry is Marked, and a group row follows its head annotation's mark. The box is
 * enabled only when the viewer's document allows annotation editing. The delegate's border moves
 * onto the panel, and tool tips, highlighting and cell fonts are forwarded to the delegate.
 */
package com.solvalio.bookmarks;

import com.solvalio.pdf.annotation.freetext.Annotation;
import com.solvalio.pdf.annotation.freetext.MarkedValue;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.ViewerUtils;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class CheckBoxTreeCellRenderer extends JPanel implements TreeCellRenderer {

	private JCheckBox checkBox = null;
	/**
	 * An untouched box, used only to measure the natural check-box width.
	 */
	private JCheckBox plainCheckBox;
	private boolean showCheckBoxes = false;
	private PdfViewerPanel document;
	protected TreeCellRenderer delegate;

	public CheckBoxTreeCellRenderer(TreeCellRenderer delegate) {
		plainCheckBox = new JCheckBox();
		checkBox = createCheckBox();
		checkBox.setOpaque(false);
		checkBox.setAlignmentY(0);
		setBorder(new EmptyBorder(1, 1, 1, 1));
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

		this.delegate = delegate;

		// The overrides below make these setters do nothing, so these calls, and any later ones,
		// leave the panel's and box's font and colours unchanged.
		setFont(null);
		setBackground(null);
		setForeground(null);
		
	}

	public void setBackground(Color col) {
	}

	public void setFont(Font australia) {
	}

	public void setForeground(Color jks) {
	}

	private JCheckBox createCheckBox() {
		JCheckBox box = new JCheckBox() {
			public void setBackground(Color col) {
			}

			public void setFont(Font australia) {
			}

			public void setForeground(Color jks) {
			}
		};

		box.setFont(null);
		box.setBackground(null);
		box.setForeground(null);
		return box;
	}
	
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf,
			int row, boolean hasFocus) {

		// Uses the plain box's width with a height of 0, so the check box never makes a row taller
		// than the delegate's component.
		checkBox.setPreferredSize(new Dimension(plainCheckBox.getPreferredSize().width, 0));
		applyComponentOrientation(tree.getComponentOrientation());

		if (showCheckBoxes) {
			if (((DefaultMutableTreeNode) value).getUserObject() instanceof Annotation) {

				// Checked only when a history exists and its last entry's state equals "Marked".
				Vector history = ((Annotation) ((DefaultMutableTreeNode) value).getUserObject()).getStateHistory("Marked");
				if (history != null
						&& ColorUtil.isEqual("Marked", ((MarkedValue) history.get(history.size() - 1)).getState())) {
					checkBox.setSelected(true);
				} else {
					checkBox.setSelected(false);
				}
			} else {

				if (((DefaultMutableTreeNode) value).getUserObject() instanceof AnnotationGroup) {
					AnnotationGroup group = ((AnnotationGroup) ((DefaultMutableTreeNode) value).getUserObject());
					checkBox.setSelected(group.getAnnotation().isMarked());
				}
			}

			// setDocument must have been called before rendering with check boxes shown, because
			// the document is read here.
			checkBox.setEnabled(ViewerUtils.canEditAnnotations(document.getDocument()));
		}

		if (delegate != null) {
			JComponent comp = (JComponent) delegate.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row,
					hasFocus);

			// The border moves to the panel so that it surrounds the check box and the label
			// together.
			setBorder(comp.getBorder());
			comp.setBorder(BorderFactory.createEmptyBorder());

			boolean noCheckBoxes = false;
			// Replies never get a check box.
			if (((DefaultMutableTreeNode) value).getUserObject() instanceof Annotation
					&& ((Annotation) ((DefaultMutableTreeNode) value).getUserObject()).isReply()) {
				noCheckBoxes = true;
			}

			// Adding a component that is already a child moves it to the end, so re-adding the
			// delegate's component each call keeps the order box, then label; removing an absent
			// box does nothing.
			if (showCheckBoxes && (((DefaultMutableTreeNode) value).getUserObject() instanceof Annotation || ((DefaultMutableTreeNode) value).getUserObject() instanceof AnnotationGroup)
					&& !noCheckBoxes) {
				add(checkBox);
			} else {
				remove(checkBox);
			}

			add(comp);
		}

		setOpaque(false);
		setBackground(new Color(0, 0, 0, 0));
		return this;
	}

	/**
	 * Need this to make tool tips work
	 */
	public String getToolTipText(MouseEvent mouseEvent) {
		if (delegate instanceof JComponent) {
			Point p = mouseEvent.getPoint();
			// The point is shifted left by the box width into the delegate component's
			// coordinates, and the new event names the delegate as its source; if the delegate has
			// no tip, the panel's own tip is used.
			p.translate(-checkBox.getWidth(), 0);
			MouseEvent me = new MouseEvent((JComponent) delegate, mouseEvent.getID(), mouseEvent.getWhen(),
					mouseEvent.getModifiers(), p.x, p.y, mouseEvent.getClickCount(), mouseEvent.isPopupTrigger());

			String tip = ((JComponent) delegate).getToolTipText(me);
			if (tip != null) {
				return tip;
			}

		}

		return super.getToolTipText(mouseEvent);
	}

	public void setShowCheckBoxes(boolean showChkBoxes) {
		showCheckBoxes = showChkBoxes;
	}

	// Sets the viewer whose document decides whether the check boxes are enabled
	public void setDocument(PdfViewerPanel aDoc) {
		document = aDoc;
	}

	public void setHighlighted(boolean highlighted) {
		// Forwarded only to TreeCellRendererBase delegates; with any other delegate this does
		// nothing and getCellFont returns null.
		if (delegate instanceof TreeCellRendererBase) {
			((TreeCellRendererBase) delegate).setHighlighted(highlighted);
		}
	}

	public Font getCellFont(boolean highlighted) {
		if (delegate instanceof TreeCellRendererBase) {
			return ((TreeCellRendererBase) delegate).getCellFont(highlighted);
		}

		return null;
	}
}

package com.solvalio.pdf.comments.tree;

import com.solvalio.viewer.comments.groups.AnnotationGroup;
import com.solvalio.viewer.FontSizes;
import com.solvalio.viewer.icons.AcceptedIcon;
import com.solvalio.viewer.icons.AreaMeasureIcon;
import com.solvalio.viewer.icons.ArrowIcon;
import com.solvalio.viewer.icons.CalloutIcon;
import com.solvalio.viewer.icons.CancelledIcon;
import com.solvalio.viewer.icons.CaretIcon;
import com.solvalio.viewer.icons.CircleIcon;
import com.solvalio.viewer.icons.CloudPolygonIcon;
import com.solvalio.viewer.icons.CompletedIcon;
import com.solvalio.viewer.icons.DistanceMeasureIcon;
import com.solvalio.viewer.icons.FileAttachmentIcon;
import com.solvalio.viewer.icons.FreeTextIcon;
import com.solvalio.viewer.icons.FreehandHighlightIcon;
import com.solvalio.viewer.icons.GroupIcon;
import com.solvalio.viewer.icons.HighlightIcon;
import com.solvalio.viewer.icons.InkIcon;
import com.solvalio.viewer.icons.LineIcon;
import com.solvalio.viewer.icons.NoteIcon;
import com.solvalio.viewer.icons.PerimeterMeasureIcon;
import com.solvalio.viewer.icons.PolygonIcon;
import com.solvalio.viewer.icons.PolylineIcon;
import com.solvalio.viewer.icons.RejectedIcon;
import com.solvalio.viewer.icons.ReplaceTextIcon;
import com.solvalio.viewer.icons.SignatureInkIcon;
import com.solvalio.viewer.icons.SoundIcon;
import com.solvalio.viewer.icons.SquareIcon;
import com.solvalio.viewer.icons.SquigglyIcon;
import com.solvalio.viewer.icons.StampIcon;
import com.solvalio.viewer.icons.StrikeOutIcon;
import com.solvalio.viewer.icons.TypewriterIcon;
import com.solvalio.viewer.icons.UnderlineIcon;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.util.ScreenScale;
import com.solvalio.pdf.annotations.model.ReviewStateModel;
import com.solvalio.pdf.annotations.model.AnnotationModel;
import com.solvalio.pdf.annotations.model.StampModel;
import com.solvalio.pdf.annotations.model.LineModel;
import com.solvalio.pdf.annotations.ArrowAnnotation;
import com.solvalio.pdf.annotations.CaretAnnotation;
import com.solvalio.pdf.annotations.FileAttachmentAnnotation;
import com.solvalio.pdf.annotations.FreeTextAnnotation;
import com.solvalio.pdf.annotations.InkAnnotation;
import com.solvalio.pdf.annotations.DrawingAnnotation;
import com.solvalio.pdf.annotations.NoteAnnotation;
import com.solvalio.pdf.annotations.PolygonAnnotation;
import com.solvalio.pdf.annotations.PolylineAnnotation;
import com.solvalio.pdf.annotations.SignatureInkAnnotation;
import com.solvalio.pdf.annotations.SoundAnnotation;
import com.solvalio.pdf.annotations.StampAnnotation;
import com.solvalio.pdf.annotations.TextMarkupAnnotation;
import com.solvalio.pdf.annotations.CircleAnnotation;
import com.solvalio.pdf.annotations.LineAnnotation;
import com.solvalio.pdf.annotations.SquareAnnotation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import sun.swing.DefaultLookup;

/**
 * Renders each row of the comment tree. Page nodes (Integer user objects) are drawn by the group
 * renderer, annotation and group nodes by the row renderer, and any other node by this label
 * itself. One instance serves every cell, so each call must set all of the state it depends on.
 */
public class CommentTreeCellRenderer extends JLabel implements TreeCellRenderer {

	// The tree whose cell is currently being rendered.
	private JTree tree;

	/**
	 * Is the value currently selected.
	 */
	protected boolean selected;

	/**
	 * True if the node being rendered has focus.
	 */
	protected boolean hasFocus;

	/**
	 * True if the focus indicator should be drawn as a dashed rectangle.
	 */
	private boolean drawDashedFocusIndicator;

	/**
	 * Background color the dashed focus color was last derived from.
	 */
	private Color lastDashedBackground;

	/**
	 * Color to draw the focus indicator in, determined from the background
	 * color.
	 */
	private Color invertedDashedColor;

	/**
	 * Icon used to show non-leaf nodes that aren't expanded.
	 */
	protected transient Icon closedIcon;

	/**
	 * Icon used to show leaf nodes.
	 */
	protected transient Icon leafIcon;

	/**
	 * Icon used to show non-leaf nodes that are expanded.
	 */
	protected transient Icon openIcon;

	/**
	 * Color to use for the foreground for selected nodes.
	 */
	protected Color selectionForeground;

	/**
	 * Color to use for the foreground for non-selected nodes.
	 */
	protected Color textForeground;

	/**
	 * Color to use for the background when a node is selected.
	 */
	protected Color selectionBackground;

	/**
	 * Color to use for the background when the node isn't selected.
	 */
	protected Color textBackground;

	/**
	 * Color to use for the focus indicator when the node has focus.
	 */
	protected Color selectionBorderColor;
	
	private boolean dropTarget;

	/**
	 * Whether or not to fill the background.
	 */
	private boolean fillBackground = true;

	/**
	 * Should focus be drawn around the icon.
	 */
	private boolean drawsFocusBorderAroundIcon;

	/**
	 * These two components are shared by every cell of their kind. configureRow and the page
	 * branch overwrite their fields on each call, so nothing from a previous cell should be relied
	 * on.
	 */
	private GroupNodeRenderer groupRenderer;
	private CommentRowRenderer rowRenderer;
	private int iconSize = 16;
	/**
	 * Maps a review state name to its icon. It is rebuilt whenever the icon size changes.
	 */
	private Hashtable<String, Icon> reviewIcons = new Hashtable<String, Icon>();

	/**
	 * Creates the renderer, reading its icons, colors and margins from the
	 * look and feel.
	 */
	public CommentTreeCellRenderer() {
		// Set the icons. Uses Tree.leafIcon, Tree.closedIcon, Tree.openIcon.
		setLeafIcon(DefaultLookup.getIcon(this, ui, "Tree.leafIcon"));
		setClosedIcon(DefaultLookup.getIcon(this, ui, "Tree.closedIcon"));
		setOpenIcon(DefaultLookup.getIcon(this, ui, "Tree.openIcon"));

		// Set the colors.
		setSelectionForeground(DefaultLookup.getColor(this, ui, "Tree.selectionForeground"));
		setTextForeground(DefaultLookup.getColor(this, ui, "Tree.textForeground"));
		setSelectionBackground(DefaultLookup.getColor(this, ui, "Tree.selectionBackground"));
		setTextBackground(DefaultLookup.getColor(this, ui, "Tree.textBackground"));
		setSelectionBorderColor(DefaultLookup.getColor(this, ui, "Tree.selectionBorderColor"));

		// These look-and-feel flags are read once here. A later look-and-feel change does not
		// update them on this instance.
		drawsFocusBorderAroundIcon = DefaultLookup.getBoolean(this, ui, "Tree.drawsFocusBorderAroundIcon",
				false);
		drawDashedFocusIndicator = DefaultLookup.getBoolean(this, ui, "Tree.drawDashedFocusIndicator", false);
		fillBackground = DefaultLookup.getBoolean(this, ui, "Tree.rendererFillBackground", true);
		// When the look and feel gives no margins, the label keeps its current border.
		Insets margins = DefaultLookup.getInsets(this, ui, "Tree.rendererMargins");
		if (margins != null) {
			setBorder(new EmptyBorder(margins.top, margins.left, margins.bottom, margins.right));
		}

		setName("Tree.cellRenderer");
		
		groupRenderer = new GroupNodeRenderer();
		rowRenderer = new CommentRowRenderer();
		
		// iconSize is already 16 at this point because field initializers run before the
		// constructor body.
		initStatusIcons();
	}
	
	CommentRowRenderer getRowRenderer() {
		return rowRenderer;
	}
	
	GroupNodeRenderer getGroupRenderer() {
		return groupRenderer;
	}

	/**
	 * Returns the default icon, for the current laf, that is used to
	 * represent non-leaf nodes that are expanded.
	 */
	public Icon getDefaultOpenIcon() {
		return DefaultLookup.getIcon(this, ui, "Tree.openIcon");
	}

	/**
	 * Returns the default icon, for the current laf, that is used to
	 * represent non-leaf nodes that are not expanded.
	 */
	public Icon getDefaultClosedIcon() {
		return DefaultLookup.getIcon(this, ui, "Tree.closedIcon");
	}

	/**
	 * Returns the default icon, for the current laf, that is used to
	 * represent leaf nodes.
	 */
	public Icon getDefaultLeafIcon() {
		return DefaultLookup.getIcon(this, ui, "Tree.leafIcon");
	}

	/**
	 * Sets the icon used to represent non-leaf nodes that are expanded.
	 */
	public void setOpenIcon(Icon newIcon) {
		openIcon = newIcon;
	}

	/**
	 * Returns the icon used to represent non-leaf nodes that are expanded.
	 */
	public Icon getOpenIcon() {
		return openIcon;
	}

	/**
	 * Sets the icon used to represent non-leaf nodes that are not expanded.
	 */
	public void setClosedIcon(Icon newIcon) {
		closedIcon = newIcon;
	}

	/**
	 * Returns the icon used to represent non-leaf nodes that are not
	 * expanded.
	 */
	public Icon getClosedIcon() {
		return closedIcon;
	}

	/**
	 * Sets the icon used to represent leaf nodes.
	 */
	public void setLeafIcon(Icon newIcon) {
		leafIcon = newIcon;
	}

	/**
	 * Returns the icon used to represent leaf nodes.
	 */
	public Icon getLeafIcon() {
		return leafIcon;
	}

	/**
	 * Sets the color to use for the text.
	 */
	public void setSelectionForeground(Color color) {
		selectionForeground = color;
	}

	/**
	 * Returns the color the text is drawn with when the node is selected.
	 */
	public Color getSelectionForeground() {
		return selectionForeground;
	}

	/**
	 * Sets the color to use for the text.
	 */
	public void setTextForeground(Color color) {
		textForeground = color;
	}

	/**
	 * Returns the color the text is drawn with when the node is not
	 * selected.
	 */
	public Color getTextForeground() {
		return textForeground;
	}

	/**
	 * Sets the color to use for the background if node is selected.
	 */
	public void setSelectionBackground(Color color) {
		selectionBackground = color;
	}

	/**
	 * Returns the color to use for the background if node is selected.
	 */
	public Color getSelectionBackground() {
		return selectionBackground;
	}

	/**
	 * Sets the background color to be used for non selected nodes.
	 */
	public void setTextBackground(Color color) {
		textBackground = color;
	}

	/**
	 * Returns the background color to be used for non selected nodes.
	 */
	public Color getTextBackground() {
		return textBackground;
	}

	/**
	 * Sets the color to use for the border.
	 */
	public void setSelectionBorderColor(Color color) {
		selectionBorderColor = color;
	}

	/**
	 * Returns the color the border is drawn.
	 */
	public Color getSelectionBorderColor() {
		return selectionBorderColor;
	}

	/**
	 * Subclassed to map <code>FontUIResource</code>s to null. If
	 * <code>font</code> is null, or a <code>FontUIResource</code>, this has
	 * the effect of letting the font of the JTree show through. On the
	 * other hand, if <code>font</code> is non-null, and not a
	 * <code>FontUIResource</code>, the font becomes <code>font</code>.
	 */
	public void setFont(Font font) {
		if (font instanceof FontUIResource)
			font = null;
		super.setFont(font);
	}

	/**
	 * Gets the font of this component.
	 * 
	 * @return this component's font; if a font has not been set for this
	 *         component, the font of the tree is returned
	 */
	public Font getFont() {
		Font font = super.getFont();
		// Before the first cell is rendered, tree is null, so this can still return null.
		if (font == null && tree != null) {
			font = tree.getFont();
		}
		return font;
	}

	/**
	 * Subclassed to map <code>ColorUIResource</code>s to null.
	 */
	public void setBackground(Color color) {
		if (color instanceof ColorUIResource)
			color = null;
		super.setBackground(color);
	}

	/**
	 * Configures the renderer based on the passed in components.
	 * 
	 * @param tree
	 *            the JTree
	 * @param value
	 *            the value to be rendered
	 * @param selected
	 *            whether the node is selected
	 * @param expanded
	 *            whether the node is expanded
	 * @param leaf
	 *            whether the node is a leaf node
	 * @param row
	 *            the row index of the node being rendered
	 * @param focused
	 *            whether the node has the focus
	 * @return the component used to render the value
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean focused) {
		// This text is used only by the fallback path below. Page and annotation rows build their
		// own text.
		String stringValue = tree.convertValueToText(value, selected, expanded, leaf, row, focused);
		this.tree = tree;
		this.hasFocus = focused;
		
		// Every value in the tree must be a DefaultMutableTreeNode, or this cast throws
		// ClassCastException.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		
		// An Integer user object marks a page node. The count is the number of direct children,
		// e.g. 3 comments under page 2 show "(3)".
		if (node.getUserObject() instanceof Integer) {
			groupRenderer.getPageLabel().setText(Messages.bundle.getString("PageCommentTree") + " " + ((Integer)node.getUserObject()).toString());
			groupRenderer.getCountLabel().setText("(" + Integer.toString(node.getChildCount()) + ")");
			groupRenderer.setExpanded(expanded);
			return groupRenderer;
		}
		
		if (node.getUserObject() instanceof AnnotationModel || node.getUserObject() instanceof AnnotationGroup) {
			// A focused row is highlighted even when it is not selected.
			configureRow(rowRenderer, node, selected || focused, expanded);
			return rowRenderer;
		}
		

		setText(stringValue);
		Color fg = null;

		setFont(tree.getFont());

		Icon icon = null;
		dropTarget = false;
		JTree.DropLocation dropLocation = tree.getDropLocation();

		// A child index of -1 means the drop lands on this row's path itself rather than between
		// children.
		if (dropLocation != null && dropLocation.getChildIndex() == -1 &&
				tree.getRowForPath(dropLocation.getPath()) == row) {

			Color col = DefaultLookup.getColor(this, ui, "Tree.dropCellForeground");
			if (col != null) {
				fg = col;
			}
			else {
				fg = getSelectionForeground();
			}

			dropTarget = true;
		}
		else if (selected) {
			fg = getSelectionForeground();
		}
		else {
			fg = getTextForeground();
		}

		if (leaf) {
			icon = getLeafIcon();
		}
		else if (expanded) {
			icon = getOpenIcon();
		}
		else {
			icon = getClosedIcon();
		}

		// If the look and feel gives no disabled icon, the normal icon is used as the disabled
		// icon.
		if (!tree.isEnabled()) {
			setEnabled(false);
			Icon disabledIcon = UIManager.getLookAndFeel().getDisabledIcon(tree, icon);
			if (disabledIcon != null)
				icon = disabledIcon;
			setDisabledIcon(icon);
		}
		else {
			setEnabled(true);
			setIcon(icon);
		}
		setForeground(fg);

		setComponentOrientation(tree.getComponentOrientation());

		// paint() reads this to choose the background.
		this.selected = selected;

		return this;

	}

	/**
	 * Fills the shared row component for an annotation or group node. The tree must be a
	 * CommentTree, because it is cast to one for every display option.
	 */
	private void configureRow(CommentRowRenderer row, DefaultMutableTreeNode node, boolean selected, boolean expanded) {
		row.setRowSelected(selected);
		
		AnnotationModel comment = null;
		String authorText = "";
		if (node.getUserObject() instanceof AnnotationModel) {
			comment = (AnnotationModel) node.getUserObject();
			
			if (((CommentTree)tree).isShowAuthor()) {
				// A fast-signature stamp shows a localized label instead of its author. Any empty
				// author falls back to the display name.
				authorText = comment instanceof StampModel && ((StampModel)comment).isFastSignature() ? Messages.bundle.getString("FastSignature") : comment.getAuthor();
				if (ColorUtil.isEmpty((Object) authorText))
					authorText = comment.getDisplayName();
			}
		}
		else if (node.getUserObject() instanceof AnnotationGroup) {
			// A group is described by its lead annotation.
			comment = ((AnnotationGroup)node.getUserObject()).getLeadAnnotation();
			
			if (((CommentTree)tree).isShowAuthor())
				authorText = Messages.bundle.getString("GroupNoun");
		}
		
		if (comment != null) {
			// The node's parent must be a non-null DefaultMutableTreeNode. Inside a group, only
			// the lead annotation's row shows the replies bar. Status, checkmark and contents
			// indicator are hidden for every member.
			if (((DefaultMutableTreeNode) node.getParent()).getUserObject() instanceof AnnotationGroup) {
				boolean bShowRepliesBar = false;
				if (comment == ((AnnotationGroup) ((DefaultMutableTreeNode) node.getParent()).getUserObject()).getLeadAnnotation()) {
					bShowRepliesBar = true;
				}
				if (bShowRepliesBar) {
					row.getRepliesBar().setVisible(true);
					row.refreshRepliesBar();
				}
				else {
					row.getRepliesBar().setVisible(false);
				}
				row.getReviewStatusLabel().setVisible(false);
				row.getMarkedCheckBox().setVisible(false);
				row.getContentsIndicator().setVisible(false);
				row.setLocked(comment.isLocked() || comment.isReadOnly());
			}
			else {
				
				row.getRepliesBar().setVisible(((CommentTree)tree).isShowRepliesBar());
				row.getReviewStatusLabel().setVisible(((CommentTree)tree).isShowReviewStatus());
				row.getMarkedCheckBox().setVisible(((CommentTree)tree).isShowCheckmarks());
				// The contents indicator shows only when the comment has non-empty contents.
				row.getContentsIndicator().setVisible(!ColorUtil.isEmpty((Object) comment.getContents()));
				row.setLocked(comment.isLocked() || comment.isReadOnly());
			}
			
			row.getTypeIconLabel().setIcon(getNodeIcon(node.getUserObject()));
			row.getReviewStatusLabel().setIcon(getReviewIcon(comment));
			// A comment with no marked state is shown unmarked.
			row.getMarkedCheckBox().setSelected(comment.getMarkedState() != null ? comment.getMarkedState().isMarked() : false);
			
			// With the subject shown, author "A" and subject "S" give "A - S". With an empty
			// author the title is just the subject.
			if (((CommentTree) tree).isShowSubject()) {
				if (!ColorUtil.isEmpty((Object) authorText))
					authorText += " - ";
				authorText += comment.getSubject();
			}
			
			row.getTitleLabel().setText(authorText);
			row.getDateLabel().setText(comment.getModifiedDate() != null ? AnnotationModel.DATE_FORMAT.format(comment.getModifiedDate()) : null);
			
			// With no title text, the date moves into the title and the separate date label is
			// hidden. When dates are off, this method leaves the date label's visibility as it
			// was.
			if (ColorUtil.isEmpty((Object) row.getTitleLabel().getText()) && ((CommentTree)tree).isShowDate()) {
				row.getTitleLabel().setText(row.getDateLabel().getText());
				row.getDateLabel().setVisible(false);
			}
			else if (((CommentTree)tree).isShowDate())
				row.getDateLabel().setVisible(true);
			
			row.getContentsLabel().setText(comment.getContents());
			
			// Indent by nesting depth below the page level.
			row.setIndent(3 + 30 * (node.getLevel() - 2));
			
			// Only group nodes get an expand button.
			if (node.getUserObject() instanceof AnnotationGroup) {
				row.getExpandButton().setVisible(true);
				row.setExpanded(expanded);
			}
			else
				row.getExpandButton().setVisible(false);
		}
	}

	/**
	 * Chooses the type icon for an annotation or group. Inside each branch the more specific
	 * checks come first. Types or subtypes not listed here get no icon.
	 */
	private Icon getNodeIcon(Object object) {
		Icon icon = null;
		
		// Rows at the tree's default font size use the default icon size. Any other size follows
		// the current font size, so icons grow with the text.
		float fontSize = getRowRenderer().getFont().getSize2D() == CommentTree.DEFAULT_FONT_SIZE ? FontSizes.getDefaultFontSize() : FontSizes.getCurrentFontSize();
		int sideLength = ScreenScale.toPixels(fontSize);
		if (object instanceof AnnotationGroup) {
			icon = new GroupIcon(sideLength);
		}
		else if (object instanceof AnnotationModel) {
			AnnotationModel comment = (AnnotationModel) object;
			Color borderColor = comment.getColor();
			if (comment instanceof DrawingAnnotation) {
				if (comment instanceof CircleAnnotation) {
					icon = new CircleIcon(sideLength, borderColor);
				}		
				else if (comment instanceof FreeTextAnnotation) {
					if (((FreeTextAnnotation)comment).isCallout()) {
						icon = new CalloutIcon(sideLength, borderColor);
					}
					else if (((FreeTextAnnotation)comment).isTypewriter()) {
						icon = new TypewriterIcon(sideLength);
					}
					else
						icon = new FreeTextIcon(sideLength, borderColor);
				}
				else if (comment instanceof LineAnnotation) {
					icon = new LineIcon(sideLength, borderColor);
					// The plain line icon is replaced when the line is a measurement.
					if (comment instanceof LineModel)
						if (((LineModel)comment).isMeasurement())
							icon = new DistanceMeasureIcon(sideLength);
				}
				else if (comment instanceof SquareAnnotation) {
					icon = new SquareIcon(sideLength, borderColor, false);
				}
				else if (comment instanceof PolygonAnnotation) {
					if (((PolygonAnnotation)comment).isMeasurement())
						icon = new AreaMeasureIcon(sideLength);
					else if (((PolygonAnnotation)comment).getIntent() != null && ((PolygonAnnotation)comment).getIntent().equals("PolygonCloud")) {
						icon = new CloudPolygonIcon(sideLength, borderColor);
					}
					else {
						icon = new PolygonIcon(sideLength, borderColor);
					}
				}
				else if (comment instanceof PolylineAnnotation) {
					if (((PolylineAnnotation)comment).isMeasurement())
						icon = new PerimeterMeasureIcon(sideLength);
					else
						icon = new PolylineIcon(sideLength, borderColor);
				}
				else if (comment instanceof InkAnnotation) {	
					// Signature ink is checked before freehand highlight, so a signature always
					// gets its own icon.
					if (comment instanceof SignatureInkAnnotation)
						icon = new SignatureInkIcon(sideLength);
					else if (((InkAnnotation)comment).isFreehandHighlight())
						icon = new FreehandHighlightIcon(sideLength);
					else
						icon = new InkIcon(sideLength);
				}
				else if (comment instanceof ArrowAnnotation) {
					icon = new ArrowIcon(sideLength);
				}
			}
			else if (comment instanceof NoteAnnotation) {
				icon = new NoteIcon(sideLength);
			}
			else if (comment instanceof CaretAnnotation) {
				// Only a caret whose intent is exactly "Replace" gets the replace-text icon.
				if (!ColorUtil.isEmpty((Object) ((CaretAnnotation)comment).getIntent()) && ((CaretAnnotation)comment).getIntent().equals("Replace"))
					icon = new ReplaceTextIcon(sideLength);
				else
					icon = new CaretIcon(sideLength);
			}
			else if (comment instanceof StampAnnotation) {
				icon = new StampIcon(sideLength);
			}
			else if (comment instanceof FileAttachmentAnnotation) {
				icon = new FileAttachmentIcon(sideLength);
			}
			else if (comment instanceof TextMarkupAnnotation) {
				TextMarkupAnnotation markup = (TextMarkupAnnotation) comment;
				if (ColorUtil.isEqual((Object) markup.getSubtype(), (Object) "Highlight")) {
					icon = new HighlightIcon(sideLength);
				}
				else if (ColorUtil.isEqual((Object) markup.getSubtype(), (Object) "Underline")) {
					icon = new UnderlineIcon(sideLength);
				}
				else if (ColorUtil.isEqual((Object) markup.getSubtype(), (Object) "StrikeOut")) {
					icon = new StrikeOutIcon(sideLength);
				}
				else if (ColorUtil.isEqual((Object) markup.getSubtype(), (Object) "Squiggly")) {
					icon = new SquigglyIcon(sideLength);
				}
			}
			else if (comment instanceof SoundAnnotation) {
				icon = new SoundIcon(sideLength);
			}
		}
		
		return icon;
	}
	
	private Icon getReviewIcon(AnnotationModel comment) {
		// The review-state annotation replaces the parameter. No state annotation, a
		// non-ReviewStateModel, an empty state, or a state with no entry in the table all give no
		// icon.
		comment = comment.getStateAnnotation("Review");
		if (comment != null && comment instanceof ReviewStateModel) {
			String state = ((ReviewStateModel)comment).getState();
			if (!ColorUtil.isEmpty((Object) state))
				return reviewIcons.get(state);
		}
		return null;
	}
	
	/**
	 * Rows rendered after this call use the rebuilt icons.
	 */
	protected void setIconSize(int size) {
		iconSize = size;
		initStatusIcons();
	}
	
	private void initStatusIcons() {
		// Cleared first so the table holds only the four current icons at the new size.
		reviewIcons.clear();
		reviewIcons.put("Accepted", new AcceptedIcon(ScreenScale.scale(iconSize)));
		reviewIcons.put("Rejected", new RejectedIcon(ScreenScale.scale(iconSize)));
		reviewIcons.put("Cancelled", new CancelledIcon(ScreenScale.scale(iconSize), false));
		reviewIcons.put("Completed", new CompletedIcon(ScreenScale.scale(iconSize)));
	}

	/**
	 * Paints the value.  The background is filled based on selected.
	 */
	public void paint(Graphics g) {
		
		Color bColor;

		// The drop target takes precedence over selection. The text background falls back to the
		// label's own background.
		if (dropTarget) {
			bColor = DefaultLookup.getColor(this, ui, "Tree.dropCellBackground");

			if (bColor == null) {
				bColor = getSelectionBackground();
			}
		}
		else if (selected) {
			bColor = getSelectionBackground();
		}
		else {
			bColor = getTextBackground();

			if (bColor == null) {
				bColor = getBackground();
			}
		}

		// -1 means the icon width has not been measured yet. In left-to-right layouts the fill
		// starts after the icon area. In right-to-left layouts it stops short of it, since the
		// icon sits on the right.
		int imageOffset = -1;
		if (bColor != null && fillBackground) {
			imageOffset = getIconAreaWidth();
			g.setColor(bColor);
			if (getComponentOrientation().isLeftToRight()) {
				g.fillRect(imageOffset, 0, getWidth() - imageOffset, getHeight());
			}
			else {
				g.fillRect(0, 0, getWidth() - imageOffset, getHeight());
			}
		}

		if (hasFocus) {
			if (drawsFocusBorderAroundIcon) {
				// With this look-and-feel flag set, the focus border encloses the icon as well.
				imageOffset = 0;
			}
			else if (imageOffset == -1) {
				imageOffset = getIconAreaWidth();
			}

			if (getComponentOrientation().isLeftToRight()) {
				paintFocusBorder(g, imageOffset, 0, getWidth() - imageOffset, getHeight(), bColor);
			}
			else {
				paintFocusBorder(g, 0, 0, getWidth() - imageOffset, getHeight(), bColor);
			}
		}
		super.paint(g);
	}

	/**
	 * Paints the focus indicator.
	 * 
	 * @param g
	 *            Graphics instance
	 * @param x
	 *            x origin of the rect to draw the indicator within
	 * @param y
	 *            y origin of the rect to draw the indicator within
	 * @param w
	 *            width of the indicator
	 * @param h
	 *            height of the indicator
	 * @param bColor
	 *            the background color to use to draw the indicator
	 */
	private void paintFocusBorder(Graphics g, int x, int y, int w, int h, Color bColor) {
		Color color = getSelectionBorderColor();
		// The solid rectangle is drawn when the row is selected or when dashed focus is off.
		// drawRect covers w+1 by h+1 pixels, hence the -1.
		if (color != null && (selected || !drawDashedFocusIndicator)) {
			g.setColor(color);
			g.drawRect(x, y, w - 1, h - 1);
		}
		if (drawDashedFocusIndicator && bColor != null) {
			// The cache is keyed on the Color object's identity, so an equal color in a new object
			// recomputes it. E.g. white 0xFFFFFFFF inverts to 0x00000000, and Color(int) ignores
			// alpha, so the result is opaque black.
			if (lastDashedBackground != bColor) {
				lastDashedBackground = bColor;
				invertedDashedColor = new Color(~bColor.getRGB());
			}
			g.setColor(invertedDashedColor);
			BasicGraphicsUtils.drawDashedRect(g, x, y, w, h);
		}
	}

	/**
	 * Returns the width taken by the icon and the gap before the text.
	 */
	private int getIconAreaWidth() {
		Icon icon = getIcon();
		if (icon != null && getText() != null) {
			// E.g. a 16-pixel icon with a gap of 4 gives 16 + 3 = 19. A gap of 0 gives 16, because
			// max keeps the gap term from going to -1.
			return (icon.getIconWidth() + Math.max(0, getIconTextGap() - 1));
		}
		return 0;
	}

	/**
	 * Returns the preferred size widened by 3 pixels.
	 */
	public Dimension getPreferredSize() {
		Dimension preferredSize = super.getPreferredSize();
		if (preferredSize != null) {
			// Adds 3 pixels of width and keeps the height.
			preferredSize = new Dimension(preferredSize.width + 3, preferredSize.height);
		}
		return preferredSize;
	}

	// The following overrides do nothing.

	public void validate() {
	}

	/**
	 * The renderer is only used to paint cells, so layout and repaint requests are dropped.
	 */
	public void invalidate() {
	}

	public void revalidate() {
	}

	public void repaint(long tm, int x, int y, int width, int height) {
	}

	public void repaint(Rectangle r) {
	}

	public void repaint() {
	}

	/**
	 * Only passes on text changes, and font or foreground changes when the
	 * label shows HTML.
	 * 
	 * @param propertyName
	 *            the name of the property
	 * @param oldValue
	 *            the object's previous value
	 * @param newValue
	 *            the object's new value
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		// Strings get interned...
		if (propertyName == "text"
				|| ((propertyName == "font" || propertyName == "foreground") && oldValue != newValue && getClientProperty(javax.swing.plaf.basic.BasicHTML.propertyKey) != null)) {

			super.firePropertyChange(propertyName, oldValue, newValue);
		}
	}

	/**
	 * Property changes with primitive values are never fired.
	 */
	public void firePropertyChange(String propertyName, byte oldValue, byte newValue) {
	}

	public void firePropertyChange(String propertyName, char oldValue, char newValue) {
	}

	public void firePropertyChange(String propertyName, short oldValue, short newValue) {
	}

	public void firePropertyChange(String propertyName, int oldValue, int newValue) {
	}

	public void firePropertyChange(String propertyName, long oldValue, long newValue) {
	}

	public void firePropertyChange(String propertyName, float oldValue, float newValue) {
	}

	public void firePropertyChange(String propertyName, double oldValue, double newValue) {
	}

	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
	}
}

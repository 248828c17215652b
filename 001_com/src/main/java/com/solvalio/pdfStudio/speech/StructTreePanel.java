/*
 * Edits a PDF structure tree in an EditableTree and adds the tree's own rules on top of the
 * generic behaviour. Drops and pastes are checked so that the StructTreeRootNode only takes
 * StructElement children and content items take none, and the root itself cannot be moved.
 * Deleting selected nodes goes through the viewer's undo manager, where removing the root removes
 * the whole structure tree. A nested renderer picks an icon for each structure type, and a key
 * handler adds a paste shortcut on Shift plus the menu shortcut plus V.
 */
package com.solvalio.pdfStudio.speech;

import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.edits.RemoveNodeEdit;
import com.solvalio.notes.tree.EditableTree;
import com.solvalio.notes.ui.UndoController;
import com.solvalio.notes.resources.Messages;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdfStudio.edits.RemoveStructTreeEdit;
import com.solvalio.pdfStudio.icons.ColumnsIcon;
import com.solvalio.pdfStudio.icons.CrossIcon;
import com.solvalio.pdfStudio.icons.DocumentLabelIcon;
import com.solvalio.pdfStudio.icons.DrawerIcon;
import com.solvalio.pdfStudio.icons.DualPageIcon;
import com.solvalio.pdfStudio.icons.FlipIcon;
import com.solvalio.pdfStudio.icons.FolderIcon2;
import com.solvalio.pdfStudio.icons.FolderIcon4;
import com.solvalio.pdfStudio.icons.FrameArrowsIcon;
import com.solvalio.pdfStudio.icons.FrameIcon;
import com.solvalio.pdfStudio.icons.GridIcon;
import com.solvalio.pdfStudio.icons.GridIcon2;
import com.solvalio.pdfStudio.icons.HeadingIcon;
import com.solvalio.pdfStudio.icons.ListIcon;
import com.solvalio.pdfStudio.icons.ListIcon2;
import com.solvalio.pdfStudio.icons.ListPartIcon;
import com.solvalio.pdfStudio.icons.ParagraphIcon;
import com.solvalio.pdfStudio.icons.TableCellIcon;
import com.solvalio.pdfStudio.icons.TableGridIcon;
import com.solvalio.pdfStudio.icons.TableIcon2;
import com.solvalio.mb.icons.AnnotationIcon;
import com.solvalio.mb.icons.AnnotationIcon2;
import com.solvalio.mb.icons.ChainLinkIcon;
import com.solvalio.mb.icons.PagesIcon;
import com.solvalio.widgets.icons.TagIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.pdf.ui.IconTreeCellRenderer;
import com.solvalio.widgets.undo.CompoundCommand;
import com.solvalio.widgets.undo.EditCommand;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public class StructTreePanel extends EditableTree {

	private NotesViewer viewer;

	public StructTreePanel(NotesViewer viewer) {
		super(viewer);
		this.viewer = viewer;
		setCellRenderer(new StructCellRenderer());
	}

	/**
	 * The superclass error wins first; then the root may only receive structure elements and
	 * content items may receive nothing. A null result means the drop is allowed.
	 */
	@Override
	protected String getDropError(TreePath dropPath, TreePath[] dragPaths) {
		String err = super.getDropError(dropPath, dragPaths);
		if (err != null) {
			return err;
		}

		if (dropPath.getLastPathComponent() instanceof StructTreeRootNode) {
			for (TreePath path : dragPaths) {
				if (!(path.getLastPathComponent() instanceof StructElement)) {
					return "Children of StructTreeRoot must be StructureElements";
				}
			}
		}

		if (dropPath.getLastPathComponent() instanceof ContentItem) {
			return "Content items cannot have children";
		}

		return null;
	}

	/**
	 * False with no selection or when the root is among the selected paths, since the root cannot
	 * be moved.
	 */
	public boolean canMoveSelection() {
		TreePath[] selPaths = getSelectionPaths();
		if (selPaths == null || selPaths.length == 0) {
			return false;
		}

		for (TreePath path : selPaths) {
			if (path.getLastPathComponent() instanceof StructTreeRootNode) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Needs a non-empty clipboard and exactly one selected node; every clipboard node must be
	 * accepted by that node's parent.
	 */
	public boolean canPasteAsSibling() {
		if (clipboardNodes == null || clipboardNodes.size() == 0) {
			return false;
		}

		TreePath[] selPaths = getSelectionPaths();
		if (selPaths == null || selPaths.length != 1) {
			return false;
		}

		// The root has no parent path, so pasting beside the root is refused.
		TreePath parentPath = selPaths[0].getParentPath();
		if (parentPath == null) {
			return false;
		}
		ContentNode parentNode = (ContentNode) parentPath.getLastPathComponent();

		for (MutableTreeNode node : clipboardNodes) {
			if (!canAccept(parentNode, (ContentNode) node)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Like canPasteAsSibling, but the single selected node itself must accept every clipboard
	 * node.
	 */
	public boolean canPasteIntoSelected() {
		if (clipboardNodes == null || clipboardNodes.size() == 0) {
			return false;
		}

		TreePath[] selPaths = getSelectionPaths();
		if (selPaths == null || selPaths.length != 1) {
			return false;
		}

		ContentNode selNode = (ContentNode) selPaths[0].getLastPathComponent();

		for (MutableTreeNode node : clipboardNodes) {
			if (!canAccept(selNode, (ContentNode) node)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Applies the same two structural rules as getDropError: the root takes only StructElement
	 * children, and content items take none.
	 */
	private boolean canAccept(ContentNode parent, ContentNode child) {
		// Root node only accept StructureElements as children
		if (parent instanceof StructTreeRootNode) {
			if (!(child instanceof StructElement)) {
				return false;
			}
		}

		// Content items can't have children
		if (parent instanceof ContentItem) {
			return false;
		}

		return true;
	}

	public boolean hasSelection() {
		TreePath[] selPath = getSelectionPaths();
		if (selPath == null || selPath.length == 0) {
			return false;
		}

		return true;
	}

	/**
	 * A structure type matches a tag when it equals either the tag itself or the long name that
	 * StructureTypes gives for it.
	 */
	private static boolean matchesTag(String structureType, String tag) {
		if (ColorUtil.isEqual(structureType, tag)) {
			return true;
		}

		if (ColorUtil.isEqual(structureType, StructureTypes.longNameFor(tag))) {
			return true;
		}

		return false;
	}

	/**
	 * Each selected path is removed by its own one-edit CompoundCommand performed through the
	 * viewer's UndoController. Any Throwable is logged and ends the loop, so paths after the
	 * failing one are not removed.
	 */
	@Override
	public void removeSelectedNodes(boolean b) {
		TreePath[] selPaths;
		try {
			selPaths = getSelectionPaths();

			if (selPaths != null) {
				for (TreePath path : selPaths) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

					EditCommand edit = null;
					// Removing the root uses RemoveStructTreeEdit against the viewer's document
					// rather than detaching a node.
					if (node instanceof StructTreeRootNode) {
						edit = new RemoveStructTreeEdit(this, (PdfDocumentReader) viewer.getDocument());
					} else {
						DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
						// A non-root node without a parent gets no edit and is skipped.
						if (parent != null) {
							edit = new RemoveNodeEdit(parent, node, this);
						}
					}

					if (edit != null) {
						Vector<EditCommand> edits = new Vector<EditCommand>();
						edits.add(edit);

						CompoundCommand editBatch = new CompoundCommand(edits);

						((UndoController) viewer.getUndoManager()).perform(editBatch);
					}
				}
			}
		} catch (Throwable t) {
			Logger.log(t);
		}
	}

	/**
	 * Adds structure-specific icons on top of IconTreeCellRenderer, sized to the tree's font.
	 */
	private static class StructCellRenderer extends IconTreeCellRenderer {

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			Component c2 = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

			// Only JLabel components are changed: structure elements get an icon chosen by type,
			// and other nodes that already show an ImageIcon have it rescaled by DPI.
			if (c2 instanceof JLabel) {
				// Icons use 24 pixels when the font size equals largeFontSize and 16 otherwise,
				// both scaled by DPI.
				int size = CursorIcons.scaleByDpi(getFont().getSize2D() == largeFontSize ? 24 : 16);

				// The root always shows the plain TagIcon.
				if (value instanceof StructTreeRootNode) {
					((JLabel) c2).setIcon(new TagIcon(size));
				} else if (value instanceof StructElement) {
					String type = ((StructElement) value).getStructureType();
					// Each tag is compared with matchesTag and the first match wins; a type that
					// matches none of these falls back to TagIcon. Heading levels H1 to H6 map to
					// HeadingIcon levels 1 to 6, and plain H to level 0.
					if (matchesTag(type, "Annot")) {
						((JLabel) c2).setIcon(new AnnotationIcon2(size, AnnotationIcon2.TAG));
					} else if (matchesTag(type, "Art")) {
						((JLabel) c2).setIcon(new AnnotationIcon(size, AnnotationIcon.TAG_ARTICLE_SVG));
					} else if (matchesTag(type, "BibEntry")) {
						((JLabel) c2).setIcon(new FolderIcon2(size));
					} else if (matchesTag(type, "BlockQuote")) {
						((JLabel) c2).setIcon(new DualPageIcon(size));
					} else if (matchesTag(type, "Caption")) {
						((JLabel) c2).setIcon(new DrawerIcon(size));
					} else if (matchesTag(type, "Code")) {
						((JLabel) c2).setIcon(new GridIcon2(size));
					} else if (matchesTag(type, "Div")) {
						((JLabel) c2).setIcon(new FrameArrowsIcon(size));
					} else if (matchesTag(type, "Document")) {
						((JLabel) c2).setIcon(new ToolbarIcon(size, ToolbarIcon.templateIcon));
					} else if (matchesTag(type, "Figure")) {
						((JLabel) c2).setIcon(new FrameIcon(size));
					} else if (matchesTag(type, "Form")) {
						((JLabel) c2).setIcon(new PagesIcon(size));
					} else if (matchesTag(type, "Formula")) {
						((JLabel) c2).setIcon(new CrossIcon(size));
					} else if (matchesTag(type, "H")) {
						((JLabel) c2).setIcon(new HeadingIcon(size, 0));
					} else if (matchesTag(type, "H1")) {
						((JLabel) c2).setIcon(new HeadingIcon(size, 1));
					} else if (matchesTag(type, "H2")) {
						((JLabel) c2).setIcon(new HeadingIcon(size, 2));
					} else if (matchesTag(type, "H3")) {
						((JLabel) c2).setIcon(new HeadingIcon(size, 3));
					} else if (matchesTag(type, "H4")) {
						((JLabel) c2).setIcon(new HeadingIcon(size, 4));
					} else if (matchesTag(type, "H5")) {
						((JLabel) c2).setIcon(new HeadingIcon(size, 5));
					} else if (matchesTag(type, "H6")) {
						((JLabel) c2).setIcon(new HeadingIcon(size, 6));
					} else if (matchesTag(type, "Index")) {
						((JLabel) c2).setIcon(new TableGridIcon(size));
					} else if (matchesTag(type, "Lbl")) {
						((JLabel) c2).setIcon(new ListPartIcon(size, 1));
					} else if (matchesTag(type, "Link")) {
						((JLabel) c2).setIcon(new ChainLinkIcon(size, null));
					} else if (matchesTag(type, "L")) {
						((JLabel) c2).setIcon(new ListPartIcon(size, 0));
					} else if (matchesTag(type, "LI")) {
						((JLabel) c2).setIcon(new ListPartIcon(size, 2));
					} else if (matchesTag(type, "LBody")) {
						((JLabel) c2).setIcon(new ListPartIcon(size, 3));
					} else if (matchesTag(type, "Note")) {
						((JLabel) c2).setIcon(new FolderIcon4(size));
					} else if (matchesTag(type, "P")) {
						((JLabel) c2).setIcon(new ParagraphIcon(size));
					} else if (matchesTag(type, "Part")) {
						((JLabel) c2).setIcon(new ListIcon(size));
					} else if (matchesTag(type, "Quote")) {
						((JLabel) c2).setIcon(new ColumnsIcon(size));
					} else if (matchesTag(type, "Reference")) {
						((JLabel) c2).setIcon(new DocumentLabelIcon(size));
					} else if (matchesTag(type, "Sect")) {
						((JLabel) c2).setIcon(new ToolbarIcon(size, ToolbarIcon.tagSectionIcon));
					} else if (matchesTag(type, "Span")) {
						((JLabel) c2).setIcon(new FlipIcon(size));
					} else if (matchesTag(type, "Table")) {
						((JLabel) c2).setIcon(new TableIcon2(size, false));
					} else if (matchesTag(type, "TD")) {
						((JLabel) c2).setIcon(new TableCellIcon(size));
					} else if (matchesTag(type, "TH")) {
						((JLabel) c2).setIcon(new TableIcon2(size, true));
					} else if (matchesTag(type, "TOC")) {
						((JLabel) c2).setIcon(new ListIcon2(size));
					} else if (matchesTag(type, "TOCI")) {
						((JLabel) c2).setIcon(new ListIcon2(size, true));
					} else if (matchesTag(type, "TR")) {
						((JLabel) c2).setIcon(new GridIcon(size));
					} else {
						((JLabel) c2).setIcon(new TagIcon(size));
					}
				} else if (((JLabel) c2).getIcon() instanceof ImageIcon) {
					((JLabel) c2).setIcon(new ImageIcon(((ImageIcon) ((JLabel) c2).getIcon()).getImage()
							.getScaledInstance(CursorIcons.scaleByDpi(((JLabel) c2).getIcon().getIconWidth()),
									CursorIcons.scaleByDpi(((JLabel) c2).getIcon().getIconHeight()),
									Image.SCALE_SMOOTH)));
				}
			}

			return c2;
		}
	}

	/**
	 * Menu labels for moving and deleting come from the Messages resources.
	 */
	@Override
	protected String getMoveLabel() {
		return Messages.getString("Move");
	}

	@Override
	protected String getDeleteLabel() {
		return Messages.getString("Delete");
	}

	@Override
	public void keyPressed(KeyEvent ke) {
		// The event is marked consumed; the paste below is skipped, other keys still reach the superclass.
		if (!isEditingAllowed()) {
			ke.consume();
		}

		// The modifiers must equal exactly Shift plus the platform menu shortcut, so an extra
		// modifier sends the key to the superclass instead.
		if (ke.getKeyCode() == KeyEvent.VK_V
				&& ke.getModifiers() == (KeyEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())) {
			// The paste runs only when editing is allowed.
			if (isEditingAllowed()) {
				pasteNodes(false);
			}
		} else {
			super.keyPressed(ke);
		}
	}
}

/*
 * Shows a document's signature fields as a tree grouped into certifying, signed and unsigned
 * folders, and keeps tree selection in step with widget selection in the viewer. rebuildTree fills
 * the tree from the document's form, while addSignature and removeSignature patch single fields. A
 * press on a row selects that field's first widget in the viewer or scrolls to it. Viewer
 * selection and deselection events, delivered because the constructor registers the panel with the
 * annotation manager, select or clear the matching row. Compact mode toggles dragging and, for a
 * scaled renderer, the font size.
 */
package com.solvalio.signature.ui;

import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.annot.AnnotationModel;
import com.solvalio.pdf.annot.AnnotationSelectionListener;
import com.solvalio.pdf.annot.AnnotationView;
import com.solvalio.pdf.annot.components.AnnotationChangeListener;
import com.solvalio.pdf.annot.components.AnnotationComponent;
import com.solvalio.pdf.annot.components.DefaultAnnotationManager;
import com.solvalio.pdf.annot.components.SignaturePropertiesDialog;
import com.solvalio.pdf.annot.components.WidgetComponent;
import com.solvalio.pdf.annot.model.Widget;
import com.solvalio.pdf.document.DocumentModel;
import com.solvalio.pdf.form.SignatureField;
import com.solvalio.pdf.form.impl.SignatureFieldImpl;
import com.solvalio.pdf.ui.IconTreeCellRenderer;
import com.solvalio.pdf.swing.IconTreeNode;
import com.solvalio.pdf.swing.ViewController;
import com.solvalio.pdf.util.DisplayUtil;
import com.solvalio.pdf.util.Localization;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.viewer.ViewerHost;
import com.solvalio.viewer.menu.MenuHost;
import com.solvalio.viewer.menu.impl.MenuController;
import com.solvalio.viewer.panels.DetailsPanel;
import com.solvalio.viewer.panels.ViewPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class SignaturePanel extends SignatureViewBase implements MouseListener, ActionListener, ViewPanel, AnnotationSelectionListener, AnnotationChangeListener {
	private JTree tree;
	/**
	 * Root node of tree.
	 */
	private IconTreeNode rootNode;

	private SignatureDetailsPanel detailsPanel;

	private MenuController controller;
	/**
	 * Static, so setting it replaces the listener for every panel instance at once.
	 */
	public static SignatureListener listener;

	public static void setListener(SignatureListener listener) {
		SignaturePanel.listener = listener;
	}

	private static final String signPropsCommand = "SignProps";
	/**
	 * Looked up once when the class loads; these strings are the folder nodes' user objects, and
	 * addSignature and removeSignature find folders by comparing against them.
	 */
	private static final String signedGroupTitle = Localization.messages.getString("Signatures");
	private static final String certifyingGroupTitle = Localization.messages.getString("CertifyingSignature");
	private static final String unsignedGroupTitle = Localization.messages.getString("UnsignedSignatures");

	public SignaturePanel(ViewerHost host, ViewController controller, JPanel viewHost) {
		super(host, controller, viewHost);

		pdfViewer.getAnnotationManager().addListener(this);

		setLayout(new BorderLayout());
		setMinimumSize(new Dimension(0, 0));

		detailsPanel = new SignatureDetailsPanel();
		add(detailsPanel, BorderLayout.PAGE_START);

		JScrollPane jScrollPane = new JScrollPane();
		jScrollPane.setFocusable(false);

		rootNode = new IconTreeNode("Root Node", null); //$NON-NLS-1$

		// With the root hidden, an empty tree would show nothing, so the localized no-signatures
		// message is drawn over it.
		tree = new JTree(new DefaultTreeModel(rootNode)) {
			@Override
			public void paint(Graphics g) {
				super.paint(g);
				if (isTreeEmpty()) {
					g.setColor(ColorUtil.MESSAGE_COLOR);
					g.drawString(Localization.messages.getString("NoSignatures"), 5, g.getFontMetrics().getHeight());
				}
			}
		};
		tree.setCellRenderer(new IconTreeCellRenderer());
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setFocusable(false);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		// Pad the tree on the left in proportion to the display scale

		int padding = (int) (Math.max(0, DisplayUtil.getScaleFactor() - 1) * 5);
		// Padding is (scale − 1) × 5 pixels, truncated and clamped at zero: a scale of 2.0 gives 5
		// pixels, 1.5 gives 2, and 1.0 or below gives none.
		tree.setBorder(BorderFactory.createEmptyBorder(0, padding, 0, 0));

		jScrollPane.setViewportView(tree);
		add(jScrollPane, BorderLayout.CENTER);

		tree.addMouseListener(this);
	}

	@Override
	public JToggleButton getToggleButton() {
		return viewToggle.getButton();
	}

	@Override
	protected String getTitle() {
		return "Signatures";
	}

	/**
	 * Changes only the node structure and fires no model event, so the displayed tree is not
	 * updated until the model is notified, as refreshTree or rebuildTree do.
	 */
	public void clearTree() {
		rootNode.removeAllChildren();
	}

	/**
	 * Any node already held for this same field object is replaced. The folder is certifying when
	 * isSignAuthor is true, else unsigned when the field has no signature, else signed. A missing
	 * folder is appended after the existing ones, so folder order can differ from the fixed order
	 * rebuildTree uses.
	 */
	public void addSignature(SignatureFieldImpl sigField) {
		// Check first if there is an existing signature
		removeSignatureFrom(sigField, rootNode);

		String folderName = null;
		if (sigField.isSignAuthor()) {
			folderName = certifyingGroupTitle;
		} else {
			if (sigField.getSignature() == null) {
				folderName = unsignedGroupTitle; // This is an unsigned
													// signature
			} else {
				folderName = signedGroupTitle; // This is a signed signature
			}
		}

		// See if folder already exists
		IconTreeNode folderNode = null;
		for (int i = 0; i < rootNode.getChildCount(); i++) {
			IconTreeNode node = (IconTreeNode) rootNode.getChildAt(i);
			if (ColorUtil.isEqual(folderName, node.getUserObject())) {
				folderNode = node;
				break;
			}
		}
		// Add folder if needed to the root node
		if (folderNode == null) {
			folderNode = new IconTreeNode(folderName, null);
			folderNode.setFolder(true);
			rootNode.add(folderNode);
		}

		// Expanding here marks both new paths as expanded, which is the state collectExpandedPaths
		// reads below.
		SignatureNode signatureNode = (SignatureNode) createSignatureNode(sigField);
		folderNode.add(signatureNode);
		tree.expandPath(new TreePath(folderNode.getPath()));
		tree.expandPath(new TreePath(signatureNode.getPath()));

		// Clean any folders left without any children
		for (int i = 0; i < rootNode.getChildCount(); i++) {
			// A folder can be left empty when removeSignatureFrom took the field out of its old
			// group; such folders are dropped here.
			if (rootNode.getChildAt(i).getChildCount() < 1) {
				rootNode.remove(i);
			}
		}

		// nodeStructureChanged collapses everything below the root, so the open paths are gathered
		// first and reopened by refreshTree.
		Vector<TreePath> expandedPaths = new Vector<TreePath>();
		collectExpandedPaths(rootNode, expandedPaths);

		refreshTree(expandedPaths);
	}

	/**
	 * Removes a SignatureNode whose field is this same object (compared by identity) at any depth,
	 * descending only into non-signature nodes that have children. It fires no model event;
	 * addSignature refreshes the tree afterwards.
	 */
	private void removeSignatureFrom(SignatureFieldImpl sigField, TreeNode parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			TreeNode child = parent.getChildAt(i);
			if (child instanceof SignatureNode) {
				if (((SignatureNode) child).getField() == sigField) {
					((IconTreeNode) parent).remove(i);
				}
			} else {
				if (child.getChildCount() > 0) {
					removeSignatureFrom(sigField, child);
				}
			}
		}
	}

	/**
	 * Collects the paths of expanded nodes none of whose children were
	 * collected, so that re-expanding them restores the expansion state.
	 */
	private boolean collectExpandedPaths(DefaultMutableTreeNode node, List<TreePath> expandedPaths) {
		if (node.isLeaf() || !tree.isExpanded(new TreePath(node.getPath()))) {
			return false;
		}

		boolean childPathAdded = false;
		for (int i = 0; i < node.getChildCount(); i++) {
			childPathAdded = collectExpandedPaths((DefaultMutableTreeNode) node.getChildAt(i), expandedPaths)
					|| childPathAdded;
		}

		if (!childPathAdded) {
			expandedPaths.add(new TreePath(node.getPath()));
			return true;
		}

		return false;
	}

	/**
	 * Reports a structure change for the whole root, then reopens the saved paths in list order.
	 */
	private void refreshTree(List<TreePath> expandedPaths) {
		((DefaultTreeModel) tree.getModel()).nodeStructureChanged(rootNode);
		for (TreePath path : expandedPaths) {
			tree.expandPath(path);
		}
	}

	/**
	 * Searches only the folder that the field's current state maps to, by the same rule as
	 * addSignature, so a node filed under another folder is not found. It notifies the model but,
	 * unlike addSignature, does not restore expansion.
	 */
	public void removeSignature(SignatureFieldImpl sigField) {
		String folderName;
		if (sigField.isSignAuthor()) {
			folderName = certifyingGroupTitle;
		} else {
			if (sigField.getSignature() == null) {
				folderName = unsignedGroupTitle; // This is an unsigned
													// signature
			} else {
				folderName = signedGroupTitle; // This is a signed signature
			}
		}

		// Check if we find a folder, then we need to search the node to remove
		IconTreeNode folderNode = null;
		for (int i = 0; i < rootNode.getChildCount(); i++) {
			IconTreeNode node = (IconTreeNode) rootNode.getChildAt(i);
			if (ColorUtil.isEqual(folderName, node.getUserObject())) {
				folderNode = node;
				break;
			}
		}

		if (folderNode != null) {
			for (int i = 0; i < folderNode.getChildCount(); i++) {
				// Assumes each child of a folder is a SignatureNode; the field is matched by
				// identity and only the first match is removed.
				if (sigField == ((SignatureNode) folderNode.getChildAt(i)).getField()) {
					folderNode.remove(i);
					if (folderNode.getChildCount() < 1) // remove folder if empty
					{
						// Once detached, the folder's parent is null, so the model event below is
						// sent for the root instead.
						rootNode.remove(folderNode);
					}
					break;
				}
			}

			((DefaultTreeModel) tree.getModel()).nodeStructureChanged(folderNode.getParent() != null ? folderNode : rootNode);
		}
	}

	/**
	 * Discards all nodes and refills them from the document's form, sorting fields by the same
	 * rule as addSignature into folders added in the order certifying, signed, unsigned; empty
	 * folders are left out. With no form or no field list, the tree ends up empty.
	 */
	public void rebuildTree(DocumentModel pdfDoc) {
		rootNode.removeAllChildren();

		// Create signature folders
		IconTreeNode rootSigFolder = new IconTreeNode(signedGroupTitle, null);
		rootSigFolder.setFolder(true);
		IconTreeNode rootCertFolder = new IconTreeNode(certifyingGroupTitle, null);
		rootCertFolder.setFolder(true);
		IconTreeNode rootUnsignedFolder = new IconTreeNode(unsignedGroupTitle, null);
		rootUnsignedFolder.setFolder(true);

		if (pdfDoc.getAcroForm() != null) {
			Vector<?> sigFields = pdfDoc.getAcroForm().getSignatureFields();
			if (sigFields != null) {
				for (int i = 0; i < sigFields.size(); i++) {
					SignatureFieldImpl sigField = (SignatureFieldImpl) sigFields.get(i);
					if (sigField.isSignAuthor()) {
						rootCertFolder.add(createSignatureNode(sigField));
					} else {
						if (sigField.getSignature() == null) // Unsigned signature
						{
							rootUnsignedFolder.add(createSignatureNode(sigField));
						} else // Signed signature
						{
							rootSigFolder.add(createSignatureNode(sigField));
						}
					}
				}
			}
		}

		// Add folders if they have at least one entry
		if (rootCertFolder.getChildCount() > 0) {
			rootNode.add(rootCertFolder);
		}

		if (rootSigFolder.getChildCount() > 0) {
			rootNode.add(rootSigFolder);
		}

		if (rootUnsignedFolder.getChildCount() > 0) {
			rootNode.add(rootUnsignedFolder);
		}

		((DefaultTreeModel) tree.getModel()).nodeStructureChanged(rootNode);
		tree.expandRow(0); // root
		// Opens every folder, then every signature node in the certifying and signed folders;
		// unsigned fields have no signature, so createSignatureNode gave their nodes no children
		// to show.
		expandPaths(rootNode, new Object[] { rootNode });
		expandPaths(rootCertFolder, new Object[] { rootNode, rootCertFolder });
		expandPaths(rootSigFolder, new Object[] { rootNode, rootSigFolder });
	}

	/**
	 * Expands the path to each direct child of the node.
	 */
	private void expandPaths(MutableTreeNode node, Object[] pathToParent) {
		// One path array is reused, with only its last element replaced per child, so pathToParent
		// must be the full path from the model root to node.
		if (node.getChildCount() > 0) {
			Object[] nodePath = new Object[pathToParent.length + 1];
			System.arraycopy(pathToParent, 0, nodePath, 0, pathToParent.length);
			for (int i = 0; i < node.getChildCount(); i++) {
				nodePath[nodePath.length - 1] = node.getChildAt(i);
				tree.expandPath(new TreePath(nodePath));
			}
		}
	}

	/**
	 * Each signature node is marked as a folder, but only a field with a signature gets children:
	 * the validity subtree, then Time, Reason, Location and Field rows, each shown as a localized
	 * label, a colon and the text from ColorUtil.asString.
	 */
	private MutableTreeNode createSignatureNode(SignatureFieldImpl field) {
		IconTreeNode signatureNode = new SignatureNode(field, null);
		signatureNode.setFolder(true);
		if (field.getSignature() != null) {
			signatureNode.add(buildValidityNode((SignatureField) field));
			signatureNode.add(new DefaultMutableTreeNode(Localization.messages.getString("Time") + ": " //$NON-NLS-1$ //$NON-NLS-2$
					+ ColorUtil.asString(field.getSignDateTime())));
			signatureNode.add(new DefaultMutableTreeNode(Localization.messages.getString("Reason") + ": " //$NON-NLS-1$ //$NON-NLS-2$
					+ ColorUtil.asString((Object) field.getSignReason())));
			signatureNode.add(new DefaultMutableTreeNode(Localization.messages.getString("Location") + ": " //$NON-NLS-1$ //$NON-NLS-2$
					+ ColorUtil.asString((Object) field.getSignLocation())));
			signatureNode.add(new DefaultMutableTreeNode(Localization.messages.getString("Field") + ": " //$NON-NLS-1$ //$NON-NLS-2$
					+ ColorUtil.asString((Object) field.getFieldName())));
		}

		return signatureNode;
	}

	/**
	 * A null validity yields a single iconless EmptySignature node. Otherwise the headline says
	 * all valid, not valid or unknown, with the validity's small icon. Its children give a
	 * not-tested note; or, for a valid signature object, the hash outcome followed by each
	 * validation message; or, for an invalid object, the exception message if there is one, else a
	 * generic line.
	 */
	private MutableTreeNode buildValidityNode(SignatureField sigField) {
		SignatureValidity validity = sigField.getSignatureValidity();

		IconTreeNode validityNode = null;

		if (validity == null) {
			validityNode = new IconTreeNode(Localization.messages.getString("EmptySignature"), null); //$NON-NLS-1$
		} else {
			if (validity.isAllValid()) {
				validityNode = new IconTreeNode(Localization.messages.getString("SignatureIsValid") + ": ", validity.getSmallIcon()); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (validity.isNotValid()) {
				validityNode = new IconTreeNode(Localization.messages.getString("SignatureIsNotValid") + ": ", validity.getSmallIcon()); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				validityNode = new IconTreeNode(Localization.messages.getString("SignatureValidityIsUnknown") + ": ", //$NON-NLS-1$ //$NON-NLS-2$
						validity.getSmallIcon());
			}

			if (!validity.isTested()) {
				validityNode.add(new DefaultMutableTreeNode(Localization.messages.getString("SignatureNotTested")));
			} else {
				if (validity.isValidSignatureObject()) {
					if (validity.isValidSignatureHash()) {
						// The signature hash is valid.
						if (validity.isContentAppended()) {
							// The original signed content has not been
							// modified, but changes have been
							// made to the content of the document.
							validityNode.add(new DefaultMutableTreeNode(Localization.messages.getString("OriginalContentNotModified")));
							validityNode.add(new DefaultMutableTreeNode(Localization.messages.getString("ContentAddedAfterSignature")));
						} else {
							// The content of the document has not changed.
							validityNode.add(new DefaultMutableTreeNode(Localization.messages.getString("DocumentNotModified")));
						}
					} else {
						// The content of the document has been changed
						validityNode.add(new DefaultMutableTreeNode(Localization.messages.getString("DocumentModified")));
					}

					// Validation messages are added as they are, after the hash rows, whatever the
					// hash outcome.
					List<?> vMsgs = validity.getValidationMessages();
					for (int i = 0; i < vMsgs.size(); i++) {
						validityNode.add(new DefaultMutableTreeNode(vMsgs.get(i)));
					}
				} else {
					// Invalid signature object
					if (validity.getException() != null) {
						validityNode.add(new DefaultMutableTreeNode(validity.getExceptionMessage()));
					} else {
						validityNode.add(new DefaultMutableTreeNode(Localization.messages.getString("SignatureObjectIsInvalid")));
					}
				}
			}
		}

		return validityNode;
	}

	/**
	 * Empty means the root holds no folders; the paint override uses this to draw the
	 * no-signatures message.
	 */
	public boolean isTreeEmpty() {
		if (tree != null) {
			if (rootNode.getChildCount() == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	private void showPopupMenu(Point p) {
		// The menu needs a selection inside a signature node; a folder row or an empty area shows
		// none.
		if (getSelectedNode() != null) {
			getMenuHost().getPopupMenu().show(tree, p.x, p.y);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Selects the row under the pointer, or clears the selection if the press misses every row. It
	 * then acts on the field's first widget: if its annotation is not already selected in the
	 * viewer, it is selected there, but only when its rectangle has nonzero width or height; if it
	 * is already selected, the viewer scrolls to it instead.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		Point p = e.getPoint();

		/* Set the selection in the tree */
		TreePath path = tree.getPathForLocation(p.x, p.y);
		tree.setSelectionPath(path);

		/* Push the event on to the PDF Viewer for annotation handling */
		SignatureNode node = getSelectedNode();
		if (node != null && node.getField().getWidgets() != null && node.getField().getWidgets().size() > 0) {
			Widget annot = (Widget) node.getField().getWidgets().get(0);

			if (!((DefaultAnnotationManager) pdfViewer.getAnnotationManager()).getSelection().contains(annot.getAnnotation())) {
				if (annot.getRectangle().getWidth() > 0 || annot.getRectangle().getHeight() > 0) {
					pdfViewer.selectWidget(annot);
				}
			} else {
				pdfViewer.scrollToWidget(annot);
			}
		}

		// The popup is checked on both press and release because platforms differ in which of the
		// two is the popup trigger.
		if (e.isPopupTrigger()) {
			showPopupMenu(e.getPoint());
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopupMenu(e.getPoint());
		}
	}

	public MenuController getController() {
		// Created on first use and reused after that, so getMenuHost keeps returning the same
		// controller's menu host.
		if (controller == null) {
			controller = new MenuController(pdfViewer);
		}
		return controller;
	}

	@Override
	public MenuHost getMenuHost() {
		return getController().getMenuHost();
	}

	/*
	 * Event handlers
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Compared by reference, so the event must carry this constant or an equal literal, which
		// Java interns.
		if (e.getActionCommand() == signPropsCommand) {
			showSignatureProperties();
		}
	}

	/*
	 * Helpers
	 */
	private void showSignatureProperties() {
		// Acts only when the selection lies inside a signature node; a selected folder does
		// nothing.
		SignatureNode node = getSelectedNode();
		if (node != null) {
			SignatureFieldImpl sigField = node.getField();
			new SignaturePropertiesDialog().open(this, 0, 0, sigField);
		}
	}

	/**
	 * Walks up from the selected node to the nearest SignatureNode, the node itself included. A
	 * Time row under a signature yields that signature; a folder walks past the root to null, so
	 * the result is null.
	 */
	private SignatureNode getSelectedNode() {
		TreeNode node = null;
		TreePath path = tree.getSelectionPath();
		if (path != null) {
			// Walk up from the selected node to the enclosing signature node
			for (node = (TreeNode) path.getLastPathComponent(); node != null && !(node instanceof SignatureNode); node = node.getParent()) {
			}
		}
		return (SignatureNode) node;
	}

	@Override
	public DetailsPanel getDetailsPanel() {
		return detailsPanel;
	}

	@Override
	public void onAnnotationSelected(AnnotationView view) {
		// Only widget views with a matching node are mirrored. When the selected row is that
		// signature or a detail row under it, the selection is left as it is.
		if (view instanceof WidgetComponent) {
			SignatureNode n = findNode(((WidgetComponent) view).getWidget());
			if (n != null && !n.equals(getSelectedNode())) {
				// The search may be invoked from this view, in such case avoid
				// cyclic update.
				tree.getSelectionModel().setSelectionPath(new TreePath(n.getPath()));
			}
		}
	}

	private SignatureNode findNode(Widget widget) {
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		return findNodeUnder(widget, root);
	}

	/**
	 * Recursively search for the SignatureNode whose field's first widget is
	 * the given widget underneath the specified parent.
	 */
	private SignatureNode findNodeUnder(Widget widget, TreeNode parent) {
		/* Is this the signature we are looking for? */
		if (parent instanceof SignatureNode && ((AnnotationModel) ((SignatureNode) parent).getField().getWidgets().get(0)).equals(widget)) {
			return (SignatureNode) parent;
		}

		/* No, check the children */
		for (int i = 0; i < parent.getChildCount(); i++) {
			// Children are searched depth-first in order, and the first match is returned.
			SignatureNode n = findNodeUnder(widget, parent.getChildAt(i));

			/* Did we find the node we're looking for? */
			if (n != null) {
				return n;
			}
		}

		return null;
	}

	@Override
	public void deselectAnnotations(Vector<AnnotationView> annotations) {
		for (int i = 0; i < annotations.size(); i++) {
			AnnotationView a = (AnnotationView) annotations.get(i);
			if (a instanceof WidgetComponent) {
				SignatureNode n = findNode(((WidgetComponent) a).getWidget());
				TreePath selPath = tree.getSelectionPath();
				if (selPath != null) {
					boolean found = false;
					for (int j = 0; j < selPath.getPathCount(); j++) {
						if (selPath.getPathComponent(j).equals(n)) {
							found = true;
							break;
						}
					}
					if (found) {
						tree.getSelectionModel().clearSelection();
					}
				}
			}
		}
	}

	@Override
	public void annotationsAdded(Vector<AnnotationComponent> annots) {
	}

	@Override
	public void annotationsRemoved(Vector<AnnotationComponent> annots) {
	}

	/**
	 * Goes through addSignature, which replaces any existing node for the field, so repeated calls
	 * do not duplicate entries; without a document or form nothing happens.
	 */
	public void addSignedFields() {
		if (pdfViewer.getDocument() != null && pdfViewer.getDocument().getAcroForm() != null) {
			Vector<?> v = pdfViewer.getDocument().getAcroForm().getSignatureFields();
			if (v != null) {
				for (int i = 0; i < v.size(); i++) {
					SignatureFieldImpl sigField = (SignatureFieldImpl) v.get(i);
					if (sigField.hasBeenSigned()) {
						addSignature(sigField);
					}
				}
			}
		}
	}

	public void addUnsignedFields() {
		// Unlike addSignedFields, this does not check for a document or form first, so both must
		// exist when it is called.
		Vector<?> v = pdfViewer.getDocument().getAcroForm().getSignatureFields();
		if (v != null) {
			for (int i = 0; i < v.size(); i++) {
				SignatureFieldImpl sigField = (SignatureFieldImpl) v.get(i);
				if (!sigField.hasBeenSigned()) {
					addSignature(sigField);
				}
			}
		}
	}

	/**
	 * Compact mode turns off dragging; with a ScaledTreeCellRenderer it also switches the renderer
	 * to the large font. setRowHeight(0) lets each row take its height from the renderer, and
	 * updateUI makes the tree lay itself out again with the new font.
	 */
	@Override
	public void setCompactMode(boolean compact) {
		if (this.tree != null) {
			this.tree.setDragEnabled(!compact);
			
			if (this.tree.getCellRenderer() instanceof ScaledTreeCellRenderer) {
				((ScaledTreeCellRenderer) tree.getCellRenderer()).applyFontScale(compact);
				this.tree.setRowHeight(0);
				this.tree.updateUI();

				// With scaled fonts in use, the tree's own font is set to the same size as the
				// renderer's.
				if (DisplayUtil.useScaledFonts()) {
					this.tree.setFont(((ScaledTreeCellRenderer) tree.getCellRenderer()).scaledFont(compact));
				}
			}
		}
	}
}

/*
 * Shows the document's form fields as a tree of names, with a header titled Fields above a
 * scrolling JTree. Every change callback, whatever its arguments, rebuilds the whole tree from the
 * AcroForm's field list and recurses into each field's children. The new model replaces the old
 * one, so expanded nodes and the selection are not kept. setSelectedFlag shows or hides the pane,
 * keeps the toggle button in step and lays out the content panel again. With auto show on, an
 * added field opens a hidden pane.
 */
package com.solvalio.pdfStudio.dock;

import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.ui.IconToggleButton;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.HeaderPanel;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The form designer's left pane: a tree of the document's form fields, rebuilt from the AcroForm
 * whenever the document reports a field change.
 */
public class FieldTreePanel extends JPanel {
	/**
	 * Only the frame is held: its document and AcroForm are fetched again on each rebuild.
	 */
	private DocumentFrame		docFrame;
	/**
	 * The panel around this pane, laid out again whenever the pane is shown or hidden.
	 */
	private JPanel				contentPanel;
	private IconToggleButton	button;
	private HeaderPanel			header;
	private JTree				tree;
	/**
	 * Off until setAutoShow turns it on; only canShowField reads it.
	 */
	private boolean				autoShow;

	public FieldTreePanel(DocumentFrame docFrame, DocumentActions studio, JPanel contentPanel, IconToggleButton button) {
		super(new BorderLayout());
		this.docFrame = docFrame;
		this.contentPanel = contentPanel;
		this.button = button;
		// A header that shows only its title, with no icons and no icon text.
		header = new HeaderPanel() {
			@Override
			public String getIconText() {
				return null;
			}

			@Override
			protected Icon getIcon() {
				return null;
			}

			@Override
			public String getTitle() {
				return Messages.bundle.getString("Fields"); //$NON-NLS-1$
			}

			@Override
			protected Icon getTitleIcon() {
				return null;
			}
		};
		// An empty root that is hidden, so the top-level fields form the tree's first visible
		// level.
		tree = new JTree(new DefaultMutableTreeNode());
		tree.setRootVisible(false);
		add(header, BorderLayout.NORTH);
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	public HeaderPanel getHeader() {
		return header;
	}

	/**
	 * Rebuilds the tree from the AcroForm's top-level fields and their children.
	 */
	public void reloadFields() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		// A document without an AcroForm gives an empty tree rather than an error.
		AcroForm acroForm = docFrame.getDocument().getAcroForm();
		if (acroForm != null) {
			for (FormField field : acroForm.getFieldList())
				root.add(createNode(field));
		}
		tree.setModel(new DefaultTreeModel(root));
	}

	/**
	 * Shows the fields as the form holds them now.
	 */
	public void refresh() {
		reloadFields();
	}

	private DefaultMutableTreeNode createNode(FormField field) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(field.getName());
		// A field whose children are null becomes a leaf.
		if (field.getChildren() != null) {
			for (FormField child : field.getChildren())
				node.add(createNode(child));
		}
		return node;
	}

	public void setSelectedFlag(boolean selected) {
		setVisible(selected);
		button.setSelected(selected);
		// revalidate lays the content panel out again with or without this pane's space, and
		// repaint redraws it.
		contentPanel.revalidate();
		contentPanel.repaint();
	}

	public void setAutoShow(boolean autoShow) {
		this.autoShow = autoShow;
	}

	public void refreshFieldNodes(Vector fields) {
		reloadFields();
	}

	public void handleDocumentEvent(DocumentEvent event) {
		reloadFields();
	}

	/**
	 * A field was added: with auto show on, the pane is shown before the tree is rebuilt.
	 */
	public void canShowField(WidgetAnnotation widget, int pageIndex) {
		// Only a hidden pane is opened, and only with auto show on; the tree is rebuilt either
		// way.
		if (autoShow && !isVisible())
			setSelectedFlag(true);
		reloadFields();
	}

	public void refreshField(WidgetAnnotation widget, int pageIndex) {
		reloadFields();
	}

	public void updatePageNodes(int pageIndex) {
		reloadFields();
	}

	public void refreshFieldNode(WidgetAnnotation widget) {
		reloadFields();
	}
}

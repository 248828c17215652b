/*
 * Shows an annotation's details popup when the details menu item of a ToolItem is chosen. The
 * popup menu's invoker decides the target: either an annotation component directly, or a tree
 * whose selection is walked up to its signature node, whose first widget supplies the component.
 * getDetailsItem must be called first, since it creates the item and registers this listener, and
 * the other methods read detailsItem.
 */
package com.solvalio.ui.toolbar.actions;

import com.solvalio.pdf.forms.Annotation;
import com.solvalio.pdf.annotation.freetext.AnnotationList;
import com.solvalio.pdf.forms.widgets.AnnotationComponent;
import com.solvalio.pdf.forms.widgets.PopupDisplayer;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.bookmarks.SignatureNode;
import com.solvalio.ui.toolbar.ToolItem;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

public class DetailsActionListener implements ActionListener {

	protected PdfViewerPanel viewer;
	protected ToolItem detailsItem;
	private static final String DETAILS_COMMAND = "Details";
	
	public DetailsActionListener(PdfViewerPanel viewer) {
		this.viewer = viewer;
	}

	public ToolItem getDetailsItem() {
		if (detailsItem == null) {
			detailsItem = new ToolItem(viewer);
			
			initListeners();
		}
		
		return detailsItem;
	}
	
	protected void initListeners() {
		detailsItem.getDetailsMenuItem().setActionCommand(DETAILS_COMMAND);
		detailsItem.getDetailsMenuItem().addActionListener(this);
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		// Does nothing unless the invoker is a JComponent and an annotation is found; the popup
		// opens 5 pixels right of and below the invoker's origin.
		if (ae.getActionCommand() == DETAILS_COMMAND) {
			
			JComponent par = getInvokingComponent();
			Annotation a = getAnnotation();
			
			if (par != null && a != null) {
				new PopupDisplayer().show(par, 5, 5, a);
			}
		}
	}
	
	public Annotation getAnnotation() {
		AnnotationComponent invokingPanel = getInvokingPanel();
		
		if (invokingPanel != null) {
			return (Annotation) invokingPanel.getWidgetModel().getAnnotation();
		} else {
			return null;
		}
	}
	
	/**
	 * Returns null for any other invoker type, for no invoker at all, and for a tree selection
	 * with no signature node above it.
	 */
	protected AnnotationComponent getInvokingPanel() {
		
		Component invoker = detailsItem.getPopupMenu().getInvoker();
		
		if (invoker instanceof AnnotationComponent) {
			return (AnnotationComponent) invoker;
		} else if (invoker instanceof JTree) {
			JTree tree = (JTree) invoker;
			TreeNode selectecNode = (TreeNode) tree.getLastSelectedPathComponent();
			
			// walk up from the selection to the enclosing signature node
			while (selectecNode != null && !(selectecNode instanceof SignatureNode)) {
				selectecNode = selectecNode.getParent();
			}
			
			if (selectecNode != null) {
				SignatureNode signode = (SignatureNode) selectecNode;
				// Takes the signature's first widget as the panel whose annotation is shown.
				AnnotationList annotList = (AnnotationList) signode.getSignature().getWidgets().get(0);
				return (AnnotationComponent) annotList.getComponent();
			} else {
				return null;
			}			
		}
		
		return null;
	}
	
	protected JComponent getInvokingComponent() {
		Component invoker = detailsItem.getPopupMenu().getInvoker();
		
		if (invoker instanceof JComponent) {
			return (JComponent) invoker;
		} else {
			return null;
		}
	}
	
	
}

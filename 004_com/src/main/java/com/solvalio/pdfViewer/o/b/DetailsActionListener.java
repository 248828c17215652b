/*
 * Opens a details view for the form field tied to whatever component invoked detailsItem: its d()
 * control triggers actionPerformed, which passes the invoking JComponent, an offset of 5,5 and the
 * field to u.b. The field comes from an fb invoker directly or, for a JTree invoker, from the
 * nearest selected g.b.b node. detailsItem exists only after getDetailsItem, so that call must
 * come first.
 */
package com.solvalio.pdfViewer.o.b;

import com.solvalio.pdf.annotations.freetext.s;
import com.solvalio.pdf.annotations.c.fb;
import com.solvalio.pdf.annotations.c.u;
import com.solvalio.pdfViewer.f_2;
import com.solvalio.pdfViewer.o.b_2;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

public class DetailsActionListener implements ActionListener {
	protected f_2 viewer;
	protected b_2 detailsItem;
	private static final String DETAILS_COMMAND = "Details";

	public DetailsActionListener(f_2 viewer) {
		this.viewer = viewer;
	}

	public b_2 getDetailsItem() {
		// Built once; the listener is attached only on this first call, so repeated calls never
		// register it twice.
		if (detailsItem == null) {
			detailsItem = new b_2(viewer);
			initListeners();
		}
		return detailsItem;
	}

	protected void initListeners() {
		detailsItem.d().setActionCommand(DETAILS_COMMAND);
		detailsItem.d().addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Reference equality: only the constant string set in initListeners matches, not an equal
		// string built elsewhere.
		if (e.getActionCommand() == DETAILS_COMMAND) {
			JComponent comp = getInvokingComponent();
			com.solvalio.pdf.form.b.b field = getField();

			if (comp != null && field != null) {
				u dialog = new u();
				dialog.b(comp, 5, 5, field);
			}
		}
	}

	public com.solvalio.pdf.form.b.b getField() {
		fb widget = getInvokingPanel();
		if (widget != null) {
			return (com.solvalio.pdf.form.b.b) widget.ec().getField();
		} else if (detailsItem.b().getInvoker() instanceof javax.swing.JTree) {
			JTree tree = (javax.swing.JTree) detailsItem.b().getInvoker();
			TreeNode node = (TreeNode) tree.getLastSelectedPathComponent();
			// Climbs toward the root to the first g.b.b node; stays null if nothing is selected or
			// no ancestor matches.
			while (node != null && !(node instanceof com.solvalio.pdfViewer.g.b.b))
				node = node.getParent();

			if (node != null)
				return ((com.solvalio.pdfViewer.g.b.b) node).d();
		}

		return null;
	}

	protected fb getInvokingPanel() {
		Component invoker = detailsItem.b().getInvoker();
		if (invoker instanceof fb) {
			return (fb) invoker;
		} else if (invoker instanceof JTree) {
			JTree tree = (JTree) invoker;
			TreeNode node = (TreeNode) tree.getLastSelectedPathComponent();
			while (node != null && !(node instanceof com.solvalio.pdfViewer.g.b.b))
				node = node.getParent();

			if (node != null)
				return (fb) ((s) ((com.solvalio.pdfViewer.g.b.b) node).d().getWidgets().get(0))
						.getComponent();
		}

		return null;
	}

	protected JComponent getInvokingComponent() {
		Component invoker = detailsItem.b().getInvoker();
		if (invoker instanceof JComponent) {
			return (JComponent) invoker;
		}

		return null;
	}

}

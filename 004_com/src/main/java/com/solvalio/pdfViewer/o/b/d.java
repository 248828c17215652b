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

public class d implements ActionListener {
	protected f_2 c;
	protected b_2 d;
	private static final String b = "Details";

	public d(f_2 viewer) {
		this.c = viewer;
	}

	public b_2 b() {
		// Built once on first call, so the listener is registered only once.
		if (d == null) {
			d = new b_2(c);
			e();
		}
		return d;
	}

	protected void e() {
		d.d().setActionCommand(b);
		d.d().addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == b) {
			JComponent comp = c();
			com.solvalio.pdf.form.b.b field = d();

			// The dialog opens only when the invoker is a JComponent and a field was resolved;
			// otherwise the command does nothing.
			if (comp != null && field != null) {
				u dialog = new u();
				dialog.b(comp, 5, 5, field);
			}
		}
	}

	/**
	 * Uses the invoking widget's field first, then falls back to the tree selection.
	 */
	public com.solvalio.pdf.form.b.b d() {
		fb widget = f();
		if (widget != null) {
			return (com.solvalio.pdf.form.b.b) widget.ec().getField();
		} else if (d.b().getInvoker() instanceof javax.swing.JTree) {
			JTree tree = (javax.swing.JTree) d.b().getInvoker();
			TreeNode node = (TreeNode) tree.getLastSelectedPathComponent();
			// Walks up from the selected node to the nearest field node. No selection, or no such
			// ancestor, gives null.
			while (node != null && !(node instanceof com.solvalio.pdfViewer.g.b.b))
				node = node.getParent();

			if (node != null)
				return ((com.solvalio.pdfViewer.g.b.b) node).d();
		}

		return null;
	}

	protected fb f() {
		Component invoker = d.b().getInvoker();
		if (invoker instanceof fb) {
			return (fb) invoker;
		} else if (invoker instanceof JTree) {
			JTree tree = (JTree) invoker;
			TreeNode node = (TreeNode) tree.getLastSelectedPathComponent();
			while (node != null && !(node instanceof com.solvalio.pdfViewer.g.b.b))
				node = node.getParent();

			// Only the first widget of the field is used.
			if (node != null)
				return (fb) ((s) ((com.solvalio.pdfViewer.g.b.b) node).d().getWidgets().get(0))
						.getComponent();
		}

		return null;
	}

	protected JComponent c() {
		Component invoker = d.b().getInvoker();
		if (invoker instanceof JComponent) {
			return (JComponent) invoker;
		}

		return null;
	}

}

/*
 * Builds a modal dialog with two tabs, each holding a CertificatePanel, over a right-aligned close
 * button. The tab pane, both panels and the button are made by their getters on first call and
 * then kept, so the constructor and any later caller share the same instances. No listener is
 * added and no content is set here; trees, details, status and button actions must be filled in
 * through the getters.
 */
package com.solvalio.pdfStudio.certificate;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;

/**
 * Shows a certificate chain: one tab for the signer's chain and one for the issuer's, each with
 * the chain as a tree, the selected certificate's details, its trust status and a button to trust
 * it; a close button below.
 */
public class CertificateDialog extends JDialog {
	private JTabbedPane tabbedPane;
	private CertificatePanel signerPanel;
	private CertificatePanel issuerPanel;
	private JButton closeButton;

	public CertificateDialog() {
		// Being modal, setVisible(true) blocks the caller until the dialog is closed.
		setModal(true);
		setTitle(LabelBundle.PropertyStrings.getString("Certificate")); //$NON-NLS-1$
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(getCloseButton());
		// getTabbedPane creates the signer and issuer panels on its first call, so both exist once
		// the constructor returns.
		getContentPane().add(getTabbedPane(), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	public JTabbedPane getTabbedPane() {
		// The null check makes creation happen once; later calls return the same pane instead of
		// adding the two tabs again.
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane();
			tabbedPane.addTab(LabelBundle.PropertyStrings.getString("Signer"), getSignerPanel()); //$NON-NLS-1$
			tabbedPane.addTab(LabelBundle.PropertyStrings.getString("Issuer"), getIssuerPanel()); //$NON-NLS-1$
		}
		return tabbedPane;
	}

	public CertificatePanel getSignerPanel() {
		if (signerPanel == null) {
			signerPanel = new CertificatePanel();
		}
		return signerPanel;
	}

	public CertificatePanel getIssuerPanel() {
		if (issuerPanel == null) {
			issuerPanel = new CertificatePanel();
		}
		return issuerPanel;
	}

	public JButton getCloseButton() {
		if (closeButton == null) {
			// The close label comes from the Localizer bundle, while the other texts use
			// LabelBundle.
			closeButton = new JButton(Localizer.bundle.getString("Close")); //$NON-NLS-1$
		}
		return closeButton;
	}

	/**
	 * The chain on the left; on the right the details (HTML) over the trust status and button.
	 */
	public static class CertificatePanel extends JPanel {
		/**
		 * These fields are built when the panel is constructed, unlike the outer dialog's lazy
		 * getters.
		 */
		private final JTree tree = new JTree();
		/**
		 * The text/html content type makes the pane render HTML markup given to setText.
		 */
		private final JEditorPane detailsPane = new JEditorPane("text/html", ""); //$NON-NLS-1$ //$NON-NLS-2$
		private final JScrollPane scrollPane = new JScrollPane(detailsPane);
		private final JLabel statusLabel = new JLabel();
		private final JButton trustButton = new JButton(LabelBundle.PropertyStrings.getString("TrustCertificate")); //$NON-NLS-1$

		public CertificatePanel() {
			super(new BorderLayout());
			detailsPane.setEditable(false);
			JScrollPane treeScroll = new JScrollPane(tree);
			// The preferred widths of 200 and 420 set where the split pane's divider starts: about
			// a third of the roughly 620 pixel width goes to the tree.
			treeScroll.setPreferredSize(new Dimension(200, 300));
			scrollPane.setPreferredSize(new Dimension(420, 300));

			JPanel status = new JPanel(new BorderLayout());
			status.add(statusLabel, BorderLayout.CENTER);
			status.add(trustButton, BorderLayout.EAST);

			JPanel right = new JPanel(new BorderLayout());
			right.add(scrollPane, BorderLayout.CENTER);
			right.add(status, BorderLayout.SOUTH);

			// The divider can be dragged, and the trust button sits at the east end of the status
			// row under the details.
			add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScroll, right), BorderLayout.CENTER);
		}

		public JTree getTree() {
			return tree;
		}

		public JEditorPane getDetailsPane() {
			return detailsPane;
		}

		public JScrollPane getScrollPane() {
			return scrollPane;
		}

		public JLabel getStatusLabel() {
			return statusLabel;
		}

		public JButton getTrustButton() {
			return trustButton;
		}
	}
}

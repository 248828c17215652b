package com.solvalio.pdfStudio.optimize;

import com.solvalio.logging.Logger;
import com.solvalio.pdfOptimizer.AuditResults;
import com.solvalio.pdfOptimizer.audit.PdfAuditor;
import com.solvalio.pdfOptimizer.core.OptimizerDocument;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.optimize.audit.AuditResultPanel;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.document.PdfDocumentReader;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

/**
 * Audits the document off the event thread while a progress dialog is shown, then shows the
 * findings in a modal dialog. On failure it shows an error instead.
 */
public class AuditWorker extends SwingWorker<AuditResults, Object> {
	private Window parentWindow;
	private PdfDocumentReader document;
	private ProgressDialog progressDialog;
	private JButton closeButton;
	// status changes the auditor reports in one run, one per step
	private static final int AUDIT_STEPS = 15;

	public AuditWorker(Window window, PdfDocumentReader document) {
		this.parentWindow = window;
		this.document = document;
	}

	@Override
	protected AuditResults doInBackground() throws Exception {
		// Counted once per audit started, whether or not it succeeds.
		UsageStats.auditCount++;
		final PdfAuditor auditEngine = new PdfAuditor();

		SwingUtilities.invokeAndWait(() -> {
			progressDialog = ProgressDialog.create(parentWindow, LabelBundle.lookup.getString("Audit")); //$NON-NLS-1$
			// The audit offers no way to stop, so the cancel button is hidden.
			progressDialog.getCancelButton().setVisible(false);
		});
		SwingUtilities.invokeLater(() -> progressDialog.setVisible(true));

		auditEngine.addPropertyChangeListener(new PropertyChangeListener() {
			// variable to track the number of objects processed
			float count = 0;

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// Percent of steps already done, in float arithmetic. Example: 3 events seen of 15
				// steps gives 20. count is incremented after the update, so the first event
				// reports 0.
				progressDialog.setProgress((int) (count * 100 / AUDIT_STEPS), event.getNewValue().toString());
				// Increment count by 1 for every step that is processed
				count++;
			}
		});

		return auditEngine.audit(new OptimizerDocument(document.getPDFSource(), null));
	}

	@Override
	protected void done() {
		try {
			// get() rethrows a failure from doInBackground as ExecutionException, handled below.
			AuditResultPanel jpnlAuditResult = new AuditResultPanel(get());
			JDialog dialog = new JDialog(parentWindow);
			dialog.setModal(true);
			dialog.setTitle(LabelBundle.lookup.getString("Audit")); //$NON-NLS-1$

			JPanel contentPanel = new JPanel(new MigLayout());
			contentPanel.add(jpnlAuditResult, "wrap"); //$NON-NLS-1$
			// A SwingWorker runs only once, so this listener is attached once.
			getCloseButton().addActionListener(e -> dialog.dispose());
			contentPanel.add(getCloseButton(), "align right"); //$NON-NLS-1$
			dialog.setContentPane(contentPanel);

			dialog.pack();
			dialog.setLocationRelativeTo(parentWindow);
			dialog.setResizable(false);
			// The dialog is modal, so this call returns only after it is closed. The progress
			// dialog is therefore disposed before it is shown.
			progressDialog.dispose();
			dialog.setVisible(true);
		} catch (InterruptedException ie) {
			MessageDialog.showErrorWithException(parentWindow, LabelBundle.lookup.getString("Audit"), ie.getMessage(), ie); //$NON-NLS-1$
			Logger.log(ie);
		} catch (ExecutionException ee) {
			MessageDialog.showErrorWithException(parentWindow, LabelBundle.lookup.getString("Audit"), ee.getMessage(), ee); //$NON-NLS-1$
			Logger.log(ee);
		} finally {
			// Runs on every path, including after an error dialog.
			progressDialog.dispose();
		}
	}

	public JButton getCloseButton() {
		if (closeButton == null)
			closeButton = new JButton(Localizer.bundle.getString("Close")); //$NON-NLS-1$
		return closeButton;
	}
}

package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.scan.ScanJob;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Shows how far a scan job has got. Once shown (modal) it runs the job on a thread of its own and
 * closes when the job is done; Cancel stops the job after the image in hand.
 */
public class JobProgressDialog extends BaseDialog {

	private static final long serialVersionUID = 1L;

	private final ScanJob job;
	private final JProgressBar progressBar = new JProgressBar();
	private volatile boolean cancelled;

	public JobProgressDialog(Window owner, ScanJob job) {
		super(owner);
		this.job = job;
		setModal(true);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		progressBar.setMaximum(Math.max(1, job.getImageCount()));
		progressBar.setStringPainted(true);
		JButton cancelButton = new JButton(Localizer.bundle.getString("Cancel")); //$NON-NLS-1$
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelled = true;
			}
		});

		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		panel.add(progressBar, BorderLayout.CENTER);
		panel.add(cancelButton, BorderLayout.SOUTH);
		setContentPane(panel);
		pack();

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				new Thread(JobProgressDialog.this.job).start();
			}
		});
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * @param done the images added so far
	 */
	public void setProgress(final int done, final int total) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				progressBar.setMaximum(Math.max(1, total));
				progressBar.setValue(done);
			}
		});
	}

	/**
	 * Closes the dialog; the job calls it when it ends.
	 */
	public void done() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				dispose();
			}
		});
	}
}

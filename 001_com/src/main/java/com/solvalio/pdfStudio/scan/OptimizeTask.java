/*
 * Runs PDFOptimizer on a worker thread so the event thread stays free, and shows the optimizer's
 * property-change values as status lines in a progress dialog. On success the callback runs on
 * that worker thread; on any Throwable the error is logged and shown on the event thread. Either
 * way the dialog is disposed on the event thread.
 */
package com.solvalio.pdfStudio.scan;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfOptimizer.OptSettings;
import com.solvalio.pdfOptimizer.PDFOptimizer;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Optimizes a PDF file into another on a thread of its own, with a progress dialog, and tells a
 * callback when the file is written. A failure is shown and the callback is not told.
 */
public class OptimizeTask {

	private final String input;
	private final File output;
	private final OptSettings options;
	private final Window owner;
	private final OptimizeCallback callback;

	public OptimizeTask(String input, File output, OptSettings options, Window owner, OptimizeCallback callback) {
		this.input = input;
		this.output = output;
		this.options = options;
		this.owner = owner;
		this.callback = callback;
	}

	public void execute() {
		final ProgressDialog dialog = ProgressDialog.show(owner, LabelBundle.lookup.getString("Optimizer")); //$NON-NLS-1$
		new Thread() {
			@Override
			public void run() {
				PDFOptimizer optimizer = null;
				try {
					optimizer = new PDFOptimizer(input, null);
					optimizer.addPropertyChangeListener(new PropertyChangeListener() {
						@Override
						public void propertyChange(PropertyChangeEvent evt) {
							if (evt.getNewValue() != null) {
								dialog.setStatus(evt.getNewValue().toString());
							}
						}
					});
					optimizer.optimize(options, output.getAbsolutePath());
					optimizer.close();
					// Clearing the reference after a successful close keeps the finally block from
					// closing the optimizer a second time; if optimize throws, the finally block
					// closes it instead.
					optimizer = null;
					// onComplete runs on the worker thread, and anything it throws is caught below
					// and reported under the optimizer title.
					callback.onComplete();
				} catch (final Throwable t) {
					Logger.log(t);
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							MessageDialog.showErrorWithException(owner, LabelBundle.lookup.getString("Optimizer"), t.getMessage(), t); //$NON-NLS-1$
						}
					});
				} finally {
					if (optimizer != null) {
						optimizer.close();
					}
					// Because the catch block queues its message before this, the error dialog is
					// posted ahead of the progress dialog's disposal.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							dialog.dispose();
						}
					});
				}
			}
		}.start();
	}
}

/*
 * Optimizes a PDF off the event thread and reports the outcome. The constructor turns JavaScript
 * off globally and opens the source in a PDFOptimizer, putting the earlier enabler back if that
 * fails. doInBackground shows a progress dialog, writes the optimized file and, when asked, a
 * results log, and returns null on success or an error message. done runs on the event thread: it
 * restores the JavaScript enabler, shows any error, otherwise runs the completion task or reopens
 * the written file, and then shows the results tree. The results field is written by
 * doInBackground and read by done.
 */
package com.solvalio.pdfStudio.optimize;

import com.solvalio.logging.Logger;
import com.solvalio.pdfOptimizer.OptimizeResults;
import com.solvalio.pdfOptimizer.PDFOptimizer;
import com.solvalio.pdf.IJavaScriptEnabler;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.JavaScriptEnabler;
import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.source.DataSource;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdfStudio.gui.StudioMenuBar;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class OptimizeWorker extends SwingWorker<String, Object> {
	private PDFOptimizer optimizer;
	// status changes the optimizer reports in a run with every option on, one per step
	private static final int OPTIMIZE_STEPS = 20;
	private File file;
	private OptimizeSettings settings;
	private StudioMenuBar parentFrame;
	/**
	 * Initialised before the constructor body runs, so it holds the enabler in effect before this
	 * worker replaced it.
	 */
	private IJavaScriptEnabler savedJsEnabler = JavaScriptSettings.getJSEnabler();
	private OptimizeResults results;
	private Runnable completionTask;

	public OptimizeWorker(DocumentSource src, File file, OptimizeSettings settings, StudioMenuBar parentFrame) throws PDFException {
		this(src, file, settings, parentFrame, null);
	}
	
	public OptimizeWorker(DocumentSource src, File file, OptimizeSettings settings, StudioMenuBar parentFrame, IPassword password) throws PDFException {
		JavaScriptSettings.setJSEnabler(new JavaScriptEnabler(false)); //Disable Javascript
		// Only a failing PDFOptimizer constructor restores the enabler here; after success, done
		// restores it.
		boolean created = false;
		try {
			this.optimizer = new PDFOptimizer((DataSource) src, password);
			created = true;
		} finally {
			if (!created) {
				JavaScriptSettings.setJSEnabler(savedJsEnabler);
			}
		}
		this.file = file;
		this.settings = settings;
		this.parentFrame = parentFrame;
	}

	public void setCompletionTask(Runnable task) {
		this.completionTask = task;
	}

	@Override
	protected void done() {
		// Done first, so the enabler is restored whatever follows.
		JavaScriptSettings.setJSEnabler(savedJsEnabler);
		try {
			String error = get();
			// A non-null value is the message doInBackground built from a caught failure;
			// returning skips the reopen and the results dialog.
			if (error != null) {
				MessageDialog.showErrorWithReason(parentFrame, Localizer.bundle.getString("Optimize"), error); //$NON-NLS-1$
				return;
			}
		} catch (Exception ie) {
			ie.printStackTrace();
		}

		// A completion task replaces the default follow-up of opening the written file.
		if (completionTask != null) {
			SwingUtilities.invokeLater(completionTask);
		} else {
			// Without a task, the active viewer is marked unmodified and the written file is
			// opened in it on a later event.
			parentFrame.getActiveViewer().setModified(false);
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						parentFrame.getActiveViewer().openFile(file.getAbsolutePath());
					} catch (Exception e) {
						MessageDialog.showErrorWithException(parentFrame, Localizer.bundle.getString("Optimize"), e.getMessage(), e); //$NON-NLS-1$
						e.printStackTrace();
					}
				}
			});
		}

		// Shown whenever no error message was returned.
		OptimizeResultsDialog.showResults(parentFrame, buildResultsModel());
	}

	/**
	 * Reads the lines of a file.
	 */
	private List<String> readLines(File f) throws IOException {
		List<String> lines = new Vector<String>();
		BufferedReader reader = new BufferedReader(new FileReader(f));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			reader.close();
		}

		return lines;
	}

	private DefaultTreeModel buildResultsModel() {
		DefaultMutableTreeNode root = OptimizeResultsDialog.createResultsTree(results, LabelBundle.lookup.getString("Results")); //$NON-NLS-1$
		return new DefaultTreeModel(root);
	}

	/**
	 * Example: "report.pdf" gives "report_log.txt" in the same folder. A name with no dot makes
	 * substring throw; no report is written then.
	 */
	private File getResultsLogFile() {
		try {
			return new File(file.getParentFile(), file.getName().substring(0, file.getName().lastIndexOf(".")) + "_log.txt"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Throwable t) {
			Logger.log(t);
			return null;
		}
	}

	@Override
	protected String doInBackground() throws Exception {
		// Display the progress dialog
		final ProgressDialog progressDialog = ProgressDialog.create(parentFrame, Localizer.bundle.getString("Optimize")); //$NON-NLS-1$
		// The cancel button is hidden, so a run cannot be stopped from this dialog.
		progressDialog.getCancelButton().setVisible(false);
		progressDialog.setVisible(true);

		optimizer.addPropertyChangeListener(new PropertyChangeListener() {
			int steps = 0;

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// The percent counts the steps reported so far.
				progressDialog.setProgress(Math.min(99, steps++ * 100 / OPTIMIZE_STEPS), event.getNewValue().toString());
			}
		});

		try {
			// A log file is passed only when the settings ask for a results log; if the name
			// yields no log file, null is passed.
			results = optimizer.optimize(settings.getOptions(), file.getAbsolutePath(), settings.isGenerateResultsLog() ? getResultsLogFile() : null);
		} catch (Throwable t) {
			t.printStackTrace();
			String err = t.getMessage();
			// The class name replaces the exception's message, which alone is often just an index.
			if (t instanceof ArrayIndexOutOfBoundsException) {
				err = "ArrayIndexOutOfBoundsException"; //$NON-NLS-1$
			}
			return LabelBundle.lookup.getString("ErrorOptimizingDocument") + ": " + err; //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			// The progress dialog closes on success and failure alike.
			progressDialog.dispose();
		}

		return null;
	}
}

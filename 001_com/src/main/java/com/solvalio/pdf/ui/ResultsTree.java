package com.solvalio.pdf.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JTree;

/**
 * A tree of results that opens and closes all its rows at once and prints itself.
 */
public class ResultsTree extends JTree {

	private static final long serialVersionUID = 1L;

	public void expandAll() {
		// Expanding a row adds the rows below it, so the count is read again each time.
		for (int row = 0; row < getRowCount(); row++) {
			expandRow(row);
		}
	}

	public void collapseAll() {
		for (int row = getRowCount() - 1; row >= 0; row--) {
			collapseRow(row);
		}
	}

	/**
	 * Prints the tree as it is shown, scaled down to the page width where it is wider, over as
	 * many pages as it takes, after the user confirms the print dialog.
	 *
	 * @param copies the number of copies
	 * @param jobName the name of the print job
	 */
	public void print(int copies, String jobName) {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setJobName(jobName);
		job.setCopies(copies);
		job.setPrintable(new Printable() {
			@Override
			public int print(Graphics graphics, PageFormat pf, int pageIndex) throws PrinterException {
				double scale = Math.min(1.0, pf.getImageableWidth() / Math.max(1, getWidth()));
				double pageHeight = pf.getImageableHeight() / scale;
				if (pageIndex * pageHeight >= getHeight()) {
					return NO_SUCH_PAGE;
				}
				Graphics2D g = (Graphics2D) graphics.create();
				g.translate(pf.getImageableX(), pf.getImageableY());
				g.scale(scale, scale);
				g.translate(0, -pageIndex * pageHeight);
				g.setClip(0, (int) (pageIndex * pageHeight), getWidth(), (int) Math.ceil(pageHeight));
				printAll(g);
				g.dispose();
				return PAGE_EXISTS;
			}
		});
		if (job.printDialog()) {
			try {
				job.print();
			} catch (PrinterException e) {
				com.solvalio.logging.Logger.log(e);
			}
		}
	}
}

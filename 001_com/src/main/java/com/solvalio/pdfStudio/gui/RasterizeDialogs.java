package com.solvalio.pdfStudio.gui;

import com.solvalio.document.ImageOptions;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.common.PageRange;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Rasterize PDF: each chosen page is replaced by a page of the same size holding an image of it,
 * drawn at the chosen resolution (comments and fields are drawn into the image). The settings hold
 * the resolution, the range (PageRangeEditor.ALL_COMMAND or RANGE_COMMAND) and, as the filename
 * suffix, the text of the range.
 */
public class RasterizeDialogs {

	private RasterizeDialogs() {
	}

	/**
	 * @return new settings as the user set them from these, or null if the user cancelled
	 */
	public static ExportSettings showDialog(Component parent, ExportSettings settings) {
		if (settings == null) {
			settings = new ExportSettings();
		}
		JSpinner dpi = new JSpinner(new SpinnerNumberModel(settings.getResolution(), 36, 2400, 1));
		String[] ranges = { PageRangeEditor.ALL_COMMAND, PageRangeEditor.RANGE_COMMAND };
		JComboBox<String> rangeBox = new JComboBox<String>(new String[] { Localizer.bundle.getString("PageAll"), //$NON-NLS-1$
				Localizer.bundle.getString("PageRange") }); //$NON-NLS-1$
		rangeBox.setSelectedIndex(PageRangeEditor.RANGE_COMMAND.equals(settings.getPageRange()) ? 1 : 0);
		JTextField rangeField = new JTextField(settings.getFilenameSuffix(), 12);

		JPanel panel = new JPanel(new GridLayout(0, 2, 6, 6));
		panel.add(new JLabel(Messages.getString("DPIresolution"))); //$NON-NLS-1$
		panel.add(dpi);
		panel.add(rangeBox);
		panel.add(rangeField);

		if (JOptionPane.showConfirmDialog(parent, panel, LabelBundle.lookup.getString("RasterizePDF"), //$NON-NLS-1$
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return null;
		}
		ExportSettings result = new ExportSettings();
		result.setPagesPerSheet(settings.getPagesPerSheet());
		result.setQuality(settings.getQuality());
		result.setResolution(((Number) dpi.getValue()).intValue());
		result.setPageRange(ranges[rangeBox.getSelectedIndex()]);
		result.setFilenameSuffix(rangeField.getText().trim());
		return result;
	}

	/**
	 * Asks for the settings, starting from these (or the defaults when null), and rasterizes the
	 * document shown with them.
	 */
	public static void show(DocumentActions docActions, ExportSettings settings) {
		promptAndRun(docActions, settings);
	}

	public static void promptAndRun(DocumentActions docActions, ExportSettings settings) {
		ExportSettings chosen = showDialog(docActions.getAppSettings(), settings);
		if (chosen != null) {
			runWithSettings(docActions, chosen);
		}
	}

	/**
	 * Rasterizes the document shown with these settings; an error is reported to the user.
	 */
	public static void runWithSettings(DocumentActions docActions, ExportSettings settings) {
		NotesViewer viewer = docActions.getDocument();
		PdfDocumentReader doc = viewer == null ? null : viewer.getDocument();
		if (doc == null) {
			return;
		}
		Set<Integer> pages = PageRangeEditor.pagesFor(doc, settings.getPageRange(), PageRange.parse(settings.getFilenameSuffix()),
				viewer.getCurrentPage());
		int dpi = settings.getResolution();
		try {
			for (Integer pageNumber : pages) {
				int index = pageNumber - 1;
				PdfPage page = doc.getPage(index);
				BufferedImage image = page.renderImage(dpi);
				double width = image.getWidth() * 72.0 / dpi;
				double height = image.getHeight() * 72.0 / dpi;
				PdfPage newPage = doc.insertBlankPage(width, height, index);
				newPage.drawImage(image, 0, 0, (int) Math.round(width), (int) Math.round(height), null, null,
						new ImageOptions(0, settings.getQuality()));
				doc.removePage(index + 1);
			}
			doc.setModified(true);
			viewer.refresh();
		} catch (PDFException e) {
			MessageDialog.showErrorWithException(docActions.getAppSettings(), LabelBundle.lookup.getString("RasterizePDF"), e.getMessage(), e); //$NON-NLS-1$
		}
	}
}

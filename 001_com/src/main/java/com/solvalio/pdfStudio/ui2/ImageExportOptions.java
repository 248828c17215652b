package com.solvalio.pdfStudio.ui2;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * Options of the batch page-to-image export: image type (JPEG, TIFF, PNG or GIF), resolution, JPEG
 * quality and, for TIFF, the compression, one file per document and grayscale images. The image
 * types are the literal names the export compares with ==.
 */
public class ImageExportOptions extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;

	private JComboBox<String> imageTypeCombo;
	private JSpinner dpiSpinner;
	private JSlider qualitySlider;
	private JComboBox<String> compressionCombo;
	private JCheckBox combineCheckBox;
	private JCheckBox grayscaleCheckBox;
	private boolean batchExportComments;

	public ImageExportOptions() {
		setLayout(new MigLayout("insets 0", "[][grow]")); //$NON-NLS-1$ //$NON-NLS-2$
		add(new JLabel(LabelBundle.PropertyStrings.getString("ExportPagesas") + ':')); //$NON-NLS-1$
		add(getImageTypeCombo(), "wrap"); //$NON-NLS-1$
		add(new JLabel(Messages.getString("DPIresolution") + ':')); //$NON-NLS-1$
		add(getDpiSpinner(), "wrap"); //$NON-NLS-1$
		add(new JLabel(Messages.getString("JPGQuality") + ':')); //$NON-NLS-1$
		add(getQualitySlider(), "growx, wrap"); //$NON-NLS-1$
		add(new JLabel(Messages.getString("Compression") + ':')); //$NON-NLS-1$
		add(getCompressionCombo(), "wrap"); //$NON-NLS-1$
		add(getCombineCheckBox(), "span 2, wrap"); //$NON-NLS-1$
		add(getGrayscaleCheckBox(), "span 2"); //$NON-NLS-1$
		getImageTypeCombo().addActionListener(this);
		getCompressionCombo().addActionListener(this);
		updateEnabled();
	}

	private JComboBox<String> getImageTypeCombo() {
		if (imageTypeCombo == null) {
			imageTypeCombo = new JComboBox<String>(new String[] { "JPEG", "TIFF", "PNG", "GIF" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		return imageTypeCombo;
	}

	private JSpinner getDpiSpinner() {
		if (dpiSpinner == null) {
			dpiSpinner = new JSpinner(new SpinnerNumberModel(150, 1, 2400, 1));
		}
		return dpiSpinner;
	}

	private JSlider getQualitySlider() {
		if (qualitySlider == null) {
			qualitySlider = new JSlider(1, 100, 80);
		}
		return qualitySlider;
	}

	private JComboBox<String> getCompressionCombo() {
		if (compressionCombo == null) {
			compressionCombo = new JComboBox<String>(new DefaultComboBoxModel<String>(new String[] { "CCITT RLE", "CCITT T.4", "CCITT T.6", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"PackBits", "LZW", "ZLib", "Deflate", TIFFOptions.TIFF_NO_COMPRESSION })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			compressionCombo.setSelectedItem("LZW"); //$NON-NLS-1$
		}
		return compressionCombo;
	}

	public JCheckBox getCombineCheckBox() {
		if (combineCheckBox == null) {
			combineCheckBox = new JCheckBox(LabelBundle.PropertyStrings.getString("SingleTiff")); //$NON-NLS-1$
		}
		return combineCheckBox;
	}

	public JCheckBox getGrayscaleCheckBox() {
		if (grayscaleCheckBox == null) {
			grayscaleCheckBox = new JCheckBox(Localizer.AnnotationStrings.getString("GrayscaleImages")); //$NON-NLS-1$
		}
		return grayscaleCheckBox;
	}

	public String getImageType() {
		return (String) getImageTypeCombo().getSelectedItem();
	}

	public int getDpi() {
		return ((Number) getDpiSpinner().getValue()).intValue();
	}

	public int getQuality() {
		return getQualitySlider().getValue();
	}

	public String getCompression() {
		return (String) getCompressionCombo().getSelectedItem();
	}

	public void setBatchExportComments(boolean batchExportComments) {
		this.batchExportComments = batchExportComments;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	// quality counts for JPEG only; the TIFF controls for TIFF only; grayscale for the colour
	// compressions (the CCITT ones are black and white already)
	private void updateEnabled() {
		boolean tiff = getImageType() == "TIFF"; //$NON-NLS-1$
		getQualitySlider().setEnabled(getImageType() == "JPEG"); //$NON-NLS-1$
		getCompressionCombo().setEnabled(tiff);
		getCombineCheckBox().setEnabled(tiff);
		getGrayscaleCheckBox().setEnabled(tiff && !getCompression().startsWith("CCITT")); //$NON-NLS-1$
	}
}

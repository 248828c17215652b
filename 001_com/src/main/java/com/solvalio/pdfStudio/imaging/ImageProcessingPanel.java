package com.solvalio.pdfStudio.imaging;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.gui.CompressionPanel;
import com.solvalio.pdfStudio.optimize.OptimizeSettings;

/**
 * The image processing tab of the optimizer's dialog: the compression every image is written
 * again with (No Change leaves the images alone) and the JPEG quality, kept in the profile.
 */
public class ImageProcessingPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The optimizer's compression code of each choice of the combo box. */
	private static final int[] COMPRESSIONS = { -1, 1, 4 };

	private CompressionPanel compressionPanel;

	/**
	 * @param standalone true when the panel is shown on its own rather than as a tab
	 */
	public ImageProcessingPanel(boolean standalone) {
		super(new MigLayout(standalone ? "ins 10, fill" : "ins 0, fill")); //$NON-NLS-1$ //$NON-NLS-2$
		add(getCompressionPanel(), "growx, aligny top"); //$NON-NLS-1$
	}

	public CompressionPanel getCompressionPanel() {
		if (compressionPanel == null) {
			compressionPanel = new CompressionPanel();
			compressionPanel.getComboBox().addItem(Localizer.bundle.getString("NoChange")); //$NON-NLS-1$
			compressionPanel.getComboBox().addItem("JPEG"); //$NON-NLS-1$
			compressionPanel.getComboBox().addItem("Flate"); //$NON-NLS-1$
			compressionPanel.getComboBox().addActionListener(e -> compressionPanel.getQualitySlider()
					.setEnabled(compressionPanel.getComboBox().getSelectedIndex() == 1));
			compressionPanel.getQualitySlider().setEnabled(false);
		}
		return compressionPanel;
	}

	/** Shows the profile's image settings. */
	public void load(OptimizeSettings profile) {
		int index = 0;
		for (int i = 0; i < COMPRESSIONS.length; i++) {
			if (COMPRESSIONS[i] == profile.getImageCompression()) {
				index = i;
			}
		}
		getCompressionPanel().getComboBox().setSelectedIndex(index);
		getCompressionPanel().getQualitySlider().getSlider().setValue(Math.max(1, profile.getImageQuality() / 10));
	}

	/** Keeps the chosen image settings in the profile. */
	public void store(OptimizeSettings profile) {
		profile.setImageCompression(COMPRESSIONS[getCompressionPanel().getComboBox().getSelectedIndex()],
				getCompressionPanel().getQualitySlider().getSlider().getValue() * 10);
	}
}

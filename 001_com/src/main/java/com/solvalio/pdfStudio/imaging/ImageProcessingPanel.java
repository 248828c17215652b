package com.solvalio.pdfStudio.imaging;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The image processing tab of the optimizer's dialog. The optimizer keeps its image settings in
 * its profile (OptSettings); this tab holds no controls of its own here.
 */
public class ImageProcessingPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * @param standalone true when the panel is shown on its own rather than as a tab
	 */
	public ImageProcessingPanel(boolean standalone) {
		super(new MigLayout(standalone ? "ins 10, fill" : "ins 0, fill")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}

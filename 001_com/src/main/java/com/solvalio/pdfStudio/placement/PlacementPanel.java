package com.solvalio.pdfStudio.placement;

import com.solvalio.pdfStudio.imaging.ImagePlacer;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Dialog;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows an image placement in a dialog's content panel. The placements of this program put each
 * image on a page of its own size, starting at the page's corner, so there is nothing to choose;
 * the panel says so and hands the placement back as it was given.
 */
public class PlacementPanel {

	private ImagePlacer placement;

	/**
	 * @param owner the dialog that shows the panel
	 * @param content the panel the placement is shown in
	 * @param showPageSize whether a page size choice is offered
	 * @param showScale whether a scale choice is offered
	 * @param showRotation whether a rotation choice is offered
	 */
	public PlacementPanel(Dialog owner, JPanel content, boolean showPageSize, boolean showScale, boolean showRotation) {
		content.add(new JLabel(LabelBundle.lookup.getString("ImagePlacementDesc")), "wrap"); //$NON-NLS-1$
	}

	public void setPlacement(ImagePlacer placement) {
		this.placement = placement;
	}

	public ImagePlacer getPlacement() {
		return placement;
	}
}

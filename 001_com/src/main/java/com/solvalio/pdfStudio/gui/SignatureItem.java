package com.solvalio.pdfStudio.gui;

import com.solvalio.notes.drawing.SignatureCanvas;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.certificate.CertificateUtils;
import com.solvalio.pdfStudio.ui2.TreeItemNode;
import com.solvalio.pdfStudio.util.ImageStamp;
import com.solvalio.pdfStudio.util.SignatureStamp;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JDialog;

/**
 * Draws a signature (new, or again for the one edited) in the draw signature dialog. On OK the
 * drawing is kept as an image in the settings folder, and a signature stamp showing it goes into
 * the tree.
 */
public class SignatureItem extends AppearanceItem {

	private final DialogController dialogController = new DialogController();

	public SignatureItem(DocumentTabController controller, TreeItemNode parentNode, TreeItemNode editNode, int nodeIndex, Window owner) {
		super(controller, parentNode, editNode, nodeIndex);
		final DrawSignatureDialog dialog = dialogController.getDialog();
		final SignatureCanvas canvas = dialog.getDrawingArea();
		dialog.getSignaturePad().setColor(Color.BLACK);
		dialog.getSignaturePad().addColorListener(source -> canvas.setStrokeColor(source.getColor()));
		dialog.getLineWidthSpinner().addChangeListener(e -> canvas.setLineWidth(((Number) dialog.getLineWidthSpinner().getValue()).doubleValue()));
		dialog.getClearButton().addActionListener(e -> canvas.clear());
		dialog.pack();
	}

	@Override
	public JDialog getDialog() {
		return dialogController.getDialog();
	}

	@Override
	public TreeItemNode showDialog() {
		dialogController.reset();
		super.showDialog();
		SignatureCanvas canvas = dialogController.getDialog().getDrawingArea();
		if (!dialogController.isConfirmed() || canvas.isEmpty()) {
			return null;
		}
		try {
			return storeItem(createSignature(canvas.getImage()));
		} catch (Exception x) {
			com.solvalio.logging.Logger.log(x);
			return null;
		}
	}

	/**
	 * Writes the drawing (encrypted, as the signatures' images are read) next to the signatures
	 * file and wraps an image stamp of it.
	 */
	private SignatureStamp createSignature(BufferedImage image) throws Exception {
		File folder = new File(CertificateUtils.userCertsDir, "signatures"); //$NON-NLS-1$
		folder.mkdirs();
		File stored = File.createTempFile("sig", ".png", folder); //$NON-NLS-1$ //$NON-NLS-2$
		File drawn = File.createTempFile("sig", ".png"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			ImageIO.write(image, "png", drawn); //$NON-NLS-1$
			ImageStamp.exportImage(1.0, drawn, stored, true);
		} finally {
			drawn.delete();
		}

		String name = editNode != null && editNode.getUserObject() instanceof SignatureStamp ? ((SignatureStamp) editNode.getUserObject()).getName()
				: Localizer.bundle.getString("Signature") + " " + (parentNode == null ? 1 : parentNode.getChildCount() + 1); //$NON-NLS-1$ //$NON-NLS-2$
		ImageStamp imageStamp = new ImageStamp(name);
		imageStamp.setImagePath(stored.getAbsolutePath());
		imageStamp.setCompression(1);
		imageStamp.setQuality(.8f);
		imageStamp.setVisible(true);

		SignatureStamp signature = new SignatureStamp(name);
		signature.setUnderlyingStamp(imageStamp);
		signature.setLineWidth(((Number) dialogController.getDialog().getLineWidthSpinner().getValue()).doubleValue());
		return signature;
	}
}

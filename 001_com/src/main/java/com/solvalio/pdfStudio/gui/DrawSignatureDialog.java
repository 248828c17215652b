/*
 * Builds a modal, fixed-size dialog for drawing a signature, with a color chooser, a line width
 * spinner, a clear button, a drawing canvas and OK and Cancel buttons. Each component is created
 * on the first call to its public getter. The constructor calls every getter once to lay the
 * components out, so later calls return the same instances. The dialog attaches no listeners
 * itself, so callers reach the components through these getters to react to them.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

import com.solvalio.notes.widgets.ColorChooserButton;
import com.solvalio.notes.drawing.SignatureCanvas;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.notes.resources.Messages;

public class DrawSignatureDialog extends BaseDialog {
	/**
	 * The preview size is in unscaled pixels; getDrawingArea multiplies it by the platform scale
	 * factor, so at a factor of 2 the canvas prefers 1600 by 600.
	 */
	public static final int PREVIEW_WIDTH = 800;
	public static final int PREVIEW_HEIGHT = 300;
	public static final double MAX_LINE_WIDTH = 200;
	public static final double DEFAULT_LINE_WIDTH = 75;
	
	private ColorChooserButton m_signaturePad;
	private JSpinner lineWidthSpinner;
	private JButton clearButton;
	private SignatureCanvas drawingArea;
	private JButton okButton;
	private JButton cancelButton;
	
	public DrawSignatureDialog() {
		setTitle(LabelBundle.lookup.getString("DrawMySignature"));
		// Application modal blocks input to every other window of the application while the dialog
		// is open.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setResizable(false);
		
		JPanel topPanel = new JPanel(new MigLayout("fill"));
		topPanel.add(new JLabel(AnnotationStrings.bundle.getString("Color") + ":"));
		topPanel.add(getSignaturePad());
		topPanel.add(new JLabel(Messages.bundle.getString("LineWidthL") + ":"), "gapx 10"); //$NON-NLS-1$
		topPanel.add(getLineWidthSpinner(), "push x"); //$NON-NLS-1$
		topPanel.add(getClearButton(), "wrap"); //$NON-NLS-1$
		topPanel.add(new JLabel(LabelBundle.lookup.getString("DrawItBelow") + ":"), "wrap, span");
		topPanel.add(getDrawingArea(), "grow, span, wrap");
		
		// "split" puts OK and Cancel in one right-aligned cell, and the shared size group "sg 1"
		// gives both buttons the same width.
		topPanel.add(getOkButton(), "span, split, align right, sg 1");
		topPanel.add(getCancelButton(), "sg 1");
		
		
		setContentPane(topPanel);
	}

		
	public ColorChooserButton getSignaturePad() {
		if (m_signaturePad == null) {
			m_signaturePad = new ColorChooserButton(false);
		}
		return m_signaturePad;
	}


	public JSpinner getLineWidthSpinner() {
		if (lineWidthSpinner == null) {
			// The integer bounds widen to doubles, so this is a double model: it starts at 1.0,
			// accepts 0 to 1000 in steps of 1, and its value is a Double.
			SpinnerModel model = new SpinnerNumberModel(1.0, 0, 1000, 1);
			lineWidthSpinner = new JSpinner(model);
		}
		return lineWidthSpinner;
	}


	public JButton getClearButton() {
		if (clearButton == null) {
			clearButton = new JButton(LabelBundle.lookup.getString("Clear"));
		}
		return clearButton;
	}


	public SignatureCanvas getDrawingArea() {
		if (drawingArea == null) {
			drawingArea = new SignatureCanvas();
			drawingArea.setPreferredSize(new Dimension((int)(PREVIEW_WIDTH * Platform.getScaleFactor()), (int)(PREVIEW_HEIGHT * Platform.getScaleFactor())));
		}
		return drawingArea;
	}

	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(AnnotationStrings.bundle.getString("OK")); 
		}
		return okButton;
	}


	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(AnnotationStrings.bundle.getString("Cancel")); 
		}
		return cancelButton;
	}
	
	
}

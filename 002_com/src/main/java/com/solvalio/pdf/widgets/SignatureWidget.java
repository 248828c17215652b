package com.solvalio.pdf.widgets;

import com.solvalio.pdf.PdfViewerSettings;
import com.solvalio.pdf.document.form.SignatureFormField;
import com.solvalio.pdf.interactive.SignableWidget;
import com.solvalio.pdf.annotation.FormField;
import com.solvalio.pdf.interactive.annotation.SignatureAnnotation;
import com.solvalio.pdf.signature.Signature;
import com.solvalio.viewer.settings.ViewerSettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * Shows a signature form field. paint draws the annotation appearance in page space. Then, back in
 * widget pixels, it draws either a "Sign Here" tag when the field has no signature, or the
 * signature's own appearance; each of these is controlled by a PdfViewerSettings flag. A single
 * left click opens a SignaturePopupMenu for the field. There is no editor, so createEditor returns
 * null and loadValue and saveValue do nothing. Entering and leaving the widget set mouseOver and
 * repaint.
 */
public class SignatureWidget extends FormFieldWidget implements SignableWidget {
	/**
	 * Arrow-shaped tag outline in widget pixels, spanning x from 1 to 33 and y from 1 to 10 with
	 * its point at the right. It is built once in the static block and shared by every instance.
	 */
	private static GeneralPath signPath;
	/**
	 * Six-point font for the tag label, small enough to fit inside the 10-pixel-high tag.
	 */
	private static Font labelFont = new Font("LucidaSans", Font.PLAIN, 6);
	private static Color borderColor = new Color(181,78,69);
	private static Color fillColor = new Color(235,123,98);

	static {
		signPath = new GeneralPath();
		signPath.moveTo(1, 1);
		signPath.lineTo(29, 1);
		signPath.lineTo(33, 6);
		signPath.lineTo(29, 10);
		signPath.lineTo(1, 10);
		signPath.closePath();
	}

	/**
	 * Create a new SignatureWidget instance
	 * @param annot
	 * @param location
	 * @param viewerSettings
	 */
	public SignatureWidget(FormField annot, Point2D location, ViewerSettings viewerSettings) {
		super(annot, location, viewerSettings);
		setCursor(getDefaultCursor());
	}
	
	/** {@inheritDoc} */
	@Override
	protected void initAppearance() {}

	/** {@inheritDoc} */
	@Override
	public JComponent createEditor() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public void loadValue() {}

	/** {@inheritDoc} */
	@Override
	public void saveValue() {}

	/** {@inheritDoc} */
	@Override
	public void mouseClicked(MouseEvent e) {
		// The bitwise test accepts a left click even with modifier keys held. Only single clicks
		// open the menu, which appears at the click point.
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0){
			if (e.getClickCount() == 1) {
				SignaturePopupMenu handler = new SignaturePopupMenu();
				handler.showMenu(this, e.getX(), e.getY(), (SignatureFormField) ((SignatureAnnotation) model).getFormField());
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void mouseEntered(MouseEvent event) {
		// The hover flag is set before the repaint so the next paint sees it; the superclass
		// handler runs afterwards.
		mouseOver = true;
		repaint();
		
		super.mouseEntered(event);
	}

	/** {@inheritDoc} */
	@Override
	public void mouseExited(MouseEvent event) {
		mouseOver = false;
		repaint();
		
		super.mouseExited(event);
	}

	/**
	 * Paints this signature widget. The view settings may alter the appearance of this widget.
	 * 
	 * @param g underlying graphics used for painting this widget.
	 */
	@Override
	public void paint(Graphics g) {
		SignatureFormField sigField = (SignatureFormField) ((SignatureAnnotation) model).getFormField();
		Signature signature = sigField.getSignature();

		Graphics2D g2d = (Graphics2D)g;

		AffineTransform oldT = g2d.getTransform();
		// The page transform and the sub-pixel offsets are applied so that the highlight and the
		// appearance are drawn in annotation units, starting at the annotation's origin.
		g2d.transform(getPageTransform());
    	
		g2d.translate(offsetX, offsetY);
		
		// The translucent blue fill covers the whole annotation rectangle, and only when
		// highlighting is enabled and the field is not read-only.
		if (isHighlightEnabled() && !sigField.isReadOnly()) {
			g2d.setColor(new Color(205, 213, 255, 160));
			g2d.fill(new Rectangle2D.Double(0, 0, model.getRectangle().getWidth(), model.getRectangle().getHeight()));
		}
		
	    g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	    g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	    g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		
	    model.paintAppearance(g2d, hasFocus());
	    
		// Restoring the saved transform switches back to widget pixels, where the tag path and the
		// label coordinates are defined.
		g2d.setTransform(oldT);
		if (signature == null){
			if (PdfViewerSettings.isDisplaySigHere()){
				g2d.setColor(fillColor);
				g2d.fill(signPath );
				g.setColor(borderColor);
				g2d.draw(signPath);
				g.setColor(Color.black);
				g.setFont(labelFont);
				// A baseline at y 8 puts the label text inside the tag's vertical span of 1 to 10.
				g.drawString("Sign Here", 2, 8);
			}
		} else if (PdfViewerSettings.isDisplaySignature()){
			signature.getAppearance().paint(g2d);
		}
		
		// Selection is painted last so that it stays on top of everything else.
		if (isSelected())
			paintSelection(g2d);
	}
}

/*
 * Adapts the rounded border to split buttons. A split button counts as selected or hovered when it
 * or either of its main and arrow parts is, and an open popup also counts as hovered. paintBorder
 * keeps the component in moOwner for the call, because the inherited paintRounded hook receives no
 * component, and clears it in finally. When an arrow border color is themed, the outline is drawn
 * in two colors that meet at the split ratio. A vertical separator is then drawn at the split.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.UIManager;

public class RoundedSplitButtonBorder extends RoundedButtonBorder {
	private transient Component moOwner;

	@Override
	public void paintBorder(Component c, Graphics g, int lX, int lY, int lWidth, int lHeight) {
		// moOwner is valid only during this call and is reset even if painting throws.
		moOwner = c;
		try {
			super.paintBorder(c, g, lX, lY, lWidth, lHeight);
		} finally {
			moOwner = null;
		}
	}

	@Override
	protected boolean isButtonSelected(AbstractButton button) {
		// Any one of the three models being selected makes the whole outline paint as selected.
		if (button instanceof SplitButton) {
			SplitButton aSplitButton = (SplitButton) button;
			ButtonModel l_model = aSplitButton.getModel();
			ButtonModel l_mainModel = aSplitButton.getMainButton().getModel();
			ButtonModel l_arrowModel = aSplitButton.getArrowButton().getModel();
			return l_model.isSelected() || l_mainModel.isSelected() || l_arrowModel.isSelected();
		}

		return super.isButtonSelected(button);
	}

	@Override
	protected boolean isButtonHovered(AbstractButton button) {
		if (button instanceof SplitButton) {
			SplitButton aSplitButton = (SplitButton) button;
			ButtonModel l_model = aSplitButton.getModel();
			ButtonModel l_mainModel = aSplitButton.getMainButton().getModel();
			ButtonModel l_arrowModel = aSplitButton.getArrowButton().getModel();
			// Roll over the split button, main button or arrow button or
			// showing the popup
			return l_model.isRollover() || l_mainModel.isRollover() || l_arrowModel.isRollover() || aSplitButton.isPopupVisible();
		}

		return super.isButtonHovered(button);
	}

	@Override
	protected void paintRounded(Graphics2D g2, int lX, int lY, int lWidth, int lHeight, float focusWidth,
			float ringWidthScale, float innerOutline, float borderWidth, float lArc, Paint l_focusColor,
			Paint l_borderColor, Paint background, boolean outerFocus, double scale) {
		// When this color is defined and the owner is a SplitButton, the superclass gets a null
		// border color and draws only the ring, and this method draws the two-sided outline.
		Color moArrowBorderColor = UIManager.getColor("roundedSplitButton.arrowBorderColor");
		boolean l_paintMainArrowOutline = moArrowBorderColor != null && moOwner instanceof SplitButton;
		super.paintRounded(g2, lX, lY, lWidth, lHeight, focusWidth, ringWidthScale, innerOutline, borderWidth, lArc, l_focusColor, l_paintMainArrowOutline ? null : l_borderColor, background, outerFocus, scale);
		
		// Repeats the superclass's fractional-scale snapping, because those adjusted widths are
		// not returned, so the split geometry matches what was drawn.
		if (outerFocus && scale != (int) scale) {
			if (focusWidth > 0)
				focusWidth = (int) (focusWidth + borderWidth) - borderWidth;
			else
				borderWidth = (int) borderWidth;
		}

		float lFocusX = lX + focusWidth;
		float lFocusY = lY + focusWidth;
		float lFocusWidth = lWidth - focusWidth * 2;
		float lFocusHeight = lHeight - focusWidth * 2;

		// Owners that are not split buttons use a 0.625 ratio; e.g. a focus area starting at x 2
		// and 80 wide gives a split at 2 + 80 * 0.625 = 52.
		float lSplitRatio = moOwner instanceof SplitButton ? ((SplitButton)moOwner).getSplitRatio()  : 0.625F;
		float lSplitX = lFocusX + lFocusWidth * lSplitRatio;

		// paint the outline in two colors, one for each side of the split
		if (l_paintMainArrowOutline) {
			SplitButton ownerButton = (SplitButton)moOwner;
			Paint l_arrowPaint = getArrowPaint(ownerButton, moArrowBorderColor);
			
			// While the popup is open and a selected color exists, the right side and the
			// separator use the selected color. Otherwise the right side uses the arrow border
			// color and the separator uses the left side's paint.
			boolean l_paintPressedBorder = ownerButton.isPopupVisible() && selectedBorderColor != null;
			Color l_mainButtonPaint = l_paintPressedBorder ? selectedBorderColor : moArrowBorderColor;
			paintSplitOutline(g2, lX, lY, lWidth, lHeight, lFocusX, lFocusY, lFocusWidth, lFocusHeight, borderWidth, lArc, l_arrowPaint, true, lSplitX);
			paintSplitOutline(g2, lX, lY, lWidth, lHeight, lFocusX, lFocusY, lFocusWidth, lFocusHeight, borderWidth, lArc, l_mainButtonPaint, false, lSplitX);
			l_borderColor = l_paintPressedBorder ? selectedBorderColor : l_arrowPaint;
		}

		// draw separator
		if (l_borderColor != null && borderWidth > 0) {
			Graphics2D g3 = (Graphics2D) g2.create();

			try {
				g3.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

				g3.setPaint(l_borderColor);
				g3.setStroke(new BasicStroke(borderWidth, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));

				float inset = borderWidth * 2;
				g3.clip(FlatUIUtils.createComponentRectangle(lFocusX, lFocusY, lFocusWidth, lFocusHeight, Math.max(0, lArc - inset)));

				Line2D line = new Line2D.Float(lSplitX, lFocusY, lSplitX, lFocusY + lFocusHeight);
				g3.draw(line);
			} finally {
				g3.dispose();
			}
		}
	}

	// paints the outline clipped to the left or right side of the split
	private void paintSplitOutline(Graphics2D g2, int lX, int lY, int lWidth, int lHeight, float lFocusX, float lFocusY, float lFocusWidth, float lFocusHeight, float borderWidth, float lArc, Paint l_arrowPaint, boolean left, float lSplitX) {
		Graphics2D g3 = (Graphics2D) g2.create();

		try {
			g3.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// Rounding up gives the left clip's end and the right clip's start the same whole
			// pixel, with no gap or overlap; e.g. 52.3 becomes 53.
			int l_splitX = (int)Math.ceil(lSplitX);
			if (left) {
				g3.clipRect(lX, lY, l_splitX - lX, lHeight);
			} else {
				g3.clipRect(l_splitX, lY, lX + lWidth - l_splitX, lHeight);
			}

			g3.setPaint(l_arrowPaint);
			FlatUIUtils.paintOutline(g3, lFocusX, lFocusY, lFocusWidth, lFocusHeight, borderWidth, lArc);
		} finally {
			g3.dispose();
		}
	}

	private Paint getArrowPaint(SplitButton ownerButton, Color l_mainButtonColor) {
		// Selection wins and uses the selected color when one is set. Otherwise a hovered main
		// part uses the themed main-hover color when defined; failing both, the passed color is
		// returned.
		if (isButtonSelected(ownerButton)) {
			return selectedBorderColor != null ? selectedBorderColor : l_mainButtonColor;
		} else if (ownerButton.isMainHovered()) {
			Color l_hoveredMainButtonColor = UIManager.getColor("roundedSplitButton.mainHoverBorderColor");
			return l_hoveredMainButtonColor != null ? l_hoveredMainButtonColor : l_mainButtonColor;
		} else {
			return l_mainButtonColor;
		}
	}

}

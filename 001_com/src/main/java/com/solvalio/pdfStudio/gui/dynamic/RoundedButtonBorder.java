/*
 * A FlatLaf button border that paints only while a button is selected or hovered, leaving idle
 * buttons without a border. paintBorder gathers the scaled focus width, border width, arc and
 * colors. paintScaled then picks direct painting or a 1x device-space pass for fractional system
 * scales. paintRounded draws an optional background, a focus ring and the border outline.
 * isButtonSelected, isButtonHovered and paintRounded are protected hooks that a subclass overrides
 * to change when and how the outline is drawn.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.formdev.flatlaf.ui.FlatButtonBorder;
import com.formdev.flatlaf.ui.FlatUIUtils;
import com.formdev.flatlaf.util.HiDPIUtils;
import com.formdev.flatlaf.util.UIScale;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.AbstractButton;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class RoundedButtonBorder extends FlatButtonBorder {

	public RoundedButtonBorder() {
		// The selected colors are read from UIManager as they are, null included; the hover color
		// replaces the inherited one only when its key is defined.
		selectedBorderColor = UIManager.getColor("RoundedButtonBorder.selectedBorderColor");
		hoverSelectedBorderColor = UIManager.getColor("RoundedButtonBorder.hoverSelectedBorderColor");

		// pressed border color for selected buttons
		pressedSelectedBorderColor = UIManager.getColor("RoundedButtonBorder.pressedSelectedBorderColor");
		
		Color l_hbc = UIManager.getColor("RoundedButtonBorder.hoverBorderColor"); //$NON-NLS-1$
		if (l_hbc != null) {
			hoverBorderColor = l_hbc;
		}
	}

	protected boolean isButtonSelected(AbstractButton button) {
		return button.isSelected();
	}

	protected boolean isButtonHovered(AbstractButton button) {
		return button.getModel().isRollover();
	}

	@Override
	public void paintBorder(Component c, Graphics g, int lX, int lY, int lWidth, int lHeight) {
		// Components that are not buttons, and buttons neither selected nor hovered, get no border
		// at all.
		if (!(c instanceof AbstractButton) || !(isButtonSelected((AbstractButton) c) || isButtonHovered((AbstractButton) c)))
			return;

		// Paints on a copy of the graphics so hint and paint changes stay local; the copy is
		// disposed in finally.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			FlatUIUtils.setRenderingHints(g2);

			float l_focusWidth = UIScale.scale((float) getFocusWidth(c));
			float l_innerFocusWidth = 0;
			float l_borderWidth = UIScale.scale(getBorderWidth(c));
			float l_arc = UIScale.scale((float) getArc(c));

			Color l_outlineColor = getOutlineColor(c);
			Color l_focusColor = null;
			// An outline color or keyboard focus enables the ring. The inner part applies only
			// outside cell editors and scroll panes, using innerOutlineWidth when an outline color
			// is set. The inner width becomes the border width plus the scaled inner focus.
			if (l_outlineColor != null || isFocused(c)) {
				boolean l_outerFocusVisible = !isCellEditor(c) && !(c instanceof JScrollPane);
				float l_innerFocus = l_outerFocusVisible ? (l_outlineColor != null)? innerOutlineWidth: getInnerFocusWidth(c) : 0;
				if(l_focusWidth > 0 || l_innerFocus > 0) {
					l_focusColor = (l_outlineColor != null) ? l_outlineColor : getFocusColor(c);
					l_innerFocusWidth = l_borderWidth + UIScale.scale(l_innerFocus);
				}
			}

			// The ring scale is fixed at 1 and no background is passed, so only the ring and the
			// border are drawn; an outline color, when present, replaces the border color.
			paintScaled(g2, lX, lY, lWidth, lHeight, l_focusWidth, 1, l_innerFocusWidth, l_borderWidth, l_arc, l_focusColor, (l_outlineColor != null) ? l_outlineColor : getBorderColor(c), null, c instanceof JScrollPane);
		} finally {
			g2.dispose();
		}
	}

	protected void paintScaled(Graphics2D g2, int lX, int lY, int lWidth, int lHeight, float focusWidth, float ringWidthScale, float innerOutline, float borderWidth, float lArc, Paint l_focusColor, Paint l_borderColor, Paint background, boolean outerFocus) {

		double scale = UIScale.getSystemScaleFactor(g2);
		// A fractional scale such as 1.5 fails the integer test, so painting goes through
		// paintAtScale1x with each width multiplied by the factor; whole scales such as 2 paint
		// directly.
		if ((int) scale != scale)
			HiDPIUtils.paintAtScale1x(g2, lX, lY, lWidth, lHeight,  (_g, x, y, width, height, _scaleFactor) -> paintRounded(_g, x, y, width, height, (float) (focusWidth * _scaleFactor), ringWidthScale, (float) (innerOutline * _scaleFactor), (float) (borderWidth * _scaleFactor), (float) (lArc * _scaleFactor), l_focusColor, l_borderColor, background, outerFocus, _scaleFactor));
		else
			paintRounded(g2, lX, lY, lWidth, lHeight, focusWidth, ringWidthScale, innerOutline, borderWidth, lArc, l_focusColor, l_borderColor, background, outerFocus, scale);
	}

	protected void paintRounded(Graphics2D g2, int lX, int lY, int lWidth, int lHeight, float focusWidth, float ringWidthScale, float innerOutline, float borderWidth, float lArc, Paint l_focusColor, Paint l_borderColor, Paint background, boolean outerFocus, double scale) {
		// At fractional scales with outer focus, the focus width is snapped so that focus plus
		// border is a whole pixel, e.g. 2.3 and 1.5 give 3 - 1.5 = 1.5; without a focus width the
		// border width is truncated instead.
		if (outerFocus && scale != (int) scale) {
			if (focusWidth > 0)
				focusWidth = (int) (focusWidth + borderWidth) - borderWidth;
			else
				borderWidth = (int) borderWidth;
		}

		// The border rectangle is the component bounds inset by the focus width on every side.
		float x = lX + focusWidth;
		float y = lY + focusWidth;
		float width = lWidth - focusWidth * 2;
		float height = lHeight - focusWidth * 2;

		// fill background
		if (background != null) {
			g2.setPaint(background);
			g2.fill(FlatUIUtils.createComponentRectangle(x, y, width, height, lArc));
		}

		// do not draw border line if it is same as focus ring (e.g. bright blue)
		if (l_borderColor != null && l_borderColor.equals(l_focusColor)) {
			// The border line is dropped, and widening the inner outline to at least the border
			// width keeps the ring covering that area.
			l_borderColor = null;
			innerOutline =  Math.max(innerOutline, borderWidth);
		}

		// paint the focus ring around the border
		float l_ringWidth =  focusWidth * ringWidthScale + innerOutline;
		// With ringWidthScale 1, delta is 0 and the ring spans the full bounds; arc1 is the outer
		// arc grown by the focus width, and arc2 is the inner arc shrunk by the inner outline.
		if (l_focusColor != null && l_ringWidth != 0) {
			float delta = focusWidth - focusWidth * ringWidthScale;
			float rx = lX + delta;
			float ry = lY + delta;
			float rx2 = lWidth - delta * 2;
			float ry2 = lHeight - delta * 2;
			float arc1 = lArc + focusWidth*2;
			float arc2 = lArc - innerOutline * 2;

			// Arcs under 10 scaled units get an outer arc 2 units tighter when a focus width
			// exists.
			if (focusWidth > 0 && lArc > 0 && lArc < UIScale.scale(10))
				arc1 -= UIScale.scale(2f);

			// if focus ring scale is not 1, then scale outer arc too
			if (ringWidthScale != 1)
				arc1 = lArc + (arc1 - lArc) * ringWidthScale;

			g2.setPaint(l_focusColor);

			FlatUIUtils.paintOutline(g2, rx, ry, rx2, ry2, l_ringWidth, arc1, arc2);
		}

		if (l_borderColor != null && borderWidth != 0) {
			g2.setPaint(l_borderColor);
			FlatUIUtils.paintOutline(g2, x, y, width, height, borderWidth, lArc);
		}
	}

}

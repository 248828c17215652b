package com.solvalio.annotation.tool;

import com.solvalio.notes.components.LineComponent;
import com.solvalio.notes.resources.Messages;
import com.solvalio.notes.settings.MeasureSettings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.PageViewTool;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

/**
 * Calibrates the scale of the measure dialog on the page: the user draws a line over a length
 * whose real size is known, then types that size; the dialog's X (or Y) scale becomes the drawn
 * length, in points, for the typed length in the dialog's target unit.
 */
public class CalibrationTool extends PageViewTool {

	private final MeasureTool measureTool;
	private final LineComponent line;
	private final boolean isXAxis;
	private Point start;
	private Point end;

	public CalibrationTool(MeasureTool measureTool, LineComponent line, boolean isXAxis) {
		this.measureTool = measureTool;
		this.line = line;
		this.isXAxis = isXAxis;
	}

	/**
	 * Starts drawing the calibration line on a viewer's pages.
	 */
	public void start(Viewer host, PageView view) {
		activate(host, view);
	}

	@Override
	public void activate(Viewer viewer, PageView pageView) {
		attach(viewer, pageView, Cursor.CROSSHAIR_CURSOR);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		start = e.getPoint();
		end = start;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (start != null) {
			end = e.getPoint();
			pageView.repaint();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (start == null) {
			return;
		}
		end = e.getPoint();
		// The drawn length in page points: screen pixels over the zoom scale of the line.
		double scale = line != null && line.getScale() > 0 ? line.getScale() : 1.0;
		double lengthInPoints = start.distance(end) / scale;
		start = null;
		pageView.repaint();
		if (lengthInPoints <= 0) {
			return;
		}

		String unit = isXAxis ? MeasureSettings.getToUnit() : MeasureSettings.getToUnitY();
		String answer = JOptionPane.showInputDialog(pageView, Messages.getString("Calibrate") + " (" + unit + "):", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Messages.getString("Calibrate"), JOptionPane.QUESTION_MESSAGE); //$NON-NLS-1$
		double value = ColorUtil.toDouble(answer);
		if (value > 0) {
			Object controller = viewer.getClientProperty("DimensionController"); //$NON-NLS-1$
			if (controller instanceof MeasureDialog) {
				((MeasureDialog) controller).setCalibrationValues(value, unit, lengthInPoints, isXAxis);
			}
		}
		deactivate();
	}

	@Override
	public void paint(Graphics2D g) {
		if (start != null && end != null) {
			g.setColor(Color.RED);
			g.setStroke(new BasicStroke(1.5f));
			g.drawLine(start.x, start.y, end.x, end.y);
		}
	}

	/**
	 * The measuring tool that was in use when the calibration started.
	 */
	public MeasureTool getMeasureTool() {
		return measureTool;
	}
}

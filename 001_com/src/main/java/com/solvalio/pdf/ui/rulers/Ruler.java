package com.solvalio.pdf.ui.rulers;

import com.solvalio.notes.NotesViewer;
import com.solvalio.document.StudioDocument;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.pdf.ui.PageComponent;
import com.solvalio.pdf.util.Units;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A ruler beside a viewer's pages, in the unit of the preferences (Units) from the edge of the
 * page shown, at the viewer's zoom. In inches and points a mark each eighth of an inch, a longer
 * one each half inch and the number each inch; in centimetres and millimetres a mark each
 * millimetre, a longer one each half centimetre and the number each centimetre.
 */
abstract class Ruler extends JComponent {

	private static final int SIZE = 20;

	protected final Viewer viewer;

	Ruler(Viewer viewer) {
		this.viewer = viewer;
		setOpaque(true);
		setBackground(new Color(0xF0, 0xF0, 0xF0));
		viewer.addPropertyChangeListener("zoom", e -> changed());
		viewer.addPropertyChangeListener("page", e -> repaint());
		viewer.addPropertyChangeListener("document", e -> changed());
	}

	private void changed() {
		revalidate();
		repaint();
	}

	/**
	 * True for the ruler above the pages, false for the one at their left.
	 */
	abstract boolean isHorizontal();

	/**
	 * The unit the preferences of the viewer's program set, inches without them.
	 */
	String getUnit() {
		AppPreferences preferences = viewer instanceof DocumentFrame ? ((DocumentFrame) viewer).getPreferences()
				: viewer instanceof StudioDocument ? ((StudioDocument) viewer).getPreferences() : null;
		return preferences != null ? preferences.getUnitName() : "Inches"; //$NON-NLS-1$
	}

	@Override
	public Dimension getPreferredSize() {
		// the rulers show while the viewer has ruler settings (View > Show Rulers)
		if (viewer instanceof NotesViewer && ((NotesViewer) viewer).getViewSettings() == null) {
			return new Dimension();
		}
		Component view = viewer.getScrollPane().getViewport().getView();
		Dimension d = view == null ? new Dimension() : view.getPreferredSize();
		return isHorizontal() ? new Dimension(d.width, SIZE) : new Dimension(SIZE, d.height);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Rectangle clip = g.getClipBounds();
		g.setColor(getBackground());
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
		PageComponent page = viewer.getPagePanel();
		Component view = viewer.getScrollPane().getViewport().getView();
		if (page == null || view == null) {
			return;
		}
		Point origin = SwingUtilities.convertPoint(page, 0, 0, view);
		int start = isHorizontal() ? origin.x : origin.y;
		String unit = getUnit();
		// the numbered step: an inch, or a centimetre for the metric units
		double step = "Centimeters".equals(unit) || "Millimeters".equals(unit) ? 72 / 2.54 : 72; //$NON-NLS-1$ //$NON-NLS-2$
		int parts = step == 72 ? 8 : 10;
		double perStep = step / Units.getPointsPerUnit(unit);
		double eighth = step * viewer.getScale() / parts;
		int from = isHorizontal() ? clip.x : clip.y;
		int to = from + (isHorizontal() ? clip.width : clip.height);
		g.setColor(Color.DARK_GRAY);
		FontMetrics fm = g.getFontMetrics();
		long first = (long) Math.floor((from - start) / eighth);
		for (long i = first; start + i * eighth <= to; i++) {
			int at = (int) Math.round(start + i * eighth);
			int len = i % parts == 0 ? SIZE : i % (parts / 2) == 0 ? SIZE / 2 : SIZE / 4;
			if (isHorizontal()) {
				g.drawLine(at, SIZE - len, at, SIZE);
			} else {
				g.drawLine(SIZE - len, at, SIZE, at);
			}
			if (i % parts == 0) {
				String label = Long.toString(Math.round(i / parts * perStep));
				if (isHorizontal()) {
					g.drawString(label, at + 2, fm.getAscent());
				} else {
					g.drawString(label, 2, at + fm.getAscent());
				}
			}
		}
	}
}

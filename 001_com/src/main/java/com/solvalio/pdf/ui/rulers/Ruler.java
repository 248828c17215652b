package com.solvalio.pdf.ui.rulers;

import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.ui.PageComponent;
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
 * A ruler beside a viewer's pages, in inches from the edge of the page shown, at the viewer's
 * zoom: a mark each eighth of an inch, a longer one each half inch and the number each inch.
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
		double eighth = 72 * viewer.getScale() / 8;
		int from = isHorizontal() ? clip.x : clip.y;
		int to = from + (isHorizontal() ? clip.width : clip.height);
		g.setColor(Color.DARK_GRAY);
		FontMetrics fm = g.getFontMetrics();
		long first = (long) Math.floor((from - start) / eighth);
		for (long i = first; start + i * eighth <= to; i++) {
			int at = (int) Math.round(start + i * eighth);
			int len = i % 8 == 0 ? SIZE : i % 4 == 0 ? SIZE / 2 : SIZE / 4;
			if (isHorizontal()) {
				g.drawLine(at, SIZE - len, at, SIZE);
			} else {
				g.drawLine(SIZE - len, at, SIZE, at);
			}
			if (i % 8 == 0) {
				String label = Long.toString(i / 8);
				if (isHorizontal()) {
					g.drawString(label, at + 2, fm.getAscent());
				} else {
					g.drawString(label, 2, at + fm.getAscent());
				}
			}
		}
	}
}

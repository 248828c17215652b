package com.solvalio.notes.tools;

import com.solvalio.license.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.impl.Screen;
import com.solvalio.pdf.fonts.ResourceContext;

import java.awt.geom.Rectangle2D;

/**
 * Draws the area of a screen annotation (where media plays): the annotation is put on the page
 * over the area spanned.
 */
public class ScreenTool extends AreaTool {

	@Override
	protected void place(int pageIndex, Rectangle2D area) {
		if (!(viewer instanceof NotesViewer)) {
			return;
		}
		Screen screen = new Screen(0.0, (ResourceContext) viewer.getDocument().getContentSource());
		screen.setBounds(area.getX(), area.getY(), area.getWidth(), area.getHeight());
		try {
			((NotesViewer) viewer).insertAnnotation(screen, pageIndex, true);
		} catch (PDFException ex) {
			Logger.log(ex);
		}
	}
}

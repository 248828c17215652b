/*
 * Lets the user place XFA text elements on a PDF page by pressing and dragging. attach installs
 * the tool on the page view, shows it and sets a scaled pencil cursor, and deactivate hides and
 * detaches the view again before resetting the viewer. Each press or drag finds the page under the
 * pointer and moves every XfaTextElement on it to the pointer, converted to page coordinates.
 * Press and release also set those elements' pressed flag, and each release is tallied in
 * UsageCounter.count.
 */
package com.solvalio.annotation.tool;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.icons.PencilIcon;
import com.solvalio.annotation.usage.UsageCounter;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.annotations.PdfAnnotation;
import com.solvalio.pdf.ui.AbstractAnnotationTool;
import com.solvalio.pdf.ui.PageComponent;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.annotations.xfa.XfaTextElement;
import com.solvalio.logging.Logger;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.viewer.toolbar.ViewerActions;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

public class AnnotationClickTool extends AbstractAnnotationTool {

    @Override
    public void attach(Viewer targetViewer, PageView targetView, boolean enable) {
        super.attach(targetViewer, targetView, enable);

        targetView.setTool(this);
        targetView.setVisible(true);
        targetView.grabFocus();

        pageView.setCursor(CursorIcons.getScaledCursor(new PencilIcon(CursorIcons.scaleForDisplay(16, viewer)), cursorHotspot()));


    }

    /**
     * The hotspot sits at the left edge, one unit above the bottom of a 16-unit icon, scaled like
     * the cursor: if scaleForDisplay returns 32, it is (0, 30).
     */
    protected Point cursorHotspot() {
        return new Point(0, (int) (15 * CursorIcons.scaleForDisplay(16, viewer) / 16.0));
    }

    @Override
    public void deactivate() {
        pageView.setVisible(false);
        pageView.setTool(null);

        ViewerActions.resetViewer(viewer);
    }
    
    @Override
    public void mouseMoved(MouseEvent e) {}

    @Override
    public void mousePressed(MouseEvent e) {
    	// The pressed flag is cleared first, so that a press both resets and relocates the
    	// elements under the pointer.
    	try {
			setAnnotationsPressed(false, e);
		} catch (PDFException e1) {
			Logger.log(e1);
		}
        moveAnnotations(e);
    }
    


	private void moveAnnotations(MouseEvent e) {
		try {
			int pageIndex = viewer.pageIndexAt(e.getX(), e.getY());
			// A negative index means no page lies under the pointer, and the event is then
			// ignored.
			if (pageIndex >= 0) {
				OcrDocument page = ((PdfDocumentReader)viewer.getDocument()).getPage(pageIndex);
				
				for (PdfAnnotation a: page.getAnnotations()) {
					if (a instanceof XfaTextElement) {
						// Page views are looked up with pageIndex + 1, while document pages use
						// pageIndex itself.
						PageComponent ppv = (PageComponent) viewer.getPageView(pageIndex + 1);
						
						MouseEvent e1 = SwingUtilities.convertMouseEvent((Component) e.getSource(), e, ppv);
						
						Point2D pt = ppv.getTransform().transform(e1.getPoint(), null);
						// This is the gap between the media box top and the crop box top: with
						// media box y 0 and height 800 and crop box y 50 and height 700, it is 800
						// - 750 = 50.
						double topMargin = page.getMediaBox().getY() + page.getMediaBox().getHeight() - (page.getCropBox().getY() + page.getCropBox().getHeight());
						pt.setLocation(pt.getX() + page.getCropBox().getX(), pt.getY() + topMargin);  // shift from crop box to media box coordinates
						
						((XfaTextElement)a).setPosition(pt);
						
					} 
				}
				viewer.getPageView(pageIndex+1).repaint();
			}
		} catch (PDFException e1) {
			Logger.log(e1);
		}
	}

	/**
	 * Sets the flag on each XfaTextElement of the page under the pointer, then refreshes it and
	 * recomputes its bounds so that the repaint shows the new state; PDFException reaches the
	 * caller.
	 */
	private void setAnnotationsPressed(boolean pressed, MouseEvent e) throws PDFException {
		int pageIndex = viewer.pageIndexAt(e.getX(), e.getY());
		if (pageIndex >= 0) {
			OcrDocument page = ((PdfDocumentReader)viewer.getDocument()).getPage(pageIndex);
			for (PdfAnnotation a: page.getAnnotations()) {
				if (a instanceof XfaTextElement) {
					((XfaTextElement)a).setPressed(pressed);
					((XfaTextElement)a).refresh();
					((XfaTextElement)a).updateBounds();
					
				} 
			}
			viewer.getPageView(pageIndex+1).repaint();
		}
	}

	
	@Override
	public boolean isSelectable() {
		return false;
	}
	
	@Override 
    public void paint(Graphics2D g) {}
    
    @Override
    public void mouseReleased(MouseEvent e) {
    	// Counts every release, even when no page is under the pointer or the update throws.
    	UsageCounter.count++;
    	try {
			setAnnotationsPressed(true, e);
		} catch (PDFException e1) {
			Logger.log(e1);
		}

    }
    
    @Override
    public void mouseDragged(MouseEvent e) {
    	moveAnnotations(e);
    	
    }
    
    @Override
    public void mouseClicked(MouseEvent e) {}
    
    @Override
    public void mouseExited(MouseEvent e) {}
    
    @Override
    public void mouseEntered(MouseEvent e) {}
    
    @Override
    public void keyPressed(KeyEvent e) {}
    
    @Override
    public void keyReleased(KeyEvent e) {}
}

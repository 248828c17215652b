package com.solvalio.pdf.widgets;

import com.solvalio.pdf.interactive.annotation.AnnotationModel;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.viewer.settings.ViewerSettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;

public class MarkerWidget extends AnnotationWidget {
	/**
	 * Size of the marker.
	 */
	protected static final int MARKER_SIZE = 5;
	
	/**
	 * Create a new MarkerWidget instance
	 * @param annot
	 * @param location
	 * @param viewerSettings
	 */
	public MarkerWidget(AnnotationModel annot, Point2D location, ViewerSettings viewerSettings) {
		super(annot, location, viewerSettings);
		initAppearance();
		addMouseListener(this);
	}
	
	/** {@inheritDoc} */
	@Override
	protected void initAppearance() {
	    model.buildAppearance();
	}
	
    /**
     * Paints a marker in the top right corner when the annotation has contents.
     */
    protected void paintMarker(Graphics g) {
    	if (!ColorUtil.isEmpty((Object) model.getContents())){
    		// Right edge minus a 2-pixel margin minus the icon size. Width 100 with size 5 gives
    		// 93.
    		int x = getWidth() - 2 - WidgetIcons.noteMarker.getSize();
    		// The border width is truncated to whole pixels.
    		int y = (int) model.getBorderWidth();
    		
    		WidgetIcons.noteMarker.paint(g, x, y, Color.yellow, Color.black, hasFocus());
    	}
    }
    
    /** {@inheritDoc} */
    @Override
    public void paint(Graphics g) {    	
    	// The marker is drawn after the appearance so it stays on top.
    	super.paint(g);
    	paintMarker(g);
	}
}

package com.solvalio.pdf.widgets;

import com.solvalio.pdf.interactive.annotation.AnnotationModel;
import com.solvalio.viewer.settings.ViewerSettings;

import java.awt.geom.Point2D;

public class RadioWidget extends AnnotationWidget {

	/**
	 * Create a new RadioWidget instance
	 * @param annot
	 * @param location
	 * @param viewerSettings
	 */
	public RadioWidget(AnnotationModel annot, Point2D location, ViewerSettings viewerSettings) {
		super(annot, location, viewerSettings);
		initAppearance();
		addMouseListener(this);
	}

	/** {@inheritDoc} */
	@Override
	protected void initAppearance() {
	    model.buildAppearance();
	}
}

/*
 * Builds shape geometry from a descriptor's geometry. hasArrowHead reports whether the optional
 * aspect info marks the aspect as fixed, and reports false when there is no aspect info.
 */
package com.solvalio.h.drawing;

import com.solvalio.drawing.ShapeGeometry;
import com.solvalio.word.model.AspectInfo;
import com.solvalio.word.model.ShapeDescriptor;

public class ExtentShapeInfo extends ShapeGeometry
{
	private boolean fixedAspect = false;
	
	public ExtentShapeInfo(ShapeDescriptor shape, AspectInfo aspect)
	{
		super(shape.getGeometry());
		if (aspect != null)
		{
			fixedAspect = aspect.isFixedAspect();
		}
	}
	
	@Override
	protected boolean hasArrowHead()
	{
		return fixedAspect;
	}
}

/*
 * Converts a shape address's twip coordinates into a rectangle in points, recomputing it on each
 * call.
 */
package com.solvalio.word.shape;

import org.apache.poi.hwpf.model.FSPA;

import java.awt.geom.Rectangle2D;

public class FspaBounds implements BoundsProvider
{
	private FSPA fspa;

	public FspaBounds(FSPA fspa)
	{
		this.fspa = fspa;
	}

	@Override
	public Rectangle2D getBounds()
	{
		// Dividing by 20: a left of 1440 and a right of 2880 give x 72 and width 72.
		float x = fspa.getXaLeft() / 20f;
		float y = fspa.getYaTop() / 20f;
		float width = (fspa.getXaRight() - fspa.getXaLeft()) / 20f;
		float height = (fspa.getYaBottom() - fspa.getYaTop()) / 20f;
		
		return new Rectangle2D.Float(x, y, width, height);
	}

}

/*
 * Paints a page outline with an arrow entering its open left side and a filled accent glyph; the
 * detailed mode adds a badge shape in the lower right. paintGlyph picks one of two private drawing
 * routines from the detailed flag fixed at construction. Each routine pushes the current
 * transform, scales by its own factor, strokes and fills its paths in a set order so later shapes
 * overlap earlier ones, then pops the transform back so the caller's Graphics2D is left unscaled.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class TaggedPageIcon extends BaseIcon {
	/**
	 * Set once in the constructor and read on every paint, so one instance always draws the same
	 * variant.
	 */
	private boolean detailed = false;

	public TaggedPageIcon(int size, boolean detailed) {
		this.size = size;
		this.detailed = detailed;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {

		// True draws the 34x variant with the badge; false draws the 49x variant without it.
		if (detailed) {
			drawDetailed(g2d);
		} else {
			drawBasic(g2d);
		}
	}

	/**
	 * Draws the plain variant: outline stroke with miter joins, arrow with round caps, then the
	 * accent fill on top.
	 */
	private void drawBasic(Graphics2D g2d) {
		Object area = null;
		
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
		// At this factor the page spans 20.2254 - 6.27539 = 13.95 units, about 683.5 after
		// scaling.
		g2d.transform(new AffineTransform(49f, 0f, 0f, 49f, 0f, 0f));
		
		GeneralPath icon = new GeneralPath();
		// The outline is open between y=7.35 and y=16.5 on the left edge; the arrow at y=11.925
		// enters through this gap.
		icon.moveTo(6.27539f, 7.35106f);
		icon.lineTo(6.27539f, 5.69993f);
		icon.curveTo(6.27539f, 5.20493f, 6.66773f, 4.79993f, 7.14727f, 4.79993f);
		icon.lineTo(19.3535f, 4.79993f);
		icon.curveTo(19.833f, 4.79993f, 20.2254f, 5.20493f, 20.2254f, 5.69993f);
		icon.lineTo(20.2254f, 18.2999f);
		icon.curveTo(20.2254f, 18.7949f, 19.833f, 19.1999f, 19.3535f, 19.1999f);
		icon.lineTo(7.14727f, 19.1999f);
		icon.curveTo(6.66773f, 19.1999f, 6.27523f, 18.9618f, 6.27539f, 18.2999f);
		icon.lineTo(6.27539f, 16.5f);
		g2d.setPaint(getOutlineColor());
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10f));
		g2d.draw(icon);
		
		GeneralPath icon1 = new GeneralPath();
		// Three strokes share the tip (7.85938, 11.925): two diagonal barbs and a shaft back to
		// x=3.5.
		icon1.moveTo(6.11562f, 10.125f);
		icon1.lineTo(7.85938f, 11.925f);
		icon1.moveTo(7.85938f, 11.925f);
		icon1.lineTo(6.11562f, 13.725f);
		icon1.moveTo(7.85938f, 11.925f);
		icon1.lineTo(3.5f, 11.925f);
		// Each barb and the shaft are separate subpaths that meet only at their endpoints, so
		// round caps are what shape the tip.
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4f));
		g2d.draw(icon1);
		
		GeneralPath icon2 = new GeneralPath();
		// The second subpath of this glyph runs the opposite way round, so the non-zero winding
		// fill leaves it as a hole.
		icon2.moveTo(10.9639f, 15.25f);
		icon2.lineTo(10.9639f, 8.2041f);
		icon2.lineTo(13.9668f, 8.2041f);
		icon2.curveTo(15.5391f, 8.2041f, 16.5547f, 9.19043f, 16.5547f, 10.6992f);
		icon2.lineTo(16.5547f, 10.709f);
		icon2.curveTo(16.5547f, 12.2178f, 15.5391f, 13.1846f, 13.9668f, 13.1846f);
		icon2.lineTo(12.7559f, 13.1846f);
		icon2.lineTo(12.7559f, 15.25f);
		icon2.lineTo(10.9639f, 15.25f);
		icon2.closePath();
		icon2.moveTo(13.5371f, 9.57617f);
		icon2.lineTo(12.7559f, 9.57617f);
		icon2.lineTo(12.7559f, 11.8369f);
		icon2.lineTo(13.5371f, 11.8369f);
		icon2.curveTo(14.2939f, 11.8369f, 14.7432f, 11.4414f, 14.7432f, 10.709f);
		icon2.lineTo(14.7432f, 10.6992f);
		icon2.curveTo(14.7432f, 9.9668f, 14.2939f, 9.57617f, 13.5371f, 9.57617f);
		icon2.closePath();
		g2d.setPaint(getPptAccentColor());
		g2d.fill(icon2);
		
		g2d.setTransform(transforms.pop());
		
	}

	/**
	 * Draws the same page, arrow and glyph with coordinates about 4/3 larger at a 34x scale, then
	 * layers the badge as a fill, two outline strokes and an inner ellipse.
	 */
	private void drawDetailed(Graphics2D g2d) {
		Object area = null;
		
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
		// Here the page spans 27.3002 - 8.7002 = 18.6 units, about 632.4 after scaling, a little
		// smaller than the basic 683.5, and the 1.5 stroke becomes 51 units instead of 73.5.
		g2d.transform(new AffineTransform(34f, 0f, 0f, 34f, 0f, 0f));
		
		GeneralPath icon = new GeneralPath();
		icon.moveTo(8.70020f, 9.80142f);
		icon.lineTo(8.70020f, 7.5999f);
		icon.curveTo(8.70020f, 6.9399f, 9.22332f, 6.3999f, 9.8627f, 6.3999f);
		icon.lineTo(26.1377f, 6.3999f);
		icon.curveTo(26.7771f, 6.3999f, 27.3002f, 6.9399f, 27.3002f, 7.5999f);
		icon.lineTo(27.3002f, 24.3999f);
		icon.curveTo(27.3002f, 25.0599f, 26.7771f, 25.5999f, 26.1377f, 25.5999f);
		icon.lineTo(9.8627f, 25.5999f);
		icon.curveTo(9.22332f, 25.5999f, 8.69998f, 25.2824f, 8.70020f, 24.3999f);
		icon.lineTo(8.70020f, 22.f);
		g2d.setPaint(getOutlineColor());
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10f));
		g2d.draw(icon);
		
		GeneralPath icon1 = new GeneralPath();
		icon1.moveTo(8.48750f, 13.5f);
		icon1.lineTo(10.8125f, 15.9f);
		icon1.moveTo(10.8125f, 15.9f);
		icon1.lineTo(8.48750f, 18.3f);
		icon1.moveTo(10.8125f, 15.9f);
		icon1.lineTo(5.f, 15.9f);
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4f));
		g2d.draw(icon1);
		
		GeneralPath icon2 = new GeneralPath();
		// The same accent glyph as in drawBasic, moved by (+4.875, +4.75); its second subpath
		// again forms the hole.
		icon2.moveTo(15.8389f, 20.f);
		icon2.lineTo(15.8389f, 12.9541f);
		icon2.lineTo(18.8418f, 12.9541f);
		icon2.curveTo(20.4141f, 12.9541f, 21.4297f, 13.9404f, 21.4297f, 15.4492f);
		icon2.lineTo(21.4297f, 15.459f);
		icon2.curveTo(21.4297f, 16.9678f, 20.4141f, 17.9346f, 18.8418f, 17.9346f);
		icon2.lineTo(17.6309f, 17.9346f);
		icon2.lineTo(17.6309f, 20.f);
		icon2.lineTo(15.8389f, 20.f);
		icon2.closePath();
		icon2.moveTo(18.4121f, 14.3262f);
		icon2.lineTo(17.6309f, 14.3262f);
		icon2.lineTo(17.6309f, 16.5869f);
		icon2.lineTo(18.4121f, 16.5869f);
		icon2.curveTo(19.1689f, 16.5869f, 19.6182f, 16.1914f, 19.6182f, 15.459f);
		icon2.lineTo(19.6182f, 15.4492f);
		icon2.curveTo(19.6182f, 14.7168f, 19.1689f, 14.3262f, 18.4121f, 14.3262f);
		icon2.closePath();
		g2d.setPaint(getPptAccentColor());
		g2d.fill(icon2);
		
		GeneralPath icon3 = new GeneralPath();
		// Badge outline: a rounded body from y=23.87 to 31.1 under an arch rising to y=18.9; the
		// second subpath runs the opposite way and cuts out an opening between x=23.4 and 26.6.
		icon3.moveTo(25.f, 18.9f);
		icon3.curveTo(26.0607f, 18.9001f, 27.0781f, 19.3218f, 27.8281f, 20.0719f);
		icon3.curveTo(28.5781f, 20.822f, 29.f, 21.8393f, 29.f, 22.9f);
		icon3.lineTo(29.f, 23.8688f);
		icon3.curveTo(29.3157f, 23.9551f, 29.6072f, 24.1207f, 29.8428f, 24.3561f);
		icon3.curveTo(30.199f, 24.7124f, 30.3994f, 25.196f, 30.3994f, 25.6998f);
		icon3.lineTo(30.3994f, 29.1998f);
		icon3.curveTo(30.3994f, 29.7037f, 30.1991f, 30.1873f, 29.8428f, 30.5436f);
		icon3.curveTo(29.4866f, 30.8997f, 29.0037f, 31.1001f, 28.5f, 31.1002f);
		icon3.lineTo(21.5f, 31.1002f);
		icon3.curveTo(20.9961f, 31.1002f, 20.5126f, 30.8998f, 20.1562f, 30.5436f);
		icon3.curveTo(19.7999f, 30.1873f, 19.5996f, 29.7037f, 19.5996f, 29.1998f);
		icon3.lineTo(19.5996f, 25.6998f);
		icon3.lineTo(19.6094f, 25.5123f);
		icon3.curveTo(19.6526f, 25.0774f, 19.8445f, 24.6679f, 20.1562f, 24.3561f);
		icon3.curveTo(20.392f, 24.1204f, 20.6839f, 23.955f, 21.f, 23.8688f);
		icon3.lineTo(21.f, 22.9f);
		icon3.curveTo(21.f, 21.8393f, 21.4209f, 20.822f, 22.1709f, 20.0719f);
		icon3.curveTo(22.921f, 19.3218f, 23.9391f, 18.9f, 25.f, 18.9f);
		icon3.closePath();
		icon3.moveTo(25.f, 21.3004f);
		icon3.curveTo(24.5757f, 21.3004f, 24.1682f, 21.4683f, 23.8682f, 21.7682f);
		icon3.curveTo(23.5681f, 22.0682f, 23.3994f, 22.4757f, 23.3994f, 22.9f);
		icon3.lineTo(23.3994f, 23.8004f);
		icon3.lineTo(26.5996f, 23.8004f);
		icon3.lineTo(26.5996f, 22.9f);
		icon3.curveTo(26.5996f, 22.4757f, 26.4309f, 22.0682f, 26.1309f, 21.7682f);
		icon3.curveTo(25.8309f, 21.4684f, 25.4241f, 21.3005f, 25.f, 21.3004f);
		icon3.closePath();
		// The fill goes first, so the strokes drawn afterwards sit on top of its edge.
		g2d.setPaint(getLockFillColor());
		g2d.fill(icon3);
		
		GeneralPath icon4 = new GeneralPath();
		// An identical copy of the badge path, stroked while the paint is still the fill colour,
		// so a 1-unit stroke extends the fill by half a unit on each side.
		icon4.moveTo(25.f, 18.9f);
		icon4.curveTo(26.0607f, 18.9001f, 27.0781f, 19.3218f, 27.8281f, 20.0719f);
		icon4.curveTo(28.5781f, 20.822f, 29.f, 21.8393f, 29.f, 22.9f);
		icon4.lineTo(29.f, 23.8688f);
		icon4.curveTo(29.3157f, 23.9551f, 29.6072f, 24.1207f, 29.8428f, 24.3561f);
		icon4.curveTo(30.199f, 24.7124f, 30.3994f, 25.196f, 30.3994f, 25.6998f);
		icon4.lineTo(30.3994f, 29.1998f);
		icon4.curveTo(30.3994f, 29.7037f, 30.1991f, 30.1873f, 29.8428f, 30.5436f);
		icon4.curveTo(29.4866f, 30.8997f, 29.0037f, 31.1001f, 28.5f, 31.1002f);
		icon4.lineTo(21.5f, 31.1002f);
		icon4.curveTo(20.9961f, 31.1002f, 20.5126f, 30.8998f, 20.1562f, 30.5436f);
		icon4.curveTo(19.7999f, 30.1873f, 19.5996f, 29.7037f, 19.5996f, 29.1998f);
		icon4.lineTo(19.5996f, 25.6998f);
		icon4.lineTo(19.6094f, 25.5123f);
		icon4.curveTo(19.6526f, 25.0774f, 19.8445f, 24.6679f, 20.1562f, 24.3561f);
		icon4.curveTo(20.392f, 24.1204f, 20.6839f, 23.955f, 21.f, 23.8688f);
		icon4.lineTo(21.f, 22.9f);
		icon4.curveTo(21.f, 21.8393f, 21.4209f, 20.822f, 22.1709f, 20.0719f);
		icon4.curveTo(22.921f, 19.3218f, 23.9391f, 18.9f, 25.f, 18.9f);
		icon4.closePath();
		icon4.moveTo(25.f, 21.3004f);
		icon4.curveTo(24.5757f, 21.3004f, 24.1682f, 21.4683f, 23.8682f, 21.7682f);
		icon4.curveTo(23.5681f, 22.0682f, 23.3994f, 22.4757f, 23.3994f, 22.9f);
		icon4.lineTo(23.3994f, 23.8004f);
		icon4.lineTo(26.5996f, 23.8004f);
		icon4.lineTo(26.5996f, 22.9f);
		icon4.curveTo(26.5996f, 22.4757f, 26.4309f, 22.0682f, 26.1309f, 21.7682f);
		icon4.curveTo(25.8309f, 21.4684f, 25.4241f, 21.3005f, 25.f, 21.3004f);
		icon4.closePath();

		// This 1-unit butt-cap stroke stays in effect for the background-coloured outline below as
		// well.
		g2d.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 4f));
		g2d.draw(icon4);
		
		GeneralPath icon5 = new GeneralPath();
		// A third identical copy, stroked with the same 1-unit stroke but in the background
		// colour, which paints over the band along every edge.
		icon5.moveTo(25.f, 18.9f);
		icon5.curveTo(26.0607f, 18.9001f, 27.0781f, 19.3218f, 27.8281f, 20.0719f);
		icon5.curveTo(28.5781f, 20.822f, 29.f, 21.8393f, 29.f, 22.9f);
		icon5.lineTo(29.f, 23.8688f);
		icon5.curveTo(29.3157f, 23.9551f, 29.6072f, 24.1207f, 29.8428f, 24.3561f);
		icon5.curveTo(30.199f, 24.7124f, 30.3994f, 25.196f, 30.3994f, 25.6998f);
		icon5.lineTo(30.3994f, 29.1998f);
		icon5.curveTo(30.3994f, 29.7037f, 30.1991f, 30.1873f, 29.8428f, 30.5436f);
		icon5.curveTo(29.4866f, 30.8997f, 29.0037f, 31.1001f, 28.5f, 31.1002f);
		icon5.lineTo(21.5f, 31.1002f);
		icon5.curveTo(20.9961f, 31.1002f, 20.5126f, 30.8998f, 20.1562f, 30.5436f);
		icon5.curveTo(19.7999f, 30.1873f, 19.5996f, 29.7037f, 19.5996f, 29.1998f);
		icon5.lineTo(19.5996f, 25.6998f);
		icon5.lineTo(19.6094f, 25.5123f);
		icon5.curveTo(19.6526f, 25.0774f, 19.8445f, 24.6679f, 20.1562f, 24.3561f);
		icon5.curveTo(20.392f, 24.1204f, 20.6839f, 23.955f, 21.f, 23.8688f);
		icon5.lineTo(21.f, 22.9f);
		icon5.curveTo(21.f, 21.8393f, 21.4209f, 20.822f, 22.1709f, 20.0719f);
		icon5.curveTo(22.921f, 19.3218f, 23.9391f, 18.9f, 25.f, 18.9f);
		icon5.closePath();
		icon5.moveTo(25.f, 21.3004f);
		icon5.curveTo(24.5757f, 21.3004f, 24.1682f, 21.4683f, 23.8682f, 21.7682f);
		icon5.curveTo(23.5681f, 22.0682f, 23.3994f, 22.4757f, 23.3994f, 22.9f);
		icon5.lineTo(23.3994f, 23.8004f);
		icon5.lineTo(26.5996f, 23.8004f);
		icon5.lineTo(26.5996f, 22.9f);
		icon5.curveTo(26.5996f, 22.4757f, 26.4309f, 22.0682f, 26.1309f, 21.7682f);
		icon5.curveTo(25.8309f, 21.4684f, 25.4241f, 21.3005f, 25.f, 21.3004f);
		icon5.closePath();
		g2d.setPaint(getLockBackgroundColor());
		g2d.draw(icon5);
		
		// Fills the cut-out with the background colour: the ellipse spans x 23.25 to 26.75 and y
		// 21.5 to about 23.83, a little wider than the 23.4 to 26.6 opening.
		g2d.fill(new Ellipse2D.Double(23.25f, 21.5000305175781f, 3.5000001f, 2.33334f));
		
		// Restores the caller's transform so the 34x scale does not carry over into later
		// painting.
		g2d.setTransform(transforms.pop());
		
	}

}

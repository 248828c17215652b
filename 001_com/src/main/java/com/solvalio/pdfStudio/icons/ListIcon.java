/*
 * Paints a bulleted list of three rows at y 8, 20 and 32, each a round dot of radius 2 at x 4 and
 * a bar from x 11 to 38. With itemVariant false the bars take baseIconColor and the dots take
 * color. With itemVariant true only the top row, bar and dot, takes color and the rest take
 * baseIconColor. getCacheKey keeps the two forms under different keys, and when enabled is false
 * every shape uses disabledIconColor.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class ListIcon extends BaseIcon
{
   /**
    * Read by paintGlyph and getCacheKey; only the two-argument constructor sets it.
    */
   private boolean itemVariant = false;
   /**
    * Constructor for the glyph.
    */
   public ListIcon(int size)
   {
      // Leaves itemVariant false, so this draws the plain list.
      this.size = size;
   }
   
   /**
    * 
    * @param size
    * @param itemVariant -- whether or not to create the icon with the first list item highlighted 
    */
   public ListIcon(int size, boolean itemVariant)
   {
      this.size = size;
      this.itemVariant = itemVariant;
   }
   
   /**
    * Adds the suffix only for the variant, so the plain icon's key is exactly the inherited one.
    */
   @Override
   public String getCacheKey()
   {
   	// the item variant is cached separately from the plain icon
   	return super.getCacheKey() + (itemVariant ? "Item" : ""); //$NON-NLS-1$ //$NON-NLS-2$
   }

	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g.getTransform());
		// A uniform 25.6 scale, so the right end of the bars at x 38 lands at 972.8.
		g.transform(new AffineTransform(25.600000F, 0.000000F, 0.000000F, 25.600000F, 0.000000F, 0.000000F));

		// Both lower bars share one path and one fill; each is 27 by 2 with rounded ends of radius
		// 1.
		GeneralPath path = new GeneralPath();
		path.moveTo(37.000000, 33.000000);
		path.lineTo(12.000000, 33.000000);
		path.curveTo(11.45, 33.0, 11.0, 32.55, 11.0, 32.0);
		path.curveTo(11.0, 31.45, 11.45, 31.0, 12.0, 31.0);
		path.lineTo(37.000000, 31.000000);
		path.curveTo(37.55, 31.0, 38.0, 31.45, 38.0, 32.0);
		path.curveTo(38.0, 32.55, 37.55, 33.0, 37.0, 33.0);
		path.closePath();
		path.moveTo(37.000000, 21.000000);
		path.lineTo(12.000000, 21.000000);
		path.curveTo(11.45, 21.0, 11.0, 20.55, 11.0, 20.0);
		path.curveTo(11.0, 19.45, 11.45, 19.0, 12.0, 19.0);
		path.lineTo(37.000000, 19.000000);
		path.curveTo(37.55, 19.0, 38.0, 19.45, 38.0, 20.0);
		path.curveTo(38.0, 20.55, 37.55, 21.0, 37.0, 21.0);
		path.closePath();

		g.setPaint(enabled ? baseIconColor : disabledIconColor);
		g.fill(path);

		// Top bar, kept in its own path so it can take color in the item variant while the other
		// bars stay baseIconColor.
		path = new GeneralPath();
		path.moveTo(37.000000, 9.000000);
		path.lineTo(12.000000, 9.000000);
		path.curveTo(11.450000, 9.000000, 11.000000, 8.550000, 11.000000, 8.000000);
		path.curveTo(11.000000, 7.450000, 11.450000, 7.000000, 12.000000, 7.000000);
		path.lineTo(37.000000, 7.000000);
		path.curveTo(37.55, 7.0, 38.0, 7.45, 38.0, 8.0);
		path.curveTo(38.0, 8.55, 37.55, 9.0, 37.0, 9.0);
		path.closePath();
		g.setPaint(enabled ? (itemVariant ? color : baseIconColor) : disabledIconColor);
		g.fill(path);

		// Top dot, filled with color whenever enabled, in both forms.
		path = new GeneralPath();
		path.moveTo(6.000000, 8.000000);
		path.curveTo(6.000000, 9.100000, 5.100000, 10.000000, 4.000000, 10.000000);
		path.curveTo(2.900000, 10.000000, 2.000000, 9.100000, 2.000000, 8.000000);
		path.curveTo(2.0, 6.8999996, 2.9, 6.0, 4.0, 6.0);
		path.curveTo(5.100000, 6.000000, 6.000000, 6.900000, 6.000000, 8.000000);
		path.closePath();
		g.setPaint(enabled ? color : disabledIconColor);
		g.fill(path);

		// Lower two dots in one path; their paint choice is the reverse of the top bar's, so in
		// the variant they fall back to baseIconColor.
		path = new GeneralPath();
		path.moveTo(4.000000, 18.000000);
		path.curveTo(2.900000, 18.000000, 2.000000, 18.900000, 2.000000, 20.000000);
		path.curveTo(2.000000, 21.100000, 2.900000, 22.000000, 4.000000, 22.000000);
		path.curveTo(5.100000, 22.000000, 6.000000, 21.100000, 6.000000, 20.000000);
		path.curveTo(6.000000, 18.900000, 5.100000, 18.000000, 4.000000, 18.000000);
		path.closePath();
		path.moveTo(4.000000, 30.000000);
		path.curveTo(2.900000, 30.000000, 2.000000, 30.900000, 2.000000, 32.000000);
		path.curveTo(2.000000, 33.100000, 2.900000, 34.000000, 4.000000, 34.000000);
		path.curveTo(5.100000, 34.000000, 6.000000, 33.100000, 6.000000, 32.000000);
		path.curveTo(6.000000, 30.900002, 5.100000, 30.000000, 4.000000, 30.000000);
		path.closePath();
		g.setPaint(enabled ? (itemVariant ? baseIconColor : color) : disabledIconColor);
		g.fill(path);
		// Restores the transform pushed at the start, removing the scale from g.
		g.setTransform(transformStack.pop());
	}
}

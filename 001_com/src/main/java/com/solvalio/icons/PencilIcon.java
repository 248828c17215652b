/*
 * Paints a glyph in two layers. The first path, in color, is built from an outer outline and two
 * inner subpaths. The second, in baseIconColor, traces part of that same outline again, so its
 * fill sits on top where they overlap. Both layers switch to disabledIconColor when not
 * highlighted. Like PatternIcon, it extends ProgressBuffer with a chunk size of 10240 and stores
 * the size unchanged. It scales by 25.6 around the fills, then restores the caller's transform.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.ProgressBuffer;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PencilIcon extends ProgressBuffer {

    @Override
    protected int getChunkSize() {
        return 10 * 1024;
    }

    public PencilIcon(int size) {
        this.size = size;
    }

	@Override
	protected void paintGlyph(Graphics2D g2, boolean highlighted) {
		LinkedList<AffineTransform> transforms = new LinkedList<>();
		transforms.push(g2.getTransform());
		
		// Coordinates span roughly 4 to 36, so after the 25.6 scale x 36.19 ends near 926.
		g2.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));
		
		GeneralPath path = new GeneralPath();
		path.moveTo(27.509125, 36.065807);
		path.lineTo(13.369124, 36.065807);
		path.curveTo(13.109125, 36.065807, 12.689125, 35.80581, 12.689125, 35.80581);
		path.lineTo(12.689125, 35.80581);
		path.lineTo(12.659125, 35.77581);
		path.lineTo(4.8781066, 28.006247);
		path.curveTo(3.707258, 26.837095, 3.7073379, 24.935478, 4.8781066, 23.766247);
		path.lineTo(23.29118, 5.377347);
		path.curveTo(24.461958, 4.208125, 26.360321, 4.208205, 27.53118, 5.377347);
		path.lineTo(35.312172, 13.146938);
		path.curveTo(35.882587, 13.71652, 36.192173, 14.466938, 36.192173, 15.266938);
		path.curveTo(36.192173, 16.066938, 35.88217, 16.816938, 35.312172, 17.386938);
		path.lineTo(18.609121, 34.065804);
		path.lineTo(27.50912, 34.065804);
		path.curveTo(28.059118, 34.065804, 28.525692, 34.641647, 28.509119, 35.065804);
		path.curveTo(28.49255, 35.489956, 28.166853, 36.065807, 27.50912, 36.065807);
		path.closePath();
		// Each moveTo after closePath starts a separate subpath inside the same GeneralPath, so
		// all three pieces are filled by the single fill call below.
		path.moveTo(13.779126, 34.065807);
		path.lineTo(15.779126, 34.065807);
		path.lineTo(20.448566, 29.421015);
		path.lineTo(11.257548, 20.241453);
		path.lineTo(6.2981, 25.176237);
		path.curveTo(5.907111, 25.565247, 5.907801, 26.206535, 6.2980995, 26.596237);
		path.lineTo(13.789118, 34.0758);
		path.closePath();
		path.moveTo(12.667576, 18.82143);
		path.lineTo(21.858593, 28.000992);
		path.lineTo(33.8922, 15.966911);
		path.curveTo(34.0822, 15.776907, 34.1822, 15.526912, 34.1822, 15.256911);
		path.curveTo(34.1822, 14.986911, 34.08234, 14.736772, 33.8922, 14.546911);
		path.lineTo(26.11121, 6.7773194);
		path.curveTo(25.720924, 6.3876057, 25.09121, 6.3873196, 24.691208, 6.7773194);
		path.lineTo(12.657604, 18.8114);
		path.closePath();
		
		g2.setPaint(highlighted ? color : disabledIconColor);
		g2.fill(path);

		// The first subpath of path2 follows the outer edge that path already traced, from
		// 9.84,18.81 round to 23.29,5.38. Its second subpath repeats path's third subpath with
		// nearly identical points.
		GeneralPath path2 = new GeneralPath();
		path2.moveTo(9.837824, 18.810545);
		path2.lineTo(20.44857, 29.421291);
		path2.lineTo(21.853117, 30.825838);
		path2.lineTo(35.311623, 17.386665);
		path2.curveTo(35.881622, 16.816666, 36.19136, 16.066725, 36.191364, 15.2667265);
		path2.curveTo(36.191364, 14.466728, 35.882042, 13.71637, 35.311626, 13.146789);
		path2.lineTo(27.530693, 5.376889);
		path2.curveTo(26.359848, 4.20774, 24.461592, 4.207668, 23.290815, 5.376889);
		path2.closePath();
		path2.moveTo(12.656584, 18.811945);
		path2.lineTo(24.691208, 6.777319);
		path2.curveTo(25.091228, 6.387339, 25.72066, 6.387606, 26.110947, 6.777319);
		path2.lineTo(33.891876, 14.547216);
		path2.curveTo(34.082016, 14.737076, 34.1819, 14.987085, 34.1819, 15.257085);
		path2.curveTo(34.1819, 15.527083, 34.081875, 15.776949, 33.891876, 15.966954);
		path2.lineTo(21.858639, 28.000172);
		path2.lineTo(12.666227, 18.821617);
		path2.closePath();

		g2.setPaint(highlighted ? baseIconColor : disabledIconColor);
		// Painted after path, so this layer wins wherever the two shapes overlap.
		g2.fill(path2);
		
		g2.setTransform(transforms.pop());
		
	}
}

package com.solvalio.shading;

import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.function.FunctionEvaluator;
import com.solvalio.pdf.PDFException;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * An edge structure that stores the information about a triangle needed to
 * scan-convert and shade the triangle quickly. Edges may be linked into a list.
 */
public class ShadeEdge implements Comparable<ShadeEdge> {


	/**
	 * The X coordinate at the first scan line on the left side of the
	 * triangle as double value
	 */
	double leftX;

	/**
	 * The amount to add to the X coordinate as double value on the left side for each
	 * increment on the scan line
	 */
	double leftSlope;

	/**
	 * The X coordinate as double value at the first scan line on the right side
	 * of the triangle.
	 */
	double rightX;

	/**
	 * The amount to add to the X coordinate as double value on the right side for each
	 * increment on the scan line
	 */
	double rightSlope;

	/**
	 * The color to use at the first scan line as float arrays (in the sample color space)
	 * on the left side of the triangle.
	 */
	float[] leftColor;

	/**
	 * The color to use at the first scan line as float arrays (in the sample color space)
	 * on the right side of the triangle.
	 */
	float[] rightColor;

	/**
	 * The amount to add to the left color as float arrays (in the sample color space) for each increment on
	 * the left side of the triangle.
	 */
	float[] leftColorStep;

	/**
	 * The amount to add to the right color as float arrays(in the sample color space) for each increment on
	 * the right side of the triangle.
	 */
	float[] rightColorStep;

	/**
	 * The bounding box of this edge in device space
	 */
	Rectangle2D.Double bounds;

	/**
	 * The next edge in the list
	 */
	ShadeEdge next;

	/**
	 * Secondary key used to order triangle edges
	 */
	double uCoord;

	/**
	 * Primary key used to order triangle edges
	 */
	double vCoord;

	/**
	 * Create a new ShadeEdge linked to the given <code>next</code> edge
	 * 
	 * @param u0
	 *            the first point
	 * @param u1
	 *            the second point
	 * @param u2
	 *            the third point
	 * @param c0
	 *            the color values at the first point
	 * @param c1
	 *            the color values at the second point
	 * @param c2
	 *            the color values at the third point
	 * @param uCoord
	 *            the u coordinate to use for sorting the edge
	 * @param vCoord
	 *            the v coordinate to use for sorting the edge
	 * @param next
	 *            the next ShadeEdge
	 */
	public ShadeEdge(Point2D.Double u0, Point2D.Double u1, Point2D.Double u2, float[] c0, float[] c1, float[] c2, double uCoord, double vCoord, ShadeEdge next) {
		this.uCoord = uCoord;
		this.vCoord = vCoord;
		this.next = next;
		// Three compare-and-swap steps sort the vertices. The first two put the topmost vertex in
		// u0 and the third orders u1 and u2. Each color array moves with its vertex, so the order
		// of the three tests matters.
		if (u0.y > u1.y || u0.y == u1.y && u0.x > u1.x) {
			Point2D.Double t2 = u0;
			float[] tc = c0;
			u0 = u1;
			c0 = c1;
			u1 = t2;
			c1 = tc;
		}
		if (u0.y > u2.y || u0.y == u2.y && u0.x > u2.x) {
			Point2D.Double t2 = u0;
			float[] tc = c0;
			u0 = u2;
			c0 = c2;
			u2 = t2;
			c2 = tc;
		}
		if (u1.y > u2.y || u1.y == u2.y && u1.x > u2.x) {
			Point2D.Double t2 = u1;
			float[] tc = c1;
			u1 = u2;
			c1 = c2;
			u2 = t2;
			c2 = tc;
		}
		// it is now true that u0.y <= u1.y <= u2.y and that if any vertices are
		// equal, they are ordered by x. Also the corresponding colors have been
		// swapped.
		int numRead = c0.length;
		// Every color array must hold at least c0.length values, or the step loops below index
		// past the end of c1 or c2.
		leftColorStep = new float[numRead];
		rightColorStep = new float[numRead];
		// With a top vertex strictly above u1, this edge covers only the rows from u0.y to u1.y.
		// Any part below u1 becomes a separate flat-top edge.
		if (u0.y < u1.y) {
			// compute the edge to the left vertex
			leftX = rightX = u0.x;
			rightColor = c0;
			leftColor = c0;
			double dy01 = u1.y - u0.y;
			// Slopes and color steps are per unit of y and are rounded to float precision,
			// although they are stored as doubles.
			leftSlope = (float) ((u1.x - u0.x) / dy01);
			for (int j = 0; j < numRead; j++) {
				leftColorStep[j] = (float) ((c1[j] - c0[j]) / dy01);
			}
			// and compute the edge to the right vertex
			double dy02 = u2.y - u0.y;
			rightSlope = (float) ((u2.x - u0.x) / dy02);
			for (int j = 0; j < numRead; j++) {
				rightColorStep[j] = (float) ((c2[j] - c0[j]) / dy02);
			}
			if (u1.y < u2.y) {
				// This splits the triangle at u1.y, and interp is the point on the long side u0-u2
				// at that height. It must be computed before the swap below, while rightSlope and
				// rightColorStep still describe u0-u2. Example: u0=(0,0), u1=(4,2), u2=(0,4) gives
				// dy01=2, leftSlope=2, rightSlope=0 and interp=(0,2).
				float[] interpColor = new float[c0.length];
				for (int j = 0; j < c0.length && j < numRead; j++) {
					interpColor[j] = (float) (c0[j] + rightColorStep[j] * dy01);
				}
				Point2D.Double interp = new Point2D.Double(rightX + rightSlope * dy01, u1.y);
				// The lower half is linked between this edge and the given next, so one triangle
				// yields one or two list entries sharing uCoord and vCoord. interp and u1 have
				// equal y, so the recursive call always takes the flat-top branch and never splits
				// again.
				this.next = new ShadeEdge(interp, u1, u2, interpColor, c1, c2, uCoord, vCoord, next);
				// and if necessary, swap edges so that left and right are
				// correct.
				if (leftSlope > rightSlope) {
					double tmp = leftSlope;
					leftSlope = rightSlope;
					rightSlope = tmp;
					float[] tc = leftColorStep;
					leftColorStep = rightColorStep;
					rightColorStep = tc;
				}
			}
			// In the example the slopes were swapped to leftSlope=0 and rightSlope=2. When u1.y
			// equals u2.y no swap is needed: both slopes share dy01, and u1.x <= u2.x after
			// sorting.
			double leftExtent, rightExtent;
			// The box spans only the upper part, so a side moving outward reaches its extreme at y
			// = u1.y and a side moving inward at the top vertex. In the example this gives
			// leftExtent=0, rightExtent=4 and a box of (0,0,4,2).
			if (leftSlope >= 0) {
				leftExtent = u0.x;
			} else {
				leftExtent = u0.x + leftSlope * dy01;
			}
			if (rightSlope <= 0) {
				rightExtent = u0.x;
			} else {
				rightExtent = u0.x + rightSlope * dy01;
			}
			bounds = new Rectangle2D.Double(leftExtent, u0.y, rightExtent - leftExtent, u1.y - u0.y);
		} else {
			// remember, in this case, u0.y == u1.y
			// u0 is the left endpoint, u1 is the right endpoint.
			leftX = u0.x;
			rightX = u1.x;
			leftColor = c0;
			rightColor = c1;
			// calculate the slopes and color increments towards the u2 point.
			double dy02 = u2.y - u0.y;
			leftSlope = (float) ((u2.x - u0.x) / dy02);
			for (int j = 0; j < numRead; j++) {
				leftColorStep[j] = (float) ((c2[j] - c0[j]) / dy02);
			}
			double dy12 = u2.y - u1.y;
			rightSlope = (float) ((u2.x - u1.x) / dy12);
			for (int j = 0; j < numRead; j++) {
				rightColorStep[j] = (float) ((c2[j] - c1[j]) / dy12);
			}
			// These locals shadow the leftX and rightX fields, which keep u0.x and u1.x as set
			// above.
			double leftX = Math.min(u0.x, u2.x);
			double rightX = Math.max(u1.x, u2.x);
			bounds = new Rectangle2D.Double(leftX, u0.y, rightX - leftX, u2.y - u0.y);
		}
	}

	/**
	 * Paints the triangles described by the edge set. Each edge in the
	 * enumeration is scanned line by line and its pixels are filled with the
	 * interpolated colors.
	 * 
	 * @param pixels
	 *            the array of pixels to store the painted color values in
	 * @param bounds
	 *            the shading bounds in the target raster
	 * @param edgeSet
	 *            an enumeration of edges that define all of the triangles in the
	 *            mesh
	 * @param colorSpace
	 *            the color space used to convert the colors to pixel values
	 * @param f
	 *            the function that maps the interpolated value to colors, or null
	 *            if the colors are interpolated directly
	 * @throws PDFException
	 *             if any pdf-related error occurs
	 */
	public static void paintEdges(int[] pixels, Rectangle bounds, Enumeration<ShadeEdge> edgeSet, PdfColorSpace colorSpace, FunctionEvaluator f)
			throws PDFException {
		// The edges' color arrays must hold at least numValues entries: one when f is given,
		// otherwise one per color-space component.
		int colorSpaceComps = colorSpace.getNumComponents();
		// with a function, only a single value is interpolated
		int numValues = f != null ? 1 : colorSpaceComps;
		float[] lColor = new float[numValues]; // left color
		float[] rColor = new float[numValues]; // right color
		float[] lStep = new float[numValues]; // color increment along the scan line
		float[] iColor = new float[numValues]; // the pixel color
		// Without a function, colorValues aliases iColor, so the interpolated values go straight
		// to toRgb. With one, f writes into a separate array of colorSpaceComps values.
		float[] colorValues = iColor; // the color passed to the color space
		if (f != null) {
			colorValues = new float[colorSpaceComps]; // the function output values.
		}
		// pixels is row-major with a stride of bounds.width, and index 0 is the pixel at
		// (bounds.x, bounds.y). Rows cover minY up to but not including maxY, and columns
		// likewise.
		int minWd = bounds.width;
		// Thread.interrupted() clears the interrupt status. An interrupted paint returns normally
		// with the remaining edges unpainted.
		while (!Thread.interrupted() && edgeSet.hasMoreElements()) {
			ShadeEdge e = edgeSet.nextElement();
			double boundsMinX = e.bounds.x;
			double boundsMinY = e.bounds.y;
			double boundsMaxX = e.bounds.x + e.bounds.width;
			double boundsMaxY = e.bounds.y + e.bounds.height;

			int minX = bounds.x;
			int minY = bounds.y;
			int maxX = minX + bounds.width;
			int maxY = minY + bounds.height;

			int from, to;
			// The edge's rows are clamped to the raster. An edge wholly outside, or clipped to no
			// rows, is skipped.
			int y0 = (int) Math.floor(boundsMinY);
			if (y0 < minY) {
				y0 = minY;
			}
			if (y0 > maxY) {
				// skip it, it's not in the raster.
				continue;
			}

			int y1 = (int) Math.ceil(boundsMaxY);
			if (y1 > maxY) {
				y1 = maxY;
			}
			if (y1 < minY) {
				// skip it, it's not in the raster.
				continue;
			}
			if (y1 <= y0) {
				// it's an empty clip, don't bother processing it.
				continue;
			}
			// from and to only reject edges outside the columns; each scan line clips its own span
			// below.
			from = (int) Math.floor(boundsMinX);
			if (from < minX) {
				from = minX;
			}
			if (from > maxX) {
				// skip it, it's not in the raster.
				continue;
			}
			to = (int) Math.ceil(boundsMaxX);
			if (to > maxX) {
				to = maxX;
			}
			if (to < minX) {
				// skip it, it's not in the raster.
				continue;
			}
			if (to <= from) {
				// empty edge
				continue;
			}
			float[] currLeftColor = e.leftColor;
			float[] currRightColor = e.rightColor;

			// at this point, we now know that the edge actually needs to be
			// drawn in the raster.
			// initialize the loop counter and skip over ahead to the proper y
			// location by adjusting all the left and right values and colors.
			double yAdvance = Math.max(0, y0 - boundsMinY);
			// get the y position in the raster to start from.
			int offset = (y0 - minY) * minWd;
			// and adjust the left and right edge positions
			double lX = e.leftX + yAdvance * e.leftSlope;
			double rX = e.rightX + yAdvance * e.rightSlope;
			// Example: an edge whose box starts at y=1.5, clipped to minY=4, starts 2.5 rows down
			// its sides and colors.
			for (int j = 0; j < numValues; j++) {
				lColor[j] = (float) (currLeftColor[j] + yAdvance * e.leftColorStep[j]);
				rColor[j] = (float) (currRightColor[j] + yAdvance * e.rightColorStep[j]);
			}
			// loop over the scan lines in the edge to paint them
			while (y0 < y1) {
				// calculate the left and right side of the scan line.
				int x0 = (int) Math.floor(lX);
				// x0 is clamped only on the left and x1 only on the right. A span wholly outside
				// leaves x0 >= x1 and paints nothing.
				if (x0 < minX)
					x0 = minX;
				int x1 = (int) Math.ceil(rX);
				if (x1 > maxX)
					x1 = maxX;
				int off = offset + x0 - minX;
				double runAdvance = rX - lX;
				// if there's nothing to advance, simply copy the left color,
				// otherwise compute the color increment along the scan line.
				if (runAdvance == 0) {
					for (int j = 0; j < numValues; j++)
						iColor[j] = lColor[j];
				} else {
					// When the span is clipped on the left, the color starts at x0. Otherwise x0 =
					// floor(lX) lies at or left of lX and the advance is zero.
					runAdvance = Math.max(0, x0 - lX);
					for (int j = 0; j < numValues; j++) {
						lStep[j] = (float) ((rColor[j] - lColor[j]) / (rX - lX));
						iColor[j] = (float) (lColor[j] + runAdvance * lStep[j]);
					}
				}
				// now color the pixels
				while (x0 < x1) {
					if (f != null) {
						f.evaluate(iColor, colorValues);
					}
					pixels[off++] = colorSpace.toRgb(colorValues);
					// The first pixel of an unclipped span gets the color at lX. iColor is then
					// moved back to the value at x0, so the step added below gives the exact color
					// at x0+1. Example: lX=2.25 paints x=2 with lColor, then x=3 with lColor +
					// 0.75*lStep.
					if (x0 < lX) {
						runAdvance = (x0 - lX);
						for (int j = 0; j < numValues; j++) {
							iColor[j] = (float) (lColor[j] + runAdvance * lStep[j]);
						}
					}
					x0++;
					if (x0 < x1)
						for (int j = 0; j < numValues; j++)
							iColor[j] += lStep[j];
				}
				// recompute the edge positions while the scan line lies above the edge
				if (y0 < boundsMinY) {
					// Only the first row can lie above boundsMinY. It is painted with the edge's
					// top values, then the state is moved back to y0 so the next step lands on
					// y0+1. Example: boundsMinY=2.5 paints row 2 with the top values and row 3
					// with those at y=3.0.
					yAdvance = (y0 - boundsMinY);
					lX = e.leftX + yAdvance * e.leftSlope;
					rX = e.rightX + yAdvance * e.rightSlope;
					for (int j = 0; j < numValues; j++) {
						lColor[j] = (float) (currLeftColor[j] + yAdvance * e.leftColorStep[j]);
						rColor[j] = (float) (currRightColor[j] + yAdvance * e.rightColorStep[j]);
					}
				}
				// now, advance to the next scan line by adjusting the
				// increments
				y0++;
				if (y0 < y1) {
					lX += e.leftSlope;
					rX += e.rightSlope;
					for (int j = 0; j < numValues; j++) {
						lColor[j] += e.leftColorStep[j];
						rColor[j] += e.rightColorStep[j];
					}
					offset += minWd;
				}
			}
		}
	}

	/**
	 * Paints the triangles described by the edge set into a component array
	 * and marks the painted pixels in a mask. Each edge in the enumeration is
	 * scanned line by line and its pixels are filled with the interpolated
	 * colors.
	 * 
	 * @param pixels
	 *            the array to store the painted color components in, each
	 *            component scaled to 0..255
	 * @param mask
	 *            the pixel mask; every painted pixel is set to -1, the other
	 *            pixels are left unchanged.
	 * @param bitsPerPixel
	 *            the number of color components stored per pixel
	 * @param bounds
	 *            the bounds of the shading in the target raster
	 * @param edgeSet
	 *            an enumeration of edges that define all of the triangles in the
	 *            mesh
	 * @param f
	 *            the function that maps the interpolated value to colors, or null
	 *            if the colors are interpolated directly
	 * @throws PDFException
	 *             if any pdf-related error occurs
	 */
	public static void paintEdgesWithMask(int[] pixels, byte[] mask, int bitsPerPixel, Rectangle bounds, Enumeration<ShadeEdge> edgeSet,
			FunctionEvaluator f) throws PDFException {
		// with a function, only a single value is interpolated
		int numValues = f != null ? 1 : bitsPerPixel;
		// The painting follows paintEdges step for step; only the output format differs.
		float[] lColor = new float[numValues];
		float[] rColor = new float[numValues];
		float[] lStep = new float[numValues];
		float[] iColor = new float[numValues];
		float[] colorValues = iColor;
		if (f != null) {
			colorValues = new float[bitsPerPixel]; // the function output values.
		}
		int minWd = bounds.width;
		while (!Thread.interrupted() && edgeSet.hasMoreElements()) {
			ShadeEdge e = edgeSet.nextElement();
			double boundsMinX = e.bounds.x;
			double boundsMinY = e.bounds.y;
			double boundsMaxX = e.bounds.x + e.bounds.width;
			double boundsMaxY = e.bounds.y + e.bounds.height;
			int from, to;
			int minX = bounds.x;
			int minY = bounds.y;
			int maxX = minX + bounds.width;
			int maxY = minY + bounds.height;

			int y0 = (int) Math.floor(boundsMinY);
			if (y0 < minY)
				y0 = minY;
			if (y0 > maxY) {
				// skip it, it's not in the raster.
				continue;
			}
			int y1 = (int) Math.ceil(boundsMaxY);
			if (y1 > maxY)
				y1 = maxY;
			if (y1 < minY) {
				// skip it, it's not in the raster.
				continue;
			}
			if (y1 <= y0) {
				// it's an empty clip, don't bother processing it.
				continue;
			}
			from = (int) Math.floor(boundsMinX);
			if (from < minX)
				from = minX;
			if (from > maxX) {
				// skip it, it's not in the raster.
				continue;
			}
			to = (int) Math.ceil(boundsMaxX);
			if (to > maxX)
				to = maxX;
			if (to < minX) {
				// skip it, it's not in the raster.
				continue;
			}
			if (to <= from) {
				// empty edge.
				continue;
			}
			float[] currLeftColor = e.leftColor;
			float[] currRightColor = e.rightColor;

			// at this point, we now know that the edge actually needs to be
			// drawn in the raster.
			// initialize the loop counter and skip over ahead to the proper y
			// location by adjusting all the left and right values and colors.
			double yAdvance = Math.max(0, y0 - boundsMinY);
			int offset = (y0 - minY) * minWd; // get the y position in the raster
												// to start from.
			double lX = e.leftX + yAdvance * e.leftSlope; // and adjust the left
															// and right edge
															// positions
			double rX = e.rightX + yAdvance * e.rightSlope;
			for (int j = 0; j < numValues; j++) {
				lColor[j] = (float) (currLeftColor[j] + yAdvance * e.leftColorStep[j]);
				rColor[j] = (float) (currRightColor[j] + yAdvance * e.rightColorStep[j]);
			}
			// loop over the scan lines in the edge to paint them
			while (y0 < y1) {
				// calculate the left and right side of the scan line.
				int x0 = (int) Math.floor(lX);
				if (x0 < minX)
					x0 = minX;
				int x1 = (int) Math.ceil(rX);
				if (x1 > maxX)
					x1 = maxX;
				// fill in the array from where we left off.
				int off = offset + x0 - minX;
				// pixels holds bitsPerPixel ints per pixel, so the component index is the pixel
				// index times bitsPerPixel. mask has one byte per pixel at the pixel index.
				int l = off * bitsPerPixel;
				double runAdvance = rX - lX;
				// if there's nothing to advance, simply copy the left color,
				// otherwise compute the color increment along the scan line.
				if (runAdvance == 0) {
					for (int j = 0; j < numValues; j++)
						iColor[j] = lColor[j];
				} else {
					runAdvance = Math.max(0, x0 - lX);
					for (int j = 0; j < numValues; j++) {
						lStep[j] = (float) ((rColor[j] - lColor[j]) / (rX - lX));
						iColor[j] = (float) (lColor[j] + runAdvance * lStep[j]);
					}
				}
				// now color the pixels
				while (x0 < x1) {
					if (f != null) {
						f.evaluate(iColor, colorValues);
					}
					for (int j = 0; j < bitsPerPixel; j++) {
						// Components are expected in 0..1, and the cast truncates, so 0.5 becomes
						// 127.
						pixels[l++] = (int) (colorValues[j] * 255);
					}
					// 0xff as a byte is -1.
					mask[off++] = (byte) 0xff;
					if (x0 < lX) {
						runAdvance = (x0 - lX);
						for (int j = 0; j < numValues; j++) {
							iColor[j] = (float) (lColor[j] + runAdvance * lStep[j]);
						}
					}
					x0++;
					if (x0 < x1)
						for (int j = 0; j < numValues; j++)
							iColor[j] += lStep[j];
				}
				// recompute the edge positions while the scan line lies above the edge
				if (y0 < boundsMinY) {
					yAdvance = (y0 - boundsMinY);
					lX = e.leftX + yAdvance * e.leftSlope;
					rX = e.rightX + yAdvance * e.rightSlope;
					for (int j = 0; j < numValues; j++) {
						lColor[j] = (float) (currLeftColor[j] + yAdvance * e.leftColorStep[j]);
						rColor[j] = (float) (currRightColor[j] + yAdvance * e.rightColorStep[j]);
					}
				}
				// now, advance to the next scan line by adjusting the
				// increments
				y0++;
				if (y0 < y1) {
					lX += e.leftSlope;
					rX += e.rightSlope;
					for (int j = 0; j < numValues; j++) {
						lColor[j] += e.leftColorStep[j];
						rColor[j] += e.rightColorStep[j];
					}
					offset += minWd;
				}
			}
		}
	}

	@Override
	public int compareTo(ShadeEdge buf) {
		// Orders by vCoord, then by uCoord. The halves of a split triangle share both keys and
		// compare equal.
		if (vCoord < buf.vCoord) {
			return -1;
		} else if (vCoord > buf.vCoord) {
			return 1;
		}
		if (uCoord < buf.uCoord) {
			return -1;
		} else if (uCoord > buf.uCoord) {
			return 1;
		}
		return 0;
	}

	/**
	 * unlink the active edges into an array, sort them, and then relink them.
	 * 
	 * @param e
	 *            the list of active edges to sort
	 * @return the first active edge in the new list -- this might be the same
	 *         as e, or it might not be.
	 */
	public static ShadeEdge sortEdges(ShadeEdge e) {
		int numEdges = 0;
		ShadeEdge c = e;
		while (c != null) {
			numEdges++;
			c = c.next;
		}
		// An empty list (null) or a single edge is returned unchanged.
		if (numEdges <= 1) {
			return e;
		}
		ShadeEdge[] ll = new ShadeEdge[numEdges];
		c = e;
		for (int j = 0; j < numEdges; j++) {
			ll[j] = c;
			c = c.next;
		}
		// Arrays.sort on objects is stable, so edges with equal keys keep their list order.
		Arrays.sort(ll);
		// now relink it.
		for (int j = 0; j < numEdges - 1; j++) {
			ll[j].next = ll[j + 1];
		}
		// This terminates the new list, because the old last edge may now sit in the middle.
		ll[ll.length - 1].next = null;
		return ll[0];
	}

	@Override
	public String toString() {
		StringBuilder bounds = new StringBuilder();
		bounds.append("ShadeEdge: bbox [");
		// Corners are truncated toward zero for display.
		bounds.append((int) this.bounds.getMinX());
		bounds.append(", ");
		bounds.append((int) this.bounds.getMinY());
		bounds.append(", ");
		bounds.append((int) this.bounds.getMaxX());
		bounds.append(", ");
		bounds.append((int) this.bounds.getMaxY());
		bounds.append("]");
		bounds.append(" V = ");
		bounds.append(vCoord);
		bounds.append(" U = ");
		bounds.append(uCoord);
		return bounds.toString();
	}

}

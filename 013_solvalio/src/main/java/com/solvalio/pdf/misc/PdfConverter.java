/*
 * Static helpers convert between PDF objects and Java values: rectangle arrays to and from
 * Rectangle2D, optionally flipped against a page height, dates to and from the D: string form, and
 * transforms to six-number matrices, plus a null default and a dash array check. No state is kept,
 * and only the rotated rectangle overload calls another method here.
 */
package com.solvalio.pdf.misc;

import com.solvalio.pdf.dialogs.ColorUtil;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class PdfConverter {
	public static final int ROTATION_0 = 0;
	public static final int ROTATION_90 = 1;

	/**
	 * Reads the four numbers as two corners and normalizes them so width and height are never
	 * negative: [10 20 4 8] gives x 4, y 8, width 6, height 12. A null array yields null.
	 */
	public static Rectangle2D.Double toRectangle(PdfArray boundsArray) throws PDFException {
		if(boundsArray != null) {
			double x0 = ColorUtil.toDouble(boundsArray.get(0));
			double y0 = ColorUtil.toDouble(boundsArray.get(1));
			double w = ColorUtil.toDouble(boundsArray.get(2)) - x0;
			double h = ColorUtil.toDouble(boundsArray.get(3)) - y0;
			
			if(w < 0) {
				x0 += w;
				w = Math.abs(w);
			}
			
			if(h < 0) {
				y0 += h;
				h = Math.abs(h);
			}
			
			return new Rectangle2D.Double(x0, y0, w, h);
		}
		
		return null;
	}

	public static Rectangle2D toFlippedRectangle(PdfArray boundsArray, double ph) throws PDFException {
		if(boundsArray != null) {
			double x0 = ColorUtil.toDouble(boundsArray.get(0));
			double y0 = ColorUtil.toDouble(boundsArray.get(1));
			double w = ColorUtil.toDouble(boundsArray.get(2)) - x0;
			double h = ColorUtil.toDouble(boundsArray.get(3)) - y0;
			
			if(w < 0) {
				x0 += w;
				w = Math.abs(w);
			}
			
			if(h < 0) {
				y0 += h;
				h = Math.abs(h);
			}
			
			// Flips into a top-down space of height ph, where the top edge y0 + h becomes the new
			// y: with ph 100, y0 10 and h 30 the new y is 60.
			return new Rectangle2D.Double(x0, ph - (y0 + h), w, h);
		}
		
		return null;
	}

	public static PdfArray toPdfArray(double x1, double y1, double x2, double y2) {
		PdfArray boundsArray = new PdfArray();
		boundsArray.add(new PdfNumber(x1));
		boundsArray.add(new PdfNumber(y1));
		boundsArray.add(new PdfNumber(x2));
		boundsArray.add(new PdfNumber(y2));
		
		return boundsArray;
	}

	/**
	 * Writes lower-left and upper-right corners, the form toRectangle reads back.
	 */
	public static PdfArray toPdfRectArray(Rectangle2D bounds) {
		PdfArray boundsArray = new PdfArray();
		boundsArray.add(new PdfNumber(bounds.getX()));
		boundsArray.add(new PdfNumber(bounds.getY()));
		boundsArray.add(new PdfNumber(bounds.getX() + bounds.getWidth()));
		boundsArray.add(new PdfNumber(bounds.getY() + bounds.getHeight()));
		
		return boundsArray;
	}

	/**
	 * The rectangle turned by angle degrees about its centre, written as its bounds. A whole turn
	 * leaves it as it is; a quarter turn swaps width and height about the same centre.
	 */
	public static PdfArray toPdfRectArray(Rectangle2D bounds, double angle) {
		// Multiples of 360 return the bounds unchanged, free of rounding from the rotation.
		if (angle % 360 == 0)
			return toPdfRectArray(bounds);
		// Rotating about the centre and taking the bounding box gives, for angles other than
		// quarter turns, a larger box that encloses the turned corners.
		AffineTransform rot = AffineTransform.getRotateInstance(Math.toRadians(angle), bounds.getCenterX(), bounds.getCenterY());
		return toPdfRectArray(rot.createTransformedShape(bounds).getBounds2D());
	}

	public static PdfArray toFlippedPdfRectArray(Rectangle2D bounds, double ph) {
		PdfArray boundsArray = new PdfArray();
		boundsArray.add(new PdfNumber(bounds.getX()));
		// The inverse of toFlippedRectangle: y 60 and height 30 on a page of height 100 give y
		// from 10 to 40.
		boundsArray.add(new PdfNumber(ph - bounds.getY() - bounds.getHeight()));
		boundsArray.add(new PdfNumber(bounds.getX() + bounds.getWidth()));
		boundsArray.add(new PdfNumber(ph - bounds.getY()));
		
		return boundsArray;
	}

	public static PdfString toPdfDate(Date time) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = "D:" + dateFormat.format(time);
		
		// add timezone offset
		int offsetSeconds = TimeZone.getDefault().getOffset(time.getTime()) / 1000;
		
		// A negative offset is made positive after its sign is written, so hours and minutes
		// format without a minus; zero gives Z followed by 00'00'.
		if(offsetSeconds > 0)
			dateString += '+';
		else if(offsetSeconds < 0) {
			dateString += '-';
			offsetSeconds = offsetSeconds * -1;
		} else
			dateString += 'Z';
		
		// format offset and prepare results string
		DecimalFormat formatter = new DecimalFormat("00");
		// Hours and minutes take two digits and an apostrophe each: an offset of 19800 seconds
		// gives 05'30'.
		dateString +=  formatter.format(offsetSeconds / 3600) + '\'';
		dateString += formatter.format((offsetSeconds % 3600) / 60) + '\'';
		
		return new PdfString(dateString);
	}

	public static Date parsePdfDate(String dateString) {
		// Needs the D: prefix and four year digits; each later field is optional and defaults to
		// month 1, day 1, 00:00:00.
		if(!dateString.startsWith("D:") || dateString.length() < 6)
			return null;
		
		// parse year month day hour minute second information
		int year = ColorUtil.toInt((Object) dateString.substring(2, 6));
		
		int month = 1;
		int day = 1;
		
		if(dateString.length() >= 8)
			month = ColorUtil.toInt((Object) dateString.substring(6, 8));
		
		if(dateString.length() >= 10)
			day = ColorUtil.toInt((Object) dateString.substring(8, 10));
		
		int hour = 0;
		int minute = 0;
		int second = 0;
		
		if(dateString.length() >= 12)
			hour = ColorUtil.toInt((Object) dateString.substring(10, 12));
		
		if(dateString.length() >= 14)
			minute = ColorUtil.toInt((Object) dateString.substring(12, 14));
		
		if(dateString.length() >= 16)
			second = ColorUtil.toInt((Object) dateString.substring(14, 16));
		
		// extract time zone from date
		TimeZone timeZone = TimeZone.getTimeZone("GMT");
		
		// A zone is read only when a sign follows the seconds and two hour digits exist;
		// otherwise, including Z, GMT is used.
		if(dateString.length() >= 19) {
			char tzSign = dateString.charAt(16);
			if(tzSign == '+' || tzSign == '-') {
				String tzName = "GMT" + tzSign + dateString.substring(17, 19);
				
				if(dateString.length() >= 21) {
					// Minutes may follow an apostrophe, as in +05'30', or come right after the
					// hours, as in +0530; both give GMT+05:30.
					if(dateString.charAt(19) == '\'')
						tzName += ":" + dateString.substring(20, 22);
					else
						tzName += ":" + dateString.substring(19, 21);
				}
				
				timeZone = TimeZone.getTimeZone(tzName);
			}
		}

		GregorianCalendar cal = new GregorianCalendar(timeZone);
		// Calendar months count from zero, so the parsed month is lowered by one; the fields are
		// read in the parsed zone.
		cal.set(year, month - 1, day, hour, minute, second);
		cal.set(Calendar.MILLISECOND, 0);
		return new Date(cal.getTime().getTime());
	}

	/**
	 * safely convert PdfInteger to a Java int or return a default value if object is null
	 */
	public static int intOrDefault(PdfObject obj, int defaultValue) {
		if(obj == null)
			return defaultValue;

		return obj.intValue();
	}

	/**
	 * A dash array can be stroked when it has at least one entry, none negative and not all zero.
	 * An empty array means a solid line, so it is not a dash pattern either.
	 */
	public static boolean isValidDashArray(float[] dashArray) {
		if(dashArray == null || dashArray.length == 0)
			return false;

		boolean nonZero = false;
		for(float dash : dashArray) {
			// NaN is tested apart because it compares neither below nor above zero and would
			// otherwise pass.
			if(dash < 0 || Float.isNaN(dash))
				return false;
			if(dash > 0)
				nonZero = true;
		}

		return nonZero;
	}

	/**
	 * Entries go in the order scale x, shear y, shear x, scale y, then the translation, the same
	 * order as AffineTransform's flattened matrix.
	 */
	public static PdfArray toPdfMatrix(AffineTransform xform) {
		PdfArray ary = new PdfArray();
		ary.add(new PdfNumber(xform.getScaleX()));
		ary.add(new PdfNumber(xform.getShearY()));
		ary.add(new PdfNumber(xform.getShearX()));
		ary.add(new PdfNumber(xform.getScaleY()));
		ary.add(new PdfNumber(xform.getTranslateX()));
		ary.add(new PdfNumber(xform.getTranslateY()));
		return ary;
	}
}

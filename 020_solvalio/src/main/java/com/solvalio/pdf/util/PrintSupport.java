/*
 * Connects javax.print request attributes to java.awt.print page setup. The two log methods write
 * either a print service's supported categories, defaults and values, or the categories a request
 * actually sets, to standard output, and they do nothing unless the debug flag is on.
 * createPageFormat starts from the job's default page and overlays the requested paper size, the
 * service's first offered printable area and the requested orientation. Each of these is applied
 * only when the service reports that value as supported for this request, and the job then
 * validates the result.
 */
package com.solvalio.pdf.util;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

public class PrintSupport {
	/**
	 * Logging is on only when the system property solvalio.debug.printing is exactly "true". It is
	 * read once, when the class loads.
	 */
	public static final boolean DEBUG_PRINTING = "true".equals(System.getProperty("solvalio.debug.printing"));
	
	public static void logPrintService(PrintService ps) {
		if (DEBUG_PRINTING) {
			System.out.println("Print service: " + ps);
			Class<?>[] supAttrCats = ps.getSupportedAttributeCategories();
			for (int i = 0; i < supAttrCats.length; i++) {
				System.out.println("Attribute: " + supAttrCats[i].getName());
				System.out.println("\tDefault: " + ps.getDefaultAttributeValue((Class<? extends Attribute>)supAttrCats[i]) + " (" + supAttrCats[i].getName() + ")");
				// The result may be null, a single value or an array, so each form is printed by
				// its own branch.
				Object supportedValue = ps.getSupportedAttributeValues((Class<? extends Attribute>)supAttrCats[i], null, null);
				if (supportedValue == null) {
					System.out.println("\tnull");
				} else if (supportedValue.getClass().isArray()) {
					Object[] values = (Object[])supportedValue;
					for (int j = 0; j < values.length; j++) {
						if (values[j] == null) {
							System.out.println("\tnull");
						} else {
							System.out.println("\t" + values[j] + " (" + values[j].getClass().getName() + ")");
						}
					}
				} else {
					System.out.println("\t" + supportedValue + " (" + supportedValue.getClass().getName() + ")");
				}
			}
		}
	}
	
	public static void logPrintRequest(PrintService ps, PrintRequestAttributeSet printRequestAttSet) {
		if (DEBUG_PRINTING) {
			System.out.println("Print request: " + ps);
			Class<?>[] supAttrCats = ps.getSupportedAttributeCategories();
			for (int i = 0; i < supAttrCats.length; i++) {
				// Only categories the service supports are checked, so a request attribute outside
				// them is not printed.
				if (printRequestAttSet.containsKey(supAttrCats[i])) {
					System.out.println("\t" + printRequestAttSet.get(supAttrCats[i]) + " (" + supAttrCats[i].getName() + ")");
				}
			}
		}
	}
	
	/**
	 * Create a pageformat for the given printerjob based on the settings in a printrequestattributeset.
	 */
	public static PageFormat createPageFormat(PrintRequestAttributeSet printRequestAttSet, PrinterJob pj)
	{
		PrintService ps = pj.getPrintService();
		PageFormat pf = pj.defaultPage();
		Paper p = pf.getPaper();
		
		MediaPrintableArea bestMediaPrintableArea = null;
		if (ps.isAttributeCategorySupported(MediaPrintableArea.class)) {
			// Passing the request set asks only for areas that fit the other requested attributes;
			// the first array entry is taken as is, with no ranking.
			Object supportedAttrValues = ps.getSupportedAttributeValues(MediaPrintableArea.class, null, printRequestAttSet);
			if (supportedAttrValues instanceof MediaPrintableArea[] && ((MediaPrintableArea[])supportedAttrValues).length > 0) {
				bestMediaPrintableArea = ((MediaPrintableArea[])supportedAttrValues)[0];
			}
		}
		
		Attribute mediaAttribute = printRequestAttSet.get(Media.class);
		if (mediaAttribute instanceof MediaSizeName && ps.isAttributeValueSupported(mediaAttribute, null, printRequestAttSet)) {
			MediaSize ms = MediaSize.getMediaSizeForName((MediaSizeName)mediaAttribute);
			if (ms != null) {
				// getX and getY divide micrometres by 25400 to give inches, and times 72 gives
				// points; e.g. a 210 mm width is 210000 / 25400 ≈ 8.27 inches ≈ 595 points.
				p.setSize(ms.getX(25400) * 72.0f, ms.getY(25400) * 72.0f);
			}
		}
		
		if (bestMediaPrintableArea != null && ps.isAttributeValueSupported(bestMediaPrintableArea, null, printRequestAttSet)) {
			// Use the printer's printable area, in points, as the imageable area
			float[] paperSize = bestMediaPrintableArea.getPrintableArea(MediaPrintableArea.INCH);
			for (int i = 0; i < paperSize.length; i++)
				paperSize[i] *= 72;
			p.setImageableArea(paperSize[0], paperSize[1], paperSize[2], paperSize[3]);
		}
		
		Attribute orientationAttr = printRequestAttSet.get(OrientationRequested.class);
		if (orientationAttr != null && ps.isAttributeValueSupported(orientationAttr, null, printRequestAttSet)) {
			// Any supported orientation other than the two landscape values, REVERSE_PORTRAIT
			// included, becomes PORTRAIT.
			if (orientationAttr.equals(OrientationRequested.LANDSCAPE)) {
				pf.setOrientation(PageFormat.LANDSCAPE);
			} else if (orientationAttr.equals(OrientationRequested.REVERSE_LANDSCAPE)) {
				pf.setOrientation(PageFormat.REVERSE_LANDSCAPE);
			} else {
				pf.setOrientation(PageFormat.PORTRAIT);
			}
		}
		
		// getPaper returns a copy, so without setPaper the size and imageable area changes would
		// be lost; validatePage may then adjust values the printer cannot honour.
		pf.setPaper(p);
		return pj.validatePage( pf );
	}
}

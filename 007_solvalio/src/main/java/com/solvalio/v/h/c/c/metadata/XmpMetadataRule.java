/*
 * Checks a document's XMP metadata stream against the PDF/A profile in use and, when fixing,
 * rewrites it. check parses the catalog's metadata once. Parse errors alone decide the outcome;
 * otherwise sync errors, agreement with the Info dictionary, the part and conformance tags, and
 * stream filtering are checked in turn, and checkExtra runs last in every case. Fixes go through a
 * fresh XmpDocumentInfo built over the trailer and catalog table, and the Info comparison parses
 * XMP dates with DATE_PATTERN so that both sides are compared as instants.
 */
package com.solvalio.v.h.c.c.metadata;

import com.solvalio.metadata.XmpDocumentInfo;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdfPreflight.profiles.PDFA_1_Profile;
import com.solvalio.pdfPreflight.profiles.PDFA_Profile;
import com.solvalio.pdfPreflight.profiles.PDFA_VerificationProfile;
import com.solvalio.preflight.context.DocumentContext;
import com.solvalio.preflight.core.PreflightDocument;
import com.solvalio.preflight.core.PreflightException;
import com.solvalio.preflight.rules.AbstractRule;
import com.solvalio.preflight.visitor.RuleVisitor;
import com.solvalio.preflight.visitor.checks.DocumentCheck;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmpMetadataRule extends AbstractRule implements DocumentCheck {
	public static final XmpMetadataRule INSTANCE = new XmpMetadataRule();

	@Override
	public void check(DocumentContext context) throws PDFException, PreflightException {
		com.solvalio.preflight.metadata.xmp.XmpMetadata xmp = new com.solvalio.preflight.metadata.xmp.XmpMetadata(context.getDocument().catalog);
		// When the XMP has parse errors, each one is reported and the sync, Info, version and
		// filter checks are skipped; fixing instead rebuilds the XMP from the Info values through
		// syncDocumentInfo.
		if (!xmp.getParseErrors().isEmpty()) {
			for (String ruleMessage : xmp.getParseErrors()) {
				context.report(this, ruleMessage, true);
			}
			
			if (context.isFixing()) {
				//sync the XMP stream if we can
				syncDocumentInfo(context);
			}
		} else {
			if (!xmp.getSyncErrors().isEmpty()) {
				for (String ruleMessage : xmp.getSyncErrors()) {
					context.report(this, ruleMessage, true);
				}
				
				if (context.isFixing()) {
					xmpInfo(context).syncMetadata();
				}
			}

			// The Info dictionary is compared with the XMP only under a PDF/A-1 profile, or under
			// any profile when fixing.
			if (context.isFixing() || context.getProfile() instanceof PDFA_1_Profile) {
				checkInfoDictionary(context.getDocument(), xmp, context.getResults(), context.isFixing());
			}

			checkVersion(context, xmp);
			
			if (xmp.isFiltered()) {
				context.report(this, "metadata dictionary uses stream filter", true);
				
				if (context.isFixing())
					xmpInfo(context).refreshXmp();
			}
		}
		
		// checkExtra runs after both branches, parse errors or not, so an override may receive XMP
		// that failed to parse.
		checkExtra(xmp, context);
	}
	
	// Hook for subclasses that run additional XMP checks
	protected void checkExtra(com.solvalio.preflight.metadata.xmp.XmpMetadata xmp, DocumentContext context) {
	}

	/**
	 * Casts the profile to PDFA_Profile, so any other profile type fails here. A mismatched part
	 * or conformance tag is reported only when not fixing; when fixing, it is overwritten without
	 * a report. For example, a profile with part 1 whose XMP says 2 reports "PDFA version is not
	 * 1".
	 */
	private void checkVersion(DocumentContext context, com.solvalio.preflight.metadata.xmp.XmpMetadata xmp) throws PDFException {
		PDFA_Profile profile = (PDFA_Profile)context.getProfile();
		String versionIdentifier = profile.getVersionIdentifier();
		String conformanceLevel = profile.getConformanceLevel();
		
		String xmpConformance = xmp.getConformance();
		String xmpVersion = xmp.getPart();
	
		// A verification profile that accepts any tags only requires both tags to be present;
		// their values are not compared.
		if (profile instanceof PDFA_VerificationProfile && ((PDFA_VerificationProfile)profile).acceptsAnyVersionAndConformanceTags()){
			if (xmpVersion == null) 
				context.report(this, "PDFA version tag is missing", true);	
			
			if (xmpConformance == null) 
				context.report(this, "PDFA conformance level tag is missing", true);
			
			return;
		}
		
		if (!versionIdentifier.equals(xmpVersion)) {
			if (context.isFixing()) {
				xmpInfo(context).setPdfAPart(versionIdentifier);
			} else {
				context.report(this, "PDFA version is not " + versionIdentifier, true);
			}
		}

		if (!conformanceLevel.equals(xmpConformance)) {
			if (context.isFixing()) {
				xmpInfo(context).setPdfAConformance(conformanceLevel);
			} else {
				context.report(this, "PDFA conformance level is not " + conformanceLevel, true);
			}
		}
	}
	
	private static String trimOrNull(String value) {
		if (value != null)
			return value.trim();
		return null;
	}

	/**
	 * Only an Info dictionary found in the trailer is compared, and each of the eight entries is
	 * checked independently. On a mismatch when fixing, the value is written back through
	 * DocumentInfo, with strings trimmed and dates unchanged.
	 */
	private void checkInfoDictionary(PreflightDocument document, com.solvalio.preflight.metadata.xmp.XmpMetadata xmp, com.solvalio.preflight.core.ResultList results,
			boolean fix) throws PDFException {
		PdfDictionary infoDict = (PdfDictionary) document.trailer.get("Info");
		if (infoDict != null) {
			DocumentInfo info = document.source.getDocumentInfo();
			
			if (!checkInfoString("Title", infoDict, xmp.getTitle(), results) && fix) {
				info.setTitle(trimOrNull(info.getTitle()));
			}
			
			if (!checkInfoString("Author", infoDict, xmp.getAuthor(), results) && fix) {
				info.setAuthor(trimOrNull(info.getAuthor()));
			}
			
			if (!checkInfoString("Subject", infoDict, xmp.getSubject(), results) && fix) {
				info.setSubject(trimOrNull(info.getSubject()));
			}
			
			if (!checkInfoString("Keywords", infoDict, xmp.getKeywords(), results) && fix) {
				info.setKeywords(trimOrNull(info.getKeywords()));
			}
			
			if (!checkInfoString("Creator", infoDict, xmp.getCreator(), results) && fix) {
				info.setCreator(trimOrNull(info.getCreator()));
			}
			
			if (!checkInfoString("Producer", infoDict, xmp.getProducer(), results) && fix) {
				info.setProducer(trimOrNull(info.getProducer()));
			}
			
			if (!checkInfoDate("CreationDate", infoDict, xmp.getCreateDate(), results) && fix) {
				info.setCreationDate(info.getCreationDate());
			}
			
			if (!checkInfoDate("ModDate", infoDict, xmp.getModifyDate(), results) && fix) {
				info.setModifiedDate(info.getModDate());
			}
		}
	}

	private boolean checkInfoString(String name, PdfDictionary infoDict, String xmpValue,
			com.solvalio.preflight.core.ResultList results) throws PDFException {
		
		// A missing entry counts as a match, so only entries present in Info can fail.
		PdfObject val = infoDict.get(name);
		if (val == null)
			return true;
		
		if (!(val instanceof PdfString)) {
			results.add(new com.solvalio.pdfPreflight.results.records.BasicResultRecord("PDF/A Metadata", "document information entry " + name + " doesn't match XMP data", -1, true));
			return false;
		}
		
		// Both sides are trimmed and a missing XMP value compares as empty, so an Info entry of
		// only spaces with no XMP counterpart matches.
		if (!((PdfString) infoDict.get(name)).getText().trim().equals(xmpValue == null ? "" : xmpValue.trim())) {
			results.add(new com.solvalio.pdfPreflight.results.records.BasicResultRecord("PDF/A Metadata", "document information entry " + name + " doesn't match XMP data", -1, true));
			return false;
		}
		return true;
	}

	private boolean checkInfoDate(String name, PdfDictionary infoDict, String xmpValue, com.solvalio.preflight.core.ResultList results) throws PDFException {
		PdfObject val = infoDict.get(name);
		if (val == null)
			return true;
		
		if (!(val instanceof PdfString)) {
			results.add(new com.solvalio.pdfPreflight.results.records.BasicResultRecord("PDF/A Metadata", "document information entry " + name + " doesn't match XMP data", -1, true));
			return false;
		}
		
		// A string that does not parse as a PDF date falls back to the string comparison against
		// the raw XMP text.
		Date infoDate = PdfConverter.parsePdfDate(((PdfString) infoDict.get(name)).getText());
		if (infoDate == null) {
			return checkInfoString(name, infoDict, xmpValue, results);
		}

		Date expectedDate;
		if (xmpValue == null) {
			results.add(new com.solvalio.pdfPreflight.results.records.BasicResultRecord("PDF/A Metadata", "document information entry " + name + " doesn't match XMP data", -1, true));
			return false;
		}
		
		try {
			expectedDate = parseDate(xmpValue);
		} catch (com.solvalio.preflight.metadata.xmp.XmpMetadata.FormatException e) {
			results.add(new com.solvalio.pdfPreflight.results.records.BasicResultRecord("PDF/A Metadata", "document information entry " + name + " doesn't match XMP data", -1, true));
			return false;
		}

		// Dates are compared as instants, so the same moment written with different time zone
		// offsets matches.
		if (infoDate.compareTo(expectedDate) != 0) {
			results.add(new com.solvalio.pdfPreflight.results.records.BasicResultRecord("PDF/A Metadata", "document information entry " + name + " doesn't match XMP data", -1, true));
			return false;
		}

		return true;
	}
	
	private static void setCalendarField(Calendar cal, int field, String value, int defVal) {
		// Integer.parseInt only sees digit groups the pattern has matched, and a missing group
		// takes defVal instead.
		cal.set(field, value != null ? Integer.parseInt(value) : defVal);
	}
	
	/**
	 * Groups used: 1 year, 3 month, 5 day, 7 hour, 8 minute, 10 seconds, 11 fraction with its
	 * leading separator, 13 Z, and 14 a signed hh:mm offset. A time requires a zone, and each
	 * later part needs all the parts before it.
	 */
	private final static String DATE_PATTERN = "([0-9]{4})(-([0-9]{2})(-([0-9]{2})(T([0-9]{2}):([0-9]{2})(:([0-9]{2})(.[0-9]+)?)?((Z)|([-+][0-9]{2}:[0-9]{2})))?)?)?";
	
	private Date parseDate(String date) throws com.solvalio.preflight.metadata.xmp.XmpMetadata.FormatException{
		// matches requires the whole string to fit, so any trailing text throws FormatException.
		Matcher matcher = Pattern.compile(DATE_PATTERN).matcher(date);
		if (!matcher.matches()) 
			throw new com.solvalio.preflight.metadata.xmp.XmpMetadata.FormatException("date not in correct format");
		
		String year = matcher.group(1);
		String month = matcher.group(3);
		String day = matcher.group(5);
		String hours = matcher.group(7);
		String minutes = matcher.group(8);
		String seconds = matcher.group(10);
		String milliseconds = matcher.group(11);
		String zulu = matcher.group(13);
		String timezone = matcher.group(14);
		
		Calendar cal = Calendar.getInstance();
		setCalendarField(cal, Calendar.YEAR, year, 1900);
		// Calendar months count from 0, so the text month 03 becomes 2; a missing month gives 0,
		// the first month.
		cal.set(Calendar.MONTH, month != null ? Integer.parseInt(month)-1 : 0);
		setCalendarField(cal, Calendar.DAY_OF_MONTH, day, 1);
		setCalendarField(cal, Calendar.HOUR_OF_DAY, hours, 0);
		setCalendarField(cal, Calendar.MINUTE, minutes, 0);
		setCalendarField(cal, Calendar.SECOND, seconds, 0);
		
		// The fraction keeps its separator, so .5 parses to 0.5 and becomes 500 milliseconds.
		double millis = milliseconds != null ? Double.parseDouble(milliseconds) : 0;
		cal.set(Calendar.MILLISECOND, (int)Math.round(millis*1000));
		
		// Z selects GMT; otherwise the offset text is appended, so +02:00 gives GMT+02:00.
		if (zulu != null) {
			cal.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		} else {
			cal.setTimeZone(TimeZone.getTimeZone("GMT" + timezone));
		}
		return cal.getTime();
	}

	/**
	 * Clears the XMP, then sets each Info field to its own current value so that it is written
	 * again, and finally stamps the profile's conformance level and part.
	 */
	private void syncDocumentInfo(DocumentContext context) throws PDFException {
		XmpDocumentInfo xmpInfo = xmpInfo(context);
		xmpInfo.setXMPMetadata(null);
		
		xmpInfo.setTitle(xmpInfo.getTitle());
		xmpInfo.setAuthor(xmpInfo.getAuthor());
		xmpInfo.setSubject(xmpInfo.getSubject());
		xmpInfo.setKeywords(xmpInfo.getKeywords());
		xmpInfo.setCreator(xmpInfo.getCreator());
		xmpInfo.setProducer(xmpInfo.getProducer());
		xmpInfo.setCreationDate(xmpInfo.getCreationDate());
		xmpInfo.setModifiedDate(xmpInfo.getModDate());
		
        PDFA_Profile profile = (PDFA_Profile)context.getProfile();
        String versionIdentifier = profile.getVersionIdentifier();
        xmpInfo.setPdfAConformance(profile.getConformanceLevel());
        xmpInfo.setPdfAPart(versionIdentifier);
	}

	/**
	 * The XMP view of the document's information: the Info dictionary and the catalog's metadata
	 * stream of the document's trailer, new objects going to the catalog's table.
	 */
	private static XmpDocumentInfo xmpInfo(DocumentContext context) {
		// A new view is built on every call, so separate fix steps in check each work through
		// their own instance.
		return new XmpDocumentInfo(0, context.getDocument().trailer, context.getDocument().catalog.getXRef());
	}

	@Override
	public String getName() {
		return "XMP Metadata";
	}

	@Override
	public String getRuleId() {
		return "PDFA_6_7";
	}

	@Override
	public void accept(RuleVisitor visitor) {
		visitor.visit(this);
	}
}

/*
 * Walks the catalog's OutputIntents array, requiring every intent that names a destination profile
 * to name the same one, and parses each GTS_PDFA1 profile stream with ICC_Profile to reject
 * unreadable profiles and those of major version 4 or later. prevProfile and prevIndex hold the
 * profile kept so far. When fixing, mismatching intents are removed from the array while it is
 * being walked, and ICC problems are recorded and then abort the check with a PreflightException.
 */
package com.solvalio.v.h.c.c.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdfPreflight.results.ResultRecord;
import com.solvalio.pdfPreflight.results.records.BasicResultRecord;
import com.solvalio.preflight.context.DocumentContext;
import com.solvalio.preflight.context.RuleContext;
import com.solvalio.preflight.core.PreflightException;
import com.solvalio.preflight.core.ResultList;
import com.solvalio.preflight.rules.AbstractRule;
import com.solvalio.preflight.visitor.RuleVisitor;
import com.solvalio.preflight.visitor.checks.DocumentCheck;

import java.awt.color.ICC_Profile;

public class OutputIntentRule extends AbstractRule implements DocumentCheck {
	public static final OutputIntentRule INSTANCE = new OutputIntentRule();
	
	/**
	 * The private constructor leaves INSTANCE as the only object of this class.
	 */
	private OutputIntentRule() {
		
	}
	
	@Override
	public String getName() {
		return "Output intent invalid";
	}

	@Override
	public String getRuleId() {
		return "PDFA-1 6.2.2";
	}
	
	private ResultRecord createInvalidIccRecord(RuleContext context) {
		return new BasicResultRecord(getName(), "OutputIntent has invalid ICC profile stream.", -1, false);
	}
	
	private ResultRecord createUnsupportedIccVersionRecord(RuleContext context) {
		return new BasicResultRecord(getName(), "Output Intent uses unsupported ICC profile version.", -1, false);
	}

	private ResultRecord createMultipleProfilesRecord(RuleContext context) {
		return new BasicResultRecord(getName(), "Multiple different Output Intent profiles used.", 1, true);
	}

	@Override
	public void check(DocumentContext context) throws PDFException, PreflightException {
		PdfArray outputIntents = (PdfArray) context.getDocument().catalog.get("OutputIntents");
		if (outputIntents == null)
			return;
		
		ResultList results = context.getResults();
		// prevIndex is only read once prevProfile is set, so its starting value of -1 is never
		// used as an index.
		PdfObject prevProfile = null;
		int prevIndex = -1;
		for (int i = 0; i < outputIntents.size(); i++) {
			PdfDictionary outputIntent = (PdfDictionary) outputIntents.get(i);
			
			PdfName subtype = (PdfName) outputIntent.get("S");
			if (subtype!= null && subtype.getName().equalsIgnoreCase("GTS_PDFA1")) {
				PdfObject currProfile = outputIntent.getRaw("DestOutputProfile");
				if (currProfile != null) {
					// For a GTS_PDFA1 intent the later profile wins: with profile P at index 0 and
					// Q at index 1, fixing removes entry 0, Q shifts to index 0, i goes back to 0,
					// and the loop resumes at 1.
					if (prevProfile == null || prevProfile.sameValue(currProfile)) {
						prevIndex = i;
						prevProfile = currProfile;
					} else {
						results.add(createMultipleProfilesRecord(context));
						if (context.isFixing()) {
							// drop the earlier intent; the current one shifts down by one
							outputIntents.remove(prevIndex);
							i--;
							prevIndex = i;
							prevProfile = currProfile;
						}
					}
				}
							
				PdfObject object = outputIntent.get("DestOutputProfile");
				// Only stream profiles are parsed; their decoded bytes go to
				// ICC_Profile.getInstance, which throws on data it cannot read.
				if (object != null && object instanceof PdfStream) {
					PdfStream stream = (PdfStream) object;

					try {
						ICC_Profile profile = ICC_Profile.getInstance(stream.getDecodedBytes());
						
						if (profile.getMajorVersion() >= 4) {
							results.add(createUnsupportedIccVersionRecord(context));
							if (context.isFixing()) {
								throwIccVersionError();
							}
						}
					} catch (PreflightException e) {
						throw e;
					} catch (Throwable e) {
						results.add(createInvalidIccRecord(context));
						if (context.isFixing()) {
							throwIccParseError();
						}
					}
				}
				
			} else {
				PdfObject currProfile = outputIntent.getRaw("DestOutputProfile");
				if (currProfile != null) {
					if (prevProfile == null || prevProfile.sameValue(currProfile)) {
						prevIndex = i;
						prevProfile = currProfile;
					} else {
						// For other intents the earlier profile wins: the current entry is removed
						// and i is decremented so that the entry sliding into its place is still
						// visited.
						results.add(createMultipleProfilesRecord(context));
						if (context.isFixing()) { 
							outputIntents.remove(i);
							i--;
						}
					}
				}
			}
		}
	}

	private void throwIccParseError() throws PreflightException {
		throw new PreflightException("ICC Profile stream can't be parsed");
	}

	private void throwIccVersionError() throws PreflightException {
		throw new PreflightException("ICC Profile version");
	}
	
	@Override
	public void accept(RuleVisitor visitor) {
		visitor.visit(this);
	}
}

package com.solvalio.preflight.report;

import com.solvalio.pdf.PDFException;
import com.solvalio.preflight.rules.StructureRule;
import com.solvalio.preflight.profiles.PreflightProgress;
import com.solvalio.preflight.profiles.Profile;

import java.awt.geom.AffineTransform;
import java.util.Vector;

/**
 * This class checks a PreflightDocument against the rules of the passed
 * profile.
 *
 */
public class PreflightAnalyzer {
    
    public PreflightResultsImpl analyze (Profile profile, PreflightDocument document, PreflightProgress progress) throws PDFException {
        /* Create a results instance */
        PreflightResultsImpl results = new PreflightResultsImpl(document.document, profile);
        
        // Structure rules report at 5 percent before any page is checked, so their records come
        // first in the results.
        if (progress != null)
            progress.progress(0, 5, "Analyzing document structure");
        
        /*
         * Check the global structures and save any of the problems into the
         * Results object.
         */
        Vector globalRules = profile.getStructureRules();
        for (int i = 0; i < globalRules.size(); i++) {
            ((StructureRule) globalRules.get(i)).check(document, results);
        }
        
        
        /*
         * Walk through the content of each page.
         */
        for (int i = 0; i < document.pages.size(); i++) {
            // Percent reached after this page. With 3 pages it reports 33, 66 and 100.
            if (progress != null)
                progress.progress(0, (i + 1) * 100 / document.pages.size(), "Analyzing page " + (i + 1));
            
            // Page numbers passed on are 1-based, which indexByPage expects when it subtracts one.
            analyzePage(profile, (PreflightPage) document.pages.get(i), results, i + 1);
        }
        
        return results;
    }

    private void analyzePage (Profile profile, PreflightPage page, PreflightResultsImpl results, int pageNumber) throws PDFException {
        /* Get the content and operator rules */
        Vector imageRules = profile.getContentRules();
        Vector opRules = profile.getOperatorRules();
        
        /* The transform between page space and user space */
        AffineTransform pgAtScr = new AffineTransform(1, 0, 0, -1, 0, page.getHeight());
        
        /*
         * Create a content analyzer and check the graphics operators of the page.
         */
        ContentAnalyzer ca = new ContentAnalyzer(page, imageRules, opRules, results, pgAtScr);
        // pgAtScr flips the y axis about the page height: y becomes height - y, so on a 792-high
        // page y 0 becomes 792.
        ca.analyze(page.page.getPDFGraphicsOperators());
    }
  
}

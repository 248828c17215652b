/*
 * Collects the document-level JavaScript actions from the catalog's Names array into an
 * insertion-ordered map keyed by name. The constructor does all the work: loadScripts walks the
 * array as name/value pairs and hands each value to parseScript, which turns a dictionary's JS
 * entry into a JavaScriptAction.
 */
package com.solvalio.pdf.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;

import java.util.LinkedHashMap;

public class DocumentScripts {
    /**
     * Keeps the array's order. A name that appears twice keeps its first position but ends up
     * holding the later script, as LinkedHashMap.put does.
     */
    private LinkedHashMap<String, JavaScriptAction> scripts = new LinkedHashMap<String, JavaScriptAction>();
    
    
    public DocumentScripts(PdfDictionary catalog) throws PDFException {
        loadScripts(catalog);
    }

    
    
    /*--------------------------------------------------------------------------
     *  Private methods
     *--------------------------------------------------------------------------*/
    
    private void loadScripts(PdfDictionary catalog) throws PDFException {
        PdfArray names = (PdfArray)catalog.get("Names");
        if (names != null) {
            // read the name/script pairs
            for (int i=0; i<names.size(); i+=2) {
                PdfString name = (PdfString) names.get(i);
                // A trailing name with no value after it is skipped rather than read past the end.
                if (names.size() > i+1) {
                    JavaScriptAction script = parseScript(names.get(i+1));
                    // A pair whose value yields no script is dropped without error, so the map can
                    // hold fewer entries than there are pairs.
                    if (name != null && script != null)
                        scripts.put(name.asString(), script);
                }
            }
        }
    }



    /**
     * Accepts only a dictionary, whose JS entry may be a stream or a string. A missing entry, any
     * other entry type or a non-dictionary value gives null.
     */
    private JavaScriptAction parseScript(PdfObject obj) throws PDFException {
        if (obj instanceof PdfDictionary) {
            PdfDictionary dict = (PdfDictionary) obj;
            PdfObject script = dict.get("JS");
            if (script == null)
                return null;
            else if (script instanceof PdfStream)
                return new JavaScriptAction(((PdfStream)script).asString());
            else if (script instanceof PdfString)
                return new JavaScriptAction(script.asString());
        } 
        return null;
    }

    
    
    /*--------------------------------------------------------------------------
     *  Public methods
     *--------------------------------------------------------------------------*/
    
    public LinkedHashMap<String, JavaScriptAction> getScripts() {
        // Returns the live map itself, so changes a caller makes show up in this object.
        return scripts;
    }

}

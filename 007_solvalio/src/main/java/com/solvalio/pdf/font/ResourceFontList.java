package com.solvalio.pdf.font;

import com.solvalio.core.document.DocumentLocator;
import com.solvalio.core.document.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.forms.appearance.AcroFormController;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.util.FontStyles;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Font list built either from the document's fonts or from the
 * default resources of the document's form.
 */
public class ResourceFontList extends FontList {
	/**
	 * Is this list for the default resources?
	 */
	private boolean isDefaultResources = false;
	
	/**
	 * Page object that owns these fonts.
	 */
	private PdfPage owner = null;	

	/**
	 * Last # of fonts in font list. When this changes, we reload fonts.
	 */
	private int lastListSize = -1;
	
	/**
	 * CMaps that are *not* supported.
	 */
	private static Set<String> unsupportedCMaps = new HashSet<String>();
	static {
		// Fonts whose encoding name is in this set are left out of the list.
		unsupportedCMaps.add("UniKS-UTF16-H"); //$NON-NLS-1$
		unsupportedCMaps.add("UniKS-UTF16-V"); //$NON-NLS-1$
		unsupportedCMaps.add("UniJIS-UTF16-H"); //$NON-NLS-1$
		unsupportedCMaps.add("UniJIS-UTF16-V"); //$NON-NLS-1$
		unsupportedCMaps.add("Composite-custom"); //$NON-NLS-1$
	}
	
	/**
	 * Fonts are loaded once here and again on each findFont.
	 */
	public ResourceFontList(PdfPage owner, boolean isDefaultResources) {
		super();

		this.isDefaultResources = isDefaultResources;
		this.owner = owner;
		
		if (this.isDefaultResources)
			name = "DR"; //$NON-NLS-1$
		else
			name = "Document"; //$NON-NLS-1$
		
		refreshFonts();
	}

	/**
	 * Reloads the fonts when the number of fonts has changed since the last load.
	 */
	private void refreshFonts() {
		if (!isDefaultResources) {
			List<PdfFont> fontList = ((DocumentContext)owner.getContext()).getFontRegistry().getFonts();
			
			// Only the count is compared, so swapping one font for another without changing the
			// count keeps the old list.
			if (fontList.size() == lastListSize)
				return;
			
			lastListSize = fontList.size();
			fonts = new LinkedList<FontSource>();
			PdfFont f;
			String key;
			for (Iterator<PdfFont> i = fontList.iterator(); i.hasNext();) {
				f = i.next();
				
				key = FontStyles.getEncodingName(f);
				
				// Add it to the font list.
				if (!unsupportedCMaps.contains(key)) {
					FontSource fd = new FontSource(f);
					
					fonts.add(fd);
				}
			}
		}
		else {
			if (fonts.size() == lastListSize)
	 			return;
			
			fonts = new LinkedList<FontSource>();

			try {
				// Default resources come from the form controller or, failing that,
				// from the AcroForm dictionary.
				PdfResources dr = null;
				// Default resources come from the page's AcroForm controller when there is one.
				// Otherwise they are read from the AcroForm dictionary of the document root.
				AcroForm acroForm = owner.getAcroForm();
				if( acroForm != null) 
					dr = ((AcroFormController)acroForm).getDefaultResources();
				else{
					PdfDictionary acroFormDict = getAcroFormDictionary();
					if(acroFormDict != null)
						dr = AcroFormController.loadDefaultResources(acroFormDict);
				}
				
				if (dr != null) {
					PdfObject fontObject = null;
					DocumentContext fontContext = (DocumentContext)owner.getContext();
					// The fonts are collected in a HashSet, so the list order does not follow the
					// resource dictionary.
					Set<PdfFont> fontDicts = new HashSet<PdfFont>();
					for (Iterator<PdfObject> iter = dr.listFontObjects().iterator(); iter.hasNext();) {
						fontObject = iter.next();
						if (fontObject instanceof PdfReference) {
							try {
								// References that resolve to null or fail to resolve are skipped.
								PdfObject directObject = ((PdfReference)fontObject).resolve();
								if( directObject != null)
									fontDicts.add(new PdfFont(fontContext, (PdfReference)fontObject));
							} catch(PDFException e){
								continue;
							}
						}
						else if (fontObject instanceof PdfDictionary) {
							fontDicts.add(new PdfFont(fontContext, (PdfDictionary)fontObject));
						}
						else {
							// Entries of any other type are reported and skipped.
							System.out.println("ERROR: Unexpected internal object for font dictionary."); //$NON-NLS-1$
						}
					}
					
					PdfFont pdfFont;
					FontSource fd;
					String key;
					for (Iterator<PdfFont> i = fontDicts.iterator(); i.hasNext();) {
						pdfFont = i.next();
						key = FontStyles.getEncodingName(pdfFont);
	
						// Add it to the font list.
						if (!unsupportedCMaps.contains(key)) {
							fd = new FontSource(pdfFont);
							
							fonts.add(fd);
						}
					}
				}
			} catch (PDFException pe) {
				// Fonts added before the exception stay in the list.
				System.out.println(pe.getClass().getSimpleName() + ": loading DR font list: " + pe.getMessage()); //$NON-NLS-1$
			}
				
			// The recorded size is that of the filtered list, not of the resource dictionary.
			lastListSize = fonts.size();
		}
	}

	/**
	 * Returns the AcroForm dictionary of the document root, or null if there is none.
	 */
	private PdfDictionary getAcroFormDictionary() throws PDFException {
		// Root must be a dictionary or the cast fails. An AcroForm entry of another type counts as
		// absent.
		PdfObject dr = ((PdfDictionary)DocumentLocator.findDocument(owner).getTrailer().getEntry("Root")).get("AcroForm"); //$NON-NLS-1$ //$NON-NLS-2$
		if( dr != null && dr instanceof PdfDictionary)
			return (PdfDictionary)dr;
		else
			return null;
	}
	
	/**
	 * Refreshes the font list before searching it.
	 */
	@Override
	public FontSource findFont(String baseFontName, boolean embolden, boolean outline, Set<Character> usedChars, boolean forPrinting) {
		// Fonts added to the document since the last load are picked up before the search.
		refreshFonts();
		return super.findFont(baseFontName, embolden, outline, usedChars, forPrinting);
	}
}

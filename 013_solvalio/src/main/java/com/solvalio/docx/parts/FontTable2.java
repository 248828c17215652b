/*
 * Reads a WordprocessingML font table part into a map of its font entries keyed by name, and
 * answers font queries from that map: full descriptions, alternate names, families, charsets and
 * ranked lists of substitutes. The constructor parses the part once through onDocumentRead, and
 * after that every query is only a lookup in fontsByName. getFontInfo and findSimilarFonts build
 * on getCharset, getFamily and getAltFontName, so a change to how those read an entry also changes
 * the returned FontSpec and the ranking. Unknown names yield a bare FontSpec or null, not an
 * error.
 */
package com.solvalio.docx.parts;

import com.solvalio.text.FontSpec;
import org.apache.poi.POIXMLDocumentPart;
import org.apache.poi.POIXMLException;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFont;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFontFamily;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFontSig;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFontsList;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPanose;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPitch;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTString;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTUcharHexNumber;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.FontsDocument;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STFontFamily;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STPitch;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STUcharHexNumber;

public class FontTable2 extends POIXMLDocumentPart implements FontInfoSource
{
	/**
	 * One entry per font element, keyed by its name exactly as written, so lookups are
	 * case-sensitive; when two entries share a name, the later one in the part replaces the
	 * earlier.
	 */
	Map<String, CTFont> fontsByName = new HashMap<String, CTFont>();
	
	public FontTable2(PackagePart part, PackageRelationship rel) throws IOException, OpenXML4JException
	{
		super(part, rel);		
		// Fills fontsByName before the object is handed out; every query method depends on the map
		// already being populated.
		onDocumentRead();
	}

	@Override
	protected void onDocumentRead() throws IOException
	{
		InputStream is = getPackagePart().getInputStream();
		try {
			// A parse failure is rethrown as an unchecked POIXMLException without the original
			// cause, and the finally block closes the stream whether parsing succeeded or not.
			FontsDocument doc = FontsDocument.Factory.parse( is );
			
			CTFontsList fonts = doc.getFonts();
			for( CTFont font : fonts.getFontList() )
			{
				fontsByName.put( font.getName(), font );
			}
		} catch (XmlException e) {
			throw new POIXMLException();
		} finally {
			is.close();
		}
	}

	@Override
	public FontSpec getFontInfo(String name)
	{		
		// The returned spec always carries the requested name; each field below is set only when
		// the font is in the table and the matching element is present, so absent data leaves
		// whatever FontSpec holds by default.
		FontSpec fontSpec = new FontSpec(name);
		
		if (fontsByName.containsKey(name) == true)
		{
			CTFont ctFont = fontsByName.get(name);
		
			if (ctFont.isSetAltName() == true)
			{
				CTString altName = ctFont.getAltName();					
				fontSpec.alternateName = altName.getVal();
			}
			
			String charset = getCharset(name);
			if (charset != null)
			{
				// getCharset keeps the charset as hex text, and it is parsed in base 16 here, e.g.
				// the text "A2" gives 162; text that is not valid hex throws
				// NumberFormatException.
				fontSpec.flags = Integer.parseInt(charset, 16);
			}
			
			if (ctFont.isSetFamily() == true)
			{
				CTFontFamily family	= ctFont.getFamily();
				if (family != null)
				{					
					STFontFamily.Enum familyValue = (STFontFamily.Enum)family.getVal();
					if (familyValue != null)
					{
						// Family names map to codes 1 to 5 in the order roman, swiss, modern,
						// script, decorative; any other value, auto included, gives 0. Unlike
						// getFamily, no pitch-based adjustment happens here.
						if (familyValue.toString().equals("roman") == true)
							fontSpec.fontKind = 1;
						else if (familyValue.toString().equals("swiss") == true)
							fontSpec.fontKind = 2;
						else if (familyValue.toString().equals("modern") == true)
							fontSpec.fontKind = 3;
						else if (familyValue.toString().equals("script") == true)
							fontSpec.fontKind = 4;
						else if (familyValue.toString().equals("decorative") == true)
							fontSpec.fontKind = 5;
						else fontSpec.fontKind = 0;
					}
				}
			}
			
			if (ctFont.getPitch() != null)
			{
				STPitch.Enum pitch = ctFont.getPitch().getVal();
				
				if (pitch != null)
				{
					// Variable pitch gives 2, fixed gives 1 and any other pitch value gives 0;
					// when the pitch element or its value is missing, the field is left alone.
					if (pitch.equals(STPitch.VARIABLE) == true)
						fontSpec.fontFamily = 2;
					else if (pitch.equals(STPitch.FIXED) == true)
						fontSpec.fontFamily = 1;
					else fontSpec.fontFamily = 0;				
				}
			}

			if (ctFont.isSetPanose1() == true)
			{
				CTPanose panose = ctFont.getPanose1();
				if (panose != null)
				{
					fontSpec.widths = panose.getVal();
				}
			}
			
			if (ctFont.isSetSig() == true)
			{
				CTFontSig sig = ctFont.getSig();
				if (sig != null)
				{					
					// Each signature array must hold at least four bytes. The four Unicode subset
					// arrays fill glyphMap slots 0 to 15 in order, and the two code page arrays
					// fill panose slots 0 to 7.
					byte [] usb0 = sig.getUsb0();
					for (int i = 0; i < 4; i++)					
						fontSpec.glyphMap[0 + i] = usb0[i];
					
					byte [] usb1 = sig.getUsb1();
					for (int i = 0; i < 4; i++)					
						fontSpec.glyphMap[4 + i] = usb1[i];
					
					byte [] usb2 = sig.getUsb2();
					for (int i = 0; i < 4; i++)					
						fontSpec.glyphMap[8 + i] = usb2[i];
					
					byte [] usb3 = sig.getUsb3();
					for (int i = 0; i < 4; i++)					
						fontSpec.glyphMap[12 + i] = usb3[i];
					
					byte [] csb0 = sig.getCsb0();
					for (int i = 0; i < 4; i++)					
						fontSpec.panose[0 + i] = csb0[i];
					
					byte [] csb1 = sig.getCsb1();
					for (int i = 0; i < 4; i++)					
						fontSpec.panose[4 + i] = csb1[i];
				}
			}
			
			// Only an explicit off value sets embedded; a missing element, a missing value or any
			// other value leaves it unchanged.
			CTOnOff onOff = ctFont.getNotTrueType();
			if (onOff != null)
			{
				STOnOff.Enum n = onOff.getVal();
				if (n != null)
				{
					if (n.toString().equals("off") == true)
					{
						fontSpec.embedded = true;
					}
				}
			}
			
		}

		return fontSpec;		
	}

	@Override
	public String getAltFontName(String name)
	{
		// Returns null both when the font is unknown and when it has no alternate name, so callers
		// cannot tell the two cases apart.
		if (fontsByName.containsKey(name) == true)
		{
			CTFont ctFont = fontsByName.get(name);
			if (ctFont.isSetAltName() == true)
			{
				CTString altName = ctFont.getAltName();
				return altName.getVal();
			}
		}
		return null;
	}

	@Override
	public String getFamily(String name)
	{
		if (fontsByName.containsKey(name) == true)
		{
			CTFont ctFont = fontsByName.get(name);
			if (ctFont.isSetFamily() == true)
			{
				CTFontFamily family = ctFont.getFamily();
				if (family != null)
				{					
					STFontFamily.Enum familyValue = (STFontFamily.Enum)family.getVal();
					if (familyValue != null)
					{
						// The auto family is resolved from the pitch, and a
						// variable-pitch modern font is treated as swiss.
						if (familyValue.toString().equals("auto") == true)
						{
							CTPitch pitch = ctFont.getPitch();
							if (pitch != null)
							{
								STPitch.Enum pitchType = pitch.getVal();
								if (pitchType != null)
								{
									if (pitchType.equals(STPitch.VARIABLE) == true)
									{
										return "swiss";
									}
									else if (pitchType.equals(STPitch.FIXED) == true)
									{
										return "modern";
									}
								}
							}
						}
						else if (familyValue.toString().equals("modern") == true)
						{
							CTPitch pitch = ctFont.getPitch();
							if (pitch != null)
							{
								STPitch.Enum pitchType = pitch.getVal();
								if (pitchType != null)
								{
									if (pitchType.equals(STPitch.VARIABLE) == true)
									{
										return "swiss";
									}
								}
							}
						}
						// Also reached when the family is auto but the pitch is missing or neither
						// variable nor fixed, and then the literal auto is returned; a modern font
						// with fixed pitch likewise stays modern.
						return familyValue.toString();
					}
				}
			}	
		}
		return null;
	}

	@Override
	public String getCharset(String name)
	{
		if (fontsByName.containsKey(name) == true)
		{				
			CTFont ctFont = fontsByName.get(name);
			if (ctFont.isSetCharset() == true)
			{
				CTUcharHexNumber charSet = ctFont.getCharset();
				if (charSet != null)
				{
					// xgetVal gives the schema-typed value, and reading its text through a cursor
					// returns the hex digits as written in the document, which getFontInfo then
					// parses; the finally block disposes the cursor even if reading fails.
					STUcharHexNumber charSetCode = charSet.xgetVal();
					if (charSetCode != null)
					{
						XmlCursor cursor = charSetCode.newCursor();
						try {
							return cursor.getTextValue();
						} finally {
							cursor.dispose();
						}
					}
				}
				return null;
			}
		}
		return null;
	}
		
	/**
	 * Each tier walks the remaining candidates and removes the ones it accepts, so a font lands in
	 * the first tier it fits. Example: with A swiss/00, B swiss/02, C roman/00 and D roman/02,
	 * asking for A yields B, then C, then D, each followed by its alternate name if it has one.
	 * Within a tier the order follows HashSet iteration, not the order of the part.
	 */
	@Override
	public List<String> findSimilarFonts(String name)
	{
		// The list of alternative fonts
		List<String> alternatives = new ArrayList<String>();
		
		// Candidates sharing both family and charset come first, then those
		// sharing only the family, then only the charset, then all the rest.
		// Each name, and each alternate name, is listed only once.
		String family = getFamily(name);
		String charset = getCharset(name);
		
		//All possible candidates
		Set<String> candidates = new HashSet<String>();
		// Works on a copy of the key set, so the removals below leave fontsByName intact.
		candidates.addAll(fontsByName.keySet());
		
		// Remove the font that has the name
		candidates.remove(name);
				
		// Holds every name already emitted, font names and alternate names alike, so a font whose
		// name was already added as another font's alternate name is not listed twice; the queried
		// name itself is not in this set.
		Set<String> names = new HashSet<String>();	
		
		// The alternative name of the font
		String altName;

		// Skipped when the queried font is unknown or lacks a family or charset. An unknown name
		// gives null for both, so every tier except the last is skipped and the result is all
		// fonts in hash order.
		if (family != null && charset != null)
		{
			Iterator<String> iterator = candidates.iterator();
			
			// The current candidate being checked
			String nm;
			// The candidate's family
			String fm;
			// The candidate's charset
			String chr;
						
			while (iterator.hasNext())
			{
				nm = iterator.next();					 
				fm = getFamily(nm);
				chr = getCharset(nm);
				
				// family and charset are non-null here, so a candidate with no family or charset
				// simply fails the match.
				if (family.equals(fm) && charset.equals(chr))
				{									
					if (names.contains(nm) == false)
					{
						alternatives.add(nm); 
						names.add(nm);
					}
					
					// Remove the item, it was checked
					iterator.remove();					
																				
					//Now see if the candidate has an alternate name
					altName = getAltFontName(nm);				
					if (altName != null)
					{
						if (names.contains(altName) == false)
						{
							alternatives.add(altName);
							names.add(altName);
						}
					}
				}				
			}
		}

		// Check again by ignoring the charset
		if (family != null)
		{
			// Fonts accepted by the first tier were already removed, so this tier adds only fonts
			// of the same family whose charset differs or is missing.
			Iterator<String> iterator = candidates.iterator();
			
			String nm;
			String fm;
			
			while (iterator.hasNext() == true)
			{
				nm = iterator.next();				
				fm = getFamily(nm);
								
				if (family.equals(fm))
				{									
					if (names.contains(nm) == false)
					{
						alternatives.add(nm); 
						names.add(nm);
					}
					
					// Remove the item, it was checked
					iterator.remove(); 
					
					//Now see if the candidate has an alternate name
					altName = getAltFontName(nm);				
					if (altName != null)
					{
						if (names.contains(altName) == false)
						{
							alternatives.add(altName);
							names.add(altName);
						}
					}
				}				
			}
						
		}

		// Check again by ignoring the family
		if (charset != null)
		{
			// The candidates left at this point differ in family or have none, so this tier
			// collects the fonts that match on charset alone.
			Iterator<String> iterator = candidates.iterator();
			
			String nm;
			String chr;
			
			while (iterator.hasNext() == true)
			{
				nm = iterator.next();				
				chr = getCharset(nm);
								
				if (charset.equals(chr))
				{									
					if (names.contains(nm) == false)
					{
						alternatives.add(nm); 
						names.add(nm);
					}
					
					// Remove the item, it was checked
					iterator.remove(); 
					
					//Now see if the candidate has an alternate name
					altName = getAltFontName(nm);				
					if (altName != null)
					{
						if (names.contains(altName) == false)
						{
							alternatives.add(altName);
							names.add(altName);
						}
					}
				}				
			}
		}
	
		// Now check all the remaining ones and all their alternate 
		// names
		for (String n : candidates)
		{			
			// Whatever survived every tier is appended here, including fonts with neither a family
			// nor a charset.
			if (names.contains(n) == false)
			{
				alternatives.add(n);
				names.add(n);
			}
			
			altName = getAltFontName(n);
			if (altName != null)
			{
				if (names.contains(altName) == false)
				{
					alternatives.add(altName);
					names.add(altName);
				}
			}			
		}
				
		return alternatives;
	} 

}

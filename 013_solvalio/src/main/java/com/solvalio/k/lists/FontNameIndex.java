/*
 * Indexes a binary Word font table by main font name and answers font queries against it.
 * getFontInfo copies the family, pitch, embedding, weight, PANOSE and signature data of one entry
 * into a FontSpec. The small getters return the alternate name, family or charset, or null for
 * unknown names. findSimilarFonts ranks the other fonts by family and charset, using those
 * getters, and interleaves alternate names into the result.
 */
package com.solvalio.k.lists;

import com.solvalio.docx.parts.FontInfoSource;
import org.apache.poi.hwpf.model.Ffn;
import org.apache.poi.hwpf.model.FontTable;
import org.apache.poi.hwpf.usermodel.HWPFProperties;
import com.solvalio.text.FontSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FontNameIndex implements FontInfoSource {
	/**
	 * Built once in the constructor and only read afterwards.
	 */
	private Map<String, Ffn> fontsByName;
		
	public FontNameIndex(FontTable fonts) {
		fontsByName = new HashMap<String, Ffn>();
		

		// Null table entries are skipped, and when two fonts share a main name the later entry
		// replaces the earlier one.
		for (Ffn font : fonts.getFontNames()) {
			if (font != null) {
				String name = font.getMainFontName();
				fontsByName.put(name, font);
			}
		}
	}
	
	@Override
	public FontSpec getFontInfo(String name) {
		// An unknown name yields a spec that carries only the name, with none of the table fields
		// filled in.
		FontSpec spec = new FontSpec(name);
		
		Ffn font = fontsByName.get(name);

		if (font != null) {
			spec.alternateName = font.getAltFontName();
			
			byte info = HWPFProperties.getInfoByte(font);
			// The low two bits select the family value, which is copied unchanged; the value 3
			// matches no case and leaves the field as FontSpec set it.
			int scheme = info & 0x03;
			
			switch (scheme) {
			case 1:
				spec.fontFamily = 1;
				break;
			case 2:
				spec.fontFamily = 2;
				break;
			case 0:
				spec.fontFamily = 0;
				break;
			}
			
			// Bits 4-6 give a pitch from 0 to 7. For example, info 0x65 yields scheme 1 and pitch
			// 6 with the embedded bit set. Pitches 0-5 are copied into fontKind unchanged.
			int pitch = (info & 0x70) >> 4;

			switch (pitch) {
			case 0:
				spec.fontKind = 0;
				break;
			case 1:
				spec.fontKind = 1;
				break;
			case 2:
				spec.fontKind = 2;
				break;
			case 5:
				spec.fontKind = 5;
				break;
			case 3:
				spec.fontKind = 3;
				break;
			case 4:
				spec.fontKind = 4;
				break;
			}			
			
			// Bit 2 marks the font as embedded; bit 3 is not read.
			if ((info & 4) > 0) {
				spec.embedded = true;
			}
			
			spec.weight = font.getWeight();
			spec.widths = font.getPanose();
			
			// try to extract pitch from PANOSE if we didn't catch it in pitch byte
			if (pitch > 5) {
				// Only pitch 6 or 7 reaches here. For a first PANOSE byte of 2, a byte 1 in the
				// range 2-10 takes precedence over a byte 3 in the range 11-15. Any other first
				// byte, or no range match, leaves fontKind as it was.
				switch (spec.widths[0]) {
				case 2:
					if (spec.widths[1] >= 2 && spec.widths[1] <= 10) {
						spec.fontKind = 1;
						break;
					}
					if (spec.widths[3] >= 11 && spec.widths[3] <= 15) { 
						spec.fontKind = 2;
						break;
					}
					break;
				case 3:
					spec.fontKind = 4;
					break;
				case 4:
					spec.fontKind = 5;
					break;
				default:
					break;
				}
			}

			// Bytes 0-15 of the signature fill glyphMap and bytes 16-23 fill panose, so an array
			// shorter than 24 bytes throws ArrayIndexOutOfBoundsException.
			byte[] allSignatures = font.getFontSig();
			
			for (int i = 0; i < 16; i++) {
				spec.glyphMap[i] = allSignatures[i];
			}
			
			for (int i = 0; i < 8; i++) {
				spec.panose[i] = allSignatures[16 + i];
			}
			
			spec.flags = font.getChs();
			spec.size = font.getSize();
		}		
		
		return spec;
	}
	
	@Override
	public String getAltFontName(String name) {
		// Returns null when the name is not in the table; getFamily and getCharset below follow
		// the same rule.
		Ffn font = fontsByName.get(name);
		
		if (font != null) {
			return font.getAltFontName();
		}
		
		return null;
	}

	@Override
	public String getFamily(String name) {
		Ffn font = fontsByName.get(name);
		
		if (font != null) {
			return HWPFProperties.getFamily(font);
		}
		
		return null;
	}

	@Override
	public String getCharset(String name) {
		Ffn font = fontsByName.get(name);
		
		if (font != null) {
			// The charset byte becomes its decimal text, so 0 becomes "0", and findSimilarFonts
			// compares charsets as strings.
			return Byte.toString(font.getChs());
		}
		
		return null;
	}

	@Override
	public List<String> findSimilarFonts(String name) {
		// Take fonts A (family x, charset 0), B (x, 2) and C (y, 0). A query for A finds B in the
		// family pass and C in the charset pass, giving [B, C] plus any alternates. An unknown
		// name has a null family and charset, so only the final pass runs.
		List<String> suggestions = new ArrayList<String>();
		
		String fontFamily = getFamily(name);
		String fontCharset = getCharset(name);

		Set<String> allKeys = new HashSet<String>();
		allKeys.addAll(fontsByName.keySet());
		// The queried name is removed from the candidates before any pass runs.
		allKeys.remove(name);

		// Prevents duplicates, since an alternate name can equal another candidate or another
		// font's alternate.
		Set<String> chosen = new HashSet<String>();
		
		// Pass one requires the same family and the same charset. Matches are removed through the
		// iterator so that the later, looser passes skip them.
		if (fontFamily != null && fontCharset != null) {
			for (Iterator<String> it = allKeys.iterator(); it.hasNext();) {
				String candidate = it.next();
				String candidateFamily = getFamily(candidate);
				String candidateCharset = getCharset(candidate);
				

				if (fontFamily.equals(candidateFamily) && fontCharset.equals(candidateCharset)) {
					if (!chosen.contains(candidate)) {
						suggestions.add(candidate);
						chosen.add(candidate);
					}
					it.remove();

					// A match's alternate name, when it has one and it is new, is appended right
					// after the match.
					String alt = getAltFontName(candidate);
					if (alt != null && !chosen.contains(alt)) {
						suggestions.add(alt);
						chosen.add(alt);
					}
				}
			}
		}
		
		// Pass two matches on family alone.
		if (fontFamily != null) {
			for (Iterator<String> it = allKeys.iterator(); it.hasNext();) {
				String candidate = it.next();
				String candidateFamily = getFamily(candidate);
				
				if (fontFamily.equals(candidateFamily)) {
					if (!chosen.contains(candidate)) {
						suggestions.add(candidate);
						chosen.add(candidate);
					}
					
					it.remove();

					String alt = getAltFontName(candidate);
					if (alt != null && !chosen.contains(alt)) {
						suggestions.add(alt);
						chosen.add(alt);
					}
				}
			}
		}

		// Pass three matches on charset alone.
		if (fontCharset != null) {
			for (Iterator<String> it = allKeys.iterator(); it.hasNext();) {
				String candidate = it.next();
				String candidateCharset = getCharset(candidate);
				
				if (fontCharset.equals(candidateCharset)) {
					if (!chosen.contains(candidate)) {
						suggestions.add(candidate);
						chosen.add(candidate);
					}
					
					it.remove();

					String alt = getAltFontName(candidate);
					if (alt != null && !chosen.contains(alt)) {
						suggestions.add(alt);
						chosen.add(alt);
					}
				}
			}
		}

		// Whatever remains is appended in HashSet iteration order, which is unsorted, so the order
		// within any pass can vary from run to run.
		for (String candidate : allKeys) {
			if (!chosen.contains(candidate)) {
				suggestions.add(candidate);
				chosen.add(candidate);
			}
			
			String alt = getAltFontName(candidate);
			if (alt != null && !chosen.contains(alt)) {
				suggestions.add(alt);
				chosen.add(alt);
			}
		}
		
		return suggestions;
	}
}

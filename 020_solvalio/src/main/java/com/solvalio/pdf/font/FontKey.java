/*
 * Identifies a font by one of four sources, each set by its own constructor: a font program read
 * from a PDF document, a standard font, a font program found on the local system, or an
 * application font given by name and index. Every query checks which source field is non-null, in
 * a fixed order per method, and answers from that source, so keys can be compared, hashed, named
 * and matched by style. getCharSet works out the Unicode code points the font covers and caches
 * them; for document fonts it may borrow the set of a substitute found through the "Std14" or
 * "Local" providers. resolveFont turns any key into a document font key by asking the resolver's
 * font factory to reference or embed the font, depending on the mode.
 */
package com.solvalio.pdf.font;

import com.solvalio.font.layout.encoding.CharacterMap;
import com.solvalio.font.layout.encoding.CharacterMapRegistry;
import com.solvalio.font.layout.encoding.LatinEncoding;
import com.solvalio.font.layout.encoding.SymbolEncoding;
import com.solvalio.font.layout.encoding.UnicodeMap;
import com.solvalio.font.layout.encoding.ZapfDingbatsEncoding;
import com.solvalio.graphics.font.FontDescriptor;
import com.solvalio.font.layout.metrics.BaseFontMetrics;
import com.solvalio.font.layout.PredefinedCMaps;
import com.solvalio.font.layout.StandardFont;
import com.solvalio.font.ToUnicodeMap;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font.metrics.AppFontMetrics;
import com.solvalio.pdf.font.metrics.CodeRangeSet;
import com.solvalio.pdf.font.metrics.FontProgram;
import com.solvalio.pdf.font.metrics.LocalFontMetrics;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.logging.Logger;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.geom.AffineTransform;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class FontKey {
	/**
	 * Each constructor sets just one of these sources; appFontIndex keeps -1 unless the name and
	 * index constructor is used.
	 */
	private DocFontProgram docFont = null;
	private StandardFont stdFont = null;
	private FontProgram localFont = null;
	private String appFontName = null;
	private int appFontIndex = -1;

	public static final String DOC_TYPE = "DOC";
	public static final String STD14_TYPE = "Std14";
	public static final String LOCAL_TYPE = "Local";
	public static final String JRES_TYPE = "JRes";

	/**
	 * Stays null until getCharSet stores a result. If a document font's computation throws before
	 * anything is stored, it stays null and the next call tries again.
	 */
	private CodeRangeSet cachedCharSet = null;

	public FontKey(DocFontProgram docFont) {
		this.docFont = docFont;
	}

	public FontKey(StandardFont stdFont) {
		this.stdFont = stdFont;
	}

	public FontKey(FontProgram localFont) {
		this.localFont = localFont;
	}

	public FontKey(String fontName, int fontIndex) {
		appFontName = fontName;
		appFontIndex = fontIndex;
	}

	/**
	 * Only the sources set on this key are compared, each with its own equals, and appFontIndex is
	 * never compared. Two app keys with the same name and different indexes are therefore equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		} else if (!(o instanceof FontKey)) {
			return false;
		} else {
			FontKey ok = (FontKey)o;

			if (docFont != null && !docFont.equals(ok.docFont)) {
				return false;
			}

			if (localFont != null && !localFont.equals(ok.localFont)) {
                return false;
            }

			if (stdFont != null && !stdFont.equals(ok.stdFont)) {
                return false;
            }

			if (appFontName != null && !appFontName.equals(ok.appFontName)) {
                return false;
            }

			return true;
		}
	}

	/**
	 * Standard fonts hash to their FontFactory index. Document fonts hash to 14 plus ten times the
	 * object number plus the generation, so object 5 generation 0 gives 64. Local fonts hash to
	 * the negated hash of their path, and a key with no source hashes to 0.
	 */
	@Override
	public int hashCode() {
		int hash = 0;

		if (stdFont != null) {
			hash = FontFactory.getStandardFontIndex(stdFont.getDescription());
		} else if (docFont != null) {
			PdfReference ir = docFont.getReference();
			hash = 14 + (ir.getObjectNumber() * 10) + ir.getGeneration();
		} else if (localFont != null) {
			hash = -1 * localFont.getPath().hashCode();
		} else if (appFontName != null) {
			// Only the name is hashed, matching equals, which ignores the index.
			hash = appFontName.hashCode();
		}

		return hash;
	}

	/**
	 * Writes one line to standard output for the set source. For a document font whose name can't
	 * be read, nothing is printed.
	 */
	public void printDebug(String prompt) {
		if (stdFont != null) {
			System.out.printf("%s - %30s, hash=0x%08X\n", prompt, "(std) " + stdFont.getName(), hashCode());
		} else if (docFont != null) {
			try {
				System.out.printf("%s - %30s, hash=0x%08X\n", prompt, "(doc) " + docFont.getName(), hashCode());
			} catch (PDFException e) {
			}
		} else if (localFont != null) {
			System.out.printf("%s - %30s, hash=0x%08X\n", prompt, "(loc) " + localFont.getPath(), hashCode());
		} else if (appFontName != null) {
			System.out.printf("%s - %30s (%d), hash=0x%08X\n", prompt, "(app) " + appFontName, appFontIndex, hashCode());
		}
	}

	/**
	 * Document is checked first. The Std14 and Local values are the same strings getCharSet passes
	 * to FontProviders.get.
	 */
	public String getTypeName() {
		if (docFont != null) {
			return DOC_TYPE;
		}

		if (stdFont != null) {
			return STD14_TYPE;
		}

		if (localFont != null) {
			return LOCAL_TYPE;
		}
		
		if (appFontName != null) {
			return JRES_TYPE;
		}

		return "*Unknown*";
	}

	public boolean isLocal() {
		if (localFont != null) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isDocument() {
		if (docFont != null) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isStandard() {
		if (stdFont != null) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isApp() {
		if (appFontName != null) {
			return true;
		} else {
			return false;
		}
	}

	public FontProgram getLocalFont() {
		return localFont;
	}

	public DocFontProgram getDocFont() {
		return docFont;
	}

	public StandardFont getStdFont() {
		return stdFont;
	}

	public String getAppFontName() {
		return appFontName;
	}

	public int getAppFontIndex() {
		return appFontIndex;
	}

	/**
	 * App fonts fall through to null here, as does a document font whose name throws PDFException.
	 */
	public String getFontName() {
		if (docFont != null) {
			try {
				return docFont.getName();
			} catch (PDFException e) {
				return null;
			}
		}

		if (stdFont != null) {
			return stdFont.getName();
		}

		if (localFont != null) {
			return localFont.getName();
		}

		return null;
	}

	@Override
	public String toString() {
		return getDescription();
	}

	// get the description
	public String getDescription() {
		if (docFont != null) {
			try {
				return docFont.getDescription();
			} catch (PDFException p) {
				return null;
			}
		}

		if (stdFont != null) {
			return stdFont.getDescription();
		}

		// A local font uses its name as its description, so toString may also return null when no
		// name is available.
		if (localFont != null) {
			return localFont.getName();
		}

		return null;
	}

	/**
	 * If the document base name throws, the later checks find no other source on a document key,
	 * so null is returned.
	 */
	public String getBaseName() {
		if (docFont != null) {
			try {
				return docFont.getBaseName();
			} catch (PDFException e) {
			}
		}

		if (stdFont != null) {
			return stdFont.getBaseName();
		}

		if (localFont != null) {
			return localFont.getBaseName();
		}

		return null;
	}

	// get a set of aliases that can be used to identify this font
	public Set<String> getAliases() {
		// A document font contributes its name, its base name, and the FontName and family from
		// its FontDescriptor. For Type0 fonts that descriptor is taken from the first descendant
		// font.
		Set<String> aliases = new HashSet<String>();

		if (docFont != null) {
			try {
				aliases.add(docFont.getName());
				aliases.add(docFont.getBaseName());

				PdfDictionary fontDict = docFont.getFontDictionary();
				PdfObject subtype = fontDict.get("Subtype");

				PdfDictionary fontDescriptor = null;

				if (subtype != null && subtype.nameEquals("Type0")) {
					PdfArray descendantFonts = (PdfArray)fontDict.get("DescendantFonts");
					PdfDictionary df0 = (PdfDictionary)descendantFonts.get(0);
					fontDescriptor = (PdfDictionary)df0.get("FontDescriptor");
				} else {
					fontDescriptor = (PdfDictionary)fontDict.get("FontDescriptor");
				}

				if (fontDescriptor != null) {
					FontDescriptor fd = new FontDescriptor(fontDescriptor);
					aliases.add(fd.getFontName());
					aliases.add(fd.getFontFamily());
				}
			} catch (PDFException ex) {

			}
		}

		if (stdFont != null) {
			aliases.add(stdFont.getName());
			aliases.add(stdFont.getDescription());
			aliases.add(stdFont.getBaseName());
		}

		// A local font's aliases replace the collected set entirely, as a new HashSet copy.
		if (localFont != null) {
			return new HashSet<String>(localFont.getAliases());
		}

		return aliases;
	}

	/**
	 * Document fonts test the lowest bit of getFlags(). Standard fonts look for the lowercase
	 * substring "bold" in the description, a case-sensitive match. A throwing getFlags ends at
	 * false, because no other source is set.
	 */
	public boolean isBold() {
		if (docFont != null) {
			try {
				if ((docFont.getFlags() & 1) == 1) {
                    return true;
                } else {
                    return false;
                }
			} catch (PDFException e) {
			}
		}

		if (stdFont != null) {
			if (stdFont.getDescription().contains("bold")) {
                return true;
            } else {
                return false;
            }
		}

		if (localFont != null) {
			return localFont.isBold();
		}

		return false;
	}

	/**
	 * Document fonts test the flag value 2. Standard fonts look for "italic" or "oblique" in the
	 * description.
	 */
	public boolean isItalic() {
		if (docFont != null) {
			try {
				if ((docFont.getFlags() & 2) == 2) {
                    return true;
                } else {
                    return false;
                }
			} catch (PDFException e) {
			}
		}

		if (stdFont != null) {
			if (stdFont.getDescription().contains("italic") || stdFont.getDescription().contains("oblique")) {
                return true;
            } else {
                return false;
            }
		}

		if (localFont != null) {
			return localFont.isItalic();
		}

		return false;
	}

	/**
	 * A document font counts as non-Unicode only when its char set holds exactly one code, 65533.
	 * getCharSet gives app fonts that very set, and this method also reports them as non-Unicode
	 * directly.
	 */
	public boolean isNonUnicode() {
		if (localFont != null) {
			return localFont.isNonUnicode();
		} else if (stdFont != null) {
			return false;
		} else if (docFont != null) {
			CodeRangeSet crs = getCharSet();

			if (crs != null && crs.getCodeCount() == 1
					&& crs.containsCode(65533)) {
                return true;
            } else {
                return false;
            }
		} else if (appFontName != null) {
			return true;
		} else {
			return false;
		}
	}
	
	// keeps the codes that are in the given set, are mapped by the font's encoding and have a non-zero width
	private CodeRangeSet restrictToWidths(CodeRangeSet crs, PdfDictionary fontDict) throws PDFException {
		// Expands each range into single codes. Range bounds are stored as shorts, so they are
		// masked with 0xFFFF to read as 0 to 65535; a stored -1 becomes 65535.
		Set<Integer> crsCodes = new HashSet<>();
		for (int j = 0; j < crs.getRangeCount(); ++j) {
			short range[] = crs.getRange(j);
			int lo = range[0] & 0xFFFF;
			int hi = range[1] & 0xFFFF;
			for (int k = lo; k <= hi; ++k) {
				crsCodes.add(new Integer(k));
			}
		}
		
		// The encoding is chosen from the font dictionary's Encoding entry. A dictionary entry is
		// built by FontLoader from the base font metrics' encoding, or from null when there are no
		// metrics.
		PdfObject encoding = fontDict.get("Encoding");
		CharacterMap cm = null;
		if (encoding == null) {  // No encoding: use PDFDocEncoding
			cm = CharacterMap.forName("PDFDocEncoding");
		} else if (encoding instanceof PdfName) {  // Encoding is named
			cm = CharacterMap.forName(encoding.asString());
		} else if (encoding instanceof PdfDictionary) {  // Encoding dictionary with differences
			String baseFontName = fontDict.get("BaseFont").asString();

            BaseFontMetrics fm = docFont.getBaseFontMetrics();
			CharacterMap baseCM = null;
			if (fm != null) {
				baseCM = fm.getEncoding();
			}

			cm = FontLoader.getEncoding(baseFontName, fontDict, baseCM, fm);
		}

		PdfArray widths = (PdfArray) fontDict.get("Widths");
		
		PdfNumber o = (PdfNumber)fontDict.get("FirstChar");
		// Missing FirstChar and LastChar default to 0 and 255.
		int firstChar = (o != null) ? o.intValue() : 0;

		o = (PdfNumber)fontDict.get("LastChar");
		int lastChar = (o != null) ? o.intValue() : 255;
		
		Set<Integer> valid = new HashSet<>();
		// A code is kept only if the encoding maps it (encode is not -1), it is in crs, and its
		// Widths entry at j - firstChar is non-zero. With FirstChar 32, code 65 reads widths[33].
		for (int j = firstChar; j <= lastChar; ++j) {
			Integer ic = new Integer(j);
			if (-1 != cm.encode((char) j)) {
				if (crsCodes.contains(ic)) {
					if (0 != widths.get(j - firstChar).intValue()) {
						valid.add(ic);
					}
				}
			}
		}
		
		int[] codes = new int[valid.size()];
		int i = 0;
		for (int c: valid) {
			codes[i++] = c;
		}
		
		return new CodeRangeSet(codes);
	}

	/**
	 * Sources are tried in a fixed order and the first one that yields codes is cached. For
	 * document fonts the order is a substitute when there is no descriptor or no embedded program,
	 * then a CJK CIDSet, then the CharSet glyph names, then a family-0 substitute, then ToUnicode.
	 */
	public CodeRangeSet getCharSet() {
		if (cachedCharSet != null) {
			return cachedCharSet;
		}

		Set<Integer> charSet = new HashSet<Integer>();

		if (docFont != null) {
			try {
				String charStr;
				String ordering = "", registry = "";
				boolean isCJK = false;

				PdfDictionary fontDict = docFont.getFontDictionary();

				FontDescriptor fd = null;
				PdfDictionary fontDesc;

				if (docFont.isSimple()) {  // simple font: the descriptor is in the font dictionary itself
					fontDesc = (PdfDictionary) fontDict.get("FontDescriptor");
					
					// A simple font without a descriptor borrows the char set of a standard font
					// matched by base name and the style flags; with no match, the cached set is
					// empty.
					if (fontDesc == null) {
						FontKey fof = FontProviders.get("Std14").findFont(getBaseName(), isBold(), isItalic(), null, true);
						if (fof == null) {
							cachedCharSet = new CodeRangeSet(null);
							return cachedCharSet;
						}
						
						cachedCharSet = fof.getCharSet();
						return cachedCharSet;
					}

					fd = FontLoader.getFontDescriptor(fontDesc);
				} else {  // For composite fonts, the descriptor is in the descendant font dictionary
					PdfArray descendantFonts = (PdfArray) fontDict.get("DescendantFonts");
					PdfDictionary df = (PdfDictionary) descendantFonts.get(0);
					fontDesc = (PdfDictionary) df.get("FontDescriptor");
					
					fd = FontLoader.getFontDescriptor(fontDesc);
					if (fd == null) {
						System.out.println("ISSUE - Composite font without FontDescriptor");
						cachedCharSet = new CodeRangeSet(null);
						return cachedCharSet;
					}
					
					PdfDictionary cidInfo = (PdfDictionary) df.get("CIDSystemInfo");
					if (cidInfo != null) {
						registry = cidInfo.getString("Registry");
						ordering = cidInfo.getString("Ordering");
					}
					
					// Registry and ordering stay "" without CIDSystemInfo, so such fonts are never
					// treated as CJK.
					if (registry.equals("Adobe")
							&& (ordering.equals("Japan1") || ordering.equals("GB1")
									|| ordering.equals("CNS1") || ordering.equals("Korea1"))) {
						isCJK = true;
					}
				}

				FontProgramInfo metrics = FontProgramInfo.forDescriptor(fd);
				
				// Without an embedded program, a local substitute is used. For simple fonts with a
				// non-empty substitute set, that set is cut down by restrictToWidths to codes the
				// encoding maps and that have a width.
				if (!metrics.hasFontProgram()) {
					FontKey fof = FontProviders.get("Local").findFont(getBaseName(), isBold(), isItalic(), null, true);
					if (fof == null) {
						cachedCharSet = new CodeRangeSet(null);
						return cachedCharSet;
					}
					
					CodeRangeSet flh = fof.getCharSet();
					
					if (docFont.isSimple() && flh.getRangeCount() > 0) {
						cachedCharSet = restrictToWidths(flh, fontDict);
					} else {
						cachedCharSet = flh;
					}
					
					return cachedCharSet;
				}
				
				PdfStream cidSet = (PdfStream)fontDesc.get("CIDSet");
				charStr = fontDesc.getString("CharSet");

				PdfStream us = (PdfStream) fontDict.get("ToUnicode");

				/*
				 * Sources tried in turn: the CIDSet of a CJK font, the CharSet glyph
				 * names, the substitute font's set and the ToUnicode map.
				 */
				
				char code[] = new char[1];

				// CIDSet is a bit array read from the most significant bit down, where a set bit n
				// marks CID n. A byte 0xA0 at index 1 marks CIDs 8 and 10. Each CID is mapped
				// through the predefined CMap, and only the first char of the result is kept.
				if (cidSet != null && isCJK) {
					if (Logger.isTraceEnabled()) System.out.println("TRACE - Unicodes from Adobe CIDSet");
					
					ToUnicodeMap um = PredefinedCMaps.getUnicodeMap(registry, ordering);
					byte b[] = cidSet.getDecodedBytes();
					
					int glyphId = 0;
					for (int i = 0; i < b.length; ++i) {
						int octet = b[i] & 0XFF; // octet has a range of 0X00..0XFF
						for (int bit = 7; bit >= 0; --bit) {
							if ((octet & (1 << bit)) > 0) {
								code[0] = (char) glyphId;
								String unicodeStr = um.toUnicode(code, true);
								if (unicodeStr != null && unicodeStr.length() > 0) {
									charSet.add(new Integer(unicodeStr.charAt(0)));
								}
							}
							++glyphId;
						}
					}
				}
				if (charSet.size() > 0) {
					int lochar[] = new int[charSet.size()];

					int i = 0;
					for (Integer lc : charSet) {
						lochar[i++] = lc.intValue();
					}

					cachedCharSet = new CodeRangeSet(lochar);
					return cachedCharSet;
				}

				// CharSet lists glyph names, each preceded by '/'
				if (charStr != null) {
					boolean isValid = false;
					String uni = "";

					// Text after each '/' gathers a glyph name that is looked up at the next '/'.
					// The last name is looked up after the loop, so "/A/B" adds A inside the loop
					// and B afterwards.
					for (int i = 0; i < charStr.length(); ++i) {
						char c = charStr.charAt(i);

						if (isValid) {
							if (c == '/') {
								Integer lc = UnicodeMap.getUnicode(uni);
								if (lc != null) {
									charSet.add(lc);
								} else {
									System.out.printf("UnicodeMap.getUnicode(%s) -> null\n", uni);
								}
								uni = "";
							} else {
								uni += c;
							}
						} else if (c == '/') {
							isValid = true;
							uni = "";
						}
					}

					if (!uni.isEmpty()) {
						Integer lc = UnicodeMap.getUnicode(uni);
						if (lc != null) {
							charSet.add(lc);
						}
					}
				}

				if (charSet.size() > 0) {
					int lochar[] = new int[charSet.size()];

					int i = 0;
					for (Integer lc : charSet) {
						lochar[i++] = lc.intValue();
					}

					cachedCharSet = new CodeRangeSet(lochar);
					return cachedCharSet;
				}

				// For a simple font with a non-empty substitute set, the restricted set is
				// returned. Otherwise the value stored here is later replaced by the ToUnicode
				// result or, failing that, by an empty set.
				if (metrics.getFamily() == 0) {
					cachedCharSet = docFont.getSubstitute().getCharSet();
					if (docFont.isSimple() && cachedCharSet.getRangeCount() > 0) {
						cachedCharSet = restrictToWidths(cachedCharSet, fontDict);
						return cachedCharSet;
					}
				} 

				if (us != null) {
					ToUnicodeMap um = new ToUnicodeMap(us);
					for (String toCode : um.getMappings().values()) {
						// Mappings to more than one char are skipped.
						if (toCode.length() == 1) {
							charSet.add(new Integer(toCode.charAt(0)));
						}
					}
				}

				if (charSet.size() > 0) {
					int lochar[] = new int[charSet.size()];

					int i = 0;
					for (Integer lc : charSet) {
						lochar[i++] = lc.intValue();
					}

					cachedCharSet = new CodeRangeSet(lochar);
					return cachedCharSet;
				} else {
					if (Logger.isTraceEnabled()) System.out.printf("WARNING - Couldn't find Unicode info for font:  %s\n",
							fontDict.getString("BaseFont"));
				}
				
				cachedCharSet = new CodeRangeSet(null);
			} catch (Exception e) {
				System.out.printf("\t%s:  msg = %s\n", e.getClass().getSimpleName(), e.getMessage());
				e.printStackTrace();
			}
		}

		if (stdFont != null) {
			// The tests are case-sensitive. Symbol and Zapf fonts take the 256 Unicodes of their
			// own encodings; any other standard font takes the union of the registry's and the
			// Latin encoding's 256 Unicodes.
			if (stdFont.getDescription().contains("Symbol")) {
				char[] ce = SymbolEncoding.forName("Symbol").getUnicodes();
				for (int i = 0; i <= 255; ++i) {
					charSet.add(new Integer(ce[i]));
				}
			} else if (stdFont.getDescription().contains("Zapf")) {
				char[] ce = ZapfDingbatsEncoding.forName("ZapfDingbats").getUnicodes();
				for (int i = 0; i <= 255; ++i) {
					charSet.add(new Integer(ce[i]));
				}
			} else {
				char[] ce = CharacterMapRegistry.getInstance().getUnicodes();
				for (int i = 0; i <= 255; ++i) {
					charSet.add(new Integer(ce[i]));
				}

				ce = LatinEncoding.getInstance().getUnicodes();
				for (int i = 0; i <= 255; ++i) {
					charSet.add(new Integer(ce[i]));
				}
			}

			int lochar[] = new int[charSet.size()];

			int i = 0;
			for (Integer lc : charSet) {
				lochar[i++] = lc.intValue();
			}

			cachedCharSet = new CodeRangeSet(lochar);
		}

		if (localFont != null) {
			cachedCharSet = localFont.getCharSet();
		}

		// The single code 65533 is what isNonUnicode reads as non-Unicode.
		if (appFontName != null) {
			int ldc[] = new int[1];
			ldc[0] = 65533;
			cachedCharSet = new CodeRangeSet(ldc);
		}

		return cachedCharSet;
	}

	/**
	 * Document fonts derive a java.awt.Font at the given size and give null on PDFException. Every
	 * other key, including one with no source, is wrapped in a PdfFont.
	 */
	public Font getFont(float size) {
		if (docFont != null) {
			try {
				return docFont.deriveFont(size);
			} catch (PDFException e) {
				return null;
			}
		} else {
			return new PdfFont(this, size);
		}
	}

	/**
	 * A non-embedded document font uses standard metrics looked up by description. Otherwise
	 * DocFontMetrics is built over deviceFont, which is derived from getFont when the caller
	 * passes none. Local fonts measure the Font from getFont, and a key with no source gives null.
	 */
	public FontMetrics getMetrics(float size, AffineTransform at, Font deviceFont) {
		if (docFont != null) {
			if (docFont.isNonEmbedded()) {  // non-embedded font program: use the standard font metrics
				return FontFactory.getStandardFontMetrics(getDescription(), size);
			}

			if (deviceFont == null) {
				deviceFont = getFont(size);
			}
			
			return new DocFontMetrics(docFont, size, at, deviceFont);
		}

		if (stdFont != null) {
			return FontFactory.getStandardFontMetrics(getDescription(), size);
		}

		if (localFont != null) {
			Font font = getFont(size);
			return new LocalFontMetrics(font);
		}

		if (appFontName != null) {
			return new AppFontMetrics(this, size);
		}

		return null;
	}

	/**
	 * A document key comes back as a new key over the same program. Otherwise NAME_ONLY mode
	 * references the font by name using the chars as a string, and any other mode embeds it. App
	 * fonts are always embedded, and a key with no source yields a key wrapping null.
	 */
	public static FontKey resolveFont(ColorResolver col, FontMode mode, Set<Character> chars,
			FontKey key) throws PDFException, FileNotFoundException, IOException {
		
		if (key.docFont != null) {
			return new FontKey(key.docFont);
		}

		FontFactory fontFactory = col.getFontFactory();
		String str = FontFactory.toCharString(chars);

		DocFontProgram font = null;

		if (key.stdFont != null) {
			int std = FontFactory.getStandardFontIndex(key.stdFont.getDescription());
			
			if (mode.getType() == FontMode.NAME_ONLY) {
				font = fontFactory.getStandardFont(std, str);
			} else {
				font = fontFactory.embedStandardFont(std, mode, null);
			}
		} else if (key.localFont != null) {
			if (mode.getType() == FontMode.NAME_ONLY) {
				font = fontFactory.getLocalFont(key.localFont.getName(), str);
			} else {
				font = fontFactory.embedLocalFont(key.localFont.getPath(), key.localFont.getFontIndex(),
						mode, chars);
			}
		} else if (key.appFontName != null) {
			font = fontFactory.embedAppFont(key.appFontName, key.appFontIndex, mode, null);
		}

		return new FontKey(font);
	}
}

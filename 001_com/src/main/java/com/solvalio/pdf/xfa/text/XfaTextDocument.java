/*
 * A Swing styled document for XFA field text that splits inserted text into runs, each tagged with
 * a "FontRef" attribute naming a font that can encode its characters, and later turns those
 * references into PDF font objects. The constructor installs FontRefFilter, so edits go through
 * it. Its insertText first passes text through constrainInsertText (character limit, fit-to-box
 * checks, field handler filter), then walks the characters, picks fonts with findFont, and writes
 * each run into the content with its own insert event. getFontResource builds its FontRef-to-font
 * map once, on first request, from the runs present at that moment, and nothing here resets it.
 * loadFileFont and loadResourceFont cache AWT fonts per source.
 */
package com.solvalio.pdf.xfa.text;

import com.solvalio.markup.style.StyleContext;
import com.solvalio.pdf.FontSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.FontStyle;
import com.solvalio.pdf.fonts.sources.FileFont;
import com.solvalio.pdf.fonts.sources.ResourceFont;
import com.solvalio.pdf.text.fonts.FontEmbedOptions;
import com.solvalio.pdf.standardfonts.FontFactory;
import com.solvalio.pdf.text.fonts.FontRef;
import com.solvalio.pdf.text.fonts.FontSource;
import com.solvalio.pdf.standardfonts.PdfFont;
import com.solvalio.pdf.text.fonts.TextRun;
import com.solvalio.pdf.xfa.field.FieldInputHandler;
import com.solvalio.logging.Logger;

import java.awt.Font;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.undo.UndoableEdit;

public class XfaTextDocument extends DefaultStyledDocument {
	/**
	 * Document property key holding the field context. getMaxLength and constrainInsertText test
	 * the stored object with instanceof XfaContext, so a missing property or one of another type
	 * turns their checks off.
	 */
	private static final String CONTEXT_KEY = "XFACONTEXT";
	public static final String BUILD_MARKER_KEY = "APBUILD";
	/**
	 * Property key and its three values for vertical text alignment. getDefaultVAlign answers
	 * VALIGN_TOP.
	 */
	public static final String TEXT_VALIGN_KEY = "text-valign";
	public static final String VALIGN_TOP = "top";
	public static final String VALIGN_MIDDLE = "middle";
	public static final String VALIGN_BOTTOM = "bottom";
	
	/**
	 * While false, constrainInsertText returns text unchanged, so no length, fit or field-handler
	 * filtering happens until setFilterEnabled(true) is called.
	 */
	private boolean filterEnabled = false;
	private FontSource fontSource;
	/**
	 * The QSfntly class is resolved reflectively once and shared by all instances. classLock
	 * serialises that lazy lookup.
	 */
	private static Class<?> qsfntlyClass = null;
	private static String classLock = "";
	/**
	 * Per-document caches, created on first use. A font that fails to load is not stored, so a
	 * later call tries again.
	 */
	private Map<FileFont, Font> fileFonts;
	private Map<ResourceFont, Font> resourceFonts;
    /**
     * Stays null until the first getFontResource call that has to build it.
     */
    private Map<FontRef, FontUsage> fontResources = null;

    /**
     * Pairs the PDF font used for one FontRef with the set of char values the document's text
     * draws in it. resource starts as the FontRef's own PdfFont and, when that is null,
     * buildFontResources fills it.
     */
    class FontUsage {
        public PdfFont resource;
        public Set<Integer> codepoints;
    }
	
	
	/**
	 * Resolves the class on first use. If the lookup fails, PDFException is thrown and the field
	 * stays null, so the next call retries.
	 */
	private static void loadQsfntly() throws PDFException {
		synchronized (classLock) {
			if ( qsfntlyClass == null )
			{
				try {
					qsfntlyClass = Class.forName( "com.solvalio.sfntly.QSfntly" );
				}
				catch( ClassNotFoundException ex ) {
					throw new PDFException( "ERROR - Requires qsfntly.jar file in class path or build with qsfntly classes." );
				}
				catch (Exception ex ) {
					throw new PDFException( "ERROR - Finding QSFNTLY classes: " + ex.getMessage() );
				}
			}
		}
		
		return;
	}
	
	
	/**
	 * Installing the filter routes AbstractDocument's insertString, remove and replace through
	 * FontRefFilter, which applies the font splitting and the input constraints.
	 */
	public XfaTextDocument(FontSource fontSource) {
		this.fontSource = fontSource;
		setDocumentFilter( new FontRefFilter( this ) );
	}
	
	public FontSource getFontSource() {
	    return fontSource;
	}
	
	@Override
	public void insertString( int offs, String str, AttributeSet a) throws BadLocationException {
		// With a filter installed, the filter's insertText already calls constrainInsertText. The
		// direct call runs only when the filter has been cleared, so the text is never constrained
		// twice.
		if ( getDocumentFilter() == null )
			str = constrainInsertText( offs, str );
		// A null result means constrainInsertText rejected the whole insertion.
		if ( str != null )  {
			super.insertString( offs, str, a );
		}
		
		return;
	}
	
	/**
	 * Returns -1 when no XfaContext is stored. Any value below 1 means no character limit.
	 */
	private int getMaxLength() {
		int maxSize = -1;
		if ( getProperty( CONTEXT_KEY ) instanceof XfaContext )
			maxSize = ((XfaContext)getProperty( CONTEXT_KEY )).getMaxChars();
		return maxSize;
	}
	
	/**
	 * Returns the text to insert at offs (possibly shortened or rewritten), or null to reject it.
	 * The steps are: the maximum character count, the listener notification, the box-fit check,
	 * then the field handler. Example: with a limit of 5, a current length of 3 and an insert of
	 * "abcd", the text is cut to "ab".
	 */
	String constrainInsertText(int offs, String str) throws BadLocationException {
		if ( !filterEnabled )
			return str;
		
		// The limit applies only when it is at least 1. A full document rejects the insert with a
		// beep, and a partly full one keeps only the leading characters that fit.
		if ( getMaxLength() >= 1 ) {
			if ( getLength() >= getMaxLength() ) {
				// Already at limit: ignore inserted text
				Toolkit.getDefaultToolkit().beep();
				return null;
			}
			else if (( getLength() + str.length()) > getMaxLength() ) {
				// truncate inserted text
				str = str.substring( 0, getMaxLength() - getLength() );
			}
		}
		
		if ( getProperty( CONTEXT_KEY ) instanceof XfaContext ) {
			// The prospective full text, with str spliced in at offs, is used for the listener and
			// for every size measurement below.
			StringBuffer inputStr = new StringBuffer( getText( 0, getLength() ));
			inputStr.insert( offs, str );
			
			// The listener receives the prospective text before the size trimming below, so it can
			// see characters that are later cut.
			if ( ((XfaContext)getProperty( CONTEXT_KEY )).hasTextListener() )
				((XfaContext)getProperty( CONTEXT_KEY )).fireTextChanged( inputStr.toString() );

			if ( ((XfaContext)getProperty( CONTEXT_KEY )).isSizeConstrained() ) {
				// Multi-line fields are laid out as a view and its minimum height is compared with
				// the content box height.
				if ( ((XfaContext)getProperty( CONTEXT_KEY )).isMultiLine() ) {
					XfaContext context = (XfaContext)getProperty( CONTEXT_KEY );
					double maxHeight = context.getContentBounds().getHeight();
					
					// For a rotation of 90 or 270 the box is turned, so its width limits the text
					// height. For 0 or 180 the height is kept.
					if ( context.getRotation() % 180 != 0 )
						maxHeight = context.getContentBounds().getWidth();
					
					ViewFactory vFactory = new StyledViewFactory( context.getRenderContext() );
					String viewStr = inputStr.toString();
					// Plain text, or a rich-text value whose string is not markup, is wrapped as
					// markup in the context's text style so the view factory can lay it out.
					if ( !context.getTextValue().isRichText() || !XfaTextUtil.isMarkup( viewStr ))
						viewStr = XfaTextUtil.toMarkup( viewStr, context.getTextStyle( inputStr.toString() ));
					View view = vFactory.createView( (StyleContext)context.getTextValue().getFormat().getStyleContext(), 
							viewStr, context.getBounds(), context.getContentBounds(), context );
					
					// Sums the child counts of each top-level child view; this total is what the
					// checks below treat as the number of laid-out lines.
					int nLines = 0; 
					for ( int v = 0; v < view.getViewCount(); v++ )
						nLines += view.getView( v ).getViewCount();
						
					// Trimming starts only when the text spans more than one line and is too tall,
					// so text that lays out on one line is accepted even if it overflows. Each
					// pass drops the last inserted character, beeps, and lays the text out again.
					// It stops once the text fits, collapses to one line, or the inserted text is
					// empty. Example: an overflowing "abc" is retried as "ab", then "a", then "".
					if (( nLines > 1 ) && ( view.getMinimumSpan( View.Y_AXIS ) > maxHeight )) {
						while (( nLines > 1 ) && ( view.getMinimumSpan( View.Y_AXIS ) > maxHeight ) && ( str.length() > 0 )) {
							Toolkit.getDefaultToolkit().beep();
							str = str.substring( 0, str.length() - 1 );
							inputStr = new StringBuffer( getText( 0, getLength() ));
							inputStr.insert( offs, str );
							viewStr = inputStr.toString();
							if ( !context.getTextValue().isRichText() || !XfaTextUtil.isMarkup( viewStr ))
								viewStr = XfaTextUtil.toMarkup( viewStr, context.getTextStyle( inputStr.toString() ));
							view = vFactory.createView( (StyleContext)context.getTextValue().getFormat().getStyleContext(), 
									viewStr, context.getBounds(), context.getContentBounds(), context );
							int nl = 0;
							for ( int v = 0; v < view.getViewCount(); v++ )
								nl += view.getView( v ).getViewCount();

							nLines = nl;
						}
					}
				}
				else {
					// Single-line fields compare the measured width of the prospective text with
					// the content width, or with the height when rotated by 90 or 270.
					double maxWidth = ((XfaContext)getProperty( CONTEXT_KEY )).getContentBounds().getWidth();
					if ( ((XfaContext)getProperty( CONTEXT_KEY )).getRotation() % 180 != 0 )
						maxWidth = ((XfaContext)getProperty( CONTEXT_KEY )).getContentBounds().getHeight();
					
					// Test against maximum width
					double tstWidth = ((XfaContext)getProperty( CONTEXT_KEY )).measureWidth( inputStr.toString() );
					// The 0.001 margin keeps measuring rounding from rejecting text that fits
					// exactly.
					if ( tstWidth > (maxWidth + 0.001) ) {
						Toolkit.getDefaultToolkit().beep();
						// Only an empty document shortens the insert. Otherwise the whole insert
						// is rejected. The loop tries prefixes of length len-1 down to 1 and stops
						// at the first one measured strictly narrower than the box. Example:
						// "abcd" tries "abc", "ab", "a", and ends on "a" even if "a" is still too
						// wide.
						if ( getLength() == 0 ) {
							// Reduce inserted text to fit on line
							for ( int charCount = str.length() - 1; charCount > 0; charCount-- ) {
								str = str.substring( 0, charCount );
								tstWidth = ((XfaContext)getProperty( CONTEXT_KEY )).measureWidth( str );
								
								if ( tstWidth < maxWidth )
									break;
							}
						}
						else
							return null;
					}
				}
			}
			// The field handler gets the final say for any XfaContext, size-constrained or not. It
			// sees the current text and offset and may rewrite the insertion. getFieldHandler must
			// return a FieldInputHandler for this cast to succeed.
			str = ((FieldInputHandler)((XfaContext)getProperty( CONTEXT_KEY )).getFieldHandler()).filterInsert( str, getText( 0, getLength() ), offs );
		}
		
		return str;
	}
	
	/**
	 * Returns a cached AWT font for a font file. An index of -1 reads the file as it is. Any other
	 * index goes through QSfntly: loadFont with that index, then saveFontToStream, whose bytes are
	 * parsed. On any failure a message is printed and null is returned without caching.
	 */
	public Font loadFileFont( FileFont fileFont ) {
		if ( fileFonts == null )
			fileFonts = new HashMap<FileFont, Font>();
		
		if ( fileFonts.containsKey( fileFont ))
			return fileFonts.get( fileFont );
		
		Font newFont = null;
		InputStream is = null;
		try {
			if ( fileFont.getFontIndex() == -1 ) {
				is = new FileInputStream( fileFont.getFilePath() );
			}
			else {
				// Throws PDFException when QSfntly is unavailable; the outer catch turns that into
				// a null result.
				loadQsfntly();
				
				Object font = null;
				try {
					// Any failure of the reflective lookup or call is rethrown as a PDFException
					// carrying only the message.
					font = qsfntlyClass.getMethod( "loadFont", String.class, Integer.class, Boolean.class ).invoke( qsfntlyClass, fileFont.getFilePath(), fileFont.getFontIndex(), true );
				} catch( Exception ex ) {
					throw new PDFException( ex.getMessage() );
				}
	
				byte ttfData[] = (byte[])qsfntlyClass.getMethod( "saveFontToStream", Object.class ).invoke( qsfntlyClass, font );
				is = new ByteArrayInputStream( ttfData );
			}
			
			newFont = Font.createFont( Font.TRUETYPE_FONT, is );
			is.close();
		}
		catch (Exception e) {
			System.out.printf( "Error loading w/createFont():  %s - %s\n  File = %s\n", e.getClass().getSimpleName(), e.getMessage(), fileFont.getFilePath() );
			return null;
		}
		finally {
			if ( is != null ) {
				try {
					is.close();
				}
				catch (Exception ex) {
				}
			}
		}
		
		fileFonts.put( fileFont, newFont );
		return newFont;
	}
	
	
	/**
	 * Same caching and failure handling as loadFileFont, but the bytes come from a classpath
	 * resource looked up through FontFactory's class. The font index is not used to select a font.
	 */
	public Font loadResourceFont( ResourceFont resourceFont ) {
		if ( resourceFonts == null )
			resourceFonts = new HashMap<ResourceFont, Font>();
		
		if ( resourceFonts.containsKey( resourceFont ))
			return resourceFonts.get( resourceFont );		


		Font newFont = null;
		InputStream is = null;
		try {
			is = FontFactory.class.getResourceAsStream( resourceFont.getResourcePath() );
			
			newFont = Font.createFont( Font.TRUETYPE_FONT, is );
			is.close();
		}
		catch (Exception e) {
			System.out.printf( "Error loading JavaResource font w/createFont():  %s - %s\n  Res = %s\n", e.getClass().getSimpleName(), e.getMessage(), resourceFont.getResourcePath(), resourceFont.getFontIndex() );
			return null;
		}
		finally {
			if ( is != null ) {
				try {
					is.close();
				}
				catch (Exception ex) {
				}
			}
		}
		
		resourceFonts.put( resourceFont, newFont );
		return newFont;
	}
	
	
	/**
	 * Tries increasingly loose matches and returns null only when no font can encode codes at all.
	 * Order: the exact family and style; the base family when family is a sub family; then, among
	 * every font that can encode codes, configured sub-family fonts in list order with both flags,
	 * then one flag, then any style. After that it takes any font with both flags, then one flag,
	 * then one with no file or an embeddable file.
	 */
	private FontRef findFont( Set<Character> codes, String family, boolean isBold, boolean isItalic ) {
		
		FontRef fRef = fontSource.getFont( codes, family, isBold, isItalic );
		if ( fRef != null )
			return fRef;
		
		// If requested family is part of a "sub family", re-try with base family.  Ultimately
		// look for any fRef that can encode the input code(s)
		if ( FontStyle.isSubFamily( family )) {
			fRef = fontSource.getFont( codes, FontStyle.getBaseFamily( family ), isBold, isItalic );
			if ( fRef != null )
				return fRef;
		}
		
		
		// See if other fonts are available which can encode the code(s).
		// If so, pick one with correct attributes
		List<FontRef> fontList = fontSource.getFontsForCharacters( codes );
		// Example for the looser passes: for a request of bold, non-italic, a bold-italic
		// candidate fails the both-flags tests but passes the either-flag tests because bold
		// matches.
		if (( fontList != null ) && ( fontList.size() > 0 )) {
			List<String> subFamilies = FontSettings.getSubFontFamilyList();
			// First pass: family in sub family list, both attributes match
			for ( String subFam : subFamilies ) {
				for ( FontRef tstRef : fontList ) {
					if ( tstRef.getFamily().equals( subFam ) &&
							( tstRef.isBold() == isBold  ) &&
							( tstRef.isItalic() == isItalic )) {
						return tstRef;
					}
				}
			}

			// Second pass: family in sub family list, either attribute matches
			for ( String subFam : subFamilies ) {
				for ( FontRef tstRef : fontList ) {
					if ( tstRef.getFamily().equals( subFam ) &&
							(( tstRef.isBold() == isBold  ) ||
							 ( tstRef.isItalic() == isItalic ))) {
						return tstRef;
					}
				}
			}

			// Third pass: family in sub family list, any attributes
			for ( String subFam : subFamilies ) {
				for ( FontRef tstRef : fontList ) {
					if ( tstRef.getFamily().equals( subFam )) {
						return tstRef;
					}
				}
			}

			// Fourth pass: Attributes match
			for ( FontRef tstRef : fontList ) {
				if (( tstRef.isBold() == isBold ) &&
						( tstRef.isItalic() == isItalic )) {
					return tstRef;
				}
			}

			// Fifth pass: either attribute matches
			for ( FontRef tstRef : fontList ) {
				if (( tstRef.isBold() == isBold ) ||
						( tstRef.isItalic() == isItalic ))  {
					return tstRef;
				}
			}
			
			// Sixth pass: font without a file, or with an embeddable file
			for ( FontRef tstRef : fontList ) {
				if (( tstRef.getFileFont() == null ) ||
						( tstRef.getFileFont().isEmbeddable() ))  {
					return tstRef;
				}
			}
			
			
			// No suitable font found
			return null;
		}
		else
			return null;
	}
	
	/**
	 * Builds a run from the attributes of the character element at the range start. If that
	 * element has no FontRef, the previous character's FontRef is copied into a new attribute set,
	 * leaving the element's own attributes untouched. A run starting at 0 without a FontRef keeps
	 * none.
	 */
	public TextRun createTextRun( TextRange range ) {
		int rStart = range.getStartOffset();
		Element elem = getCharacterElement( rStart );
		AttributeSet attrs = elem.getAttributes();
	
		// If no font reference is present, try using the font reference of the char
		// at the previous position
		FontRef fRef = (FontRef)attrs.getAttribute( "FontRef" );
		if ( fRef == null ) {
			if ( rStart > 0 ) {
				elem = getCharacterElement( rStart - 1 );
				if ( elem != null ) {
					fRef = (FontRef)elem.getAttributes().getAttribute( "FontRef" );
					if ( fRef != null ) {
						SimpleAttributeSet newAttrs = new SimpleAttributeSet( attrs );
						newAttrs.addAttribute( "FontRef", fRef );
						attrs = newAttrs;
					}
				}
			}
		}

		TextRun textRun = new TextRun( this, range, attrs );
		return textRun;
	}
	
	/**
	 * Works in two phases. First it walks the character elements end to end, collecting each
	 * FontRef's char values and skipping newlines. Each UTF-16 char is stored separately, so
	 * surrogate halves count individually. Second, every entry still lacking a PDF font has one
	 * built by kind: file, system, then standard. A build failure leaves resource null.
	 */
	private void buildFontResources( FontFactory fontFactory ) {
        fontResources = new HashMap<FontRef, FontUsage>();
        
        // Scan text runs to build font references
        int curPos = 0;
        int endPos = getLength();
        while ( curPos < endPos ) {
            Element element = getCharacterElement( curPos );
            int runEnd = element.getEndOffset();
            FontRef fRef = (FontRef)element.getAttributes().getAttribute( "FontRef" );
            if ( fRef != null ) {
                try {
                    String runStr = getText( curPos, runEnd - curPos );
                    FontUsage fInfo = null;
                    boolean newRef = false;
                    
                    if ( fontResources.containsKey( fRef )) {
                        fInfo = fontResources.get( fRef );
                    }
                    else {
                        fInfo = new FontUsage();
                        fInfo.codepoints = new HashSet<Integer>();
                        fInfo.resource = fRef.getPdfFont();
                        newRef = true;
                    }
                    
                    for ( int c = 0; c < runStr.length(); c++ ) {
                        char charCode = runStr.charAt( c );
                        if ( charCode != '\n' )
                            fInfo.codepoints.add( (int)charCode );
                    }
                    
                    // Only a new entry with at least one character is stored; an existing entry is
                    // already in the map, so adding to its set is enough.
                    if ( newRef )  {
                        if ( fInfo.codepoints.size() > 0 )
                            fontResources.put( fRef, fInfo );
                    }
                }
                catch( BadLocationException ex ) {
                    ex.printStackTrace();
                }
            }
            
            curPos = runEnd;
        }
        
        // Build font objects for each font reference and update font usage
        for ( FontRef fRef : fontResources.keySet() ) {
            FontUsage fUsage = fontResources.get( fRef );
            Set<Character> uniqueChars = new HashSet<Character>();
            for ( Integer charCode : fUsage.codepoints )
                uniqueChars.add( (char)charCode.intValue() );
            
            // A FontRef that already carries a PdfFont is not rebuilt. The continue statements
            // stop a handled file or system font from falling into the later kind checks.
            if ( null == fUsage.resource ) {
                if ( fRef.isFileFont() ) {
                    FileFont fontFile = fRef.getFileFont();
                    FontEmbedOptions opts = new FontEmbedOptions();
                    opts.setCharacters( FontFactory.toCharacterString( uniqueChars ));
                    opts.setEncoding( FontEmbedOptions.ENCODING_DEFAULT );
                    // Fonts are embedded single-byte by default. A CID font switches to multi-byte
                    // CID encoding.
                    opts.setSingleByte( true );
                    opts.setVertical( false );
                    if ( fontFile.isCidFont() ) {
                        opts.setSingleByte( false );
                        opts.setCidFont( true );
                    }
                    
                    try {
                        // The subset characters go both into the options and into the final
                        // argument. The system-font call below passes null for that argument.
                        fUsage.resource = fontFactory.createFileFont( fontFile.getFilePath(), fontFile.getFontIndex(), opts, uniqueChars );
                        if ( null == fUsage.resource ) {
                            // Report cause to error messages
                            if ( Logger.isDebugEnabled() )
                                System.out.printf( "ERROR - Creating embedded font for %s\n", fontFile.getFilePath());
                        }
                    }
                    catch( Exception ex ) {
                        ex.printStackTrace();
                    }
                    
                    continue;
                }

                if ( fRef.isSystemFont() ) {
                    FontEmbedOptions opts = new FontEmbedOptions();
                    opts.setCharacters( FontFactory.toCharacterString( uniqueChars ));
                    opts.setEncoding( FontEmbedOptions.ENCODING_DEFAULT );
                    opts.setSingleByte( true );
                    opts.setVertical( false );
                    if ( fRef.isCidFont() ) {
                        opts.setSingleByte( false );
                        opts.setCidFont( true );
                    }
                    
                    try {
                        fUsage.resource = fontFactory.createSystemFont( fRef.getSystemFont(), fRef.getStyleFlags(), opts, null );
                        if ( null == fUsage.resource ) {
                            // Report cause to error messages
                            if ( Logger.isDebugEnabled() )
                                System.out.printf( "ERROR - Creating embedded font for %s\n", fRef.getSystemFont());
                        }
                    }
                    catch( Exception ex ) {
                        ex.printStackTrace();
                    }
                    
                    continue;
                }
                
                if ( fRef.isStandardFont() ) {
                    // Standard fonts are created by their index in FontFactory's table, restricted
                    // to the used characters.
                    int fIndex = FontFactory.getStandardFontIndex( fRef.getStandardFont().getName() );
                    String charSet = FontFactory.toCharacterString( uniqueChars );
                    try {
                        fUsage.resource = fontFactory.createStandardFont( fIndex, charSet );
                    }
                    catch( Exception ex ) {
                        Logger.logException( ex );
                    }
                }
            }
        }
    }
	
	/**
	 * A FontRef's own PDF font wins. Otherwise the map is built on the first call with that call's
	 * factory, and later factories are ignored. The result is null when the FontRef appears in no
	 * run holding non-newline text, or when building its font failed.
	 */
	public PdfFont getFontResource( FontRef fRef, FontFactory fontFactory ) {
	    if ( fRef.hasPdfFont() )
	        return fRef.getPdfFont();
	    
        if ( fontResources == null )
            buildFontResources( fontFactory );
        
        FontUsage fUsage = fontResources.get( fRef );
        if ( fUsage == null )
            return null;
        if ( fUsage.resource == null )
            System.out.printf( "XfaRtDocument.getFontResource() - fRef = '%s', returning NULL\n", fRef.getName() );
        
        return fUsage.resource;
    }
	
	public String getDefaultVAlign() {
		return VALIGN_TOP;
	}
	
	/**
	 * The cast fails if some other type is stored under the key. The input constraints act only
	 * when the stored object is also an XfaContext.
	 */
	public XfaDocumentContext getXfaContext() {
		return (XfaDocumentContext)getProperty( CONTEXT_KEY );
	}
	
	public void setXfaContext( XfaDocumentContext context ) {
		putProperty( CONTEXT_KEY, context );
	}

    public void setFilterEnabled(boolean b) {
        filterEnabled = b;        
    }

    /**
     * Replaces AbstractDocument's default editing entirely. It never uses the FilterBypass. It
     * changes the content directly and creates and fires the document events and undo edits
     * itself, always on the enclosing document.
     */
    private class FontRefFilter extends DocumentFilter {
		private XfaTextDocument document = null;
		
		public FontRefFilter( XfaTextDocument document ) {
			this.document = document;
		}

		@Override
		public void remove(DocumentFilter.FilterBypass fb, int offset, int length ) throws BadLocationException {
			removeText( offset, length );
		}

		@Override
		public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String str, AttributeSet attrs) throws BadLocationException {
			// A replace is a removal followed by an insertion, each with its own events and undo
			// edit.
			removeText( offset, length );
			insertText( offset, str, attrs );
		}

		@Override
		public void insertString(DocumentFilter.FilterBypass fb, int offset, String str, AttributeSet attrs) throws BadLocationException {
			insertText( offset, str, attrs );
		}
		
		/**
		 * Follows AbstractDocument's removal sequence: validate, find the leaf at offset, call
		 * removeUpdate, change the content, call postRemoveUpdate, end the event, fire it. A zero
		 * or negative length does nothing. The upper bound is the end position, one past the last
		 * character.
		 */
		void removeText( int offset, int length ) throws BadLocationException {
			if ( length <= 0) {
				return;
			}
			if ((offset < 0) || ((offset + length) > document.getEndPosition().getOffset())) {
				throw new BadLocationException("Invalid remove", offset + length);
			}
			
			// Generate document change event
			DefaultDocumentEvent chng = new DefaultDocumentEvent(offset, length, DocumentEvent.EventType.REMOVE);
			Element root = document.getDefaultRootElement();
			// The leaf at offset tells whether the removed text is input-method composed text,
			// which gets no undoable edit event.
			while (! root.isLeaf()) {
				int index = root.getElementIndex(offset);
				root = root.getElement(index);
			}
			boolean isComposedTextElement = false;
			AttributeSet attr = root.getAttributes();
			if (attr != null && attr.isDefined(StyleConstants.ComposedTextAttribute)) {
				isComposedTextElement = true;
			}
			
			// Write removal information to the event
			document.removeUpdate( chng );
			UndoableEdit u = document.getContent().remove(offset, length);
			if ( u != null )
				chng.addEdit( u );
			
			document.postRemoveUpdate( chng );
			chng.end();
			document.fireRemoveUpdate( chng );
			if ((u != null) && (!isComposedTextElement)) {
				document.fireUndoableEditUpdate(new UndoableEditEvent(this, chng));
			}
		}
		
		/**
		 * Inserts str at offset as consecutive runs, each tagged with one FontRef. It keeps a
		 * pending run from lastFontPos and, whenever the font must change, writes the pending
		 * characters with the old font through their own insert event. After the loop it writes
		 * the remainder with the active font.
		 */
		private void insertText( int offset, String str, AttributeSet a ) throws BadLocationException {
            AbstractDocument.Content content = document.getContent();
			
			if (str == null || str.length() == 0) {
				return;
			}
			
			// Constrain remaining size if required
			String tmpStr = constrainInsertText( offset, str );
			// Nothing is inserted when the constraints reject or empty the text.
			if (( tmpStr == null ) || ( tmpStr.length() == 0 ))
				return;
			
			// Lookback character codes are taken from the requested text
			String requestedStr = str;
			str = tmpStr;
            
            if ( a == null )
            	a = SimpleAttributeSet.EMPTY;
            // StyleConstants supplies defaults for unset attributes: family "Monospaced", not
            // bold, not italic.
            String family = StyleConstants.getFontFamily(a);
            boolean italic = StyleConstants.isItalic(a);
            boolean bold = StyleConstants.isBold(a);
            FontRef prevFont = (FontRef)a.getAttribute( "FontRef" );
            if (( prevFont == null ) && ( offset > 0 )) {
            	// Use previous char/fontref, if available
            	Element elem = XfaTextDocument.this.getCharacterElement( offset - 1 );
            	if ( elem != null ) {
            		prevFont = (FontRef)elem.getAttributes().getAttribute( "FontRef" );
            	}
            }
            
            // Keep the previous font only if its properties match
            FontRef activeFont = null;
            if ( prevFont != null ) {
            	String fF = prevFont.getFamily();
            	boolean bO = prevFont.isBold();
            	boolean iT = prevFont.isItalic();
            	
            	// The earlier font becomes active only when family and both style flags match.
            	// Otherwise activeFont stays null, so the first character triggers a findFont
            	// lookup. prevFont is still remembered for whitespace and for writing pending
            	// text.
            	if (( family.equals( fF )) && ( bold == bO ) && ( italic == iT )) {
            		activeFont = prevFont;
            	}
            }
			
            int lastFontPos = 0;		// Start position of current text run
            for ( int tP = 0; tP < str.length(); tP++ ) {
            	char charCode = str.charAt( tP );
            	// Only the font choice treats a newline as a space; the inserted text keeps the
            	// newline.
            	if ( charCode == '\n' )
            		charCode = ' ';
            	
            	// Test character against active font
            	if (( activeFont == null ) &&
        			Character.isWhitespace( charCode ) &&
        			(( prevFont != null ) && ( prevFont.getEncoder().canEncode( charCode )))) {
        			// Whitespace the previous font can encode stays in that font
            		activeFont = prevFont;
            	}
            	else if ( activeFont == null ) {
            		// No active font: find font for the current character
    				activeFont = findFont( Collections.singleton(charCode), family, bold, italic );
            	}
            	else if ( !activeFont.getEncoder().canEncode( charCode )) {
            		// Character not included in active font:
            		// find font which can encode current character with some lookback 
            		Set<Character> codes = new HashSet<Character>();
    				// Gathers the pending run plus the current character, then, when the preceding
    				// element uses the active font, that element's trailing non-whitespace
    				// characters. This lets one font cover the whole word. Example: the element
    				// "ab cd" in font A followed by "Ω" gives codes {Ω, c, d} and preChars 2.
    				for ( int i = lastFontPos; i <= tP; i++ )
    					codes.add( requestedStr.charAt( i ));
    				
    				int preChars = 0;
    				int prePos = offset + lastFontPos - 1;
    				if ( prePos >= 0 ) {
    					Element prevElem = XfaTextDocument.this.getCharacterElement( prePos );
    					if ( (FontRef)prevElem.getAttributes().getAttribute( "FontRef" ) == activeFont ) {
            				int preStart = prevElem.getStartOffset();
            				int preEnd = prevElem.getEndOffset();
            				String preStr = XfaTextDocument.this.getText( preStart, (preEnd - preStart) );
    						preChars = preStr.length();
    						for ( int cP2 = preStr.length(); cP2 > 0; cP2-- ) {
    							char preCode = preStr.charAt(cP2-1);
								if ( Character.isWhitespace( preCode )) {
									preChars = preStr.length()-cP2;
									break;
								}
								else
									codes.add( preCode );
    						}
    					}
    				}

    				
    				activeFont = findFont( codes, family, bold, italic );
    				
    				// cLen counts the pending characters plus the looked-back ones. When both are
    				// zero, nothing is written here and the font switch below simply records the
    				// new font.
    				int cLen = tP - lastFontPos + preChars;
    				if ( cLen > 0 ) { 
    					if ( activeFont != null ) {
    						// Write previous chars into current run
        		    		DefaultDocumentEvent chng = new DefaultDocumentEvent((offset+lastFontPos-preChars), (tP-lastFontPos+preChars), DocumentEvent.EventType.INSERT);
        		    		UndoableEdit undo = null;
        		    		if ( tP > lastFontPos ) {
            		    		undo = content.insertString( (offset + lastFontPos), str.substring( lastFontPos, tP ));
            		    		if ( undo != null )
            		    			chng.addEdit( undo );
        		    		}
        		    		
    		    			MutableAttributeSet tmpA = new SimpleAttributeSet();
    		    			tmpA.addAttributes( a );
    		    			tmpA.addAttribute( "FontRef", activeFont );
    		    			
        		    		document.insertUpdate( chng, tmpA );
        		    		
        		    		chng.end();

    		    			document.fireInsertUpdate( chng );
    		    			
    		    			if (( null != undo ) &&
    		    					(( a == null ) ||
    		    					 ( !a.isDefined( StyleConstants.ComposedTextAttribute )))) {
    		    			    document.fireUndoableEditUpdate(new UndoableEditEvent( this, undo ));
    		    			}
        		    		
        		    		// The current character now starts the new run, and prevFont equals
        		    		// activeFont, so the font-change block below does not write again.
        		    		lastFontPos = tP;
        		    		prevFont = activeFont;
    					}
    					else {
    						// No font covers the lookback set, so the font is chosen for the
    						// current character alone. The pending text and the looked-back range
    						// are written with the previous font. activeFont, and so prevFont, may
    						// become null here.
    						activeFont = findFont( Collections.singleton( charCode ), family, bold, italic );
    						
    			    		DefaultDocumentEvent chng = new DefaultDocumentEvent((offset+lastFontPos-preChars), (tP-lastFontPos+preChars), DocumentEvent.EventType.INSERT);
    			    		UndoableEdit undo = null;
    			    		if ( tP > lastFontPos ) {
        			    		undo = content.insertString( (offset + lastFontPos), str.substring( lastFontPos, tP ));
        			    		if ( undo != null )
        			    			chng.addEdit( undo );
    			    		}
    			    		
    		    			MutableAttributeSet tmpA = new SimpleAttributeSet();
    		    			tmpA.addAttributes( a );
    		    			tmpA.addAttribute( "FontRef", prevFont );

    			    		document.insertUpdate( chng, tmpA );

        		    		chng.end();

    		    			document.fireInsertUpdate( chng );
    		    			
    		    			if (( null != undo ) &&
    		    					(( a == null ) ||
    		    					 ( !a.isDefined( StyleConstants.ComposedTextAttribute )))) {
    		    			    document.fireUndoableEditUpdate(new UndoableEditEvent( this, undo ));
    		    			}

    			    		lastFontPos = tP;
    			    		prevFont = activeFont;
    					}
    				}
            	}
            	
            	// Reached after a fresh lookup or a whitespace adoption. The pending text is
            	// written with the old font only when one exists and text is pending. Otherwise
            	// lastFontPos stays put and the pending characters join the next run. Example: the
            	// first char 'a' finds font F while nothing is pending, so only prevFont becomes
            	// F.
            	if ( activeFont != prevFont ) {
            		// Font changed: write the pending text run with the previous font
		    		if (( prevFont != null ) && ( tP > lastFontPos )) {
		    			MutableAttributeSet tmpA = new SimpleAttributeSet();
		    			tmpA.addAttributes( a );
		    			tmpA.addAttribute( "FontRef", (Object)prevFont );
		    			UndoableEdit undo = content.insertString( (offset + lastFontPos), str.substring( lastFontPos, tP ));
		    			DefaultDocumentEvent chng = new DefaultDocumentEvent( (offset + lastFontPos), (tP - lastFontPos), DocumentEvent.EventType.INSERT );
		    			if ( undo != null )
		    				chng.addEdit( undo );
		    			document.insertUpdate( chng, tmpA );
		    			chng.end();
		    			document.fireInsertUpdate( chng );
		    			
    			    	if (( null != undo ) &&
    			    			(( a == null ) ||
    			    			 ( !a.isDefined( StyleConstants.ComposedTextAttribute )))) {
    					    document.fireUndoableEditUpdate(new UndoableEditEvent( this, undo ));
    					}
		    			
		    			lastFontPos = tP;
		    		}
		    		
            		// Track the new active font
            		prevFont = activeFont;
	        	}
            }
            
            // Write residual string to end
            if (( lastFontPos < str.length() ) && ( activeFont != null )) {
	    		MutableAttributeSet tmpA = new SimpleAttributeSet();
	    		tmpA.addAttributes( a );
	    		tmpA.addAttribute( "FontRef", (Object)activeFont );
	    		UndoableEdit undo = content.insertString( (offset + lastFontPos), str.substring( lastFontPos ));
	    		DefaultDocumentEvent chng = new DefaultDocumentEvent( (offset + lastFontPos), (str.length() - lastFontPos), DocumentEvent.EventType.INSERT );
	    		if ( undo !=null )
	    			chng.addEdit( undo );
	    		document.insertUpdate( chng, tmpA );
	    		chng.end();
	    		document.fireInsertUpdate( chng );
			   	if (( null != undo ) &&
			   			(( a == null ) ||
			   			( !a.isDefined( StyleConstants.ComposedTextAttribute )))) {
					document.fireUndoableEditUpdate(new UndoableEditEvent( this, undo ));
				}
            }
            
			return; 
		}
		
		
	}
}

/*
 * Draws vector toolbar glyphs, chosen by an integer type code, on top of a document-page outline.
 * The constructors fix the size, the type and two flags once. getCacheKey turns those settings
 * into a string appended to the inherited key, and paintGlyph renders them onto a Graphics2D,
 * switching to the disabled colour when its enabled flag is false. paintGlyph keeps a list of
 * saved transforms: it saves the caller's transform, scales the path coordinates by 25.6, lets
 * some glyph branches push and pop further transforms, and pops back to the caller's transform
 * before returning. Colours come from inherited fields: baseIconColor for the page and secondary
 * parts, color for the main glyph, and disabledIconColor when not enabled.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

import com.solvalio.pdf.dialogs.ColorUtil;

/**
 * 
 * ToolbarIcon - An icon used by toolbar buttons
 * 
 */
public class ToolbarIcon extends BaseIcon
{
	//Toolbar icon types
	public static final int wordIcon = 0;
	/**
	 * Type codes run from 0 to 33 in declaration order. getCacheKey and paintGlyph compare
	 * iconType against these names, so changing a value changes which glyph and which cache key a
	 * caller gets.
	 */
	public static final int excelIcon = 1;
	public static final int pptIcon = 2;
	public static final int pdfaIcon = 3;
	public static final int pdfxIcon = 4;
	public static final int html5Icon = 5;
	public static final int signIcon = 6;
	public static final int fitActualIcon = 7;
	public static final int fitWidthIcon = 8;
	public static final int fitPageIcon = 9;
	public static final int headFootIcon = 10;
	public static final int insertPagesIcon = 11;
	public static final int newBlankIcon = 12;
	public static final int initViewIcon = 13;
	public static final int templateIcon = 14;
	public static final int resizeIcon = 15;
	public static final int searchIcon = 16;
	public static final int watermarkIcon = 17;
	
	/**
	 * Codes 18 to 21 form a contiguous range that paintGlyph tests with iconType >= actionIcon &&
	 * iconType <= actionManageIcon. Renumbering them, or adding a code that falls between them,
	 * would change which types draw the sparkle cluster.
	 */
	public static final int actionIcon = 18;
	public static final int actionRunIcon = 19;
	public static final int actionNewIcon = 20;
	public static final int actionManageIcon = 21;
	public static final int gearIcon = 22;
	public static final int pdfIcon = 23;
	public static final int highlightFieldsIcon = 24;
	public static final int fontsIcon = 25;
	public static final int javaScriptIcon = 26;
	public static final int detectFieldsIcon = 27;
	public static final int recentIcon = 28;
	public static final int fastWebIcon = 29;
	public static final int docPropsIcon = 30;
	public static final int revertIcon = 31;
	public static final int tagSectionIcon = 32;
	/**
	 * spareIcon has no case in getCacheKey and no branch in paintGlyph. An icon of this type
	 * therefore adds an empty type name to its key and renders only the page outline, the same as
	 * an icon built without a type.
	 */
	public static final int spareIcon = 33;
	
	//Icon settings
	private int iconType = -1;
	/**
	 * iconType starts at -1, meaning no glyph, because the glyph block in paintGlyph needs
	 * iconType > -1. penOnly is set only by the boolean constructor, which also forces signIcon;
	 * when true, paintGlyph skips the page outline.
	 */
	private boolean penOnly = false;
	/**
	 * Read only by the pdfIcon branch of paintGlyph, which adds an arrow when it is true. For
	 * other types it changes the cache key through the Import suffix but not the drawing.
	 */
	private boolean importMode = false;
	
	
	/**
	 * Toolbar icon without a glyph.
	 * @param diameter
	 */
	public ToolbarIcon(int diameter){
		// Leaves iconType at -1, so only the page outline is painted and the type part of the
		// cache key is empty.
		this.size = diameter;
	}
	
	
	/**
	 * Toolbar icon of the given type.
	 * @param diameter
	 */
	public ToolbarIcon(int diameter, int icontype){
		// Any int is accepted. A value matching no constant gets an empty type name in the cache
		// key and paints only the page outline.
		this.size = diameter;
		this.iconType = icontype;
	}
	
	
	/**
	 * Toolbar sign icon, optionally showing only the pen.
	 * @param diameter
	 */
	public ToolbarIcon(int diameter, boolean penOnly){
		// The type is always forced to signIcon here. Passing true removes the page outline,
		// leaving the pen in the page colour and the signature in the glyph colour.
		this.size = diameter;
		this.penOnly = penOnly;
		this.iconType = signIcon;
	}
	
	
	/**
	 * Toolbar icon of the given type, optionally with an import arrow.
	 * @param diameter
	 */
	public ToolbarIcon(int diameter, int type, boolean importDoc){
		// importDoc is stored for every type, but only the pdfIcon branch draws anything for it.
		// For other types it still adds the Import suffix to the cache key.
		this.size = diameter;
		this.iconType = type;
		this.importMode = importDoc;
	}
	
	
	/**
	 * Methods returns a key which is unique to the current icon
	 * 
	 * @return Unique key for icon.
	 */
	@Override
	public String getCacheKey(){
		// Starts empty, so types with no case below (-1, spareIcon or any unlisted value) add
		// nothing between the inherited key and the flag suffixes.
		String key = "";
		// Each listed type maps to its own name, so two icons whose listed types differ always get
		// different keys when the other settings are equal.
		switch(iconType){
			case wordIcon:
				key = "Word";
				break;
			case excelIcon:
				key = "Excel";
				break;
			case pptIcon:
				key = "PPT";
				break;
			case pdfaIcon:
				key = "PDFA";
				break;
			case pdfxIcon:
				key = "PDFX";
				break;
			case html5Icon:
				key = "HTML5";
				break;
			case signIcon:
				key = "Sign";
				break;
			case fitActualIcon:
				key = "FitActual";
				break;
			case fitWidthIcon:
				key = "FitWidth";
				break;
			case fitPageIcon:
				key = "FitPage";
				break;
			case headFootIcon:
				key = "HeadFoot";
				break;
			case insertPagesIcon:
				key = "InsertPgs";
				break;
			case newBlankIcon:
				key = "NewBlank";
				break;
			case initViewIcon:
				key = "InitView";
				break;
			case templateIcon:
				key = "Template";
				break;
			case resizeIcon:
				key = "Resize";
				break;
			case searchIcon:
				key = "Search";
				break;
			case watermarkIcon:
				key = "Watermark";
				break;
			case actionIcon:
				key = "Action";
				break;
			case actionRunIcon:
				key = "ActionRun";
				break;
			case actionNewIcon:
				key = "ActionNew";
				break;
			case actionManageIcon:
				key = "ActionManage";
				break;
			case gearIcon:
				key = "Gear";
				break;
			case pdfIcon:
				key = "PDF";
				break;
			case highlightFieldsIcon:
				key = "HighlightFields";
				break;
			case fontsIcon:
				key = "Fonts";
				break;
			case javaScriptIcon:
				key = "JavaScript";
				break;
			case detectFieldsIcon:
				key = "DetectFields";
				break;
			case recentIcon:
				key = "Recent";
				break;
			case fastWebIcon:
				key = "FastWeb";
				break;
			case docPropsIcon:
				key = "DocProps";
				break;
			case revertIcon:
				key = "Revert";
				break;
			case tagSectionIcon:
				key = "TagSection";
				break;
		}
		
		// Worked example: new ToolbarIcon(d, true) gives the inherited key followed by
		// SignPenOnly, and new ToolbarIcon(d, pdfIcon, true) gives the inherited key followed by
		// PDFImport. The suffixes keep icons of equal type but different flags from sharing one
		// cache entry.
		return super.getCacheKey() + key + (penOnly ? "PenOnly" : "") + (importMode ? "Import" : ""); 
	}	
	
	/**
	 * Paint the icon
	 */
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		// Saved transforms are pushed onto and popped from the front of this list. Every branch
		// below leaves the list holding only the caller's transform when it ends, which is what
		// lets the last line of the method restore it with one pop.
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		// Saved before any scaling, so the final pop gives the caller back exactly the transform
		// it passed in.
		transformStack.push(g2d.getTransform());
		// Scales the path coordinates, which lie roughly between 0 and 40, by 25.6, so a 40-unit
		// square becomes 1024 units; for example the page's bottom edge at y = 38 lands at 972.8.
		// Stroke widths set later are in these unscaled units too, so a BasicStroke(5) becomes 128
		// units wide.
		g2d.transform(new AffineTransform(25.6f,0.0f,0.0f,25.6f,0.0f,0.0f));

		// Paint background page of icon
		GeneralPath s = new GeneralPath();
		// Skipped when penOnly is true. Only the sign constructor can set that flag, so this hides
		// the page only for the pen-only sign icon.
		if (!penOnly) {
			// Outer edge of a page with its top-right corner cut off: bottom edge, rounded
			// bottom-left and top-left corners, the diagonal cut from (21.13, 2) to (33.69,
			// 14.28), then down the right side at x ≈ 33.96.
			s.moveTo(31, 38);
			s.lineTo(9, 38);
			s.curveTo(7.35, 38, 6, 36.65, 6, 35);
			s.lineTo(6, 5);
			s.curveTo(6, 3.35, 7.35, 2, 9, 2);
			s.lineTo(20.99, 2);
			s.curveTo(20.99, 2, 21.08, 2, 21.13, 2);
			s.lineTo(33.69, 14.28);
			s.curveTo(33.81, 14.41, 33.9, 14.56, 33.96, 14.72);
			s.lineTo(33.96, 34.96);
			s.curveTo(33.96, 36.61, 32.61, 38, 31, 38);
			s.closePath();
			// Inner edge of the page outline, stepping around the folded corner along y = 16 and x
			// = 20. It sits about 2 units inside the outer edge (left edge 6 against 8, bottom 38
			// against 36), which sets the outline's thickness.
			s.moveTo(9, 4);
			s.curveTo(8.45, 4, 8, 4.45, 8, 5);
			s.lineTo(8, 35);
			s.curveTo(8, 35.55, 8.45, 36, 9, 36);
			s.lineTo(31, 36);
			s.curveTo(31.55, 36, 32, 35.55, 32, 35);
			s.lineTo(32, 16);
			s.lineTo(23, 16);
			s.curveTo(21.35, 16, 20, 14.65, 20, 13);
			s.lineTo(20, 4);
			s.lineTo(9, 4);
			s.closePath();
			// Triangle for the folded corner. Its hypotenuse from (22, 5.41) to (30.59, 14) runs
			// at 45 degrees, 8.59 units in each direction.
			s.moveTo(22, 5.41);
			s.lineTo(22, 13);
			s.curveTo(22, 13.55, 22.45, 14, 23, 14);
			s.lineTo(30.59, 14);
			s.lineTo(22, 5.41);
			s.closePath();
	
			// The three subpaths are filled in one call, before any glyph, so glyph parts and the
			// background-coloured halos drawn later paint over the page.
			g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
			g2d.fill(s);
		}

		// Glyph block, skipped for -1. The paint defaults to color here, so branches that never
		// call setPaint (such as word, excel or fitWidth) fill in the glyph colour. The fresh path
		// discards the page shape so it is not filled again.
		if (iconType > -1){
			g2d.setPaint(enabled ? color : disabledIconColor);
			s = new GeneralPath();
			
			if (iconType == wordIcon){
				//Paint Word Letters
				s.moveTo(27.64, 20);
				// The W is a single closed zig-zag outline spanning x 12.36 to 27.64 and y 20 to
				// 31, filled in the colour set above the branches.
				s.lineTo(27.6, 20.15);
				s.lineTo(24.98, 31);
				s.lineTo(21.9, 31);
				s.lineTo(21.88, 30.91);
				s.lineTo(20.01, 22.78);
				s.lineTo(18.18, 31);
				s.lineTo(15.11, 31);
				s.lineTo(15.09, 30.91);
				s.lineTo(12.36, 20);
				s.lineTo(14.73, 20);
				s.lineTo(14.75, 20.09);
				s.lineTo(16.65, 28.48);
				s.lineTo(18.48, 20);
				s.lineTo(21.52, 20);
				s.lineTo(23.38, 28.55);
				s.lineTo(25.27, 20);
				s.lineTo(27.64, 20);
				s.closePath();
	
				g2d.fill(s);
			}else if (iconType == excelIcon){
				//Paint Excel Letters
				s.moveTo(25.47, 31);
				s.lineTo(22.65, 31);
				s.lineTo(19.94, 27.22);
				s.lineTo(17.34, 31);
				s.lineTo(14.53, 31);
				s.lineTo(18.53, 25.32);
				s.lineTo(14.7, 20);
				s.lineTo(17.51, 20);
				s.lineTo(20, 23.69);
				s.lineTo(22.46, 20);
				s.lineTo(25.28, 20);
				s.lineTo(21.39, 25.41);
				s.lineTo(25.47, 31);
				s.closePath();
				
				g2d.fill(s);
			}else if (iconType == pptIcon){
				//Paint PPT Letters
				s.moveTo(20.56, 20);
				// The P's outer outline runs left, down, right and up, while the counter subpath
				// runs the other way round. Under the path's default non-zero winding rule the
				// counter is therefore left unfilled.
				s.lineTo(15.75, 20);
				s.lineTo(15.75, 31.71);
				s.lineTo(17.76, 31.71);
				s.lineTo(17.76, 27.41);
				s.lineTo(20.56, 27.41);
				s.curveTo(22.97, 27.41, 24.24, 25.539999, 24.24, 23.7);
				s.curveTo(24.24, 21.860003, 22.97, 20, 20.56, 20);
				s.closePath();
				s.moveTo(20.24, 25.62);
				s.lineTo(17.76, 25.62);
				s.lineTo(17.76, 21.79);
				s.lineTo(20.24, 21.79);
				s.curveTo(21.39, 21.79, 22.15, 22.53, 22.17, 23.69);
				s.curveTo(22.15, 24.900002, 21.42, 25.62, 20.24, 25.62);
				s.closePath();
	
				g2d.fill(s);
			}else if (iconType == pdfaIcon){
				//Paint PDFA Letters
				s.moveTo(18.06, 19);
				// The first subpath is a slanted bar identical to the one in the pdfxIcon branch.
				// The next two form a letter A whose inner triangle winds opposite to its outer
				// edge, so the fill leaves it open.
				s.lineTo(12.2, 30);
				s.lineTo(9.94, 30);
				s.lineTo(15.8, 19);
				s.lineTo(18.06, 19);
				s.closePath();
				s.moveTo(28.66, 30);
				s.lineTo(26.5, 30);
				s.lineTo(25.25, 27);
				s.lineTo(20.75, 27);
				s.lineTo(19.5, 30);
				s.lineTo(17.34, 30);
				s.lineTo(21.92, 19);
				s.lineTo(24.08, 19);
				s.lineTo(28.66, 30);
				s.closePath();
				s.moveTo(24.42, 25);
				s.lineTo(23, 21.6);
				s.lineTo(21.58, 25);
				s.lineTo(24.42, 25);
				s.closePath();
	
				g2d.fill(s);
			}else if (iconType == pdfxIcon){
				//Paint PDFX Letters
				s.moveTo(18.06, 19);
				// Same slanted bar as the PDF/A glyph, then an X outlined as one twelve-point
				// polygon whose arms cross at about (25.1, 24.5).
				s.lineTo(12.2, 30);
				s.lineTo(9.94, 30);
				s.lineTo(15.8, 19);
				s.lineTo(18.06, 19);
				s.closePath();
				s.moveTo(30.59, 19);
				s.lineTo(28.06, 19);
				s.lineTo(25.099998, 22.86);
				s.lineTo(22.13, 19);
				s.lineTo(19.599998, 19);
				s.lineTo(23.829998, 24.5);
				s.lineTo(19.599998, 30);
				s.lineTo(22.13, 30);
				s.lineTo(25.099998, 26.14);
				s.lineTo(28.059998, 30);
				s.lineTo(30.589998, 30);
				s.lineTo(26.359999, 24.5);
				s.lineTo(30.589998, 19);
				s.closePath();
	
				g2d.fill(s);
			}else if (iconType == html5Icon){
				//Paint HTML5 Chevrons
				s.moveTo(23.795, 21);
				// The slash is 2.26 units wide at both ends (21.535 to 23.795 at the top, 16.205
				// to 18.465 at the bottom), the same width as the slash in the PDF/A and PDF/X
				// glyphs (15.8 to 18.06).
				s.lineTo(18.465, 31);
				s.lineTo(16.205, 31);
				s.lineTo(21.535, 21);
				s.closePath();
				
				//move to right...
				s.moveTo(30.71, 26.71);
				// Right chevron with a rounded tip near x = 31. The left chevron below mirrors it
				// about x ≈ 20: its inner corner at 11.42 pairs with this one's at 28.59.
				s.curveTo(31.1, 26.32, 31.1, 25.69, 30.71, 25.3);
				s.lineTo(26.71, 21.3);
				s.lineTo(25.3, 22.71);
				s.lineTo(28.59, 26);
				s.lineTo(25.3, 29.3);
				s.lineTo(26.71, 30.7);
				s.lineTo(30.71, 26.7);
				s.closePath();
				
				//move to left...
				s.moveTo(14.71, 29.3);
				// Left chevron, tip rounded near x = 9, drawn in the same path so one fill paints
				// the slash and both chevrons.
				s.lineTo(11.42, 26);
				s.lineTo(14.71, 22.71);
				s.lineTo(13.3, 21.3);
				s.lineTo(9.3, 25.3);
				s.curveTo(8.91, 25.69, 8.91, 26.32, 9.3, 26.71);
				s.lineTo(13.3, 30.7);
				s.lineTo(14.71, 29.3);
				s.closePath();
				
				g2d.fill(s);
			}else if (iconType == signIcon){
				//Paint Signing Pen
				g2d.setPaint(ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
				g2d.fill(new Rectangle2D.Double(31, 18, 4, 9));
				
				// Pen body running diagonally from (38, 18.39) at the upper right to its nib near
				// (24.3, 30.7). It is filled in the page colour, not the glyph colour.
				s.moveTo(38, 18.39);
				s.lineTo(25.7, 30.7);
				s.lineTo(24.3, 30.68);
				s.lineTo(24.28, 29.3);
				s.lineTo(30.09, 23.5);
				s.lineTo(32.02, 21.55);
				s.lineTo(36.59, 16.98);
				s.closePath();
				
				g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
				g2d.fill(s);
				
				// A fresh path, so the fill below covers only the signature stroke in the glyph
				// colour.
				g2d.setPaint(enabled ? color : disabledIconColor);
				s = new GeneralPath();
				// Signature line: the first subpath is a looped stroke whose right end meets the
				// pen nib at (24.29, 30.68), and the second subpath outlines the inside of the
				// loop near (19.2, 28).
				s.moveTo(21.03, 31.18);
				s.curveTo(20.7, 31.18, 20.39, 31.16, 20.1, 31.1);
				s.curveTo(20.87, 30.46, 21.49, 29.75, 21.88, 28.99);
				s.curveTo(22.5, 27.79, 22.48, 26.3, 21.84, 25.29);
				s.curveTo(21.38, 24.57, 20.66, 24.19, 19.81, 24.19);
				s.curveTo(18.05, 24.19, 16.59, 25.49, 16.06, 27.59);
				s.curveTo(15.75, 28.77, 15.96, 29.99, 16.62, 30.96);
				s.curveTo(16.17, 31.11, 15.75, 31.17, 15.36, 31.17);
				s.curveTo(13.5, 31.17, 12.65, 30.47, 12.65, 28.96);
				s.curveTo(12.65, 28.48, 12.22, 28.07, 11.7, 28.07);
				s.curveTo(11.18, 28.07, 10.75, 28.48, 10.75, 28.96);
				s.curveTo(10.75, 31.48, 12.47, 32.98, 15.35, 32.98);
				s.curveTo(16.22, 32.98, 17.21, 32.75, 18.16, 32.32);
				s.curveTo(18.97, 32.75, 19.94, 32.98, 21.02, 32.98);
				s.curveTo(22.2, 32.98, 23.3, 32.83, 24.29, 32.61);
				s.lineTo(24.29, 30.68);
				s.curveTo(23.19, 30.97, 22.08, 31.16, 21.02, 31.16);
				s.closePath();
				s.moveTo(18.32, 30.14);
				s.curveTo(17.86, 29.56, 17.68, 28.81, 17.89, 28.05);
				s.curveTo(18.22, 26.79, 18.95, 26, 19.81, 26);
				s.curveTo(19.96, 26, 20.12, 26.12, 20.24, 26.29);
				s.curveTo(20.49, 26.68, 20.57, 27.43, 20.18, 28.19);
				s.curveTo(19.83, 28.89, 19.15, 29.58, 18.32, 30.14);
				s.closePath();
				
				g2d.fill(s);
			}else if (iconType == fitActualIcon){
				//Paint Fit Actual
				s.moveTo(13.01, 23.75);
				// Two identical numeral shapes 14 units apart (x 13.01 to 15 and x 27.01 to 29),
				// with two 2 by 2 squares stacked at x 19 to 21 between them, all in one path.
				s.curveTo(12.43, 24.46, 11.04, 24.51, 10.6, 24.48);
				s.lineTo(10.6, 22.65);
				s.curveTo(12.88, 22.6, 13.320001, 20.71, 13.320001, 20.71);
				s.lineTo(15.000001, 20.71);
				s.lineTo(15.000001, 32);
				s.lineTo(13.010001, 32);
				s.lineTo(13.010001, 23.75);
				s.closePath();
				
				//Move to Right Side...
				s.moveTo(27.01, 23.75);
				s.curveTo(26.43, 24.46, 25.04, 24.51, 24.6, 24.48);
				s.lineTo(24.6, 22.65);
				s.curveTo(26.880001, 22.6, 27.32, 20.71, 27.32, 20.71);
				s.lineTo(29, 20.71);
				s.lineTo(29, 32);
				s.lineTo(27.01, 32);
				s.lineTo(27.01, 23.75);
				s.closePath();
				
				s.moveTo(21, 23);
				s.lineTo(19, 23);
				s.lineTo(19, 25);
				s.lineTo(21, 25);
				s.lineTo(21, 23);
				s.closePath();
				
				s.moveTo(21, 28);
				s.lineTo(19, 28);
				s.lineTo(19, 30);
				s.lineTo(21, 30);
				s.lineTo(21, 28);
				s.closePath();
				
				g2d.fill(s);
			}else if (iconType == fitWidthIcon || iconType == fitPageIcon){
				if (iconType == fitPageIcon){
					//Paint Fit Page vertical arrows
					s.moveTo(24.71, 17.29);
					// Up arrow with its tip near (20, 13). It overlaps the page's inner edge along
					// y = 16, which the halo below clears.
					s.lineTo(23.289999, 18.71);
					s.lineTo(21, 16.41);
					s.lineTo(21, 22);
					s.lineTo(19, 22);
					s.lineTo(19, 16.41);
					s.lineTo(16.71, 18.71);
					s.lineTo(15.289999, 17.29);
					s.lineTo(19.289999, 13.29);
					s.curveTo(19.679998, 12.9, 20.32, 12.9, 20.71, 13.29);
					s.lineTo(24.71, 17.29);
					s.closePath();
					
					// Knockout halo: the path is first stroked in the background colour (white if
					// ColorUtil.colorsMatch says the background is black), then filled in the
					// glyph colour. A 4-unit stroke is centred on the outline, so it clears 2
					// units beyond the edge, 51.2 after the 25.6 scale. The same pattern recurs
					// below with widths 5, 6 and 7.
					g2d.setPaint(ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
					g2d.setStroke(new BasicStroke(4));
					g2d.draw(s);
		
					// The paint must be switched back after the halo; otherwise the fill would use
					// the background colour and the arrow would vanish.
					g2d.setPaint(enabled ? color : disabledIconColor);
					g2d.fill(s);
		
					// Down arrow, mirroring the up arrow about y = 24 (tips at 13 and 35, shaft
					// ends at 22 and 26). It is filled without a halo.
					s = new GeneralPath();
					s.moveTo(24.71, 30.71);
					s.lineTo(20.71, 34.71);
					s.curveTo(20.509998, 34.899998, 20.259998, 35, 20, 35);
					s.curveTo(19.740002, 35, 19.49, 34.9, 19.29, 34.71);
					s.lineTo(15.290001, 30.71);
					s.lineTo(16.710001, 29.289999);
					s.lineTo(19, 31.589998);
					s.lineTo(19, 25.999998);
					s.lineTo(21, 25.999998);
					s.lineTo(21, 31.589998);
					s.lineTo(23.29, 29.289999);
					s.lineTo(24.710001, 30.71);
					s.closePath();
		
					g2d.fill(s);
				}
				
				//Paint horizontal arrows (Fit Width and Fit Page)
				s = new GeneralPath();
				// Left and right arrows as separate paths, with shaft ends at x 18 and 22 around
				// the centre x = 20 and tips near x 9 and 31. For fitPage they use the glyph
				// colour restored after the up arrow's halo; for fitWidth they use the colour set
				// before the branches. The stroke set for the halo has no effect on fills.
				s.moveTo(18, 25);
				s.lineTo(12.41, 25);
				s.lineTo(14.71, 27.29);
				s.lineTo(13.29, 28.710001);
				s.lineTo(9.29, 24.710001);
				s.curveTo(8.9, 24.320002, 8.9, 23.68, 9.29, 23.29);
				s.lineTo(13.29, 19.29);
				s.lineTo(14.71, 20.710001);
				s.lineTo(12.41, 23);
				s.lineTo(18, 23);
				s.lineTo(18, 25);
				s.closePath();
				
				g2d.fill(s);
				
				s = new GeneralPath();
				s.moveTo(30.71, 24.71);
				s.lineTo(26.71, 28.71);
				s.lineTo(25.289999, 27.289999);
				s.lineTo(27.589998, 25);
				s.lineTo(21.999998, 25);
				s.lineTo(21.999998, 23);
				s.lineTo(27.589998, 23);
				s.lineTo(25.289999, 20.71);
				s.lineTo(26.71, 19.289999);
				s.lineTo(30.71, 23.289999);
				s.curveTo(31.099998, 23.679998, 31.099998, 24.32, 30.71, 24.71);
				s.closePath();
				
				g2d.fill(s);
			}else if (iconType == headFootIcon){
				//Paint HeadFoot
				s.moveTo(29, 34);
				// Footer bar across x 10 to 30 at y 29 to 34. The header block in the second
				// subpath is only 8 units wide (x 10 to 18, y 6 to 11), so it stays left of the
				// folded corner, which begins at x = 20.
				s.lineTo(11, 34);
				s.curveTo(10.45, 34, 10, 33.55, 10, 33);
				s.lineTo(10, 30);
				s.curveTo(10, 29.45, 10.45, 29, 11, 29);
				s.lineTo(29, 29);
				s.curveTo(29.55, 29, 30, 29.45, 30, 30);
				s.lineTo(30, 33);
				s.curveTo(30, 33.55, 29.55, 34, 29, 34);
				s.closePath();
				s.moveTo(18, 10);
				s.lineTo(18, 7);
				s.curveTo(18, 6.45, 17.55, 6, 17, 6);
				s.lineTo(11, 6);
				s.curveTo(10.45, 6, 10, 6.45, 10, 7);
				s.lineTo(10, 10);
				s.curveTo(10, 10.55, 10.45, 11, 11, 11);
				s.lineTo(17, 11);
				s.curveTo(17.55, 11, 18, 10.55, 18, 10);
				s.closePath();
				
				g2d.fill(s);
			}else if (iconType == insertPagesIcon){
				//Paint Insert Pages
				g2d.setPaint(ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
				// Clears a 4 by 10 block over the page's right edge (x 31 to 35, y 21 to 31) so
				// the arrow's shaft, starting at x = 34 just outside the outer edge at 33.96, is
				// not crossed by the outline.
				g2d.fill(new Rectangle2D.Double(31,21,4,10));
				
				// Left-pointing arrow with its tip near (18, 26) and a 12.59-unit shaft from x =
				// 34 to 21.41. The paint switches to the glyph colour only after the halo block
				// has been filled.
				s.moveTo(34, 27);
				s.lineTo(21.41, 27);
				s.lineTo(23.71, 29.29);
				s.lineTo(22.289999, 30.710001);
				s.lineTo(18.289999, 26.710001);
				s.curveTo(17.9, 26.320002, 17.9, 25.68, 18.289999, 25.29);
				s.lineTo(22.289999, 21.29);
				s.lineTo(23.71, 22.710001);
				s.lineTo(21.41, 25);
				s.lineTo(34, 25);
				s.lineTo(34, 27);
				
				g2d.setPaint(enabled ? color : disabledIconColor);
				s.closePath();
				g2d.fill(s);
			}else if (iconType == newBlankIcon){
				//Paint New Blank Page
				s.moveTo(20, 33);
				// Plus sign 14 units across, with arms reaching x 13 to 27 and y 19 to 33 and
				// crossing at (20, 26). Each arm end is rounded by two curves.
				s.curveTo(19.45, 33, 19, 32.55, 19, 32);
				s.lineTo(19, 27);
				s.lineTo(14, 27);
				s.curveTo(13.45, 27, 13, 26.55, 13, 26);
				s.curveTo(13, 25.45, 13.45, 25, 14, 25);
				s.lineTo(19, 25);
				s.lineTo(19, 20);
				s.curveTo(19, 19.45, 19.45, 19, 20, 19);
				s.curveTo(20.55, 19, 21, 19.45, 21, 20);
				s.lineTo(21, 25);
				s.lineTo(26, 25);
				s.curveTo(26.55, 25, 27, 25.45, 27, 26);
				s.curveTo(27, 26.55, 26.55, 27, 26, 27);
				s.lineTo(21, 27);
				s.lineTo(21, 32);
				s.curveTo(21, 32.55, 20.55, 33, 20, 33);
				s.closePath();
				
				g2d.fill(s);
			}else if (iconType == initViewIcon){
				//Paint InitView
				s.moveTo(20, 32);
				// Eye: the first two subpaths are the outer and inner edges of the lid outline.
				// The last two form a ring round the pupil, centred at (20, 25.39), with an outer
				// radius of about 3.57 and an inner radius of about 1.57.
				s.curveTo(15.73, 32, 11.66, 27.69, 10.52, 26.369999);
				s.curveTo(10.030001, 25.8, 10.030001, 24.98, 10.52, 24.41);
				s.curveTo(11.67, 23.09, 15.74, 18.779999, 20, 18.779999);
				s.curveTo(24.26, 18.779999, 28.34, 23.089998, 29.48, 24.41);
				s.curveTo(29.97, 24.98, 29.97, 25.8, 29.48, 26.369999);
				s.curveTo(28.33, 27.689999, 24.26, 32, 20, 32);
				s.closePath();
				s.moveTo(12.32, 25.39);
				s.curveTo(14.389999, 27.68, 17.41, 30, 20, 30);
				s.curveTo(22.59, 30, 25.61, 27.68, 27.68, 25.39);
				s.curveTo(25.61, 23.099998, 22.59, 20.779999, 20, 20.779999);
				s.curveTo(17.41, 20.779999, 14.389999, 23.099998, 12.32, 25.39);
				s.closePath();
				s.moveTo(27.97, 25.72);
				s.curveTo(27.97, 25.72, 27.97, 25.72, 27.97, 25.72);
				s.lineTo(27.97, 25.72);
				s.curveTo(27.97, 25.72, 27.97, 25.72, 27.97, 25.72);
				s.closePath();
				s.moveTo(20, 28.96);
				s.curveTo(18.03, 28.96, 16.43, 27.359999, 16.43, 25.39);
				s.curveTo(16.43, 23.42, 18.03, 21.82, 20, 21.82);
				s.curveTo(21.97, 21.82, 23.57, 23.42, 23.57, 25.39);
				s.curveTo(23.57, 27.359999, 21.97, 28.96, 20, 28.96);
				s.closePath();
				s.moveTo(20, 23.82);
				s.curveTo(19.13, 23.82, 18.43, 24.529999, 18.43, 25.39);
				s.curveTo(18.43, 26.25, 19.14, 26.96, 20, 26.96);
				s.curveTo(20.86, 26.96, 21.57, 26.25, 21.57, 25.39);
				s.curveTo(21.57, 24.529999, 20.86, 23.82, 20, 23.82);
				s.closePath();
	
				g2d.fill(s);
			}else if (iconType == templateIcon){
				//Paint Template
				s.moveTo(24.71, 30.71);
				// Two chevrons pointing away from each other, tips near x 29 and x 11, both
				// centred on y ≈ 26. Unlike the HTML5 glyph there is no slash between them.
				s.lineTo(23.3, 29.3);
				s.lineTo(26.59, 26.01);
				s.lineTo(23.3, 22.72);
				s.lineTo(24.71, 21.31);
				s.lineTo(28.71, 25.31);
				s.curveTo(29.1, 25.7, 29.1, 26.33, 28.71, 26.72);
				s.lineTo(24.71, 30.72);
				s.closePath();
				
				s.moveTo(15.29, 30.71);
				s.lineTo(11.29, 26.71);
				s.curveTo(10.9, 26.32, 10.9, 25.69, 11.29, 25.3);
				s.lineTo(15.29, 21.3);
				s.lineTo(16.7, 22.71);
				s.lineTo(13.41, 26);
				s.lineTo(16.7, 29.29);
				s.lineTo(15.29, 30.7);
				s.closePath();
				
				
				g2d.fill(s);
			}else if (iconType == resizeIcon){
				//Paint Resize Icon
				s.moveTo(16.66, 34);
				// One closed outline makes a diagonal double-headed arrow: corner brackets at (10,
				// 34) and (24.73, 19.27) joined by a 2-unit-wide shaft.
				s.lineTo(11, 34);
				s.curveTo(10.45, 34, 10, 33.55, 10, 33);
				s.lineTo(10, 27.34);
				s.lineTo(12, 27.34);
				s.lineTo(12, 30.58);
				s.lineTo(21.31, 21.27);
				s.lineTo(18.07, 21.27);
				s.lineTo(18.07, 19.27);
				s.lineTo(23.73, 19.27);
				s.curveTo(24.28, 19.27, 24.73, 19.72, 24.73, 20.27);
				s.lineTo(24.73, 25.93);
				s.lineTo(22.73, 25.93);
				s.lineTo(22.73, 22.69);
				s.lineTo(13.42, 32);
				s.lineTo(16.66, 32);
				s.lineTo(16.66, 34);
				s.closePath();
				
				g2d.fill(s);
			}else if (iconType == searchIcon){
		        //Search Lense
				s.moveTo(32.9, 35.49);
				// Lens rim and handle: the rim is a circle of radius 7 centred at (23, 27), and
				// the handle ends in a rounded cap near (32.9, 36.9), past the page's lower-right
				// edge.
				s.lineTo(28.6, 31.19);
				s.curveTo(29.51, 29.99, 30, 28.53, 30, 27);
				s.curveTo(30, 25.13, 29.27, 23.37, 27.95, 22.05);
				s.curveTo(26.63, 20.73, 24.87, 20, 23, 20);
				s.curveTo(21.13, 20, 19.37, 20.73, 18.05, 22.05);
				s.curveTo(16.73, 23.37, 16, 25.13, 16, 27);
				s.curveTo(16, 28.87, 16.73, 30.63, 18.05, 31.95);
				s.curveTo(19.37, 33.27, 21.13, 34, 23, 34);
				s.curveTo(24.53, 34, 25.99, 33.51, 27.19, 32.6);
				s.lineTo(31.49, 36.9);
				s.curveTo(31.68, 37.09, 31.94, 37.19, 32.19, 37.19);
				s.curveTo(32.44, 37.19, 32.7, 37.09, 32.9, 36.9);
				s.curveTo(33.29, 36.51, 33.29, 35.88, 32.9, 35.49);
				s.closePath();
				
				// Inner circle of radius 5, leaving a 2-unit rim. This subpath is still open
				// during the halo stroke and is closed only just before the fill.
				s.moveTo(19.46, 30.54);
				s.curveTo(18.52, 29.59, 18, 28.33, 18, 27);
				s.curveTo(18, 25.67, 18.52, 24.41, 19.46, 23.46);
				s.curveTo(20.41, 22.52, 21.66, 22, 23, 22);
				s.curveTo(24.34, 22, 25.59, 22.52, 26.54, 23.46);
				s.curveTo(27.48, 24.41, 28, 25.67, 28, 27);
				s.curveTo(28, 28.33, 27.48, 29.59, 26.54, 30.54);
				s.curveTo(25.59, 31.48, 24.34, 32, 23, 32);
				s.curveTo(21.66, 32, 20.41, 31.48, 19.46, 30.54);
				
				// A 5-unit halo clears 2.5 units (64 after scaling) around the lens, separating
				// the handle from the page edge it crosses.
				g2d.setPaint(ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
				g2d.setStroke(new BasicStroke(5));
				g2d.draw(s);
				
				g2d.setPaint(enabled ? color : disabledIconColor);
				s.closePath();
				g2d.fill(s);
			}else if (iconType == watermarkIcon){
				//Watermark
				s.moveTo(21, 31);
				// Six parallel strokes at 45 degrees, each 2 units thick with rounded ends. They
				// differ in length: the first spans 7 units in x, the next two 10, then 8, 6 and
				// 6.
				s.curveTo(20.74, 31, 20.49, 30.9, 20.29, 30.71);
				s.curveTo(19.9, 30.32, 19.9, 29.69, 20.29, 29.3);
				s.lineTo(27.29, 22.3);
				s.curveTo(27.68, 21.91, 28.31, 21.91, 28.7, 22.3);
				s.curveTo(29.09, 22.69, 29.09, 23.32, 28.7, 23.71);
				s.lineTo(21.7, 30.71);
				s.curveTo(21.5, 30.91, 21.25, 31, 20.99, 31);
				s.closePath();
				
				s.moveTo(17, 31);
				s.curveTo(16.74, 31, 16.49, 30.9, 16.29, 30.71);
				s.curveTo(15.9, 30.32, 15.9, 29.69, 16.29, 29.3);
				s.lineTo(26.29, 19.3);
				s.curveTo(26.68, 18.91, 27.31, 18.91, 27.7, 19.3);
				s.curveTo(28.09, 19.69, 28.09, 20.32, 27.7, 20.71);
				s.lineTo(17.7, 30.71);
				s.curveTo(17.5, 30.91, 17.25, 31, 16.99, 31);
				s.closePath();
				
				s.moveTo(14, 30);
				s.curveTo(13.74, 30, 13.49, 29.9, 13.29, 29.71);
				s.curveTo(12.9, 29.32, 12.9, 28.69, 13.29, 28.3);
				s.lineTo(23.29, 18.3);
				s.curveTo(23.68, 17.91, 24.31, 17.91, 24.7, 18.3);
				s.curveTo(25.09, 18.69, 25.09, 19.32, 24.7, 19.71);
				s.lineTo(14.7, 29.71);
				s.curveTo(14.5, 29.91, 14.25, 30, 13.99, 30);
				s.closePath();
				
				s.moveTo(13, 27);
				s.curveTo(12.74, 27, 12.49, 26.9, 12.29, 26.71);
				s.curveTo(11.9, 26.32, 11.9, 25.69, 12.29, 25.3);
				s.lineTo(20.29, 17.3);
				s.curveTo(20.68, 16.91, 21.31, 16.91, 21.7, 17.3);
				s.curveTo(22.09, 17.69, 22.09, 18.32, 21.7, 18.71);
				s.lineTo(13.7, 26.71);
				s.curveTo(13.5, 26.91, 13.25, 27, 12.99, 27);
				s.closePath();
				
				s.moveTo(12, 24);
				s.curveTo(11.74, 24, 11.49, 23.9, 11.29, 23.71);
				s.curveTo(10.9, 23.32, 10.9, 22.69, 11.29, 22.3);
				s.lineTo(17.29, 16.3);
				s.curveTo(17.68, 15.91, 18.31, 15.91, 18.7, 16.3);
				s.curveTo(19.09, 16.69, 19.09, 17.32, 18.7, 17.71);
				s.lineTo(12.7, 23.71);
				s.curveTo(12.5, 23.91, 12.25, 24, 11.99, 24);
				s.closePath();
				
				s.moveTo(11, 21);
				s.curveTo(10.74, 21, 10.49, 20.9, 10.29, 20.71);
				s.curveTo(9.9, 20.32, 9.9, 19.69, 10.29, 19.3);
				s.lineTo(16.29, 13.3);
				s.curveTo(16.68, 12.91, 17.31, 12.91, 17.7, 13.3);
				s.curveTo(18.09, 13.69, 18.09, 14.32, 17.7, 14.71);
				s.lineTo(11.7, 20.71);
				s.curveTo(11.5, 20.91, 11.25, 21, 10.99, 21);
				s.closePath();
				
				g2d.fill(s);
			}else if (iconType >= actionIcon && iconType <= actionManageIcon){ 
				//Paint Action sparkles (mirrored)
				transformStack.push(g2d.getTransform());
				g2d.transform(new AffineTransform(-1.0f,0.0f,0.0f,1.0f,50.924343f,-4.389094f));
				transformStack.push(g2d.getTransform());
				g2d.transform(new AffineTransform(-1.0f,0.0f,0.0f,1.0f,39.944344f,1.2890937f));
				//Lower sparkle
				s.moveTo(7.16, 31.84);
				// Sparkles are started with moveTo and not all are closed. Graphics2D.fill treats
				// each open subpath as closed, so every sparkle is filled as a four-pointed star.
				s.lineTo(10, 33);
				s.lineTo(7.16, 34.16);
				s.lineTo(6, 37);
				s.lineTo(4.84, 34.16);
				s.lineTo(2, 33);
				s.lineTo(4.84, 31.84);
				s.lineTo(6, 29);
				
				// Only the plain action icon gets this right-hand sparkle. The other three types
				// draw an overlay around x 22 to 38 in the lower right instead.
				if (iconType == actionIcon){
					//Right sparkle
					s.moveTo(15.16, 25.84);
					s.lineTo(18, 27);
					s.lineTo(15.16, 28.16);
					s.lineTo(14, 31);
					s.lineTo(12.84, 28.16);
					s.lineTo(10, 27);
					s.lineTo(12.84, 25.84);
					s.lineTo(14, 23);
				}
				//Upper sparkle
				s.moveTo(5.16, 21.94);
				s.lineTo(8, 23.1);
				s.lineTo(5.16, 24.26);
				s.lineTo(4, 27.1);
				s.lineTo(2.84, 24.26);
				s.lineTo(0, 23.1);
				s.lineTo(2.84, 21.94);
				s.lineTo(4, 19.1);
				s.closePath();
				
				// When enabled, actionIcon and actionRunIcon sparkles take the glyph colour, while
				// actionNewIcon and actionManageIcon sparkles take the page colour, leaving the
				// glyph colour for their plus or pencil overlay. When disabled, all four use
				// disabledIconColor.
				g2d.setPaint(enabled ? iconType != actionIcon && iconType != actionRunIcon ? baseIconColor : color : disabledIconColor);
				g2d.fill(s);				
				
				// Two pops in reverse order of the pushes: the first returns to the transform
				// after the first mirror, the second to the 25.6-scaled grid. This is why the
				// overlays below are drawn unshifted.
				g2d.setTransform(transformStack.pop());
				g2d.setTransform(transformStack.pop());
				
				
				if (iconType == actionRunIcon){
					//Paint Run Triangle
					s = new GeneralPath();
					// Play triangle: the outer rounded outline and the inner triangle (27, 27),
					// (27, 36.02), (34.13, 31.51) wind in opposite directions, leaving a hollow
					// triangle 2 units thick.
					s.moveTo(27, 38.01831);
					s.curveTo(26.67, 38.01831, 26.34, 37.93831, 26.04, 37.76831);
					s.curveTo(25.400002, 37.418312, 25, 36.74831, 25, 36.01831);
					s.lineTo(25, 26.99831);
					s.curveTo(25, 26.26831, 25.4, 25.59831, 26.04, 25.24831);
					s.curveTo(26.68, 24.89831, 27.460001, 24.91831, 28.080002, 25.30831);
					s.lineTo(35.210003, 29.81831);
					s.curveTo(35.790005, 30.18831, 36.140003, 30.81831, 36.140003, 31.50831);
					s.curveTo(36.140003, 32.19831, 35.790005, 32.828312, 35.210003, 33.19831);
					s.lineTo(28.080002, 37.708313);
					s.curveTo(27.750002, 37.918312, 27.380001, 38.018314, 27.010002, 38.018314);
					s.closePath();
					s.moveTo(27, 26.99831);
					s.lineTo(27, 36.01831);
					s.lineTo(34.13, 31.50831);
					s.closePath();
					
					// A 7-unit halo, the widest here alongside the plus overlay, clears 3.5 units
					// (89.6 after scaling) of sparkles and page lines behind the triangle.
					g2d.setPaint(ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
					g2d.setStroke(new BasicStroke(7));
					g2d.draw(s);
					
					g2d.setPaint(enabled ? color : disabledIconColor);
					g2d.fill(s);					
				}else if (iconType == actionNewIcon){
					//Paint Plus Sign Icon
					s = new GeneralPath();
					
					// Plus sign 16 units across, with arms from x 22 to 38 and y 22 to 38 crossing
					// at (30, 30). It extends past the page's right edge near x = 34, which the
					// halo clears.
					s.moveTo(30,38);
					s.curveTo(29.45,38,29,37.55,29,37);
					s.lineTo(29,31);
					s.lineTo(23,31);
					s.curveTo(22.45,31,22,30.55,22,30);
					s.curveTo(22,29.45,22.45,29,23,29);
					s.lineTo(29,29);
					s.lineTo(29,23);
					s.curveTo(29,22.45,29.45,22,30,22);
					s.curveTo(30.55,22,31,22.45,31,23);
					s.lineTo(31,29);
					s.lineTo(37,29);
					s.curveTo(37.55,29,38,29.45,38,30);
					s.curveTo(38,30.55,37.55,31,37,31);
					s.lineTo(31,31);
					s.lineTo(31,37);
					s.curveTo(31,37.55,30.55,38,30,38);
					s.closePath();
					
					g2d.setPaint(ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
					g2d.setStroke(new BasicStroke(7));
					g2d.draw(s);
					
					g2d.setPaint(enabled ? color : disabledIconColor);
					g2d.fill(s);					
				}else if (iconType == actionManageIcon){
					//Paint Pencil
					s = new GeneralPath();
					
					// Pencil pointing down-left to its tip near (22, 36), built from an outer
					// outline and two inner subpaths for the shaft and the end band.
					s.moveTo(24.047785,38.06);
					s.curveTo(23.507784,38.06,22.987785,37.850002,22.597784,37.460003);
					s.curveTo(22.117785,36.980003,21.907784,36.290005,22.037785,35.620003);
					s.lineTo(22.867785,31.310003);
					s.lineTo(31.567783,22.600002);
					s.curveTo(32.367783,21.800003,33.66778,21.800003,34.467785,22.600002);
					s.lineTo(37.457787,25.590002);
					s.curveTo(38.257786,26.390001,38.257786,27.690002,37.457787,28.490002);
					s.lineTo(28.747787,37.2);
					s.lineTo(24.437788,38.030003);
					s.curveTo(24.307789,38.06,24.177788,38.070004,24.047789,38.070004);
					s.closePath();
					
					s.moveTo(24.707785,32.28);
					s.lineTo(23.997786,35.989998);
					s.lineTo(26.037785,35.67);
					s.lineTo(27.777784,35.339996);
					s.lineTo(33.847786,29.269997);
					s.lineTo(30.787786,26.209997);
					s.lineTo(24.717787,32.28);
					s.closePath();
					
					s.moveTo(32.217785,24.81);
					s.lineTo(35.267784,27.859999);
					s.lineTo(36.057785,27.069998);
					s.lineTo(33.067783,24.009998);
					s.lineTo(32.227783,24.809998);
					s.closePath();
					
					// 6-unit halo, narrower than the 7 used by the run and plus overlays.
					g2d.setPaint(ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
					g2d.setStroke(new BasicStroke(6));
					g2d.draw(s);
					
					g2d.setPaint(enabled ? color : disabledIconColor);
					g2d.fill(s);
				}
			}else if (iconType == gearIcon){
				//Paint Gear
				transformStack.push(g2d.getTransform());
				// Shifts the gear, whose coordinates centre near (47.29, 29.51), by (-19.19,
				// -1.51), so it lands centred at about (28.1, 28) in the grid. The push lets the
				// single pop after the centre dot undo only this shift.
				g2d.transform(new AffineTransform(1.0f,0.0f,0.0f,1.0f,-19.190437f,-1.5086f));
				s.moveTo(46.16488,21.5086);
				s.curveTo(45.781723,21.5086,45.458378,21.765026,45.369957,22.135553);
				s.lineTo(44.998863,23.686335);
				s.curveTo(44.41781,23.909492,43.879253,24.224749,43.399254,24.612116);
				s.lineTo(41.869957,24.157038);
				s.curveTo(41.503643,24.047565,41.118027,24.203617,40.92855,24.532038);
				s.lineTo(39.799644,26.48516);
				s.curveTo(39.610172,26.813581,39.672447,27.225758,39.94613,27.49102);
				s.lineTo(41.100426,28.586723);
				s.curveTo(41.054115,28.889881,41.032066,29.19702,41.032066,29.508598);
				s.curveTo(41.032066,29.820177,41.058315,30.131222,41.100426,30.43438);
				s.lineTo(39.94613,31.530083);
				s.curveTo(39.672447,31.791136,39.61408,32.203617,39.80355,32.532036);
				s.lineTo(40.932457,34.48516);
				s.curveTo(41.079826,34.746212,41.353172,34.893364,41.63949,34.893364);
				s.curveTo(41.71528,34.893364,41.795815,34.885464,41.875816,34.860165);
				s.lineTo(43.40316,34.408993);
				s.curveTo(43.88316,34.79215,44.417812,35.107708,44.998863,35.330868);
				s.lineTo(45.369957,36.88165);
				s.curveTo(45.458378,37.247955,45.78593,37.5086,46.16488,37.5086);
				s.lineTo(48.42269,37.5086);
				s.curveTo(48.805847,37.5086,49.129192,37.247963,49.217613,36.881645);
				s.lineTo(49.588707,35.330864);
				s.curveTo(50.169758,35.107704,50.70441,34.79245,51.18441,34.405083);
				s.lineTo(52.717613,34.86016);
				s.curveTo(52.793404,34.88121,52.87394,34.89336,52.95394,34.89336);
				s.curveTo(53.240257,34.89336,53.50939,34.741997,53.660973,34.485157);
				s.lineTo(54.787926,32.528126);
				s.curveTo(54.977398,32.199707,54.915127,31.787226,54.64144,31.526173);
				s.lineTo(53.487144,30.43047);
				s.curveTo(53.533466,30.127312,53.555504,29.820173,53.555504,29.508595);
				s.curveTo(53.555504,29.197016,53.529255,28.88597,53.487144,28.582813);
				s.lineTo(54.64144,27.48711);
				s.curveTo(54.915127,27.226057,54.97349,26.813578,54.78402,26.485157);
				s.lineTo(53.657066,24.528126);
				s.curveTo(53.467594,24.199705,53.079716,24.047863,52.717613,24.153126);
				s.lineTo(51.18441,24.608204);
				s.curveTo(50.70441,24.22084,50.169758,23.909492,49.588707,23.686335);
				s.lineTo(49.217613,22.135553);
				s.curveTo(49.129192,21.765026,48.801636,21.5086,48.42269,21.5086);
				s.closePath();
				
				// Inner edge of the gear ring, following the teeth about 1.7 units inside the
				// outer outline.
				s.moveTo(48.225426,23.455866);
				s.lineTo(48.442223,24.354303);
				s.lineTo(48.629723,25.135553);
				s.curveTo(48.913933,25.220814,49.18448,25.334892,49.44027,25.473444);
				s.curveTo(49.53619,25.519625,49.624893,25.572844,49.713707,25.629694);
				s.curveTo(49.96239,25.782457,50.193558,25.960045,50.40316,26.15899);
				s.lineTo(51.17269,25.928522);
				s.lineTo(52.04769,25.66485);
				s.lineTo(53.00277,27.287897);
				s.lineTo(52.3348,27.92071);
				s.lineTo(51.748863,28.479303);
				s.curveTo(51.812813,28.759962,51.851486,29.050024,51.862144,29.348444);
				s.curveTo(51.865746,29.401733,51.866043,29.45531,51.866043,29.5086);
				s.curveTo(51.866043,29.55834,51.865738,29.611208,51.862144,29.660944);
				s.curveTo(51.855045,29.959364,51.816364,30.251026,51.748863,30.528131);
				s.lineTo(52.338707,31.078913);
				s.lineTo(52.998863,31.700006);
				s.lineTo(52.073082,33.342583);
				s.lineTo(51.18441,33.07891);
				s.lineTo(50.412926,32.848442);
				s.curveTo(50.199768,33.05094,49.96985,33.227283,49.717613,33.3836);
				s.curveTo(49.62879,33.440437,49.540096,33.49402,49.444176,33.543755);
				s.curveTo(49.19194,33.678753,48.922096,33.792477,48.64144,33.87774);
				s.lineTo(48.455894,34.65899);
				s.lineTo(48.24691,35.54766);
				s.lineTo(46.364098,35.561333);
				s.lineTo(46.1473,34.662895);
				s.lineTo(45.957848,33.881645);
				s.curveTo(45.673637,33.796387,45.40504,33.68266,45.149254,33.54766);
				s.curveTo(45.053333,33.49792,44.96268,33.444347,44.873863,33.387505);
				s.curveTo(44.62518,33.23119,44.395615,33.053604,44.182457,32.858208);
				s.lineTo(43.41488,33.088676);
				s.lineTo(42.53988,33.35235);
				s.lineTo(41.5848,31.729301);
				s.lineTo(42.25277,31.092583);
				s.lineTo(42.838707,30.537895);
				s.curveTo(42.774757,30.257236,42.736084,29.966822,42.725426,29.664848);
				s.curveTo(42.721825,29.615108,42.721527,29.561888,42.721527,29.508598);
				s.curveTo(42.721527,29.455309,42.721832,29.402086,42.725426,29.352348);
				s.curveTo(42.736084,29.053926,42.771206,28.76617,42.838707,28.489067);
				s.lineTo(42.248863,27.93438);
				s.lineTo(41.588707,27.313286);
				s.lineTo(42.51644,25.67266);
				s.lineTo(43.40316,25.93438);
				s.lineTo(44.17855,26.164848);
				s.curveTo(44.39171,25.9659,44.623226,25.786362,44.87191,25.633598);
				s.curveTo(44.96073,25.576757,45.049427,25.52318,45.145348,25.473442);
				s.curveTo(45.397583,25.338442,45.667423,25.22472,45.948082,25.139458);
				s.lineTo(46.131676,24.358208);
				s.lineTo(46.342613,23.469536);
				s.closePath();
				
				// The 6-unit halo separates the teeth from the page's right edge, which the gear
				// crosses (its shifted x range reaches about 35.8).
				g2d.setPaint(ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
				g2d.setStroke(new BasicStroke(6));
				g2d.draw(s);
				
				g2d.setPaint(enabled ? color : disabledIconColor);
				g2d.fill(s);
				
				// The ellipse from (45.29, 27.51), 4 wide and 4 high, is centred at (47.29,
				// 29.51), the same point as the ring. Under the shift it sits at about (28.1, 28).
				g2d.fill(new Ellipse2D.Double(45.2940673828125,27.50860023498535,4,4));
				// Restores the grid transform saved before the shift.
				g2d.setTransform(transformStack.pop());
			}else if (iconType == pdfIcon){
				// Pops the caller's original transform, dropping the 25.6 scale, because the mark
				// below is placed by its own chain of transforms. The list is empty after this
				// pop; the pushes and pops that follow bring it back to holding only that original
				// transform.
				g2d.setTransform(transformStack.pop());
				//Paint PDF as main icon
				transformStack.push(g2d.getTransform());
				// Three nested transforms place the mark: scale 12.5 with offset (275, 325), then
				// 3.779528, then 0.7593146 with offset (11.45, -22.98), about 35.87 combined.
				// Worked example: the seam point (-8.41, 39) maps to about (514.3, 638.3), which
				// is (20.1, 24.9) in the 25.6 grid, the same centre region as the other glyphs.
				g2d.transform(new AffineTransform(12.5,0.0,0,12.5,275,325)); 
				transformStack.push(g2d.getTransform());
				g2d.transform(new AffineTransform(3.779528f,0.0f,0.0f,3.779528f,0.0f,-3.6044387e-6f));
				transformStack.push(g2d.getTransform());
				g2d.transform(new AffineTransform(0.7593146f,0.0f,0.0f,0.7593146f,11.45342f,-22.982546f)); 

				//Part1
				s.moveTo(-12.051735,42.653625);
				// Part 1 is one of several ribbon-like bands whose ends lie on the vertical seam
				// at x ≈ -8.41, which parts 2, 3 and 6 also touch. Each part is filled as soon as
				// it is built, in the glyph colour set before the branches.
				s.lineTo(-12.051735,38.917576);
				s.curveTo(-12.051735,38.893394,-12.043035,38.870056,-12.027125,38.851826);
				s.curveTo(-12.011516,38.833565,-11.989555,38.821667,-11.965745,38.818245);
				s.curveTo(-10.664524,38.62481,-9.43818,38.08712,-8.413449,37.26059);
				s.lineTo(-8.413449,35.88293);
				s.curveTo(-9.490568,37.018444,-10.942866,37.722897,-12.499674,37.865086);
				s.curveTo(-12.652339,37.876965,-12.794949,37.945885,-12.899195,38.05815);
				s.curveTo(-13.003441,38.170414,-13.061648,38.317814,-13.062443,38.471165);
				s.lineTo(-13.062443,43.229828);
				s.curveTo(-13.062178,43.309917,-13.046303,43.38916,-13.015613,43.46306);
				s.curveTo(-12.9846525,43.53693,-12.939672,43.604027,-12.883057,43.660465);
				s.curveTo(-12.826437,43.716927,-12.758967,43.761616,-12.685148,43.79204);
				s.curveTo(-12.611328,43.82247,-12.531954,43.838,-12.45205,43.83773);
				s.curveTo(-12.43379,43.837677,-12.41527,43.836777,-12.39702,43.83503);
				s.curveTo(-10.948426,43.7052,-9.566772,43.164734,-8.413453,42.27687);
				s.lineTo(-8.413453,40.9338);
				s.curveTo(-9.373626,41.887012,-10.602086,42.522385,-11.93347,42.754265);
				s.curveTo(-11.94802,42.756664,-11.9630995,42.755863,-11.97713,42.751865);
				s.curveTo(-11.99142,42.747967,-12.00465,42.740917,-12.01602,42.731335);
				s.curveTo(-12.02713,42.721733,-12.03613,42.709854,-12.0424795,42.696404);
				s.curveTo(-12.048579,42.682983,-12.05178,42.668354,-12.05178,42.653564);
				s.closePath();
				
				g2d.fill(s);
							
				//part2
				s = new GeneralPath();
				s.moveTo(-4.775694,40.32331);
				s.curveTo(-4.6264687,40.29955,-4.4756565,40.2809,-4.3232565,40.267403);
				s.curveTo(-4.171386,40.254913,-4.029834,40.185802,-3.926646,40.073753);
				s.curveTo(-3.8231938,39.961704,-3.7655149,39.814884,-3.7652502,39.6623);
				s.lineTo(-3.7652502,34.90112);
				s.curveTo(-3.7652502,34.82106,-3.7813902,34.741814,-3.812081,34.667915);
				s.curveTo(-3.8430371,34.594017,-3.888016,34.526947,-3.9446373,34.47048);
				s.curveTo(-4.0012584,34.414043,-4.0684624,34.36933,-4.1425457,34.338932);
				s.curveTo(-4.216365,34.308502,-4.295475,34.292973,-4.375379,34.293243);
				s.curveTo(-4.3939,34.293297,-4.412421,34.294197,-4.430677,34.295944);
				s.curveTo(-5.8792706,34.425774,-7.260925,34.96624,-8.414244,35.854076);
				s.lineTo(-8.414244,37.19718);
				s.curveTo(-7.454071,36.243965,-6.2256107,35.608597,-4.894227,35.376717);
				s.curveTo(-4.879675,35.374317,-4.864594,35.37512,-4.850306,35.379017);
				s.curveTo(-4.836283,35.38302,-4.823054,35.389996,-4.811677,35.39958);
				s.curveTo(-4.800564,35.40918,-4.791304,35.42106,-4.785219,35.43451);
				s.curveTo(-4.778869,35.447918,-4.775689,35.46255,-4.775689,35.47735);
				s.lineTo(-4.775689,39.213398);
				s.curveTo(-4.775954,39.237556,-4.784689,39.260918,-4.8002954,39.27915);
				s.curveTo(-4.81617,39.29741,-4.8381305,39.309307,-4.8619432,39.31273);
				s.curveTo(-6.163164,39.506165,-7.389243,40.043854,-8.414239,40.870384);
				s.lineTo(-8.414239,42.248043);
				s.curveTo(-7.4455996,41.223022,-6.166868,40.546535,-4.775689,40.323303);
				s.closePath();
				
				g2d.fill(s);
				
				//part3
				s = new GeneralPath();
				s.moveTo(-14.073152,38.349358);
				s.lineTo(-14.073152,34.51454);
				s.curveTo(-14.073152,34.487473,-14.062302,34.46154,-14.043252,34.442413);
				s.curveTo(-14.024202,34.423283,-13.998272,34.412544,-13.971282,34.412575);
				s.curveTo(-13.967282,34.412575,-13.963382,34.412815,-13.959372,34.41326);
				s.curveTo(-11.832122,34.680016,-9.86759,35.692257,-8.413441,37.270866);
				s.lineTo(-8.413441,35.849895);
				s.curveTo(-10.091693,34.37315,-12.210212,33.493835,-14.438797,33.34887);
				s.curveTo(-14.518437,33.343967,-14.598341,33.35477,-14.673747,33.38073);
				s.curveTo(-14.749157,33.40669,-14.818739,33.4473,-14.878535,33.500217);
				s.curveTo(-14.938335,33.553158,-14.987014,33.617348,-15.022203,33.689182);
				s.curveTo(-15.057134,33.76102,-15.077764,33.839043,-15.082793,33.918842);
				s.curveTo(-15.083323,33.93127,-15.083893,33.94374,-15.083893,33.956234);
				s.lineTo(-15.083893,38.718708);
				s.curveTo(-15.083364,38.899498,-15.014043,39.07325,-14.889954,39.20464);
				s.curveTo(-14.766129,39.336033,-14.597059,39.415195,-14.416879,39.426018);
				s.curveTo(-12.129026,39.587574,-9.985637,40.60651,-8.413483,42.280052);
				s.lineTo(-8.413483,40.871754);
				s.curveTo(-9.976906,39.508938,-11.921858,38.662933,-13.9826975,38.44931);
				s.curveTo(-14.007567,38.44681,-14.030587,38.43529,-14.047257,38.41682);
				s.curveTo(-14.063928,38.39835,-14.073188,38.374332,-14.073188,38.34938);
				s.closePath();
				
				g2d.fill(s);
				
				//part4
				s = new GeneralPath();
				// Parts 4, 5, 7 and 8 are small lens shapes hugging the seam, two on each side of
				// it, at y about 35.6 to 37.6 and 40.6 to 42.6.
				s.moveTo(-9.157458,36.554344);
				s.curveTo(-9.294777,36.660362,-9.436329,36.7608,-9.582379,36.85568);
				s.curveTo(-9.316473,37.07859,-9.064325,37.317272,-8.826994,37.570423);
				s.curveTo(-8.687294,37.473194,-8.551562,37.37135,-8.419006,37.264854);
				s.curveTo(-8.651839,37.014454,-8.898432,36.777256,-9.157458,36.554344);
				s.closePath();
				
				g2d.fill(s);
				
				//part5
				s = new GeneralPath();
				s.moveTo(-9.160104,41.571533);
				s.curveTo(-9.3011265,41.675064,-9.4463825,41.773067,-9.595344,41.865562);
				s.curveTo(-9.325733,42.087467,-9.069881,42.32541,-8.828846,42.57814);
				s.curveTo(-8.686765,42.48313,-8.549181,42.38232,-8.414244,42.278263);
				s.curveTo(-8.649458,42.028946,-8.898696,41.79299,-9.160104,41.571533);
				s.closePath();
				
				g2d.fill(s);
				
				//part6
				s = new GeneralPath();
				s.moveTo(-8.414244,35.847324);
				s.lineTo(-8.414244,37.266365);
				s.curveTo(-6.855583,38.64339,-4.910102,39.50323,-2.8445,39.727837);
				s.curveTo(-2.819894,39.73044,-2.796875,39.742046,-2.780206,39.760487);
				s.curveTo(-2.763802,39.778927,-2.754541,39.802876,-2.754541,39.827717);
				s.lineTo(-2.754541,43.661026);
				s.curveTo(-2.754541,43.675495,-2.7574508,43.689754,-2.763541,43.702934);
				s.curveTo(-2.769361,43.716114,-2.778093,43.727882,-2.788941,43.737434);
				s.curveTo(-2.799789,43.747036,-2.8124888,43.754154,-2.826247,43.758446);
				s.curveTo(-2.840005,43.762745,-2.854557,43.764046,-2.868845,43.762245);
				s.curveTo(-5.00218,43.482395,-6.967241,42.452824,-8.4142475,40.85688);
				s.lineTo(-8.4142475,42.286846);
				s.curveTo(-6.7423453,43.778275,-4.6246204,44.67225,-2.3918018,44.829414);
				s.curveTo(-2.312162,44.834713,-2.232258,44.824116,-2.1568518,44.798725);
				s.curveTo(-2.0811808,44.773064,-2.011331,44.732845,-1.9512706,44.68019);
				s.curveTo(-1.8912106,44.62754,-1.8422623,44.56351,-1.8068081,44.492073);
				s.curveTo(-1.7713541,44.420372,-1.7504522,44.34232,-1.7451601,44.26268);
				s.curveTo(-1.7443663,44.24919,-1.7438401,44.23569,-1.7438401,44.2222);
				s.lineTo(-1.7438401,39.459805);
				s.curveTo(-1.7443691,39.279808,-1.8131611,39.10672,-1.9359276,38.975483);
				s.curveTo(-2.0589588,38.844276,-2.2269692,38.764717,-2.4063568,38.752865);
				s.curveTo(-4.70294,38.578426,-6.8489757,37.54057,-8.41425,35.847317);
				s.closePath();
				
				g2d.fill(s);
				
				//part7
				s = new GeneralPath();
				s.moveTo(-7.676321,41.58106);
				s.curveTo(-7.5392666,41.475197,-7.3966565,41.373253,-7.2514,41.27856);
				s.curveTo(-7.514131,41.053795,-7.7633686,40.81345,-7.9977894,40.55884);
				s.curveTo(-8.137225,40.65594,-8.273749,40.75836,-8.406041,40.864594);
				s.curveTo(-8.176383,41.11682,-7.9327016,41.356003,-7.6763206,41.58106);
				s.closePath();
				
				g2d.fill(s);
				
				//part8
				s = new GeneralPath();
				s.moveTo(-7.6697063,36.56297);
				s.curveTo(-7.5292125,36.4596,-7.3844857,36.361675,-7.23579,36.269257);
				s.curveTo(-7.502754,36.046055,-7.7556963,35.80695,-7.993821,35.553295);
				s.curveTo(-8.135637,35.648174,-8.274014,35.747524,-8.409217,35.851295);
				s.curveTo(-8.176119,36.10212,-7.9292626,36.339718,-7.6697063,36.562973);
				s.closePath();
				
				g2d.fill(s);
				g2d.setPaint(enabled ? color : disabledIconColor);
				g2d.fill(s);
				
				// The two pops undo the 0.7593 and 3.78 steps, leaving the 12.5 step as the
				// current transform and only the caller's transform on the list.
				g2d.setTransform(transformStack.pop());
				g2d.setTransform(transformStack.pop());
				
				// Without importMode, the final pop of the method restores the caller's transform
				// directly. With it, the block below pops that transform, pushes it back and
				// reapplies the 25.6 scale, so the arrow uses the same grid as the other glyphs.
				if (importMode){
					//Paint import arrow
					g2d.setTransform(transformStack.pop());
					transformStack.push(g2d.getTransform());
					g2d.transform(new AffineTransform(25.6f,0.0f,0.0f,25.6f,0.0f,0.0f));
					s = new GeneralPath();
					// Arrow pointing left into the mark, with its tip near (22.6, 25.5) and its
					// tail at x = 36.99, past the page's right edge. The mark reaches about x =
					// 29.4 in the grid, so the 5-unit halo clears both the mark and the outline
					// where the arrow overlaps them.
					s.moveTo(26.94, 30.51);
					s.lineTo(23.01, 26.58);
					s.curveTo(22.43, 26.0, 22.43, 25.04, 23.01, 24.46);
					s.lineTo(26.94, 20.529999);
					s.lineTo(28.35, 21.939999);
					s.lineTo(25.77, 24.519999);
					s.lineTo(36.99, 24.519999);
					s.lineTo(36.99, 26.519999);
					s.lineTo(25.760002, 26.519999);
					s.lineTo(28.340002, 29.099998);
					s.lineTo(26.930002, 30.509998);
					s.closePath();
					
					g2d.setPaint(ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
					g2d.setStroke(new BasicStroke(5));
					g2d.draw(s);
					
					g2d.setPaint(enabled ? color : disabledIconColor);
					g2d.fill(s);
				}
			}else if (iconType == highlightFieldsIcon){
				/** draw field boxes **/
				s.moveTo(26.0, 34.0);
				// Field boxes take the glyph colour: a wide one at y 29 to 34 and a small one at
				// the top left, y 11 to 16. The two text lines between them take the page colour.
				s.lineTo(11.0, 34.0);
				s.curveTo(10.45, 34.0, 10.0, 33.55, 10.0, 33.0);
				s.lineTo(10.0, 30.0);
				s.curveTo(10.0, 29.45, 10.45, 29.0, 11.0, 29.0);
				s.lineTo(26.0, 29.0);
				s.curveTo(26.55, 29.0, 27.0, 29.45, 27.0, 30.0);
				s.lineTo(27.0, 33.0);
				s.curveTo(27.0, 33.55, 26.55, 34.0, 26.0, 34.0);
				s.closePath();
				
				s.moveTo(17.0, 11.0);
				s.lineTo(11.0, 11.0);
				s.curveTo(10.45, 11.0, 10.0, 11.45, 10.0, 12.0);
				s.lineTo(10.0, 15.0);
				s.curveTo(10.0, 15.55, 10.45, 16.0, 11.0, 16.0);
				s.lineTo(17.0, 16.0);
				s.curveTo(17.55, 16.0, 18.0, 15.55, 18.0, 15.0);
				s.lineTo(18.0, 12.0);
				s.curveTo(18.0, 11.45, 17.55, 11.0, 17.0, 11.0);
				s.closePath();
				
				g2d.setPaint(enabled ? color : disabledIconColor);
				g2d.fill(s);
				
				/** draw text lines **/
				s = new GeneralPath();
				s.moveTo(11.0, 26.0);
				s.curveTo(10.45, 26.0, 10.0, 25.55, 10.0, 25.0);
				s.curveTo(10.0, 24.45, 10.45, 24.0, 11.0, 24.0);
				s.lineTo(28.0, 24.0);
				s.curveTo(28.55, 24.0, 29.0, 24.45, 29.0, 25.0);
				s.curveTo(29.0, 25.55, 28.55, 26.0, 28.0, 26.0);
				s.closePath();

				s.moveTo(11.0, 21.0);
				s.curveTo(10.45, 21.0, 10.0, 20.55, 10.0, 20.0);
				s.curveTo(10.0, 19.45, 10.45, 19.0, 11.0, 19.0);
				s.lineTo(28.0, 19.0);
				s.curveTo(28.55, 19.0, 29.0, 19.45, 29.0, 20.0);
				s.curveTo(29.0, 20.55, 28.55, 21.0, 28.0, 21.0);
				s.closePath();
				
				g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
				g2d.fill(s);
				
			}else if (iconType == fontsIcon){
				/** draw the back letter **/
				s.moveTo(17.72, 16.0);
				// The back letter in the page colour stops at (20.69, 28) and (21.45, 26.45), two
				// points that also lie on the front letter's left stroke, so the two outlines
				// share that edge.
				s.lineTo(14.639999, 16.0);
				s.lineTo(10.359999, 28.0);
				s.lineTo(12.599998, 28.0);
				s.lineTo(13.429998, 25.58);
				s.lineTo(18.909998, 25.58);
				s.lineTo(19.759998, 28.0);
				s.lineTo(20.689999, 28.0);
				s.lineTo(21.449999, 26.45);
				s.lineTo(17.72, 16.0);
				s.closePath();
				
				/** cut out the counter of the back letter **/
				s.moveTo(14.1, 23.63);
				s.lineTo(16.15, 17.619999);
				s.lineTo(18.25, 23.63);
				s.lineTo(14.1, 23.63);
				s.closePath();
				
				g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
				g2d.fill(s);
					
				/** draw the front serif letter **/
				s = new GeneralPath();
				// Front serif letter with bars along y 32.44 to 33 at both feet. It is filled
				// after the back letter, so it paints on top where the two touch.
				s.moveTo(28.9, 32.44);
				s.lineTo(25.9, 18.98);
				s.lineTo(25.08, 18.98);
				s.lineTo(21.45, 26.449999);
				s.lineTo(20.69, 27.999998);
				s.lineTo(18.53, 32.44);
				s.lineTo(17.050001, 32.44);
				s.lineTo(17.000002, 33.0);
				s.lineTo(21.420002, 33.0);
				s.lineTo(21.490002, 32.44);
				s.lineTo(19.240002, 32.44);
				s.lineTo(20.520002, 29.749998);
				s.lineTo(25.920002, 29.749998);
				s.lineTo(26.480001, 32.44);
				s.lineTo(24.920002, 32.44);
				s.lineTo(24.820002, 33.0);
				s.lineTo(30.250002, 33.0);
				s.lineTo(30.300001, 32.44);
				s.lineTo(28.900002, 32.44);
				s.closePath();
				
				/** cut out the counter of the front letter **/
				s.moveTo(20.79, 29.2);
				s.lineTo(21.36, 28.0);
				s.lineTo(21.720001, 27.22);
				s.lineTo(24.250002, 21.869999);
				s.lineTo(25.79, 29.199999);
				s.lineTo(20.79, 29.199999);
				s.closePath();
				
				g2d.setPaint(enabled ? color : disabledIconColor);
				g2d.fill(s);
				
			}else if (iconType == javaScriptIcon){
				/** draw the left brace **/
				s.moveTo(12.1,25.1);
				// Left brace spanning y 18 to 32.71, its point at x ≈ 10.49. The right brace
				// mirrors it about x ≈ 20, reaching x = 29.49.
				s.lineTo(12.1,25.31);
				s.curveTo(12.610001,25.35,12.990001,25.539999,13.240001,25.859999);
				s.curveTo(13.500001,26.179998,13.630001,26.64,13.630001,27.239998);
				s.lineTo(13.630001,29.589998);
				s.curveTo(13.630001,29.989998,13.6900015,30.319998,13.790001,30.569998);
				s.curveTo(13.900001,30.819998,14.080001,31.009998,14.350001,31.129997);
				s.curveTo(14.610002,31.249998,14.970001,31.309998,15.410002,31.309998);
				s.lineTo(15.740002,31.309998);
				s.lineTo(15.740002,32.71);
				s.lineTo(15.110002,32.71);
				s.curveTo(14.410002,32.71,13.820002,32.61,13.340002,32.42);
				s.curveTo(12.8600025,32.229996,12.500002,31.909998,12.250002,31.489998);
				s.curveTo(12.000002,31.059998,11.880002,30.489998,11.880002,29.789997);
				s.lineTo(11.880002,27.799997);
				s.curveTo(11.880002,27.219997,11.790002,26.789997,11.610002,26.519997);
				s.curveTo(11.430001,26.249996,11.060001,26.119997,10.490002,26.119997);
				s.lineTo(10.490002,24.309998);
				s.curveTo(11.060001,24.309998,11.430001,24.169998,11.610002,23.899998);
				s.curveTo(11.790002,23.629997,11.880002,23.209997,11.880002,22.629997);
				s.lineTo(11.880002,20.849997);
				s.curveTo(11.880002,20.139997,12.000002,19.579996,12.250002,19.169996);
				s.curveTo(12.500002,18.749996,12.860002,18.459997,13.340002,18.269997);
				s.curveTo(13.820003,18.079996,14.410002,17.999996,15.1100025,17.999996);
				s.lineTo(15.740003,17.999996);
				s.lineTo(15.740003,19.399996);
				s.lineTo(15.410003,19.399996);
				s.curveTo(14.960003,19.399996,14.6100025,19.459995,14.350002,19.579996);
				s.curveTo(14.090002,19.699997,13.9000025,19.879995,13.790002,20.129995);
				s.curveTo(13.680002,20.379995,13.630002,20.709995,13.630002,21.119995);
				s.lineTo(13.630002,23.249996);
				s.curveTo(13.630002,23.849997,13.500002,24.299995,13.240002,24.589996);
				s.curveTo(12.980001,24.879997,12.600001,25.059996,12.090002,25.109997);
				s.closePath();
				
				/** draw the bar between the braces **/
				s.moveTo(20.13, 33.13);
				// A slanted bar (x 18.52 to 21.26, y 28.11 to 33.13) under a dot centred near
				// (20.24, 23.31), both centred near x = 20 between the braces.
				s.lineTo(18.519999, 33.13);
				s.lineTo(19.22, 28.11);
				s.lineTo(21.259998, 28.11);
				s.lineTo(20.119999, 33.13);
				s.closePath();
				
				/** draw the dot between the braces **/
				s.moveTo(18.9, 23.33);
				s.curveTo(18.9, 22.93, 19.029999, 22.61, 19.289999, 22.37);
				s.curveTo(19.55, 22.130001, 19.859999, 22.0, 20.23, 22.0);
				s.curveTo(20.6, 22.0, 20.93, 22.12, 21.189999, 22.37);
				s.curveTo(21.449999, 22.62, 21.579998, 22.94, 21.579998, 23.33);
				s.curveTo(21.579998, 23.72, 21.449999, 24.02, 21.189999, 24.26);
				s.curveTo(20.929998, 24.5, 20.609999, 24.62, 20.23, 24.62);
				s.curveTo(19.85, 24.62, 19.55, 24.5, 19.289999, 24.26);
				s.curveTo(19.029999, 24.02, 18.9, 23.710001, 18.9, 23.33);
				s.closePath();
				
				/** draw the right brace **/
				s.moveTo(27.91, 25.3);
				s.lineTo(27.91, 25.09);
				s.curveTo(27.41, 25.04, 27.03, 24.87, 26.77, 24.57);
				s.curveTo(26.51, 24.279999, 26.380001, 23.83, 26.380001, 23.23);
				s.lineTo(26.380001, 21.099998);
				s.curveTo(26.380001, 20.689999, 26.320002, 20.359999, 26.210001, 20.109999);
				s.curveTo(26.1, 19.859999, 25.910002, 19.679998, 25.650002, 19.56);
				s.curveTo(25.390001, 19.439999, 25.04, 19.38, 24.580002, 19.38);
				s.lineTo(24.240002, 19.38);
				s.lineTo(24.240002, 17.98);
				s.lineTo(24.880001, 17.98);
				s.curveTo(25.580002, 17.98, 26.170002, 18.07, 26.650002, 18.25);
				s.curveTo(27.130001, 18.43, 27.490002, 18.73, 27.740002, 19.15);
				s.curveTo(27.990002, 19.57, 28.110003, 20.13, 28.110003, 20.83);
				s.lineTo(28.110003, 22.61);
				s.curveTo(28.110003, 23.18, 28.200003, 23.6, 28.380003, 23.880001);
				s.curveTo(28.560003, 24.150002, 28.920004, 24.29, 29.490004, 24.29);
				s.lineTo(29.490004, 26.1);
				s.curveTo(28.930004, 26.1, 28.560003, 26.23, 28.380003, 26.5);
				s.curveTo(28.200003, 26.77, 28.110003, 27.2, 28.110003, 27.78);
				s.lineTo(28.110003, 29.77);
				s.curveTo(28.110003, 30.48, 27.990002, 31.050001, 27.740002, 31.470001);
				s.curveTo(27.490002, 31.900002, 27.130001, 32.210003, 26.650002, 32.4);
				s.curveTo(26.170002, 32.59, 25.580002, 32.690002, 24.880001, 32.690002);
				s.lineTo(24.240002, 32.690002);
				s.lineTo(24.240002, 31.290003);
				s.lineTo(24.580002, 31.290003);
				s.curveTo(25.030003, 31.290003, 25.390001, 31.230003, 25.650002, 31.110003);
				s.curveTo(25.910002, 30.990002, 26.090002, 30.810003, 26.210001, 30.550003);
				s.curveTo(26.320002, 30.300003, 26.380001, 29.970003, 26.380001, 29.570004);
				s.lineTo(26.380001, 27.220003);
				s.curveTo(26.380001, 26.620003, 26.51, 26.160004, 26.77, 25.840004);
				s.curveTo(27.03, 25.520004, 27.41, 25.340004, 27.91, 25.290005);
				s.closePath();
					
				g2d.setPaint(enabled ? color : disabledIconColor);
				g2d.fill(s);
			}else if (iconType == detectFieldsIcon){
				//Field outline
				s.moveTo(10.998047, 18.964844);
				// L-shaped field outline, 2 units thick: its top edge runs to x = 26 and its
				// bottom edge stops at x = 19, leaving the lower right for the sparkles.
				s.curveTo(10.446492, 18.964766, 9.999047, 19.411337, 9.998047, 19.96289);
				s.lineTo(9.998047, 24.964844);
				s.curveTo(9.99801, 25.230072, 10.103354, 25.484447, 10.290899, 25.671991);
				s.curveTo(10.478443, 25.859535, 10.732819, 25.96488, 10.998047, 25.964844);
				s.lineTo(19.0, 25.964844);
				s.lineTo(19.0, 23.964844);
				s.lineTo(11.998047, 23.964844);
				s.lineTo(11.998047, 20.96289);
				s.lineTo(26.0, 20.96289);
				s.lineTo(26.0, 18.964844);
				s.lineTo(10.998047, 18.964844);
				s.closePath();
				
				g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
				g2d.fill(s);
				
				//Sparkles (mirrored)
				transformStack.push(g2d.getTransform());
				// Unlike the action sparkles, these transforms mirror only once. Together they map
				// x to -x + 38.0 and y to y + 0.9, so the sparkle at (6, 33) lands at (32, 33.9),
				// the one at (14, 27) at (24, 27.9) and the one at (4, 23.1) at (34, 24.0).
				g2d.transform(new AffineTransform(1.0f,0.0f,0.0f,1.0f,-1.944342f,-0.3890937f));
				transformStack.push(g2d.getTransform());
				g2d.transform(new AffineTransform(-1.0f,0.0f,0.0f,1.0f,39.944344f,1.2890937f));
				
				s = new GeneralPath();
				s.moveTo(4.84, 31.84);
				s.lineTo(6.0, 29.0);
				s.lineTo(7.16, 31.84);
				s.lineTo(10.0, 33.0);
				s.lineTo(7.16, 34.16);
				s.lineTo(6.0, 37.0);
				s.lineTo(4.84, 34.16);
				s.lineTo(2.0, 33.0);
				s.closePath();
				s.moveTo(12.84, 25.84);
				s.lineTo(14.0, 23.0);
				s.lineTo(15.16, 25.84);
				s.lineTo(18.0, 27.0);
				s.lineTo(15.16, 28.16);
				s.lineTo(14.0, 31.0);
				s.lineTo(12.84, 28.16);
				s.lineTo(10.0, 27.0);
				s.closePath();
				s.moveTo(2.84, 21.94);
				s.lineTo(4.0, 19.1);
				s.lineTo(5.16, 21.94);
				s.lineTo(8.0, 23.1);
				s.lineTo(5.16, 24.26);
				s.lineTo(4.0, 27.1);
				s.lineTo(2.84, 24.26);
				s.lineTo(0.0, 23.1);
				s.closePath();
				
				// The halo and the fill both run under the mirrored transform, so the cleared area
				// follows the sparkles' final positions.
				g2d.setPaint(ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
				g2d.setStroke(new BasicStroke(6));
				g2d.draw(s);
				
				g2d.setPaint(enabled ? color : disabledIconColor);
				g2d.fill(s);
				
				// Two pops return to the grid transform, leaving only the caller's transform for
				// the method's last pop.
				g2d.setTransform(transformStack.pop());
				g2d.setTransform(transformStack.pop());
			}else if (iconType == recentIcon){
				//Recent Locations Clock
					//Clock Face
					s.moveTo(29.5, 38.0);
					// Clock ring at the lower right: an outer circle of radius 8.5 and an inner
					// one of radius 6.5, both centred at (29.5, 29.5), give a 2-unit ring that
					// extends past the page's right edge near x = 34.
					s.curveTo(24.81, 38.0, 21, 34.19, 21, 29.5);
					s.curveTo(21, 24.81, 24.81, 21, 29.5, 21);
					s.curveTo(34.19, 21, 38, 24.81, 38, 29.5);
					s.curveTo(38, 34.19, 34.19, 38, 28.5, 38);
					s.closePath();

					s.moveTo(29.5, 23.0);
					s.curveTo(25.92, 23.0, 23.0, 25.921, 23.0, 29.5);
					s.curveTo(23.0, 33.08, 25.92, 36.0, 29.5, 36.0);
					s.curveTo(33.08, 36.0, 36.0, 33.08, 36.0, 29.5);
					s.curveTo(36.0, 25.92, 33.08, 23.0, 29.5, 23.0);
					s.closePath();

					//ClockHand Line
					s.moveTo(31.5, 32.44);
					// Hand outline: a vertical stroke from the centre up to y ≈ 24.44 and a short
					// stroke down and right toward (32.4, 32), all as one closed subpath.
					s.curveTo(31.33, 32.44, 31.15, 32.399998, 30.99, 32.3);
					s.lineTo(28.99, 31.109999);
					s.curveTo(28.69, 30.929998, 28.5, 30.599998, 28.5, 30.249998);
					s.lineTo(28.5, 25.439999);
					s.curveTo(28.5, 24.89, 28.95, 24.439999, 29.5, 24.439999);
					s.curveTo(30.05, 24.439999, 30.5, 24.89, 30.5, 25.439999);
					s.lineTo(30.5, 29.679998);
					s.lineTo(32.01, 30.579998);
					s.curveTo(32.48, 30.859999, 32.64, 31.479998, 32.359997, 31.949999);
					s.curveTo(32.17, 32.26, 31.839996, 32.44, 31.499996, 32.44);
					s.closePath();

					// The 5-unit halo separates the clock from the page edge it overlaps.
					g2d.setPaint(ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
					g2d.setStroke(new BasicStroke(5));
					g2d.draw(s);

					g2d.setPaint(enabled ? color : disabledIconColor);
					g2d.fill(s);	
					
			}else if (iconType == fastWebIcon){
				//FastWeb gauge - right arc
				s.moveTo(27.03, 33.6);
				// Right gauge arc. Together with the left arc it leaves a gap at the upper right
				// between about (23.8, 19.84) and (28.15, 24.2), which is where the needle points.
				s.lineTo(25.470001, 32.359997);
				s.curveTo(26.470001, 31.099997, 27.000002, 29.589996, 27.000002, 27.999996);
				s.curveTo(27.000002, 26.979996, 26.780003, 25.979996, 26.340002, 25.039997);
				s.lineTo(28.150002, 24.199997);
				s.curveTo(28.710001, 25.409996, 28.990002, 26.689997, 28.990002, 27.999996);
				s.curveTo(28.990002, 30.019997, 28.29, 32.009995, 27.020002, 33.599995);
				s.closePath();

				//Left arc
				s.moveTo(12.97, 33.6);
				s.curveTo(11.700001, 32.01, 11.0, 30.019999, 11.0, 27.999998);
				s.curveTo(11.0, 23.039997, 15.04, 18.999998, 20.0, 18.999998);
				s.curveTo(21.31, 18.999998, 22.59, 19.279999, 23.8, 19.839998);
				s.lineTo(22.96, 21.649998);
				s.curveTo(22.019999, 21.209997, 21.019999, 20.989998, 20.0, 20.989998);
				s.curveTo(16.14, 20.989998, 13.0, 24.129997, 13.0, 27.989998);
				s.curveTo(13.0, 29.579998, 13.53, 31.089998, 14.53, 32.35);
				s.lineTo(12.969999, 33.59);
				s.closePath();
				
				/** draw gauge needle **/
				s.moveTo(20.0, 31.0);
				// Needle: a hub of radius 3 at (20, 28) with a 2-unit-wide arm toward about (26.4,
				// 21.6). The last subpath is an inner circle of radius 1 in the hub.
				s.curveTo(18.35, 31.0, 17.0, 29.65, 17.0, 28.0);
				s.curveTo(17.0, 26.35, 18.35, 25.0, 20.0, 25.0);
				s.curveTo(20.46, 25.0, 20.9, 25.11, 21.29, 25.29);
				s.lineTo(25.650002, 20.93);
				s.lineTo(27.060001, 22.34);
				s.lineTo(22.7, 26.7);
				s.curveTo(22.890001, 27.09, 22.990002, 27.53, 22.990002, 27.990002);
				s.curveTo(22.990002, 29.640001, 21.640001, 30.990002, 19.990002, 30.990002);
				s.closePath();
				s.moveTo(20.0, 27.0);
				s.curveTo(19.45, 27.0, 19.0, 27.45, 19.0, 28.0);
				s.curveTo(19.0, 28.55, 19.45, 29.0, 20.0, 29.0);
				s.curveTo(20.55, 29.0, 21.0, 28.55, 21.0, 28.0);
				s.curveTo(21.0, 27.45, 20.55, 27.0, 20.0, 27.0);
				s.closePath();
				
				g2d.fill(s);
						
			}else if (iconType == docPropsIcon){
				//DocProps information sign
				g2d.transform(new AffineTransform(1.0f,0.0f,0.0f,1.0f,46.958298f,-2.5333862f));
				g2d.fill(new Ellipse2D.Double(-28.47829818725586,19.53338623046875,3,3));
				
				g2d.fill(new Rectangle2D.Double(-27.97829818725586,25.03338623046875,2,11));
				
			}else if (iconType == revertIcon){
				/** draw the lower revert arrow **/
				s.moveTo(20.0, 33.66);
				// Two curved arrows round a circle of radius about 8 centred near (20, 25.7). The
				// lower arrow ends in a corner bracket at (28.66, 27.68), the upper one in a
				// bracket at (11.34, 23.66).
				s.curveTo(16.93, 33.66, 14.09, 31.87, 12.77, 29.09);
				s.curveTo(12.59, 28.72, 12.45, 28.34, 12.33, 27.95);
				s.curveTo(12.22, 27.57, 12.13, 27.19, 12.08, 26.81);
				s.lineTo(14.06, 26.53);
				s.curveTo(14.1, 26.82, 14.16, 27.1, 14.25, 27.39);
				s.curveTo(14.34, 27.68, 14.45, 27.97, 14.58, 28.25);
				s.curveTo(15.57, 30.33, 17.7, 31.68, 20.0, 31.68);
				s.curveTo(22.16, 31.68, 24.14, 30.5, 25.2, 28.68);
				s.lineTo(22.0, 28.68);
				s.lineTo(22.0, 26.68);
				s.lineTo(27.66, 26.68);
				s.curveTo(28.21, 26.68, 28.66, 27.13, 28.66, 27.68);
				s.lineTo(28.66, 33.34);
				s.lineTo(26.66, 33.34);
				s.lineTo(26.66, 30.12);
				s.curveTo(25.2, 32.3, 23.71, 33.69, 20.0, 33.69);
				s.closePath();
						
				/** draw the upper revert arrow **/
				s.moveTo(25.94, 24.8);
				s.curveTo(25.52, 21.87, 22.97, 19.66, 20.0, 19.66);
				s.curveTo(17.84, 19.66, 15.86, 20.84, 14.8, 22.66);
				s.lineTo(18.0, 22.66);
				s.lineTo(18.0, 24.66);
				s.lineTo(12.34, 24.66);
				s.curveTo(11.79, 24.66, 11.34, 24.21, 11.34, 23.66);
				s.lineTo(11.34, 18.0);
				s.lineTo(13.34, 18.0);
				s.lineTo(13.34, 21.23);
				s.curveTo(14.8, 19.05, 17.29, 17.66, 20.0, 17.66);
				s.curveTo(23.96, 17.66, 27.36, 20.61, 27.92, 24.52);
				s.lineTo(25.94, 24.8);
				s.closePath();
				
				g2d.setPaint(enabled ? color : disabledIconColor);
				g2d.fill(s);
									
			}else if (iconType == tagSectionIcon){
				//Dashed selection frame
				s.moveTo(27.0, 34.0);
				// Dashed frame from x 9 to 31 and y 18 to 34, 2 units thick, built in one path
				// from ten closed pieces: four rounded corners and six straight dashes.
				s.lineTo(27.0, 32.0);
				s.lineTo(28.0, 32.0);
				s.curveTo(28.55, 32.0, 29.0, 31.55, 29.0, 31.0);
				s.lineTo(29.0, 30.0);
				s.lineTo(31.0, 30.0);
				s.lineTo(31.0, 31.0);
				s.curveTo(31.0, 32.65, 29.65, 34.0, 28.0, 34.0);
				s.closePath();
				s.moveTo(25.0, 34.0);
				s.lineTo(21.0, 34.0);
				s.lineTo(21.0, 32.0);
				s.lineTo(25.0, 32.0);
				s.closePath();
				s.moveTo(19.0, 34.0);
				s.lineTo(15.0, 34.0);
				s.lineTo(15.0, 32.0);
				s.lineTo(19.0, 32.0);
				s.closePath();
				s.moveTo(13.0, 34.0);
				s.lineTo(12.0, 34.0);
				s.curveTo(10.35, 34.0, 9.0, 32.65, 9.0, 31.0);
				s.lineTo(9.0, 30.0);
				s.lineTo(11.0, 30.0);
				s.lineTo(11.0, 31.0);
				s.curveTo(11.0, 31.55, 11.45, 32.0, 12.0, 32.0);
				s.lineTo(13.0, 32.0);
				s.closePath();
				s.moveTo(31.0, 28.0);
				s.lineTo(29.0, 28.0);
				s.lineTo(29.0, 24.0);
				s.lineTo(31.0, 24.0);
				s.closePath();
				s.moveTo(11.0, 28.0);
				s.lineTo(9.0, 28.0);
				s.lineTo(9.0, 24.0);
				s.lineTo(11.0, 24.0);
				s.closePath();
				s.moveTo(31.0, 22.0);
				s.lineTo(29.0, 22.0);
				s.lineTo(29.0, 21.0);
				s.curveTo(29.0, 20.45, 28.55, 20.0, 28.0, 20.0);
				s.lineTo(27.0, 20.0);
				s.lineTo(27.0, 18.0);
				s.lineTo(28.0, 18.0);
				s.curveTo(29.65, 18.0, 31.0, 19.35, 31.0, 21.0);
				s.closePath();
				s.moveTo(11.0, 22.0);
				s.lineTo(9.0, 22.0);
				s.lineTo(9.0, 21.0);
				s.curveTo(9.0, 19.35, 10.35, 18.0, 12.0, 18.0);
				s.lineTo(13.0, 18.0);
				s.lineTo(13.0, 20.0);
				s.lineTo(12.0, 20.0);
				s.curveTo(11.45, 20.0, 11.0, 20.45, 11.0, 21.0);
				s.closePath();
				s.moveTo(25.0, 20.0);
				s.lineTo(21.0, 20.0);
				s.lineTo(21.0, 18.0);
				s.lineTo(25.0, 18.0);
				s.closePath();
				s.moveTo(19.0, 20.0);
				s.lineTo(15.0, 20.0);
				s.lineTo(15.0, 18.0);
				s.lineTo(19.0, 18.0);
				s.closePath();
					
				g2d.setPaint(enabled ? color : disabledIconColor);
				g2d.fill(s);
			}
		}
		
		// Restores the transform saved at the start; every branch leaves that single entry on the
		// list. Only the transform is restored: the paint and stroke stay as the branch last set
		// them.
		g2d.setTransform(transformStack.pop());
	}
}

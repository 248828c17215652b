/*
 * Builds, renames and paints the appearance of a two-state button widget. The `state` field holds
 * the on-state name, which sits beside the fixed "Off" state. Loading takes the on-state name from
 * the first non-Off key of the AP normal dictionary; when AP is absent it falls back to
 * defaultState and builds the appearance. Building makes three operation lists at the rotated
 * annotation size: normal background and border, pressed background and border, and a centred
 * check glyph. It writes them as form XObject streams under AP N and AP D, then refills the
 * in-memory appearance tables with the same lists. setState renames both the PDF entries and the
 * in-memory table entries from the old name to the new one, and paint picks the down, rollover or
 * normal appearance from the field's flags and draws a dotted focus frame.
 */
package com.solvalio.pdf.annotations;

import com.solvalio.render.appearance.AnnotAppearance;
import com.solvalio.render.appearance.PDFContext;
import com.solvalio.render.fonts.FontMetrics2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annots.AppearanceDict;
import com.solvalio.pdf.annots.FormField;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.content.GraphicsWrapper;
import com.solvalio.pdf.content.operators.DashOp;
import com.solvalio.pdf.content.operators.EndOp;
import com.solvalio.pdf.content.operators.DrawOp;
import com.solvalio.pdf.content.operators.ColorOp2;
import com.solvalio.pdf.content.operators.RestoreStateOp;
import com.solvalio.pdf.content.operators.LineWidthOp;
import com.solvalio.pdf.content.operators.FontOp;
import com.solvalio.pdf.content.operators.SaveStateOp;
import com.solvalio.pdf.content.operators.TextShowOp;
import com.solvalio.pdf.content.operators.TextEndOp;
import com.solvalio.pdf.content.operators.TextPosOp;
import com.solvalio.pdf.content.operators.RectOp;
import com.solvalio.pdf.content.operators.PathPaintOp;
import com.solvalio.pdf.fonts.loader.FieldFlags;
import com.solvalio.pdf.fonts.loader.AnnotRect;
import com.solvalio.pdf.forms.BaseFieldAppearance;
import com.solvalio.pdf.stream.ContentBuilder;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.FilteredStream;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.RotatedBounds;
import com.solvalio.logging.Logger;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public abstract class ButtonWidget extends AnnotationBase implements Annotation {

	/**
	 * Name of the on state, the appearance key paired with Off; loadFromDict sets it and setState
	 * renames it, and writeAppearanceStreams, ensureFontResources and updateAppearanceOperations
	 * all key the on-state entries by it.
	 */
	private String state;
	
	/**
	 * Name used for the on state when setState gets an empty value or the loaded dictionary has no
	 * AP entry.
	 */
	abstract protected String defaultState();
	
	/**
	 *  Create a new Button widget.
	 *  
	 * @param voBorderWidth border width
	 * @param widgetAppearance appearance for the widget
	 * @param rect bounding rectangle
	 */
	public ButtonWidget(double voBorderWidth, BaseFieldAppearance widgetAppearance, AnnotRect rect) {
		super (voBorderWidth, widgetAppearance, rect);
	}
	
	/**
	 * return current state
	 */
	@Override
	public String getState() {
		return state;
	}

	/**
	 * set new state
	 */
	public void setState(String voNewState) {
		// An empty name falls back to defaultState before any entry is renamed, so the renames
		// below never target an empty key given by the caller.
		if (ColorUtil.isEmpty(voNewState))
			voNewState = defaultState();
		
		//	Move the normal and down appearance streams in the AP dict of this widget
		//	from the old state name to the new one.
		try {
			// In each of the N and D subdictionaries the entry under the old state name is put
			// under the new name and the old key is removed; a failure such as AP not being a
			// dictionary stops the PDF rename at that point, but the in-memory rename below still
			// runs.
			if (widgetDict != null) {
				PdfDictionary loAPDict = (PdfDictionary)widgetDict.get("AP");
				if (loAPDict != null) {
					PdfObject loNormal = loAPDict.get("N");
					if (loNormal != null && loNormal instanceof PdfDictionary) {
						PdfDictionary loNormalDict = (PdfDictionary)loNormal;
						loNormalDict.put(voNewState, loNormalDict.getRaw(state));
						loNormalDict.remove(state);
					}
					
					PdfObject loDown = loAPDict.get("D");
					if (loDown != null && loDown instanceof PdfDictionary) {
						PdfDictionary loDownDict = (PdfDictionary)loDown;
						loDownDict.put(voNewState, loDownDict.getRaw(state));
						loDownDict.remove(state);
					}
				}
			}
		} catch (Exception e) {
			// the AP dict is left as it is
		}
		
		//	Set the appearance
		AppearanceDict loAppDict = getAppearanceDict();
		
		// The in-memory tables are renamed the same way; an entry is re-added under the new name
		// only if one was removed under the old name, so a missing entry leaves the table
		// unchanged.
		if (loAppDict != null) {
			//	Set the value in an entry in the AP hashtable
			Hashtable loNormal = (Hashtable)loAppDict.getNormalAppearances();
			AnnotAppearance loAppTemp = (AnnotAppearance)loNormal.remove(state);
			if (loAppTemp != null)
				loNormal.put(voNewState, loAppTemp);
			
			Hashtable loDown = (Hashtable)loAppDict.getDownAppearances();
			loAppTemp = (AnnotAppearance)loDown.remove(state);
			if (loAppTemp != null)
				loDown.put(voNewState, loAppTemp);
		}
		
		// State is replaced only after both renames, because they look entries up by the old name
		// still held in this field.
		state = voNewState;
		
		// an Off appearance state is kept as it is
		if (!ColorUtil.isEqual(getAppearanceState(), "Off"))
			setAppearanceState(state);
			
		// The field's selected state follows the widget's on-state name.
		if (getField() != null)
			((FormField)getField()).setSelectedState(state);
	}
	
	@Override
	public void paint (Graphics2D g2d){
		Object loAppearObject = null;

		FormField loField = (FormField) getField();
		
		if (getAppearanceDict() != null) {
			
			// Pressed is tested before rollover, so a field that is both pressed and under the
			// pointer shows its down appearance; with no field the normal appearance is always
			// used.
			if (loField != null && loField.isPressed())
				loAppearObject = getAppearanceDict().getDownAppearances();
			else if (loField != null && loField.isRollover())
				loAppearObject = getAppearanceDict().getRolloverAppearances();			
			else
				loAppearObject = getAppearanceDict().getNormalAppearances();
		
			AnnotAppearance loAnnotAppear = null;
			
			// The chosen entry is either one appearance or a table keyed by appearance state such
			// as Off and the on name; a table with no appearance state paints nothing here, though
			// the focus frame below may still be drawn.
			if (loAppearObject instanceof AnnotAppearance)
				loAnnotAppear = (AnnotAppearance) loAppearObject;
			else if (loAppearObject instanceof Hashtable && getAppearanceState() != null)
				loAnnotAppear = (AnnotAppearance) ((Hashtable) loAppearObject).get(getAppearanceState());
			
			if(loAnnotAppear != null){
				loAnnotAppear.paint(new GraphicsWrapper(g2d), bounds);
			}
			
		
			// The focus frame is a 0.25-wide round-cap stroke dashed 0.25 on, 0.5 off, 2 units
			// outside the bounds, so a 20 x 10 widget gets a 24 x 14 frame starting at (-2,-2).
			if (loField != null && loField.hasFocus()) {
				Graphics2D loG2d = g2d;
				Stroke loOldStroke = loG2d.getStroke();
				
				float [] loDashArray = new float [] {.25f, .5f, .25f, .5f};

				loG2d.setStroke(new BasicStroke(.25f,  BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 1f, loDashArray, 0));
				loG2d.setColor(getBorderColor());
				Rectangle2D loRectangle = new Rectangle2D.Double(-2, -2, bounds.width + 4, bounds.height + 4);
				Shape loClip = loG2d.getClip();
				// The clip is cleared so the frame lying outside the bounds isn't cut away, then
				// the previous stroke and clip are put back.
				loG2d.setClip(null);
				loG2d.draw(loRectangle);
				loG2d.setStroke(loOldStroke);
				loG2d.setClip(loClip);			
			}
		}
	}

	/**
	 * Loads the widget from the dictionary
	 * @param voDict widget dictonary
	 * @param voFlags field flags
	 * @param voCtx context
	 * @param vdRotation rotation
	 * @throws PDFException
	 */
	@Override
	protected void loadFromDict(PdfDictionary voDict, FieldFlags voFlags, PDFContext voCtx, double vdRotation) throws PDFException {
		super.loadFromDict(voDict, voFlags, voCtx, vdRotation);
		
		//	In case this is a radio button or checkbox, we need to find out what the 'On' state
		//	is for it.  This can be defined by the AP dict for this annotation.
		state = findOnState(voDict);

		// there are instances where the AP dictionary is missing
		if ((PdfDictionary)voDict.get("AP") == null) {
			// Without AP the on state falls back to defaultState before building, since
			// writeAppearanceStreams stores the on-state streams under getState().
			state = defaultState();
			buildAppearance();
		}
		
		// With the regenerate option the streams are rewritten into voDict even when AP already
		// existed, keyed by the on-state name found above.
		if (WidgetOptions.getInstance().isRegenerateAppearances())
			regenerateAppearance(voDict);
	}

	/**
	 * Writes fresh N and D streams into voDict from the current settings; unlike buildAppearance
	 * it does not refill the in-memory appearance tables, and a PDFException reaches the caller.
	 */
	protected void regenerateAppearance(PdfDictionary voDict) throws PDFException {
		RotatedBounds loInvertedPageTx = ColorUtil.getRotatedBounds(Math.toRadians(getRotation()), getRectangle());
		// The absolute components of the rotated size are the width and height used by every
		// operation list and by the BBox written with them.
		double ldAnnotW = Math.abs(loInvertedPageTx.size.getX());
		double ldAnnotH = Math.abs(loInvertedPageTx.size.getY());
		Vector<DrawOp> loNormalOps = buildStateGraphics(ldAnnotW, ldAnnotH, false);
		Vector<DrawOp> loDownOps = buildStateGraphics(ldAnnotW, ldAnnotH, true);
		Vector<DrawOp> loGlyphOps = buildCheckGlyph(ldAnnotW, ldAnnotH);
		
		writeAppearanceStreams(voDict, loNormalOps, loDownOps, loGlyphOps);
	}
	
	/**
	 * Returns the first key of AP N other than Off, in the order the dictionary enumerates its
	 * keys, or null when voDict, AP or N is missing, N is not a dictionary, or Off is its only
	 * key.
	 */
	protected static String findOnState (PdfDictionary voDict) throws PDFException {
		
		if (voDict != null) {
			PdfDictionary loAPDict = (PdfDictionary)voDict.get("AP"); 
			if (loAPDict != null) {
				PdfObject loNormal = loAPDict.get("N");
				if (loNormal != null && loNormal instanceof PdfDictionary) {
					Enumeration<String> loKeys = ((PdfDictionary)loNormal).keys();
					while(loKeys.hasMoreElements()) {
						String lsVal = loKeys.nextElement();
						if (ColorUtil.isEqual(lsVal, "Off")) {
							continue;
						}
						
						// Keep the first entry that isn't off
						return lsVal;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Make sure that any resources referenced by the appearance have the
	 * required resources defined in them.
	 */
	@Override
	protected void ensureFontResources() {
		// Adds font resources to the on-state streams under AP N and AP D, creating an empty AP
		// when missing; a state with no entry or a non-stream entry is skipped.
		try {
			//	Check for inclusion of font resource in AP N entry
			PdfDictionary loAP = (PdfDictionary)getDictionary().get("AP");
			if (loAP == null) {
				loAP = new PdfDictionary();
				getDictionary().put("AP", loAP);
			}
			
			PdfObject loNormal = loAP.get("N");
			if (loNormal != null && loNormal instanceof PdfDictionary) {
				PdfDictionary loNormalDict = (PdfDictionary)loNormal;
				PdfObject loState = loNormalDict.get(getState());
				
				if (loState != null && loState instanceof FilteredStream)
					addFontResources((FilteredStream)loState);
			}
			
			PdfObject loDown = loAP.get("D");
			if (loDown != null && loDown instanceof PdfDictionary) {
				PdfDictionary loDownDict = (PdfDictionary)loDown;
				PdfObject loState = loDownDict.get(getState());
				
				if (loState != null && loState instanceof FilteredStream)
					addFontResources((FilteredStream)loState);
			}
		} catch (Exception e) {
			// A failure, such as AP or N of an unexpected type, is printed and the remaining
			// entries are left unprocessed.
			e.printStackTrace();
		}
	}
	
	@Override
	public void buildAppearance() {
		// Builds the three lists at the rotated size, writes them into the widget dictionary, then
		// refills the in-memory tables with the same lists so painting matches the written
		// streams.
		try {
			RotatedBounds loInvertedPageTx = ColorUtil.getRotatedBounds(Math.toRadians(getRotation()), getRectangle());
			double ldAnnotW = Math.abs(loInvertedPageTx.size.getX());
			double ldAnnotH = Math.abs(loInvertedPageTx.size.getY());
			Vector<DrawOp> loNormalOps = buildStateGraphics(ldAnnotW, ldAnnotH, false);
			Vector<DrawOp> loDownOps = buildStateGraphics(ldAnnotW, ldAnnotH, true);
			Vector<DrawOp> loGlyphOps = buildCheckGlyph(ldAnnotW, ldAnnotH);
			
			//	Build the AP incrementally
			writeAppearanceStreams(widgetDict, loNormalOps, loDownOps, loGlyphOps);
			
			//	Update the appearance hashtables
			updateAppearanceOperations(loNormalOps, loDownOps, loGlyphOps);
		} catch (Exception e) {
			// Failures are swallowed and printed only under debug logging, leaving whatever was
			// already written in place.
			if (Logger.isDebugEnabled())
				e.printStackTrace();
		}
	}

	protected Vector<DrawOp> buildStateGraphics (double vdWidth, double vdHeight, boolean vbDownMode) throws PDFException {
		Vector<DrawOp> loOps = new Vector<DrawOp>();
		
		// A fill is painted when a background colour is set or for the pressed look, which
		// defaults to white; pressed darkens it except for beveled and underline styles, so white
		// becomes Color.white.darker(), which is 178,178,178.
		if (getBackgroundColor() != null || vbDownMode) {
			Color loFillColor = getBackgroundColor() == null ? Color.white : getBackgroundColor();
			loFillColor = vbDownMode && getBorderStyle() != 'B' && getBorderStyle() != 'U' ? loFillColor.darker() : loFillColor;

			// Components are scaled from 0-255 to 0-1, so 178 becomes about 0.698.
			float[] lfFillColor = new float[] {loFillColor.getRed() / 255f, loFillColor.getGreen() / 255f, loFillColor.getBlue() / 255f};
										
			loOps.add(new ColorOp2(lfFillColor, null, false));
			GeneralPath loFillPath = new GeneralPath(new Rectangle2D.Double(0, 0, vdWidth, vdHeight));
			loOps.add(new PathPaintOp(loFillPath, "f", null));
		}
		
		if (getBorderWidth() > 0) {
			int liStyle = getBorderStyle();

			// beveled or inset border
			if (liStyle == 'B' || liStyle == 'I') {
				boolean lbBevelExtrude = liStyle == 'B';
				Color loLeftTopColor = lbBevelExtrude ? Color.white : Color.gray;
				if (vbDownMode)
					loLeftTopColor = getBackgroundColor() == null ? Color.gray.brighter() : getBackgroundColor().darker();
				if (vbDownMode)
					loLeftTopColor = lbBevelExtrude ? loLeftTopColor : Color.black;

				float[] lfLeftTopColor = new float[] {loLeftTopColor.getRed() / 255f, loLeftTopColor.getGreen() / 255f, loLeftTopColor.getBlue() / 255f};

				Color loRightBottomColor = lbBevelExtrude && getBackgroundColor() != null ? getBackgroundColor().darker() : Color.gray.brighter();
				if (vbDownMode)
					loRightBottomColor = Color.white;

				float[] lfRightBottomColor = new float[] {loRightBottomColor.getRed() / 255f, loRightBottomColor.getGreen() / 255f, loRightBottomColor.getBlue() / 255f};

				// With border width 1 on a 20 x 10 area, the top-left band runs (1,1) (1,9) (19,9)
				// (18,8) (2,8) (2,2): left and top edges between an inset of one width and an
				// inset of two.
				GeneralPath loLeftTopBevelingPath = new GeneralPath();
				loLeftTopBevelingPath.moveTo((float) getBorderWidth(), (float) getBorderWidth());
				loLeftTopBevelingPath.lineTo((float) getBorderWidth(), (float) (vdHeight - getBorderWidth()));
				loLeftTopBevelingPath.lineTo((float) (vdWidth - getBorderWidth()), (float) (vdHeight - getBorderWidth()));
				loLeftTopBevelingPath.lineTo((float) (vdWidth - 2 * getBorderWidth()), (float) (vdHeight - 2 * getBorderWidth()));
				loLeftTopBevelingPath.lineTo((float) getBorderWidth() * 2f, (float) (vdHeight - 2 * getBorderWidth()));
				loLeftTopBevelingPath.lineTo((float) getBorderWidth() * 2f, (float) getBorderWidth() * 2f);
				loLeftTopBevelingPath.closePath();
				
				// The bottom-right band mirrors it, giving (19,9) (19,1) (1,1) (2,2) (18,2) (18,8)
				// for the same example and meeting the top-left band on the diagonal corners.
				GeneralPath loRightBottomBevelingPath = new GeneralPath();
				loRightBottomBevelingPath.moveTo((float) (vdWidth - getBorderWidth()), (float) (vdHeight - getBorderWidth()));
				loRightBottomBevelingPath.lineTo((float) (vdWidth - getBorderWidth()), (float) getBorderWidth());
				loRightBottomBevelingPath.lineTo((float) getBorderWidth(), (float) getBorderWidth());
				loRightBottomBevelingPath.lineTo((float) getBorderWidth() * 2f, (float) getBorderWidth() * 2f);
				loRightBottomBevelingPath.lineTo((float) (vdWidth - 2 * getBorderWidth()), (float) getBorderWidth() * 2f);
				loRightBottomBevelingPath.lineTo((float) (vdWidth - 2 * getBorderWidth()), (float) (vdHeight - 2 * getBorderWidth()));
				loRightBottomBevelingPath.closePath();
				
				loOps.add(new ColorOp2(lfLeftTopColor, null, false));
				loOps.add(new PathPaintOp(loLeftTopBevelingPath, "f", null));
				loOps.add(new ColorOp2(lfRightBottomColor, null, false));
				loOps.add(new PathPaintOp(loRightBottomBevelingPath, "f", null));
			}
			
			// The outline is drawn only with a border colour; its colour op passes true where the
			// fills pass false, and a width op is written only when the width differs from 1, the
			// PDF default line width.
			if (getBorderColor() != null) {

				float []lfBorderColor = new float[] {getBorderColor().getRed() / 255f, getBorderColor().getGreen() / 255f, getBorderColor().getBlue() / 255f};
				loOps.add(new ColorOp2(lfBorderColor, null, true));
				if (getBorderWidth() != 1)
					loOps.add(new LineWidthOp((float) getBorderWidth()));
				
				// dashed border
				if (getBorderStyle() == 'D') {
					// Dashed style with no pattern gets a 3-unit dash, which is also stored on the
					// widget through setDashPattern.
					if (getDashPattern() == null)
						setDashPattern(new float [] { 3f });
					loOps.add(new DashOp(getDashPattern(), 0f));
				}
				
				// The stroke is centred on its path, so the rectangle is inset by half the width
				// to stay inside the area: width 2 on 20 x 10 strokes (1,1,18,8). Underline style
				// draws one line at y = width/2 across the full width, and 's' closes and strokes
				// the path.
				GeneralPath loRectPath = null;
				// underline border
				if (liStyle == 'U')
					loRectPath = new GeneralPath(new Line2D.Double(0, getBorderWidth() / 2d, vdWidth, getBorderWidth() / 2d));
				else
					loRectPath = new GeneralPath(new Rectangle2D.Double(getBorderWidth() / 2d, getBorderWidth() / 2d, vdWidth - getBorderWidth(), vdHeight - getBorderWidth()));
				
				loOps.add(new PathPaintOp(loRectPath, "s", null));
			}
		}
		
		return loOps;
	}
	
	protected Vector<DrawOp> buildCheckGlyph (double vdWidth, double vdHeight) throws PDFException {
		Vector<DrawOp> loOps = new Vector<DrawOp>();
		
		// A rectangle of the whole area is wrapped in save and restore state ops ahead of the
		// glyph ops.
		loOps.add(new SaveStateOp());
		loOps.add(new RectOp(new Rectangle2D.Double(0, 0, vdWidth, vdHeight)));
		loOps.add(new RestoreStateOp());

		// Set a default font size if none is set
		if (getDefaultAppearance().getFontSize() == 0) {
			// A zero font size is replaced before the font op below reads the effective size.
			d_setFontSizeFromRectangle();
		}
		
		// Add font operation
		loOps.add(new FontOp(getFontMetrics(), getDefaultAppearance().getEffectiveFontSize()));
		
		// Add fill color operation
		loOps.add(new ColorOp2(getDefaultAppearance().getColorComponents(), getDefaultAppearance().getColorSpace(), false));
		
		// Find font metrics
		FontMetrics2 loFontMetrics = getFontMetrics();
		
		// Vertical placement comes from ascent and descent: height 10, ascent 7 and descent 1 give
		// (10 - 7 + 1) / 2 = 2.
		double ldYOffset = (vdHeight - loFontMetrics.getAscent() + loFontMetrics.getDescent()) / 2.0;
		
		String sZapfChar = getCheckCharacter();
		// Character 8 is drawn with character 5 instead
		if (ColorUtil.isEqual(getCheckCharacter(), "8")) {
			sZapfChar = "5";
		}
		
		char []lcValue = encodeText(sZapfChar, getFontMetrics());
		
		// Horizontal centring uses the first character's width only: area width 20 and a character
		// 8 wide give (20 - 8) / 2 = 6.
		double ldXOffset = (vdWidth - loFontMetrics.getCharWidth(sZapfChar.charAt(0))) / 2.0;
		
		//	Set the text pos
		loOps.add(new TextPosOp(ldXOffset, ldYOffset));
		
		//	Show the text
		if (lcValue != null && lcValue.length > 0) {
			// An empty encoding shows no text, but the position and end ops are still written.
			loOps.add(new TextShowOp(lcValue, null));
		}
		
		//	End the text obj
		loOps.add(new TextEndOp());
		loOps.add(new EndOp());
	
		return loOps;
	}

	// Font size should never be 0, so use a size based on the annotation rectangle
	private void d_setFontSizeFromRectangle() {
		// Uses the smaller side of the unrotated rectangle: 20 x 10 gives min(12.4, 6.2) = 6.2.
		setFontSize((float) java.lang.Math.min(getRectangle().getHeight() * 0.62, getRectangle().getWidth() * 0.62));
	}
	
	private void writeAppearanceStreams(PdfDictionary voDict, Vector<DrawOp> voNormalOps, Vector<DrawOp> voDownOps, Vector<DrawOp> voGlyphOps) throws PDFException {
		// Without a dictionary nothing is written, and none of the AP entries are created.
		if (voDict == null)
			return;
		
		prepareAppearanceStreams();
		
		double ldAngle = getRotation();
		ldAngle = Math.toRadians(ldAngle);

		//	Get the AP dict for this annot.  If it's not present, add it
		PdfDictionary loAPDict = (PdfDictionary)voDict.get("AP");
		if (loAPDict == null) {
			loAPDict = new PdfDictionary();
			voDict.put("AP", loAPDict);
		}
		
		//	Add the Normal appearance
		PdfDictionary loNormDict = (PdfDictionary)loAPDict.get("N");
		if (loNormDict == null) {
			loNormDict = new PdfDictionary();
			loAPDict.put("N", loNormDict);
		}
		
		//	Get the operations into the form of content
		ContentBuilder loCB = new ContentBuilder();
		DrawOp loOp;
		int liSize;
		
		//	Apply the rotation transform onto the BBOX
		RotatedBounds loInvertedPageTx = ColorUtil.getRotatedBounds(ldAngle, getRectangle());
		double ldAnnotW = Math.abs(loInvertedPageTx.size.getX());
		double ldAnnotH = Math.abs(loInvertedPageTx.size.getY());
		
		PdfArray loBBOX = new PdfArray();
		loBBOX.add(new PdfNumber(0.0));
		loBBOX.add(new PdfNumber(0.0));
		loBBOX.add(new PdfNumber(ldAnnotW));
		loBBOX.add(new PdfNumber(ldAnnotH));
		
		PdfArray loMtx = new PdfArray();
		loMtx.add(new PdfNumber(loInvertedPageTx.transform.getScaleX()));
		loMtx.add(new PdfNumber(loInvertedPageTx.transform.getShearY()));
		loMtx.add(new PdfNumber(loInvertedPageTx.transform.getShearX()));
		loMtx.add(new PdfNumber(loInvertedPageTx.transform.getScaleY()));
		loMtx.add(new PdfNumber(loInvertedPageTx.transform.getTranslateX()));
		loMtx.add(new PdfNumber(loInvertedPageTx.transform.getTranslateY()));

		// We only want to write an Off position if we have states to put in it.
		if (voNormalOps.size() == 0)
			loNormDict.remove("Off");
		else {
			FilteredStream loOffObj = newFormXObject();
			loNormDict.putIndirect("Off", loOffObj);
			
			loOffObj.put("BBox", loBBOX.copy());
			loOffObj.put("Matrix", loMtx.copy());
			
			liSize = voNormalOps.size();
			for (int i = 0; i < liSize; i++) {
				loOp = (DrawOp)voNormalOps.get(i);
				loOp.writeTo(loCB);
			}
			
			loOffObj.setStreamData(loCB.toByteArray());
		}
		
	    // The glyph ops go into the same builder that holds the normal ops, so the on-state stream
	    // is background and border followed by the glyph, while the Off stream took its bytes
	    // before this.
	    liSize = voGlyphOps.size();
	    for (int i = 0; i < liSize; i++) {
			loOp = (DrawOp)voGlyphOps.get(i);
			loOp.writeTo(loCB);
		}

		FilteredStream loNormalObj = newFormXObject();
		loNormDict.putIndirect(getState(), loNormalObj);
		
		loNormalObj.put("BBox", loBBOX.copy());
		loNormalObj.put("Matrix", loMtx.copy());
			
		loNormalObj.setStreamData(loCB.toByteArray());
		
		// A stream without Font resources triggers ensureFontResources, which finds the streams
		// through getDictionary() by the same state name.
		PdfDictionary loResDict = (PdfDictionary) loNormalObj.get("Resources");
		if (loResDict == null || loResDict.get("Font") == null)
			ensureFontResources();	//	Check for inclusion of font resource in AP N entry
		
		//	Add the Down appearance
		loCB = new ContentBuilder();
		PdfDictionary loDNormDict = (PdfDictionary)loAPDict.get("D");
		if (loDNormDict == null) {
			loDNormDict = new PdfDictionary();
			loAPDict.put("D", loDNormDict);
		}
		
		liSize = voDownOps.size();
		for (int i = 0; i < liSize; i++) {
			loOp = (DrawOp)voDownOps.get(i);
			loOp.writeTo(loCB);
		}
		
		FilteredStream loDownOffObj = newFormXObject();
		// The down Off stream is written even when the down list is empty, unlike the normal Off
		// entry.
		loDNormDict.putIndirect("Off", loDownOffObj);
		
		loDownOffObj.put("BBox", loBBOX.copy());
		loDownOffObj.put("Matrix", loMtx.copy());
		
		loDownOffObj.setStreamData(loCB.toByteArray());

	    liSize = voGlyphOps.size();
	    // As for N, the glyph is appended after the down ops, so the down on-state stream holds
	    // both.
	    for (int i = 0; i < liSize; i++) {
			loOp = (DrawOp)voGlyphOps.get(i);
			loOp.writeTo(loCB);
		}
		
		FilteredStream loDownObj = newFormXObject();
		loDNormDict.putIndirect(getState(), loDownObj);
		
		loDownObj.put("BBox", loBBOX.copy());
		loDownObj.put("Matrix", loMtx.copy());
		
		loDownObj.setStreamData(loCB.toByteArray());
		loResDict = (PdfDictionary) loDownObj.get("Resources");
		if (loResDict == null || loResDict.get("Font") == null)
			ensureFontResources();	//	Check for inclusion of font resource in AP D entry
	}
	
	/**
	 * Returns a form XObject stream carrying only FormType, Subtype and Type; callers add BBox,
	 * Matrix and content.
	 */
	protected FilteredStream newFormXObject() {
		FilteredStream loFormXObj = new FilteredStream();
		loFormXObj.put("FormType", new PdfNumber(1));
		loFormXObj.put("Subtype", new PdfName("Form"));
		loFormXObj.put("Type", new PdfName("XObject"));
		
		return loFormXObj;
	}

	
	private void updateAppearanceOperations(List<DrawOp> voNormalOps, List<DrawOp> voDownOps, List<DrawOp> voGlyphOps) {
			
		// Refills the in-memory tables with the lists just written, so painting matches the PDF
		// streams.
		AppearanceDict loAppearDict = getAppearanceDict();
		if (loAppearDict != null) {
			//	Without an Off appearance, generate the whole appearance again instead.
			Hashtable loHashTable = (Hashtable) loAppearDict.getNormalAppearances();
			AnnotAppearance loAppear = (AnnotAppearance) loHashTable.get("Off");
			// When the table lacks Off but an Off stream was written, the whole appearance is
			// regenerated from its source and the widget marked unmodified; if that fails,
			// refilling continues with a null Off, which refillOperations skips.
			if (loAppear == null && voNormalOps.size() > 0) {
				try {
					setAppearance(AppearanceGenerator.generate(getAppearanceSource(), getAppearanceSettings(), null));
					setModified(false);
					return;
				} catch (Exception e) {
					if (Logger.isDebugEnabled())
						e.printStackTrace();
				}
			}
			
			refillOperations(loAppear, voNormalOps, null);
			refillOperations((AnnotAppearance) loHashTable.get(getState()), voNormalOps, voGlyphOps);
			
			//	Build the down appearance
			loHashTable = (Hashtable)loAppearDict.getDownAppearances();
			refillOperations((AnnotAppearance) loHashTable.get("Off"), voDownOps, null);
			refillOperations((AnnotAppearance) loHashTable.get(getState()), voDownOps, voGlyphOps);
		} else {
			// With no appearance dict at all, a full appearance is generated, and a failure leaves
			// the widget without one.
			try {
				setAppearance(AppearanceGenerator.generate(getAppearanceSource(), getAppearanceSettings(), null));
				setModified(false);
			} catch (Exception e) {
				//	the widget is left without an appearance
			}
		}
	}
	
	/**
	 * Existing operation lists are cleared and refilled in place. The on state is the normal or
	 * down ops followed by the glyph ops, with the glyph inserted at the base ops count; an Off
	 * state passes no glyph ops. A missing appearance is left alone.
	 */
	private static void refillOperations(AnnotAppearance voAppear, List<DrawOp> voBaseOps, List<DrawOp> voGlyphOps) {
		if (voAppear == null)
			return;
		List<DrawOp> loOps = voAppear.getOperations();
		if (loOps == null)
			loOps = new Vector<DrawOp>();
		loOps.clear();
		ColorUtil.insertAll(loOps, voBaseOps, 0);
		if (voGlyphOps != null)
			ColorUtil.insertAll(loOps, voGlyphOps, voBaseOps.size());
	}
	
}

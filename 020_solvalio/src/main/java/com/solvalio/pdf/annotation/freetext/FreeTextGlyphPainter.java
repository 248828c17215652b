/*
 * Measures and paints the text of a free-text annotation's styled document as a Swing GlyphView
 * painter, so caret placement, line breaking and drawing all use the same zoomed character widths.
 * Before measuring or drawing, each overridden painter method reloads the shared metrics field
 * from the document's style font. It then either walks the characters and adds up widths
 * (measureWidth, findBreakIndex, findBreakIndexWrap) or paints. paint cuts the view's text along
 * the runs of a CompositeFont and hands each run to paintSegment. paintSegment draws AWT fonts
 * through drawSegment and document or standard-14 fonts as PDF glyph runs under a y-flipped
 * transform. Justification data is read reflectively from the parent row and widens spaces in
 * every character-walking loop.
 */
package com.solvalio.pdf.annotation.freetext;

import com.solvalio.font.layout.AppearanceResult;
import com.solvalio.font.layout.GlyphRun;
import com.solvalio.font.layout.Std14Font;
import com.solvalio.font.layout.encoding.CharacterMap;
import com.solvalio.pdf.font.metrics.OpenTypeFontProgram;
import com.solvalio.pdf.graphics.ColorValue;
import com.solvalio.pdf.graphics.GraphicsContext;
import com.solvalio.pdf.graphics.RenderState;
import com.solvalio.pdf.graphics.stroke.StrokeFactory;
import com.solvalio.pdf.resources.font.CompositeFont;
import com.solvalio.pdf.font.DocFontProgram;
import com.solvalio.pdf.resources.font.ExtendedFontMetrics;
import com.solvalio.pdf.font.FontFactory;
import com.solvalio.pdf.font.FontKey;
import com.solvalio.pdf.resources.font.FontRun;
import com.solvalio.pdf.viewer.ViewSettings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.GlyphView;
import javax.swing.text.ParagraphView;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabExpander;
import javax.swing.text.View;

public class FreeTextGlyphPainter extends GlyphView.GlyphPainter {
    /**
     * The one shared instance returned by getInstance, so every view painted through it shares the
     * metrics field below.
     */
    static FreeTextGlyphPainter INSTANCE = new FreeTextGlyphPainter();
    /**
     * Off-screen 1x1 graphics that serves only as the render context for getStringBounds, so
     * widths can be measured outside any paint call.
     */
    static Graphics2D scratchGraphics = (Graphics2D) (new BufferedImage(1, 1,
            BufferedImage.TYPE_INT_ARGB)).getGraphics();

    static final int FONT_TYPE_LOCAL = 0;
    static final int FONT_TYPE_APP = 1;
    static final int FONT_TYPE_DOCUMENT = 2;
    static final int FONT_TYPE_STANDARD = 3;

    /**
     * Overwritten by loadMetrics at the start of each measuring or painting call, so it holds the
     * style font of the view handled last. drawSegment reads it rather than taking it as a
     * parameter, so it relies on paint having loaded it in the same call.
     */
    FontMetrics metrics;
    static Font cachedFont = null;
    static boolean enabled = true;

    static {
        // Fractional metrics make getStringBounds on the scratch graphics return unrounded widths.
        // This matches the fractional-metrics hint that paintSegment sets on the real graphics
        // while drawing.
        scratchGraphics.setRenderingHint(
                RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    public static FreeTextGlyphPainter getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the view scale only when the document's SCREENLAYOUT property is Boolean true, taken
     * from the FreeTextAnnotation stored under QFREETEXT. A missing or false property gives 1, so
     * all measurements stay in unscaled units. When SCREENLAYOUT is true, QFREETEXT must be
     * present or the cast and call fail.
     */
    double getZoom(View glyphView) {
        Boolean freeText = (Boolean) glyphView.getDocument().getProperty(
                "SCREENLAYOUT");
        if (freeText != null && freeText.booleanValue() == true) {
            ViewSettings viewSettings = (ViewSettings) ((FreeTextAnnotation) glyphView
                    .getDocument().getProperty("QFREETEXT")).getViewSettings();
            return viewSettings.getScale();
        } else {
            return 1;
        }
    }

    /**
     * The document must implement FontProvider. The style font it assigns to this view supplies
     * the metrics used by every later measurement in the same call.
     */
    void loadMetrics(GlyphView glyphView) {
        metrics = ((FontProvider) glyphView.getDocument()).getStyleFont(
                glyphView).getMetrics();
    }

    @Override
    public float getHeight(GlyphView glyphView) {
        loadMetrics(glyphView);
        // Line metrics are taken with no text and no render context, so the height does not depend
        // on the characters in the view. The result is scaled by zoom, e.g. a 14-unit line at zoom
        // 1.5 reports 21.
        LineMetrics lineMetrics = ((ExtendedFontMetrics) metrics)
                .getLineMetrics(null, null);
        return (float) getZoom(glyphView) * lineMetrics.getHeight();
    }

    @Override
    public float getAscent(GlyphView glyphView) {
        loadMetrics(glyphView);
        LineMetrics lineMetrics = ((ExtendedFontMetrics) metrics)
                .getLineMetrics(null, null);
        // Scaled by zoom like the height, so ascent, descent and height stay in the same units for
        // the view's Y alignment.
        return (float) getZoom(glyphView) * lineMetrics.getAscent();
    }

    @Override
    public float getDescent(GlyphView glyphView) {
        loadMetrics(glyphView);
        LineMetrics lineMetrics = ((ExtendedFontMetrics) metrics)
                .getLineMetrics(null, null);
        // Zoom-scaled descent from the same line metrics as getHeight and getAscent.
        return (float) getZoom(glyphView) * lineMetrics.getDescent();
    }

    @Override
    public void paint(GlyphView glyphView, Graphics g, Shape s, int p0, int p1) {
        loadMetrics(glyphView);

        Graphics2D g2d = (Graphics2D) g;

        // Only TextView supplies the getText segments used here; any other GlyphView fails this
        // cast.
        TextView textView = (TextView) glyphView;

        TabExpander tabExpander = glyphView.getTabExpander();
        Rectangle boundedBox = s instanceof Rectangle ? (Rectangle) s : s
                .getBounds();

        assert (boundedBox.getY() >= 0);

        // Drawing starts at the box x, plus the measured width of any view text before p0. That
        // way a repaint that begins partway into the view lines up with a full paint.
        float viewX = boundedBox.x;

        int viewStartOffset = glyphView.getStartOffset();

        // Null when the parent row is not justified or its data cannot be read. It is passed to
        // every measurement so partial and full paints widen spaces in the same way.
        int[] justificationData = getJustificationData(glyphView);
        if (viewStartOffset != p0) {
            Segment text = textView.getText(viewStartOffset, p0);

            // measureWidth returns a span already multiplied by zoom, so it is added to the box x
            // as is.
            viewX += measureWidth(glyphView, text, metrics, viewX, tabExpander, viewStartOffset, justificationData);
        }
        float alignOffset = glyphView.getAlignment(View.Y_AXIS) * glyphView.getPreferredSpan(View.Y_AXIS);
        // y is the box top plus the view's Y alignment fraction of its preferred height. Both
        // drawString and the flipped PDF path then use y as the baseline.
        float viewY = (float) boundedBox.getY() + alignOffset;

        Segment text = textView.getText(p0, p1);

        String textSegment = text.toString();
        // The segment is released once copied into a String; the rest of the method works only on
        // that copy.
        TextSegments.release(text);

        // line breaks are not drawn
        textSegment = textSegment.replace("\r", "");
        textSegment = textSegment.replace("\n", "");
        // A range holding only line breaks draws nothing and leaves the graphics state untouched.
        if (textSegment.toString().isEmpty())
            return;

        // The style font's metrics must belong to a CompositeFont, whose runs split the view text
        // into pieces that each carry one font key.
        CompositeFont font = (CompositeFont) metrics.getFont();

        // Size and color for every run come from the character element at p0, so the whole painted
        // range uses the attributes of its first character.
        AttributeSet attributeSet = ((StyledDocument) glyphView.getDocument())
                .getCharacterElement(p0).getAttributes();

        double zoom = getZoom(glyphView);

        int runStart = glyphView.getStartOffset();
        int paintOffset = p0;
        int textEnd = p0 + textSegment.length();

        // Font runs cover the view's text in order, starting at the view's start offset. A run is
        // painted only if paintOffset lies inside it, and painting advances paintOffset to the run's end.
        // For example, with the view at 10, runs "ab" and "cde", p0=11 and p1=14, the runs paint
        // "b" and then "cd".
        Iterator<FontRun> iterator = font.getRuns()
                .iterator();
        while (iterator.hasNext() && paintOffset < p1) {

            FontRun fontRun = iterator.next();

            int fontRunEnd = runStart + fontRun.getText().length();
            if (paintOffset >= runStart && paintOffset < fontRunEnd) {
                // A run with no font key is not drawn and paintOffset stays inside it. No later
                // run can then contain paintOffset, so painting of this range stops there.
                if (fontRun.getFontKey() != null) {

                    // Calculate appropriate offsets
                    int specificFontEnd = Math.min(fontRunEnd, textEnd);

                    // Get the correct string fragment
                    String specificText = textSegment.substring(paintOffset - p0, specificFontEnd - p0);
                    // paintSegment returns the x after the piece, so the next run starts where
                    // this one ended. runStart is passed as the document offset used for tab stops
                    // and justification.
                    viewX = paintSegment(glyphView, g2d, fontRun.getFontKey(),
                            specificText, attributeSet, zoom, viewX, viewY,
                            tabExpander, runStart, justificationData);

                    // When the piece ended at the run's end, the next run starts exactly at
                    // paintOffset and passes the containment test.
                    paintOffset = specificFontEnd;

                }
            }

            // runStart advances for every run, drawn or skipped, so it always equals the offset
            // where the next run begins.
            runStart = fontRunEnd;
        }
    }

    /**
     * Draws one run's text from (x0, y0) and returns the x where drawing stopped, choosing the
     * branch by the kind of font key. A key of none of the four kinds draws nothing and returns
     * x0. A document font that cannot be sized returns 0, so paint continues from x 0.
     */
    private float paintSegment(View glyphView, Graphics2D g2d,
                               FontKey fontKey, String text, AttributeSet attributeSet,
                               double zoom, float x0, float y0, TabExpander tabExpander,
                               int runStart, int[] justificationData) {
        // The attribute size is unscaled; multiplying by zoom matches the zoomed widths used for
        // layout, e.g. size 12 at zoom 2 draws at 24.
        float fontSize = (float) StyleConstants.getFontSize(attributeSet) * (float) zoom;
        Color foreground = StyleConstants.getForeground(attributeSet);
        // Color(int) ignores the alpha bits, so the text is painted opaque even when the
        // foreground attribute is translucent.
        Color color = new Color(foreground.getRGB());
        float xPos = x0;

        // Local fonts are drawn as AWT text through drawSegment, which handles tabs and widened
        // spaces. drawSegment advances x with the style-font metrics, not with awtFont. Hints and
        // color are saved first and restored afterwards, so the caller's graphics keeps its state.
        if (fontKey.isLocal()) {
            Font awtFont = ((FontProvider) glyphView.getDocument()).getLocalAwtFont(fontKey.getLocalFont())
                    .deriveFont(fontSize);

            RenderingHints previousRenderingHints = g2d.getRenderingHints();
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
                    RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                    RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            Color oldcolor = g2d.getColor();

            g2d.setColor(color);
            g2d.setFont(awtFont);

            xPos = drawSegment(glyphView, new Segment(text.toCharArray(), 0, text.length()), x0, y0, g2d, tabExpander,
                    runStart, justificationData);

            g2d.setColor(oldcolor);
            g2d.setRenderingHints(previousRenderingHints);
        } else if (fontKey.isApp()) {
            // App fonts are found by name and index through an OpenTypeFontProgram built on each
            // call; the rest follows the local branch.
            Font awtFont = ((FontProvider) glyphView.getDocument()).getAppAwtFont(
                    new OpenTypeFontProgram(fontKey.getAppFontName(), fontKey.getAppFontIndex()))
                    .deriveFont(fontSize);

            RenderingHints previousRenderingHints = g2d.getRenderingHints();
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
                    RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                    RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            Color oldcolor = g2d.getColor();

            g2d.setColor(color);
            g2d.setFont(awtFont);

            xPos = drawSegment(glyphView, new Segment(text.toCharArray(), 0, text.length()), x0, y0, g2d, tabExpander,
                    runStart, justificationData);

            g2d.setColor(oldcolor);
            g2d.setRenderingHints(previousRenderingHints);

        } else if (fontKey.isDocument()) {

            DocFontProgram fontProgram = fontKey.getDocFont();
            AppearanceResult pdfFont = null;
            try {
                // Sizing the document font builds its appearance font. On failure the method
                // prints a message and returns before any hint is changed, so nothing needs
                // restoring.
                pdfFont = fontProgram.atSize(fontSize);
            } catch (Exception e) {
                System.out.println("ERROR - Couldn't get PDFFont from FontRef...");
                return 0;
            }

            RenderingHints previousRenderingHints = g2d.getRenderingHints();
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
                    RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                    RenderingHints.VALUE_FRACTIONALMETRICS_ON);

            // Encoded bytes are widened as unsigned values, e.g. byte -23 becomes 233, so each
            // char passed to layout holds one code from 0 to 255.
            byte[] bs = pdfFont.encode(text).toBytes(false);
            char[] bArray = new char[bs.length];
            for (int i = 0; i < bs.length; i++) {
                bArray[i] = (char) (bs[i] & 0x000000FF);
            }
            // Tabs and justification are not applied on this path; the whole piece is laid out as
            // a single glyph run.
            GlyphRun run = pdfFont.layout(new RenderState(), null, bArray);

            // The transform is saved so that the translate and flip below can be undone after
            // drawing.
            AffineTransform at = g2d.getTransform();

            g2d.translate(x0, y0);

            // flip the y axis for PDF glyph drawing
            AffineTransform translate = new AffineTransform(
                    1, 0, 0, -1, 0, 0);

            // After the flip, y grows upward from the baseline at (x0, y0), e.g. a glyph point 5
            // units high lands 5 pixels above y0 at identity scale.
            g2d.transform(translate);

            GraphicsContext graphicsContext = new GraphicsContext(g2d);

            // A fresh context is filled with the attribute color, which colors the glyph run.
            graphicsContext.getState().setFillColor(new ColorValue(color.getRGB()));

            BasicStroke clipMask = null;
            // A stroke is built only when the new context's stroke state is active; otherwise draw
            // receives null.
            if (graphicsContext.getState().strokeState.isActive()) {
                clipMask = StrokeFactory.createStroke(
                        graphicsContext.getState().strokeState.getLineWidth(), (BasicStroke) (graphicsContext.graphics
                        .getStroke()),
                        graphicsContext.getState().strokeState.strokeAdjustment);
            }

            double pdfFontAdvance = run.draw(graphicsContext, clipMask,
                    g2d.getTransform());

            // The advance returned by draw moves xPos past this piece, so paint can place the next
            // run.
            xPos += (float) pdfFontAdvance;

            g2d.setTransform(at);

            g2d.setRenderingHints(previousRenderingHints);
        } else if (fontKey.isStandard()) {
            RenderingHints previousRenderingHints = g2d.getRenderingHints();
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
                    RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                    RenderingHints.VALUE_FRACTIONALMETRICS_ON);

            // The distinct characters decide which single-byte encoding the standard font uses. An
            // encoding other than WinAnsi or MacRoman is only reported, and drawing continues with
            // it.
            Set<Character> charSet = new HashSet<>();
            for (int i = 0; i < text.length(); i++) {
                charSet.add(new Character(text.charAt(i)));
            }
            String encoding = FontFactory.chooseEncoding(charSet);
            if (!encoding.equalsIgnoreCase("WinAnsiEncoding") && !encoding.equalsIgnoreCase("MacRomanEncoding"))
                System.out.printf("WARNING - Std14 font --> '%s' encoding...\n", encoding);
            CharacterMap win = CharacterMap.forEncoding(encoding);

            Std14Font std14Font = fontKey.getStdFont();

            // A new standard-14 appearance font is built on every call at the zoomed size with the
            // chosen character map. From here on the path follows the document-font branch.
            AppearanceResult appearanceResult = std14Font.createFont(
                    std14Font.getName(),
                    fontSize,
                    win,
                    null, null);
            byte[] bs = appearanceResult.encode(text).toBytes(false);
            char[] bArray = new char[bs.length];
            for (int i = 0; i < bs.length; i++) {
                bArray[i] = (char) (bs[i] & 0x000000FF);
            }
            GlyphRun run = appearanceResult.layout(new RenderState(), null, bArray);

            AffineTransform at = g2d.getTransform();

            g2d.translate(x0, y0);

            // flip the y axis for PDF glyph drawing
            AffineTransform translate = new AffineTransform(
                    1, 0, 0, -1, 0, 0);

            g2d.transform(translate);

            GraphicsContext graphicsContext = new GraphicsContext(g2d);

            graphicsContext.getState().setFillColor(new ColorValue(
                    color.getRGB()));

            BasicStroke clipMask = null;
            if (graphicsContext.getState().strokeState.isActive()) {
                clipMask = StrokeFactory.createStroke(
                        graphicsContext.getState().strokeState.getLineWidth(), (BasicStroke) (graphicsContext.graphics
                        .getStroke()),
                        graphicsContext.getState().strokeState.strokeAdjustment);
            }

            double pdfFontAdvance = run.draw(graphicsContext, clipMask,
                    g2d.getTransform());

            xPos += (float) pdfFontAdvance;

            g2d.setTransform(at);

            g2d.setRenderingHints(previousRenderingHints);
        }

        return xPos;
    }

    @Override
    public Shape modelToView(GlyphView glyphView, int p0, Position.Bias bias,
                             Shape s) throws BadLocationException {
        loadMetrics(glyphView);
        Rectangle boundedBox = s instanceof Rectangle ? (Rectangle) s : s
                .getBounds();

        int viewStartOffset = glyphView.getStartOffset();
        int viewEndOffset = glyphView.getEndOffset();

        TabExpander tabExpander = glyphView.getTabExpander();
        double zoom = getZoom(glyphView);

        // The view's end offset maps to the right edge of the box with zero width; this branch
        // uses the metrics height without zoom.
        if (p0 == viewEndOffset) {
            return new Rectangle(boundedBox.x + boundedBox.width, boundedBox.y, 0, metrics.getHeight());
        } else if (p0 >= viewStartOffset && p0 <= viewEndOffset) {
            TextView textView = (TextView) glyphView;

            Segment text = textView.getText(viewStartOffset, p0);

            int[] justificationData = getJustificationData(glyphView);
            int leadingSpan = (int) measureWidth(glyphView, text, metrics, boundedBox.x, tabExpander, viewStartOffset, justificationData);
            TextSegments.release(text);
            return new Rectangle(boundedBox.x + leadingSpan, boundedBox.y, 0,
                    (int) Math.round(zoom * metrics.getHeight()));
        }

        // Offsets outside the view's range cannot be mapped and raise BadLocationException.
        throw new BadLocationException("      - XfaRtGlyphPaint.modelToView() - CAN'T CONVERT!", viewEndOffset);
    }

    @Override
    public int viewToModel(GlyphView glyphView, float x, float y, Shape s,
                           Position.Bias[] biasReturn) {

        loadMetrics(glyphView);
        Rectangle boundedBox = s instanceof Rectangle ? (Rectangle) s : s
                .getBounds();

        int viewStartOffset = glyphView.getStartOffset();
        int viewEndOffset = glyphView.getEndOffset();

        TabExpander tabExpander = glyphView.getTabExpander();

        TextView textView = (TextView) glyphView;

        Segment text = textView.getText(viewStartOffset, viewEndOffset);

        int[] justificationData = getJustificationData(glyphView);

        // Hit-testing uses the forward mode of findBreakIndexWrap, which rounds to the nearer
        // character edge. y is ignored.
        int findBreakIndex = findBreakIndexWrap(glyphView, text, metrics, boundedBox.x, (int) x,
                tabExpander, viewStartOffset, true, justificationData);

        TextSegments.release(text);

        int model = viewStartOffset + findBreakIndex;

        // The end offset is exclusive, so a click past the last character maps to that character's
        // offset.
        if (model == viewEndOffset)
            model--;

        biasReturn[0] = Position.Bias.Forward;

        return model;

    }

    @Override
    public float getSpan(GlyphView glyphView, int p0, int p1,
                         TabExpander tabExpander, float x) {

        // A range starting at the document's end position has no text to measure and spans 0.
        if (p0 == glyphView.getDocument().getEndPosition()
                .getOffset()) {
            return 0.0F;
        }

        loadMetrics(glyphView);

        TextView textView = (TextView) glyphView;

        Segment text = textView.getText(p0, p1);

        int[] justificationData = getJustificationData(glyphView);

        // x is passed so that tab stops resolve against the real starting position; the result is
        // a zoomed width, not an x.
        float measureWidth = measureWidth(glyphView, text, metrics, x, tabExpander,
                p0, justificationData);

        TextSegments.release(text);

        return measureWidth;

    }

    @Override
    public int getBoundedPosition(GlyphView glyphView, int p0, float x, float len) {

        // At the document length nothing is left to fit, so the view end is returned.
        if (p0 == glyphView.getDocument().getLength()) {
            return glyphView.getEndOffset();
        }
        loadMetrics(glyphView);

        TabExpander tabExpander = glyphView.getTabExpander();
        TextView textView = (TextView) glyphView;

        Segment text = textView.getText(p0, glyphView.getEndOffset());
        int[] justificationData = getJustificationData(glyphView);
        // The index counts the characters that fit between x and x + len, plus any whitespace
        // right after them, and is turned back into a document offset.
        int findBreakIndex = findBreakIndex(glyphView, text, metrics, x, x + len,
                tabExpander, p0, justificationData);

        TextSegments.release(text);

        return p0 + findBreakIndex;

    }

    /**
     * Returns how many characters of text, drawn from x0, fit before maxXPos, adding zoomed widths
     * one character at a time. It returns count when all fit and 0 when x0 is already at or past
     * maxXPos. startOffset is the document offset of text.array[text.offset].
     */
    int findBreakIndex(View glyphView, Segment text, FontMetrics fontMetrics,
                       float x0, float maxXPos, TabExpander tabExpander,
                       int startOffset, int[] justificationData) {

        if (x0 >= maxXPos) {
            return 0;
        }

        double zoom = getZoom(glyphView);

        float currentX = x0;
        char[] txt = text.array;
        int offset = text.offset;
        int count = text.count;

        int breakIndex = 0;

        int spaceIncrement = 0;
        int justificationStart = -1;
        int justificationEnd = 0;
        int rightMostOffset = 0;
        if (justificationData != null) {
            int segStart = text.offset;
            // glyphBase turns row-relative justification offsets into text.array indexes. With the
            // parent at 100, startOffset 105 and text.offset 3, glyphBase is -2, so row offset 10
            // becomes index 8, which is document offset 110.
            int glyphBase = -startOffset + segStart;
            View parent = null;
            if (glyphView != null && (parent = glyphView.getParent()) != null) {
                glyphBase += parent.getStartOffset();
            }
            double sfValue = zoom;
            // Index 0 holds the extra width per widened space, here scaled by zoom and rounded,
            // e.g. 3 at zoom 1.5 gives 5.
            spaceIncrement = (int) Math.round(sfValue
                    * justificationData[0]);
            // Spaces at index 1 or before get one extra unit; indexes 2 and 3 bound the spaces
            // that are widened at all.
            justificationStart = justificationData[1] + glyphBase;
            justificationEnd = justificationData[2] + glyphBase;
            rightMostOffset = justificationData[3] + glyphBase;
        }

        int endOffset = text.offset + text.count;
        for (int i = text.offset; i < endOffset; i++) {

            if (txt[i] != '\t') {
                // A space is widened only between the index-2 and index-3 bounds, and only when
                // there is an increment or it falls in the extra-unit part. Every other space is
                // measured like an ordinary character.
                if ((spaceIncrement != 0 || i <= justificationStart)
                        && txt[i] == ' '
                        && justificationEnd <= i
                        && i <= rightMostOffset) {
                    if (txt[i] == ' ') {
                        // increment for this space
                        Rectangle2D oneCharBounds = fontMetrics.getStringBounds(
                                SPACE_CHARS, 0, 1, scratchGraphics);
                        currentX += zoom * (oneCharBounds.getWidth()) + spaceIncrement;
                        // Spaces up to justificationStart get one more zoom unit each on top of
                        // the increment.
                        if (i <= justificationStart) {
                            currentX += zoom;
                        }
                    }
                } else {
                    Rectangle2D charBounds = fontMetrics.getStringBounds(txt, i,
                            i + 1, scratchGraphics);
                    if (charBounds != null) {
                        currentX += zoom * charBounds.getWidth();
                    }
                }
            } else {
                // handle tabs here
                if (tabExpander != null) {
                    // The tab stop is looked up with the tab's document offset, and the result is
                    // truncated to whole pixels.
                    currentX = (int) tabExpander.nextTabStop(currentX, startOffset
                            + (i - offset));
                } else {
                    // Without an expander, a tab is as wide as one space.
                    Rectangle2D oneCharBounds = fontMetrics.getStringBounds(
                            SPACE_CHARS, 0, 1, scratchGraphics);
                    currentX += zoom * oneCharBounds.getWidth();
                }
            }
            if (maxXPos < currentX) {
                // so we exceeded the bounds break after the longest sequence
                // of characters that fit
                breakIndex = i - offset;
                // Starting from the characters before the overflowing one, the prefix is measured
                // as a whole and shortened until its rounded, zoomed width fits. E.g. with 40
                // available and prefixes of 43 and 38, the break moves back one character.
                while (breakIndex > 0) {
                    Rectangle2D r = fontMetrics.getStringBounds(text.array,
                            text.offset, breakIndex + text.offset, scratchGraphics);
                    double span = zoom * ((int) Math.round(r.getWidth()));
                    if (span > maxXPos - x0) {
                        breakIndex--;
                    } else {
                        break;
                    }
                }

                {
                    int idx = breakIndex;

                    // If whitespace is found at breakIndex in the segment, the break moves past
                    // it, so that whitespace stays on this line.
                    while (idx < count && Character.isWhitespace(text.array[offset + idx])) {
                        idx++;
                    }

                    if (idx > breakIndex) {
                        breakIndex = idx;
                    }
                }

                return breakIndex;
            }
        }

        // Reaching the end without overflowing means the whole segment fits.
        return count;
    }

    /**
     * Same walk as findBreakIndex, used for hit-testing. With forward set, the overflowing
     * character is kept or dropped depending on which of its edges maxXPos is nearer. Without it,
     * the result is the longest prefix that fits, with no whitespace extension.
     */
    int findBreakIndexWrap(View glyphView, Segment text, FontMetrics fontMetrics,
                           float x0, float maxXPos, TabExpander tabExpander,
                           int startOffset, boolean forward, int[] justificationData) {

        if (x0 >= maxXPos) {
            return 0;
        }

        double zoom = getZoom(glyphView);

        float currentX = x0;
        char[] txt = text.array;
        int offset = text.offset;
        int count = text.count;

        int breakIndex = 0;

        int spaceIncrement = 0;
        int justificationStart = -1;
        int justificationEnd = 0;
        int rightMostOffset = 0;
        if (justificationData != null) {
            int segStart = text.offset;
            int glyphBase = -startOffset + segStart;
            View parent = null;
            if (glyphView != null && (parent = glyphView.getParent()) != null) {
                glyphBase += parent.getStartOffset();
            }
            double sfValue = zoom;
            spaceIncrement = (int) Math.round(sfValue
                    * justificationData[0]);
            justificationStart = justificationData[1] + glyphBase;
            justificationEnd = justificationData[2] + glyphBase;
            rightMostOffset = justificationData[3] + glyphBase;
        }

        int endOffset = text.offset + text.count;
        for (int i = text.offset; i < endOffset; i++) {

            if (txt[i] != '\t') {
                if ((spaceIncrement != 0 || i <= justificationStart)
                        && txt[i] == ' '
                        && justificationEnd <= i
                        && i <= rightMostOffset) {
                    if (txt[i] == ' ') {
                        // increment for this space
                        Rectangle2D oneCharBounds = fontMetrics.getStringBounds(
                                SPACE_CHARS, 0, 1, scratchGraphics);
                        currentX += zoom * (oneCharBounds.getWidth()) + spaceIncrement;
                        if (i <= justificationStart) {
                            currentX += zoom;
                        }
                    }
                } else {
                    Rectangle2D charBounds = fontMetrics.getStringBounds(txt, i,
                            i + 1, scratchGraphics);
                    if (charBounds != null) {
                        currentX += zoom * charBounds.getWidth();
                    }
                }
            } else {
                // handle tabs here
                if (tabExpander != null) {
                    currentX = (int) tabExpander.nextTabStop(currentX, startOffset
                            + (i - offset));
                } else {
                    Rectangle2D oneCharBounds = fontMetrics.getStringBounds(
                            SPACE_CHARS, 0, 1, scratchGraphics);
                    currentX += zoom * oneCharBounds.getWidth();
                }
            }
            if (maxXPos < currentX) {
                // so we exceeded the bounds break after the longest sequence
                // of characters that fit
                if (forward) {
                    // Forward mode first counts the overflowing character in. It stays in if the
                    // prefix including it, measured as a whole, does not exceed the room.
                    breakIndex = i + 1 - offset;
                    Rectangle2D r = fontMetrics.getStringBounds(text.array,
                            text.offset, breakIndex + text.offset, scratchGraphics);
                    float width = (float) (zoom * r.getWidth());
                    if ((maxXPos - x0) < width) {

                        // Each step compares the prefix with and without its last character. If
                        // even the shorter one overflows, the character is dropped and the loop
                        // repeats; otherwise the break goes before it when maxXPos is nearer its
                        // left edge. E.g. with 20 available, widths 18 and 26 give 2 < 6, so the
                        // break is before it; 12 and 26 give 8 > 6, so it is kept.
                        while (breakIndex > 0) {
                            r = fontMetrics.getStringBounds(text.array, text.offset,
                                    breakIndex - 1 + text.offset, scratchGraphics);
                            float width1;
                            // A one-character prefix counts as width 0 without its character, so
                            // the first character is decided only by the nearer-edge test.
                            if (breakIndex > 1) {
                                width1 = (float) (zoom * r.getWidth());
                            } else {
                                width1 = 0.0f;
                            }
                            if ((maxXPos - x0) < width1) { // move current
                                // character to next
                                // line
                                width = width1;
                                breakIndex--;
                            } else if ((maxXPos - x0) - width1 < width
                                    - (maxXPos - x0)) {
                                // break before adding current character
                                width = width1;
                                breakIndex--;
                                break;
                            } else {
                                break;
                            }
                        }
                    }

                } else {
                    // move current character to next line
                    breakIndex = i - offset;
                    // Non-forward mode keeps the longest prefix whose rounded, zoomed width fits,
                    // like findBreakIndex but without moving past whitespace.
                    while (breakIndex > 0) {
                        Rectangle2D r = fontMetrics.getStringBounds(text.array,
                                text.offset, breakIndex + text.offset, scratchGraphics);
                        double span = zoom * ((int) Math.round(r.getWidth()));
                        if (span > maxXPos - x0) {
                            breakIndex--;
                        } else {
                            break;
                        }
                    }
                }

                return breakIndex;
            }
        }

        return count;
    }

    /**
     * Reads the parent row's justification array by reflection, and the parent must not be null.
     * Null is returned unless the parent's class is ParagraphView's first declared nested class or
     * one of its supertypes. Null is also returned when the field is missing from that exact
     * class, cannot be read (the exception is printed), or is itself null.
     */
    public static int[] getJustificationData(GlyphView glyphView) {
        View view = glyphView.getParent();

        int[] obj = (int[]) null;
        Class<?> viewClass = view.getClass();
        if (viewClass.isAssignableFrom(ParagraphView.class.getDeclaredClasses()[0])) {
            try {

                Field justificationDataField = viewClass.getDeclaredField("justificationData");
                if (justificationDataField != null) {
                    justificationDataField.setAccessible(true);
                    obj = (int[]) justificationDataField.get(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * Returns the zoomed width of text starting at x. Runs of ordinary characters are measured
     * with one getStringBounds call each, while tabs and widened spaces are added one at a time.
     * The result is (final x - x) * zoom, so tab stops depend on x but the value is a span.
     */
    public float measureWidth(View glyphView, Segment text,
                              FontMetrics metrics, float x, TabExpander tabExpander,
                              int startOffset, int[] justificationDataRef) {
        float width = x;
        char[] txt = text.array;
        // strTxt copies the whole backing array because partition bounds are array indexes, not
        // offsets within the segment.
        String strTxt = new String(txt);
        int offset = text.offset;
        int endOffset = text.offset + text.count;

        int partitionCount = 0;
        int spaceIncrement = 0;
        int justificationStart = -1;
        int justificationEnd = 0;
        int rightMostOffset = 0;
        if (justificationDataRef != null) {
            int segStart = text.offset;
            int glyphBase = -startOffset + segStart;
            View parent = null;
            if (glyphView != null && (parent = glyphView.getParent()) != null) {
                glyphBase += parent.getStartOffset();
            }
            // The increment is not scaled here because the whole width is multiplied by zoom at
            // the end.
            spaceIncrement = justificationDataRef[0];
            justificationStart = justificationDataRef[1] + glyphBase;
            justificationEnd = justificationDataRef[2] + glyphBase;
            rightMostOffset = justificationDataRef[3] + glyphBase;
        }
        for (int i = offset; i < endOffset; i++) {
            if ((txt[i] == '\t')
                    || ((spaceIncrement != 0 || i <= justificationStart)
                    && (txt[i] == ' ')
                    && (justificationEnd <= i)
                    && (i <= rightMostOffset))) {
                // add the width of the pending partition
                width += metrics.getStringBounds(strTxt, i - partitionCount, i, scratchGraphics).getWidth();

                // now check for the special characters.
                partitionCount = 0;

                if (txt[i] == '\t') {
                    // handle tabs here
                    if (tabExpander != null) {
                        width = tabExpander.nextTabStop(width, startOffset
                                + (i - offset));
                    } else {
                        Rectangle2D oneCharBounds = metrics.getStringBounds(
                                SPACE_CHARS, 0, 1, scratchGraphics);
                        // Without an expander, the tab counts as one space and the running x is
                        // truncated to whole units.
                        width = (int) (float) (width + oneCharBounds.getWidth());
                    }
                } else if (txt[i] == ' ') {
                    // increment for this space
                    Rectangle2D oneCharBounds = metrics.getStringBounds(
                            SPACE_CHARS, 0, 1, scratchGraphics);
                    // The widened space is truncated together with the running x, e.g. x 30.6 with
                    // a space of 3.2 and increment 2 becomes 35. A space up to justificationStart
                    // then adds one more, giving 36.
                    width = (int) (float) (width + (oneCharBounds.getWidth() + spaceIncrement));
                    if (i <= justificationStart) {
                        width++;
                    }
                }
            }

            else if (txt[i] == '\n') {
                // A newline ends the pending run but adds no width of its own, since
                // partitionCount restarts past it.
                Rectangle2D charBounds = metrics.getStringBounds(strTxt, i - partitionCount, i, scratchGraphics);
                if (charBounds != null) {
                    width += charBounds.getWidth();
                    partitionCount = 0;
                }
            } else {
                partitionCount++;
            }
        }
        // Ordinary characters still pending when the loop ends are measured here.
        if (partitionCount > 0) {
            Rectangle2D charBounds = metrics.getStringBounds(strTxt, endOffset - partitionCount, endOffset, scratchGraphics);
            if (charBounds != null) {
                width += charBounds.getWidth();
            }
        }

        float total = (width - x) * (float) getZoom(glyphView);
        return total;
    }

    /**
     * Draws text in graphics2D's current font from x0 on baseline y0 and returns the x after the
     * last character. Runs of ordinary characters are drawn with one drawString each, while tabs
     * and widened spaces only move where the next run starts. Advances use the zoomed widths of
     * the metrics field, so loadMetrics must already have run in this call.
     */
    float drawSegment(View glyphView, Segment text, float x0, float y0,
                      Graphics2D graphics2D, TabExpander tabExpander, int startOffset,
                      int[] justificationDataRef) {
        float width = x0;
        char[] txt = text.array;
        // Covers the whole backing array because initOffset and the substring bounds are array
        // indexes.
        String strTxt = new String(txt);
        int offset = text.offset;
        int partitionCount = 0;
        // initOffset is the array index where the pending run starts; it moves just past each tab,
        // widened space or line break.
        int initOffset = text.offset;

        int spaceIncrement = 0;
        int justificationStart = -1;
        int justificationEnd = 0;
        int rightMostOffset = 0;
        if (justificationDataRef != null) {
            int segStart = text.offset;
            int glyphBase = -startOffset + segStart;
            View parent = null;
            if (glyphView != null && (parent = glyphView.getParent()) != null) {
                glyphBase += parent.getStartOffset();
            }
            spaceIncrement = justificationDataRef[0];
            justificationStart = justificationDataRef[1] + glyphBase;
            justificationEnd = justificationDataRef[2] + glyphBase;
            rightMostOffset = justificationDataRef[3] + glyphBase;
        }

        double zoom = getZoom(glyphView);
        int endOffset = text.offset + text.count;
        for (int i = offset; i < endOffset; i++) {
            if (txt[i] == '\t'
                    || ((spaceIncrement != 0 || i <= justificationStart)
                    && txt[i] == ' '
                    && justificationEnd <= i
                    && i <= rightMostOffset)) {
                // outputting partition before proceeding to draw next special
                // character.

                if (partitionCount > 0) {
                    // The pending run is drawn at x0, its start, and width then moves past it; x0
                    // catches up only at the end of this branch.
                    graphics2D.drawString(
                            strTxt.substring(initOffset, initOffset
                                    + partitionCount), x0, y0);

                    width += zoom * metrics.getStringBounds(strTxt,
                            initOffset, initOffset + partitionCount, scratchGraphics)
                            .getWidth();
                    partitionCount = 0;
                }

                initOffset = i + 1;

                // draw special character
                if (txt[i] == '\t') {
                    // handle tabs here
                    if (tabExpander != null) {
                        width = tabExpander.nextTabStop(width, startOffset
                                + (i - offset));
                    } else {
                        Rectangle2D oneCharBounds = metrics.getStringBounds(
                                SPACE_CHARS, 0, 1, scratchGraphics);
                        width = (int) (float) (width + zoom * oneCharBounds.getWidth());
                    }
                } else if (txt[i] == ' ') {
                    // increment for this space
                    Rectangle2D oneCharBounds = metrics.getStringBounds(
                            SPACE_CHARS, 0, 1, scratchGraphics);
                    // Here the increment is scaled by zoom together with the space, while the
                    // extra unit for spaces up to justificationStart is added unscaled.
                    width += zoom * (oneCharBounds.getWidth() + spaceIncrement);
                    if (i <= justificationStart) {
                        width++;
                    }
                }

                // x0 follows width, so the next run starts after the tab or space.
                x0 = width;
            }

            else if (txt[i] == '\n' || txt[i] == '\r') {
                // align the last partition before proceeding to draw next
                // string.
                if (partitionCount > 0) {
                    // Line breaks end a run and are skipped without advancing x.
                    graphics2D.drawString(
                            strTxt.substring(initOffset, initOffset
                                    + partitionCount), x0, y0);

                    width += zoom * metrics.getStringBounds(strTxt,
                            initOffset, initOffset + partitionCount, scratchGraphics)
                            .getWidth();
                    partitionCount = 0;
                }
                initOffset = i + 1;
                x0 = width;
            } else {
                partitionCount++;
            }
        }

        // The last run is drawn after the loop; with no tabs, widened spaces or line breaks, it is
        // the whole segment, drawn in a single call.
        if (partitionCount > 0) {
            graphics2D.drawString(strTxt.substring(initOffset, initOffset
                    + partitionCount), x0, y0);

            width += zoom * metrics.getStringBounds(strTxt, initOffset,
                    initOffset + partitionCount, scratchGraphics).getWidth();
        }

        // The returned value is an absolute x, not a width, and paintSegment uses it directly as
        // the next run's start.
        return width;
    }

    /**
     * One-space array used to measure a single space with the char-array form of getStringBounds.
     */
    static char[] SPACE_CHARS = { ' ' };
}

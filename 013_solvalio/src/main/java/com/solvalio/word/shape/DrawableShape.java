/*
 * Wraps one OfficeArt shape record from a Word drawing. The constructor indexes the record's
 * options by known property number and reads its type, id, flip flags and anchor. The getters turn
 * those options into colours, insets, wrap distances, alignment and visibility. When layout builds
 * the shape, build first tries to load a picture referenced by the blip fill through the picture
 * source. If that fails, the base class draws the preset geometry from createShape and text from
 * createContent, which lays out the paragraphs linked to this shape id inside the text insets.
 */
package com.solvalio.word.shape;

import com.solvalio.layout3.LayoutBlock;
import com.solvalio.k.lists.DocumentContent;
import com.solvalio.k.lists.WordDocument;
import com.solvalio.doc.hwpf.render.shapes.ShapeClipBounds;
import com.solvalio.doc.hwpf.render.shapes.TextLayoutBuilder;
import com.solvalio.drawing.AbstractShapePlaceable;
import com.solvalio.drawing.ComponentElement;
import com.solvalio.drawing.Element2;
import com.solvalio.drawing.LayoutItem;
import com.solvalio.drawing.PlaceableItem;
import com.solvalio.drawing.PositionedElement;
import com.solvalio.drawing.RenderContext;
import com.solvalio.drawing.ShapeGeometry;
import com.solvalio.drawing.position.AlignHorizontal;
import com.solvalio.drawing.position.AlignVertical;
import com.solvalio.drawing.position.RelativeHorizontal;
import com.solvalio.drawing.position.RelativeVertical;
import com.solvalio.graphics.content.BufferedImageContent;
import com.solvalio.graphics.content.PictureContent;
import com.solvalio.graphics.content.WmfContent;
import com.solvalio.text.ImageLoader;
import com.solvalio.layout2.BaseBox;
import com.solvalio.bb.layout.ColumnBox;
import com.solvalio.drawing3.Drawable;
import com.solvalio.drawing3.DrawableLoader;
import org.apache.poi.ddf2.EscherOptRecord;
import org.apache.poi.ddf2.EscherProperty;
import org.apache.poi.ddf2.EscherSimpleProperty;
import org.apache.poi.ddf2.EscherSpRecord;
import org.apache.poi.ddf2.ShapeContainer;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Picture;
import com.solvalio.pdf.PDFException;
import com.solvalio.word.WordException;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawableShape extends AbstractShapePlaceable implements ShapeNode {
	/**
	 * Known options, keyed by property.
	 */
	private Map<EscherProperty2, EscherProperty> properties = new HashMap<EscherProperty2, EscherProperty>();
	/**
	 * Options whose number EscherProperty2 does not recognise, kept in the order they are met.
	 */
	private List<EscherProperty> unknownProperties = new ArrayList<EscherProperty>();

	protected ShapeType shapeTypeInfo;
	private int shapeId;

	private boolean hasAnchor = false;
	protected boolean flipH = false;
	protected boolean flipV = false;

	/**
	 * Anchor rectangle as read from the container; it stays null unless the anchor flag is set,
	 * and getBounds returns it unchanged.
	 */
	protected Rectangle2D anchorFrame = null;
	protected int shapeType;

	private ShapeContainer shapeContainer;

	private WordDocument context;
	/**
	 * Supplies pictures, paragraphs and the text range; setContext replaces it, so every later
	 * lookup uses the new source.
	 */
	private DocumentContent pictureSource;

	public DrawableShape(ShapeContainer shapeContainer, WordDocument context) {
		this.context = context;
		// The context must be non-null; its text box source becomes the default picture and
		// paragraph source.
		this.pictureSource = this.context.getTextBoxSource();
		

		this.shapeContainer = shapeContainer;
		EscherSpRecord sp;

		sp = shapeContainer.getSpRecord();
		// The shape type sits above the low four bits of the options word, so shifting by four
		// drops those bits before the type table lookup.
		shapeType = sp.getOptions() >> 4;
		shapeTypeInfo = ShapeType.forType(shapeType);
		shapeId = sp.getShapeId();


		for (EscherOptRecord opt : shapeContainer.getOpts())
			for (EscherProperty prop : opt.getEscherProperties()) {

				EscherProperty2 escherProperty2 = EscherProperty2.forNumber(prop.getPropertyNumber());
				if (escherProperty2!=null) {

					// When a property number repeats across option records, the first value seen
					// is kept and later ones are dropped.
					if (!properties.containsKey(escherProperty2))
						properties.put(escherProperty2, prop);
				}				
				else {

					unknownProperties.add(prop);
				}
			}


		int flags;
		flags = sp.getFlags();
		// Each flag is one bit of the sp record flags: 0x02 enables the anchor, and 0x40 and 0x80
		// feed isMirrorX and isMirrorY.
		hasAnchor = (flags & 0x02) != 0;
		flipH = (flags & 0x40) != 0;
		flipV = (flags & 0x80) != 0;

		if (hasAnchor)
			anchorFrame = shapeContainer.getAnchorFrame();
	}

	@Override
	public int getShapeId() {
		return shapeId;
	}

	/**
	 * Tries a raster decode of the picture bytes first. Only when that yields no image and the
	 * MIME type contains wmf is the content loaded as a vector drawable; otherwise the result is
	 * null.
	 */
	private PictureContent loadPicture(Picture picture) throws IOException, PDFException {

		BufferedImage img = null;
		
		img = ImageLoader.readImage(picture.getContent());
		
		if (img != null) {
			return new BufferedImageContent(img);
		}
		
		String mimeType = picture.getMimeType();
		if (mimeType != null && mimeType.contains("wmf")) { //$NON-NLS-1$

			Drawable wmfContent = DrawableLoader.DEFAULT_LOADER.load(picture.getContent());
			return new WmfContent(wmfContent);
		}
		
		return null;

	}

	/**
	 * The blip fill value is one-based, so 3 gives picture index 2. A stored 0, a missing property
	 * or a non-simple property all give -1.
	 */
	private int getPictureIndex() {
		EscherProperty pictureIndex = properties.get(EscherProperty2.BlipFill);
		if (pictureIndex instanceof EscherSimpleProperty) {
			return ((EscherSimpleProperty) pictureIndex).getPropertyValue() - 1;
		} else
			return -1;
	}

	/**
	 * Reads FillColor first and returns it when present. Otherwise, when FillType is non-zero, it
	 * falls back to FillBackColor. It returns null when neither applies, which makes hasBorder
	 * false.
	 */
	@Override
	public Color getBorderColor() {
		EscherProperty lineColor = properties.get(EscherProperty2.FillColor);
		if (lineColor instanceof EscherSimpleProperty) {
			EscherSimpleProperty sLineColor = (EscherSimpleProperty) lineColor;
			if (sLineColor != null) {
				int color = sLineColor.getPropertyValue();
				// The value packs red in the low byte, green in the next and blue in the third:
				// 0x00FF8000 gives red 0, green 128, blue 255.
				return new Color(color & 0xff, (color & 0xff00) >> 8, (color & 0xff0000) >> 16);
			}
		}

		EscherProperty fillType = properties.get(EscherProperty2.FillType);
		if (fillType instanceof EscherSimpleProperty) {
			int type = ((EscherSimpleProperty) fillType).getPropertyValue();

			if (type != 0) {
				lineColor = properties.get(EscherProperty2.FillBackColor);
				if (lineColor instanceof EscherSimpleProperty) {
					EscherSimpleProperty sLineColor = (EscherSimpleProperty) lineColor;
					if (sLineColor != null) {
						int color = sLineColor.getPropertyValue();
						return new Color(color & 0xff, (color & 0xff00) >> 8, (color & 0xff0000) >> 16);
					}
				}
			}
		}

		return null;
	}

	@Override
	public boolean hasBorder() {
		return getBorderColor() != null;
	}

	@Override
	public boolean hasFill() {
		return getFillColor() != null;
	}

	/**
	 * Taken from the LineColor property with the same byte order as getBorderColor; the default is
	 * black, so hasFill always returns true here.
	 */
	@Override
	public Color getFillColor() {
		EscherProperty fillColor = properties.get(EscherProperty2.LineColor);
		if (fillColor instanceof EscherSimpleProperty) {
			EscherSimpleProperty sFillColor = (EscherSimpleProperty) fillColor;
			if (sFillColor != null) {
				int color = sFillColor.getPropertyValue();
				return new Color(color & 0xff, (color & 0xff00) >> 8, (color & 0xff0000) >> 16);
			}
		}

		return Color.black;
	}

	@Override
	public boolean isInline() {
		EscherProperty p;
		int mast;
		int vals;

		// Inline only when both bits of 0x10001 are set: 0x10000 alone gives false, and so does a
		// missing property.
		p = properties.get(EscherProperty2.Inline);
		if (p instanceof EscherSimpleProperty) {
			mast = ((EscherSimpleProperty) p).getPropertyValue();
			vals = 0x10001;
			return (mast & vals) == vals;
		}

		return false;
	}

	/**
	 * Stored values 0 to 3 map to margin, page, column and character; any other value, or no
	 * property, means COLUMN.
	 */
	public RelativeHorizontal getRelativeHorizontal() {
		EscherProperty pr = properties.get(EscherProperty2.PositionRelativeH);
		if (pr instanceof EscherSimpleProperty) {
			switch (((EscherSimpleProperty) pr).getPropertyValue()) {
				case 0: // msoprh-Margin
					return RelativeHorizontal.MARGIN;

				case 1: // msoprh-Page (this seems to mean page bounds)
					return RelativeHorizontal.PAGE;

				case 2: // msoprh-Text
					return RelativeHorizontal.COLUMN;

				case 3: // msoprh-Char
					return RelativeHorizontal.CHARACTER;
					
				default:
					return RelativeHorizontal.COLUMN;
			}
		}
		return RelativeHorizontal.COLUMN;
	}

	/**
	 * Vertical counterpart: 0 to 3 map to margin, page, paragraph and line, and anything else, or
	 * a missing property, means PARAGRAPH.
	 */
	public RelativeVertical getRelativeVertical() {
		EscherProperty pr = properties.get(EscherProperty2.PositionRelativeV);
		if (pr instanceof EscherSimpleProperty) {
			switch (((EscherSimpleProperty) pr).getPropertyValue()) {
				case 0: // msoprh-Margin
					return RelativeVertical.MARGIN;
					
				case 1: // msoprh-Page (this seems to mean page bounds)
					return RelativeVertical.PAGE;
					
				case 2: // msoprh-Text
					return RelativeVertical.PARAGRAPH;
					
				case 3: // msoprh-Line
					return RelativeVertical.LINE;
					
				default:
					return RelativeVertical.PARAGRAPH;
			}
		}
		return RelativeVertical.PARAGRAPH;
	}

	/**
	 * Shared helper for the text and wrap distance getters. Returns the value of the
	 * given EscherProperty2 property converted from EMUs to points.
	 *
	 * @param id The EscherProperty2 of the value to find and return.
	 * @param def The value to return if an appropriate EscherProperty cannot be found.
	 * @return The value for the given EscherProperty2 value as points, or def if no such
	 *         property is found.
	 */
	private float getFloatProperty(EscherProperty2 id, float def) {
		EscherProperty prop = properties.get(id);
		// Divides by 12700 EMUs per point, so 91440 becomes 7.2 points.
		if (prop instanceof EscherSimpleProperty)
			return ((EscherSimpleProperty) prop).getPropertyValue()/12700f;
		return def;
	}

	/**
	 * Text insets default to 1 point each when the shape stores none; createContent subtracts them
	 * from the frame.
	 */
	public float getTextLeft() {
		return getFloatProperty(EscherProperty2.TextLeft, 1f);
	}

	public float getTextRight() {
		return getFloatProperty(EscherProperty2.TextRight, 1f);
	}

	public float getTextTop() {
		return getFloatProperty(EscherProperty2.TextTop, 1f);
	}

	public float getTextBottom() {
		return getFloatProperty(EscherProperty2.TextBottom, 1f);
	}

	/**
	 * Wrap distances default to 9 points on the left and right and to 0 at the top and bottom.
	 */
	public float getWrapLeft() {
		return getFloatProperty(EscherProperty2.WrapLeft, 9.0f);
	}

	public float getWrapRight() {
		return getFloatProperty(EscherProperty2.WrapRight, 9.0f);
	}

	public float getWrapTop() {
		return getFloatProperty(EscherProperty2.WrapTop, 0.0f);
	}

	public float getWrapBottom() {
		return getFloatProperty(EscherProperty2.WrapBottom, 0.0f);
	}

	/**
	 * Null for shapes whose anchor flag was clear.
	 */
	@Override
	public Rectangle2D getBounds() {
		return anchorFrame;
	}

	/**
	 * Returns null when the shape has no picture index, the source has no picture at that index,
	 * or decoding fails. Failures are printed rather than thrown, so build can fall back to
	 * drawing the shape.
	 */
	private PictureContent loadPictureContent(){
		int pictureIndex = getPictureIndex();
		if (pictureIndex != -1) {
			Picture pic = pictureSource.getPicture(pictureIndex);
			if(pic != null){
				try {
					return loadPicture(pic);
				} catch (PDFException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	@Override
	protected Shape createShape(Rectangle2D frameSize) {
		// Clip bounds read from the same shape container decide whether the geometry draws
		// arrowheads.
		final ShapeClipBounds clipBnds = new ShapeClipBounds(shapeContainer);

		ShapeGeometry shapeGeometry = new ShapeGeometry(shapeTypeInfo){
			@Override
			protected boolean hasArrowHead(){
				return clipBnds.hasArrowHead();
			}
		};

		// The geometry is built at the origin using only the frame's size, so placing it is left
		// to the caller.
		Rectangle2D bounds = new Rectangle2D.Double(0,
				0,
				frameSize.getWidth(),
				frameSize.getHeight());

		return shapeGeometry.createShape(bounds);
	}

	/**
	 * Text is laid out against the picture source's range, so setContext also changes which text
	 * appears.
	 */
	private LayoutBlock createTextLayout(List<Paragraph> paragraphs, float width, float height) throws WordException
	{
		return new TextLayoutBuilder(paragraphs, context, pictureSource.getRange(), width, height);
	}

	@Override
	protected PositionedElement createContent(RenderContext baseContext, Rectangle2D frameSize) {
		// Paragraphs are looked up by this shape's id; a null or empty list means the shape has no
		// text, and null is returned.
		List<Paragraph> paragraphs = pictureSource.getParagraphs(getShapeId());
		if (paragraphs != null && !paragraphs.isEmpty()){

			// The text area is the frame minus the insets: a 100 by 50 frame with the default
			// 1-point insets leaves 98 by 48.
			float textLayoutWidth = (float) (frameSize.getWidth() - getTextLeft() - getTextRight());
			float textLayoutHeight = (float) (frameSize.getHeight() - getTextTop() - getTextBottom());

			try{
				LayoutBlock textLayout = createTextLayout(paragraphs,
						textLayoutWidth,
						textLayoutHeight);
				// The render target must be a BaseBox; the laid-out column is then offset by the
				// left and top insets inside the frame.
				ColumnBox textBox = textLayout.layout((BaseBox) baseContext.getTarget());
				textBox.setLeft(getTextLeft());
				textBox.setTop(getTextTop());

				return textBox.createRenderable();
			} catch (WordException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Plain shapes become placeable items; GroupShape overrides this to produce a container.
	 */
	public LayoutItem toElement() {
		return new PlaceableItem(this);
	}

	/**
	 * Values 0 to 5 select absolute offset, left, center, right, inside or outside; any other
	 * value, or a missing property, leaves null.
	 */
	public AlignHorizontal getAlignH() {

		AlignHorizontal ret = null;

		EscherProperty pr = properties.get(EscherProperty2.PositionAlignH);
		if (pr instanceof EscherSimpleProperty) {
			switch (((EscherSimpleProperty) pr).getPropertyValue()) {
				case 0:
					ret = AlignHorizontal.ABS_OFFSET;
					break;

				case 1:
					ret = AlignHorizontal.LEFT;
					break;

				case 2:
					ret = AlignHorizontal.CENTER;
					break;

				case 3:
					ret = AlignHorizontal.RIGHT;
					break;
					
				case 4:
					ret = AlignHorizontal.INSIDE;
					break;
					
				case 5:
					ret = AlignHorizontal.OUTSIDE;
					break;
					
				default: 
					break;					
			}

		}

		return ret;
	}

	/**
	 * Same numbering as getAlignH, with top, center and bottom in place of left, center and right;
	 * unmatched values also give null.
	 */
	public AlignVertical getAlignV() {
		
		AlignVertical ret = null;

		EscherProperty pr = properties.get(EscherProperty2.PositionAlignV);
		if (pr instanceof EscherSimpleProperty) {
			switch (((EscherSimpleProperty) pr).getPropertyValue()) {
				case 0:
					ret = AlignVertical.ABS_OFFSET;
					break;

				case 1:
					ret = AlignVertical.TOP; 
					break;

				case 2:
					ret = AlignVertical.CENTER; 
					break;

				case 3:
					ret = AlignVertical.BOTTOM;
					break;
					
				case 4:
					ret = AlignVertical.INSIDE;
					break;
					
				case 5:
					ret = AlignVertical.OUTSIDE;
					break;
				default:
					break;
			}

		}

		return ret;
	}

	/**
	 * Border width is fixed at 1, whatever the shape stores.
	 */
	@Override
	public float getBorderWidth() {
		return 1;
	}

	/**
	 * A loadable picture takes precedence: it fills the frame, and the shape's geometry and text
	 * are skipped.
	 */
	@Override
	public Element2 build(RenderContext baseContext, Rectangle2D frameSize) throws WordException{
		PictureContent picture = loadPictureContent();
		if (picture != null){
			return new ComponentElement(picture, frameSize);
		}
		return super.build(baseContext, frameSize);
	}

	@Override
	protected boolean isMirrorX() {
		return flipH;
	}

	@Override
	protected boolean isMirrorY() {
		return flipV;
	}

	/**
	 * Only the picture source changes; the WordDocument given to the constructor is still used for
	 * text layout.
	 */
	@Override
	public void setContext(DocumentContent context) {
		this.pictureSource = context;
	}

	/**
	 * Hidden only when the GroupShapeBooleanProps value has bit 0x80000000 set and bit 0x8000
	 * clear. So 0x80000000 gives false, 0x80008000 gives true, and a missing property means
	 * visible.
	 */
	@Override
	public boolean isVisible() {
		EscherProperty visibilityProperty = properties.get(EscherProperty2.GroupShapeBooleanProps);
		
		if (visibilityProperty instanceof EscherSimpleProperty){
			int boolProperties = ((EscherSimpleProperty) visibilityProperty).getPropertyValue();			
			if ((boolProperties & 0x80008000) != 0x80000000)
				return true;
			else
				return false;
		}else
			return true;
	}
}

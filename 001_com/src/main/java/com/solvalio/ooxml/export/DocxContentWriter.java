/*
 * Turns a laid-out page tree into WordprocessingML JAXB objects by visiting each layout element in
 * turn. A paragraph visit appends a new w:p to blockContent and makes it currentParagraph, so that
 * text items, pictures and shapes visited next add runs to it. Table visits point blockContent at
 * each cell's block list while that cell's items are visited, then restore it. Multi-column visits
 * narrow the minX/maxX margins that paragraph indents are measured against, and queue a column
 * break for the next paragraph. Layout points become EMU (12700 per point) for drawings and
 * twentieths of a point for paragraphs and tables; layout y grows upward and is flipped against
 * the page height.
 */
package com.solvalio.ooxml.export;

import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTAdjPoint2D;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTBlip;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTBlipFillProperties;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTCustomGeometry2D;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTGeomGuideList;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTGraphicalObject;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTGraphicalObjectData;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTLineProperties;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTNonVisualDrawingProps;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTNonVisualPictureProperties;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTPath2D;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTPath2DClose;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTPath2DCubicBezierTo;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTPath2DLineTo;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTPath2DList;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTPath2DMoveTo;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTPath2DQuadBezierTo;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTPoint2D;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTPositiveSize2D;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTPresetGeometry2D;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTRelativeRect;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTSRgbColor;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTShapeProperties;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTSolidColorFillProperties;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTStretchInfoProperties;
import com.solvalio.ooxml.jaxb_schemas.dml2006.main.CTTransform2D;
import com.solvalio.ooxml.jaxb_schemas.dml2006.picture.CTPicture;
import com.solvalio.ooxml.jaxb_schemas.dml2006.picture.CTPictureNonVisual;
import com.solvalio.ooxml.jaxb_schemas.dml2006.wordprocessingDrawing.CTAnchor;
import com.solvalio.ooxml.jaxb_schemas.dml2006.wordprocessingDrawing.CTPosH;
import com.solvalio.ooxml.jaxb_schemas.dml2006.wordprocessingDrawing.CTPosV;
import com.solvalio.ooxml.jaxb_schemas.dml2006.wordprocessingDrawing.CTWrapNone;
import com.solvalio.ooxml.jaxb_schemas.dml2006.wordprocessingDrawing.STRelFromH;
import com.solvalio.ooxml.jaxb_schemas.dml2006.wordprocessingDrawing.STRelFromV;
import com.solvalio.ooxml.jaxb_schemas.dml2010.wordprocessingShape.CTNonVisualDrawingShapeProps;
import com.solvalio.ooxml.jaxb_schemas.dml2010.wordprocessingShape.CTTextBodyProperties;
import com.solvalio.ooxml.jaxb_schemas.dml2010.wordprocessingShape.CTWordprocessingShape;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.CTBorder;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.CTBr;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.CTDecimalNumber;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.CTDocument;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.CTDrawing;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.CTHeight;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.CTInd;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.CTP;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.CTPPr;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.CTR;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.CTRPr;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.CTRow;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.CTSpacing;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.CTTbl;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.CTTblBorders;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.CTTblGrid;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.CTTblGridCol;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.CTTblLayoutType;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.CTTblPr;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.CTTc;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.CTTcPr;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.CTText;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.CTTrPr;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.CTVMerge;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.ObjectFactory;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.STBorder;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.STBrType;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.STLineSpacingRule;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.STMerge;
import com.solvalio.ooxml.jaxb_schemas.doc2006main.main.STTblLayoutType;
import com.solvalio.pdf.layout.ElementCluster;
import com.solvalio.pdf.layout.ElementGroup;
import com.solvalio.pdf.layout.ItemPair;
import com.solvalio.pdf.layout.LayoutElement;
import com.solvalio.pdf.layout.LayoutVisitor;
import com.solvalio.pdf.layout.LeafElement;
import com.solvalio.pdf.layout.MultiColumnElement;
import com.solvalio.pdf.layout.PageInfo;
import com.solvalio.pdf.layout.ParagraphElement;
import com.solvalio.pdf.layout.ScaledLayout;
import com.solvalio.pdf.layout.Section;
import com.solvalio.pdf.layout.Segment;
import com.solvalio.pdf.layout.Separator;
import com.solvalio.pdf.layout.TableSource;
import com.solvalio.pdf.layout.TextItem;
import com.solvalio.pdf.layout.TransformableElement;
import com.solvalio.pdf.layout.BlockElement;
import com.solvalio.pdf.layout.element.GroupElement;
import com.solvalio.drawing.shape.style.ShapeStyle;
import com.solvalio.util.Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

/**
 * This class visits every element in a relayed out page and outputs the content to docx.
 */
public class DocxContentWriter implements LayoutVisitor {
	/**
	 * Last paragraph element visited. writeParagraph replays its children, so a paragraph must
	 * have been visited before writeParagraph is called.
	 */
	private ParagraphElement page;
	/**
	 * Paragraph that text, picture and shape visits append runs to. It is set by
	 * visit(ParagraphElement) and by writeParagraph, and every run-adding visit dereferences it.
	 */
	private CTP currentParagraph;
	private ExportContext context;
	private CTDocument document;
	/**
	 * Target list for new paragraphs and tables. It starts as the document body's block list.
	 * While a table cell is written it is swapped for that cell's block list, then put back.
	 */
	private List<JAXBElement<?>> blockContent;
	private PageInfo pageFormat;
	/**
	 * Horizontal margins in points that paragraph indents are measured against. They start as the
	 * page's content bounds, and the multi-column visit narrows them for each column.
	 */
	private double minX;
	private double maxX;
	/**
	 * Each run's properties pass through these handlers in list order: font, then colour, then
	 * style.
	 */
	private List<AttributeHandler> attributeHandlers = new ArrayList<AttributeHandler>();
	/**
	 * Set for each column after the first of a multi-column element. The next paragraph visit
	 * consumes it by writing a column break run and clearing it; the flag stays set until some
	 * paragraph is visited.
	 */
	private boolean pendingColumnBreak = false;
	/**
	 * True while table cell items are being visited. Paragraph visits then skip their indent and
	 * spacing properties.
	 */
	private boolean inTableCell = false;

	public DocxContentWriter(CTDocument document, ExportContext context, PageInfo pageInfo) {
		this.document = document;
		this.context = context;
		initAttributeHandlers();
		// Paragraphs and tables appended to this list become children of the document body, in
		// visit order.
		blockContent = document.getBody().getEGBlockLevelElts();
		pageFormat = pageInfo;
		minX = pageFormat.getContentBounds().getMinX();
		maxX = pageFormat.getContentBounds().getMaxX();
	}

	private void initAttributeHandlers() {
		attributeHandlers.add(new FontAttributeHandler());
		attributeHandlers.add(new ColorAttributeHandler());
		attributeHandlers.add(new StyleAttributeHandler());
	}

	public void writeParagraph(CTP paragraph) {
		// Writes the children of the last visited paragraph element into the given paragraph
		// instead of into a new one. This requires a prior paragraph visit, since page is
		// otherwise null.
		List children = page.getContent();
		currentParagraph = paragraph;
		for (LayoutElement e : (List<LayoutElement>) children) {
			e.accept(this);
		}
	}

	@Override
	public void visit(TransformableElement transformable) {
		// A group writes no drawing of its own. Each child goes back through this method, so
		// nested groups flatten into one anchored picture per leaf.
		if (transformable instanceof GroupElement) {
			for (TransformableElement child : ((GroupElement) transformable).getItems()) {
				visit(child);
			}
			
			return;
		}

		ObjectFactory of = new ObjectFactory();
		// Registers the image with the export context. The returned number forms the relationship
		// id rId<n> used by the blip below, and it also becomes the picture's non-visual id and
		// name suffix.
		Integer relId = context.addImage(transformable);
		
		CTR relWrapper = new CTR();
		currentParagraph.getEGPContent().add(
				new JAXBElement<CTR>(new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "r"), CTR.class, //$NON-NLS-1$ //$NON-NLS-2$
						relWrapper)
		);

		CTDrawing drawing = new CTDrawing();
		JAXBElement<CTDrawing> ctRDrawing = of.createCTRDrawing(drawing);
		relWrapper.getEGRunInnerContent().add(ctRDrawing);


		CTAnchor anchor = new CTAnchor();
		// The element id becomes the anchor's relative height, which sets the stacking order of
		// overlapping anchored drawings.
		anchor.setRelativeHeight(transformable.getId());
		anchor.setAllowOverlap(true);
		// The picture is anchored behind the text, with overlap allowed and, below, no wrapping,
		// so it sits at an absolute page position without moving any text.
		anchor.setBehindDoc(true);
		drawing.getAnchorOrInline().add(anchor);

		CTPositiveSize2D extent = new CTPositiveSize2D();
		Rectangle2D bounds = transformable.getBounds();
		Dimension pageSize = pageFormat.getSize();

		anchor.setExtent(extent);
		CTPoint2D simplePos = new CTPoint2D();
		simplePos.setX(Integer.toString(0));
		simplePos.setY(Integer.toString(0));

		anchor.setSimplePos(simplePos);
		anchor.setSimplePos(false);
		anchor.setWrapNone(new CTWrapNone());

		CTNonVisualDrawingProps docPr = new CTNonVisualDrawingProps();
		// Each drawing, picture or shape, takes a fresh id from the shared export context.
		int docId = context.nextDrawingId();
		docPr.setId(docId);
		docPr.setName("Picture " + docId); //$NON-NLS-1$

		anchor.setDocPr(docPr);
		
		CTGraphicalObject graphicalObject = new CTGraphicalObject();
		anchor.setGraphic(graphicalObject);
		CTGraphicalObjectData gxData = new CTGraphicalObjectData();
		graphicalObject.setGraphicData(gxData);
		gxData.setUri("http://schemas.openxmlformats.org/drawingml/2006/picture"); //$NON-NLS-1$
		com.solvalio.ooxml.jaxb_schemas.dml2006.picture.ObjectFactory pictureFactory = new com.solvalio.ooxml.jaxb_schemas.dml2006.picture.ObjectFactory();

		CTPicture shape = new CTPicture();
		JAXBElement<CTPicture> pic = pictureFactory.createPic(shape);
		gxData.getAny().add(pic);

		CTShapeProperties spPr = new CTShapeProperties();
		CTPresetGeometry2D prst = new CTPresetGeometry2D();
		prst.setPrst(com.solvalio.ooxml.jaxb_schemas.dml2006.main.STShapeType.RECT);
		CTGeomGuideList avLst = new CTGeomGuideList();
		prst.setAvLst(avLst);
		spPr.setPrstGeom(prst);
		
		CTTransform2D xfrm = new CTTransform2D();
		
		
		AffineTransform transform = transformable.getTransform();
		
		// Rotation is read from where the unit x-vector lands. A 90° rotation maps (1,0) to (0,1),
		// atan2 gives π/2, and rot becomes 90 × 60000 = 5,400,000, since DrawingML angles are in
		// 60000ths of a degree.
		Point2D dirVector = transform.deltaTransform(new Point2D.Double(1, 0), null);
		double rotationRad = Math.atan2(dirVector.getY(), dirVector.getX());
		
		if (rotationRad != 0) {
			xfrm.setRot((int) Math.round(Math.toDegrees(rotationRad) * 60000));
			// The inverse rotation is applied before the sign checks, so only mirroring shows up
			// as a negative scale. preConcatenate alters the transform returned by getTransform in
			// place.
			transform.preConcatenate(AffineTransform.getRotateInstance(-rotationRad)); // un-rotate affine
		}
		
		if (transform.getScaleX() < 0) {
			xfrm.setFlipH(Boolean.TRUE);
		}
		
		if (transform.getScaleY() < 0) {
			xfrm.setFlipV(Boolean.TRUE);
		}

		CTPositiveSize2D ext = new CTPositiveSize2D();

		// Sizes go from points to EMU at 12700 per point and are truncated: a width of 100 pt
		// becomes 1,270,000.
		long width = (long) (12700 * bounds.getWidth());
		long height = (long) (12700 * bounds.getHeight());
		double rotationDeg = Math.abs(Math.toDegrees(rotationRad));
		
		long posH = Math.round(12700 * bounds.getMinX());
		// Layout y grows upward, but the anchor offset is measured down from the page top, so the
		// offset is taken from the page height. On a 792 pt page, a top edge at 700 gives (792 −
		// 700) × 12700 = 1,168,400.
		long posV = Math.round(12700 * (pageSize.height - bounds.getMaxY()));
		
		// Between 45° and 135° of either sign, the box is stored with its sides swapped and its
		// offsets shifted by half the difference, so it stays centred. For example, 200 × 100 pt
		// at 90° gives width 1,270,000, height 2,540,000, posV −635,000 and posH +635,000.
		if (rotationDeg > 45 && rotationDeg < 135) {
			// images at angles between 45 and 135 need to switch their widths and adjust their position
			long temp = width;
			width = height;
			height = temp;
			posV += (width - height) / 2;
			posH += (height - width) / 2;
		}
		
		CTPosH ctPosH = new CTPosH();
		ctPosH.setRelativeFrom(STRelFromH.PAGE);
		// Offsets are narrowed from long to int for the schema setters.
		ctPosH.setPosOffset((int) posH);
		CTPosV ctPosV = new CTPosV();
		ctPosV.setRelativeFrom(STRelFromV.PAGE);
		ctPosV.setPosOffset((int) posV);
		anchor.setPositionH(ctPosH);
		anchor.setPositionV(ctPosV);

		ext.setCx(width);
		ext.setCy(height);
		extent.setCx(width);
		extent.setCy(height);
		xfrm.setExt(ext);

		spPr.setXfrm(xfrm);

		shape.setSpPr(spPr);

		CTBlipFillProperties blipFill = new CTBlipFillProperties();
		shape.setBlipFill(blipFill);
		CTBlip blip = new CTBlip();
		blipFill.setBlip(blip);
		CTStretchInfoProperties stretch = new CTStretchInfoProperties();
		// A stretch with an empty fill rectangle makes the image fill the whole picture box.
		CTRelativeRect fillRect = new CTRelativeRect();
		stretch.setFillRect(fillRect);
		blipFill.setStretch(stretch);

		// The blip refers to the image part through the relationship id returned by addImage.
		blip.setEmbed("rId" + relId.toString()); //$NON-NLS-1$

		CTPictureNonVisual nvPicPr = new CTPictureNonVisual();
		CTNonVisualPictureProperties cNvPicPr = new CTNonVisualPictureProperties();
		CTNonVisualDrawingProps cNvPr = new CTNonVisualDrawingProps();
		shape.setNvPicPr(nvPicPr);
		nvPicPr.setCNvPicPr(cNvPicPr);
		nvPicPr.setCNvPr(cNvPr);
		cNvPr.setId(relId.intValue());
		cNvPr.setName("image" + relId); //$NON-NLS-1$
	}

	@Override
	public void visit(TextItem textItem) {
		// Each text item becomes its own run holding one text element; it is not merged with
		// neighbouring runs of the same format.
		CTR relWrapper = new CTR();
		currentParagraph.getEGPContent().add(
				new JAXBElement<CTR>(new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "r"), CTR.class, //$NON-NLS-1$ //$NON-NLS-2$
						relWrapper)
		);

		CTRPr rPr = new CTRPr();
		relWrapper.setRPr(rPr);

		CTText t = new CTText();
		JAXBElement<CTText> rt = new ObjectFactory().createCTRT(t);
		relWrapper.getEGRunInnerContent().add(rt);

		AttributeSet attr = textItem.getAttributes();
		// Each handler reads the item's Swing attribute set and writes into the same run
		// properties, in list order.
		for (AttributeHandler handler : attributeHandlers) {
			handler.apply(attr, rPr);
		}

		// The text is passed through Logger.cleanText with the context's text options. The space
		// attribute is then set to preserve, so leading, trailing and repeated spaces survive XML
		// whitespace handling.
		t.setValue(Logger.cleanText(textItem.getText(), context.getTextOptions()));
		// force preserve spaces.
		t.setSpace("preserve"); //$NON-NLS-1$
	}

	/**
	 * Writes a block element as an anchored Word 2010 shape. Its custom geometry is rebuilt from
	 * the style's Java2D shape, and it gets stroke and fill colours. Placement and units match the
	 * picture path, except that rotation and flips are not handled here.
	 */
	@Override
	public void visit(BlockElement shape) {
		ObjectFactory of = new ObjectFactory();

		CTR relWrapper = new CTR();
		currentParagraph.getEGPContent().add(
				new JAXBElement<CTR>(new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "r"), CTR.class, //$NON-NLS-1$ //$NON-NLS-2$
						relWrapper)
		);

		CTDrawing drawing = new CTDrawing();
		JAXBElement<CTDrawing> ctRDrawing = of.createCTRDrawing(drawing);
		relWrapper.getEGRunInnerContent().add(ctRDrawing);


		CTAnchor ancr = new CTAnchor();
		// As with pictures, the element id sets the stacking order, and the shape floats behind
		// the text.
		ancr.setRelativeHeight(shape.getId());
		ancr.setAllowOverlap(true);
		ancr.setBehindDoc(true);
		drawing.getAnchorOrInline().add(ancr);

		CTPositiveSize2D extent = new CTPositiveSize2D();
		Rectangle2D bounds = shape.getBounds();
		Dimension pageSize = pageFormat.getSize();

		ancr.setExtent(extent);
		CTPoint2D simplePos = new CTPoint2D();
		simplePos.setX(Integer.toString(0));
		simplePos.setY(Integer.toString(0));

		ancr.setSimplePos(simplePos);
		ancr.setSimplePos(false);
		ancr.setWrapNone(new CTWrapNone());
		
		CTGraphicalObject graphicalObject = new CTGraphicalObject();
		ancr.setGraphic(graphicalObject);
		CTGraphicalObjectData gxData = new CTGraphicalObjectData();
		graphicalObject.setGraphicData(gxData);
		com.solvalio.ooxml.jaxb_schemas.dml2010.wordprocessingShape.ObjectFactory wsp = new com.solvalio.ooxml.jaxb_schemas.dml2010.wordprocessingShape.ObjectFactory();

		CTWordprocessingShape typedShape = new CTWordprocessingShape();
		JAXBElement<CTWordprocessingShape> jaxbShape = wsp.createWsp(typedShape);
		gxData.getAny().add(jaxbShape);

		// This URI names the wordprocessingShape namespace, which tells readers how to interpret
		// the wsp element placed in the graphic data.
		gxData.setUri("http://schemas.microsoft.com/office/word/2010/wordprocessingShape"); //$NON-NLS-1$

		CTShapeProperties spPr = new CTShapeProperties();

		typedShape.setSpPr(spPr);
		typedShape.setCNvSpPr(new CTNonVisualDrawingShapeProps());
		typedShape.setBodyPr(new CTTextBodyProperties());

		CTTransform2D xfrm = new CTTransform2D();

		CTPositiveSize2D ext = new CTPositiveSize2D();

		// Uses the same points-to-EMU and bottom-up-to-top-down conversion as the picture path.
		long width = (long) (12700 * bounds.getWidth());
		long height = (long) (12700 * bounds.getHeight());
		long posH = Math.round(12700 * bounds.getMinX());
		long posV = Math.round(12700 * (pageSize.height - bounds.getMaxY()));

		CTPosH ctPosH = new CTPosH();
		ctPosH.setRelativeFrom(STRelFromH.PAGE);
		ctPosH.setPosOffset((int) posH);
		CTPosV ctPosV = new CTPosV();
		ctPosV.setRelativeFrom(STRelFromV.PAGE);
		ctPosV.setPosOffset((int) posV);
		ancr.setPositionH(ctPosH);
		ancr.setPositionV(ctPosV);

		ext.setCx(width);
		ext.setCy(height);
		extent.setCx(width);
		extent.setCy(height);
		xfrm.setExt(ext);

		spPr.setXfrm(xfrm);

		CTNonVisualDrawingProps docPr = new CTNonVisualDrawingProps();
		int docId = context.nextDrawingId();

		docPr.setId(docId);
		docPr.setName("shape " + docId); //$NON-NLS-1$

		ancr.setDocPr(docPr);

		CTStretchInfoProperties stretch = new CTStretchInfoProperties();
		CTRelativeRect fillRect = new CTRelativeRect();
		stretch.setFillRect(fillRect);

		CTCustomGeometry2D geom = new CTCustomGeometry2D();
		spPr.setCustGeom(geom);
		CTPath2DList pathLst = new CTPath2DList();
		geom.setPathLst(pathLst);
		CTPath2D path = new CTPath2D();
		pathLst.getPath().add(path);

		// The path's coordinate space is set to the shape size in EMU. adjPoint also writes EMU,
		// so path units map one to one onto the shape box.
		path.setW(width);
		path.setH(height);

		ShapeStyle shapeStyle = shape.getStyle();
		Shape pathShape = shapeStyle.getShape();
		// This maps a point (x, y) to (x − minX, height − (y − minY)), flipping y so the top-left
		// of the bounds becomes the origin. With minX 10, minY 20 and height 50, (10, 70) maps to
		// (0, 0) and (10, 20) maps to (0, 50).
		AffineTransform identity = AffineTransform.getTranslateInstance(0, bounds.getHeight());
		identity.scale(1, -1);
		// align top left to 0,0
		identity.translate(-bounds.getMinX(), -bounds.getMinY());
		PathIterator pathIterator = pathShape.getPathIterator(identity);
		// Six slots hold up to three points, which a cubic segment needs.
		double[] coords = new double[6];

		while (!pathIterator.isDone()) {
			switch (pathIterator.currentSegment(coords)) {
				case PathIterator.SEG_MOVETO:
					moveTo(path, coords);
					break;
				case PathIterator.SEG_LINETO:
					lineTo(path, coords);
					break;
				case PathIterator.SEG_QUADTO:
					quadBezierTo(path, coords);
					break;
				case PathIterator.SEG_CUBICTO:
					cubicBezierTo(path, coords);
					break;
				case PathIterator.SEG_CLOSE:
					closePath(path);
					break;
				default:
					// Java2D defines only the five segment kinds above. Any other kind is logged,
					// and iteration continues without adding a path command.
					Logger.logException(new RuntimeException("Illegal segment type: possible programmer error."));
			}
			pathIterator.next();
		}

		// add line properties
		if (shapeStyle.hasStroke()) {
			// Stroke width is clamped to at least half a point, so a zero-width stroke still
			// becomes 6350 EMU.
			float strokeWidth = (float) Math.max(.5, shapeStyle.getStrokeWidth());
			CTSolidColorFillProperties lnfill = solidFill(shapeStyle.getStrokeColor());
			CTLineProperties outline = new CTLineProperties();
			outline.setW((int) toEmu(strokeWidth));
			outline.setSolidFill(lnfill);
			spPr.setLn(outline);
		}

		// add fill color
		if (shapeStyle.hasFill()) {
			Color fill = shapeStyle.getFillColor();
			CTSolidColorFillProperties fillProperties = solidFill(fill);
			spPr.setSolidFill(fillProperties);
		}
	}

	/**
	 * Builds a three-byte sRGB value. Alpha is dropped, and each cast keeps the low eight bits of
	 * the 0–255 channel.
	 */
	private static CTSolidColorFillProperties solidFill(Color fill) {
		CTSolidColorFillProperties f = new CTSolidColorFillProperties();
		CTSRgbColor srgb = new CTSRgbColor();
		srgb.setVal(new byte[]{(byte) fill.getRed(), (byte) fill.getGreen(), (byte) fill.getBlue()});
		f.setSrgbClr(srgb);
		return f;
	}

	/**
	 * Coordinates arrive in points and are stored as EMU strings; for example, 1.5 pt becomes
	 * "19050".
	 */
	private static CTAdjPoint2D adjPoint(double x, double y) {
		CTAdjPoint2D pt = new CTAdjPoint2D();
		pt.getX().add(toEmuString(x));
		pt.getY().add(toEmuString(y));
		return pt;
	}

	/**
	 * Java2D puts the control point in coords[0..1] and the end point in coords[2..3], which is
	 * the order written here.
	 */
	private void quadBezierTo(CTPath2D path, double[] coords) {
		CTPath2DQuadBezierTo cubicBezierTo = new CTPath2DQuadBezierTo();
		cubicBezierTo.getPt().add(adjPoint(coords[0], coords[1]));
		cubicBezierTo.getPt().add(adjPoint(coords[2], coords[3]));
		path.getCloseOrMoveToOrLnTo().add(cubicBezierTo);
	}

	/**
	 * Only the end point in coords[0..1] is used.
	 */
	private void lineTo(CTPath2D path, double[] coords) {
		CTPath2DLineTo lnTo = new CTPath2DLineTo();
		lnTo.setPt(adjPoint(coords[0], coords[1]));
		path.getCloseOrMoveToOrLnTo().add(lnTo);
	}

	/**
	 * Writes two control points followed by the end point, in the order Java2D fills coords.
	 */
	private void cubicBezierTo(CTPath2D path, double[] coords) {
		CTPath2DCubicBezierTo bezierTo = new CTPath2DCubicBezierTo();
		bezierTo.getPt().add(adjPoint(coords[0], coords[1]));
		bezierTo.getPt().add(adjPoint(coords[2], coords[3]));
		bezierTo.getPt().add(adjPoint(coords[4], coords[5]));
		path.getCloseOrMoveToOrLnTo().add(bezierTo);
	}
	
	/**
	 * A close command carries no point; it joins back to the last move-to.
	 */
	private void closePath(CTPath2D path) {
		CTPath2DClose close = new CTPath2DClose();
		path.getCloseOrMoveToOrLnTo().add(close);
	}
	
	/**
	 * Starts a new subpath at coords[0..1].
	 */
	private void moveTo(CTPath2D path, double[] coords) {
		CTPath2DMoveTo moveTo = new CTPath2DMoveTo();
		moveTo.setPt(adjPoint(coords[0], coords[1]));
		path.getCloseOrMoveToOrLnTo().add(moveTo);
	}

	private static String toEmuString(double points) {
		return String.valueOf(toEmu(points));
	}

	/**
	 * Rounds to the nearest EMU: 0.5 pt gives 6350 and 1.5 pt gives 19050.
	 */
	private static long toEmu(double points) {
		return Math.round(points * 12700);
	}


	@Override
	public void visit(Separator separator) {
		// separators produce no output.
	}


	@Override
	public void visit(ElementCluster cluster) {
		// Each child dispatches to the matching visit overload through its own accept.
		for (LayoutElement child : cluster.getChildren()) {
			child.accept(this);
		}
	}

	/**
	 * Every paragraph element becomes a new w:p, appended to blockContent. That is the document
	 * body, or the current cell while a table is written.
	 */
	@Override
	public void visit(ParagraphElement paragraph) {
		double actualLineHeight = paragraph.getLineHeight();
		double lineSpacing = paragraph.getLineSpacing();
		page = paragraph;
		CTP ctp = new CTP();
		blockContent.add(
				new JAXBElement<CTP>(new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "p"), CTP.class, ctp)
		);

		// add col break if true
		if (pendingColumnBreak) {
			// The flag is cleared here, so the column break goes only on the first paragraph that
			// follows.
			pendingColumnBreak = false;
			CTR relWrapper = new CTR();
			ctp.getEGPContent().add(
					new JAXBElement<CTR>(new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "r"), CTR.class, //$NON-NLS-1$ //$NON-NLS-2$
							relWrapper)
			);
			ObjectFactory of = new ObjectFactory();
			CTBr br = of.createCTBr();
			br.setType(STBrType.COLUMN);
			
			relWrapper.getEGRunInnerContent().add(new JAXBElement<CTBr>(new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "br"), CTBr.class, br));
		}

		// add page break if true
		if (paragraph.hasPageBreak()) {
			// A page break run sits in the same paragraph, after any column break.
			CTR relWrapper = new CTR();
			ctp.getEGPContent().add(
					new JAXBElement<CTR>(new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "r"), CTR.class, //$NON-NLS-1$ //$NON-NLS-2$
							relWrapper)
			);
			ObjectFactory of = new ObjectFactory();
			CTBr br = of.createCTBr();
			br.setType(STBrType.PAGE);
			relWrapper.getEGRunInnerContent().add(new JAXBElement<CTBr>(new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "br"), CTBr.class, br));
		}

		List children = paragraph.getContent();
		// currentParagraph is set after the break runs are added, so child runs follow those
		// breaks.
		currentParagraph = ctp;
		
		/**
		 * Tables will manage their own paragraph properties.
		 */
		if (!inTableCell) {
			// Indents are in twentieths of a point against the current margins. Partial points
			// round outward, one twip is taken off, and negatives clamp to 0.
			CTPPr pPr = new CTPPr();
			CTInd ctInd = new CTInd();
			Rectangle2D bounds = paragraph.getBounds();
			// For example, with margins 72–540 and bounds 90.7–500.3, right is (540 − 501) × 20 −
			// 1 = 779 and left is (90 − 72) × 20 − 1 = 359.
			int right = Math.max(((int) (20 * (maxX - Math.ceil(bounds.getMaxX())))) - 1, 0);
			int left = Math.max(((int) (20 * (Math.floor(bounds.getMinX()) - minX))) - 1, 0);
			ctInd.setRight(Integer.toString(right));
			ctInd.setLeft(Integer.toString(left));
	
			pPr.setInd(ctInd);
			ctp.setPPr(pPr);
			
			//add line-spacing
			CTSpacing spacing = new CTSpacing();
			if (Double.isFinite(actualLineHeight)) {
				spacing.setLineRule(STLineSpacingRule.EXACT);
				spacing.setLine(Integer.toString((int) Math.round(actualLineHeight * 20)));
			}
			double after = paragraph.getSpaceAfter();
			if (after > 0) {
				// Space after is in twentieths of a point, so 6 pt becomes 120. Zero or negative
				// values are not written.
				spacing.setAfter(Integer.toString((int) Math.round(after * 20)));
			}
			
			// The spacing element is attached only when it carries a line or an after value.
			if (Double.isFinite(actualLineHeight)|| after > 0) {			
				pPr.setSpacing(spacing);
			}
		}

		// Children are visited after currentParagraph points at the new paragraph, so their runs
		// land in it.
		for (LayoutElement e : (List<LayoutElement>) children) {
			e.accept(this);
		}
	}

	/**
	 * Writes a table with one grid column per gap width, fixed layout and single black borders.
	 * Each ScaledLayout becomes a row and each of its segments a cell. Segment items are visited
	 * into the cell with page indents switched off.
	 */
	@Override
	public void visit(TableSource tableSource) {
		// add the table xml
		CTTbl table = new CTTbl();
		// The table is appended to the current block list, which may itself be a cell's list when
		// tables are nested.
		this.blockContent.add(
				new JAXBElement<CTTbl>(new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "tbl"), CTTbl.class, //$NON-NLS-1$ //$NON-NLS-2$
						table)
		);
		CTTblGrid gridTable = new CTTblGrid();
		List<CTTblGridCol> gridCol = gridTable.getGridCol();
		// add gridcolumns for table columns
		for (Double width : tableSource.getGapWidths()) {
			CTTblGridCol col = new CTTblGridCol();
			// For example, a gap width of 72 pt becomes 1440.
			col.setW(Long.toString(Math.round(width * 20))); // width in twentieths of a point.
			gridCol.add(col);
		}
		table.setTblGrid(gridTable);
		CTTblPr tblPr = new CTTblPr();
		table.setTblPr(tblPr );
		
		// add fixed table layout
		CTTblLayoutType layout = new CTTblLayoutType();
		// Fixed layout keeps the grid widths as given rather than fitting columns to their
		// content.
		layout.setType(STTblLayoutType.FIXED);
		tblPr.setTblLayout(layout);
		CTTblBorders borders = new CTTblBorders();
		tblPr.setTblBorders(borders);
		CTBorder border = new CTBorder();
		border.setColor("000000");
		// Border size is in eighths of a point, so 4 is a half-point line. One border object is
		// shared by all six edges.
		border.setSz(BigInteger.valueOf(4));
		border.setVal(STBorder.SINGLE);
		borders.setBottom(border);
		borders.setTop(border);
		borders.setStart(border);
		borders.setEnd(border);
		borders.setInsideH(border);
		borders.setInsideV(border);

		List<ScaledLayout> columns = tableSource.getColumns();
		List rowContent = table.getEGContentRowContent();
		
		// Each ScaledLayout in the list from getColumns becomes one row.
		for (ScaledLayout scaledLayout : columns) {
			CTRow row = new CTRow();
			rowContent.add(
					new JAXBElement<CTRow>(new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "tr"), CTRow.class, row) //$NON-NLS-1$ //$NON-NLS-2$
			);
			
			CTTrPr trPr = new CTTrPr();
			row.setTrPr(trPr);
			CTHeight height = new CTHeight();
			// The layout's scale becomes the row height in twentieths of a point, so 18 gives 360.
			height.setVal(Long.toString(Math.round(scaledLayout.getScale() * 20)));	
			List<JAXBElement<?>> cnfStyleOrDivIdOrGridBefore = trPr.getCnfStyleOrDivIdOrGridBefore();
			cnfStyleOrDivIdOrGridBefore.add(
					new JAXBElement<CTHeight>(new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "trHeight"), CTHeight.class, height) //$NON-NLS-1$ //$NON-NLS-2$
			);
			
			List cellContent = row.getEGContentCellContent();

			for (Segment mergeSegment : scaledLayout.getItems()) {
				CTTc cell = new CTTc();
				cellContent.add(
						new JAXBElement<CTTc>(new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "tc"), CTTc.class, cell) //$NON-NLS-1$ //$NON-NLS-2$
				);

				CTTcPr tcPr = new CTTcPr();
				int mergeSegSpan = mergeSegment.getSpan();
				// gridSpan is written only for spans above one, since one grid column is the
				// default.
				if (mergeSegSpan > 1) {
					CTDecimalNumber mergeSpan = new CTDecimalNumber();
					mergeSpan.setVal(BigInteger.valueOf(mergeSegSpan));
					tcPr.setGridSpan(mergeSpan);
					cell.setTcPr(tcPr);
				}

				// if segment is a continuation, then set it.
				if (mergeSegment.isContinuation()) {
					// A continuation cell is marked vMerge continue, so it joins the cell above
					// it. It still gets one empty paragraph, because WordprocessingML cells must
					// hold a paragraph.
					CTVMerge vmerge = new CTVMerge();
					vmerge.setVal(STMerge.CONTINUE);
					tcPr.setVMerge(vmerge);
					cell.setTcPr(tcPr);
					// blockContent is pointed at the cell's list only long enough to add that
					// paragraph, then restored.
					List temp = this.blockContent;
					this.blockContent = cell.getEGBlockLevelElts();
					CTP ctp = new CTP();
					this.blockContent.add(
							new JAXBElement<CTP>(new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "p"), CTP.class, //$NON-NLS-1$ //$NON-NLS-2$
									ctp)
					);
					this.blockContent = temp;
				} else {
					//Add a vertical restart to restart the cell.
					CTVMerge vmerge = new CTVMerge();
					// Every non-continuation cell restarts a vertical merge, so a continuation
					// cell below it in the same grid column joins it.
					vmerge.setVal(STMerge.RESTART);
					tcPr.setVMerge(vmerge);
					cell.setTcPr(tcPr);
					List temp = this.blockContent;
					// While blockContent points at the cell, paragraphs and nested tables from the
					// segment's items land inside it; the outer list is restored afterwards.
					this.blockContent = cell.getEGBlockLevelElts();
					
					List items = mergeSegment.getItems();
					if (!items.isEmpty()) {				
						// Stops the paragraph visitor from adding page-relative indents inside the
						// cell. The flag is restored to its previous value afterwards.
						boolean wasInTableCell = inTableCell;
						// Saving and restoring the flag keeps it set for an enclosing cell when
						// tables are nested.
						inTableCell = true;
						// Items are cast to LayoutElement, so an item of any other type throws
						// ClassCastException.
						for (Object object : items) {
							((LayoutElement) object).accept(this);
						}
						inTableCell = wasInTableCell;
						
					} else {
						// an empty segment still gets an empty paragraph.
						CTP ctp = new CTP();
						// A segment with no items still gets one empty paragraph, so the cell is
						// never empty.
						this.blockContent.add(
								new JAXBElement<CTP>(new QName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "p"), CTP.class, //$NON-NLS-1$ //$NON-NLS-2$
										ctp)
						);
					}
					
					this.blockContent = temp;
				}
			}
		}
	}

	@Override
	public void visit(ItemPair glyphGroupItem) {
		// Each text item of the pair becomes its own run in the current paragraph, in order.
		for (TextItem i : glyphGroupItem.getTextItems()) {
			visit(i);
		}
	}

	@Override
	public void visit(ElementGroup elementGroup) {
		for (LeafElement e : elementGroup.getParts()) {
			// Parts dispatch through their own accept, in order.
			e.accept(this);
		}
	}

	@Override
	public void visit(MultiColumnElement multiColumnElement) {
		// column breaks are added to the first paragraph of each following column.
		int index = 0;
		// Columns are written one after another. Every column after the first requests a column
		// break before its first paragraph.
		for (ElementGroup sectionBlock : multiColumnElement.getColumns()) {
			if (index > 0) {
				pendingColumnBreak  = true;
			}
			
			// set left/right margins
			double oldMinX = minX;
			// The outer margins are saved and restored around each column, so content after the
			// element, and nested multi-column elements, measure indents against their own
			// margins.
			double oldMaxX = maxX;
			// With a single column the enclosing margins stay in force. With several, indents are
			// measured against each column's own bounds.
			if (multiColumnElement.getColumns().size() > 1) {
				Rectangle2D bounds = sectionBlock.getBounds();
				minX = bounds.getMinX();
				maxX = bounds.getMaxX();
			}
			// The column is written through the ElementGroup overload, which visits its parts in
			// order.
			visit(sectionBlock);

			// restore left/right margins
			this.minX = oldMinX;
			this.maxX = oldMaxX;
			
			index++;
		}
	}

	@Override
	public void visit(Section section) {
		// do nothing.
	}
}

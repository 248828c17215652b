package com.solvalio.docx.paragraph;

import com.solvalio.docx.model.WordDocument.MissingRelationException;
import com.solvalio.docx.model.ThemeResolver;
import com.solvalio.docx.field.PageRefField;
import com.solvalio.layout.text.PictureRun;
import com.solvalio.layout.text.inline.EmptyVisitor;
import com.solvalio.layout.text.inline.FormatSource;
import com.solvalio.layout.text.inline.NullTransformVisitor;
import com.solvalio.layout.text.inline.NullTransformer;
import com.solvalio.layout.text.inline.ParagraphEndMark;
import com.solvalio.layout.text.inline.PlainBreakMark;
import com.solvalio.layout.text.inline.PlainInlineMark;
import com.solvalio.layout.text.inline.TextContent;
import com.solvalio.layout.text.inline.TextSpan;
import com.solvalio.h.style.StyleSheet;
import com.solvalio.docx.style.ParagraphAndRunProperties;
import com.solvalio.runprops.CompositeRunProperties;
import com.solvalio.runprops.DocxRunProperties;
import com.solvalio.runprops.NullRunProperties;
import com.solvalio.runprops.RunProperties;
import com.solvalio.layout.attr.LinkInfo;
import com.solvalio.layout.measure.Measure;
import com.solvalio.word.layout.OoxmlUtils;

import java.io.IOException;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.drawingml.x2006.picture.CTPicture;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTInline;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDrawing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFldChar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBrType;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STFldCharType;

import schemasMicrosoftComVml.CTImageData;
import schemasMicrosoftComVml.CTShape;

/**
 * Represents a run of text in the document which all has the same properties.
 * Parses all children within the run and retains their order and type. Possible
 * child objects include:<br>
 * <br>
 * Text, instruction text, field characters, drawings, breaks, carriage
 * returns, tabs and embedded objects
 */
public class RunElement extends TextRunStyle {
	private ThemeResolver docStyles;

	/**
	 * Set once any field character is seen in the run and never cleared. LineParser then treats
	 * the whole run as field syntax, not content.
	 */
	private boolean inField;

	private LinkInfo target;

	private PageRefField owner;

	/**
	 * @param docDefined
	 *            document style sheet
	 * @param paragraph
	 *            paragraph owning the run
	 * @param run
	 *            run element
	 * @param paragraphRun
	 *            paragraph run properties
	 */
	public RunElement(StyleSheet docDefined, Paragraph2 paragraph, CTR run,
			ParagraphAndRunProperties paragraphRun) {
		super(paragraph);

		// Must be set before initRunStyle, which passes docStyles to DocxRunProperties.
		docStyles = docDefined.getTheme();

		// The style is resolved before any content item is created, since those items are
		// constructed with this run.
		initRunStyle(paragraphRun, run, docDefined);
		applyAttributes();
		addRunContent(run);
	}

	private void addTextValue(CTText textValue) {
		// An empty text carries no attributes: it is left out.
		if (textValue.getStringValue().isEmpty()) {
			return;
		}
		TextSpan textRun = new TextSpan(textValue.getStringValue(), this);
		bodyItems.add(textRun);
	}

	private void addInstructionText(CTText textInstruction) {
		bodyItems.add(new TextContent(textInstruction.getStringValue()));
	}

	private void addDrawings(CTDrawing drawing) {
		// Only inline drawings are read, and within each graphic only pic children in the picture
		// namespace.
		for (CTInline inline : drawing.getInlineList()) {
			XmlObject[] pics = inline.getGraphic().getGraphicData()
					.selectChildren(CTPicture.type.getName().getNamespaceURI(),
							"pic");
			for (XmlObject xo : pics) {
				if (xo instanceof CTPicture) {
					addPicture((CTPicture) xo);
				}
			}
		}
	}

	private void addPicture(CTPicture picture) {
		String relationshipId = picture.getBlipFill().getBlip().getEmbed();

		// A missing relationship or unreadable data drops only this picture; the rest of the run
		// is still read.
		try {
			XWPFPictureData img = context.getPictureData(relationshipId);

			PictureRun inlineImage = new PictureRun(picture, img, this);
			bodyItems.add(inlineImage);
		} catch (MissingRelationException | IOException ex) {
			// Tolerate errors by omitting the image
		}
	}

	private void addBreak(CTBr br) {
		if (br.isSetType()) {
			/* Typed breaks */
			switch (br.getType().intValue()) {
			// A page break yields a ParagraphEndMark, which LineParser treats as the end of a
			// line.
			case STBrType.INT_PAGE:
				bodyItems.add(new ParagraphEndMark(this));
				break;

			default:
				/*
				 * Column and text wrapping breaks are treated as line breaks.
				 */
				bodyItems.add(new PlainInlineMark(this));
				break;
			}
		} else {
			/*
			 * An untyped break is treated as a line break.
			 */
			bodyItems.add(new PlainInlineMark(this));
		}
	}

	private void addRunContent(CTR run) {

		XmlCursor cursor = run.newCursor();
		// A run without children adds no body items.
		if (!cursor.toFirstChild()) {
			cursor.dispose();
			return;
		}

		// Children are visited in document order, so body items keep the order of the run's XML.
		do {
			XmlObject currentChild = cursor.getObject();
			QName currentName = cursor.getName();

			if (currentChild instanceof CTFldChar) {
				/* Handle all field directives */
				addFieldChar((CTFldChar) currentChild);
			} else if (currentChild instanceof CTText) {
				/* Handle text values like <w:t>Hello World</w:t> */
				if (currentName.getLocalPart().equals("instrText")) {
					// Both w:t and w:instrText bind to CTText; only the element name tells field
					// code from visible text.
					addInstructionText((CTText) currentChild);
				} else {
					addTextValue((CTText) currentChild);
				}
			} else if (currentChild instanceof CTDrawing) {
				/* Handle pictures */
				addDrawings((CTDrawing) currentChild);
			} else if (currentChild instanceof CTBr) {
				addBreak((CTBr) currentChild);
			} else if (currentName.getLocalPart().equals("cr")) {
				/*
				 * Carriage return element <w:cr/>.
				 */
				bodyItems.add(new PlainBreakMark(this));
			} else if (currentName.getLocalPart().equals("tab")) {
				// No value just a tab token we will need to access during
				// render tab expansion.
				bodyItems.add(new FormatSource(this));
			} else if (currentName.getLocalPart().equals("object")) {
				// Only VML shapes directly inside the object are read; other children are ignored.
				XmlCursor objectCursor = currentChild.newCursor();
				if (objectCursor.toFirstChild()) {
					do {
						XmlObject objectElement = objectCursor.getObject();
						if (objectElement instanceof CTShape) {
							addShape((CTShape) objectElement);
						}
					} while (objectCursor.toNextSibling());
				}
				objectCursor.dispose();
			}
		} while (cursor.toNextSibling());
		cursor.dispose();
	}

	/**
	 * Adds picture from the object embedding.
	 *
	 * @param shape
	 *            The shape element from the objects attributes
	 */
	private void addShape(CTShape shape) {
		// The picture size comes from the shape's style, so a shape without a style adds nothing.
		if (!shape.isSetStyle()) {
			return;
		}

		if (shape.sizeOfImagedataArray() == 0) {
			return;
		}

		String mdwPictureStyle = shape.getStyle();
		CTImageData imgData = shape.getImagedataArray(0);

		if (!imgData.isSetId2()) {
			return;
		}

		String id2 = imgData.getId2();

		try {
			XWPFPictureData img = context.getPictureData(id2);

			Map<String, String> styles = OoxmlUtils
					.parseStyle(mdwPictureStyle);
			String widthString = styles.get("width");
			String heightString = styles.get("height");

			// Both width and height are needed; a shape missing either adds no picture.
			if (widthString == null || heightString == null) {
				return;
			}

			Measure width = OoxmlUtils.parseIndent(widthString);
			Measure height = OoxmlUtils.parseIndent(heightString);
			PictureRun image = new PictureRun(width, height, img, this);
			bodyItems.add(image);
		} catch (MissingRelationException ex) {
			/* Unable to find an image relation. */
		} catch (IOException e) {
			/* Unable to load image content. */
		}
	}

	/**
	 * Adds a token for a field begin, separate or end character and marks the
	 * run as part of a field.
	 *
	 * @param node
	 *            field character
	 */
	private void addFieldChar(CTFldChar node) {
		// Set even for an unknown field character type, which adds no token.
		inField = true;
		switch (node.getFldCharType().intValue()) {
		case STFldCharType.INT_BEGIN:
			bodyItems.add(new EmptyVisitor());
			break;

		case STFldCharType.INT_SEPARATE:
			bodyItems.add(new NullTransformVisitor());
			break;

		case STFldCharType.INT_END:
			bodyItems.add(new NullTransformer());
			break;

		default:
			break;
		}
	}

	/**
	 * @return true if this tag is inside a Field.
	 */
	public boolean isInField() {
		return inField;
	}

	private void initRunStyle(ParagraphAndRunProperties parent, CTR run,
			StyleSheet docDefined) {
		RunProperties empty = NullRunProperties.EMPTY;
		// Falls back to the document default character style when the run names no style, or names
		// one not in the style sheet.
		RunProperties lastResort = docDefined.getDefaultCharacterStyle();
		CTRPr runProperties = run.getRPr();

		if (runProperties != null) {
			// Direct run formatting. It stays EMPTY when the run has no rPr.
			empty = new DocxRunProperties(runProperties, docStyles);
			if (runProperties.isSetRStyle()) {
				String styleId = runProperties.getRStyle().getVal();
				if (docDefined.getCharacterStyles().containsKey(styleId)) {
					lastResort = docDefined.getCharacterStyles().get(styleId);
				}
			}
		}

		this.run = new CompositeRunProperties(docDefined.getDefaultProps().getRunProps(),
				parent, lastResort, empty);
	}

	/**
	 * @param link
	 *            link target of this run.
	 */
	public void setTarget(LinkInfo link) {
		target = link;
	}

	/**
	 * @return the link target of this run.
	 */
	public LinkInfo getTarget() {
		return target;
	}

	public void setOwner(PageRefField field) {
		owner = field;
	}

	public void finish() {
		run.removeHyperlinkStyle();
	}

}

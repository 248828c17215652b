/*
 * Renders rows of an annotation tree as HTML labels. For an annotation node it picks an icon from
 * the annotation's type and flags. It then builds a header of subject, modified date and author,
 * followed by the wrapped contents in a link-blue or dimmed colour. Label entries, page numbers
 * and groups get simpler labels. Look-and-feel colours are read once in the static block and
 * turned into hex strings per instance. escapeHtml and wrapText escape user text so it is not read
 * as markup inside the label.
 */
package com.solvalio.bookmarks;

import com.solvalio.pdf.annotation.freetext.Annotation;
import com.solvalio.pdf.annotation.freetext.HighlightSquareAnnotation;
import com.solvalio.pdf.annotation.CalloutAnnotation;
import com.solvalio.pdf.annotation.CircleAnnotation;
import com.solvalio.pdf.annotation.FileAttachmentAnnotation;
import com.solvalio.pdf.annotation.FreeTextAnnotation;
import com.solvalio.pdf.annotation.LineAnnotation;
import com.solvalio.pdf.annotation.MarkupAnnotation;
import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.pdf.annotation.PolylineAnnotation;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.annotation.SoundAnnotation;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.annotation.StampAnnotation;
import com.solvalio.pdf.annotation.TextMarkupAnnotation;
import com.solvalio.pdf.annotation.NoteAnnotation;
import com.solvalio.pdf.annotation.CaretAnnotation;
import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.pdf.misc.IconLoader;
import com.solvalio.pdf.misc.LocalizedStrings.Strings;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.text.AttributedString;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;

public class AnnotationTreeCellRenderer extends TreeCellRendererBase {
	/**
	 * No transform and neither antialiasing nor fractional metrics; wrapText measures line widths
	 * with this context.
	 */
	private static final FontRenderContext fontRenderContext;
	private static final Color listForeground;
	private static final Color listSelectionForeground;
	private static final Color hyperlinkColor;
	private static final Color selectedTextColor;
	private static final Color inactiveTextColor;

	/**
	 * Colours as "#rrggbb" strings, computed once in the constructor so each render only
	 * concatenates; any is null when its look-and-feel colour is missing.
	 */
	private String foregroundHex;
	private String selectedHex;
	private String hyperlinkHex;
	private String selectedTextHex;
	private String inactiveHex;

	static {
		listForeground = UIManager.getColor("List.foreground"); //$NON-NLS-1$
		listSelectionForeground = UIManager.getColor("List.selectionForeground"); //$NON-NLS-1$
		hyperlinkColor = new Color(0, 100, 230);
		selectedTextColor = listSelectionForeground;
		inactiveTextColor = UIManager.getColor("textInactiveText"); //$NON-NLS-1$
		fontRenderContext = new FontRenderContext(null, false, false);
	}

	public AnnotationTreeCellRenderer() {
		super(null, null);

		foregroundHex = toHex(listForeground);
		selectedHex = toHex(listSelectionForeground);
		hyperlinkHex = toHex(hyperlinkColor);
		selectedTextHex = toHex(selectedTextColor);
		inactiveHex = toHex(inactiveTextColor);

		// Top text position and zero Y alignment keep the icon and a multi-line label aligned to
		// the top, also inside the check-box wrapper's horizontal box layout.
		setVerticalTextPosition(JLabel.TOP);
		setAlignmentY(0);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
			int row, boolean hasFocus) {
		// The tree must hold DefaultMutableTreeNode values; any other value fails this cast.
		Object node = ((DefaultMutableTreeNode) value).getUserObject();

		// When selected, all three colours switch to the list selection foreground
		// (selectedTextColor is that same colour), so text stays readable on the selection
		// background.
		String fColor = foregroundHex;
		if (sel) {
			fColor = selectedHex;
		}

		String hColor = hyperlinkHex;
		if (sel) {
			hColor = selectedTextHex;
		}

		String dColor = inactiveHex;
		if (sel) {
			dColor = selectedHex;
		}

		if (node instanceof Annotation) {
			// We have an annotation
			Annotation annot = (Annotation) node;

			String txt = "";
			ImageIcon imgicn = null;

			// Only a font of exactly 24 points picks the 32x32 icon set; any other size, such as
			// 12 or 18, uses 24x24.
			String imageSize = "24x24";
			if (getFont().getSize2D() == 24) {
				imageSize = "32x32";
			}

			// Markup annotations take their text from getContents, and the branches below mostly
			// choose only an icon; a markup type that matches no branch keeps a null icon.
			if (annot instanceof MarkupAnnotation) {
				txt = ((MarkupAnnotation) annot).getContents();

				if (annot instanceof CircleAnnotation) {
					imgicn = IconLoader.getIcon("circle.png", imageSize); //$NON-NLS-1$
				} else if (annot instanceof LineAnnotation) {
					// The arrow flag is checked first, so a line flagged both arrow and distance
					// shows the arrow icon.
					if (((LineAnnotation) annot).isArrow()) {
						imgicn = IconLoader.getIcon("arrow.png", imageSize); //$NON-NLS-1$
					} else if (((LineAnnotation) annot).isDistance()) {
						imgicn = IconLoader.getIcon("distance.png", imageSize); //$NON-NLS-1$				
					} else {
						imgicn = IconLoader.getIcon("line.png", imageSize); //$NON-NLS-1$
					}
				} else if (annot instanceof SquareAnnotation) {
					imgicn = IconLoader.getIcon("square.png", imageSize); //$NON-NLS-1$

					// A highlight-flagged square replaces the square icon just chosen.
					if (annot instanceof HighlightSquareAnnotation && ((HighlightSquareAnnotation) annot).isHighlight()) {
						imgicn = IconLoader.getIcon("highlight.png", imageSize); //$NON-NLS-1$
					}
				} else if (annot instanceof InkAnnotation) {
					imgicn = IconLoader.getIcon("pencil.png", imageSize); //$NON-NLS-1$	
				} else if (annot instanceof PolygonAnnotation) {
					// Measurement is checked before the cloud intent, so a measured cloud polygon
					// shows the area icon.
					if (((PolygonAnnotation) annot).isMeasurement()) {
						imgicn = IconLoader.getIcon("area.png", imageSize); //$NON-NLS-1$
					} else if (((PolygonAnnotation) annot).getIntent() != null
							&& ((PolygonAnnotation) annot).getIntent().equals("PolygonCloud")) { //$NON-NLS-1$
						imgicn = IconLoader.getIcon("cloud.png", imageSize); //$NON-NLS-1$	
					} else {
						imgicn = IconLoader.getIcon("polygon.png", imageSize); //$NON-NLS-1$	
					}
				} else if (annot instanceof PolylineAnnotation) {
					if (((PolylineAnnotation) annot).isMeasurement()) {
						imgicn = IconLoader.getIcon("perimeter.png", imageSize); //$NON-NLS-1$
					} else {
						imgicn = IconLoader.getIcon("polyline.png", imageSize); //$NON-NLS-1$	
					}
				} else if (annot instanceof FreeTextAnnotation) {
					// Callouts are tested before the typewriter flag; free text then reloads its
					// own contents.
					if (annot instanceof CalloutAnnotation) {
						imgicn = IconLoader.getIcon("callout.png", imageSize); //$NON-NLS-1$
					} else if (((FreeTextAnnotation) annot).isTypewriter()) {
						imgicn = IconLoader.getIcon("typewriter.png", imageSize); //$NON-NLS-1$
					} else {
						imgicn = IconLoader.getIcon("textdoc.png", imageSize); //$NON-NLS-1$	
					}
					txt = ((FreeTextAnnotation) annot).getContents();
				} else if (annot instanceof RedactAnnotation) {
					imgicn = IconLoader.getIcon("redaction.png", imageSize); //$NON-NLS-1$
				}
			} else {
				// Non-markup types each supply their own text; file attachments use their
				// description instead of contents.
				if (annot instanceof NoteAnnotation) {
					txt = ((NoteAnnotation) annot).getContents();
					imgicn = IconLoader.getIcon("note.png", imageSize); //$NON-NLS-1$
				} else if (annot instanceof CaretAnnotation) {
					txt = ((CaretAnnotation) annot).getContents();
					// Only the intent "Replace" gives the replacement icon; the emptiness check
					// runs first so equals is not called on a missing intent.
					if (!ColorUtil.isEmpty(((CaretAnnotation) annot).getIntent())
							&& ((CaretAnnotation) annot).getIntent().equals("Replace")) { //$NON-NLS-1$
						imgicn = IconLoader.getIcon("textreplacement.png", imageSize); //$NON-NLS-1$
					} else {
						imgicn = IconLoader.getIcon("caret.png", imageSize); //$NON-NLS-1$
					}
				} else if (annot instanceof SoundAnnotation) {
					txt = ((SoundAnnotation) annot).getContents();
					imgicn = IconLoader.getIcon("speaker.png", imageSize); //$NON-NLS-1$
				} else if (annot instanceof StampAnnotation) {
					txt = ((StampAnnotation) annot).getContents();
					imgicn = IconLoader.getIcon("rubberstamp.png", imageSize); //$NON-NLS-1$
				} else if (annot instanceof TextMarkupAnnotation) {
					TextMarkupAnnotation txtMarkup = ((TextMarkupAnnotation) annot);
					txt = txtMarkup.getContents();

					// A subtype other than the four listed leaves the icon null.
					if (ColorUtil.isEqual(txtMarkup.getSubtype(), "Highlight")) { //$NON-NLS-1$
						imgicn = IconLoader.getIcon("texthigh.png", imageSize); //$NON-NLS-1$
					} else if (ColorUtil.isEqual(txtMarkup.getSubtype(), "Underline")) { //$NON-NLS-1$
						imgicn = IconLoader.getIcon("textunder.png", imageSize); //$NON-NLS-1$
					} else if (ColorUtil.isEqual(txtMarkup.getSubtype(), "StrikeOut")) { //$NON-NLS-1$
						imgicn = IconLoader.getIcon("textcross.png", imageSize); //$NON-NLS-1$
					} else if (ColorUtil.isEqual(txtMarkup.getSubtype(), "Squiggly")) { //$NON-NLS-1$
						imgicn = IconLoader.getIcon("textsquiggly.png", imageSize); //$NON-NLS-1$
					}

				} else if (annot instanceof FileAttachmentAnnotation) {
					txt = ((FileAttachmentAnnotation) annot).getDescription();
					imgicn = IconLoader.getIcon("attach.png", imageSize); //$NON-NLS-1$
				}
			}

			// Fall back to a placeholder text when the annotation has none
			boolean bIsEmpty = false;
			// The localized placeholder is flagged so that it is drawn in the inactive colour
			// further down.
			if (ColorUtil.isEmpty(txt)) {
				txt = Strings.get("NoNote"); //$NON-NLS-1$
				bIsEmpty = true;
			}

			// The header reads "subject - date - author", each part added only if present; subject
			// "Review", a date and author "editor" give "Review - <date> - editor". Subject and
			// author are escaped.
			String txtpre = ""; //$NON-NLS-1$
			if (!ColorUtil.isEmpty(annot.getSubject())) {
				txtpre = escapeHtml(annot.getSubject()) + " - ";
			}

			// Add date modified if present
			if (annot.getModifiedDate() != null) {
				txtpre = txtpre + Annotation.DATE_FORMAT.format(annot.getModifiedDate());
			}

			// Append user name if present
			String author = annot.getAuthor();

			if (!ColorUtil.isEmpty(author)) {
				txtpre = txtpre + " - " + escapeHtml(author);
			}

			if (txt != null) {
				// Wraps to the tree width minus 100 pixels; on a tree 80 pixels wide the width is
				// -20, and wrapText returns the text escaped but unwrapped. Escaping leaves line
				// breaks intact, so any run of \r and \n, such as "\r\n", then becomes one <br>.
				txt = wrapText(txt, fontRenderContext, getFont(), tree.getWidth() - 100);
				txt = txt.replaceAll("[\\n\\r]+", "<br>");
			}

			// Header in the foreground colour on its own line; the contents follow in the
			// hyperlink colour, or in the dimmed colour for the placeholder.
			String htmlTag = "<html><font Color=" + fColor + ">" + txtpre + "<br></font>"; //$NON-NLS-1$ //$NON-NLS-2$

			if (bIsEmpty) {
				htmlTag = htmlTag + "<font Color=" + dColor + ">" + txt + "</font></html>";
			} else {
				htmlTag = htmlTag + "<font Color=" + hColor + ">" + txt + "</font></html>";
			}

			// The base renderer lays out the HTML first, and the icon is set after it, so the type
			// icon wins; a null icon clears it.
			super.getTreeCellRendererComponent(tree, htmlTag, sel, expanded, leaf, row, hasFocus);
			setIcon(imgicn);

		} else if (node instanceof LabelEntry) {
			String html = "<html> <font Color=" + fColor + ">" + node.toString();
			super.getTreeCellRendererComponent(tree, html, sel, expanded, leaf, row, hasFocus);
			setIcon(null);

		} else if (node instanceof Integer) {
			// A DefaultMutableTreeNode's toString gives its user object's text, so page node 3
			// reads as the localized "Page" followed by 3.
			String html = "<html> <font Color=" + fColor + ">" + Strings.get("Page") + " " + value;
			super.getTreeCellRendererComponent(tree, html, sel, expanded, leaf, row, hasFocus);
		} else if (node instanceof AnnotationGroup) {
			// Groups get a plain localized label with no colour markup, plus the group icon sized
			// by the same font rule.
			super.getTreeCellRendererComponent(tree, Strings.get("Group"), sel, expanded, leaf, row, hasFocus); //$NON-NLS-1$
			String imageSize = "24x24"; //$NON-NLS-1$
			if (getFont().getSize2D() == 24) {
				imageSize = "32x32"; //$NON-NLS-1$
			}
			setIcon(IconLoader.getIcon("annotgroup.png", imageSize)); //$NON-NLS-1$
		}
		return this;
	}

	/**
	 * Each channel becomes two lowercase hex digits, and alpha is dropped; Color(0, 100, 230)
	 * gives "#0064e6". A null colour gives null.
	 */
	private static String toHex(Color color) {
		if (color != null) {
			String r = Integer.toHexString(color.getRed());
			String g = Integer.toHexString(color.getGreen());
			String b = Integer.toHexString(color.getBlue());
			return "#" + ((r.length() == 1) ? ("0" + r) : r) + ((g.length() == 1) ? ("0" + g) : g)
					+ ((b.length() == 1) ? ("0" + b) : b); //$NON-NLS-1$   //$NON-NLS-2$   //$NON-NLS-3$
		}

		return null;
	}

	/**
	 * Single pass, so an escaped "&" is never escaped twice; only & < > and double quote change,
	 * and null passes through.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// Breaks the text into lines that fit the given width, joined with <br>
	public String wrapText(String s, FontRenderContext context, Font font, float width) {
		// A zero or negative width skips measuring and returns the whole text escaped.
		if (width <= 0) {
			return escapeHtml(s);
		}
		int currentPos, nextPos;
		StringBuffer wrappedString = new StringBuffer();

		// The cell font is applied to the whole string so that breaks are measured in the font
		// actually drawn.
		AttributedString attstring = new AttributedString(s);
		attstring.addAttribute(TextAttribute.FONT, font);
		LineBreakMeasurer measurer = new LineBreakMeasurer(attstring.getIterator(), context);
		currentPos = measurer.getPosition();

		// nextOffset returns the end of the longest piece that fits but does not advance, so
		// setPosition moves on; without it the loop repeats forever. Raw text is measured and each
		// piece escaped afterwards, so entities do not affect where lines break; "abc def" at a
		// width fitting "abc " gives "abc <br>def". An empty string gives "".
		while (currentPos < s.length()) {
			nextPos = measurer.nextOffset(width);
			if (wrappedString.length() == 0)
				wrappedString.append(escapeHtml(s.substring(currentPos, nextPos)));
			else
				wrappedString.append("<br>" + escapeHtml(s.substring(currentPos, nextPos)));
			currentPos = nextPos;
			measurer.setPosition(currentPos);
		}

		return wrappedString.toString();
	}
}

/*
 * Inserts a text block into a content vector as an undoable step. The first redo builds a group of
 * FontOperator, a ConcatMatrixOp mapping the page box onto bounds, a FormOp for the text, and
 * RestoreStateOp. It appends this group through a BulkInsertCommand, preceded by a
 * GroupWrapCommand when the existing contents need wrapping, and runs both inside one
 * CompoundCommand. Later redos reuse that compound and only register the font again.
 */
package com.solvalio.undo;

import com.solvalio.editor.history.CompoundCommand;
import com.solvalio.editor.history.UndoCommand;
import com.solvalio.editor.layout.ContentBlock;
import com.solvalio.editor.layout.FontEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ops.ConcatMatrixOp;
import com.solvalio.pdf.content.ops.FontOperator;
import com.solvalio.pdf.content.ops.FormOp;
import com.solvalio.pdf.render.ops.PaintOp;
import com.solvalio.pdf.content.ops.RestoreStateOp;
import com.solvalio.pdf.fonts.PageResources2;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

public class TextReplaceCommand extends UndoCommand {
	private PageResources2 textEncoder;
	private Vector<PaintOp> contents;
	private Rectangle2D bounds;
	private ContentBlock page;
	private List<FontEntry> fonts;
	private FormOp textOp;
	private CompoundCommand composite;

	public TextReplaceCommand(PageResources2 textEncoder, Vector<PaintOp> contents, Rectangle2D bounds, ContentBlock page, List<FontEntry> fonts) {
		super();
		this.textEncoder = textEncoder;
		this.contents = contents;
		this.bounds = bounds;
		this.fonts = fonts;
		this.page = page;
	}

	@Override
	public void redo() throws PDFException {
		if (composite == null) {
			Vector<PaintOp> ops = new Vector<PaintOp>();
			ops.add(new FontOperator());
			Rectangle2D pageBox = page.getSourceBounds();
			// The scale maps the page's source box onto bounds and the shift moves its origin
			// there. A 200x100 box at (0,0) placed into 100x50 bounds at (10,20) gives scale 0.5
			// and shift (10,20).
			float scaleX = (float) (bounds.getWidth() / pageBox.getWidth());
			float scaleY = (float) (bounds.getHeight() / pageBox.getHeight());
			float shiftX = (float) (bounds.getX() - pageBox.getX() * scaleX);
			float shiftY = (float) (bounds.getY() - pageBox.getY() * scaleY);
			AffineTransform ctm = new AffineTransform();
			ctm.translate(shiftX, shiftY);
			ctm.scale(scaleX, scaleY);
			// A zero-size page box with zero-size bounds yields 0/0 scales and a NaN determinant,
			// and in that case the identity matrix is used instead.
			if (Double.isNaN(ctm.getDeterminant()))
				ctm = new AffineTransform();
			ops.add(new ConcatMatrixOp(ctm));
			String fontName = textEncoder.addFont(page.getTextStyle().getFontName());
			textOp = new FormOp(page, fontName, fonts);
			ops.add(textOp);
			ops.add(new RestoreStateOp());
			BulkInsertCommand bulkInsert = new BulkInsertCommand(ops, contents);
			
			Vector<UndoCommand> commands = new Vector<UndoCommand>();
			// The wrap check sees the contents before the insert, and its command is queued before
			// the insert so that the wrap is applied first.
			if (GroupWrapCommand.needsGroupWrap(contents))
				commands.add(new GroupWrapCommand(contents));
			commands.add(bulkInsert);
			composite = new CompoundCommand(commands);
		}
		else {
			// Undo released the font, so a repeated redo registers it again and points the
			// existing FormOp at the name returned, which may differ.
			String fontName = textEncoder.addFont(page.getTextStyle().getFontName());
			textOp.setFontName(fontName);
		}
		composite.redo();
	}

	@Override
	public void undo() throws PDFException {
		composite.undo();
		// The ops are removed first, then the font named by the FormOp is released.
		textEncoder.removeFont(textOp.getFontName());
	}
}

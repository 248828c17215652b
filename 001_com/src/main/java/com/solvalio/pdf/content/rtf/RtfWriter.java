package com.solvalio.pdf.content.rtf;

import com.solvalio.pdf.layout.BlockElement;
import com.solvalio.pdf.layout.Connector;
import com.solvalio.pdf.layout.ElementCluster;
import com.solvalio.pdf.layout.ElementGroup;
import com.solvalio.pdf.layout.Grid;
import com.solvalio.pdf.layout.ItemPair;
import com.solvalio.pdf.layout.LayoutVisitor;
import com.solvalio.pdf.layout.Section;
import com.solvalio.pdf.layout.Separator;
import com.solvalio.pdf.layout.TableSource;
import com.solvalio.pdf.layout.TextItem;
import com.solvalio.pdf.layout.TransformableElement;

/**
 * Writes the elements of a page layout as rich text.
 */
public class RtfWriter {

	/**
	 * Writes each text item of a page it is handed as a paragraph of the document, in the font
	 * size its height gives. Other elements (images, rules, tables) are not written.
	 */
	public static class PageProcessor implements LayoutVisitor {
		// the smallest font size written, in half points
		private static final int MIN_HALF_POINTS = 8;

		private final RtfDocument rtf;

		public PageProcessor(RtfDocument rtf) {
			this.rtf = rtf;
		}

		@Override
		public void visit(TextItem e) {
			if (e.getText() == null || e.getText().length() == 0) {
				return;
			}
			// a line's box is about 1.25 times its font size; RTF sizes are in half points
			int halfPoints = e.getBounds() != null ? (int) Math.round(e.getBounds().getHeight() * 2 / 1.25) : 24;
			rtf.text.append("\n\\pard\\plain\\f0\\fs").append(Math.max(MIN_HALF_POINTS, halfPoints)).append(' ') //$NON-NLS-1$
					.append(RtfDocument.escape(e.getText())).append("\\par"); //$NON-NLS-1$
		}

		@Override
		public void visit(TransformableElement e) {
		}

		@Override
		public void visit(BlockElement e) {
		}

		@Override
		public void visit(Separator e) {
		}

		@Override
		public void visit(ElementCluster e) {
		}

		@Override
		public void visit(Connector e) {
		}

		@Override
		public void visit(TableSource attachedElement) {
		}

		@Override
		public void visit(ItemPair e) {
		}

		@Override
		public void visit(ElementGroup e) {
		}

		@Override
		public void visit(Grid e) {
		}

		@Override
		public void visit(Section e) {
		}
	}
}

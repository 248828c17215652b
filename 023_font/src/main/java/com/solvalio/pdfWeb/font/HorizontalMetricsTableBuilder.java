package com.solvalio.pdfWeb.font;

import com.google.typography.font.sfntly.Font;
import com.google.typography.font.sfntly.Tag;
import com.google.typography.font.sfntly.data.WritableFontData;

import java.util.List;

/**
 * Writes the hmtx table of a font being built: one full metric, advance and left side bearing,
 * per glyph in glyph order.
 */
public class HorizontalMetricsTableBuilder {
	private final Font.Builder fontBuilder;
	private final List<LongHorMetric> metrics;

	public HorizontalMetricsTableBuilder(Font.Builder fontBuilder, List<LongHorMetric> metrics) {
		this.fontBuilder = fontBuilder;
		this.metrics = metrics;
	}

	public void build() {
		WritableFontData data = WritableFontData.createWritableFontData(metrics.size() * 4);
		int pos = 0;
		for (LongHorMetric metric : metrics) {
			pos += data.writeUShort(pos, metric.advanceWidth);
			pos += data.writeShort(pos, metric.lsb);
		}
		fontBuilder.newTableBuilder(Tag.hmtx, data);
	}

	public static class LongHorMetric {
		final int advanceWidth;
		final int lsb;

		public LongHorMetric(int advanceWidth, int lsb) {
			this.advanceWidth = advanceWidth;
			this.lsb = lsb;
		}
	}
}

/*
 * Builds a toolbar cell that stacks a button above two centered caption labels, shrinking the
 * caption font and wrapping the caption onto at most two lines so it fits a scaled label width.
 * The constructor captures the base label font, fixes the layout once and then routes the caption
 * through setText, which can be called again later. setText runs fitFont first and then wrapText
 * with the resulting font metrics, so wrapping measures text in the font that will actually be
 * shown. A property listener keeps the labels' enabled state matched to the button's.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import com.formdev.flatlaf.FlatClientProperties;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.ui.ThemeSettings;

import net.miginfocom.swing.MigLayout;

public class ButtonCaption extends JPanel
{
	/**
	 * Unscaled cap on the button column; setupLayout scales it but never caps below the button's
	 * own preferred width.
	 */
	static final int maxButtonWidth = 88;
	/**
	 * Unscaled maximum caption line width; after scaling it is the limit for both font fitting and
	 * wrapping.
	 */
	private static final int labelWidth = 72;
	private static final int labelGap = 2;
	/**
	 * Floor for font shrinking: a 12-point base font never goes below 9.6 points.
	 */
	private static final float minFontScale = 0.8f;

	private final AbstractButton button;
	private final JLabel firstLabel;
	private final JLabel secondLabel;
	private String text;
	private final Font font;
	/**
	 * Tracked separately so setLabelsVisible can skip relayout when the state is unchanged.
	 */
	private boolean labelsVisible = true;

	public ButtonCaption(AbstractButton button, String caption)
	{
		this.button = button;

		firstLabel = createLabel();
		secondLabel = createLabel();
		// Base font for every later fit; fitFont derives from this rather than from the current
		// label font, so repeated setText calls do not shrink the caption cumulatively.
		font = firstLabel.getFont();

		FontMetrics fm = firstLabel.getFontMetrics(font);

		setOpaque(false);
		// Each label row is fixed at the line height of the unshrunk font, so a one-line caption
		// still reserves the empty second row and captioned buttons keep a common height.
		setupLayout(ThemeSettings.scale(labelWidth), fm.getHeight());
		// Needs the labels and layout to exist already; the tooltip is the button's tooltip at
		// construction time.
		setText(caption, this.button.getToolTipText());
		// The listener fires only on later changes, so the current enabled state is copied once
		// more right after registering.
		this.button.addPropertyChangeListener("enabled", e -> {
			setLabelsEnabled(this.button.isEnabled());
		});
		setLabelsEnabled(this.button.isEnabled());
	}

	private void setLabelsEnabled(boolean enabled)
	{
		firstLabel.setEnabled(enabled);
		secondLabel.setEnabled(enabled);
	}

	private static JLabel createLabel()
	{
		JLabel label = new JLabel();
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFocusable(false);
		label.putClientProperty(FlatClientProperties.STYLE_CLASS, "toolButtonLabel");
		return label;
	}

	/**
	 * Shrinks the button font in half-point steps, down to minFontScale of its size, until
	 * the first word of the caption fits within {@code maxWidth}. Returns the button font
	 * unchanged for an empty caption or a non-positive width.
	 */
	private Font fitFont(String caption, int maxWidth)
	{
		if (ColorUtil.isEmpty(caption) || maxWidth <= 0)
		{
			return font;
		}

		// Only the first word is fitted, because later words may move to the second line; a first
		// word that is still too wide at the floor size is split by wrapText.
		String firstWord = caption.trim().split("\\s+", 2)[0];
		float min = font.getSize2D() * minFontScale;
		float sz = font.getSize2D();
		Font candidate = font;

		// Each step derives from the base font; a 12-point font too wide for the width goes 11.5,
		// 11, 10.5, 10, then 9.6 (clamped), stopping earlier as soon as the word fits.
		while (firstLabel.getFontMetrics(candidate).stringWidth(firstWord) > maxWidth && sz > min)
		{
			sz = Math.max(min, sz - 0.5f);
			candidate = font.deriveFont(sz);
		}

		return candidate;
	}

	private void setupLayout(int labelWidth, int labelHeight)
	{
		setLayout(new MigLayout("flowy, insets 0, gap 0, hidemode 3", "[center]", "[]"));

		// Taking the larger value keeps a button whose preferred width exceeds the scaled cap from
		// being squeezed.
		int effectiveMaxButtonWidth = Math.max(ThemeSettings.scale(maxButtonWidth), button.getPreferredSize().width);
		add(button, "align center, wmax " + effectiveMaxButtonWidth);

		// Dropdown command buttons get a fixed label width; other buttons let the label
		// shrink, up to labelWidth.
		String labelWidthConstraint = (button instanceof DropdownCommandButton)
				? "w " + labelWidth + "!"
				: "wmin 0, wmax " + labelWidth;
		String labelLayout = "align center, " + labelWidthConstraint + ", h " + labelHeight + "!";

		// The gap separates the caption from the button; the second label follows directly with no
		// gap.
		add(firstLabel, "gaptop " + ThemeSettings.scale(labelGap) + ", " + labelLayout);
		add(secondLabel, labelLayout);
	}

	public void setLabelsVisible(boolean visible)
	{
		if (labelsVisible == visible)
		{
			return;
		}

		labelsVisible = visible;
		firstLabel.setVisible(visible);
		secondLabel.setVisible(visible);
		// Hidden labels are removed from the layout by hidemode 3, so revalidation is needed to
		// reclaim their space.
		revalidate();
		repaint();
	}

	public boolean isLabelsVisible()
	{
		return labelsVisible;
	}

	public AbstractButton getButton()
	{
		return button;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String caption, String tooltip)
	{
		this.text = caption;

		// An empty tooltip becomes null, so Swing shows no tooltip rather than an empty one.
		String effectiveTooltip = ColorUtil.isEmpty(tooltip) ? null : tooltip;
		firstLabel.setToolTipText(effectiveTooltip);
		secondLabel.setToolTipText(effectiveTooltip);

		int maxWidth = ThemeSettings.scale(labelWidth);
		Font labelFont = fitFont(caption, maxWidth);
		firstLabel.setFont(labelFont);
		secondLabel.setFont(labelFont);

		String[] lines = wrapText(caption, firstLabel.getFontMetrics(labelFont), maxWidth);
		firstLabel.setText(lines[0]);
		secondLabel.setText(lines[1]);
		revalidate();
		repaint();
	}

	/**
	 * Returns exactly two strings, with empty strings for unused lines; only the first line is
	 * held to maxWidth, and the second line takes all remaining words unmeasured.
	 */
	static String[] wrapText(String caption, FontMetrics fm, int maxWidth)
	{
		String[] result = new String[]{"", ""};

		if (ColorUtil.isEmpty(caption))
		{
			return result;
		}

		String trimmed = caption.trim();

		// A caption that fits whole stays on the first line; trimming keeps surrounding spaces out
		// of the measurement.
		if (fm.stringWidth(trimmed) <= maxWidth)
		{
			result[0] = trimmed;
			return result;
		}

		String[] words = trimmed.split("\\s+");
		StringBuilder firstLine = new StringBuilder();
		int index;

		// Greedy fill: words join the first line while the joined text fits, and index stops at
		// the first word that does not; if all of them fit after collapsing repeated spaces, the
		// second line stays empty.
		for (index = 0; index < words.length; index++)
		{
			String candidate = (firstLine.length() == 0) ? words[index] : firstLine + " " + words[index];

			if (fm.stringWidth(candidate) <= maxWidth)
			{
				firstLine.setLength(0);
				firstLine.append(candidate);
			}
			else
			{
				break;
			}
		}

		StringBuilder secondLine = new StringBuilder();

		// An empty first line means the very first word is too wide on its own, so it is split:
		// for example "extra-ordinary" gives "extra-" on line one and "ordinary" starting line
		// two.
		if (firstLine.length() == 0)
		{
			String word = words[index];
			int breakAt = findBreakIndex(word, fm, maxWidth);
			firstLine.append(word, 0, breakAt);
			secondLine.append(word.substring(breakAt));
			index++;
		}

		// Remaining words are joined with single spaces, after any leftover part of a split word.
		for (; index < words.length; index++)
		{
			if (secondLine.length() > 0)
			{
				secondLine.append(' ');
			}

			secondLine.append(words[index]);
		}

		result[0] = firstLine.toString();
		result[1] = secondLine.toString();
		return result;
	}

	private static int findBreakIndex(String word, FontMetrics fm, int maxWidth)
	{
		// Largest prefix (at least one character) fitting maxWidth.
		int fit = Math.max(1, fitLength(word, fm, maxWidth));

		// Prefer breaking just after the last hyphen within that prefix (e.g. "extra-" / "ordinary").
		for (int k = fit - 1; k >= 1; k--)
		{
			// The scan stops at index 1, so a leading hyphen is never a break point; without a
			// hyphen the split falls at the fitted length, which is at least one character.
			if (word.charAt(k) == '-')
			{
				return k + 1;
			}
		}

		return fit;
	}

	/**
	 * Returns the largest prefix length of {@code word} whose rendered width fits within
	 * {@code maxWidth} pixels, scanning character by character.
	 */
	private static int fitLength(String word, FontMetrics fm, int maxWidth)
	{
		// Measures each longer prefix in turn; the result can be 0 when even the first character
		// is too wide, which findBreakIndex raises to 1.
		int length = 0;

		while (length < word.length() && fm.stringWidth(word.substring(0, length + 1)) <= maxWidth)
		{
			length++;
		}

		return length;
	}
}

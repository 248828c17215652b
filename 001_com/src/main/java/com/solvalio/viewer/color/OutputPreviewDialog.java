package com.solvalio.viewer.color;

import com.solvalio.notes.resources.Messages;
import com.solvalio.o.f.OutputPreviewSettings;
import com.solvalio.viewer.color.profiles.ProfileLookup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Window;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The output preview of a page: the page as it prints in an output colour space (its colours
 * taken into the space and back), on the paper colour when that is asked for. Every change is
 * stored in the output preview settings and handed to the listener.
 */
public class OutputPreviewDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final BufferedImage page;
	private final OutputPreviewSettings settings;
	private final Consumer<OutputPreviewSettings> listener;
	private final JComboBox<VisualColorSpace> spaces;
	private final JCheckBox overprint = new JCheckBox("Simulate overprinting"); //$NON-NLS-1$
	private final JCheckBox paper = new JCheckBox("Simulate paper colour"); //$NON-NLS-1$
	private final JButton paperColor = new JButton(" "); //$NON-NLS-1$
	private final JLabel preview = new JLabel();

	/**
	 * @param page the page drawn at screen resolution
	 * @param settings the output preview settings, changed in place
	 * @param listener told of each change, may be null
	 */
	public OutputPreviewDialog(Window owner, List<VisualColorSpace> colorSpaces, OutputPreviewSettings settings, BufferedImage page, Consumer<OutputPreviewSettings> listener) {
		super(owner, Messages.getString("OutputPreview"), ModalityType.MODELESS); //$NON-NLS-1$
		this.page = page;
		this.settings = settings != null ? settings : new OutputPreviewSettings();
		this.listener = listener;
		spaces = new JComboBox<VisualColorSpace>(colorSpaces.toArray(new VisualColorSpace[0]));
		VisualColorSpace selected = ProfileLookup.find(this.settings.getColorSpaceName());
		if (selected != null) {
			spaces.setSelectedItem(selected);
		} else {
			for (VisualColorSpace space : colorSpaces) {
				if (space.getColorSpace().getType() == ColorSpace.TYPE_CMYK) {
					spaces.setSelectedItem(space);
					break;
				}
			}
		}
		overprint.setSelected(this.settings.isSimulateOverprinting());
		paper.setSelected(this.settings.isUseBackgroundColor());
		paperColor.setBackground(this.settings.getBackgroundColor());

		JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT));
		options.add(spaces);
		options.add(overprint);
		options.add(paper);
		options.add(paperColor);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton close = new JButton(com.solvalio.pdf.dialogs.Localizer.AnnotationStrings.getString("Close")); //$NON-NLS-1$
		close.addActionListener(e -> dispose());
		buttons.add(close);
		preview.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(options, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(preview), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		spaces.addActionListener(e -> changed());
		overprint.addActionListener(e -> changed());
		paper.addActionListener(e -> changed());
		paperColor.addActionListener(e -> {
			Color c = JColorChooser.showDialog(this, paper.getText(), this.settings.getBackgroundColor());
			if (c != null) {
				paperColor.setBackground(c);
				changed();
			}
		});
		showPreview();
		pack();
	}

	private void changed() {
		VisualColorSpace space = (VisualColorSpace) spaces.getSelectedItem();
		if (space != null) {
			settings.setColorSpaceName(space.getName());
		}
		settings.setSimulateOverprinting(overprint.isSelected());
		settings.setUseBackgroundColor(paper.isSelected());
		settings.setBackgroundColor(paperColor.getBackground());
		showPreview();
		if (listener != null) {
			listener.accept(settings);
		}
	}

	private void showPreview() {
		VisualColorSpace space = (VisualColorSpace) spaces.getSelectedItem();
		if (page == null || space == null) {
			preview.setIcon(null);
			return;
		}
		BufferedImage proof = proof(page, space.getColorSpace(), paper.isSelected() ? paperColor.getBackground() : null);
		int w = proof.getWidth();
		int h = proof.getHeight();
		double scale = Math.min(1, 700.0 / Math.max(w, h));
		preview.setIcon(new ImageIcon(scale < 1 ? proof.getScaledInstance((int) (w * scale), (int) (h * scale), Image.SCALE_SMOOTH) : proof));
	}

	/**
	 * The image with each colour taken into the space and back to sRGB, then multiplied by the
	 * paper colour when one is given.
	 */
	public static BufferedImage proof(BufferedImage image, ColorSpace space, Color paper) {
		int w = image.getWidth();
		int h = image.getHeight();
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		float[] paperRgb = paper != null ? paper.getRGBColorComponents(null) : null;
		Map<Integer, Integer> cache = new HashMap<Integer, Integer>();
		float[] rgb = new float[3];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int argb = image.getRGB(x, y);
				// transparent parts show the paper
				int key = (argb >>> 24) < 128 ? 0xffffff : (argb & 0xffffff);
				Integer value = cache.get(key);
				if (value == null) {
					rgb[0] = ((key >> 16) & 0xff) / 255f;
					rgb[1] = ((key >> 8) & 0xff) / 255f;
					rgb[2] = (key & 0xff) / 255f;
					float[] back = space.toRGB(space.fromRGB(rgb));
					int v = 0;
					for (int c = 0; c < 3; c++) {
						float f = back[c] * (paperRgb != null ? paperRgb[c] : 1f);
						v = (v << 8) | Math.round(Math.max(0, Math.min(1, f)) * 255);
					}
					value = v;
					cache.put(key, value);
				}
				out.setRGB(x, y, value);
			}
		}
		return out;
	}
}

package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.HeadlessReference;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.pdf.util.DrawContext;
import com.solvalio.xml.XmlElement;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * A sound annotation: an icon, drawn from its appearance stream, standing for a sound the viewer
 * can play.
 */
public class SoundAnnotation extends MarkupAnnotation {

	public SoundAnnotation(double pageHeight, ResourceContext resourceContext) {
		super(pageHeight, resourceContext);
	}

	@Override
	public String getTypeName() {
		return PdfMessages.bundle.getString("Sound");
	}

	@Override
	public String getSubtype() {
		return "Sound";
	}

	/**
	 * Puts the sound of an audio file (WAV, AIFF, AU) in the Sound entry: its samples as signed
	 * big-endian PCM of 8 or 16 bits, with their rate and channels; the icon is the speaker and the
	 * file name becomes the contents.
	 */
	public void setSound(File file) throws IOException, PDFException {
		try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
			AudioFormat format = in.getFormat();
			int bits = format.getSampleSizeInBits() > 8 ? 16 : 8;
			AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, format.getSampleRate(), bits, format.getChannels(),
					format.getChannels() * bits / 8, format.getSampleRate(), true);
			byte[] data = AudioSystem.getAudioInputStream(pcm, in).readAllBytes();
			PdfStream sound = new PdfStream();
			sound.put("Type", new PdfName("Sound"));
			sound.put("R", new PdfNumber(pcm.getSampleRate()));
			sound.put("C", new PdfNumber(pcm.getChannels()));
			sound.put("B", new PdfNumber(bits));
			sound.put("E", new PdfName("Signed"));
			sound.setData(data);
			dictionary.put("Sound", PdfReference.createReference(getDictionary(), sound));
			dictionary.put("Name", new PdfName("Speaker"));
			setContents(file.getName());
		} catch (UnsupportedAudioFileException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Drawn from the appearance stream when there is one, else as the speaker.
	 */
	@Override
	public void drawAppearance(Graphics2D g) {
		drawIcon(g, speaker(), waves());
	}

	/**
	 * The appearance stream draws the speaker as drawAppearance does.
	 */
	@Override
	protected void customizeAppearance(DrawContext pe) throws PDFException {
		writeIcon(pe, speaker(), waves());
	}

	@Override
	public void rebuildAppearance() throws PDFException {
		super.rebuildAppearance();
		writeAppearance();
	}

	/**
	 * The speaker's box and cone, on the left of the icon's box.
	 */
	private Shape speaker() {
		Rectangle2D r = getAppearanceBounds();
		double w = r.getWidth();
		double h = r.getHeight();
		GeneralPath cone = new GeneralPath();
		cone.moveTo(w * 0.1, h * 0.35);
		cone.lineTo(w * 0.3, h * 0.35);
		cone.lineTo(w * 0.55, h * 0.1);
		cone.lineTo(w * 0.55, h * 0.9);
		cone.lineTo(w * 0.3, h * 0.65);
		cone.lineTo(w * 0.1, h * 0.65);
		cone.closePath();
		return cone;
	}

	/**
	 * Two sound waves on the right of the speaker.
	 */
	private Shape waves() {
		Rectangle2D r = getAppearanceBounds();
		double w = r.getWidth();
		double h = r.getHeight();
		GeneralPath waves = new GeneralPath();
		waves.append(new Arc2D.Double(w * 0.45, h * 0.3, w * 0.25, h * 0.4, -60, 120, Arc2D.OPEN), false);
		waves.append(new Arc2D.Double(w * 0.45, h * 0.15, w * 0.45, h * 0.7, -60, 120, Arc2D.OPEN), false);
		return waves;
	}

	/**
	 * The entries of a sound stream and the XFDF attributes of the sound element that hold them.
	 */
	private static final String[] SOUND_KEYS = { "B", "R", "C", "E" };
	private static final String[] SOUND_ATTRIBUTES = { "bits", "rate", "channels", "encoding" };

	/**
	 * The sound element, with the samples in a data element and their bits, rate, channels and
	 * encoding; the icon is written by Annotation.
	 */
	@Override
	protected XmlElement buildXfdf() throws PDFException {
		XmlElement e = new XmlElement("sound");
		if (dictionary.get("Sound") instanceof PdfStream) {
			PdfStream sound = (PdfStream) dictionary.get("Sound");
			for (int i = 0; i < SOUND_KEYS.length; i++) {
				PdfObject value = sound.get(SOUND_KEYS[i]);
				if (value != null) {
					e.setAttribute(SOUND_ATTRIBUTES[i], value instanceof PdfName ? ((PdfName) value).getName()
							: XfdfUtil.NUMBER_FORMAT.format(ColorUtil.toDouble(value)).replaceAll("\\.0$", ""));
				}
			}
			e.addChild(XfdfUtil.dataElement(sound));
		}
		return e;
	}

	/**
	 * The subtype, and the Sound stream of the data element with its B, R, C and E.
	 */
	public static void readXfdf(XmlElement e, PdfDictionary dictionary) {
		dictionary.put("Subtype", new PdfName("Sound"));
		PdfStream sound = XfdfUtil.streamFrom(e.getChild("data"));
		if (sound != null) {
			sound.put("Type", new PdfName("Sound"));
			for (int i = 0; i < SOUND_KEYS.length; i++) {
				String value = e.getAttribute(SOUND_ATTRIBUTES[i]);
				if (value != null) {
					sound.put(SOUND_KEYS[i], i == 3 ? new PdfName(value) : new PdfNumber(ColorUtil.toDouble(value, 0)));
				}
			}
			dictionary.put("Sound", new HeadlessReference(sound));
		}
	}
}

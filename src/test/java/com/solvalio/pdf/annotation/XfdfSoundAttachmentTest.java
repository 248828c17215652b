/*
 * Round-trips a sound and a file attachment through XFDF. Both are placed on a blank page, then
 * saved and reopened, and the result is exported to XFDF. That XFDF is imported into a second
 * blank document, which is saved and reopened in turn. The checks compare the sound's decoded
 * bytes and its R and B entries, and the embedded file's bytes and name, with what the first save
 * wrote.
 */
package com.solvalio.pdf.annotation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.BlankPage;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;

/**
 * A sound and a file attachment exported to XFDF and imported into another document keep, once
 * saved, the sound's samples with their rate and bits, and the embedded file's bytes and name.
 */
public class XfdfSoundAttachmentTest {

	@TempDir
	Path dir;

	private PdfDocumentReader onePage(String name) throws Exception {
		return BlankPage.open(dir, name);
	}

	/**
	 * Saving and then opening a new reader makes the checks see what was written to the file, not
	 * objects still in memory.
	 */
	private PdfDocumentReader saveAndReopen(PdfDocumentReader doc, String name) throws Exception {
		File file = dir.resolve(name).toFile();
		doc.saveToFile(file.getPath());
		return new PdfDocumentReader(file.getPath(), null);
	}

	/**
	 * Follows FS to its EF dictionary and then to that dictionary's F stream. If an entry is
	 * missing, this throws a ClassCastException or NullPointerException.
	 */
	private static PdfStream embeddedFile(Annotation a) throws Exception {
		PdfDictionary spec = (PdfDictionary) a.getDictionary().get("FS");
		return (PdfStream) ((PdfDictionary) spec.get("EF")).get("F");
	}

	@Test
	public void soundAndAttachmentKeepTheirBytesThroughXfdf() throws Exception {
		PdfDocumentReader doc = onePage("source.pdf");
		ResourceContext context = (ResourceContext) doc.getContentSource();
		byte[] samples = new byte[600];
		for (int i = 0; i < samples.length; i++) {
			// The cast wraps i * 7 into a byte, giving varied sample values.
			samples[i] = (byte) (i * 7);
		}
		File wav = dir.resolve("tone.wav").toFile();
		// The format is 11025 Hz, 16-bit, mono, signed and little-endian, so one frame is two
		// bytes. The 300 frames given as the length therefore cover all 600 sample bytes.
		javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(new java.io.ByteArrayInputStream(samples),
				new javax.sound.sampled.AudioFormat(11025, 16, 1, true, false), 300), javax.sound.sampled.AudioFileFormat.Type.WAVE, wav);
		SoundAnnotation sound = new SoundAnnotation(792, context);
		sound.setBounds(100, 100, 20, 20);
		doc.getPage(0).addAnnotation(sound);
		sound.setSound(wav);
		sound.rebuildAppearance();
		FileAttachmentAnnotation attachment = new FileAttachmentAnnotation(792, context);
		attachment.setBounds(200, 100, 20, 20);
		doc.getPage(0).addAnnotation(attachment);
		attachment.setFile("note.txt", "attached text\n".getBytes("US-ASCII"));
		attachment.rebuildAppearance();
		PdfDocumentReader saved = saveAndReopen(doc, "source-out.pdf");
		// The reference is the Sound stream as the first save wrote it, not the samples array.
		byte[] original = ((PdfStream) ((Annotation) saved.getPage(0).getAnnotations().get(0)).getDictionary().get("Sound")).getDecodedBytes();
		saved.exportXfdfFile(dir.resolve("comments.xfdf").toString());

		PdfDocumentReader target = onePage("target.pdf");
		target.importXFDF(dir.resolve("comments.xfdf").toString());
		Vector<?> imported = saveAndReopen(target, "target-out.pdf").getPage(0).getAnnotations();

		assertEquals(2, imported.size());
		PdfStream soundIn = (PdfStream) ((Annotation) imported.get(0)).getDictionary().get("Sound");
		assertEquals(600, original.length);
		assertArrayEquals(original, soundIn.getDecodedBytes());
		assertEquals(11025, soundIn.get("R").doubleValue());
		assertEquals(16, soundIn.get("B").doubleValue());
		assertArrayEquals("attached text\n".getBytes("US-ASCII"), embeddedFile((Annotation) imported.get(1)).getDecodedBytes());
		assertEquals("note.txt", ((PdfString) ((PdfDictionary) ((Annotation) imported.get(1)).getDictionary().get("FS")).get("F")).getText());
	}
}

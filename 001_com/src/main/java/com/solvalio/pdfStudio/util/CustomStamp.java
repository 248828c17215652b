/*
 * Describes a stamp whose look comes from a stamp file on disk. The path is saved to settings in
 * relative form and read back as absolute, render builds a scaled appearance from the file, and
 * duplicate copies the file under a fresh name in the stamps folder.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.settings.ActionSettings;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.xfa.text.AppearanceStream;
import com.solvalio.pdfStudio.gui.StudioPaths;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.viewer.stamps.StampAppearanceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class CustomStamp extends StampAppearance {
	public final static String STAMP_TYPE = "CustomStamp";
	private String stampFile;
	private final static String FILE_NAME_KEY = "StampFileName";

	public CustomStamp() {
		super();
	}

	public CustomStamp(String string) {
		super(string);
	}

	public CustomStamp(ActionSettings as) {
		super(as);
		// Without this key, stampFile stays null and toSettings writes no file name.
		if (as.get(FILE_NAME_KEY) != null)
			setStampFile(AppPreferences.toAbsolutePath(as.get(FILE_NAME_KEY)));
	}

	@Override
	public AppearanceStream render(Hashtable params, boolean useTheRotation) throws PDFException, IOException {
		AppearanceStream as = null;
		PdfDocumentReader source = null;
		source = getSharedContext();

		as = StampAppearanceFactory.createAppearance(getStampFile(), params, source, visible);
		as.setScale(measure());

		if (useTheRotation) {
			// Rotation is applied only when the caller asks for it, while opacity and visibility
			// are set every time.
			as.setRotation(getRotation());
		}
		as.setOpacity(getOpacity());
		as.setVisible(visible, null);
		as.setBounds(as.getBounds());

		return as;
	}

	@Override
	public ActionSettings toSettings() {
		ActionSettings as = super.toSettings();

		if (as != null) {
			as.setName(STAMP_TYPE);

			if (stampFile != null) {
				as.put(FILE_NAME_KEY, AppPreferences.toRelativePath(stampFile));
			}
		}

		return as;
	}

	@Override
	public double measure() {
		// The scale is a percentage, so a scale of 150 yields a factor of 1.5.
		return getScale() / 100d;
	}

	public String getStampFile() {
		return stampFile;
	}

	public void setStampFile(String stampFile) {
		this.stampFile = stampFile;
	}

	@Override
	public StampAppearance duplicate() {
		// Going through settings copies every stored property, including the source file path,
		// which is replaced below only if the copy succeeds.
		CustomStamp newStamp = new CustomStamp(toSettings());

		// Generate a new file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
		String namePart1 = timeStamp + '_';
		int counter = 1;
		String fileName;

		DecimalFormat d = new DecimalFormat();
		d.setGroupingUsed(false);
		d.setMaximumIntegerDigits(5);
		d.setMinimumIntegerDigits(3);

		// A name is the current day as yyyyMMdd, an underscore and a counter of at least three
		// digits. The loop takes the first of _001, _002 and so on that is not yet in the stamps
		// folder.
		fileName = namePart1 + d.format(counter++) + ".qstamp";

		while (new File(StudioPaths.stampsDir, fileName).exists()) {
			fileName = namePart1 + d.format(counter++) + ".qstamp";
		}

		File newStampFile = new File(StudioPaths.stampsDir, fileName);

		try (FileInputStream fin = new FileInputStream(new File(getStampFile()));
				FileOutputStream fos = new FileOutputStream(newStampFile)) {

			byte[] buf = new byte[1024];
			int bytesRead;

			while ((bytesRead = fin.read(buf)) > 0) {
				fos.write(buf, 0, bytesRead);
			}

			fin.close();
			fos.close();

			newStamp.setStampFile(newStampFile.getAbsolutePath());
		} catch (Exception e) {
			// On failure the error is only logged, and the duplicate keeps pointing at the
			// original stamp file.
			Logger.error(e);
		}

		return newStamp;
	}
}

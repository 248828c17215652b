package com.solvalio.pdfStudio.scan;

import com.solvalio.pdf.dialogs.ScanImage;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.gui.StudioMenuBar;
import com.solvalio.uk.org.jsane.JSane_Base.JSane_Base_Device;
import com.solvalio.uk.org.jsane.JSane_Base.JSane_Image;
import com.solvalio.uk.org.jsane.JSane_Gui.Swing.JSane_Scan_Dialog;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Scans through the SANE library on this computer: the user picks one of its scanners (or the one
 * remembered), the SANE scan dialog scans, and the images are added to the list. The scan options
 * are then asked as for any scan.
 */
public class ScanHelper {

	private ScanHelper() {
	}

	/**
	 * @return the scan options chosen, or null when nothing was scanned or the options were
	 *         cancelled.
	 */
	public static ScanOptions scan(final List<JSane_Base_Device> scanners, final StudioMenuBar owner, final Vector<ScanImage> images, final StudioApp host)
			throws InterruptedException, InvocationTargetException {
		final JSane_Base_Device[] device = new JSane_Base_Device[1];
		String preferred = host.settings().getPreferredScanSource();
		for (JSane_Base_Device scanner : scanners) {
			if (scanner.toString().equals(preferred)) {
				device[0] = scanner;
			}
		}
		if (device[0] == null) {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					SourceChooser<JSane_Base_Device> chooser = new SourceChooser<JSane_Base_Device>(owner, scanners);
					device[0] = chooser.showDialog();
					if (device[0] != null && chooser.getRememberCheckBox().isSelected()) {
						host.settings().setPreferredScanSource(device[0].toString());
					}
				}
			});
		}
		if (device[0] == null) {
			return null;
		}

		Vector<JSane_Image> scanned = JSane_Scan_Dialog.getScan(device[0], owner);
		if (scanned == null || scanned.isEmpty()) {
			return null;
		}
		for (JSane_Image image : scanned) {
			images.add(new SaneImage(image));
		}

		final ScanOptions[] options = new ScanOptions[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				options[0] = new ScanController2(host, owner).showOptionsDialog(images);
			}
		});
		return options[0];
	}
}

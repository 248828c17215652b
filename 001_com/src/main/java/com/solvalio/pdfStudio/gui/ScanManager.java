/*
 * Keeps one scan starter per editor window and runs each scan through a ScanController built from
 * the window's settings store and app settings. getInstance returns the manager held for a window,
 * making a new one when none is held, and startScan reports any failure in a dialog over that
 * window.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.scan.ScanController;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.MainFrame;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JOptionPane;

/**
 * Starts scans from an editor window: one manager per window, each scan run by a ScanController
 * that adds the scanned pages through the editor.
 */
public class ScanManager {
	/**
	 * Both the window key and the manager value are held weakly, so a manager that has been
	 * collected is rebuilt on the next getInstance call.
	 */
	private static final Map<MainFrame, WeakReference<ScanManager>> managers = new WeakHashMap<MainFrame, WeakReference<ScanManager>>();

	private final MainFrame owner;

	private ScanManager(MainFrame owner) {
		this.owner = owner;
	}

	/**
	 * Synchronized so that concurrent callers for one window do not each create and store their
	 * own manager.
	 */
	public static synchronized ScanManager getInstance(MainFrame owner) {
		WeakReference<ScanManager> ref = managers.get(owner);
		ScanManager manager = ref == null ? null : ref.get();
		if (manager == null) {
			manager = new ScanManager(owner);
			managers.put(owner, new WeakReference<ScanManager>(manager));
		}
		return manager;
	}

	public void startScan(DocumentActions docActions) {
		try {
			new ScanController(docActions.getSettingsStore(), docActions.getAppSettings()).startScan();
		} catch (Exception e) {
			// The exception is logged first, and its message is then shown under the Scan title.
			Logger.log(e);
			JOptionPane.showMessageDialog(owner, Localizer.bundle.getString("Error") + ": " + e.getMessage(), //$NON-NLS-1$ //$NON-NLS-2$
					LabelBundle.lookup.getString("Scan"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		}
	}
}

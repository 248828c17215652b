/*
 * Tracks open PDF documents and, on a repeating timer, writes each modified document's pending
 * incremental updates to a temporary file in an autosave folder. An XML index maps each update
 * file to its original, either a local path or a cloud file's ID, path, name and provider, and
 * listRecoverableFiles and recoverDocument read that index back. Opening a document starts a
 * per-document timer task. Saving stops that task, deletes the update file and starts a fresh
 * entry. Each tick hands the write to a low-priority daemon thread. The pendingSaves map is shared
 * by those threads and the synchronized methods, and it is the only source writeIndex builds the
 * index from.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.logging.Logger;
import com.solvalio.notes.DocumentListener;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.FileUtils;
import com.solvalio.pdf.document.Document2;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdfStudio.cloud.XodoFile;
import com.solvalio.pdfStudio.cloud.DropboxEntry;
import com.solvalio.pdfStudio.cloud.DropboxProvider;
import com.solvalio.pdfStudio.cloud.GoogleDriveEntry;
import com.solvalio.pdfStudio.cloud.GoogleDriveProvider;
import com.solvalio.pdfStudio.cloud.OneDriveEntry;
import com.solvalio.pdfStudio.cloud.OneDriveProvider;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.reader.RegistrationResult;
import com.solvalio.reader.incremental.IncrementalDocument;
import com.solvalio.xml.XmlElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AutoSaveManager implements DocumentListener {
	/**
	 * Created on the first getInstance call; the constructor also starts the timer thread and
	 * creates the folder.
	 */
	private static AutoSaveManager instance;
	private Timer timer;
	/**
	 * Timer period in milliseconds, as passed to Timer.schedule. The default -1, or any negative
	 * value, makes scheduleTimer return without tracking the document, so nothing is autosaved.
	 */
	private long autosaveInterval = -1;
	/**
	 * One entry per tracked document. A new entry for the same document replaces the old one, and
	 * scheduleTimer cancels the old entry's task.
	 */
	private Map<PdfDocumentReader, AutoSaveEntry> pendingSaves = new Hashtable<PdfDocumentReader, AutoSaveEntry> ();

	private static final File AUTOSAVE_DIR = new File (AppSettings.settingsDir, "autosave"); //$NON-NLS-1$
	private static final File AUTOSAVE_INDEX = new File (AUTOSAVE_DIR, "autosave.xml"); //$NON-NLS-1$
	private static final String ORIGINAL_KEY = "Original"; //$NON-NLS-1$
	private static final String UPDATES_KEY = "Updates"; //$NON-NLS-1$
	private static final String SOURCE_KEY = "Source"; //$NON-NLS-1$
	private static final String ID_KEY = "ID"; //$NON-NLS-1$
	private static final String PATH_KEY = "Path"; //$NON-NLS-1$
	private static final String NAME_KEY = "Name"; //$NON-NLS-1$
	public static final String DEBUG_AUTOSAVE =  System.getProperty("solvalio.debug.autosave"); //$NON-NLS-1$
	
	
	/**
	 * Supplies the random numbers for update file names.
	 */
	private static final SecureRandom random = new SecureRandom();

	private AutoSaveManager () {
		timer = new Timer ("autosave"); //$NON-NLS-1$

		if (!AUTOSAVE_DIR.exists())
			AUTOSAVE_DIR.mkdirs();
	}

	public static AutoSaveManager getInstance () {
		if (instance == null)
			instance = new AutoSaveManager ();

		return instance;
	}

	/**
	 * Used by recoverDocument so that further autosaves go into the already-indexed update file
	 * instead of a new one.
	 */
	private synchronized void trackFile (PdfDocumentReader doc,  File file) {
		AutoSaveEntry entry = new AutoSaveEntry ();
		entry.file = file;
		scheduleTimer(doc, entry);
	}

	/**
	 * The entry starts with no file; the first tick that actually writes creates the file and adds
	 * the index record.
	 */
	public synchronized void enableAutosave (PdfDocumentReader doc) {
		AutoSaveEntry entry = new AutoSaveEntry();
		scheduleTimer(doc, entry);
	}

	/**
	 * Both callers are synchronized, so the pendingSaves replacement below happens under the
	 * manager lock.
	 */
	private void scheduleTimer(PdfDocumentReader doc, AutoSaveEntry entry) {
		if (autosaveInterval < 0)
			return;

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Only documents backed by a local file or a cloud file are saved, and only while
				// modified. After three failed writes this entry stops trying until a new entry
				// replaces it on save or restartAll.
				if ((doc.getDataSource() instanceof FileSource || doc.getDataSource() instanceof XodoFile) && doc.isModified() && entry.failures.get() < 3) {
					IncrementalDocument updater = (IncrementalDocument) RegistrationResult.getUpdater(doc);
					// The compareAndSet lets at most one writer thread run per entry. If the
					// previous write is still in progress, this tick is skipped instead of queued.
					if (updater.hasUpdates() && entry.saving.compareAndSet(false, true)) {
						Thread thread = new Thread(() -> {
							try {
								// The file and its index record are created lazily, so a document
								// whose updater never reports updates leaves nothing on disk.
								if (entry.file == null) {
									entry.file = createTempFile();
									writeIndex();
								}

								// FileOutputStream truncates the file, so each tick replaces the
								// previous contents with what writeUpdates produces now.
								try (OutputStream out = new FileOutputStream(entry.file)) {
									updater.writeUpdates(out);
								}
								
								if (DEBUG_AUTOSAVE != null) {
									Logger.debug("autosave: " + new SimpleDateFormat ("HH:mm:ss a").format(new Date ())); //$NON-NLS-1$ //$NON-NLS-2$
									Logger.debug("source: " + doc.getDataSource().getPath()); //$NON-NLS-1$
									Logger.debug("updates: " + entry.file.getAbsolutePath()); //$NON-NLS-1$
								}
							} catch (PDFException | IOException e) {
								Logger.error(e);
								entry.failures.incrementAndGet();
							} finally {
								// stopAutosave may have run while this thread was writing and
								// recreated the file. Taking the same lock and checking stopped
								// deletes that leftover file.
								synchronized (AutoSaveManager.this) {
									if (entry.stopped && entry.file != null)
										entry.file.delete();
								}
								// Cleared only after the cleanup above, so a new write for this
								// entry cannot overlap it.
								entry.saving.set(false);
							}
						});
						thread.setPriority(Thread.MIN_PRIORITY);
						thread.setDaemon(true);
						thread.start();
					}
				}
			}
		};
		// The first run comes one full interval after scheduling, then once every interval.
		timer.schedule (task, autosaveInterval, autosaveInterval);
		entry.timerTask = task;
		AutoSaveEntry previous = pendingSaves.put(doc, entry);
		if (previous != null)
			previous.timerTask.cancel();
	}

	/**
	 * Only picks a name that does not exist yet; the file itself is created when the writer opens
	 * its FileOutputStream.
	 */
	private File createTempFile() throws IOException {
		File f = null;
		do {
			f = new File (AUTOSAVE_DIR, "autosave_" + randomSuffix() + ".tmp"); //$NON-NLS-1$ //$NON-NLS-2$
		} while (f.exists());
		
		return f;
	}

	private String randomSuffix() {
		long rn = random.nextLong();

		// Special case:  Long.MIN_VALUE is the only value for which Math.abs
		// will not return a non-negative long
		return rn == Long.MIN_VALUE ? "0" : Long.toString(Math.abs(rn)); //$NON-NLS-1$
	}

	/**
	 * Marks the entry stopped before deleting, so a writer still running deletes the file it
	 * recreates. The index is rewritten even when the document was not tracked.
	 */
	public synchronized void stopAutosave(PdfDocumentReader doc) {
		AutoSaveEntry entry = pendingSaves.get(doc);
		if (entry != null) {
			entry.timerTask.cancel();
			entry.stopped = true;
			if (entry.file != null)
				entry.file.delete();
			
			pendingSaves.remove (doc);
		}
		
		writeIndex();
	}

	@Override
	public void onDocumentClosing(NotesViewer notesViewer) {
	}

	@Override
	public void onDocumentOpened(NotesViewer notesViewer, String document, File file) {
		// Assumes the viewer's document is a PdfDocumentReader; the cast fails otherwise.
		PdfDocumentReader doc = (PdfDocumentReader)notesViewer.getDocument();
		if (doc != null) {
			enableAutosave(doc);
		}
	}

	@Override
	public void onDocumentSaved(NotesViewer notesViewer, String document, File file) {
		PdfDocumentReader doc = (PdfDocumentReader)notesViewer.getDocument();
		
		if (doc != null) {
			stopAutosave(doc);
			enableAutosave(doc);
		}
	}

	@Override
	public void onPageRendered(NotesViewer notesViewer, Annotation nr, IPDFPage page, int pageIndex) {
	}

	@Override
	public void onPageInserted(NotesViewer notesViewer, Annotation nr, int pageIndex) {
	}

	@Override
	public void onPageDeleted(NotesViewer notesViewer, Annotation nr, int pageIndex) {
	}

	/**
	 * Affects only tasks scheduled afterwards; restartAll reschedules the documents already
	 * tracked.
	 */
	public void setAutosaveInterval(long l) {
		autosaveInterval = l;
	}

	public long getAutosaveInterval() {
		return autosaveInterval;
	}

	public synchronized void restartAll() {
		// Copied to an array because stopAutosave removes entries from the map during the loop.
		PdfDocumentReader[] docs = pendingSaves.keySet().toArray(new PdfDocumentReader[pendingSaves.size()]);
		for (int i = 0; i < docs.length; i++) {
			PdfDocumentReader doc = docs[i];
			stopAutosave(doc);
			enableAutosave(doc);
		}
	}

	/**
	 * Rebuilds the whole index from pendingSaves on every call and skips entries that have no
	 * update file yet. An IOException is logged, not thrown, so callers continue with the old
	 * index on disk.
	 */
	private synchronized void writeIndex() {
		try {
			XmlElement autoSaveDics = new XmlElement ("root"); //$NON-NLS-1$

			for (PdfDocumentReader doc : pendingSaves.keySet()) {
				AutoSaveEntry entry = pendingSaves.get(doc);
				if (entry.file != null) {
					XmlElement autoSaveDic = new XmlElement("AutoSave"); //$NON-NLS-1$
					autoSaveDic.setAttribute(UPDATES_KEY, entry.file.getAbsolutePath());
					
					if (doc.getDataSource() instanceof XodoFile) {
						autoSaveDic.setAttribute(ID_KEY, ((XodoFile)doc.getDataSource()).getId());
						autoSaveDic.setAttribute(PATH_KEY, ((XodoFile)doc.getDataSource()).getPath());
						autoSaveDic.setAttribute(NAME_KEY, ((XodoFile)doc.getDataSource()).getName());
						
						// The provider tag tells recoverDocument which service to download the
						// original from.
						if (doc.getDataSource() instanceof GoogleDriveEntry) 
							autoSaveDic.setAttribute(SOURCE_KEY, "GoogleDrive"); //$NON-NLS-1$
						else if (doc.getDataSource() instanceof DropboxEntry) 
							autoSaveDic.setAttribute(SOURCE_KEY, "DropBox"); //$NON-NLS-1$
						else if (doc.getDataSource() instanceof OneDriveEntry) 
							autoSaveDic.setAttribute(SOURCE_KEY, "OneDrive"); //$NON-NLS-1$
						
					} else {
						// Local records store the original's path, which listRecoverableFiles and
						// recoverDocument compare against.
						autoSaveDic.setAttribute(SOURCE_KEY, "LocalFile"); //$NON-NLS-1$
						autoSaveDic.setAttribute(ORIGINAL_KEY, doc.getDataSource().getPath());
					}
					autoSaveDics.addChild(autoSaveDic);
				}
			}
			autoSaveDics.write(AUTOSAVE_INDEX);
		} catch (IOException e) {
			Logger.error(e);
		}
	}

	/**
	 * Return a list of autosave files available. Caller will need to pass this to
	 * recoverDocument.
	 */
	public List<File> listRecoverableFiles(DocumentActions documentActions) throws PDFException, Exception {
		// Returns an empty list when there is no index. A local record is listed only if both
		// files exist and the update file is newer. For example, an original modified at t=1000
		// with updates at t=1500 is listed; if the original is saved again at t=2000 it is
		// skipped.
		List<File> files = new Vector<File> ();
		if (AUTOSAVE_INDEX.exists()) {
			
			XmlElement autoSaveDics = new XmlElement();
			autoSaveDics.read(new FileInputStream(AUTOSAVE_INDEX));
			for (XmlElement autoSaveDic : autoSaveDics.getChildren()) {

				String recoverySource = autoSaveDic.getAttribute(SOURCE_KEY);
				// Any record without one of the three cloud tags is read as a local record.
				if (!"GoogleDrive".equals(recoverySource) && !"DropBox".equals(recoverySource) && !"OneDrive".equals(recoverySource)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					File original = new File (autoSaveDic.getAttribute(ORIGINAL_KEY));
					File updates = new File (autoSaveDic.getAttribute(UPDATES_KEY));
					
					if (original.exists() && updates.exists() && FileUtils.getLastModified(updates) > FileUtils.getLastModified(original)) {
						files.add(original);
					}
				} else {
					// Cloud records are listed by their stored Path without checking any file,
					// because the original must first be downloaded.
					files.add(new File (autoSaveDic.getAttribute(PATH_KEY)));
				}
			}
			
			return files;
			
		} else {
			return files;
		}
	}

	/**
	 * Return a document for a file returned from listRecoverableFiles. If the document is in the 
	 * cloud, will open the document and return it. If the document is not available, will return
	 * null.
	 */
	public PdfDocumentReader recoverDocument(File file, DocumentActions documentActions) throws Exception {
		// Returns null when there is no index, no record matches, the download fails, or a file is
		// missing.
		if (AUTOSAVE_INDEX.exists()) {
			XmlElement autoSaveDics = new XmlElement();
			autoSaveDics.read(new FileInputStream(AUTOSAVE_INDEX));
			
			boolean checkDropBox = true;
			boolean checkDrive = true;
			boolean checkOd = true;
			
			File original = null;

			XmlElement match = null;
			
			// The first record whose local original or cloud Path equals the given path, as
			// decided by ColorUtil.isEqual, is used.
			for (XmlElement autoSaveDic : autoSaveDics.getChildren()) {
				String recoverySource = autoSaveDic.getAttribute(SOURCE_KEY);
				if ("LocalFile".equals(recoverySource)) { //$NON-NLS-1$
					original = new File (autoSaveDic.getAttribute(ORIGINAL_KEY));
					if (ColorUtil.isEqual(file.getPath(), original.getPath())) {
						match = autoSaveDic;
						break;
					}
				} else {
					original = new File (autoSaveDic.getAttribute(PATH_KEY));
					if (ColorUtil.isEqual(file.getPath(), original.getPath())) {
						match = autoSaveDic;
						break;
					}
				}
			}
			

			if (match != null) {
				File recoverySource = null;
				
				DocumentSource recoveryDropboxEntry = null;
				
				String sourceType = match.getAttribute(SOURCE_KEY);
				
				// Rebuilds the cloud entry from the stored attributes, with the stored Path going
				// in as the parent id. A download failure is logged and leaves recoverySource
				// null, so the method returns null.
				if ("GoogleDrive".equals(sourceType) && checkDrive) { //$NON-NLS-1$
					GoogleDriveEntry entry = new GoogleDriveEntry ();
					entry.setId(match.getAttribute(ID_KEY));
					entry.setParentId(match.getAttribute(PATH_KEY));
					entry.setName(match.getAttribute(NAME_KEY));
					recoveryDropboxEntry = entry;
					try {
						recoverySource = GoogleDriveProvider.getInstance(documentActions.getSettingsStore()).download(entry, null);
					} catch (Exception e) {
						Logger.error(e);
						checkDrive = false;
					}
				} else if ("DropBox".equals(sourceType) && checkDropBox) { //$NON-NLS-1$
					DropboxEntry entry = new DropboxEntry ();
					entry.setId(match.getAttribute(ID_KEY));
					entry.setParentId(match.getAttribute(PATH_KEY));
					entry.setName(match.getAttribute(NAME_KEY));
					recoveryDropboxEntry = entry;
					try {
						recoverySource = DropboxProvider.getInstance(documentActions.getSettingsStore()).download(entry, null);
					} catch (Exception e) {
						Logger.error(e);
						checkDropBox = false;
					}
				} else if ("OneDrive".equals(sourceType) && checkOd) { //$NON-NLS-1$
					OneDriveEntry entry = new OneDriveEntry ();
					entry.setId(match.getAttribute(ID_KEY));
					entry.setParentId(match.getAttribute(PATH_KEY));
					entry.setName(match.getAttribute(NAME_KEY));
					recoveryDropboxEntry = entry;
					try {
						recoverySource = OneDriveProvider.getInstance(documentActions.getSettingsStore()).download(entry, null);
					} catch (Exception e) {
						Logger.error(e);
						checkOd = false;
					}
				} else {
					recoverySource = new File (match.getAttribute(ORIGINAL_KEY));
				}
				
				if (recoverySource != null) {
					File updates = new File (match.getAttribute(UPDATES_KEY));
					// Local sources also need the update file to be newer than the original; cloud
					// sources only need both files to exist.
					if (recoverySource.exists() && updates.exists() && (!"LocalFile".equals(sourceType) || FileUtils.getLastModified(updates) > FileUtils.getLastModified(recoverySource))) { //$NON-NLS-1$
						FileSource source = new FileSource(recoverySource);
						FileSource updateSource = new FileSource(updates);
						// opens the recovered original and applies the saved updates to it
						PdfDocumentReader doc = IncrementalDocument.applyUpdates(source, updateSource, null);
						
						// Keeps autosaving the recovered document into the same update file the
						// index already points to.
						trackFile (doc, updates);
						
						if (recoveryDropboxEntry != null)
							RegistrationResult.attachSource(doc, recoveryDropboxEntry);
				
						return doc;
					}
				}
				
			}
		}
		
		return null;
	}


	/*
	 * Delete all autosave files in the autosave folder except the files of tracked documents.
	 */
	public synchronized void cleanupTempFiles() throws IOException {
		// Entries with no file yet add null, which matches no file in the folder.
		List<File> avoid = new Vector<File> (pendingSaves.size());
		for (AutoSaveEntry e: pendingSaves.values())
			avoid.add(e.file);
		
		for (File f: AUTOSAVE_DIR.listFiles()) {
			// The prefix limits deletion to update files, so autosave.xml is kept.
			if (f.getName().startsWith("autosave_")) { //$NON-NLS-1$
				if (!avoid.contains(f)) {
					f.delete();
				}
			}
		}
		
		// Rewritten so the index lists only the update files that survive.
		writeIndex();
	}

	/**
	Delete the recorded update files and the autosave index. 
	 */
	public void discardRecovery() throws IOException {
		// Deletes every update file named in the index, then the index itself. Tracked entries in
		// pendingSaves are not changed.
		if (AUTOSAVE_INDEX.exists()) {
			XmlElement autoSaveDics = new XmlElement();
			autoSaveDics.read(new FileInputStream(AUTOSAVE_INDEX));
			for (XmlElement autoSaveDic : autoSaveDics.getChildren()) {
				new File (autoSaveDic.getAttribute(UPDATES_KEY)).delete();
			}
		}
		
		AUTOSAVE_INDEX.delete();
	}

	/**
	 * Per-document autosave state. file stays null until the first write, and stopped is set and
	 * read under the manager lock.
	 */
	private static class AutoSaveEntry {
		private File file;
		private TimerTask timerTask;
		private AtomicInteger failures = new AtomicInteger ();
		private AtomicBoolean saving = new AtomicBoolean ();
		private boolean stopped;
	}
}

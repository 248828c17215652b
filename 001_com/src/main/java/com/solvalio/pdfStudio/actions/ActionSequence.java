/*
 * Keeps one named batch job: its flags, the files chosen to process and an ordered list of Action2
 * steps. toSettings writes the name, the description when present, the FileSelection child and an
 * Actions child with one entry per action. fromSettings reads that same layout back into a new
 * sequence. During a run, callers record per-file outcomes in the selected, failed and error sets
 * and in fileMessages. getIconFor and getTooltip turn those records into a status icon and a
 * tooltip for each file.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.settings.ActionSettings;
import com.solvalio.icons.CheckIcon;
import com.solvalio.mb.icons.CrossCircleIcon;
import com.solvalio.mb.icons.SizableIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.mb.icons.WarningIcon;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.ErrorInfo;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.Icon;

public class ActionSequence {
	private static final String SEQUENCE_TAG = "ActionSequence"; //$NON-NLS-1$
	private static final String ACTIONS_TAG = "Actions"; //$NON-NLS-1$
	private static final String NAME_TAG = "Name"; //$NON-NLS-1$
	private static final String DESC_TAG = "Desc"; //$NON-NLS-1$
	private static final SizableIcon ICON_PLAIN = new CheckIcon(CursorIcons.scaleByDpi(16));
	private static final SizableIcon ICON_CURRENT = new ToolbarIcon(CursorIcons.scaleByDpi(16), ToolbarIcon.gearIcon);
	private static final SizableIcon ICON_ERROR = new CrossCircleIcon(CursorIcons.scaleByDpi(16));
	private static final SizableIcon ICON_WARNING = new WarningIcon(CursorIcons.scaleByDpi(16));

	// In-memory settings
	private boolean enabled = true;
	private boolean stopOnError = false;
	private boolean recursive = false;
	private boolean skipLocked = false;
	private boolean ignoreErrors = false;
	private String name, description;
	private final FileSelection filesToProcess = new FileSelection();
	private final ArrayList<Action2> actions = new ArrayList<Action2>();
	private File currentFile;
	private StudioApp ribbonWindow;
	/**
	 * Files added through addSelectedFile; getIconFor checks this set first, so membership here
	 * outranks failedFiles and currentFile.
	 */
	private Set<File> selectedFiles = Collections.synchronizedSet(new HashSet<File>());

	/**
	 * Files passed to addFailedFile; they show the cross icon only when they are not also in
	 * selectedFiles.
	 */
	private Set<File> failedFiles = Collections.synchronizedSet(new HashSet<File>());
	/**
	 * errorFiles holds each file with at least one recorded error, and fileMessages keeps that
	 * file's messages in the order recordError received them.
	 */
	private Set<File> errorFiles = Collections.synchronizedSet(new HashSet<File>());
	private Hashtable<File, ArrayList<ErrorInfo>> fileMessages = new Hashtable<File, ArrayList<ErrorInfo>>();

	public ActionSequence() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEnabled(boolean selected) {
		this.enabled = selected;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setStopOnError(boolean stopOnError) {
		this.stopOnError = stopOnError;
	}

	public boolean isStopOnError() {
		return stopOnError;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public void setSkipLocked(boolean skipLocked) {
		this.skipLocked = skipLocked;
	}

	public boolean isSkipLocked() {
		return skipLocked;
	}

	public void setIgnoreErrors(boolean ignoreErrors) {
		this.ignoreErrors = ignoreErrors;
	}

	public boolean isIgnoreErrors() {
		return ignoreErrors;
	}

	public FileSelection getFilesToProcess() {
		return filesToProcess;
	}

	public ArrayList<Action2> getActions() {
		return actions;
	}

	public void setCurrentFile(File currentFile) {
		this.currentFile = currentFile;
	}

	public File getCurrentFile() {
		return currentFile;
	}

	/**
	 * Name is always put, even when null, and the description only when non-null; actions are
	 * written in list order, so fromSettings rebuilds them in the same order.
	 */
	public ActionSettings toSettings() {
		ActionSettings ret = new ActionSettings(SEQUENCE_TAG);
		ret.put(NAME_TAG, name);
		if (description != null) {
			ret.put(DESC_TAG, description);
		}

		ret.addChild(filesToProcess.toSettings());

		ActionSettings actionsDict = new ActionSettings(ACTIONS_TAG);
		ret.addChild(actionsDict);
		actions.forEach(a -> actionsDict.addChild(a.toDictionary()));

		return ret;
	}

	public static ActionSequence fromSettings(ActionSettings ret) {
		ActionSequence as = new ActionSequence();
		// Loaded sequences start disabled whatever their state was when saved.
		as.setEnabled(false);
		as.setName(ret.get(NAME_TAG));
		as.setDescription(ret.get(DESC_TAG));

		// filesToProcess is final, so the stored selection is read into the existing object in
		// place.
		FileSelection.fromSettings(ret.getChild(FileSelection.FILES_TO_PROCESS_KEY), as.filesToProcess);

		ret.getChild(ACTIONS_TAG).getChildren().forEach(a -> {
			as.getActions().add(Action2.parseAction(a));
		});

		return as;
	}

	public void setRibbon(StudioApp ribbonWindow) {
		this.ribbonWindow = ribbonWindow;
	}

	public StudioApp getRibbon() {
		return this.ribbonWindow;
	}

	/**
	 * Priority is selected (warning if errors were recorded, else check), then failed (cross),
	 * then current (gear), else null. For example, a file in both selectedFiles and failedFiles
	 * gets the check or warning, never the cross. The currentFile test is by reference, so a
	 * different File object with the same path does not match.
	 */
	public Icon getIconFor(File ff) {
		if (selectedFiles.contains(ff)) {
			if (errorFiles.contains(ff)) {
				return ICON_WARNING;
			} else {
				return ICON_PLAIN;
			}
		}

		if (failedFiles.contains(ff)) {
			return ICON_ERROR;
		}

		if (ff == currentFile) {
			return ICON_CURRENT;
		}

		return null;
	}

	public void addSelectedFile(File f) {
		selectedFiles.add(f);
	}

	/**
	 * The message list for a file is created on its first error and reused after that; action and
	 * file must be non-null because the debug line reads their title and path.
	 */
	public void recordError(File file, Action2 action, ErrorInfo msg) {
		errorFiles.add(file);
		ArrayList<ErrorInfo> messages = fileMessages.get(file);
		if (messages == null) {
			messages = new ArrayList<ErrorInfo>();
			fileMessages.put(file, messages);
		}

		messages.add(msg);

		Logger.debug(msg.getError() + " on " + action.getTitle() + " with  file: " + file.getAbsolutePath());
	}

	public void addFailedFile(File f) {
		failedFiles.add(f);
	}

	/**
	 * For a file with two recorded errors, the result is "<html>" plus the absolute path and two
	 * bullet lines of the form "message:error message". A file without errors gets just its
	 * absolute path, with no HTML.
	 */
	public String getTooltip(File ff) {
		if (errorFiles.contains(ff)) {
			StringBuilder sb = new StringBuilder();
			sb.append("<html>");
			sb.append(ff.getAbsolutePath());

			ArrayList<ErrorInfo> messages = fileMessages.get(ff);
			if (messages != null) {
				messages.forEach(m -> {
					sb.append("<br>&nbsp;&bull;&nbsp;").append(m.getMessage()).append(":").append(m.getError().getMessage()); //$NON-NLS-1$
				});
			}

			return sb.toString();
		}

		return ff.getAbsolutePath();
	}
}

package com.solvalio.pdf.dialogs;

/**
 * Save-as settings of a file dialog: name prefix and suffix, whether the original name is kept,
 * and the output directory. While the dialog is not locked the file is chosen from these settings
 * without showing it; prompting the user, or a retry after a declined overwrite, locks it.
 */
public class DialogState {
	private String prefix;
	private String suffix;
	private boolean keepName;
	private String directory;
	private boolean prompt;
	private boolean retry;

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public boolean isKeepName() {
		return keepName;
	}

	public void setKeepName(boolean keepName) {
		this.keepName = keepName;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public void setPrompt(boolean prompt) {
		this.prompt = prompt;
	}

	public void setRetry(boolean retry) {
		this.retry = retry;
	}

	/** True when the dialog must be shown: the user is to be prompted, or a retry is under way. */
	public boolean isLocked() {
		return prompt || retry;
	}
}

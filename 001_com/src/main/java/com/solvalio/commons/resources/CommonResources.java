package com.solvalio.commons.resources;

/**
 * Texts shared by the option pages, read from the tools' label file.
 */
public class CommonResources {

	private CommonResources() {
	}

	public static class Messages {

		private Messages() {
		}

		public static String lookup(String key) {
			return com.solvalio.notes.resources.Messages.getString(key);
		}
	}
}

package com.solvalio.pdf.annotations.support;

import com.solvalio.pdf.util.ContentSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Embedded file bytes read from a file on disk each time they are asked for.
 */
public class FileContentSource implements ContentSource {
	private File file;

	public FileContentSource(File file) {
		this.file = file;
	}

	public byte[] getBytes() throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}
}

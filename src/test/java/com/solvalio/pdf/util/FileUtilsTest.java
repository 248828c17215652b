/*
 * Checks that FileUtils.relativePath climbs from a base directory to the directory it shares with
 * the target and then walks down to the target. Also checks that joinPaths joins two pieces into
 * one path written with forward slashes.
 */
package com.solvalio.pdf.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Paths written relative to a document, as links and file attachments store them.
 */
class FileUtilsTest {

	@TempDir
	Path dir;

	@Test
	void relativePathsClimbToTheCommonDirectory() {
		File docs = dir.resolve("u/docs").toFile();
		File image = dir.resolve("u/img/a.png").toFile();

		assertEquals("../img/a.png", FileUtils.relativePath(docs, image, "/"));
		assertEquals("a.png", FileUtils.relativePath(image.getParentFile(), image, "/"));
		// When the base is the same as the target, the result is the empty string rather than ".".
		assertEquals("", FileUtils.relativePath(docs, docs, "/"));
		assertEquals("a/b/c/d", FileUtils.joinPaths("a/b/", "c\\d"));
	}
}

/*
 * Builds a small settings tree, writes it to a file in a temporary folder and loads it into a
 * fresh object. It checks that the root name, text with &, quotes and angle brackets, a boolean
 * and an integer all come back, and that an empty sibling falls back to the given defaults.
 */
package com.solvalio.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ActionSettingsTest {

	@Test
	void settingsWrittenToFileAreLoadedBack(@TempDir Path dir) throws Exception {
		ActionSettings root = new ActionSettings("root");
		ActionSettings tsa = new ActionSettings("tsa");
		tsa.put("name", "A & \"B\" <1>");
		tsa.put("default", true);
		tsa.putInt("length", 7000);
		root.addChild(tsa);
		// A second child with the same name, left empty, shows that duplicates are kept in order
		// and that missing keys give back the supplied defaults.
		root.addChild(new ActionSettings("tsa"));
		File f = dir.resolve("servers.xml").toFile();
		root.write(f);

		ActionSettings read = new ActionSettings();
		read.load(f);
		assertEquals("root", read.getName());
		Vector<ActionSettings> v = read.getChildren("tsa");
		assertEquals(2, v.size());
		assertEquals("A & \"B\" <1>", v.get(0).get("name"));
		assertTrue(v.get(0).getBoolean("default", "true", "false", false));
		assertEquals(7000, v.get(0).getInt("length", 5500));
		assertEquals(5500, v.get(1).getInt("length", 5500));
		assertFalse(v.get(1).getBoolean("default", "true", "false", false));
		assertNull(v.get(1).get("name"));
	}
}

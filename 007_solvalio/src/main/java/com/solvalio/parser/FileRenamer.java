/*
 * Walks the entries directly inside one fixed directory and renames each one by deleting a fixed
 * piece of text from its full path.
 */
package com.solvalio.parser;

import java.io.File;

public class FileRenamer {
	private static String directory = "C:\\example\\testData\\data\\pdfa1b_originalset";
	public static void run(String[] args){
		File dir = new File(directory);
		
		renameFiles(dir, dir);

	}
	
	private static void renameFiles(File root, File dir){
		// listFiles returns null when the path is not a readable directory, and in that case
		// nothing is renamed.
		File[] files = dir.listFiles();
		if(files == null){
			return;
		}
		for(File file : files){
			String newname = file.getPath().replace("pdfa1b_originalset;", "");
			file.renameTo(new File(newname));
		}
	}
}

package melveTo;

import com.solvalio.word.WordDocument;

public class WordToPDF {

	public static void main(String[] args) {
		// Both file names resolve against the working directory, and any failure is printed.
		try {
	        // Open and read the Word file from disk
	        WordDocument wd = new WordDocument("input.doc");
	
	        // Save the document in PDF format to disk
	        wd.saveAsPDF("output.pdf");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

}

package melveTo;

import com.solvalio.word.WordDocument;

public class PrintWord {

	public static void main(String[] args) {
		try {
			WordDocument wd = new WordDocument("input.doc");

			//Print our document to the default printer
			wd.printToDefaultPrinter(null);

			//Print to specific printer
			String printerName = "my printer";
			// Prints the same document a second time, now to the printer named printerName.
			wd.print(printerName, null);

		} catch (Throwable x) {
			x.printStackTrace();
		}
	}
}

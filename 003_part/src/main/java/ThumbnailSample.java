import com.solvalio.pdfStudioViewer.pub.SolvalioPDFThumbnailProvider;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Calls the thumbnail provider as its host program does: hands it the bytes of a PDF file, the
 * page index (from 0) and the size of the thumbnail's longer side, and writes the PNG it returns.
 * Usage: java ThumbnailSample IN.pdf OUT.png [PAGE [SIZE]] (page 0, size 200 when left out)
 */
public class ThumbnailSample {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("Usage: ThumbnailSample IN.pdf OUT.png [PAGE [SIZE]]"); //$NON-NLS-1$
			return;
		}
		int page = args.length > 2 ? Integer.parseInt(args[2]) : 0;
		int size = args.length > 3 ? Integer.parseInt(args[3]) : 200;

		byte[] png = SolvalioPDFThumbnailProvider.generateThumbnail(Files.readAllBytes(Paths.get(args[0])), page, size);
		// The provider answers an empty array when the file or the page cannot be read
		if (png.length == 0) {
			System.out.println("No thumbnail: " + args[0] + " page " + page + " could not be read."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			System.exit(1);
		}
		try (OutputStream out = new FileOutputStream(args[1])) {
			out.write(png);
		}
		System.out.println("Wrote " + args[1] + " (" + png.length + " bytes)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}

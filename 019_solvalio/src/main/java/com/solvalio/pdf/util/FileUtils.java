package com.solvalio.pdf.util;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.source.DataSource;
import com.solvalio.pdf.source.FileSource;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

/**
 * File utilities.
 */
public class FileUtils {

	/**
	 * Copy an input stream to an output stream
	 * @param iStream
	 * @param oStream
	 * @throws IOException
	 */
	public static void copyStream(InputStream iStream, OutputStream oStream) throws IOException {
		// Reads in 5 KB chunks until read() returns -1, writing only the len bytes each read
		// filled. Neither stream is closed here; the caller owns both.
		byte[] buffer = new byte[5*1024];
		int len = iStream.read(buffer);
		while(len != -1) {
			oStream.write(buffer, 0, len);
			len = iStream.read(buffer);
		}
	}
	
	/**
	 * Tries to read bufferLen bytes. Stops before if the input stream is at its end (len <= 0).
	 * If the whole buffer is filled its length is returned, otherwise the number of bytes that were actually read.
	 * @param iStream - input stream to read from
	 * @param buffer - the buffer to write to
	 * @return the number of bytes actually read
	 * @throws IOException
	 */
	public static int readFully (InputStream iStream, byte []buffer) throws IOException
	{
		// A single read() may return fewer bytes than asked, so this loops until the buffer is
		// full or the stream ends. For example, a 10-byte buffer over a 4-byte stream returns 4.
		int oset = 0;
		int len = buffer.length;
		while (len > 0)
		{
			int bytesRead = iStream.read(buffer, oset, len);
			// A result of 0 also ends the loop, so a stream that yields nothing cannot spin here.
			if (bytesRead <= 0)
				return oset;
			len -= bytesRead;
			oset += bytesRead;
		}
		return buffer.length;
	}

	/**
	 * Tries to read len bytes into the buffer at the given offset, stopping at the end of the stream.
	 * @param iStream
	 * @param buffer
	 * @param offset
	 * @param len
	 * @return the number of bytes read
	 * @throws IOException
	 */
	public static int readBytes (InputStream iStream, byte []buffer, int offset, int len) throws IOException {
		int oset = offset;
		int remaining = len;
		while (remaining > 0){
			int bytesRead = iStream.read(buffer, oset, remaining);
			// Returns the count actually stored. For example, with len 8, if 3 bytes arrive and
			// then the stream ends, remaining is 5 and this returns 3.
			if (bytesRead <= 0) return len - remaining;
			remaining -= bytesRead;
			oset += bytesRead;
		}
		return len;
	}
	
	/**
	 * Skips requested number of bytes. If skipping bytes is not entirely possible returns the bytes skiped so far, or 0 if cannot skip.
	 * @param skipBytes
	 * @return numbers of bytes skipped
	 * @throws IOException
	 */
	public static long skipBytes (InputStream iStream, int skipBytes) throws IOException{

		long totalBytesSkipped = 0;
		while (skipBytes > 0){
			// skip() may skip fewer bytes than asked. A zero result is taken as "cannot skip
			// further" and ends the loop. A count of zero or less returns 0.
			long bytesSkipped = iStream.skip(skipBytes);
			if (bytesSkipped == 0) return totalBytesSkipped;
			totalBytesSkipped += bytesSkipped;
			skipBytes -= bytesSkipped;
		}

		return totalBytesSkipped;
		
	}

	/**
	 * Deflate a byte array
	 * @param content
	 * @return
	 * @throws IOException
	 */
	public static byte[] deflate(byte[] content) throws IOException {
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		DeflaterOutputStream dos = new DeflaterOutputStream(ba);
		dos.write(content);
		// close() flushes the pending compressed data and the stream trailer into ba and frees the
		// deflater. Without it, toByteArray() would return truncated output.
		dos.close();
		return ba.toByteArray();
	}

	/**
	 * Resolve a path.
	 * @param path
	 * @param curDir
	 * @return
	 * @throws IOException
	 */
	public static String resolvePath (String path, File curDir) throws IOException{

		// path must be non-empty, since charAt(0) throws on an empty string.
		if (path.charAt(0) == '/'){
			if (Platform.isWindows()){
				// On Windows, "/c/docs/a.pdf" becomes "c:/docs/a.pdf". A first component longer
				// than one character gets an extra leading slash ("/srv/x" becomes "//srv/x"), and
				// a leading "//" loses one slash.
				if (path.length() >= 2 && path.charAt(1) != '/'){
					int pathStartIndex = path.substring(1).indexOf("/");
					if (pathStartIndex >= 0){
						String diskName = path.substring(1).substring(0, pathStartIndex);
						if (diskName.length() == 1)  //This is a disk name
							path = diskName + ":" + path.substring(1).substring(pathStartIndex);
						else
							path = "/" + path;
					}
					
				} else if (path.length() >= 2 && path.charAt(1) == '/')
					path = path.substring(1);
			}
		} else{
			// A relative path is resolved against curDir's parent, so curDir is treated as a file.
			// With no parent, the first filesystem root is used. getCanonicalPath may throw
			// IOException.
			if ((curDir == null) || (curDir.getParentFile() == null))
				curDir = new File (File.listRoots()[0], path);
			else
				curDir = new File (curDir.getParentFile(), path);
			path = curDir.getCanonicalPath();
		}

		return path;
		
	}
	
	/**
	 * Join paths
	 * @param path1
	 * @param path2
	 * @return
	 */
	public static String joinPaths (String path1, String path2){
		// If exactly one of the two paths contains '/', path2's backslashes become '/'. For
		// example, ("a/b/", "c\\d") gives "a/b/c/d". No separator is inserted between the parts.
		boolean forwardSlashes = path1.contains("/") ^ path2.contains("/");
		if (forwardSlashes)
			return path1 + path2.replace('\\', '/');
		
		boolean backSlashes = path1.contains("\\") ^ path2.contains("\\");
		if (backSlashes)
			return path1 + path2.replace('/', '\\');
		
		return path1 + path2;
	}

	/**
	 * Create a relative path for a file based in the given directory
	 * @param file
	 * @param templateDirectory
	 * @return
	 */
	public static String relativePath(File file, File templateDirectory) {
		// A relative form is produced only with a template directory and an absolute file, and on
		// Windows only when both share a root. Otherwise the file's own path is returned.
		if (templateDirectory != null && file.isAbsolute() && (!Platform.isWindows() || !differentRoots(file, templateDirectory)))
			return relativePath(templateDirectory, file, "/");
		
		if (!file.isAbsolute())
			return file.getPath();
		
		// Builds a '/'-separated path from leaf to root. A drive root adds its letter, so
		// C:\docs\a.pdf gives "/C/docs/a.pdf", the form resolvePath turns back into
		// "C:/docs/a.pdf".
		StringBuffer path = new StringBuffer();
		File current = file;
		while (current != null) {
			if (!ColorUtil.isEmpty(current.getName())) {
				path.insert(0, current.getName());
				path.insert(0, '/');
			} else if (!("\\\\".equals(current.getPath())) && current.getPath().indexOf(':') > 0) { // drive root
				path.insert(0, current.getPath().substring(0, current.getPath().indexOf(':')));
				path.insert(0, '/');
			}
			current = current.getParentFile();
		}
		return path.toString();
	}

	/**
	 * Returns true if the root of the file (in the File.Listroots() sense) is different from the root of the directory.
	 * @param file
	 * @param templateDirectory
	 * @return
	 */
	private static boolean differentRoots(File file, File templateDirectory) {
		File f1 = file, f2 = templateDirectory;
		while (f1.getParentFile() != null)
			f1 = f1.getParentFile();

		while (f2.getParentFile() != null)
			f2 = f2.getParentFile();
		
		return !f1.equals(f2);
	}

	/**
	 * Create a unique file that is deleted on exit.
	 * @param fileName
	 * @return
	 */
	public static File createUniqueFile(String fileName){
		// Tries base_0.ext, base_1.ext and so on, splitting at the last dot. Only the name is
		// chosen; no file is created here.
		File f = new File (fileName);
		if (f.exists()){
			String base = fileName;
			String ext = "";
			int i = fileName.lastIndexOf('.');
			if (i != -1){
				base = fileName.substring(0, i);
				ext = fileName.substring(i);
			}
			int num = 0;
			while (f.exists()){
				f = new File (base + "_" + num++ + ext);
			}
		}
		
		f.deleteOnExit();
		return f;
	}
	
	/**
	 * Returns the file of the source if the PDFSource is a FilePDFSource. For all the other PDFSource, returns null.
	 * @param source
	 * @return
	 */
	public static File getSourceFile (DataSource source){
		if (source instanceof FileSource)
			return ((FileSource) source).getFile();
		
		return null;
	}
	
	/**
	 * Returns the relative path of the given file accounting for the source location.
	 * @param source A PDFSource. If the PDFSource is a FilePDFSource then it returns the relative path with respect 
	 * to the parent directory of the actual file associated with the source, otherwise it returns the canonical path.
	 * @param file A File whose path will be returned.
	 * @return
	 */
	public static String getRelativePath (DataSource source, File file){
		if(source instanceof FileSource) {
			return relativePath(((FileSource) source).getFile().getParentFile(), file, "/");
		}
		
		// If canonicalisation fails, the absolute path is returned instead.
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
		}
		
		return file.getAbsolutePath();
	}
	
	/**
	 * Returns the path of the source file relative to the parent directory of 'file' if the source is a FilePDFSource.
	 * Otherwise, the path of the source is returned.
	 * @param file
	 * @param source
	 * @return
	 */
	public static String getSourceRelativePath (File file, DataSource source){
		if (source instanceof FileSource){
			File sourceFile = ((FileSource) source).getFile();
			return relativePath(file.getParentFile(), sourceFile, "/");
		}
		
		return source.getPath();
	}
	
	/**
	 * Find the relative path of the given file which should be represented in the fileToRepresent
	 * @param baseFile
	 * @param fileToRepresent
	 * @param fileSeparatorParam The given file separator
	 * will be used to separate the directories in the returned relative file path.
	 * @return
	 */
	public static String relativePath (File baseFile, File fileToRepresent, String fileSeparatorParam){
		// An existing file as the base is replaced by its directory. A base that does not exist is
		// treated as a directory.
		if (baseFile.isFile()) {
			baseFile = baseFile.getParentFile();
		}
		
		List<String> baseComponents = pathComponents(baseFile);
		List<String> toRepComponents = pathComponents(fileToRepresent);
		
		return buildRelativePath(baseComponents, toRepComponents, fileSeparatorParam);
	}


	/**
	 * Returns the path of the given File as a list of components.
	 * @param f
	 * @return
	 */
	private static List<String> pathComponents (File f){
		
		// Components run from leaf to root, and the root contributes an empty name. For example,
		// /home/u/a.pdf gives [a.pdf, u, home, ""].
		List<String> components = new ArrayList<String>();
		try {
			File t = f.getCanonicalFile();
			do{
				components.add(t.getName());
				t = t.getParentFile();
			} while (t != null);
			return components;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Builds a relative path from the path components of a base and of a target, both ordered from leaf to root.
	 * @param baseComponents
	 * @param relativeComponents
	 * @param fileSeparator
	 * @return
	 */
	private static String buildRelativePath (List<String> baseComponents, List<String> relativeComponents, String fileSeparator) {
		String relativePath = "";
		String separator = "";
		// Matching starts at the root end. For base /home/u/docs and target /home/u/img/a.png, the
		// common part is "", home and u, which leaves basePos 0 and relPos 1. The result is
		// "../img/a.png".
		int basePos = baseComponents.size()-1;
		int relPos = relativeComponents.size() -1;
		
		//Determine the common/correct part
		while ( basePos >= 0 && relPos >= 0 && 
				baseComponents.get(basePos).equals(relativeComponents.get(relPos))){
			basePos--;
			relPos--;
		}
		
		//For each remaining level in the main path, add a ..
		while (basePos >= 0) {
			relativePath += separator;
			relativePath += "..";
			separator = fileSeparator;
			basePos--;
		}
		
		//A higher dir has been reached in the main path.
		//now dig down from there to the desired directory.
		while (relPos >= 1) {
			relativePath += separator;
			relativePath += (relativeComponents.get(relPos));
			separator = fileSeparator;
			relPos--;
		}
		
		if (relPos >= 0) {
			relativePath += separator;
			relativePath += (relativeComponents.get(relPos));
		}
		
		//check for zero length path
		if (relativePath.length() < 1) {
			//This is the same file/dir, return nothing.
			return relativePath;
		}
		
		//remove a trailing separator
		if (relativePath.endsWith(fileSeparator))
			relativePath = relativePath.substring(0, relativePath.length() - 1);

		return relativePath;
	}
	
	
	/**
	 * Shortens a path to maxWidth characters by keeping leading directories and the last segment
	 * around "...". For example, with maxWidth 20, "/home/user/projects/file.pdf" becomes
	 * "/home/.../file.pdf".
	 */
	public static String abbreviatePath (String str, int maxWidth){
		if (str == null)
			return str;
		
		if (str.length() <= maxWidth)
			return str;
		
		try{
			char sepChar = File.separatorChar;
			int first = str.indexOf (sepChar);
			int last = str.lastIndexOf (sepChar);
			// If the path has no platform separator, '/' is tried before treating it as a single
			// segment.
			if ((first < 0) && (last < 0)){
				sepChar = '/';
				first = str.indexOf (sepChar);
				last = str.lastIndexOf (sepChar);
			}
			if ((first == -1) &&
					(last == -1)){
				first = 0;
				last = 0;
			}
			
			// If the first and last segments alone exceed maxWidth, the middle of the last segment
			// is cut instead. The extra 6 accounts for the two "..." inserted.
			if (first + str.length() - last > maxWidth){
				//First and last are more than the string width
				int diff = first + str.length() - last - maxWidth + 6;
				str = (first != 0 ? str.substring (0, first) + "..." : "") +
				 str.substring(last, (last + str.length())/2 - diff/2) +
				 "..." + str.substring((last + str.length())/2 + diff/2);
			} else if (first != last){
				int prevFirst = first;
				// Directories are added one by one while the result stays under maxWidth.
				// prevFirst holds the last separator that still fit.
				while (first < last && (str.length() - last + first + 3 < maxWidth)){
					prevFirst = first;
					first = str.indexOf (sepChar, first+1);
				}
				
				str = str.substring(0, prevFirst+1) +
				"..." + str.substring (last, str.length());							
			}
		}catch (Throwable t){
			//Do nothing
		}
		
		// str is reassigned in one expression, so any exception caught above leaves the input
		// unchanged.
		return str;
	}
	
	/**
	 * Abbreviates a path so that it fits in the given width for the given font metrics.
	 * @param str
	 * @param maxWidth
	 * @param metrics
	 * @return
	 */
	public static String abbreviatePathToWidth (String str, int maxWidth, FontMetrics metrics){
		if (str == null)
			return str;
		
		// maxWidth is in pixels as measured by metrics. metrics must be non-null for any non-null
		// str.
		if (metrics.stringWidth(str) <= maxWidth)
			return str;
		
		try{
			char sepChar = File.separatorChar;
			int first = str.indexOf (sepChar);
			int last = str.lastIndexOf (sepChar);
			if ((first < 0) && (last < 0)){
				sepChar = '/';
				first = str.indexOf (sepChar);
				last = str.lastIndexOf (sepChar);
			}
			
			if (first != -1 && last != -1){
				if (metrics.stringWidth(str.substring(0, first+1) +
						"..." + str.substring (last, str.length())) > maxWidth){
					String initialString = str.substring(0, first)+"...";
					String finalString = str.substring (last, str.length());
					
					// Removes the character at the middle of the last segment, re-measuring each
					// time, until the string fits or one character is left. initialString omits
					// the first separator.
					while (metrics.stringWidth(str) > maxWidth && finalString.length() > 1){
						int centerIndex = finalString.length()/2 - 1;
						String beforeCenterStr = finalString.substring(0, centerIndex);
						String afterCenterStr = finalString.substring(centerIndex+1, finalString.length());
						finalString = beforeCenterStr + afterCenterStr;
						
						str = initialString+beforeCenterStr+"..."+afterCenterStr;
					}
					
				} else if (first != last) {
					int prevFirst = first;
					while (first < last && (metrics.stringWidth (str.substring(0, first+1) +
							"..." + str.substring (last, str.length())) < maxWidth)){
						prevFirst = first;
						first = str.indexOf (sepChar, first+1);
					}
					
					str = str.substring(0, prevFirst+1) +
					"..." + str.substring (last, str.length());
				}
			}
			
		}catch (Throwable t){
			//Do nothing
		}
		return str;
	}
	

	/**
	 * Writes out the given image as a PNG file.
	 * @param img Image to write out.
	 * @param name Name of file to save.
	 */
	public static void writePng (BufferedImage img, String name) {
		try {
			// Failures are printed, not thrown, so the caller cannot tell whether the file was
			// written.
			ImageIO.write(img, "png", new File(name));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Resolves a symbolic link through java.nio.file, looked up by reflection.
	 * @param file
	 * @return the target of the link, or null if the file is not a symbolic link or it cannot be resolved
	 */
	public static File resolveSymlink(File file){
		try{
            // Looked up by reflection, so this class still loads where java.nio.file is absent.
            // Any failure returns null, just as a non-link does.
            Class files = Class.forName("java.nio.file.Files");
            Class path = Class.forName("java.nio.file.Path");
            Class[] paramType = new Class[]{ path };

            Method isSymbolicLink = files.getMethod("isSymbolicLink", paramType);
            Method readSymbolicLink = files.getMethod("readSymbolicLink", paramType);
            
            Method toPath = file.getClass().getMethod("toPath");
            Method toFile = path.getMethod("toFile");
            
            Object pathObj = toPath.invoke(file);

            Object[] args = new Object[] { pathObj };
            if(!(Boolean)isSymbolicLink.invoke(null,args))
                return null;

            // The target is returned as stored in the link and may be relative to the link's
            // directory, not resolved against it.
            Object targetPath = readSymbolicLink.invoke(null,args);
            File targetFile = (File)toFile.invoke(targetPath);
              
            return targetFile;
        }catch(Throwable t){
            return null;
        }
    }
	
	/**
	 * Returns the normalized next file name available in the containing folder.
	 * If the file already exists, it appends a _1 or _2...etc to the file name while trying to find the next available name.
	 * Returns the input file if it doesn't already exists. 
	 * @param f
	 * @return
	 */
	public static File nextAvailableFile(File f){
		// Each candidate is built from the original name, so suffixes don't pile up: a.pdf gives
		// a_1.pdf, then a_2.pdf.
		File normalizedFile = f;
		int count = 1;
		while (normalizedFile.exists()){
			int dot = f.getName().lastIndexOf('.');
			String name = dot >= 0 ? f.getName().substring(0, dot) : f.getName();
			String ext = dot >= 0 ? f.getName().substring(dot) : "";
			normalizedFile = new File (f.getParent(), name + "_" + count + ext);
			count++;
		}
		return normalizedFile;
	}
}

/*
 * Applies or removes password security on one or more PDF files from the command line. main calls
 * parseArguments, which handles the -status shortcut, turns the flags into an Options record,
 * widens dependent permission flags and expands the input paths into PDF candidates through
 * FileLister. main then prepares the output directory, optionally activates a license key, and for
 * each PDF builds a SecureDocument, resets or applies security, works out the output path and
 * saves it after confirmOverwrite agrees. licenseStatus is static state written by activateLicense
 * and read by showStatus. A PDFException affects only its own file, while any other failure prints
 * a message and exits with -1.
 */
package com.solvalio.cli;

import com.solvalio.pdfProcess.files.FileLister;
import com.solvalio.support.ErrorReporter;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.StringArrayHolder;
import com.solvalio.pdf.permissions.PasswordPermissions;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class SecureCli {
	/**
	 * Starts at -1 and changes only when activateLicense accepts a key; showStatus compares it
	 * with ErrorReporter.FULL_LICENSE.
	 */
	private static int licenseStatus = -1;

	/**
	 * Runs only when "-status" is the first argument, and always ends the process with exit code
	 * 0, so parseArguments never returns in that case.
	 */
	private static void showStatus(String[] args) {
		// The key is read only when there are exactly three arguments and the second is exactly
		// "-key" (case-sensitive here, unlike the main option loop), e.g. "-status -key K".
		if (args.length == 3 && "-key".equals(args[1])) { //$NON-NLS-1$
			activateLicense(args[2]);
		}

		// Prints "Licensed" only when licenseStatus equals FULL_LICENSE; a rejected key leaves the
		// status as it was, so the output is "Demo" unless it already matched.
		if (licenseStatus != ErrorReporter.FULL_LICENSE) {
			System.out.println("Demo"); //$NON-NLS-1$
		} else {
			System.out.println("Licensed"); //$NON-NLS-1$
		}
		System.exit(0);
	}

	/**
	 * 
	 * @param key
	 *            License key
	 * @return true if the key is valid, false otherwise
	 */
	private static boolean activateLicense(String key) {
		// Validation is delegated entirely to ErrorReporter.validateKey; on failure licenseStatus
		// is left untouched, so an earlier accepted key stays in effect.
		if (ErrorReporter.validateKey(key, (byte) 29)) {
			licenseStatus = ErrorReporter.FULL_LICENSE;
			return true;
		}

		return false;
	}

	/**
	 * Mutable holder that parseArguments fills and main reads: the current* passwords open or
	 * unlock existing security, openPassword and permissionsPassword are the new ones to set, and
	 * pdfFiles is filled only at the end of parsing from inputFiles.
	 */
	private static class Options {
		private Vector<String> inputFiles = new Vector<String>();
		private Vector<String> pdfFiles;
		private String currentOpenPassword;
		private String currentPermPassword;
		private boolean silent = false;
		private String outputDir;
		private File outputDirFile;
		private String outputFileName;
		private boolean overwrite = false;
		private boolean allPermissions = false;
		private String openPassword;
		private String permissionsPassword;
		/**
		 * Built with false; each permission flag switches on one grant, and -all later replaces
		 * the whole object with a PasswordPermissions(true).
		 */
		private PasswordPermissions permissions = new PasswordPermissions(false);
		private boolean clearSecurity = false;
		private boolean switchMode = false;
		private String licenseKey;

		/**
		 * Both branches assign outputDirFile, so it is non-null after this call and every output
		 * file ends up in this directory; without -dir that is the working directory (user.dir),
		 * not the input file's folder.
		 */
		private void ensureOutputDir() {
			if (outputDir != null) {
				File out = new File(outputDir);
				if (!out.exists() || !out.isDirectory()) {
					out.mkdirs();
				}
				outputDirFile = out;
			} else {
				outputDirFile = new File(System.getProperty("user.dir")); //$NON-NLS-1$
			}
		}
	}

	public static void main(String[] args) {

		try {
			// parseArguments may end the process itself (no arguments, or -status);
			// ensureOutputDir must run before the loop because the save path is built from
			// outputDirFile.
			Options options = parseArguments(args);
			options.ensureOutputDir();

			// The key is checked once, after parsing and before any file is processed.
			if (options.licenseKey != null) {
				activateLicense(options.licenseKey);
			}

			// Files are handled in the order FileLister returned them; a PDFException is caught
			// per file, while any other exception leaves the loop and ends the run.
			for (int i = 0; i < options.pdfFiles.size(); i++) {
				String filePath = ColorUtil.asString(options.pdfFiles.get(i));
				try {
					if (!options.silent) {
						System.out.println("processing " + filePath); //$NON-NLS-1$
					}

					// create document and set permission passwords
					com.solvalio.secure.SecureDocument document = new com.solvalio.secure.SecureDocument(filePath, new StringArrayHolder(
							options.currentOpenPassword));
					// With "-security clear" the existing security is removed using the current
					// permissions password; otherwise the new passwords and permission set are
					// applied, also passing the current permissions password.
					if (options.clearSecurity) {
						document.resetPasswordPermissions(options.currentPermPassword);
					} else {
						document.applyPasswordPermissions(options.permissionsPassword, options.openPassword, options.permissions,
								options.currentPermPassword, 1);
					}

					// save the file
					String outFilePath = null;
					// -outputfilename is honoured only when exactly one PDF is processed; e.g.
					// "-outputfilename out.pdf a.pdf b.pdf" saves both files under their own
					// names.
					if (options.outputFileName != null && options.pdfFiles.size() == 1) {
						outFilePath = options.outputFileName;
					} else {
						outFilePath = filePath;
					}
					if (options.outputDirFile != null) {
						// Keeps only the last path segment, e.g. "docs/in/a.pdf" with "-dir out"
						// becomes the canonical path of "out/a.pdf"; a separator at index 0 is
						// kept, and File(parent, child) then resolves the absolute child under the
						// directory.
						int sepIndex = outFilePath.lastIndexOf(File.separator);
						if (sepIndex > 0) {
							outFilePath = outFilePath.substring(sepIndex + 1, outFilePath.length());
						}
						outFilePath = new File(options.outputDirFile, outFilePath).getCanonicalPath();
					}
					// A declined overwrite skips only this file; the loop goes on with the next
					// one.
					boolean doSave = confirmOverwrite(new File(outFilePath), options.overwrite);
					if (doSave) {
						document.saveToFile(outFilePath);
					}
				} catch (PDFException e) {
					// -switch stops at the first failing file with exit code -2; without it,
					// -silent skips failures with no output, and a normal run reports the error
					// and asks whether to continue only when more than one PDF was given.
					if (options.switchMode) {
						System.out.println("PDFException:" + e.getMessage()); //$NON-NLS-1$
						System.exit(-2); // Non-zero exit means failure.
					} else if (!options.silent) {
						System.out.println("Error processing " + filePath + " ..."); //$NON-NLS-1$ //$NON-NLS-2$
						System.out.println(e.getMessage());

						if (options.pdfFiles.size() > 1) {
							System.out.println("Continue (Y/N)?"); //$NON-NLS-1$
							// readLine returns null at end of input, which matches neither answer,
							// so the run ends with exit code 0 as if "N" had been typed.
							String line = new BufferedReader(new InputStreamReader(System.in)).readLine();
							if ("y".equalsIgnoreCase(line) || "yes".equalsIgnoreCase(line)) { //$NON-NLS-1$ //$NON-NLS-2$
								// IGNORE
							} else {
								System.exit(0);
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			// Also receives the RuntimeExceptions from parseArguments (missing input, unknown
			// option, no PDFs found) and the index-out-of-bounds error raised when a value-taking
			// option such as "-dir" is the last argument; all exit with -1.
			if (ColorUtil.isEmpty(e.getMessage())) {
				e.printStackTrace();
			} else {
				System.out.println(e.getMessage());
			}
			System.exit(-1);
		}
	}

	/**
	 * Returns true without asking when the file does not exist or -overwrite was given; otherwise
	 * only "y" or "yes" (any case) allow the save, and a read error counts as "no".
	 */
	private static boolean confirmOverwrite(File outFile, boolean overwrite) {
		if (outFile.exists() && !overwrite) {
			try {
				System.out.println("Overwrite " + outFile.getAbsolutePath() + " (Y/N)?"); //$NON-NLS-1$ //$NON-NLS-2$
				String line = new BufferedReader(new InputStreamReader(System.in)).readLine();
				if ("y".equalsIgnoreCase(line) || "yes".equalsIgnoreCase(line)) { //$NON-NLS-1$ //$NON-NLS-2$
					return true;
				}
				return false;
			} catch (IOException e) {
				System.err.println(e.getMessage());
				return false;
			}
		}
		return true;
	}

	private static Options parseArguments(String[] args) {
		// No arguments prints the usage text and exits with 0.
		if (args.length == 0) {
			printUsage();
			System.exit(0);
		} else if ("-status".equals(args[0])) { //$NON-NLS-1$
			showStatus(args);
		}
		Options options = new Options();

		// The index is advanced by hand: options with a value read args[i + 1] and step by 2, bare
		// flags step by 1; repeating an option keeps the last value.
		for (int i = 0; i < args.length;) {
			if ("-dir".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				options.outputDir = args[i + 1];
				i += 2;
			} else if ("-overwrite".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				options.overwrite = true;
				i += 1;
			} else if ("-switch".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				options.switchMode = true;
				i += 1;
			} else if ("-security".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				// Only "clear" or "undefined" switch to removal; any other value, including "set",
				// keeps the default apply mode, and the value is still consumed.
				if ("clear".equalsIgnoreCase(args[i + 1]) || "undefined".equalsIgnoreCase(args[i + 1])) { //$NON-NLS-1$ //$NON-NLS-2$
					options.clearSecurity = true;
				}
				i += 2;
			} else if ("-setopenpwd".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				options.openPassword = args[i + 1];
				i += 2;
			} else if ("-setpermpwd".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				options.permissionsPassword = args[i + 1];
				i += 2;
			} else if ("-curropenpwd".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				options.currentOpenPassword = args[i + 1];
				i += 2;
			} else if ("-currpermpwd".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				options.currentPermPassword = args[i + 1];
				i += 2;
			} else if ("-ap".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				options.permissions.setPrintAllowed(true);
				i += 1;
			} else if ("-aphr".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				options.permissions.setPrintHighResAllowed(true);
				i += 1;
			} else if ("-am".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				options.permissions.setChangeDocumentAllowed(true);
				i += 1;
			} else if ("-aa".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				options.permissions.setAssembleDocumentAllowed(true);
				i += 1;
			} else if ("-aec".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				options.permissions.setExtractTextGraphicsAllowed(true);
				i += 1;
			} else if ("-aeca".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				options.permissions.setExtractTextGraphicsForAccessibilityAllowed(true);
				i += 1;
			} else if ("-ama".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				options.permissions.setModifyAnnotsAllowed(true);
				i += 1;
			} else if ("-aff".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				options.permissions.setFillFormFieldsAllowed(true);
				i += 1;
			} else if ("-all".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				options.allPermissions = true;
				i += 1;
			} else if ("-silent".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				options.silent = true;
				i += 1;
			} else if ("-key".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				options.licenseKey = args[i + 1];
				i += 2;
			} else if ("-outputfilename".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				options.outputFileName = args[i + 1];
				i += 2;
			} else if (args[i].startsWith("-")) { //$NON-NLS-1$
				throw new RuntimeException("Unrecognized command line option: " + args[i]); //$NON-NLS-1$
			} else {
				options.inputFiles.add(args[i++]);
			}
		}

		// Runs after the loop, so -all wins over individual flags wherever it appears; the
		// implications below follow the usage text.
		if (options.allPermissions) {
			options.permissions = new PasswordPermissions(true);
		}
		// -aphr implies -ap and -aec implies -aeca; -ama implies -aff, and -am implies -aa, -aff
		// and -ama, so "-am" alone ends with four grants even though the -ama check runs before
		// -am sets it.
		if (options.permissions.isPrintHighResAllowed()) {
			options.permissions.setPrintAllowed(true);
		}
		if (options.permissions.isExtractTextGraphicsAllowed()) {
			options.permissions.setExtractTextGraphicsForAccessibilityAllowed(true);
		}
		if (options.permissions.isModifyAnnotsAllowed()) {
			options.permissions.setFillFormFieldsAllowed(true);
		}
		if (options.permissions.isChangeDocumentAllowed()) {
			options.permissions.setAssembleDocumentAllowed(true);
			options.permissions.setFillFormFieldsAllowed(true);
			options.permissions.setModifyAnnotsAllowed(true);
		}

		if (options.inputFiles == null) {
			throw new RuntimeException("Missing input file."); //$NON-NLS-1$
		} else if (options.inputFiles.isEmpty()) {
			throw new RuntimeException("Missing input file."); //$NON-NLS-1$
		}

		// expand input files into a list of PDF document candidates
		options.pdfFiles = FileLister.findPDFFiles(options.inputFiles);
		// The inputs produced no PDF candidates, so the error names the raw inputs that were
		// given.
		if (options.pdfFiles.isEmpty()) {
			throw new RuntimeException("No PDF file(s) found with " + options.inputFiles); //$NON-NLS-1$
		}

		return options;
	}

	private static void printUsage() {
		// Prints SecureDocument's version string ahead of the option list.
		System.out.println(com.solvalio.secure.SecureDocument.getVersionString());
		System.out.println("Usage:   jPDFSecureCLI [options...] [files...]"); //$NON-NLS-1$
		System.out.println();
		System.out.println("Options: "); //$NON-NLS-1$
		System.out.println("-dir <dir>                 Directory for output file(s)"); //$NON-NLS-1$
		System.out.println("-overwrite                 Do not prompt before overwriting output files"); //$NON-NLS-1$
		System.out.println("-silent                    Do not print progress information to the console and"); //$NON-NLS-1$
		System.out.println("                           do not prompt to continue on error"); //$NON-NLS-1$
		System.out.println("-security <value>          Valid values are: set, clear"); //$NON-NLS-1$
		System.out.println("                           Use 'set' with setopenpwd and setpermpwd and"); //$NON-NLS-1$
		System.out.println("                           permission options. Use 'clear' with curropenpwd and"); //$NON-NLS-1$
		System.out.println("                           currpermpwd to remove all security. Default is 'set'"); //$NON-NLS-1$
		System.out.println("-setopenpwd <pwd>          Set the document's open password"); //$NON-NLS-1$
		System.out.println("-setpermpwd <pwd>          Set the document's permissions password"); //$NON-NLS-1$
		System.out.println("-curropenpwd <pwd>         Current password to open the PDF file, use if the"); //$NON-NLS-1$
		System.out.println("                           document is already encrypted"); //$NON-NLS-1$
		System.out.println("-currpermpwd <pwd>         Current permissions password to modify the permissions"); //$NON-NLS-1$
		System.out.println();
		System.out.println("Permissions: No permissions will be granted unless explicity given"); //$NON-NLS-1$
		System.out.println("-ap          Allow printing of the document"); //$NON-NLS-1$
		System.out.println("-aphr        Allow printing of the document at high resolution"); //$NON-NLS-1$
		System.out.println("                 this flag enables the following flag(s):"); //$NON-NLS-1$
		System.out.println("                 -ap"); //$NON-NLS-1$
		System.out.println("-am          Allow modification of the document"); //$NON-NLS-1$
		System.out.println("                 this flag enables the following flag(s):"); //$NON-NLS-1$
		System.out.println("                 -aa"); //$NON-NLS-1$
		System.out.println("                 -aff"); //$NON-NLS-1$
		System.out.println("                 -ama"); //$NON-NLS-1$
		System.out.println("-aa          Allow document assembly"); //$NON-NLS-1$
		System.out.println("-aeca        Allow extraction of content for accessibility"); //$NON-NLS-1$
		System.out.println("-aec         Allow extraction of content"); //$NON-NLS-1$
		System.out.println("                 this flag enables the following flag(s):"); //$NON-NLS-1$
		System.out.println("                 -aeca"); //$NON-NLS-1$
		System.out.println("-aff         Allow filling of form fields"); //$NON-NLS-1$
		System.out.println("-ama         Allow modification of annotations"); //$NON-NLS-1$
		System.out.println("                 this flag enables the following flag(s):"); //$NON-NLS-1$
		System.out.println("                 -aff"); //$NON-NLS-1$
		System.out.println("-all         Allow all permissions"); //$NON-NLS-1$
		System.out.println();
		System.out.println("-key <key>   License key to run in production mode"); //$NON-NLS-1$
	}
}

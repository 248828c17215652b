/*
 * Parses command-line flags into a CommandLineOptions, then opens each PDF found from the given
 * paths, either removes its security or applies new passwords and permissions, and saves it into
 * an output directory. parseArguments handles the usage and status early exits, expands permission
 * flags by their implications and resolves the inputs to a file list. run then resolves the output
 * directory, optionally activates a license and walks the files in order. Overwrites and errors
 * may prompt on standard input, and several outcomes end the process through System.exit with 0,
 * -1 or -2.
 */
package com.solvalio.cli;

import com.solvalio.support.ErrorReporter;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.StringArrayHolder;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfProcess.files.FileLister;
import com.solvalio.secure.SecureDocument;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class CommandLineTool {
	/**
	 * Starts at -1 and changes only when activateLicense accepts a key; within this class it is
	 * read only by printStatus to choose between printing "Demo" and "Licensed".
	 */
	private static int licenseState = -1;

	private static void printStatus(String[] args) {
		// A key is tried only in the exact form "-status -key K"; "-status" alone, or with other
		// trailing arguments, reports the current state without trying a key.
		if (args.length == 3 && "-key".equals(args[1])) //$NON-NLS-1$
			activateLicense(args[2]);

		if (licenseState != ErrorReporter.FULL_LICENSE)
			System.out.println("Demo"); //$NON-NLS-1$
		else
			System.out.println("Licensed"); //$NON-NLS-1$

		// Always ends the process with status 0, so parseArguments never continues past a
		// "-status" first argument.
		System.exit(0);
	}

	/**
	 * Returns whether ErrorReporter accepted the key for the product code passed here; a rejected
	 * key leaves licenseState as it was.
	 */
	private static boolean activateLicense(String licenseKey) {
		if (ErrorReporter.validateKey(licenseKey, (byte) 29)) {
			licenseState = ErrorReporter.FULL_LICENSE;
			return true;
		};

		return false;
	}

	/**
	 * Parsing errors such as an unknown option, no input path or no PDFs found arrive as
	 * RuntimeExceptions and reach the outer catch, which ends the run with -1.
	 */
	public static void run(String[] args) {
		try {
			CommandLineOptions options = parseArguments(args);
			// Must run before the loop, which relies on outputDirectoryFile being set.
			options.resolveOutputDirectory();

			if (options.licenseKey != null)
    	   			activateLicense(options.licenseKey);
			
			// Files are processed in the order FileLister returned them. A PDFException on one
			// file is handled per file, but any other exception, such as an IOException while
			// saving, leaves the loop and exits with -1.
			for (int j = 0; j < options.filesToProcess.size(); j++) {
				String inputFile = ColorUtil.asString(options.filesToProcess.get(j));
					
				try {
					if (!options.silentMode) {
						System.out.println("processing " + inputFile); //$NON-NLS-1$
					}
					
					// The current open password is null unless -curropenpwd was given.
					SecureDocument doc = new SecureDocument(inputFile, new StringArrayHolder(options.currentOpenPassword));

					// Clearing needs only the current permissions password. Otherwise the new
					// permissions password becomes the owner password and the new open password
					// the user password, e.g. "-setopenpwd a -setpermpwd b" gives user "a" and
					// owner "b".
					if (options.clearSecurity) {
						doc.resetPasswordPermissions(options.currentPermissionsPassword);
					} else {
						doc.applyPasswordPermissions(options.newPermissionsPassword, options.newOpenPassword, options.permissions, options.currentPermissionsPassword,
								1);
					}

					String outputFileName = null;
					// A name from -outputfilename is used only when exactly one file is processed;
					// with two or more files each output keeps its input file's name.
					if (options.outputFileName != null && options.filesToProcess.size() == 1) {
						outputFileName = options.outputFileName;
					} else {
						outputFileName = inputFile;
					}
					
					// resolveOutputDirectory always sets this field, so output lands either in the
					// -dir directory or in the working directory.
					if (options.outputDirectoryFile != null) {
						// strip path to input file name and place in output dir
						int sep = outputFileName.lastIndexOf(File.separator);
						// Keeps only the last path segment, e.g. "docs/in/a.pdf" with "/" as
						// separator becomes "a.pdf", which is then joined to the output directory
						// and made canonical.
						if (sep > 0)
							outputFileName = outputFileName.substring(sep + 1, outputFileName.length());
						outputFileName = new File(options.outputDirectoryFile, outputFileName).getCanonicalPath();
					}
					
					// When the input already sits in the output directory, the output path names
					// the input file itself, which exists, so without -overwrite the user is asked
					// first; a refusal skips saving that file.
					if (confirmOverwrite(new File(outputFileName), options.overwriteExisting))
						doc.saveToFile(outputFileName);
				} catch (PDFException e) {
					// -switch turns any per-file PDF error into a one-line report and exit -2,
					// checked ahead of silent mode; in silent mode the error is dropped and the
					// next file follows without a prompt.
					if (options.switchMode) {
						System.out.println("PDFException:" + e.getMessage()); //$NON-NLS-1$
						System.exit(-2);
					} else if (!options.silentMode) {
						System.out.println("Error processing " + inputFile + " ..."); //$NON-NLS-1$//$NON-NLS-2$
						System.out.println(e.getMessage());
						
						// With a single file no prompt is shown and the loop simply ends.
						if (options.filesToProcess.size() > 1) {
							System.out.println("Continue (Y/N)?"); //$NON-NLS-1$

							BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
							String s = br.readLine();
							// Anything other than "y" or "yes" in any case, including end of input
							// where readLine returns null, stops the whole run with status 0.
							if (!("y".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s))) //$NON-NLS-1$ //$NON-NLS-2$
								System.exit(0);
						}
					}
				}
			}
		} catch (Throwable t) {
			// Prints just the message unless ColorUtil.isEmpty rejects it, in which case the full
			// stack trace is printed.
			if (!ColorUtil.isEmpty(t.getMessage())) {
				System.out.println(t.getMessage());
			} else {
				t.printStackTrace();
			}

			System.exit(-1);
		}
	}
	
	/**
	 * Returns true to go ahead with saving: at once if the file does not exist or -overwrite was
	 * given, otherwise only after a "y" or "yes" answer. The prompt is shown even in silent mode.
	 */
	private static boolean confirmOverwrite(File outputFile, boolean overwriteExisting) {
		if (!outputFile.exists() || overwriteExisting)
			return true;	
		
		try {
			System.out.println("Overwrite " + outputFile.getAbsolutePath() + " (Y/N)?"); //$NON-NLS-1$ //$NON-NLS-2$
			BufferedReader br = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
			String s = br.readLine();
			
			if ("y".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s)) //$NON-NLS-1$ //$NON-NLS-2$
				return true;	
		} catch (IOException e) {
			// A read failure is reported on standard error and counts as a refusal, so the file is
			// not saved.
			System.err.println(e.getMessage());
		}
		
		return false;
	}

	/**
	 * Does not return for an empty argument list (usage, exit 0) or a first argument of exactly
	 * "-status" (status, exit 0); that match is case-sensitive, unlike the options below.
	 */
	private static CommandLineOptions parseArguments(String[] args) {
		if (args.length == 0) {
			printUsage();
			System.exit(0);
		} else if ("-status".equals(args[0])) { //$NON-NLS-1$
			printStatus(args);
		}

		CommandLineOptions opts = new CommandLineOptions();
		int i = 0;
		// Each flag consumes itself, and value flags also consume the next argument, so a value
		// flag given last throws ArrayIndexOutOfBoundsException, which run turns into exit -1.
		while (i < args.length) {
			if ("-dir".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				opts.outputDirectory = args[i + 1];
				i += 2;
			} else if ("-overwrite".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				opts.overwriteExisting = true;
				++i;
			} else if ("-switch".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				opts.switchMode = true;
				++i;
			} else if ("-security".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				// Only "clear" or "undefined" switch to removing security; "set" and any other
				// value keep the default of applying new security.
				if ("clear".equalsIgnoreCase(args[i + 1]) || "undefined".equalsIgnoreCase(args[i + 1])) //$NON-NLS-1$ //$NON-NLS-2$
					opts.clearSecurity = true;
				
				i += 2;
			} else if ("-setopenpwd".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				opts.newOpenPassword = args[i + 1];
				i += 2;
			} else if ("-setpermpwd".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				opts.newPermissionsPassword = args[i + 1];
				i += 2;
			} else if ("-curropenpwd".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				opts.currentOpenPassword = args[i + 1];
				i += 2;
			} else if ("-currpermpwd".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				opts.currentPermissionsPassword = args[i + 1];
				i += 2;
			} else if ("-ap".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				opts.permissions.setPrintAllowed(true);
				++i;
			} else if ("-aphr".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				opts.permissions.setPrintHighResAllowed(true);
				++i;
			} else if ("-am".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				opts.permissions.setChangeDocumentAllowed(true);
				++i;
			} else if ("-aa".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				opts.permissions.setAssembleDocumentAllowed(true);
				++i;
			} else if ("-aec".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				opts.permissions.setExtractTextGraphicsAllowed(true);
				++i;
			} else if ("-aeca".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				opts.permissions.setExtractTextGraphicsForAccessibilityAllowed(true);
				++i;
			} else if ("-ama".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				opts.permissions.setModifyAnnotsAllowed(true);
				++i;
			} else if ("-aff".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				opts.permissions.setFillFormFieldsAllowed(true);
				++i;
			} else if ("-all".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				opts.allPermissions = true;
				++i;
			} else if ("-silent".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				opts.silentMode = true;
				++i;
			} else if ("-key".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				opts.licenseKey = args[i + 1];
				i += 2;
			} else if ("-outputfilename".equalsIgnoreCase(args[i])) { //$NON-NLS-1$
				opts.outputFileName = args[i + 1];
				i += 2;
			} else if (args[i].startsWith("-")) { //$NON-NLS-1$
				throw new RuntimeException("Unrecognized command line option: " + args[i]); //$NON-NLS-1$
			} else { // filename; we'll process as many as we can find
				opts.inputPaths.add(args[i]);
				++i;
			}
		}

		// "-all" replaces the permissions object wholesale, so single permission flags given with
		// it have no further effect; the implication rules below still run on the result, e.g.
		// "-aphr" alone also grants printing.
		if (opts.allPermissions)
			opts.permissions = new PasswordPermissions(true);

		// impose permissions restrictions
		if (opts.permissions.isPrintHighResAllowed())
			opts.permissions.setPrintAllowed(true);

		if (opts.permissions.isExtractTextGraphicsAllowed()) // normal extraction grants accessibility extraction
			opts.permissions.setExtractTextGraphicsForAccessibilityAllowed(true);

		if (opts.permissions.isModifyAnnotsAllowed()) // allow modifying annots includes the ability to fill in form fields
			opts.permissions.setFillFormFieldsAllowed(true);

		if (opts.permissions.isChangeDocumentAllowed()) {
			// allow modifying the document includes the ability to assemble, fill in form
			// fields and modify annots
			opts.permissions.setAssembleDocumentAllowed(true);
			opts.permissions.setFillFormFieldsAllowed(true);
			opts.permissions.setModifyAnnotsAllowed(true);
		}

		if (opts.inputPaths == null)
			throw new RuntimeException("Missing input file."); //$NON-NLS-1$

		if (opts.inputPaths.isEmpty())
			throw new RuntimeException("Missing input file."); //$NON-NLS-1$

		// get list of files to process
		opts.filesToProcess = FileLister.findPDFFiles(opts.inputPaths);
		// FileLister decides which of the given paths yield PDF files; if none do, the run fails
		// with a message listing the paths given.
		if (opts.filesToProcess.isEmpty())
			throw new RuntimeException("No PDF file(s) found with " + opts.inputPaths); //$NON-NLS-1$

		return opts;
	}

	/**
	 * Printed only for an empty argument list, starting with the version string from
	 * SecureDocument.
	 */
	private static void printUsage() {
		System.out.println(SecureDocument.getVersionString());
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

	/**
	 * Defaults are off or null; filesToProcess is filled only at the end of parsing and
	 * outputDirectoryFile only by resolveOutputDirectory.
	 */
	private static class CommandLineOptions {
		private Vector<String> inputPaths = new Vector<String>();
		private Vector<String> filesToProcess;
		private String currentOpenPassword;
		private String currentPermissionsPassword;
		private boolean silentMode = false;
		private String outputDirectory;
		private File outputDirectoryFile;
		private String outputFileName;
		private boolean overwriteExisting = false;
		private boolean allPermissions = false;
		private String newOpenPassword;
		private String newPermissionsPassword;
		/**
		 * Starts with no permissions granted; the -a flags switch individual ones on.
		 */
		private PasswordPermissions permissions = new PasswordPermissions(false);
		private boolean clearSecurity = false;
		private boolean switchMode = false;
		private String licenseKey;
		
		/**
		 * Creates the -dir path with mkdirs when it is missing or is not a directory; without -dir
		 * the JVM's working directory from "user.dir" is used.
		 */
		private void resolveOutputDirectory() {
			if (outputDirectory != null) {
				File outdir = new File(outputDirectory);
				if (!outdir.exists() || !outdir.isDirectory())
					outdir.mkdirs();
				outputDirectoryFile = outdir;
			} else {
				outputDirectoryFile = new File(System.getProperty("user.dir")); //$NON-NLS-1$
			}
		}
	}
}

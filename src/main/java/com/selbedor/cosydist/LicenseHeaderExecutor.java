package com.selbedor.cosydist;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.regex.Pattern;

/**
 * Attaches license headers to Java source files.
 * 
 */
public class LicenseHeaderExecutor {
	/**
	 * Regular expression used to check whether a line is a Java comment line (or blank)
	 */
	private static final Pattern commentPattern = Pattern
			.compile("[ \t]*\\*.*|[ \t]*/\\*\\*.*|[ \t]*/\\*.*|[ \t]*\\*/[ \t]*|[ \t]*|[ \t]*//.*");

	/**
	 * System dependent line separator
	 */
	private static final String lineSeparator = System.getProperty("line.separator");

	/**
	 * Attaches license header to sourceDirectories
	 * 
	 * @param sourceDirectories
	 * @param licenseFile
	 * @param log
	 */
	public static void attachLicense(final String[] sourceDirectories, final File licenseFile, final Logger log) {
		// Defaults: report processed files only, not skipped or non-Java ones.
		attachLicense(sourceDirectories, licenseFile, log, true, false, false);
	}

	/**
	 * Attaches license header to sourceDirectories
	 * 
	 * @param sourceDirectories
	 * @param licenseFile
	 * @param log
	 * @param displayProcessed
	 * @param displaySkipped
	 * @param displayNonJava
	 */
	public static void attachLicense(final String[] sourceDirectories, final File licenseFile, final Logger log,
			final boolean displayProcessed, final boolean displaySkipped, final boolean displayNonJava) {
		if (sourceDirectories == null) {
			log.info("You have to define <sourceDirectory> tag.");
			return;
		}
		if (licenseFile == null) {
			log.info("You have to define <licenseFile> tag.");
			return;
		}
		final String license = readLicense(licenseFile, log, displayProcessed);
		if (license == null) {
			return;
		}
		// Counters: [0] non-Java files, [1] files that already had the license, [2] files the
		// license was added to.
		int stats[] = new int[3];
		File sourceDirectoryFile;
		for (int i = 0; i < sourceDirectories.length; i++) {
			sourceDirectoryFile = new File(sourceDirectories[i]);
			if (displayProcessed) {
				// The license is printed once per source directory.
				System.out.println(license);
			}
			attach(sourceDirectoryFile, license, 0, log, displayProcessed, displaySkipped, displayNonJava, stats);
		}
		// Checked means [1] plus [2]. Non-Java files and files that failed with an I/O error are
		// not reported.
		log.info(stats[1]+stats[2] + " java file" + (stats[1]+stats[2] == 1 ? "" : "s") + " checked");
		log.info("license added to " + stats[2] + " file" + (stats[2] == 1 ? "" : "s"));
	}

	/**
	 * Read license from the license file
	 * 
	 * @param licenseFile
	 * @param log
	 * @param displayProcessed
	 * @return
	 */
	private static String readLicense(final File licenseFile, final Logger log, final boolean displayProcessed) {
		String currentLicense = null;
		if (displayProcessed) {
			log.info("licenseFile = " + licenseFile);
		}
		final StringWriter sw = new StringWriter();
		String currentLine = null;
		try (BufferedReader b = new BufferedReader(new FileReader(licenseFile))) {
			int lineNumber = 0;
			while (b.ready()) {
				currentLine = b.readLine();
				lineNumber++;

				// Check if line is like JavaDoc or C comment statement
				if (currentLine == null || !commentPattern.matcher(currentLine).matches()) {
					log.severe("License is false. License must be writtren in java comment form.");
					log.severe("Line nr. " + lineNumber + " is not properly commented: " + currentLine);
					return null;
				}
				sw.write(currentLine);
				sw.write(lineSeparator);
			}
			// trim drops the trailing separator, which is why two newlines follow the license when
			// it is written.
			currentLicense = sw.toString().trim();
			// A license that opens a block comment must also close it, or it is rejected.
			if ((currentLicense.contains("/**") || currentLicense.contains("/*")) && !currentLicense.contains("*/")) {
				log.severe("License is false. License must end with \"*/\".");
				return null;
			}
			return currentLicense;
		}
		catch (FileNotFoundException e) {
			log.severe("License can not be found! " + licenseFile.getAbsolutePath());
		}
		catch (IOException e) {
			log.severe("License can not be read! " + e.getMessage());
		}
		// Only reached after an exception, and currentLicense is still null then, so callers stop.
		return currentLicense;
	}

	/**
	 * Attach license
	 * 
	 * @param folder
	 * @param license
	 * @param level
	 * @param log
	 * @param displayProcessed
	 * @param displaySkipped
	 * @param displayNonJava
	 * @param stats
	 */
	private static void attach(final File folder, final String license, final int level, final Logger log,
			final boolean displayProcessed, final boolean displaySkipped, final boolean displayNonJava,
			final int stats[]) {
		final File files[] = folder.listFiles();
		if (files == null) {
			log.severe("Source directory can not be read! " + folder.getAbsolutePath());
			return;
		}
		// Two spaces of indentation per directory level, used only in log messages.
		String space = "";
		for (int i = 0; i < level * 2; i++) {
			space += " ";
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				attach(files[i], license, level + 1, log, displayProcessed, displaySkipped, displayNonJava, stats);
			}
			else {
				// The extension test ignores case, so ".JAVA" files are processed too.
				if (!files[i].getName().toLowerCase().endsWith(".java")) {
					stats[0]++;
					continue;
				}
				writeLicensedFile(files[i], license, log, space, displayProcessed, displaySkipped, stats);
			}
		}
	}

	/**
	 * Write license to file
	 * 
	 * @param writeToFile
	 * @param license
	 * @param log
	 * @param space
	 * @param displayProcessed
	 * @param displaySkipped
	 * @param stats
	 */
	private static void writeLicensedFile(final File writeToFile, final String license, final Logger log,
			final String space, final boolean displayProcessed, final boolean displaySkipped, final int[] stats) {
		try {
			BufferedReader b = new BufferedReader(new FileReader(writeToFile));
			StringWriter currentFileStringWriter = new StringWriter();
			StringWriter currentFilesLicenseStringWriter = new StringWriter();
			String line = null;
			boolean firstComparison = true;
			while (b.ready()) {
				line = b.readLine();
				/*
				 * Leading comment lines are collected together as the file's current header.
				 */
				if (commentPattern.matcher(line).matches() && firstComparison) {
					currentFilesLicenseStringWriter.write(line);
					currentFilesLicenseStringWriter.write(lineSeparator);
					continue;
				}
				// A file made only of comment or blank lines never reaches this check, so it is
				// always rewritten.
				if (firstComparison) {
					firstComparison = false;
					/*
					 * First comparison to detect if file already contains this license.
					 */
					String currentFilesLicense = currentFilesLicenseStringWriter.toString();
					// Substring test against the rebuilt header, so a license inside a longer
					// header counts as present. Both sides are joined with lineSeparator, so the
					// file's own line endings do not matter.
					if (currentFilesLicense.contains(license)) {
						stats[1]++;
						if (displaySkipped) {
							log.info(space + writeToFile.getName() + " < license is ok");
						}
						b.close();
						return;
					}
				}
				// Lines of the leading header are never written here, so a rewrite replaces any
				// existing leading comments and blank lines with the license.
				currentFileStringWriter.write(line);
				currentFileStringWriter.write(lineSeparator);
			}
			b.close();
			String currentFile = currentFileStringWriter.toString();
			/*
			 * We have a file that needs license to be written in.
			 */
			if (currentFile != null) {
				// Overwrites the file in place: license, one blank line, then the remaining body.
				BufferedWriter bw = new BufferedWriter(new FileWriter(writeToFile));
				bw.write(license);
				bw.newLine();
				bw.newLine();
				bw.write(currentFile);
				bw.close();
				stats[2]++;
				if (displayProcessed) {
					log.info(space + writeToFile.getName() + " < license changed");
				}
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}

/*
 * This file is part of cosyDist.
 * Distributed under the cosyDist license.
 */

package com.selbedor.cosydist.test;

import com.selbedor.cosydist.LicenseHeaderExecutor;
import com.selbedor.cosydist.Logger;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * The rules of LicenseHeaderExecutor.attachLicense on files in a temporary folder.
 */
public class LicenseRulesTest extends TestCase {

	/**
	 * Text the rules must keep after any header they place or replace.
	 */
	private static final String BODY = "package p;\n\nclass A {}\n";

	private File dir;
	private File source;
	/**
	 * Messages passed to severe, kept in order so tests can check them by index.
	 */
	private final List<String> severe = new ArrayList<String>();
	private final Logger log = new Logger() {
		@Override
		public void severe(String msg) {
			severe.add(msg);
		}
	};

	@Override
	protected void setUp() throws Exception {
		dir = Files.createTempDirectory("cosydist-rules").toFile();
		source = new File(dir, "src/p/A.java");
		// The source starts with a line comment, a block comment and a blank line, all ahead of
		// BODY.
		AntTasksTest.write(source, "// old header\n/* older one */\n\n" + BODY);
	}

	private void attach(String license) throws Exception {
		File licenseFile = new File(dir, "license.txt");
		AntTasksTest.write(licenseFile, license);
		// Runs the rules on the single src folder, reporting through log.
		LicenseHeaderExecutor.attachLicense(new String[] { new File(dir, "src").getPath() }, licenseFile, log);
	}

	public void testLicenseNotInCommentFormIsRefused() throws Exception {
		attach("/*\nCopyright\n */\n");
		assertEquals("Line nr. 2 is not properly commented: Copyright", severe.get(1));
		assertEquals("// old header\n/* older one */\n\n" + BODY, AntTasksTest.read(source));
	}

	public void testUnclosedLicenseIsRefused() throws Exception {
		attach("/**\n * Copyright\n");
		assertEquals("License is false. License must end with \"*/\".", severe.get(0));
		assertEquals("// old header\n/* older one */\n\n" + BODY, AntTasksTest.read(source));
	}

	public void testMissingDirectoryIsReported() throws Exception {
		File missing = new File(dir, "missing");
		AntTasksTest.write(new File(dir, "license.txt"), "/* Copyright */\n");
		LicenseHeaderExecutor.attachLicense(new String[] { missing.getPath(), new File(dir, "src").getPath() },
				new File(dir, "license.txt"), log);
		// The unreadable folder is reported, yet the src folder after it is still processed.
		assertEquals("Source directory can not be read! " + missing.getAbsolutePath(), severe.get(0));
		assertEquals("/* Copyright */\n\n" + BODY, AntTasksTest.read(source));
	}

	public void testLeadingCommentIsReplaced() throws Exception {
		attach("/*\n * Copyright\n */\n");
		assertTrue(severe.isEmpty());
		// Both old comments are replaced by the license, with one blank line before BODY.
		assertEquals("/*\n * Copyright\n */\n\n" + BODY, AntTasksTest.read(source));
	}
}

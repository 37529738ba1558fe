/*
 * This file is part of cosyDist.
 * Distributed under the cosyDist license.
 */

package com.selbedor.cosydist.test;

import com.selbedor.cosydist.ant.AntTasksHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.jar.JarFile;

import junit.framework.TestCase;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.types.Path;

/**
 * Runs the tasks the way Ant does: src/test/resources/tasks.xml parsed into a project, its targets
 * executed in a temporary folder.
 */
public class AntTasksTest extends TestCase {

	/**
	 * Temporary folder of the current test, handed to tasks.xml as the "work" property, so every
	 * target reads and writes below it.
	 */
	private File work;

	@Override
	protected void setUp() throws Exception {
		// JUnit runs setUp before each test method, so each test gets its own new folder and sees
		// no output of an earlier test.
		work = Files.createTempDirectory("cosydist-ant").toFile();
	}

	/**
	 * Builds a new project on each call; user properties are set before tasks.xml is parsed, so
	 * its targets see them, and a null src leaves the property unset so a target that needs it
	 * fails.
	 */
	private Project project(String src) {
		Project p = new Project();
		p.init();
		p.setUserProperty("work", work.getAbsolutePath());
		p.setUserProperty("suffix", "x");
		if (src != null) {
			p.setUserProperty("src", src);
		}
		ProjectHelper.configureProject(p, new File("./src/test/resources/tasks.xml"));
		return p;
	}

	/**
	 * Creates the missing parent folders first, since tests write into nested paths such as
	 * a/p/Plain.java.
	 */
	static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
	}

	static String read(File file) throws IOException {
		// Decodes with the platform charset, the same one FileWriter in write encodes with, so a
		// written text reads back equal.
		return new String(Files.readAllBytes(file.toPath()));
	}

	public void testHeadCheck() throws IOException {
		String license = read(new File("./src/test/resources/license.txt"));
		write(new File(work, "license.txt"), license);
		File plain = new File(work, "a/p/Plain.java");
		File licensed = new File(work, "b/Licensed.java");
		write(plain, "package p;\nclass Plain {}\n");
		// This file already starts with the license, so the task must leave it unchanged rather
		// than add a second header.
		write(licensed, license + "\n// kept\nclass Licensed {}\n");

		// Two source folders are given in one property, joined by "; ".
		project(new File(work, "a") + "; " + new File(work, "b")).executeTarget("headcheck");

		// A file without a header gets the license, a newline, then its old text.
		assertEquals(license + "\npackage p;\nclass Plain {}\n", read(plain));
		assertEquals(license + "\n// kept\nclass Licensed {}\n", read(licensed));
		try {
			project(null).executeTarget("headcheck");
			fail("no src property");
		} catch (BuildException e) {
			assertEquals("<src>String</src> tag must be defined", e.getMessage());
		}
	}

	public void testJarAssambler() throws IOException {
		project(null).executeTarget("jarassambler");

		JarFile named = new JarFile(new File(work, "dist/app-x.jar"));
		assertNotNull(named.getEntry("app/Main.class"));
		assertNotNull(named.getEntry("dep/Dep.class"));
		assertNotNull(named.getEntry("app/res.txt"));
		assertNotNull(named.getEntry("app/Main.java"));
		assertEquals("app.Main", named.getManifest().getMainAttributes().getValue("Main-Class"));
		named.close();
		// The assembler's tmp folder must be gone once the jars are built.
		assertFalse(new File(work, "tmp").exists());

		JarFile prefixed = new JarFile(new File(work, "dist/lib-2.0.jar"));
		assertNotNull(prefixed.getEntry("dep/Dep.class"));
		assertNull(prefixed.getEntry("app/Main.java"));
		// The second jar takes its name and its Build-Version from "2.0", and has no sources in
		// it.
		assertEquals("2.0", prefixed.getManifest().getMainAttributes().getValue("Build-Version"));
		prefixed.close();

		// A directory in a path reference stands for the jars in it.
		Path path = AntTasksHelper.ReferenceToPath(project(null), "libdir", File.pathSeparator, "cosydist.jar");
		// Only lib/dep.jar is expected in the resolved path.
		assertEquals(new File(work, "lib/dep.jar").getPath(), path.toString());
	}

	public void testUnJar() {
		project(null).executeTarget("unjar");
		assertTrue(new File(work, "unpacked/dep/Dep.class").isFile());
	}

	public void testDistributionMaker() {
		// No assertion here: the test passes whenever the target finishes without throwing.
		project(null).executeTarget("distributionmaker");
	}
}

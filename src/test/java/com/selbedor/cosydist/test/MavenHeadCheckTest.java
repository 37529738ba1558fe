/*
 * This file is part of cosyDist.
 * Distributed under the cosyDist license.
 */

package com.selbedor.cosydist.test;

import com.selbedor.cosydist.maven.HeadCheck;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * The goal with its fields set by name, as Maven sets them from the POM's configuration.
 */
public class MavenHeadCheckTest extends TestCase {

	private static void set(HeadCheck goal, String field, Object value) throws Exception {
		java.lang.reflect.Field f = HeadCheck.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(goal, value);
	}

	public void testHeadCheck() throws Exception {
		File license = new File("./src/test/resources/license.txt");
		File dir = Files.createTempDirectory("cosydist-maven").toFile();
		File source = new File(dir, "A.java");
		AntTasksTest.write(source, "class A {}\n");

		HeadCheck unset = new HeadCheck();
		set(unset, "licenseFile", license);
		unset.execute();
		assertEquals("class A {}\n", AntTasksTest.read(source));

		HeadCheck goal = new HeadCheck();
		set(goal, "sourceDirectory", dir.getPath());
		set(goal, "licenseFile", license);
		goal.execute();
		assertEquals(AntTasksTest.read(license) + "\nclass A {}\n", AntTasksTest.read(source));
	}
}

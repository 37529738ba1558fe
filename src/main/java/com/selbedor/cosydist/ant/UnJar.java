package com.selbedor.cosydist.ant;

import org.apache.tools.ant.taskdefs.Expand;

/**
 * Extracts files from a "zip" type file, JAR.
 */
public class UnJar extends Expand {

	public UnJar() {
		super();
		// Gives the task the name unjar that labels its log output.
		setTaskName("unjar");
	}
}

/*
 * Maven goal named headcheck that forwards its configured source directories, license file and
 * three reporting flags to LicenseHeaderExecutor.attachLicense, after checking that both the
 * directory string and the license file are set.
 */
package com.selbedor.cosydist.maven;

import com.selbedor.cosydist.LicenseHeaderExecutor;
import com.selbedor.cosydist.Logger;

import java.io.File;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

@Mojo(name = "headcheck")
public class HeadCheck extends AbstractMojo{
	
	@Parameter
	private String sourceDirectory = null;
	@Parameter
	private File licenseFile = null;
	@Parameter
	private boolean showChangedFiles = true;
	@Parameter
	private boolean showSkippedFiles = false;
	@Parameter
	private boolean showNonJavaFiles = false;
	
	
	public void execute() throws MojoExecutionException {
		// A missing or empty directory string, like a missing license file below, ends the goal
		// with an info message instead of a MojoExecutionException, so an unconfigured build does
		// not fail.
		if(sourceDirectory == null || sourceDirectory.equals("")){
			getLog().info("Nothing to do - no source directory defined.");
			return;
		}
		
		if(licenseFile == null){
			getLog().info("Nothing to do - no license file defined.");
			return;
		}
		
		// Directories are split on runs of spaces, so a directory path that itself contains a space
		// is broken into separate entries.
		LicenseHeaderExecutor.attachLicense(sourceDirectory.trim().split(" +"), licenseFile, new Logger(), showChangedFiles, showSkippedFiles, showNonJavaFiles);
		
	}

}

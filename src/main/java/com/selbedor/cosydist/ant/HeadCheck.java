package com.selbedor.cosydist.ant;

import com.selbedor.cosydist.LicenseHeaderExecutor;
import com.selbedor.cosydist.Logger;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task for creating license headers.
 *
 */
public class HeadCheck extends Task {

	private File licenseFile = null;
	private boolean debug = false;
	
	public HeadCheck() {
		super ();
	}

	public void execute () throws BuildException {
		// Sources come from the project property src, not from a task attribute, so the task fails
		// unless that property is defined.
		String srcString = getProject().getProperty("src");
		
		if(srcString==null)
			throw new BuildException("<src>String</src> tag must be defined");
		
		// Semicolons and spaces both separate entries; "a;b c" gives ["a", "b", "c"], and "a ; b"
		// collapses to ["a", "b"].
		String[] src = srcString.replaceAll(";", " ").replaceAll(" +", " ").trim().split(" ");
    	
		LicenseHeaderExecutor.attachLicense(src, licenseFile, new Logger(), true, debug, debug);
	}
	
    public void setLicenseFile(String value) {
    	if(value==null || value.equals("")) {
            return;
    	}
    	licenseFile = new File(value);
    }
	
    public void setDebug(boolean debugEnabled) {
    	debug = debugEnabled;
    }

}

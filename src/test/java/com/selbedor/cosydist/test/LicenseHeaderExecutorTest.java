/*
 * This file is part of cosyDist.
 * Distributed under the cosyDist license.
 */

package com.selbedor.cosydist.test;

import com.selbedor.cosydist.LicenseHeaderExecutor;
import com.selbedor.cosydist.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import junit.framework.TestCase;

/**
 * Tests LicenseHeaderExecutor on copies of sample sources from src/test/resources, placed in this
 * test's package under src/test/java. All paths are relative to the working directory, so the test
 * must run from the project root.
 */
public class LicenseHeaderExecutorTest extends TestCase{
	
	
	public static File RIGHT_HEADER = new File("./src/test/resources/test/pack/ClassRightHeader.java");
	public static File WRONG_HEADER = new File("./src/test/resources/test/pack/ClassWrongHeader.java");
	public static File NO_HEADER = new File("./src/test/resources/test/pack/ClassNoHeader.java");
	public static File EMPTY_FILE = new File("./src/test/resources/test/pack/ClassEmptyFile.java");
	public static File INTERFACE_WRONG_HEADER = new File("./src/test/resources/test/pack/InterfaceWrongHeader.java");
	public static File ENUM_WRONG_HEADER = new File("./src/test/resources/test/pack/EnumWrongHeader.java");
	
	/**
	 * Each copy lies inside the src/test/java tree passed to attachLicense, whereas its sample
	 * stays outside it.
	 */
	public static File RIGHT_HEADER_COPY = new File("./src/test/java/com/selbedor/cosydist/test/ClassRightHeader.java");
	public static File WRONG_HEADER_COPY = new File("./src/test/java/com/selbedor/cosydist/test/ClassWrongHeader.java");
	public static File NO_HEADER_COPY = new File("./src/test/java/com/selbedor/cosydist/test/ClassNoHeader.java");
	public static File EMPTY_FILE_COPY = new File("./src/test/java/com/selbedor/cosydist/test/ClassEmptyFile.java");
	public static File INTERFACE_WRONG_HEADER_COPY = new File("./src/test/java/com/selbedor/cosydist/test/InterfaceWrongHeader.java");
	public static File ENUM_WRONG_HEADER_COPY = new File("./src/test/java/com/selbedor/cosydist/test/EnumWrongHeader.java");
	
	
	
	public static File LICENSE = new File("./src/test/resources/license.txt");
	
	public LicenseHeaderExecutorTest() {
		super();
	}
	
	@Override
	protected void setUp() throws Exception {
	    
		// setUp makes fresh copies before each test and tearDown deletes them, so every run starts
		// from the unchanged samples.
		copy(RIGHT_HEADER, RIGHT_HEADER_COPY);
		copy(WRONG_HEADER, WRONG_HEADER_COPY);
		copy(NO_HEADER, NO_HEADER_COPY);
		copy(EMPTY_FILE, EMPTY_FILE_COPY);
		copy(INTERFACE_WRONG_HEADER, INTERFACE_WRONG_HEADER_COPY);
		copy(ENUM_WRONG_HEADER, ENUM_WRONG_HEADER_COPY);
	}
	
	@Override
	protected void tearDown() throws Exception {
		RIGHT_HEADER_COPY.delete();
		WRONG_HEADER_COPY.delete();
		NO_HEADER_COPY.delete();
		EMPTY_FILE_COPY.delete();
		INTERFACE_WRONG_HEADER_COPY.delete();
		ENUM_WRONG_HEADER_COPY.delete();
	}
	
	/**
	 * The three flags show changed and skipped files and hide non-Java files, in the same order
	 * HeadCheck passes showChangedFiles, showSkippedFiles and showNonJavaFiles.
	 */
	public void testAttachLicense(){
		try {
			LicenseHeaderExecutor.attachLicense(
					new String[]{
							"src/test/java"
					}, LICENSE, new Logger(), true, true, false
			);
			compare();
			// The original sample lies outside the scanned tree, so it must not start with the
			// full license, which shows that attachLicense left it alone.
			assertFalse(compareFileAndLicense(EMPTY_FILE, LICENSE));
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including one thrown by compare for a wrong copy, becomes a test
			// failure carrying its message.
			fail(e.getMessage());
		}
	}
	
	/**
	 * Every copy, whatever header it started with, must now begin with the exact license bytes.
	 * The first copy that does not raises an exception naming its sample, and the rest go
	 * unchecked.
	 */
	public void compare() throws IOException, Exception{
		if (!compareFileAndLicense(RIGHT_HEADER_COPY, LICENSE))
			throw new Exception("Wrong output at ClassRightHeader.java");

        
		if (!compareFileAndLicense(WRONG_HEADER_COPY, LICENSE))
			throw new Exception("Wrong output at ClassWrongHeader.java");

		if (!compareFileAndLicense(NO_HEADER_COPY, LICENSE))
			throw new Exception("Wrong output at ClassNoHeader.java");
		
		if (!compareFileAndLicense(EMPTY_FILE_COPY, LICENSE))
			throw new Exception("Wrong output at ClassEmptyFile.java");
		
		if (!compareFileAndLicense(INTERFACE_WRONG_HEADER_COPY, LICENSE))
			throw new Exception("Wrong output at InterfaceWrongHeader.java");
		
		if (!compareFileAndLicense(ENUM_WRONG_HEADER_COPY, LICENSE))
			throw new Exception("Wrong output at EnumWrongHeader.java");
		
		java.util.logging.Logger.getAnonymousLogger().info("Files have correct license.");
	}
	
	private void copy(final File from, final File to) throws IOException{
		
		BufferedInputStream input = new BufferedInputStream(new FileInputStream(from));
		BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(to));
		// Copies byte by byte while available() reports data. An empty source still yields an
		// empty target, since the FileOutputStream creates the file.
		while(input.available() > 0){
			output.write(input.read());
		}
		input.close();
		output.close();
	}
	
	/**
	 * Compares file and license byte by byte from the start, until either of them runs out. A file
	 * that runs out first does not hold the whole license.
	 */
	public boolean compareFileAndLicense(File file, File license) throws IOException{
		BufferedInputStream fileIn = new BufferedInputStream(new FileInputStream(file));
		BufferedInputStream licenseIn = new BufferedInputStream(new FileInputStream(license));
		int fileByte = -1;
		int licenseByte = -1;
		int position = 0;
		
		while(	fileIn.available() > 0 &&
				licenseIn.available() > 0
				){
			
			fileByte = fileIn.read();
			licenseByte = licenseIn.read();
			position ++;
			
			// position is 1-based, so a mismatch on the very first byte reports position 1.
			if (fileByte != licenseByte){
				System.out.println("different output at "+position+": "
				+(char)fileByte+" != "+(char)licenseByte);
				
				fileIn.close();
				licenseIn.close();
				return false;
			}
		}
		// Extra file bytes after the license are allowed. Example: a 300-byte file whose first 80
		// bytes match an 80-byte license returns true, while an empty file returns false for any
		// non-empty license.
		boolean complete = licenseIn.available() == 0;
		
		fileIn.close();
		licenseIn.close();
		return complete;
	}
}

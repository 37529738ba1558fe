package com.selbedor.cosydist;

/**
 * Logger that prints using System.err and System.out
 */
public class Logger  {


	/**
	 * Prints given message with severe severity
	 * 
	 * @param msg
	 */
	public void severe(final String msg) {
		// Severe messages go to standard error; info goes to standard output.
		System.err.println("[LicenseHeader] " + msg);
	}

	
	/**
	 * Prints given message with info severity
	 * 
	 * @param msg
	 */
	public void info(final String msg) {
		System.out.println("[LicenseHeader] " + msg);
	}
}

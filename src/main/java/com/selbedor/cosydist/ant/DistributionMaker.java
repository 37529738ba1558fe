/*
 * Ant task whose execute only calls Task.execute, adding no behavior of its own.
 */
package com.selbedor.cosydist.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class DistributionMaker extends Task {

	/**
	 * @see org.apache.tools.ant.Task#execute()
	 */
	@Override
	public void execute() throws BuildException {
		super.execute();
	}
}

/*
 * This file is part of cosyDist.
 * Distributed under the cosyDist license.
 */

package com.selbedor.cosydist.test;

import com.selbedor.cosydist.tools.LicenseCommenter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

/**
 * Drives the window of LicenseCommenter.main() on the display the README's test command gives.
 */
public class LicenseCommenterTest extends TestCase {

	/**
	 * Polls every showing window up to 200 times, 50 ms apart (about 10 s), because the program
	 * opens its windows on another thread; a null title accepts any window, otherwise only a
	 * JFrame with that exact title; throws AssertionError when nothing turns up.
	 */
	private static <T extends Component> T find(Class<T> type, String title) throws InterruptedException {
		for (int tries = 0; tries < 200; tries++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && (title == null || w instanceof JFrame && title.equals(((JFrame) w).getTitle()))) {
					T found = find(type, w);
					if (found != null) {
						return found;
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/**
	 * Depth-first search of the children of c, returning the first match in component order, or
	 * null; c itself is not checked.
	 */
	private static <T extends Component> T find(Class<T> type, Container c) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find(type, (Container) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public void testCommentsTheChosenFile() throws Exception {
		File dir = Files.createTempDirectory("cosydist-commenter").toFile();
		final File input = new File(dir, "license.txt");
		File output = new File(dir, "license.java.txt");
		AntTasksTest.write(input, "Line one of the license,\nline two.\n");

		// main runs on its own thread so the test thread stays free to find and answer the file
		// chooser it shows.
		Thread program = new Thread(() -> LicenseCommenter.main(new String[0]));
		program.start();
		// The cast selects the title overload; a bare null would match both find methods.
		final JFileChooser chooser = find(JFileChooser.class, (String) null);
		// Swing components are changed on the event dispatch thread.
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(input);
			chooser.approveSelection();
		});
		// Waits at most 10 s for main to return after the chooser is approved.
		program.join(10000);

		JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(find(JTextField.class, "Novo ime datoteke"));
		final JTextField path = find(JTextField.class, frame);
		final JButton ok = find(JButton.class, frame);
		assertEquals("Ok", ok.getText());
		// Clicking Ok with the field as the program filled it must leave the window open and write
		// nothing, so the folder still holds only the input file.
		SwingUtilities.invokeAndWait(() -> ok.doClick());
		assertTrue(frame.isDisplayable());
		assertEquals(1, dir.list().length);

		// Cancelling the second chooser leaves the window open.
		final JButton choose = (JButton) ok.getParent().getComponent(1);
		// invokeLater is used because the click opens a modal chooser and does not return until it
		// closes; invokeAndWait would block this thread before it could cancel.
		SwingUtilities.invokeLater(() -> choose.doClick());
		final JFileChooser second = find(JFileChooser.class, (String) null);
		SwingUtilities.invokeAndWait(() -> second.cancelSelection());
		// An empty task on the event thread lets the events queued by the cancel finish before the
		// checks.
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(second.isShowing());
		assertTrue(frame.isDisplayable());

		SwingUtilities.invokeAndWait(() -> {
			path.setText(output.getPath());
			ok.doClick();
		});
		assertFalse(frame.isDisplayable());
		assertEquals("/**\n *Line one of the license,\n *line two.\n */", AntTasksTest.read(output));
	}
}

/*
 * Runs as a daemon thread that its constructor starts, so it must be created before the call that
 * opens the first dialog. For each answer in order, it polls for a showing JDialog while the test
 * thread sits in a modal loop. It then records the title, answers on the event thread and waits
 * until the dialog is gone. The test thread then calls await, which joins and turns a stuck dialog
 * or a caught error into a failed assertion.
 */
package com.obrotec.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: answers the next dialogs that the test opens, one after the other. A JOptionPane
 * gets the given value; a JFileChooser approves the given File, or is cancelled on null. What
 * each dialog showed is kept for the test to check.
 */
class DialogAnswer extends Thread {
	private final Object[] answers;
	/**
	 * Captured at construction, so the creating thread is the one whose stack inModalLoop
	 * inspects.
	 */
	private final Thread test = Thread.currentThread();
	private Throwable failure;
	final List<String> titles = new ArrayList<String>();
	final List<Object> messages = new ArrayList<Object>();
	/**
	 * Volatile because the test reads these after its dialog call returns, while this thread may
	 * still be waiting for later dialogs.
	 */
	volatile JFileChooser chooser;
	volatile File startFolder;

	DialogAnswer(Object... answers) {
		this.answers = answers;
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		try {
			for (final Object answer : answers) {
				final JDialog d = showingDialog();
				titles.add(d.getTitle());
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						answer(d, answer);
					}
				});
				// Without this wait, the next pass could pick up the same dialog again before it
				// closes.
				while (d.isShowing()) {
					sleep(20);
				}
			}
		} catch (Throwable t) {
			failure = t;
		}
	}

	/** Waits until every answer is given; fails when a dialog never came. */
	void await() throws InterruptedException {
		join(20000);
		assertFalse("dialog not answered", isAlive());
		assertNull(failure);
	}

	private void answer(JDialog d, Object answer) {
		JOptionPane pane = find(d, JOptionPane.class);
		if (pane != null) {
			messages.add(pane.getMessage());
			pane.setValue(answer);
			return;
		}
		// A dialog with no JOptionPane is taken to hold a JFileChooser; a null answer cancels it.
		chooser = find(d, JFileChooser.class);
		startFolder = chooser.getCurrentDirectory();
		if (answer == null) {
			chooser.cancelSelection();
		} else {
			chooser.setSelectedFile((File) answer);
			chooser.approveSelection();
		}
	}

	/**
	 * Waits for a showing dialog whose caller has entered its modal loop: a dialog hidden before
	 * that would leave the caller waiting for ever.
	 */
	private JDialog showingDialog() throws InterruptedException {
		while (true) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && inModalLoop()) {
					return (JDialog) w;
				}
			}
			sleep(20);
		}
	}

	private boolean inModalLoop() {
		for (StackTraceElement e : test.getStackTrace()) {
			if (e.getClassName().equals("java.awt.WaitDispatchSupport")) {
				return true;
			}
		}
		return false;
	}

	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

/*
 * Checks a first run with no lean folder under user.home: reading the config opens one dialog,
 * gives no item ids and leaves the config file written under user.home/lean.
 */
package com.obrotec.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Runs in a JVM of its own against the packaged jar, with user.home at a folder of its own.
 */
public class ConfigFirstRunIT {
	@Test
	public void firstRunCopiesAndParsesTheBundledDefaultFromTheJar() throws Exception {
		// Proves Tools was loaded from a jar, so the default has to come from inside the packaged
		// archive.
		assertTrue(Tools.class.getResource("Tools.class").toString().startsWith("jar:"));
		File lean = new File(System.getProperty("user.home"), "lean");
		Tools.delete(lean);

		// Created before the read, which waits on a modal dialog opened from the test thread.
		DialogAnswer answer = new DialogAnswer(JOptionPane.OK_OPTION);
		assertEquals(0, Tools.readMultiConfig("item", "id").length);
		answer.await();

		assertEquals("Lean-Preislistentool", answer.titles.get(0));
		assertTrue(new File(lean, "leanpriceConfig.xml").isFile());
	}
}

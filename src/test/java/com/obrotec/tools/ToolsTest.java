/*
 * Exercises the static helpers of Tools against real Swing dialogs, the preference store, the user
 * config file and temporary folders. Tests that open dialogs first create a DialogAnswer with one
 * answer per expected dialog. They then call Tools and await the helper before checking the
 * recorded titles and messages.
 */
package com.obrotec.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates missing parent folders first, so a test can write a file deep in a fresh tree in one
	 * call.
	 */
	static File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void mainAsksAndShowsWhetherCancelWasChosen() throws Exception {
		// Answers are used in dialog order: the first dialog, titled "moin", is cancelled, and the
		// second, titled "Information", then shows Boolean.TRUE as its message.
		DialogAnswer answer = new DialogAnswer(JOptionPane.CANCEL_OPTION, JOptionPane.OK_OPTION);
		Tools.main(new String[0]);
		answer.await();
		assertEquals(Arrays.asList("moin", "Information"), answer.titles);
		assertEquals(Arrays.asList("hallo", Boolean.TRUE), answer.messages);
	}

	@Test
	public void preferencesKeepAValueAndGiveNullForANewKey() {
		Tools.setPreference("farbe", "blau");
		assertEquals("blau", Tools.getPreference("farbe"));
		assertNull(Tools.getPreference("nie-gespeichert"));
	}

	@Test
	public void componentIsCenteredByPreferredSizeAndItsBoundsSaved() {
		JPanel c = new JPanel();
		c.setPreferredSize(new Dimension(200, 100));
		Tools.centerComponent(c);
		Dimension screen = c.getToolkit().getScreenSize();
		// Centering uses the preferred size: on a 1920x1080 screen a 200x100 panel lands at (960 -
		// 100, 540 - 50) = (860, 490).
		assertEquals(new Point(screen.width / 2 - 100, screen.height / 2 - 50), c.getLocation());

		c.setBounds(10, 20, 300, 40);
		Tools.savePositionAndSize(c);
		// The saved bounds come back as strings under the keys x, y, width and height.
		assertEquals("10", Tools.getPreference("x"));
		assertEquals("20", Tools.getPreference("y"));
		assertEquals("300", Tools.getPreference("width"));
		assertEquals("40", Tools.getPreference("height"));
	}

	@Test
	public void myJoinPutsTheSeparatorBetween() {
		assertEquals("a, b, c", Tools.myJoin(new String[] {"a", "b", "c"}, ", "));
	}

	@Test
	public void winStyleMissingIsPrintedAndTheLookStays() {
		LookAndFeel before = UIManager.getLookAndFeel();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		System.setErr(new PrintStream(err));
		try {
			Tools.applyWinStyle(new JPanel());
		} finally {
			System.setErr(old);
		}
		assertSame(before, UIManager.getLookAndFeel());
		assertTrue(err.toString().contains("WindowsLookAndFeel"));
	}

	@Test
	public void configIsReadFromTheUserFileAndChangedInMemory() throws Exception {
		// Whitespace around the name is trimmed, and item ids are gathered at any depth in
		// document order, so the nested b follows a.
		write(new File(System.getProperty("user.home"), "lean/leanpriceConfig.xml"),
				"<config><name>  Preisliste \n</name><item id=\"a\"/><group><item id=\"b\"/></group></config>");

		assertEquals("Preisliste", Tools.readSingleConfig("name"));
		assertArrayEquals(new String[] {"a", "b"}, Tools.readMultiConfig("item", "id"));
		// writeConfig changes what a later readSingleConfig returns.
		Tools.writeConfig("name", "Neu");
		assertEquals("Neu", Tools.readSingleConfig("name"));
	}

	@Test
	public void datesAreFormattedAndAnUnparsableOneFallsBackToToday() {
		assertEquals(LocalDate.now().toString(), Tools.getDate());
		// A text such as "Jan 2, 2020" is parsed and given back as Date.toString of that day;
		// unparsable text gives the same value as getDate.
		assertEquals(new GregorianCalendar(2020, Calendar.JANUARY, 2).getTime().toString(),
				Tools.convDate("Jan 2, 2020"));
		assertEquals(Tools.getDate(), Tools.convDate("kein Datum"));
	}

	@Test
	public void openChooserFiltersWpxSavesTheChoiceAndGivesNullOnCancel() throws Exception {
		File folder = tmp.newFolder("projekte");
		File project = write(new File(folder, "haus.wpx"), "");
		// The first file chooser approves haus.wpx; the second one is cancelled.
		DialogAnswer answer = new DialogAnswer(project, null);

		assertEquals(project, Tools.getSingleFile(null, folder.getPath()));
		assertEquals(folder.getCanonicalFile(), answer.startFolder.getCanonicalFile());
		FileFilter filter = answer.chooser.getFileFilter();
		assertTrue(filter.accept(project));
		// Folders pass the filter, so the user can still move through the tree.
		assertTrue(filter.accept(folder));
		assertFalse(filter.accept(new File(folder, "haus.txt")));
		// The approved file's absolute path is stored under LOAD_DIR.
		assertEquals(project.getAbsolutePath(), Tools.getPreference(Tools.LOAD_DIR));

		// Without a folder, the chooser starts in the folder of the path stored under LOAD_DIR, as
		// the check after await shows; cancelling gives null.
		assertNull(Tools.getSingleFile(null));
		answer.await();
		assertEquals(folder.getCanonicalFile(), answer.startFolder.getCanonicalFile());
	}

	@Test
	public void saveChooserTakesItsFilterFromTheDescriptionAndGivesNullOnCancel() throws Exception {
		File folder = tmp.newFolder("ablage");
		File target = new File(folder, "liste.txt");
		DialogAnswer answer = new DialogAnswer(target, null);

		assertEquals(target, Tools.saveSingleFile(null, folder.getPath(), "Textdatei (*.txt)"));
		FileFilter filter = answer.chooser.getFileFilter();
		assertTrue(filter.accept(target));
		assertFalse(filter.accept(new File(folder, "liste.wpx")));

		// Without a description, the save filter accepts .wpx and rejects .txt.
		assertNull(Tools.saveSingleFile(null));
		answer.await();
		filter = answer.chooser.getFileFilter();
		assertTrue(filter.accept(new File(folder, "liste.wpx")));
		assertFalse(filter.accept(target));
	}

	@Test
	public void copyDirectoryCopiesTheTreeAndKeepsAPlainFileInTheWayAsBck() throws Exception {
		File source = tmp.newFolder("quelle");
		write(new File(source, "unter/a.txt"), "inhalt");
		// A plain file sits where the target folder should go; copyDirectory keeps its content as
		// ziel.bck before copying.
		File dest = write(new File(tmp.getRoot(), "ziel"), "alt");

		Tools.copyDirectory(source, dest);
		assertEquals("inhalt", read(new File(dest, "unter/a.txt")));
		assertEquals("alt", read(new File(tmp.getRoot(), "ziel.bck")));
	}

	@Test
	public void deleteRemovesAWholeTree() throws Exception {
		File dir = tmp.newFolder("weg");
		write(new File(dir, "a/b/c.txt"), "x");
		assertTrue(Tools.delete(dir));
		assertFalse(dir.exists());
	}

	@Test
	public void dialogsShowTheirTitlesAndAskboxGivesTheCode() throws Exception {
		DialogAnswer answer = new DialogAnswer(JOptionPane.OK_OPTION, JOptionPane.OK_OPTION,
				JOptionPane.OK_OPTION, JOptionPane.NO_OPTION);
		Tools.msgbox("info", "Titel");
		Tools.errbox("fehler");
		Tools.errbox("fehler", "Achtung");
		// askbox turns the NO_OPTION answer into Tools.OPTION_NO; errbox without a title uses
		// "Fehler" and askbox uses "Frage".
		assertEquals(Tools.OPTION_NO, Tools.askbox("weiter?"));
		answer.await();
		assertEquals(Arrays.asList("Titel", "Fehler", "Achtung", "Frage"), answer.titles);
		assertEquals(Arrays.asList("info", "fehler", "fehler", "weiter?"), answer.messages);
	}

	@Test
	public void searchIgnoresCaseGoesDepthFirstAndGivesNullForAMissingFolder() throws Exception {
		File dir = tmp.newFolder("suche");
		File match = new File(dir, "Ziel");
		File nested = write(new File(match, "unter/ZIEL"), "");
		write(new File(match, "anders.txt"), "");

		// Names match case-insensitively, and a matching folder comes before matches inside it, so
		// Ziel precedes Ziel/unter/ZIEL; searchFile gives that first match for a URI, a File or a
		// path.
		assertEquals(Arrays.asList(match, nested), Tools.searchFiles(dir, "ziel"));
		assertEquals(match, Tools.searchFile(dir.toURI(), "ziel"));
		assertEquals(match, Tools.searchFile(dir, "ziel"));
		assertEquals(match, Tools.searchFile(dir.getPath(), "ziel"));

		File missing = new File(dir, "fehlt");
		// A folder that doesn't exist gives null rather than an error.
		assertNull(Tools.searchFile(missing.toURI(), "ziel"));
		assertNull(Tools.searchFile(missing.getPath(), "ziel"));
	}
}

/*
 * Round-trips a folder tree through ZipTool and checks how unzip picks its target and handles
 * entries that point outside it. It also checks the false results for missing input, a cut archive
 * and a blocked output path.
 */
package com.obrotec.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.obrotec.tools.ToolsTest.read;
import static com.obrotec.tools.ToolsTest.write;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipToolTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void zipPacksATreeThatUnzipGivesBack() throws Exception {
		File dir = new File(tmp.getRoot(), "b");
		write(new File(dir, "top.txt"), "oben");
		write(new File(dir, "sub/deep/nested.txt"), "tief");
		// An empty folder is included, so the archive must keep folder entries, not only files.
		new File(dir, "empty").mkdirs();

		assertTrue(ZipTool.getInstance().zip(dir.getPath()));
		// The source is deleted, so everything checked afterwards comes from the archive.
		assertTrue(Tools.delete(dir));
		// With one argument, b.zip unpacks into a folder named b beside it.
		assertTrue(ZipTool.getInstance().unzip(new File(tmp.getRoot(), "b.zip").getPath()));

		assertEquals("oben", read(new File(dir, "top.txt")));
		assertEquals("tief", read(new File(dir, "sub/deep/nested.txt")));
		assertTrue(new File(dir, "empty").isDirectory());
		String[] names = dir.list();
		java.util.Arrays.sort(names);
		// Exactly these three names: nothing extra may appear at the top.
		assertArrayEquals(new String[] {"empty", "sub", "top.txt"}, names);
	}

	@Test
	public void unzipUnpacksBesideTheFileOrIntoAGivenFolderAndSkipsEntriesOutside() throws Exception {
		File zip = new File(tmp.getRoot(), "archiv.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		zos.putNextEntry(new ZipEntry("leer/"));
		zos.putNextEntry(new ZipEntry("unter/datei.txt"));
		zos.write("inhalt".getBytes("UTF-8"));
		// This entry would resolve to a file beside the target folder; unzip leaves it out and
		// still returns true.
		zos.putNextEntry(new ZipEntry("../draussen.txt"));
		zos.write("boese".getBytes("UTF-8"));
		zos.close();

		assertTrue(ZipTool.getInstance().unzip(zip.getPath()));
		File dir = new File(tmp.getRoot(), "archiv");
		assertEquals("inhalt", read(new File(dir, "unter/datei.txt")));
		assertTrue(new File(dir, "leer").isDirectory());
		assertFalse(new File(tmp.getRoot(), "draussen.txt").exists());

		File other = new File(tmp.getRoot(), "anderswo");
		// With a second argument, the entries go under that folder instead, which is created if
		// missing.
		assertTrue(ZipTool.getInstance().unzip(zip.getPath(), other.getPath()));
		assertEquals("inhalt", read(new File(other, "unter/datei.txt")));
	}

	@Test
	public void missingFileOrFolderGivesFalse() {
		assertFalse(ZipTool.getInstance().unzip(new File(tmp.getRoot(), "fehlt.zip").getPath()));
		File dir = new File(tmp.getRoot(), "fehlt");
		assertFalse(ZipTool.getInstance().zip(dir.getPath()));
		// A failed zip of a missing folder leaves no archive behind.
		assertFalse(new File(tmp.getRoot(), "fehlt.zip").exists());
	}

	@Test
	public void brokenArchiveOrUnwritableZipGivesFalse() throws Exception {
		File zip = new File(tmp.getRoot(), "kaputt.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		zos.putNextEntry(new ZipEntry("a.txt"));
		zos.write(new byte[10000]);
		zos.close();
		RandomAccessFile cut = new RandomAccessFile(zip, "rw");
		// Cutting the file to 40 bytes leaves an archive unzip can't read, which gives false.
		cut.setLength(40);
		cut.close();
		assertFalse(ZipTool.getInstance().unzip(zip.getPath()));

		File dir = tmp.newFolder("da");
		// A folder already named da.zip sits where the archive would be written, so zip gives
		// false.
		tmp.newFolder("da.zip");
		assertFalse(ZipTool.getInstance().zip(dir.getPath()));
	}
}

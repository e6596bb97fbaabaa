package com.obrotec.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipToolTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void zipPacksATreeThatUnzipGivesBack() throws Exception {
		File dir = new File(tmp.getRoot(), "b");
		write(new File(dir, "top.txt"), "oben");
		write(new File(dir, "sub/deep/nested.txt"), "tief");
		new File(dir, "empty").mkdirs();

		assertTrue(ZipTool.getInstance().zip(dir.getPath()));
		assertTrue(Tools.delete(dir));
		assertTrue(ZipTool.getInstance().unzip(new File(tmp.getRoot(), "b.zip").getPath()));

		assertEquals("oben", read(new File(dir, "top.txt")));
		assertEquals("tief", read(new File(dir, "sub/deep/nested.txt")));
		assertTrue(new File(dir, "empty").isDirectory());
		String[] names = dir.list();
		java.util.Arrays.sort(names);
		assertArrayEquals(new String[] {"empty", "sub", "top.txt"}, names);
	}

	@Test
	public void zipOfAMissingFolderGivesFalseAndNoArchive() {
		File dir = new File(tmp.getRoot(), "fehlt");
		assertFalse(ZipTool.getInstance().zip(dir.getPath()));
		assertFalse(new File(tmp.getRoot(), "fehlt.zip").exists());
	}
}

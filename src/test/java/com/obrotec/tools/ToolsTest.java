package com.obrotec.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ToolsTest {
	private static File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void configIsReadFromTheUserFileAndChangedInMemory() throws Exception {
		write(new File(System.getProperty("user.home"), "lean/leanpriceConfig.xml"),
				"<config><name>  Preisliste \n</name><item id=\"a\"/><group><item id=\"b\"/></group></config>");

		assertEquals("Preisliste", Tools.readSingleConfig("name"));
		assertArrayEquals(new String[] {"a", "b"}, Tools.readMultiConfig("item", "id"));
		Tools.writeConfig("name", "Neu");
		assertEquals("Neu", Tools.readSingleConfig("name"));
	}
}

package org.ralrelia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ralrelia.exceptions.InvalidMagicFileHeaderException;
import org.ralrelia.exceptions.InvalidMagicFileSectionHeaderException;
import org.ralrelia.model.Magic;
import org.ralrelia.model.MagicSection;

public class MagicParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A rule line: the part before '=', the value with its 2-byte length, then the rest. */
	static String rule(String before, String value, String after) {
		return before + "=" + (char) (value.length() >> 8) + (char) value.length() + value + after + "\n";
	}

	File file(String content) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), content.getBytes("ISO-8859-1"));
		return file;
	}

	@Test
	public void namesAFileFromTheCallersMagic() throws Exception {
		Matcher<Magic> matcher = MatcherFactory.getMagicMatcher(file(MagicParser.MAGIC_FILE_HEADER
				+ "[60:application/x-child]\n" + rule(">0", "PK", "") + rule("1>4", "ok", "")
				+ "[50:application/x-pk]\n" + rule(">0", "PK", "")));

		try (RandomAccessFile both = new RandomAccessFile(file("PK..ok"), "r");
				RandomAccessFile parentOnly = new RandomAccessFile(file("PK..no"), "r")) {
			List<Magic> magics = matcher.match(both, 100, 0, true);
			assertEquals(2, magics.size());
			assertEquals("application/x-child", magics.get(0).getType());
			assertEquals(60, (int) magics.get(0).getPriority());
			assertEquals("application/x-pk", magics.get(1).getType());

			magics = matcher.match(parentOnly, 100, 0, true);
			assertEquals(1, magics.size());
			assertEquals("application/x-pk", magics.get(0).getType());
		}
	}

	@Test(timeout = 10000)
	public void parsesSectionsLinesNestingMasksAndSkipsBadLines() throws Exception {
		TreeMap<Integer, List<Magic>> magics = new MagicParser().parse(file(MagicParser.MAGIC_FILE_HEADER
				+ "[80:text/x-a]\n" + rule(">0", "A\n", "")
				+ "[50:text/x-b]\n" + rule(">2", "BM", "") + rule("1>10", "x", "~1+4")
				+ ">6\n" + rule(">0", "\u00ff\u0001", "&\u00f0\u000f")));

		assertEquals(2, magics.size());
		assertEquals("text/x-a", magics.get(80).get(0).getType());
		assertEquals(1, magics.get(80).get(0).getSections().size());

		List<MagicSection> sections = magics.get(50).get(0).getSections();
		assertEquals(2, sections.size());
		MagicSection parent = sections.get(0);
		assertEquals(2, parent.getOffset());
		assertArrayEquals("BM".getBytes("ISO-8859-1"), parent.getValue());
		assertArrayEquals(new byte[] { -1, -1 }, parent.getMask());
		MagicSection child = parent.getSubSections().get(0);
		assertEquals(1, child.getIndent());
		assertEquals(10, child.getOffset());
		assertEquals(4, child.getRangeLength());
		assertNull(child.getSubSections());
		assertArrayEquals(new byte[] { (byte) 0xf0, 0x0f }, sections.get(1).getMask());
	}

	@Test
	public void refusesABadHeaderOrSectionHeader() throws Exception {
		String[] sectionHeaders = { "[50:text/x-a\n", "[50]\n" };
		for (String header : sectionHeaders) {
			try {
				new MagicParser().parse(file(MagicParser.MAGIC_FILE_HEADER + header + rule(">0", "A", "")));
				fail("accepted " + header);
			} catch (InvalidMagicFileSectionHeaderException e) {
			}
		}
		try {
			new MagicParser().parse(file("MIME-Magic\n[50:text/x-a]\n"));
			fail("accepted a bad header");
		} catch (InvalidMagicFileHeaderException e) {
		}
	}
}

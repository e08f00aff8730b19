/*
 * Builds one magic rule by hand and checks MagicUtil.match against small files, to pin down which
 * start offsets a rule tries.
 */
package org.ralrelia.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ralrelia.model.MagicSection;

public class MagicUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private boolean matches(int offset, String value, int rangeLength, String content) throws Exception {
		MagicSection section = new MagicSection();
		section.setOffset(offset);
		section.setLength(value.length());
		section.setValue(value.getBytes("ISO-8859-1"));
		byte[] mask = new byte[value.length()];
		// All-0xFF mask, so every bit of the value is compared.
		Arrays.fill(mask, (byte) 0xFF);
		section.setMask(mask);
		section.setRangeLength(rangeLength);

		File file = tmp.newFile();
		Files.write(file.toPath(), content.getBytes("ISO-8859-1"));
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			return MagicUtil.match(raf, section);
		}
	}

	@Test
	public void triesARuleAtExactlyItsRangeOfOffsets() throws Exception {
		assertTrue(matches(0, "%", 1, "%PDF"));
		assertFalse(matches(0, "%", 1, "x%PDF"));

		// Offset 1 with range 3 tries starts 1, 2 and 3: AB at 3 matches, AB at 4 does not.
		assertTrue(matches(1, "AB", 3, "xyyAB"));
		assertFalse(matches(1, "AB", 3, "xyyyAB"));

		assertTrue(matches(0, "GIF8", 1, "GIF8"));
		// A file shorter than the value gives false rather than an error.
		assertFalse(matches(0, "GIF8", 1, "GIF"));
	}
}

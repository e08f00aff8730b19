/*
 * Runs the demo on a temporary folder of known files and a subfolder, captures its printed lines
 * and checks one expected line per entry.
 */
package org.ralrelia.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DemoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private void write(String name, byte[] content) throws Exception {
		Files.write(new File(tmp.getRoot(), name).toPath(), content);
	}

	@Test
	public void namesEachEntryOfTheFolder() throws Exception {
		// Neither name has an extension, so the expected lines for fig and pic come from magic
		// matches on these bytes.
		write("fig", "%!PS-Adobe-3.0 EPSF-3.0\n".getBytes("ISO-8859-1"));
		write("pic", new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		write("notes.txt", "some notes\n".getBytes("ISO-8859-1"));
		// The bytes are plain text, so the expected GIF line rests on the upper-case name matching
		// the lower-case glob.
		write("IMG.GIF", "not a picture\n".getBytes("ISO-8859-1"));
		write("unknown.zzz", "what is this\n".getBytes("ISO-8859-1"));
		tmp.newFolder("sub");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Demo.main(new String[] { tmp.getRoot().getPath() });
		} finally {
			System.setOut(stdout);
		}

		// Lines are compared as a set, so the order in which entries are listed does not matter.
		Set<String> lines = new HashSet<String>(Arrays.asList(out.toString("UTF-8").split("\\R")));
		assertEquals(new HashSet<String>(Arrays.asList(
				"fig : image/x-eps MAGIC MATCH at priority : 90",
				"pic: image/png: MAGIC MATCH at priority: 50",
				"notes.txt: text/plain : GLOB MATCH at priority: 79 : .*\\.txt",
				"IMG.GIF: image/gif : GLOB MATCH at priority: 79 : .*\\.gif",
				"unknown.zzz: not found",
				"sub : directory")), lines);
	}
}

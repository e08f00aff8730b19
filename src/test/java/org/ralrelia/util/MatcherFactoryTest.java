/*
 * Checks the matchers built from the bundled rule files: magic results ordered by priority and cut
 * by the priority range and the stop flag, a glob lookup, use of one matcher from a second thread,
 * and reading the rules from a jar on the class path.
 */
package org.ralrelia.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ralrelia.model.Glob;
import org.ralrelia.model.Magic;

public class MatcherFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Joins each result as type(priority) in the order the matcher returns them.
	 */
	private String types(Matcher<Magic> matcher, byte[] content, int highest, int lowest, boolean keepGoing)
			throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), content);
		String types = "";
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			for (Magic magic : matcher.match(raf, highest, lowest, keepGoing))
				types += magic.getType() + "(" + magic.getPriority() + ") ";
		}
		return types.trim();
	}

	@Test
	public void namesContentWithTheBundledMagic() throws Exception {
		Matcher<Magic> matcher = MatcherFactory.getMagicMatcher();
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R' };
		byte[] eps = "%!PS-Adobe-3.0 EPSF-3.0\n".getBytes("ISO-8859-1");

		assertEquals("image/png(50)", types(matcher, png, 100, 0, true));
		// The EPS bytes match two rules, listed highest priority first.
		assertEquals("image/x-eps(90) text/x-matlab(10)", types(matcher, eps, 100, 0, true));
		assertEquals("image/x-eps(90)", types(matcher, eps, 100, 0, false));
		// Lowering the highest allowed priority to 79 drops the 90 rule.
		assertEquals("text/x-matlab(10)", types(matcher, eps, 79, 0, true));
	}

	@Test
	public void namesAFileWithTheBundledGlobs() throws Exception {
		List<Glob> globs = MatcherFactory.getGlobMatcher().match("photo.jpg", 100, 0, true);

		assertEquals(1, globs.size());
		assertEquals("image/jpeg", globs.get(0).getType());
		assertEquals(79, (int) globs.get(0).getPriority());
	}

	@Test
	public void usesAMatcherFromAnotherThread() throws Exception {
		Matcher<Glob> matcher = MatcherFactory.getGlobMatcher();
		ExecutorService other = Executors.newSingleThreadExecutor();
		try {
			assertEquals(matcher.match("photo.jpg", 100, 0, true),
					other.submit(() -> matcher.match("photo.jpg", 100, 0, true)).get());
			// Both threads must see equal results and an equal parser from the one matcher.
			assertEquals(matcher.getParser(), other.submit(matcher::getParser).get());
		} finally {
			other.shutdown();
		}
	}

	@Test
	public void readsTheBundledRulesFromAJar() throws Exception {
		// The directory the compiled classes come from, which holds the bundled rule files.
		File classes = new File(MagicParser.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File jar = tmp.newFile("rules.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			for (String name : new String[] { MagicParser.MAGIC_FILE_LOCATION, GlobParser.GLOB_FILE_LOCATION }) {
				out.putNextEntry(new JarEntry(name));
				Files.copy(new File(classes, name).toPath(), out);
			}
		}
		// the jar comes first, so the rules are read from it
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL(), classes.toURI().toURL() }, null)) {
			for (Parser<?> parser : new Parser<?>[] { new MagicParser(), new GlobParser() }) {
				// Loading by name through the new loader gives a separate class whose resource
				// lookups go through the jar first.
				Object copy = loader.loadClass(parser.getClass().getName()).newInstance();
				// The copy is a different class from Parser here, so a cast would fail; parse is
				// called by reflection and only the keys of the two maps are compared.
				assertEquals(parser.parse().keySet(), ((Map<?, ?>) copy.getClass().getMethod("parse").invoke(copy)).keySet());
			}
		}
	}
}

/*
 * Writes glob rules, one type:pattern per line with # comments, to a temporary file, builds a
 * matcher from it and checks the types and priorities it returns.
 */
package org.ralrelia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ralrelia.model.Glob;

public class GlobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Matcher<Glob> matcher(String globs) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), globs.getBytes("UTF-8"));
		return MatcherFactory.getGlobMatcher(file);
	}

	@Test
	public void namesAFileFromTheCallersGlobs() throws Exception {
		Matcher<Glob> matcher = matcher("# globs\napplication/pdf:*.pdf\ntext/x-makefile:makefile\n");

		List<Glob> pdf = matcher.match("report.pdf", 100, 0, true);
		assertEquals(1, pdf.size());
		assertEquals("application/pdf", pdf.get(0).getType());
		// A wildcard pattern gets priority 79, while the literal name below gets 100.
		assertEquals(79, (int) pdf.get(0).getPriority());

		List<Glob> makefile = matcher.match("makefile", 100, 0, true);
		assertEquals(1, makefile.size());
		assertEquals("text/x-makefile", makefile.get(0).getType());
		assertEquals(100, (int) makefile.get(0).getPriority());

		// A name no rule covers yields an empty list.
		assertTrue(matcher.match("notes", 100, 0, true).isEmpty());
	}

	@Test
	public void turnsPatternsIntoRules() throws Exception {
		Matcher<Glob> matcher = matcher("text/x-c:*.c\ntext/x-readme:readme.c\napplication/x-troff-man:*.[1-9]\n");

		// a literal name outranks a wildcard pattern that also matches it
		List<Glob> readme = matcher.match("readme.c", 100, 0, false);
		// Called with the last argument false, the literal readme.c rule still comes first.
		assertEquals("text/x-readme", readme.get(0).getType());

		// a character class matches one character of the class only
		assertEquals(1, matcher.match("ls.1", 100, 0, true).size());
		// ls.a is refused since a is outside the [1-9] class.
		assertTrue(matcher.match("ls.a", 100, 0, true).isEmpty());

		try {
			// The PatternSyntaxException shows each pattern is compiled as a java.util.regex
			// Pattern while the file is parsed, so bad syntax fails when the matcher is built.
			matcher("text/x-bad:*.[ab\n");
			fail("an unclosed character class was accepted");
		} catch (PatternSyntaxException e) {
		}
	}
}

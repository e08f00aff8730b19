/*
 * Loads glob rules, one "type:pattern" per line, and turns each pattern into a regular expression
 * plus a priority. parse() copies the bundled resource to a temp file and hands it to parse(File).
 * That method skips blank and '#' lines, ignores lines that do not split into exactly two fields
 * on ':', and groups the globs in a TreeMap keyed by priority. toGlob does the translation and the
 * scoring in one pass over the pattern characters.
 */
package org.ralrelia.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.ralrelia.model.Glob;

public class GlobParser implements Parser<Glob> {

	public final static String GLOB_FILE_LOCATION = "org/ralrelia/resources/globs";

	@Override
	public TreeMap<Integer, List<Glob>> parse() throws IOException {

		URL url = GlobParser.class.getClassLoader().getResource(GLOB_FILE_LOCATION);

		// the resource may be inside a jar, so parse a copy of it
		File file = File.createTempFile("globs", null);
		InputStream in = url.openStream();
		try {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return parse(file);
		} finally {
			in.close();
			// The temp copy is removed even when parsing throws.
			file.delete();
		}
	}

	public TreeMap<Integer, List<Glob>> parse(File globFile) throws IOException {

		RandomAccessFile raf = null;

		TreeMap<Integer, List<Glob>> globs = new TreeMap<Integer, List<Glob>>();

		try {
			raf = new RandomAccessFile(globFile, "r");

			String globLine = raf.readLine();

			while (globLine != null) {
				if (globLine.length() > 0 && !globLine.startsWith("#")) {
					String tokens[] = globLine.split(":");
					// A pattern that itself contains ':' yields more than two tokens, so that line
					// is dropped.
					if (tokens.length == 2) {
						Glob glob = toGlob(tokens[1], tokens[0]);
						List<Glob> list = globs.get(glob.getPriority());
						if (list == null) {
							list = new ArrayList<Glob>();
							globs.put(glob.getPriority(), list);
						}
						list.add(glob);
					}
				}

				globLine = raf.readLine();
			}

			return globs;
		} finally {
			if (raf != null)
				raf.close();
		}

	}

	/**
	 * '*' becomes '.*', '?' becomes '.', a bracket class is copied with a leading '!' turned into
	 * '^', and regex metacharacters elsewhere are escaped. numWildCards counts all three wildcard
	 * forms, and lastLiteralIdx ends just past the last of them.
	 */
	private static Glob toGlob(String pattern, String type) {
		StringBuffer buffer = new StringBuffer();
		char[] chars = pattern.toCharArray();
		int len = chars.length;
		int priority = 50;
		int numWildCards = 0;
		int lastLiteralIdx = 0;
		for (int i = 0; i < len; i++)
			switch (chars[i]) {
			case '*':
				numWildCards++;
				buffer.append(".*");
				lastLiteralIdx = i + 1;
				break;
			case '?':
				numWildCards++;
				buffer.append('.');
				lastLiteralIdx = i + 1;
				break;
			// escape special chars
			case '+':
			case '(':
			case ')':
			case '^':
			case '$':
			case '.':
			case '{':
			case '}':
			case '|':
			case '\\':
				buffer.append("\\").append(chars[i]);
				break;
			// character class
			case '[':
				numWildCards++;
				buffer.append(chars[i]);
				if (++i < len) {
					if (chars[i] == '!') {
						buffer.append("^");
						i++;
					} else if (chars[i] == ']') {
						buffer.append(chars[i]);
						i++;
					}
					while (i < len && chars[i] != ']') {
						if ("+()^$.{}[|\\&".indexOf(chars[i]) != -1)
							buffer.append("\\").append(chars[i]);
						else
							buffer.append(chars[i]);
						i++;
					}
					if (i < len) {
						buffer.append(chars[i]);
						lastLiteralIdx = i + 1;
						break;
					}
				}
				throw new PatternSyntaxException("Unclosed character class", pattern, i);
			default:
				if ("+()^$.{}[]|\\&".indexOf(chars[i]) != -1)
					buffer.append("\\").append(chars[i]);
				else
					buffer.append(chars[i]);
				break;
			}

		// Exact names score 100. Wildcard patterns score 50 plus the pattern length, with 20 more
		// for a single-wildcard "*." pattern, plus the characters after the last wildcard, capped
		// at 99. For "*.txt": 50 + 20 + 5 = 75, then 5 - 1 = 4 more gives 79. "README*" gives 50 +
		// 7 + 0 = 57.
		if (numWildCards == 0)
			priority += 50;
		else {
			if (numWildCards == 1 && pattern.startsWith("*.")) {
				priority += 20 + pattern.length();
			} else
				priority += pattern.length();

			if (lastLiteralIdx != Integer.MAX_VALUE) {
				priority += pattern.length() - lastLiteralIdx;
			}

			if (priority >= 100)
				priority = 99;

		}

		Glob glob = new Glob();

		glob.setPattern(Pattern.compile(buffer.toString()));
		glob.setPriority(priority);
		glob.setType(type);

		return glob;
	}
}

package org.ralrelia.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.ralrelia.model.MatchAware;

/**
 * Main class used to identify files using Mimes' Magic and Glob data. This
 * class loads the data into memory and provides methods to match
 * <code>RandomAccessFile</code> objects with the parsed rules. This class is
 * based on the "Shared-MIME-info Specification" found on [1].
 * 
 * <br>Reference:
 * [1] http://standards.freedesktop.org/shared-mime-info-spec
 * [2] "Local and Global GlobDirs and Files" section of [1] to understand the 
 * 		Glob specification.
 * [3] "Magic Matches" section of [1] for the Magic spec
 * [4] "Databases" section of [1] for additional details
 * 
 */
public class Matcher<M> {

	/**
	 * Thread local holder for the parsed rules, keyed by priority. Every
	 * thread starts with the rules last set.
	 *  
	 * @param <M>
	 */
	private static class ThreadLocalMap<M> extends ThreadLocal<TreeMap<Integer, List<M>>> {
		/**
		 * Map handed to threads on first get. set replaces it, so such threads see the latest
		 * rules.
		 */
		private TreeMap<Integer, List<M>> rules = new TreeMap<Integer, List<M>>();

		@Override
		public void set(TreeMap<Integer, List<M>> value) {
			// Also records the value as the default for threads that have not read this holder
			// yet.
			super.set(rules = value);
		}

		@Override
		protected TreeMap<Integer, List<M>> initialValue() {
			return rules;		 
		}
	}
	
	
	/**
	 * Thread local holder for the parser used to load the rules. Every
	 * thread starts with the parser last set.
	 */
	private static class ThreadLocalParser<M> extends ThreadLocal<Parser<M>> {
		private Parser<M> parser = null;

		@Override
		public void set(Parser<M> value) {
			super.set(parser = value);
		}

		@Override
		protected Parser<M> initialValue() {
			return parser;
		}
	}

	/**
	 * Held per instance, so Magic and Glob matchers keep separate rules and parsers.
	 */
	private ThreadLocalMap<M> matcherMap = new ThreadLocalMap<M>();
	
	private ThreadLocalParser<M> parser = new ThreadLocalParser<M>();

	/**
	 * Constructs the {@link Matcher} using the default mime/type data.
	 * 
	 * @param type
	 * @throws Exception
	 */
	public Matcher(Class<M> type) throws Exception {
		// An unsupported type gives no parser, and parse then fails with NullPointerException.
		parser.set(MatcherFactory.getParser(type));
		matcherMap.set(parser.get().parse());
	}

	/**
	 * Constructs the {@link Matcher} object using the specified mime/type
	 * data.
	 * 
	 * @param type
	 * @param file
	 * @throws Exception
	 */
	public Matcher(Class<M> type, File file) throws Exception {
		parser.set(MatcherFactory.getParser(type));
		matcherMap.set(parser.get().parse(file));
	}

	public Parser<M> getParser(){
		return parser.get();
	}
	
	/**
	 * Goes through the MatchAware objects whose priority lies between the
	 * given bounds, highest priority first, and collects those matching the
	 * passed object.
	 * 
	 * @param objectToMatch
	 * @param startingPrio The highest priority to search.
	 * @param endingPrio The lowest priority to search.
	 * @param keepGoing If true, all matching objects are collected. Otherwise
	 * the search stops at the first match.
	 * @return The matching objects
	 * @throws IOException
	 */
	public <O> List<M> match(O objectToMatch, int startingPrio, int endingPrio, boolean keepGoing) throws IOException {
		List<MatchAware<O>> results = new ArrayList<MatchAware<O>>();
		// Unchecked cast. The rules must implement MatchAware for the type passed, or matching
		// throws ClassCastException.
		ThreadLocalMap<MatchAware<O>> mm = (ThreadLocalMap<MatchAware<O>>) matcherMap;
		
		// Descending order, so higher priorities are tested and collected first.
		Set<Integer> keys = mm.get().descendingKeySet();

		outer:
		for (Integer key : keys) {

			// Both bounds are inclusive, so 100 and 80 cover keys 80 through 100.
			if( key <= startingPrio && key >= endingPrio){
				List<MatchAware<O>> matchers = mm.get().get(key);
	
				for (MatchAware<O> matcher : matchers) {
					if (matcher.match(objectToMatch)) {
						results.add(matcher);
						if (!keepGoing)
							break outer;
					}
	
				}
			}			 
		}

		// Unchecked cast back. The list holds only elements taken from this matcher's rules.
		return (List<M>) results;
	}
}

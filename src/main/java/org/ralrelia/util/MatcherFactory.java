/*
 * Builds Matchers for glob or magic rules, either from the bundled data or from a given file, and
 * maps a rule class to its parser. getParser picks by assignability, so subclasses of Glob or
 * Magic get the same parser, while any other class gets null.
 */
package org.ralrelia.util;

import java.io.File;

import org.ralrelia.model.Glob;
import org.ralrelia.model.Magic;

public class MatcherFactory {
	
	public static Matcher<Magic> getMagicMatcher() throws Exception{
		return new Matcher<Magic>(Magic.class);
	}
	
	public static Matcher<Glob> getGlobMatcher() throws Exception{
		return new Matcher<Glob>(Glob.class);
	}
	
	public static Matcher<Magic> getMagicMatcher(File f) throws Exception{
		return new Matcher<Magic>(Magic.class, f);
	}
	
	public static Matcher<Glob> getGlobMatcher(File f) throws Exception{
		return new Matcher<Glob> (Glob.class, f);
	}
	
	public static <M> Parser<M> getParser(Class<M> type){
		
		if(Glob.class.isAssignableFrom(type))
			return (Parser<M>) new GlobParser();
		else if(Magic.class.isAssignableFrom(type))
			return (Parser<M>) new MagicParser();
			
		return null;
	}
}

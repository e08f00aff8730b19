package org.ralrelia.model;

import java.util.regex.Pattern;

/**
 * Globs are rules which identify files based on their names, by matching the
 * whole name against a pattern. Refer to the "Local and Global GlobDirs and
 * Files" section of the "Shared-MIME-info Specification" for additional
 * information.
 * 
 *
 */
public class Glob implements MatchAware<String> {

	/**
	 * Kept only as a field; nothing shown here serializes a Glob.
	 */
	private static final long serialVersionUID = -2851476203540637925L;

	/**
	 * A rule with no priority set ranks at 50.
	 */
	Integer priority = 50;

	String type;

	Pattern pattern;

	/**
	 * @return the priority
	 */
	public Integer getPriority() {
		return priority;
	}

	/**
	 * @param priority
	 *            the priority to set
	 */
	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the pattern
	 */
	public Pattern getPattern() {
		return pattern;
	}

	/**
	 * @param pattern
	 *            the pattern to set
	 */
	public void setPattern(Pattern pattern) {
		this.pattern = pattern;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ralrelia.model.MatchAware#match(java.lang.Object)
	 */
	@Override
	public boolean match(String name) {

		// matches() requires the whole name to fit the pattern, not a part of it. A null pattern
		// throws NullPointerException.
		return pattern.matcher(name).matches();
	}

}

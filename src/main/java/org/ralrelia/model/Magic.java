package org.ralrelia.model;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import org.ralrelia.util.MagicUtil;

/**
 * Magics are a set of pre-defined rules, indicated by the indentation level in
 * <code>MagicSection</code> which can be used to identify files based on their
 * content or header.
 * 
 *
 */
public class Magic implements Comparable<Magic>, MatchAware<RandomAccessFile> {

	private static final long serialVersionUID = 4478594142230972146L;

	/**
	 * Default for a new Magic. MagicParser replaces it with the priority from the section header.
	 */
	Integer priority = 50;

	String type;

	List<MagicSection> sections;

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
	 * @return the sections
	 */
	public List<MagicSection> getSections() {
		return sections;
	}

	/**
	 * @param sections
	 *            the sections to set
	 */
	public void setSections(List<MagicSection> sections) {
		this.sections = sections;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Magic magic) {

		// Sorts ascending by priority. A null priority on either side throws NullPointerException.
		return this.priority.compareTo(magic.priority);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ralrelia.model.MatchAware#match(java.lang.Object)
	 */
	@Override
	public boolean match(RandomAccessFile raf) {

		// True if any top-level section matches. A section matches through itself and its
		// subsections, and sections must be non-null.
		for (MagicSection section : sections) {
			try {
				if (MagicUtil.match(raf, section))
					return true;
			} catch (IOException e) {
				// Wrapped as unchecked because MatchAware.match declares no checked exceptions.
				throw new RuntimeException(e);
			}
		}

		return false;
	}

	public String toString() {
		String retVal = "[" + priority + ":" + type + "]\n";
		for (MagicSection section : sections) {
			retVal += section.toString();
		}

		return retVal;
	}

}

package org.ralrelia.util;

import java.io.File;
import java.util.List;
import java.util.TreeMap;

/**
 * <code>Parser</code> interface responsible for parsing the data file of a specific model.
 * 
 *
 * @param <M> Parameterized type to determine the specific type of object that will composed the
 * structure loaded after parsing.
 */
public interface Parser<M> {
	/**
	 * Parses the default model data file bundled with the library.
	 * @return the parsed models, grouped by priority
	 * @throws Exception
	 */
	public TreeMap<Integer, List<M>> parse() throws Exception;
	
	/**
	 * Parses the specified model data file.
	 * @return the parsed models, grouped by priority
	 * @throws Exception
	 */
	public TreeMap<Integer, List<M>> parse(File file) throws Exception;
}

package org.ralrelia.model;

import java.io.Serializable;

/**
 * An object which tells if an object matches a pre defined criteria
 * 
 *
 * @param <T>
 */
public interface MatchAware<T> extends Serializable {
	/**
	 * @return the priority in which this object applies
	 */
	public Integer getPriority();

	/**
	 * Sets the priority in which this object applies
	 * 
	 * @param priority
	 */
	public void setPriority(Integer priority);

	/**
	 * @return this object mime type
	 */
	public String getType();

	/**
	 * @param type
	 */
	public void setType(String type);

	/**
	 * @param object
	 * @return true if the object matches the criteria
	 */
	public boolean match(T object);
}

package org.ralrelia.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A MagicSection is one of the main components of the Magic rules. This object
 * represents the data structure and it's attributes. Refer to the
 * "Magic Matches" section of the "Shared-MIME-info Specification" for
 * additional information.
 * 
 *
 */
public class MagicSection implements Serializable {

	private static final long serialVersionUID = -4458080478200765263L;
	/**
	 * Nesting depth. 0 is top level, and depth n attaches under the latest earlier section of
	 * depth n-1.
	 */
	protected int indent = 0;
	protected int offset;
	protected int length;
	protected byte[] value;
	/**
	 * Same length as value. MagicParser fills it with 0xFF when the rule gives no mask.
	 */
	protected byte mask[];
	protected int wordSize = 1;
	/**
	 * Number of start positions tried from offset. 1 tries the offset alone.
	 */
	protected int rangeLength = 1;
	protected ArrayList<MagicSection> subSections = null;

	public int getIndent() {
		return indent;
	}

	public void setIndent(int indent) {
		this.indent = indent;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	public byte[] getMask() {
		return mask;
	}

	public void setMask(byte[] mask) {
		this.mask = mask;
	}

	public int getWordSize() {
		return wordSize;
	}

	public void setWordSize(int wordSize) {
		this.wordSize = wordSize;
	}

	public int getRangeLength() {
		return rangeLength;
	}

	public void setRangeLength(int rangeLength) {
		this.rangeLength = rangeLength;
	}

	/**
	 * @return the subSections
	 */
	public ArrayList<MagicSection> getSubSections() {
		return subSections;
	}

	/**
	 * @param subSections
	 *            the subSections to set
	 */
	public void setSubSections(ArrayList<MagicSection> subSections) {
		this.subSections = subSections;
	}

	public String toString() {
		String retVal;

		// Length, value and mask bytes print in hex, and negative bytes sign-extend, so 0xFF
		// prints as ffffffff. value and mask must be non-null.
		retVal = indent + ">" + offset + "=" + Integer.toHexString(length);

		for (byte b : value) {
			retVal += Integer.toHexString(b);
		}

		retVal += "&";

		for (byte b : mask) {
			retVal += Integer.toHexString(b);
		}

		retVal += "~" + wordSize;
		retVal += "+" + rangeLength + "\n";

		if (subSections != null) {
			for (MagicSection ms : subSections)
				retVal += ms.toString();
		}

		return retVal;
	}
}

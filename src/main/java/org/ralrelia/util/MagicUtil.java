/*
 * Tests a parsed magic rule against file content. The section's value is compared under its mask
 * at each start position within its range. On a hit, its subsections, if any, are tried
 * recursively at their own offsets, and any one matching suffices.
 */
package org.ralrelia.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import org.ralrelia.model.MagicSection;

public class MagicUtil {
	
	
	public static boolean match(RandomAccessFile raf, MagicSection section) throws IOException {

		int len = section.getLength();
		int rangeLength = section.getRangeLength();
		byte[] buf = new byte[len + rangeLength];

		raf.seek(section.getOffset());
		// Reads up to len + rangeLength - 1 bytes, giving bytesRead - len + 1 start positions.
		// With len 4 and range 3, six bytes read give positions 0 to 2. A short read leaves fewer
		// positions, and end of file (-1) leaves none.
		int bytesRead = raf.read(buf, 0, len + rangeLength - 1);
		rangeLength = bytesRead - len;
		
		rangeLength += 1;
		
		for (int range = 0; range < rangeLength; range++) {

			if (match(section.getValue(), buf, len, section.getMask(), range)) {
				
				if(section.getSubSections() == null || section.getSubSections().isEmpty()){
					return true;
				}
				else{
					List<MagicSection> subSections = section.getSubSections();
					for(MagicSection subSection : subSections){
						if(match(raf, subSection))
							return true;
					}
				}
			}

		}

		return false;
	}


	/**
	 * Only bits set in the mask are compared; offset shifts the window into actual.
	 */
	public static boolean match(byte[] expected, byte[] actual, int len,
			byte[] mask, int offset) {

		for (int i = 0; i < len; i++)
			if ((expected[i] & mask[i]) != (actual[i + offset] & mask[i]))
				return false;

		return true;
	}

	
}

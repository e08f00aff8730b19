/*
 * Reads a binary magic rules file: a fixed header line, then blocks that open with
 * "[priority:type]" followed by one rule line per match. parse(File) turns each block header into
 * a Magic. parseSections then reads that block's rule lines until the next '[' or end of file. The
 * Magics are grouped in a TreeMap by priority. Indented rule lines become subsections of the
 * nearest earlier line one level shallower, so a Magic holds only its top-level sections. The
 * routines share the file pointer and step back one byte after each lookahead read.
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

import org.ralrelia.exceptions.InvalidMagicFileHeaderException;
import org.ralrelia.exceptions.InvalidMagicFileSectionHeaderException;
import org.ralrelia.model.Magic;
import org.ralrelia.model.MagicSection;

public class MagicParser implements Parser<Magic> {

	public final static String MAGIC_FILE_HEADER = "MIME-Magic\0\n";

	public final static String MAGIC_FILE_LOCATION = "org/ralrelia/resources/magic";
	
	/**
	 * Bit flags collected in required while a rule line is read; a line is kept only once the
	 * offset, length and value flags are all set.
	 */
	public static int OFFSET_MASK = 2;
	public static int LENGTH_MASK 	= 4;
	public static int VALUE_MASK = 8;

	public TreeMap<Integer, List<Magic>> parse() throws IOException, InvalidMagicFileHeaderException,
			InvalidMagicFileSectionHeaderException {

		URL url = MagicParser.class.getClassLoader().getResource(MAGIC_FILE_LOCATION);

		// the resource may be inside a jar, so parse a copy of it
		File file = File.createTempFile("magic", null);
		InputStream in = url.openStream();
		try {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return parse(file);
		} finally {
			in.close();
			file.delete();
		}
	}

	public TreeMap<Integer, List<Magic>> parse(File magicFile) throws IOException, InvalidMagicFileHeaderException,
			InvalidMagicFileSectionHeaderException {

		RandomAccessFile raf = null;
		int c;

		TreeMap<Integer, List<Magic>> magics = new TreeMap<Integer, List<Magic>>();	

		try {
			raf = new RandomAccessFile(magicFile, "r");

			String header = raf.readLine();

			// readLine drops the line terminator
			if (!(header + "\n").equals(MAGIC_FILE_HEADER)) {
				throw new InvalidMagicFileHeaderException("Invalid Magic File Header");
			}

			// The byte after the header, and after each block, decides whether another block
			// follows; anything but '[' ends the loop.
			c = raf.read();

			while (c == '[') {

				String sectionHeader = raf.readLine();
				if (!sectionHeader.endsWith("]"))
					throw new InvalidMagicFileSectionHeaderException("Invalid Section header");
				// The closing ']' is cut off before splitting, so "[50:text/plain]" yields
				// priority 50 and type text/plain.
				String tokens[] = sectionHeader.substring(0, sectionHeader.length() - 1).split(":");

				if (tokens.length != 2)
					throw new InvalidMagicFileSectionHeaderException("Invalid priority or type");

				Magic magic = new Magic();
				magic.setPriority(Integer.parseInt(tokens[0]));
				magic.setType(tokens[1]);
				
				magic.setSections(parseSections(raf));
				
				List<Magic> list = magics.get(magic.getPriority());
				if( list == null){
					list = new ArrayList<Magic>();
					magics.put(magic.getPriority(), list);
				}
				
				list.add(magic);
				c = raf.read();
			}			

		} finally {
			if (raf != null)
				raf.close();
		}
		
		return magics;
		
	}

	/**
	 * Each rule line reads as optional indent digits, '>' offset, '=' with a two-byte length and
	 * that many value bytes, then optional '&' mask, '~' word size and '+' range, ending in a
	 * newline. Fields are tested in that fixed order, so one out of place leaves c on a byte the
	 * later checks reject.
	 */
	private static List<MagicSection> parseSections(RandomAccessFile raf) throws IOException, InvalidMagicFileSectionHeaderException {
		
		int required = 0;
		ArrayList<MagicSection> previous = new ArrayList<MagicSection>();
		MagicSection section = new MagicSection();
		List<MagicSection> sections = new ArrayList<MagicSection>();		 
			
		int c = raf.read();
		
		while (c != '[' && c != -1) {

			if (Character.isDigit(c)) {
				// Steps back so readStringAsInt sees the first digit again.
				raf.seek(raf.getFilePointer() - 1);
				section.setIndent(readStringAsInt(raf));
				c = raf.read();							 
			}

			if (c == '>') {
				section.setOffset(readStringAsInt(raf));
				required |= MagicParser.OFFSET_MASK;
				c = raf.read();
			}

			if (c == '=') {
				
				// readUnsignedShort reads the length big-endian, giving values from 0 to 65535.
				int len = raf.readUnsignedShort();
				section.setLength(len);
				
				byte[] buf = new byte[len];
				raf.read(buf, 0, len);
				section.setValue(buf);
				c = raf.read();
				
				required |= MagicParser.LENGTH_MASK;
				required |= MagicParser.VALUE_MASK;
			}

			if (c == '&') {
				
				// The mask length is taken from the value read earlier on this line.
				int len = section.getLength();
				byte[] buf = new byte[len];
				raf.read(buf, 0, len);
				section.setMask(buf);
				
				c = raf.read();
			}

			if (c == '~') {
				section.setWordSize(readStringAsInt(raf));
				c = raf.read();
			}

			if (c == '+') {
				section.setRangeLength(readStringAsInt(raf));
				c = raf.read();
			}

			if (c == '\n' && (required & MagicParser.LENGTH_MASK) != 0 && 
							 (required & MagicParser.OFFSET_MASK) != 0 &&
							 (required & MagicParser.VALUE_MASK) != 0)
			{						
				
				// Without '&', an all-0xFF mask makes every bit of every value byte count in the
				// comparison.
				if(section.getMask() == null){
					byte[] buf = new byte[section.getLength()];
					int len = section.getLength();
					for(int i=0;i<len;i++) buf[i] = (byte) 0xFF;
					
					section.setMask(buf);						
				}
				
				// A child whose parent is not found is attached nowhere, but it is still recorded
				// in previous, so deeper lines can hang under it.
				if(section.getIndent() > 0){

					MagicSection parent = findParent(previous, section.getIndent());
					if(parent != null){
						if(parent.getSubSections() == null)
							parent.setSubSections(new ArrayList<MagicSection>());
		
						parent.getSubSections().add(section);
					}
				}
				else
					sections.add(section);
					
				previous.add(section);
				
				
			} else {
				// An incomplete or malformed line is reported and skipped up to its newline, and
				// parsing resumes with the next line.
				System.out.println("Invalid section");
				while (c != '\n' && c != -1)
					c = raf.read();
			}
			
			section = new MagicSection();
			required = 0;
			c = raf.read();
		}

		// When the loop stopped on '[', this steps back over it so the caller's next read sees the
		// bracket that opens the following block.
		raf.seek(raf.getFilePointer() - 1);
		
		return sections;		 
	}
	

	/**
	 * Scans previous from newest to oldest for the latest section one indent level shallower. For
	 * lines at indents 0 (A), 1 (B), 2 (C), 1 (D), C gets B and D gets A.
	 */
	private static MagicSection findParent(List<MagicSection> previous,
			int indent) {
		
		int maxIndex = previous.size()-1;
		
		int parentIndent = indent - 1;
		
		for(int i=maxIndex; i >= 0; i--){
			MagicSection ms = previous.get(i);
			if(ms.getIndent() == parentIndent)
				return ms;			
		}

		return null;
	}

	/**
	 * Reads a run of decimal digits, then steps back one byte so the caller's next read returns
	 * the character that ended the run. An empty run makes parseInt throw NumberFormatException.
	 */
	private static Integer readStringAsInt(RandomAccessFile raf)
			throws IOException {
		StringBuffer buf = new StringBuffer();

		int c;
		while (Character.isDigit( c = raf.read() )) {
			buf.append((char) c);
		}

		Integer retVal = Integer.parseInt(buf.toString());
		
		raf.seek( raf.getFilePointer() - 1);

		return retVal;
	}
}

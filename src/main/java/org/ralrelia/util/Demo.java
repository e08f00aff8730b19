/*
 * Command-line walk over one directory that labels each regular file with a MIME type in three
 * passes: magic rules of priority 80 to 100 first, then glob patterns on the file name as given
 * and lowercased, then magic rules of priority 0 to 79. The first pass that yields any match
 * prints its results and ends work on that file. Subdirectories are only reported. One
 * RandomAccessFile per readable file serves both magic passes and is closed in the finally block,
 * which also runs on each continue.
 */
package org.ralrelia.util;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import org.ralrelia.model.Glob;
import org.ralrelia.model.Magic;

public class Demo {

	static void printResult(List<Magic> magics) {
	}

	public static void main(String argv[]) throws Exception {
		Matcher<Magic> magicMatcher = MatcherFactory.getMagicMatcher();
		Matcher<Glob> globMatcher = MatcherFactory.getGlobMatcher();

		// The first argument names the directory to scan; without one a fixed default path is
		// used.
		File dir = new File(argv.length > 0 ? argv[0] : "/home/demo-user/workspace/jimimemagic/test_docs");
		File files[] = dir.listFiles();

		RandomAccessFile raf = null;

		for (File file : files) {
			raf = null;
			try {

				if (file.isFile()) {
					List<Magic> magics;
					
					boolean canRead = file.canRead();
					
					//Lets try magic starting at 80 to 100
					
					if(canRead){
						raf = new RandomAccessFile(file, "r");
						// Arguments run from the highest to the lowest priority searched; true
						// collects every match in that band instead of stopping at the first.
						magics = magicMatcher.match(raf,100,  80, true);
						
						if(!magics.isEmpty()){
							for(Magic m : magics){
								System.out.println(file.getName() + " : " + m.getType() + " MAGIC MATCH at priority : "+m.getPriority());
							}
							continue;
						}
						
					}					
					
					
					//Not from 80 -> 100 lets try glob
					List<Glob> globs = globMatcher.match(file.getName(), 100, 0, true);
					
					//Lets try glob again with the name in lower case
					globs.addAll(globMatcher.match(file.getName().toLowerCase(), 100, 0, true));
					if(!globs.isEmpty()){
						for(Glob g : globs){
							System.out.println(file.getName() + ": "+g.getType() + " : GLOB MATCH at priority: " 
															+ g.getPriority() + " : " + g.getPattern().toString());
						}
						
						continue;
					}
					 
					
					// Unreadable files skip both magic passes, so when no glob matches they print
					// nothing at all.
					if(canRead ){
						//Now lets figure it out with MAGICS from 79 down
						magics = magicMatcher.match(raf, 79 , 0, true);
					
						if(!magics.isEmpty()){
							for(Magic m : magics){
								System.out.println(file.getName() + ": " + m.getType() + ": MAGIC MATCH at priority: " + m.getPriority());	
							}
							
							continue;
						}						
						else
							System.out.println(file.getName() +": not found");
					}
					
				} else if (file.isDirectory()) {
					System.out.println(file.getName() + " : directory");
				}
			} finally {
				if (raf != null)
					raf.close();
			}
		}

	}

}

/*
 * Appends text to a file; a failed write prints its stack trace and returns normally, so callers
 * never learn of it.
 */
package com.melrarix.fpsview;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {
	
	/**
	 * Appends the text to the file, making its folders first.
	 */
	public static void writeFile(String path, String str) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			// The mkdirs result is not checked; if the folders cannot be made, the writer's
			// IOException is what reports it.
			parent.mkdirs();
		}
		try (FileWriter fileWriter = new FileWriter(file, true)) {
			fileWriter.write(str);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

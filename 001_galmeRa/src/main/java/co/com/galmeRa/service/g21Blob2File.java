/*
 * Writes data to files. g21blob2file streams a JDBC Blob's bytes into a file, replacing any
 * existing contents. g21text2file writes a string to a file that must not exist yet.
 */
package co.com.galmeRa.service;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Blob;
import java.sql.SQLException;

public class g21Blob2File {

	public void g21blob2file(Blob inData, String inFile) throws FileNotFoundException, SQLException, IOException {

		InputStream input = null;
		FileOutputStream output = null;

		File file = new File(inFile);
		// The output file is opened, and truncated, before the try, so the finally block can
		// always close it even when reading the Blob fails.
		output = new FileOutputStream(file);
		try {
			input = inData.getBinaryStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = input.read(buffer)) > 0) {
				output.write(buffer, 0, len);
			}
		} finally {
			if (input != null) {
				input.close();
			}
			output.close();
		}
		
    }
	/**
	 * createFile throws if inFile exists, so this only writes new files. The text is written in
	 * UTF-8.
	 */
	public void g21text2file(String inData, String inFile)  throws IOException {

		Files.createFile(Paths.get(inFile));
		// Appending to the newly created empty file writes exactly the given text.
		Files.write(Paths.get(inFile), inData.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		
    }
}

package co.com.galmeRa.service;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class g21CreaXml {

	/**
	 * Writes inTexto to inFile in UTF-8, replacing it, as g21Blob2File does.
	 */
	public static void CrearXmlFile(String inTexto, String inFile) throws IOException {
		// Missing parent folders are not created, so a path into an absent folder throws
		// NoSuchFileException.
		Files.write(Paths.get(inFile), inTexto.getBytes(StandardCharsets.UTF_8));
	}
}

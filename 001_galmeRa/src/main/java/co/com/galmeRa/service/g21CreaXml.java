package co.com.galmeRa.service;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class g21CreaXml {

	/**
	 * Writes inTexto to inFile, replacing it. getBytes uses the platform default charset, as
	 * g21Blob2File does.
	 */
	public static void CrearXmlFile(String inTexto, String inFile) throws IOException {
		Files.write(Paths.get(inFile), inTexto.getBytes());
	}
}

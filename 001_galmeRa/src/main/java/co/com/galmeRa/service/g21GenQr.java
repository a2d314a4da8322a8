package co.com.galmeRa.service;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import java.nio.file.Paths;

public class g21GenQr {

	/**
	 * Writes the QR code of inTexto to inFile as a PNG image of inTam x inTam pixels.
	 */
	public static void g21genqr(String inTexto, String inFile, int inTam) throws Exception {
		// The matrix is encoded before the file is opened, so an encoding failure leaves inFile
		// untouched.
		MatrixToImageWriter.writeToPath(new QRCodeWriter().encode(inTexto, BarcodeFormat.QR_CODE, inTam, inTam), "PNG", Paths.get(inFile));
	}
}

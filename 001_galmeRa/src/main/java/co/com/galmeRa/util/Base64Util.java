package co.com.galmeRa.util;

import org.apache.commons.codec.binary.Base64;

public class Base64Util {

	public static String base64(byte[] hash) {
		// Encodes the bytes into base 64 using Apache Commons Codec
		Base64 base64 = new Base64();
		// Standard Base64 alphabet with padding and no line breaks, so output is ASCII.
		return new String(base64.encode(hash));
		
	}

}

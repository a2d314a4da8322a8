package co.com.galmeRa.util;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

public class Sha256Util {
	
	// Signs the data with SHA256withRSA using the private key, return byte[]
	public static byte[] sha256(byte[] c14n, PrivateKey privateKey) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		// Hashes internally, so pass the raw data, not the output of the digest overload.
		Signature sign = Signature.getInstance("SHA256withRSA");
		sign.initSign(privateKey);
		sign.update(c14n);
		// Signature length equals the RSA modulus size: 256 bytes for a 2048-bit key.
		return sign.sign();
	}

	// Create SHA-256 hash return byte[]
	public static byte[] sha256(byte[] c14n) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		// Always returns 32 bytes.
		return digest.digest(c14n);
	}

}

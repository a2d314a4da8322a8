package co.com.galmeRa.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import nu.xom.Node;
import nu.xom.canonical.Canonicalizer;

public class CanonicalUtil {

	// Canonical form of the node within its document: inclusive algorithms also write the
	// namespace declarations it inherits from its ancestors.
	public static byte[] canonicalizeXml(Node node, String algorithmUri) throws IOException {
		// The output goes only to memory, and the returned array is exactly the canonical bytes,
		// with no XML declaration.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new Canonicalizer(out, algorithmUri).write(node);
		return out.toByteArray();
	}

}

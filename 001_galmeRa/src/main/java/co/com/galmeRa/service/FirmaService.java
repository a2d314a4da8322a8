/*
 * Signs an XML document in place and zips the result. The document and a signature template are
 * parsed with DOM; the template gets fresh IDs, certificate data from a PKCS#12 key store and a
 * signing time, and is then appended to the document. The file is then repeatedly written to disk
 * and re-read with XOM, so that each digest and the final signature value are computed from the
 * serialized form that already holds the values filled in before it. The static wXmlFirmado keeps
 * the text of the last file zipped, for getwXmlFirmado.
 */
package co.com.galmeRa.service;

import co.com.galmeRa.util.Base64Util;
import co.com.galmeRa.util.CanonicalUtil;
import co.com.galmeRa.util.Sha256Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import nu.xom.Builder;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.InvalidCanonicalizerException;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FirmaService implements firma {

	private static String wXmlFirmado;

	/**
	 * The file at pathDoc is overwritten several times. The template must contain every ds: and
	 * xades: element looked up below, and the document needs at least two ext:ExtensionContent
	 * elements.
	 */
	public static void firmarDoc(String pathDoc, String CertificateFilePath, String password, String pathTemplate) throws Exception {

		try {

			// The default DocumentBuilderFactory is not namespace-aware, so every
			// getElementsByTagName call below matches the literal prefixed name, such as
			// "ds:Reference", and the prefixes in the files must be exactly these.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(pathDoc));

			Document documentFirma = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(pathTemplate));

			// Parsed before the signature is appended, so the first digest covers the unsigned
			// document as a whole.
			nu.xom.Document docXom = getxomDoc(pathDoc);

			// Merges adjacent text nodes, so the getFirstChild().setNodeValue calls later replace
			// the whole text of an element.
			documentFirma.getDocumentElement().normalize();
			doc.getDocumentElement().normalize();

			// String id
			transformUuidXml(documentFirma);

			// Certificado p12
			KeyStore.PrivateKeyEntry keyEntry = loadPKCS12KeyStoreAndGetSigningKeyEntry(CertificateFilePath, password);
			PrivateKey privateKey = keyEntry.getPrivateKey();

			setCertif(keyEntry, documentFirma);

			// signing Time
			DateTimeFormatter formato = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'+00:00'");
			// The clock is read in UTC, which is why the pattern can hard-code the "+00:00"
			// offset.
			LocalDateTime ldt = LocalDateTime.now(ZoneOffset.UTC);
			timeDate(documentFirma, formato, ldt);

			// Lista de DigstValue en Reference
			List<String> digestics = new ArrayList<String>();

			// DigstValue en Reference primera
			digestics.add(Base64Util.base64(Sha256Util.sha256(
					CanonicalUtil.canonicalizeXml(docXom, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"))));

			// Anexar firma
			Node nodo = doc.getElementsByTagName("ext:ExtensionContent").item(1);
			// A node cannot be appended across documents, so the template root is deep-copied into
			// doc first; item(1) selects the second ext:ExtensionContent.
			Node firma = documentFirma.getDocumentElement();
			Node firstDocImportedNode = doc.importNode(firma, true);
			nodo.appendChild(firstDocImportedNode);

			// Written and re-read so the certificate digest path below sees the signature as
			// serialized.
			writeDocument(pathDoc, doc);
			nu.xom.Document docXom2 = getxomDoc(pathDoc);

			// DigstValue del certificado
			certDigestc(docXom2, doc);

			// Both trees are reloaded so the reference digests are taken after the certificate
			// digest is in place.
			writeDocument(pathDoc, doc);

			docXom2 = getxomDoc(pathDoc);
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(pathDoc));

			// Lista de digest en reference
			if (docXom2.getRootElement().getChildElements().get(0).getChildCount() > 2) {

				// The list order must match the order of ds:Reference in ds:SignedInfo: index 0 is
				// the whole document, 1 comes from child 5 and 2 from child 7's first grandchild.
				digestics.add(Base64Util.base64(Sha256Util.sha256(CanonicalUtil.canonicalizeXml(
						docXom2.getRootElement().getChildElements().get(0).getChild(3).getChild(1)
								.getChild(0).getChild(5),
						"http://www.w3.org/TR/2001/REC-xml-c14n-20010315"))));
				digestics.add(Base64Util.base64(Sha256Util.sha256(
						CanonicalUtil.canonicalizeXml(
								docXom2.getRootElement().getChildElements().get(0).getChild(3).getChild(1)
										.getChild(0).getChild(7).getChild(0).getChild(0),
								"http://www.w3.org/TR/2001/REC-xml-c14n-20010315"))));

			} else {

				digestics.add(Base64Util.base64(Sha256Util.sha256(CanonicalUtil.canonicalizeXml(
						docXom2.getRootElement().getChildElements().get(0).getChild(1).getChild(0)
								.getChild(0).getChild(5),
						"http://www.w3.org/TR/2001/REC-xml-c14n-20010315"))));
				digestics.add(Base64Util.base64(Sha256Util.sha256(
						CanonicalUtil.canonicalizeXml(
								docXom2.getRootElement().getChildElements().get(0).getChild(1).getChild(0)
										.getChild(0).getChild(7).getChild(0).getChild(0),
								"http://www.w3.org/TR/2001/REC-xml-c14n-20010315"))));
			}

			// DigstValue en Reference
			reference(doc, digestics);

			writeDocument(pathDoc, doc);

			// Re-read after the digests are written, because the signature value is computed over
			// a node that contains them.
			nu.xom.Document docXom3 = getxomDoc(pathDoc);

			// SignatureValue
			Node signatureValue = doc.getElementsByTagName("ds:SignatureValue").item(0).getFirstChild();
			signatureValue.setNodeValue(firma(docXom3, privateKey, keyEntry.getCertificate()));
			writeDocument(pathDoc, doc);

			// Creacion de Zip.
			generateZip(pathDoc);

		} catch (Exception e) {
			throw e;
		}

	}

	/*
	 * METODOS PARA REALIZAR LA FIRMA
	 * --------------------------------------------------------------
	 * --------------------
	 */

	public static void generateZip(String pathDoc) throws FileNotFoundException, IOException {

		// Read as UTF-8 before the zip is written.
		wXmlFirmado = new String(Files.readAllBytes(Paths.get(pathDoc)), StandardCharsets.UTF_8);

		File file = new File(pathDoc);
		// For example "factura.xml" becomes "factura.zip"; the entry inside uses only the file
		// name, without directories.
		String zipFileName = pathDoc.replace(".xml", ".zip");

		FileOutputStream fos = new FileOutputStream(zipFileName);
		ZipOutputStream zos = new ZipOutputStream(fos);
		ZipEntry ze = new ZipEntry(file.getName());
		zos.putNextEntry(ze);

		FileInputStream fis = new FileInputStream(file);
		byte[] buffer = new byte[1024];
		int len;

		// Copies the file in chunks of up to 1024 bytes until read signals end of stream.
		while ((len = fis.read(buffer)) > 0) {
			zos.write(buffer, 0, len);
		}

		// The entry is closed before the stream; closing the ZipOutputStream finishes the archive.
		zos.closeEntry();
		zos.close();
		fis.close();
		fos.close();

	}

	private static nu.xom.Document getxomDoc(String pathDoc) throws ParsingException, ValidityException, IOException {
		Builder builder = new Builder();
		File xmlFile = new File(pathDoc);
		return builder.build(xmlFile);
	}

	/**
	 * A default transformer with no output properties replaces the file with the current DOM.
	 */
	private static void writeDocument(String pathDoc, Document doc)
			throws TransformerFactoryConfigurationError, TransformerConfigurationException, TransformerException {
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer transformer = tFactory.newTransformer();
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(new File(pathDoc));
		transformer.transform(source, result);
	}

	/**
	 * The key store certificate must be an X509Certificate or the cast throws. The issuer is
	 * written in the form returned by getName() and the serial number in decimal.
	 */
	private static void setCertif(KeyStore.PrivateKeyEntry keyEntry, Document documentFirma) throws Exception {
		X509Certificate cert = (X509Certificate) keyEntry.getCertificate();
		documentFirma.getElementsByTagName("ds:X509Certificate").item(0).getFirstChild()
				.setNodeValue(Base64Util.base64(cert.getEncoded()));
		documentFirma.getElementsByTagName("ds:X509IssuerName").item(0).getFirstChild()
				.setNodeValue(cert.getIssuerX500Principal().getName());
		documentFirma.getElementsByTagName("ds:X509SerialNumber").item(0).getFirstChild()
				.setNodeValue(cert.getSerialNumber().toString());
	}

	/**
	 * All IDs derive from one random UUID so they refer to each other: the third Reference's URI
	 * "#xmldsig-<uuid>-signedprops" matches the SignedProperties Id, and the Target
	 * "#xmldsig-<uuid>" matches the Signature Id.
	 */
	private static void transformUuidXml(Document documentFirma) {
		UUID idOne = UUID.randomUUID();
		String idSignature = "xmldsig-" + idOne.toString();
		String idRef = "xmldsig-" + idOne.toString() + "-ref0";
		String referenceIdKey = "xmldsig-" + idOne.toString() + "-ref1";
		String signedpropsId = "#xmldsig-" + idOne.toString() + "-signedprops";
		String signatureValueId = "xmldsig-" + idOne.toString() + "-sigvalue";
		String target = "#xmldsig-" + idOne.toString();
		String signedprops = "xmldsig-" + idOne.toString() + "-signedprops";

		addAttribute(documentFirma, idSignature, (Element) documentFirma.getElementsByTagName("ds:Signature").item(0),
				"Id");
		addAttribute(documentFirma, idRef, (Element) documentFirma.getElementsByTagName("ds:Reference").item(0), "Id");
		addAttribute(documentFirma, referenceIdKey, (Element) documentFirma.getElementsByTagName("ds:Reference").item(1),
				"Id");
		addAttribute(documentFirma, signedpropsId, (Element) documentFirma.getElementsByTagName("ds:Reference").item(2),
				"URI");
		addAttribute(documentFirma, signatureValueId,
				(Element) documentFirma.getElementsByTagName("ds:SignatureValue").item(0), "Id");
		addAttribute(documentFirma, target,
				(Element) documentFirma.getElementsByTagName("xades:QualifyingProperties").item(0), "Target");
		addAttribute(documentFirma, signedprops,
				(Element) documentFirma.getElementsByTagName("xades:SignedProperties").item(0), "Id");
	}

	/**
	 * setAttributeNode replaces any existing attribute with the same name, so template values for
	 * these attributes are overwritten.
	 */
	private static void addAttribute(Document documentFirma, String idSignature, Element signature, String name) {
		Attr attr = documentFirma.createAttribute(name);
		attr.setValue(idSignature);
		signature.setAttributeNode(attr);
	}

	private static String firma(nu.xom.Document docXom2, PrivateKey privateKey, Certificate certificate)
			throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, SignatureException,
			InvalidCanonicalizerException, CanonicalizationException, ParserConfigurationException, IOException,
			SAXException {
		// Uses the same layout check as firmarDoc and certDigestc. It passes child 1 of the
		// signature element, with the private key, to Sha256Util.sha256.
		if (docXom2.getRootElement().getChildElements().get(0).getChildCount() > 2) {
			return Base64Util.base64(
					Sha256Util.sha256(CanonicalUtil.canonicalizeXml(
							docXom2.getRootElement().getChildElements().get(0).getChild(3).getChild(1)
									.getChild(0).getChild(1),
							"http://www.w3.org/TR/2001/REC-xml-c14n-20010315"), privateKey));

		} else {
			return Base64Util.base64(
					Sha256Util.sha256(CanonicalUtil.canonicalizeXml(
							docXom2.getRootElement().getChildElements().get(0).getChild(1).getChild(0)
									.getChild(0).getChild(1),
							"http://www.w3.org/TR/2001/REC-xml-c14n-20010315"), privateKey));
		}

	}

	private static void certDigestc(nu.xom.Document docXom2, Document doc) throws NoSuchAlgorithmException,
			InvalidCanonicalizerException, CanonicalizationException, ParserConfigurationException, IOException,
			SAXException, InvalidKeyException, SignatureException {

		String digesticCertificade = "";

		// Child 1 of child 1 of child 5 along the same signature path is the node whose digest is
		// stored.
		if (docXom2.getRootElement().getChildElements().get(0).getChildCount() > 2) {
			digesticCertificade = Base64Util.base64(Sha256Util.sha256(CanonicalUtil.canonicalizeXml(
					docXom2.getRootElement().getChildElements().get(0).getChild(3).getChild(1)
							.getChild(0).getChild(5).getChild(1).getChild(1),
					"http://www.w3.org/TR/2001/REC-xml-c14n-20010315")));

		} else {
			digesticCertificade = Base64Util.base64(Sha256Util.sha256(CanonicalUtil.canonicalizeXml(
					docXom2.getRootElement().getChildElements().get(0).getChild(1).getChild(0).getChild(0)
							.getChild(5).getChild(1).getChild(1),
					"http://www.w3.org/TR/2001/REC-xml-c14n-20010315")));
		}

		// Only the first xades:CertDigest and its first ds:DigestValue are updated.
		Element certDigest = (Element) doc.getElementsByTagName("xades:CertDigest").item(0);
		Node digestValue = certDigest.getElementsByTagName("ds:DigestValue").item(0).getFirstChild();
		digestValue.setNodeValue(digesticCertificade);
	}

	private static void timeDate(Document documentFirma, DateTimeFormatter formato, LocalDateTime ldt) {
		Node signingTime = documentFirma.getElementsByTagName("xades:SigningTime").item(0).getFirstChild();
		signingTime.setNodeValue(formato.format(ldt));
	}

	private static void reference(Document documentFirma, List<String> digestics) {
		Element signedInfo = (Element) documentFirma.getElementsByTagName("ds:SignedInfo").item(0);
		// getElementsByTagName returns descendants in document order, so the i-th Reference
		// receives digestics.get(i).
		NodeList reference = signedInfo.getElementsByTagName("ds:Reference");
		Element ref = null;
		for (int i = 0; i < reference.getLength(); i++) {

			ref = (Element) reference.item(i);
			Node name = ref.getElementsByTagName("ds:DigestValue").item(0).getFirstChild();
			name.setNodeValue(digestics.get(i));
		}
	}

	private static KeyStore.PrivateKeyEntry loadPKCS12KeyStoreAndGetSigningKeyEntry(String pkcs12CertificateFilePath,
			String password) throws Exception {
		// The stream is closed by try-with-resources even if load fails.
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream fis = new FileInputStream(pkcs12CertificateFilePath)) {
			ks.load(fis, password.toCharArray());
		}
		// Takes the first alias only, and uses the same password for the store and the key; the
		// cast throws if that entry is not a private key entry.
		return (KeyStore.PrivateKeyEntry) ks.getEntry(ks.aliases().nextElement(),
				new KeyStore.PasswordProtection(password.toCharArray()));

	}

	/*
	 * Getters para wXml
	 */
	public static String getwXmlFirmado() {
		// Returns null until generateZip has run; after that it holds the text from the most
		// recent call.
		return wXmlFirmado;
	}

}

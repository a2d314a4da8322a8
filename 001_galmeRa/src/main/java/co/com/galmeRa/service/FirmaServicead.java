/*
 * Signs an XML file in place with an enveloped XML signature built from a template file. firmarDoc
 * stamps the template with fresh ids, the signer's certificate and a UTC signing time. It grafts
 * the template into the document's first ext:ExtensionContent. It then writes the DOM to pathDoc
 * and re-parses it with XOM several times, so each canonical SHA-256 digest and the final
 * signature are computed from the serialized text. The digests fill the certificate digest and the
 * SignedInfo references in a fixed order, and the signature value is written last. The signed text
 * stays in a static field for getwXmlFirmado, and tipoDoc "fNo" also produces a zip next to the
 * file.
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

import javax.xml.parsers.DocumentBuilder;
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

/**
 * All members are static, so the class is used without creating an instance.
 */
public class FirmaServicead implements firma {

	/**
	 * Shared by every caller and every call; it holds the text of the most recently completed
	 * signing and is null until one finishes.
	 */
	private static String wXmlFirmado;

	/**
	 * Every exception is printed and rethrown to the caller. After a failure, pathDoc may already
	 * have been rewritten, and wXmlFirmado still holds an earlier call's text.
	 */
	public static void  firmarDoc(String pathDoc, String CertificateFilePath, String password, String pathTemplate, String tipoDoc) throws Exception {

		try {
			
			// aArchivo xml a firmar
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The factory is not namespace-aware, so getElementsByTagName matches prefixed names
			// such as "ext:ExtensionContent" literally, and the document and template must use
			// exactly these prefixes.
			Document doc = db.parse(new File(pathDoc));
			// aTemplate                   
			Document documentFirma = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(pathTemplate));
			
			// aArchivo en formato xom
			nu.xom.Document docXom = FirmaServicead.getxomDoc(pathDoc);


			// docXom was parsed from the file before anything is written, so the first digest
			// below covers the unsigned document.
			documentFirma.getDocumentElement().normalize();
			doc.getDocumentElement().normalize();
			
			
			//Change to Put UUID
			transformUuidXml(documentFirma);

			// The private key is kept for the final signing step, and the same entry supplies the
			// certificate for setCertif.
			KeyStore.PrivateKeyEntry keyEntry = loadPKCS12KeyStoreAndGetSigningKeyEntry(CertificateFilePath, password);
			PrivateKey privateKey = keyEntry.getPrivateKey();
			
			
			//Set certificate in document structure
			setCertif(keyEntry, documentFirma);
			
			//Change signing time
			DateTimeFormatter formato = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'+00:00'");  
			// The formatter prints a literal "+00:00" offset, which is correct only because the
			// time is taken in UTC.
			LocalDateTime ldt = LocalDateTime.now(ZoneOffset.UTC);
			timeDate(documentFirma, formato, ldt);
			
			
			
			// The order of this list must match the order of ds:Reference elements in SignedInfo,
			// because reference() assigns entry i to the i-th reference: index 0 is the whole
			// document and indexes 1 and 2 come from the inserted signature.
			List<String> digestics = new ArrayList<String>();
			digestics.add(Base64Util.base64(Sha256Util.sha256(CanonicalUtil.canonicalizeXml(docXom, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"))));

			// If the document has no ext:ExtensionContent, item(0) is null and appendChild below
			// throws a NullPointerException.
			Node nodo = doc.getElementsByTagName("ext:ExtensionContent").item(0); 

			Node firma = documentFirma.getDocumentElement();

			// The template node belongs to another Document, so it must be imported before it can
			// be appended here.
			Node firstDocImportedNode = doc.importNode(firma, true);
			nodo.appendChild(firstDocImportedNode);
			
			
			
//			Write dom in xml file.
			writeDocument(pathDoc, doc);
			
//			docXom2 is used to get a canonical docuemnt
			nu.xom.Document docXom2 = getxomDoc(pathDoc);
			
			// The certificate digest is taken from the re-parsed file and written into the DOM,
			// and it must be in place before SignedProperties is digested.
			certDigestc(docXom2, doc);

			//Write dom in xml file.
			writeDocument(pathDoc, doc);

			// The file is re-read after the certificate digest is set, so the next digests include
			// it.
			docXom2 = getxomDoc(pathDoc);
			
			// The DOM is rebuilt from the file so that later edits and writes start from the exact
			// serialized form that was digested.
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(pathDoc));
			
			// Two template layouts are supported: more than two children (text nodes count in XOM)
			// under the root's first child element moves every fixed path to
			// getChild(1).getChild(1) instead of getChild(1).getChild(0).
			if (docXom2.getRootElement().getChildElements().get(0).getChildCount() > 2) {
				// This digest becomes entry 1 and goes into the second ds:Reference.
				digestics.add(Base64Util.base64(Sha256Util.sha256(CanonicalUtil.canonicalizeXml(docXom2.getRootElement().getChildElements().get(0).
						getChild(1).getChild(1).getChild(0).getChild(5), "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"))));
				
				// This digest becomes entry 2 and goes into the third ds:Reference.
				digestics.add(Base64Util.base64(Sha256Util.sha256(CanonicalUtil.canonicalizeXml(docXom2.getRootElement().getChildElements().get(0).
						getChild(1).getChild(1).getChild(0).getChild(7).getChild(0).getChild(0), "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"))));
			}
			else {
				digestics.add(Base64Util.base64(Sha256Util.sha256(CanonicalUtil.canonicalizeXml(docXom2.getRootElement().getChildElements().get(0).
						getChild(1).getChild(0).getChild(0).getChild(5), "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"))));
				
				digestics.add(Base64Util.base64(Sha256Util.sha256(CanonicalUtil.canonicalizeXml(docXom2.getRootElement().getChildElements().get(0).
						getChild(1).getChild(0).getChild(0).getChild(7).getChild(0).getChild(0), "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"))));
			}
			
			
			// Fills the reference digests in the DOM; SignedInfo must be complete before it is
			// canonicalized and signed.
			reference(doc, digestics);

			writeDocument(pathDoc, doc);
			// SignedInfo is re-read from the file so the signature covers the canonical form of
			// the text actually written.
			nu.xom.Document docXom3 = getxomDoc(pathDoc);

			// getFirstChild needs a placeholder text node in the template's ds:SignatureValue; an
			// empty element gives null here.
			Node signatureValue = doc.getElementsByTagName("ds:SignatureValue").item(0).getFirstChild();
			
			signatureValue.setNodeValue(firma(docXom3, privateKey, keyEntry.getCertificate()));
			writeDocument(pathDoc, doc);
			// The file is written in UTF-8, so it is decoded as UTF-8.
			wXmlFirmado = new String ( Files.readAllBytes( Paths.get(pathDoc)), StandardCharsets.UTF_8);
			
			
			// Comparing against the literal avoids a NullPointerException when tipoDoc is null.
			if ("fNo".equals(tipoDoc)) {
				generateZip(pathDoc);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * The zip holds a single entry with the XML's bytes.
	 */
	private static void generateZip(String pathDoc) throws FileNotFoundException, IOException {
		File file = new File(pathDoc);		
		// For example, ".../out/f.xml" becomes ".../out/f.zip" in the same folder; every ".xml"
		// occurrence in the path is replaced.
		String zipFileName = pathDoc.replace(".xml", ".zip");
		FileOutputStream fos = new FileOutputStream(zipFileName);
		ZipOutputStream zos = new ZipOutputStream(fos);
		// The entry name is the bare file name, so the archive holds no folders.
		ZipEntry ze= new ZipEntry(file.getName());
		zos.putNextEntry(ze);
		FileInputStream fis = new FileInputStream(file);
		final byte[] buffer = new byte[1024];
		int len;
		// Copies in 1024-byte chunks until read returns -1 at end of file.
		while ((len = fis.read(buffer)) > 0) {
			zos.write(buffer, 0, len);
		}
		zos.closeEntry();
		zos.close();
		fis.close();
		fos.close();
	}
	
	/**
	 * CanonicalUtil works on XOM nodes, so each file state to be digested is re-read through this
	 * method.
	 */
	private static nu.xom.Document getxomDoc(String pathDoc) throws ParsingException, ValidityException, IOException{
		nu.xom.Builder builder = new nu.xom.Builder();

		File xmlFile = new File(pathDoc);
		return builder.build(xmlFile);
	}
	
	
	
	/**
	 * An identity transform with default output properties overwrites pathDoc with the DOM as it
	 * stands, keeping the whitespace nodes the fixed child paths depend on.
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
	 * The cast requires an X.509 certificate. The three template fields get the Base64 DER
	 * encoding, the issuer name in RFC 2253 form and the serial number in decimal.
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
	 * A single random UUID feeds every id, so the references resolve to each other. For UUID u,
	 * ds:Signature gets Id "xmldsig-u" and QualifyingProperties Target "#xmldsig-u".
	 * SignedProperties gets Id "xmldsig-u-signedprops", which the third ds:Reference points to
	 * with URI "#xmldsig-u-signedprops".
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
		

		addAttribute(documentFirma, idSignature, (Element) documentFirma.getElementsByTagName("ds:Signature").item(0), "Id");
		addAttribute(documentFirma, idRef, (Element) documentFirma.getElementsByTagName("ds:Reference").item(0), "Id");
		addAttribute(documentFirma, referenceIdKey, (Element) documentFirma.getElementsByTagName("ds:Reference").item(1), "Id");
		addAttribute(documentFirma, signedpropsId, (Element) documentFirma.getElementsByTagName("ds:Reference").item(2), "URI");
		addAttribute(documentFirma, signatureValueId, (Element) documentFirma.getElementsByTagName("ds:SignatureValue").item(0), "Id");
		addAttribute(documentFirma, target, (Element) documentFirma.getElementsByTagName("xades:QualifyingProperties").item(0), "Target");
		addAttribute(documentFirma, signedprops, (Element) documentFirma.getElementsByTagName("xades:SignedProperties").item(0), "Id");
	}

	/**
	 * setAttributeNode replaces any existing attribute of the same name, so template placeholders
	 * are overwritten, not duplicated.
	 */
	private static void addAttribute(Document documentFirma, String idSignature, Element signature, String name) {
		Attr attr = documentFirma.createAttribute(name);
		attr.setValue(idSignature);
		signature.setAttributeNode(attr);
	}

	/**
	 * Canonicalizes the node at child 1 of the signature path, using the same two-layout choice as
	 * firmarDoc. It passes the result with the private key to Sha256Util.sha256 and returns the
	 * Base64 of what comes back, which firmarDoc writes as the signature value.
	 */
	private static String firma(nu.xom.Document docXom2, PrivateKey privateKey, Certificate certificate)
			throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, SignatureException,
			InvalidCanonicalizerException, CanonicalizationException, ParserConfigurationException, IOException,
			SAXException {
		if (docXom2.getRootElement().getChildElements().get(0).getChildCount() > 2) {
			return Base64Util.base64(Sha256Util.sha256(CanonicalUtil.canonicalizeXml(docXom2.getRootElement().getChildElements().get(0).
					getChild(1).getChild(1).getChild(0).getChild(1), "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"), privateKey));
		}
		else {
			return Base64Util.base64(Sha256Util.sha256(CanonicalUtil.canonicalizeXml(docXom2.getRootElement().getChildElements().get(0).
					getChild(1).getChild(0).getChild(0).getChild(1), "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"), privateKey));
		}
	}

	/**
	 * Digests the node at the fixed path ending in getChild(5).getChild(1).getChild(1) of the
	 * re-parsed file. It stores the Base64 result in the first ds:DigestValue under
	 * xades:CertDigest, so the certificate must already be in the written file.
	 */
	private static void certDigestc(nu.xom.Document docXom2, Document doc) throws NoSuchAlgorithmException, InvalidCanonicalizerException, CanonicalizationException, ParserConfigurationException, IOException, SAXException, InvalidKeyException, SignatureException {
		String digesticCertificade = "";
		if (docXom2.getRootElement().getChildElements().get(0).getChildCount() > 2) {
			digesticCertificade = Base64Util.base64(Sha256Util.sha256(CanonicalUtil.canonicalizeXml(docXom2.getRootElement()
					.getChildElements().get(0).getChild(1).getChild(1).getChild(0).getChild(5).getChild(1).getChild(1), "http://www.w3.org/TR/2001/REC-xml-c14n-20010315")));
		}
		else {
			digesticCertificade = Base64Util.base64(Sha256Util.sha256(CanonicalUtil.canonicalizeXml(docXom2.getRootElement()
					.getChildElements().get(0).getChild(1).getChild(0).getChild(0).getChild(5).getChild(1).getChild(1), "http://www.w3.org/TR/2001/REC-xml-c14n-20010315")));
		}
		
		Element certDigest = (Element) doc.getElementsByTagName("xades:CertDigest").item(0);
		Node digestValue = certDigest.getElementsByTagName("ds:DigestValue").item(0).getFirstChild(); 
		digestValue.setNodeValue(digesticCertificade);
	}

	private static void timeDate(Document documentFirma, DateTimeFormatter formato, LocalDateTime ldt) {
		Node signingTime = documentFirma.getElementsByTagName("xades:SigningTime").item(0).getFirstChild();
		signingTime.setNodeValue(formato.format(ldt));
	}

	/**
	 * Searches only inside SignedInfo, so the DigestValue under xades:CertDigest is left alone.
	 * Each reference takes its first ds:DigestValue, and a reference count above digestics' size
	 * makes get(i) throw.
	 */
	private static void reference(Document documentFirma, List<String> digestics) {
		
		Element signedInfo = (Element) documentFirma.getElementsByTagName("ds:SignedInfo").item(0);
		NodeList reference = signedInfo.getElementsByTagName("ds:Reference");
		
		Element ref = null; 
		for(int i =0; i<reference.getLength();i++) {
			ref = (Element) reference.item(i);
			Node name =ref.getElementsByTagName("ds:DigestValue").item(0).getFirstChild();
			name.setNodeValue(digestics.get(i));
		}
	}
	
	/**
	 * Only the first alias is used, and the keystore password also unlocks the key. An empty store
	 * throws NoSuchElementException, and a first entry that is not a private-key entry throws
	 * ClassCastException.
	 */
	private static KeyStore.PrivateKeyEntry loadPKCS12KeyStoreAndGetSigningKeyEntry(String pkcs12CertificateFilePath,
			String password) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream fis = new FileInputStream(pkcs12CertificateFilePath)) {
			ks.load(fis, password.toCharArray());
		}
		return (KeyStore.PrivateKeyEntry) ks.getEntry(ks.aliases().nextElement(),
				new KeyStore.PasswordProtection(password.toCharArray()));
	}

	/**
	 * Returns null until a signing completes in this JVM.
	 */
	public static String getwXmlFirmado() {
		return wXmlFirmado;
	}

}

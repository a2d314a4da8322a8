/*
 * Builds one SOAP 1.2 call to DIAN's customer service, signs it and posts it, returning the
 * response text as it comes. The setters hold the certificate and the fields each method needs.
 * enviar picks the body fields by method name, writes the envelope as a string with fixed Ids,
 * parses it back to sign the wsa:To element with the store's key, serialises it again and posts
 * it. The public entry points differ only in the address they pass to enviar.
 */
package com.rolandopalermo.facturacion.co.soap.v2;

import java.io.FileInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.List;

import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Client of DIAN's customer web service (WcfDianCustomerServices.svc) in habilitación: one SOAP 1.2
 * request per method, with WS-Addressing and a WS-Security header signed with the PKCS12
 * certificate. The address is DIAN's unless the system property dian.url.hab names another.
 * g21SoapProd sends the same requests to producción.
 */
public class g21SoapHab {

    static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    static final String WSU = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
    static final String X509 = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3";

    private String wPathCert;
    private String wPassCert;
    private String wTrackId;
    private String wZipFile;
    private String wZipFileName;
    private String wTestSetId;
    /**
     * Protected so that g21SoapProd's setters can fill them; no setter in this class sets them, so
     * on this class GetNumberingRange sends 0, 0 and the text null.
     */
    protected int wAccountCode;
    protected int wAccountCodeT;
    protected String wSoftwareCode;

    public String g21SoapHab(String metodo) throws Exception {
        return enviar(System.getProperty("dian.url.hab", "https://vpfe-hab.dian.gov.co/WcfDianCustomerServices.svc"), metodo);
    }

    /** Sends the request for metodo to url and returns the response envelope as text. */
    protected String enviar(String url, String metodo) throws Exception {
        String campos;
        // Any name not listed falls to default and sends only trackId, so an unknown method still
        // goes out, carrying that one field.
        switch (metodo) {
            case "SendTestSetAsync":
                // contentFile is the whole zip in Base64, whose alphabet needs no XML escaping
                // inside the element.
                campos = campo("fileName", wZipFileName) + campo("contentFile", zip()) + campo("testSetId", wTestSetId);
                break;
            case "SendBillSync":
                campos = campo("fileName", wZipFileName) + campo("contentFile", zip());
                break;
            case "SendNominaSync":
            case "SendEventUpdateStatus":
                campos = campo("contentFile", zip());
                break;
            case "GetNumberingRange":
                campos = campo("accountCode", "" + wAccountCode) + campo("accountCodeT", "" + wAccountCodeT) + campo("softwareCode", wSoftwareCode);
                break;
            default: // GetStatus, GetXmlByDocumentKey
                campos = campo("trackId", wTrackId);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // The store is loaded on every call, and the certificate and key come from whichever alias
        // aliases() yields first.
        ks.load(new FileInputStream(wPathCert), wPassCert.toCharArray());
        String alias = ks.aliases().nextElement();
        X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
        String accion = "http://wcf.dian.colombia/IWcfDianCustomerServices/" + metodo;
        // Instant.toString prints the fraction in groups of three digits, so truncation leaves
        // none or three; Expires is 60000 s, about 16 h 40 min, after Created.
        Instant ahora = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        // The Ids TS-1, X509-1 and ID-1 are fixed in the text because the signature below refers
        // to ID-1 and X509-1 by name.
        String texto = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:wcf=\"http://wcf.dian.colombia\">"
                + "<soap:Header xmlns:wsa=\"http://www.w3.org/2005/08/addressing\">"
                + "<wsse:Security xmlns:wsse=\"" + WSSE + "\" xmlns:wsu=\"" + WSU + "\">"
                + "<wsu:Timestamp wsu:Id=\"TS-1\"><wsu:Created>" + ahora + "</wsu:Created><wsu:Expires>" + ahora.plusSeconds(60000)
                + "</wsu:Expires></wsu:Timestamp><wsse:BinarySecurityToken EncodingType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary\" ValueType=\""
                + X509 + "\" wsu:Id=\"X509-1\">" + Base64.getEncoder().encodeToString(cert.getEncoded()) + "</wsse:BinarySecurityToken></wsse:Security>"
                + "<wsa:Action>" + accion + "</wsa:Action><wsa:To xmlns:wsu=\"" + WSU + "\" wsu:Id=\"ID-1\">" + url + "</wsa:To></soap:Header>"
                + "<soap:Body><wcf:" + metodo + ">" + campos + "</wcf:" + metodo + "></soap:Body></soap:Envelope>";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for the getElementsByTagNameNS lookups and for exclusive
        // canonicalization while signing.
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(texto)));
        Element to = (Element) doc.getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "To").item(0);
        // A parser without a schema does not know that wsu:Id is an ID, so it is declared here,
        // letting the #ID-1 reference resolve to this element.
        to.setIdAttributeNS(WSU, "Id", true);

        // Firma RSA-SHA256 sobre wsa:To; KeyInfo apunta al BinarySecurityToken
        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
        // The single reference covers wsa:To only, digested with SHA-256 after exclusive
        // canonicalization.
        Reference ref = fac.newReference("#ID-1", fac.newDigestMethod(DigestMethod.SHA256, null),
                List.of(fac.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)), null, null);
        SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
                fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null), List.of(ref));
        // KeyInfo points at the certificate already in the header (#X509-1) instead of repeating
        // it.
        Element str = doc.createElementNS(WSSE, "wsse:SecurityTokenReference");
        Element refToken = (Element) str.appendChild(doc.createElementNS(WSSE, "wsse:Reference"));
        refToken.setAttribute("URI", "#X509-1");
        refToken.setAttribute("ValueType", X509);
        // The Signature element is appended as the last child of wsse:Security, after the token,
        // with the ds prefix set on the next line.
        DOMSignContext dsc = new DOMSignContext(ks.getKey(alias, wPassCert.toCharArray()), doc.getElementsByTagNameNS(WSSE, "Security").item(0));
        dsc.setDefaultNamespacePrefix("ds");
        fac.newXMLSignature(si, fac.getKeyInfoFactory().newKeyInfo(List.of(new DOMStructure(str)))).sign(dsc);
        StringWriter sw = new StringWriter();
        // Serialised only after signing, since any change to the signed element afterwards would
        // no longer match its digest.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(sw));

        // SOAP 1.2 carries the action as a parameter of Content-Type, so the header repeats
        // wsa:Action.
        HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/soap+xml;charset=UTF-8;action=\"" + accion + "\"")
                .POST(HttpRequest.BodyPublishers.ofString(sw.toString())).build();
        // The body is returned whatever the HTTP status, so a SOAP fault comes back as text, not
        // as an exception.
        return HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * Values are placed as given; the wcf prefix is bound on the Envelope, so these fragments only
     * parse once they are inside it.
     */
    private static String campo(String nombre, String valor) {
        return "<wcf:" + nombre + ">" + valor + "</wcf:" + nombre + ">";
    }

    /**
     * Reads the whole file at wZipFile each time it is called; a missing path throws.
     */
    private String zip() throws Exception {
        return Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(wZipFile)));
    }

    public void setPathCert(String in_PathCert) {
        this.wPathCert = in_PathCert;
    }

    public void setPassCert(String in_PassCert) {
        this.wPassCert = in_PassCert;
    }

    public void setTrackId(String in_TrackId) {
        this.wTrackId = in_TrackId;
    }

    public void setZipFile(String in_ZipFile) {
        this.wZipFile = in_ZipFile;
    }

    public void setZipFileName(String in_ZipFileName) {
        this.wZipFileName = in_ZipFileName;
    }

    public void setTestSetId(String in_TestSetId) {
        this.wTestSetId = in_TestSetId;
    }
}

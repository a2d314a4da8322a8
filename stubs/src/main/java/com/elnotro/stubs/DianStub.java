/*
 * Answers from what it has kept in a local folder and, for GetNumberingRange, from the
 * dian-rangos.txt resource, and it verifies only the WS-Security signature over the envelope,
 * unlike DIAN's service, which validates each document against its rules.
 */
package com.elnotro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for DIAN's customer web service (WcfDianCustomerServices.svc), used by the g21SoapHab
 * and g21SoapProd clients of g21SoapDian in tests and manual runs. SOAP 1.2 over HTTP: a request
 * whose WS-Security signature does not verify with its BinarySecurityToken certificate gets a SOAP
 * fault. Each document received is unzipped and kept as folder/key/file name (key: its
 * CUFE/CUNE/CUDE, and the ZipKey for SendTestSetAsync); GetStatus and GetXmlByDocumentKey read it
 * back. GetNumberingRange answers from dian-rangos.txt beside this class.
 * Usage: DianStub port folder
 */
public class DianStub {
    static final String SOAP = "http://www.w3.org/2003/05/soap-envelope";
    static final String WSU = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
    private final File carpeta;

    DianStub(File carpeta) {
        this.carpeta = carpeta;
    }

    public static void main(String[] args) throws IOException {
        iniciar(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("DIAN stand-in on port " + args[0] + ", documents in " + args[1]);
    }

    /** Starts the stand-in on the port (0: any free one); the server tells the port taken. */
    public static HttpServer iniciar(int puerto, File carpeta) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(puerto), 0);
        server.createContext("/", new DianStub(carpeta)::atender);
        server.start();
        return server;
    }

    private void atender(HttpExchange ex) throws IOException {
        String resp;
        int codigo = 500;
        try {
            Document env = parse(ex.getRequestBody(), true);
            Element op = hijo(env.getElementsByTagNameNS(SOAP, "Body").item(0), null);
            if (!firmaValida(env)) {
                resp = falla("s:Sender", "La firma WS-Security no verifica con su BinarySecurityToken");
            } else {
                Map<String, String> p = new HashMap<>();
                for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling())
                    if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent().trim());
                String m = op.getLocalName();
                resp = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + SOAP + "\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"
                        + "<s:Header><a:Action s:mustUnderstand=\"1\">http://wcf.dian.colombia/IWcfDianCustomerServices/" + m + "Response</a:Action></s:Header>"
                        + "<s:Body><" + m + "Response xmlns=\"http://wcf.dian.colombia\"><" + m + "Result xmlns:b=\"http://schemas.datacontract.org/2004/07/DianResponse\""
                        + " xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">" + responder(m, p) + "</" + m + "Result></" + m + "Response></s:Body></s:Envelope>";
                codigo = 200;
            }
        } catch (Exception e) {
            resp = falla("s:Receiver", e.toString());
        }
        byte[] b = resp.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        ex.sendResponseHeaders(codigo, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private String responder(String metodo, Map<String, String> p) throws Exception {
        switch (metodo) {
            case "SendBillSync":
            case "SendNominaSync":
            case "SendEventUpdateStatus":
                return estado(guardar(p.get("contentFile"), null));
            case "SendTestSetAsync":
                String zipKey = UUID.randomUUID().toString();
                guardar(p.get("contentFile"), zipKey);
                return "<b:ErrorMessageList/><b:ZipKey>" + zipKey + "</b:ZipKey>";
            case "GetStatus":
                File f = buscar(p.get("trackId"));
                return f != null ? estado(f) : "<b:IsValid>false</b:IsValid><b:StatusCode>66</b:StatusCode><b:StatusDescription>TrackId "
                        + p.get("trackId") + " no existe en la base de datos de la DIAN.</b:StatusDescription><b:XmlDocumentKey>" + p.get("trackId") + "</b:XmlDocumentKey>";
            case "GetXmlByDocumentKey":
                File x = buscar(p.get("trackId"));
                return x == null ? "<b:Code>404</b:Code><b:Message>Documento no encontrado</b:Message>"
                        : "<b:Code>100</b:Code><b:Message>Accion completada OK</b:Message><b:XmlBytesBase64>"
                        + Base64.getEncoder().encodeToString(Files.readAllBytes(x.toPath())) + "</b:XmlBytesBase64>";
            case "GetNumberingRange":
                StringBuilder r = new StringBuilder();
                try (InputStream in = DianStub.class.getResourceAsStream("/dian-rangos.txt")) {
                    for (String l : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                        String[] c = l.trim().split("\\s+");
                        if (!l.startsWith("#") && c.length == 10 && c[0].equals(p.get("accountCode")) && c[1].equals(p.get("softwareCode")))
                            r.append(String.format("<c:NumberRangeResponse><c:ResolutionNumber>%s</c:ResolutionNumber><c:ResolutionDate>%s</c:ResolutionDate>"
                                    + "<c:Prefix>%s</c:Prefix><c:FromNumber>%s</c:FromNumber><c:ToNumber>%s</c:ToNumber><c:ValidDateFrom>%s</c:ValidDateFrom>"
                                    + "<c:ValidDateTo>%s</c:ValidDateTo><c:TechnicalKey>%s</c:TechnicalKey></c:NumberRangeResponse>", (Object[]) java.util.Arrays.copyOfRange(c, 2, 10)));
                    }
                }
                return (r.length() > 0 ? "<b:OperationCode>100</b:OperationCode><b:OperationDescription>Accion completada OK</b:OperationDescription>"
                        : "<b:OperationCode>101</b:OperationCode><b:OperationDescription>Sin rangos para la cuenta y el software</b:OperationDescription>")
                        + "<b:ResponseList xmlns:c=\"http://schemas.datacontract.org/2004/07/NumberRangeResponse\">" + r + "</b:ResponseList>";
            default:
                throw new IllegalArgumentException("Metodo no soportado: " + metodo);
        }
    }

    /** Unzips contentFile and keeps its document under its own key (and zipKey); returns the file. */
    private File guardar(String contentFile, String zipKey) throws Exception {
        ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(contentFile)));
        ZipEntry e = zin.getNextEntry();
        byte[] xml = zin.readAllBytes();
        String clave = clave(parse(new ByteArrayInputStream(xml), false));
        File f = null;
        for (String k : new String[] {clave.isEmpty() ? UUID.randomUUID().toString() : clave, zipKey}) {
            if (k == null) continue;
            f = new File(new File(carpeta, k), new File(e.getName()).getName());
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), xml);
        }
        return f;
    }

    private File buscar(String clave) {
        File[] fs = new File(carpeta, clave).listFiles();
        return clave.matches("[\\w-]+") && fs != null && fs.length > 0 ? fs[0] : null;
    }

    /** DIAN's verdict on a kept document, with the ApplicationResponse built for it. */
    private static String estado(File f) throws Exception {
        Document d = parse(new ByteArrayInputStream(Files.readAllBytes(f.toPath())), false);
        Element r = d.getDocumentElement();
        String uuid = clave(d);
        String id = hijo(r, "cbc:ID") != null ? hijo(r, "cbc:ID").getTextContent() : atributo(d, "NumeroSecuenciaXML", "Numero");
        String emisor = parte(d, "cac:AccountingSupplierParty", "cac:SenderParty", "Empleador", "NIT");
        String receptor = parte(d, "cac:AccountingCustomerParty", "cac:ReceiverParty", "Trabajador", "NumeroDocumento");
        Node sv = d.getElementsByTagName("ds:SignatureValue").item(0);
        // A document counts as valid whenever ds:SignatureValue is non-blank and a key is found;
        // the value is never checked against the document, as DIAN's service does.
        boolean valido = sv != null && !sv.getTextContent().isBlank() && !uuid.isEmpty();
        String hoy = LocalDate.now().toString(), hora = LocalTime.now().withNano(0) + "-05:00";
        String cude = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-384").digest((uuid + hoy + hora + valido).getBytes(StandardCharsets.UTF_8)));
        String ar = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ApplicationResponse xmlns=\"urn:oasis:names:specification:ubl:schema:xsd:ApplicationResponse-2\""
                + " xmlns:cac=\"urn:oasis:names:specification:ubl:schema:xsd:CommonAggregateComponents-2\" xmlns:cbc=\"urn:oasis:names:specification:ubl:schema:xsd:CommonBasicComponents-2\">"
                + "<cbc:UBLVersionID>UBL 2.1</cbc:UBLVersionID><cbc:ProfileID>DIAN 2.1</cbc:ProfileID><cbc:ID>" + System.currentTimeMillis() + "</cbc:ID>"
                + "<cbc:UUID schemeName=\"CUDE-SHA384\">" + cude + "</cbc:UUID><cbc:IssueDate>" + hoy + "</cbc:IssueDate><cbc:IssueTime>" + hora + "</cbc:IssueTime>"
                + "<cac:SenderParty><cac:PartyTaxScheme><cbc:RegistrationName>DIAN</cbc:RegistrationName><cbc:CompanyID>800197268</cbc:CompanyID></cac:PartyTaxScheme></cac:SenderParty>"
                + "<cac:ReceiverParty><cac:PartyTaxScheme><cbc:CompanyID>" + emisor + "</cbc:CompanyID></cac:PartyTaxScheme></cac:ReceiverParty>"
                + "<cac:DocumentResponse><cac:Response><cbc:ResponseCode>" + (valido ? "02" : "04") + "</cbc:ResponseCode><cbc:Description>Documento "
                + (valido ? "validado" : "rechazado") + " por la DIAN</cbc:Description></cac:Response><cac:DocumentReference><cbc:ID>" + id + "</cbc:ID>"
                + "<cbc:UUID>" + uuid + "</cbc:UUID></cac:DocumentReference></cac:DocumentResponse></ApplicationResponse>";
        return "<b:IsValid>" + valido + "</b:IsValid><b:StatusCode>" + (valido ? "00" : "99") + "</b:StatusCode><b:StatusDescription>"
                + (valido ? "Procesado Correctamente." : "Documento con errores en campos mandatorios.") + "</b:StatusDescription><b:StatusMessage>Documento " + id
                + " de " + emisor + " para " + receptor + (valido ? " autorizado." : ": sin firma o sin clave.") + "</b:StatusMessage><b:XmlBase64Bytes>"
                + Base64.getEncoder().encodeToString(ar.getBytes(StandardCharsets.UTF_8)) + "</b:XmlBase64Bytes><b:XmlDocumentKey>" + uuid
                + "</b:XmlDocumentKey><b:XmlFileName>" + f.getName().replace(".xml", "") + "</b:XmlFileName>";
    }

    private static boolean firmaValida(Document env) throws Exception {
        NodeList todos = env.getElementsByTagName("*");
        for (int i = 0; i < todos.getLength(); i++)
            if (((Element) todos.item(i)).hasAttributeNS(WSU, "Id")) ((Element) todos.item(i)).setIdAttributeNS(WSU, "Id", true);
        Node firma = env.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
        Node token = env.getElementsByTagNameNS("*", "BinarySecurityToken").item(0);
        if (firma == null || token == null) return false;
        PublicKey llave = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(token.getTextContent()))).getPublicKey();
        DOMValidateContext ctx = new DOMValidateContext(llave, firma);
        return XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx).validate(ctx);
    }

    /** CUFE/CUDE (cbc:UUID of the root) or CUNE of a payroll document. */
    private static String clave(Document d) {
        Element u = hijo(d.getDocumentElement(), "cbc:UUID");
        return u != null ? u.getTextContent().trim() : atributo(d, "InformacionGeneral", "CUNE");
    }

    private static String parte(Document d, String ubl, String ubl2, String nom, String atr) {
        for (String t : new String[] {ubl, ubl2}) {
            Element e = (Element) d.getElementsByTagName(t).item(0);
            if (e != null && e.getElementsByTagName("cbc:CompanyID").getLength() > 0)
                return e.getElementsByTagName("cbc:CompanyID").item(0).getTextContent();
        }
        return atributo(d, nom, atr);
    }

    private static String atributo(Document d, String tag, String atr) {
        Node n = d.getElementsByTagName(tag).item(0);
        return n == null ? "" : ((Element) n).getAttribute(atr);
    }

    /** First child element with that tag name, or the first child element when tag is null. */
    private static Element hijo(Node padre, String tag) {
        for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (tag == null || tag.equals(n.getNodeName()))) return (Element) n;
        return null;
    }

    private static Document parse(InputStream in, boolean ns) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(ns);
        return dbf.newDocumentBuilder().parse(in);
    }

    private static String falla(String codigo, String texto) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + SOAP + "\"><s:Body><s:Fault><s:Code><s:Value>" + codigo
                + "</s:Value></s:Code><s:Reason><s:Text xml:lang=\"es-CO\">" + texto.replace("&", "&amp;").replace("<", "&lt;")
                + "</s:Text></s:Reason></s:Fault></s:Body></s:Envelope>";
    }
}

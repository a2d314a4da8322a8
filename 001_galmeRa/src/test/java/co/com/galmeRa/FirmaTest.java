/*
 * Tests the signing options of g21jc. Each test loads a UBL document into row 1, or into
 * movinv_cab_fe_prv for FirmarAppr, runs the program in a temporary folder holding a fresh PKCS12
 * certificate and a copy of sgnfmt.dll, then validates the stored or written signature with Apache
 * Santuario against that certificate. Documents are built by doc from a root name, a namespace and
 * the literal text put inside ext:UBLExtensions, so each test controls the whitespace layout the
 * signer works on. Further tests cover a failed signature, another time zone and a windows-1252
 * default charset.
 */
package co.com.galmeRa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnotro.testsupport.Programa;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.apache.xml.security.Init;
import org.apache.xml.security.signature.XMLSignature;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** Firmar, FirmarAd, FirmarNom, FirmarAppr: g21jc signs with the sgnfmt.dll template; every stored signature passes XML-DSig core validation. */
class FirmaTest {

    /**
     * Common prefix of the UBL 2 namespaces; doc appends the component names.
     */
    static final String UBL = "urn:oasis:names:specification:ubl:schema:xsd:";
    /**
     * Default namespace of the payroll documents signed by FirmarNom.
     */
    static final String NOM = "dian:gov:co:facturaelectronica:NominaIndividual";
    /** Laid out as the signers' indices expect: whitespace between extensions, an empty ExtensionContent to sign in. */
    static final String UNA = "\n    <ext:UBLExtension>\n      <ext:ExtensionContent/>\n    </ext:UBLExtension>\n  ";
    /**
     * Two extensions: a first one already holding a Note, then UNA's.
     */
    static final String DOS = "\n    <ext:UBLExtension>\n      <ext:ExtensionContent><cbc:Note>DIAN</cbc:Note>"
            + "</ext:ExtensionContent>\n    </ext:UBLExtension>" + UNA;

    @TempDir
    File carpeta;
    String url;
    X509Certificate cert;

    @BeforeEach
    void preparar() throws Exception {
        url = Programa.baseDatos("t_firma");
        // Creates elnotro\cert\firma.p12 in the folder and keeps its certificate to check
        // signatures against.
        cert = Datos.certificado(carpeta);
        // The signers read the template from sgnfmt.dll in the working folder, so each test folder
        // needs its own copy.
        Files.copy(new File(Programa.raiz(), "001_galmeRa/sgnfmt.dll").toPath(), new File(carpeta, "sgnfmt.dll").toPath());
    }

    /**
     * For example doc("Invoice", UBL + "Invoice-2", UNA) gives an Invoice root in the Invoice-2
     * namespace declaring cbc and ext, its UBLExtensions holding UNA, then cbc:ID SETP990000001.
     */
    static String doc(String raiz, String ns, String extensiones) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + raiz + " xmlns=\"" + ns + "\" xmlns:cbc=\"" + UBL
                + "CommonBasicComponents-2\" xmlns:ext=\"" + UBL + "CommonExtensionComponents-2\">\n  <ext:UBLExtensions>"
                + extensiones + "</ext:UBLExtensions>\n  <cbc:ID>SETP990000001</cbc:ID>\n</" + raiz + ">\n";
    }

    void firmar(String opcion, String ruta) throws Exception {
        Programa.Resultado r = Datos.g21jc(carpeta, url, 1, opcion, ruta);
        // A non-zero exit code fails the test and shows the program's output.
        assertEquals(0, r.codigo, r.salida);
    }

    /** Runs g21jc on row 1 with Datos' environment plus one variable. */
    void firmarCon(String variable, String valor, String opcion, String ruta) throws Exception {
        Map<String, String> entorno = new HashMap<>(Datos.entorno());
        entorno.put(variable, valor);
        // Same arguments as Datos.g21jc for row 1, but the extra variable reaches the child JVM;
        // the exit code is not checked.
        Programa.ejecutar(carpeta, entorno, "co.com.galmeRa.g21jc", url, "root", "", "1", "1", opcion, ruta);
    }

    /** Signature value over the canonical SignedInfo and every reference digest check out (so none is the template's). */
    void verifica(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getElementsByTagNameNS below.
        f.setNamespaceAware(true);
        Document d = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        NodeList todos = d.getElementsByTagName("*");
        for (int i = 0; i < todos.getLength(); i++) {
            Element e = (Element) todos.item(i);
            // Every Id attribute is registered as a DOM ID so that references to #id resolve
            // during validation.
            if (e.hasAttribute("Id")) {
                e.setIdAttribute("Id", true);
            }
        }
        // Santuario must be initialized before an XMLSignature is built.
        Init.init();
        XMLSignature firma = new XMLSignature((Element) d.getElementsByTagNameNS(
                "http://www.w3.org/2000/09/xmldsig#", "Signature").item(0), "");
        assertTrue(firma.checkSignatureValue(cert), xml);
    }

    @Test
    void firmarGuardaFacturaFirmadaYZip() throws Exception {
        Datos.filas(url, doc("Invoice", UBL + "Invoice-2", DOS));
        firmar("Firmar", "");
        // The fe_firma_ok = 1 condition yields null, and so a failure in verifica, unless the run
        // marked the row signed.
        String firmado = (String) Programa.valor(url, "select fe_xml_firmado from movinv_cab_fe where id = 1 and fe_firma_ok = 1");
        verifica(firmado);
        // The signed invoice is also copied to movinv_cab_fe_at.
        assertEquals(firmado, Programa.valor(url, "select fe_xml_firmado from movinv_cab_fe_at where id = 1"));
        // The first zip entry must hold exactly the UTF-8 bytes of the stored signed text.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(
                Programa.bytes(url, "select fe_zip_file from movinv_cab_fe where id = 1")));
        zip.getNextEntry();
        assertArrayEquals(firmado.getBytes(StandardCharsets.UTF_8), zip.readAllBytes());
    }

    /** Accented text, as the container that sp_fe_genxml_contenedor builds always has, stays intact. */
    @Test
    void firmarAdGuardaContenedor() throws Exception {
        Datos.filas(url, doc("Invoice", UBL + "Invoice-2", DOS));
        // The container has a numeric character reference and a literal ñ; the check below expects
        // the reference decoded to ó in the stored text.
        Programa.ejecutar(url, "update movinv_cab_fe set fe_dian_ok = 1, fe_contenedor = ? where id = 1",
                doc("AttachedDocument", UBL + "AttachedDocument-2", UNA).replace("</AttachedDocument>",
                        "<cbc:DocumentType>Contenedor de Factura Electr&#243;nica, Compañía Andina</cbc:DocumentType>\n</AttachedDocument>"));
        firmar("FirmarAd", "");
        // Read back only if the run set fe_contenedor_ok.
        String firmado = (String) Programa.valor(url, "select fe_contenedor from movinv_cab_fe where id = 1 and fe_contenedor_ok = 1");
        assertTrue(firmado.contains("Contenedor de Factura Electrónica, Compañía Andina"), firmado);
        verifica(firmado);
        assertEquals(firmado, Programa.valor(url, "select fe_xml_firmado from movinv_cab_fe_at where id = 1"));
    }

    @Test
    void firmarNomGuardaNominaFirmadaYZip() throws Exception {
        Datos.filas(url, doc("NominaIndividual", NOM, UNA));
        firmar("FirmarNom", "");
        verifica((String) Programa.valor(url, "select fe_xml_firmado from movinv_cab_fe where id = 1 and fe_firma_ok = 1"));
        // Exactly one copy row must exist in movinv_cab_fe_at.
        assertEquals(1L, Programa.valor(url, "select count(*) from movinv_cab_fe_at where id = 1"));
        assertTrue(Programa.bytes(url, "select fe_zip_file from movinv_cab_fe where id = 1").length > 0);
    }

    /** The signers' else branch: ext:UBLExtensions has two children (whitespace, the extension), no whitespace inside. */
    @Test
    void firmarNomEnLaOtraDisposicion() throws Exception {
        // Unlike UNA, the extension sits on one line and only a newline precedes it.
        Datos.filas(url, doc("NominaIndividual", NOM, "\n    <ext:UBLExtension><ext:ExtensionContent/></ext:UBLExtension>"));
        firmar("FirmarNom", "");
        verifica((String) Programa.valor(url, "select fe_xml_firmado from movinv_cab_fe where id = 1"));
    }

    @Test
    void firmarApprFirmaElEventoEnDisco() throws Exception {
        // Row 1 only supplies a movinv_cab_fe row beside fe_config; the event itself is in
        // movinv_cab_fe_prv, in the fep_030_xml column that matches route 030.
        Datos.filas(url, "<x/>");
        Programa.ejecutar(url, "insert into movinv_cab_fe_prv (id, empresa, cab_ano, fep_xml_nom, fep_030_xml) values"
                + " (1, 1, 2024, 'ar09001234560002410000001', ?)", doc("ApplicationResponse", UBL + "ApplicationResponse-2", DOS));
        firmar("FirmarAppr", "030");
        // FirmarAppr writes the signed event and its zip under ALLUSERSPROFILE\temp\g21xml instead
        // of the database.
        File xml = Datos.temporal(carpeta, "g21xml", "ar09001234560002400000001.xml");
        verifica(Files.readString(xml.toPath()));
        assertTrue(Datos.temporal(carpeta, "g21xml", "ar09001234560002400000001.zip").length() > 0);
    }

    /** A wrong certificate password: the signing fails, and neither signer's run marks the document signed. */
    @Test
    void firmaFallidaNoQuedaComoFirmada() throws Exception {
        Datos.filas(url, doc("Invoice", UBL + "Invoice-2", DOS));
        // A password that cannot open firma.p12.
        Programa.ejecutar(url, "update fe_config set fe_cert_pwdpub = 'otra'");
        // Both signers run on the same row, and each must leave fe_firma_ok at 0.
        for (String opcion : new String[] {"Firmar", "FirmarNom"}) {
            Datos.g21jc(carpeta, url, 1, opcion, "");
            assertEquals(0, Programa.valor(url, "select fe_firma_ok from movinv_cab_fe where id = 1"), opcion);
        }
    }

    /** On a host in Bogota (UTC-5) both signers give the actual instant as the signing time. */
    @Test
    void horaDeFirmaEnOtraZonaHoraria() throws Exception {
        Datos.filas(url, doc("Invoice", UBL + "Invoice-2", DOS));
        // TZ sets the default zone of the child JVM.
        firmarCon("TZ", "America/Bogota", "Firmar", "");
        String factura = (String) Programa.valor(url, "select fe_xml_firmado from movinv_cab_fe where id = 1");
        // Replacing fe_xml lets the second run sign a payroll document on the same row.
        Programa.ejecutar(url, "update movinv_cab_fe set fe_xml = ? where id = 1", doc("NominaIndividual", NOM, UNA));
        firmarCon("TZ", "America/Bogota", "FirmarNom", "");
        for (String firmado : new String[] {factura, (String) Programa.valor(url, "select fe_xml_firmado from movinv_cab_fe where id = 1")}) {
            // The leading greedy pattern makes $1 the text of the last xades:SigningTime.
            String hora = firmado.replaceAll("(?s).*<xades:SigningTime>([^<]*)<.*", "$1");
            // OffsetDateTime.parse needs an offset, and the instant must be within five minutes of
            // now, so a Bogota time of 10:00 labelled +00:00 instead of -05:00 would be five hours
            // off and fail.
            assertTrue(Duration.between(OffsetDateTime.parse(hora), OffsetDateTime.now()).abs().toMinutes() < 5, hora);
        }
    }

    /** On a host whose default charset is windows-1252, accented text (the A of BOGOTÁ is C3 81 in UTF-8) stays intact. */
    @Test
    void firmarEnHostWindows1252ConservaLosAcentos() throws Exception {
        // The ID becomes BOGOTÁ, whose Á is encoded differently in windows-1252 and UTF-8.
        String xml = doc("Invoice", UBL + "Invoice-2", DOS).replace("SETP990000001", "BOGOTÁ");
        Datos.filas(url, xml);
        Programa.ejecutar(url, "insert into movinv_cab_fe_prv (id, empresa, cab_ano, fep_xml_nom, fep_030_xml) values"
                + " (1, 1, 2024, 'ar09001234560002410000001', ?)", xml);
        // The child JVM reads JAVA_TOOL_OPTIONS at start-up, which makes windows-1252 its default
        // charset.
        firmarCon("JAVA_TOOL_OPTIONS", "-Dfile.encoding=windows-1252", "Firmar", "");
        firmarCon("JAVA_TOOL_OPTIONS", "-Dfile.encoding=windows-1252", "FirmarAppr", "030");
        for (String firmado : new String[] {(String) Programa.valor(url, "select fe_xml_firmado from movinv_cab_fe where id = 1"),
                Files.readString(Datos.temporal(carpeta, "g21xml", "ar09001234560002400000001.xml").toPath())}) {
            // Checked both in the stored invoice and in the event file written by FirmarAppr.
            assertTrue(firmado.contains("<cbc:ID>BOGOTÁ</cbc:ID>"), firmado);
            verifica(firmado);
        }
    }
}

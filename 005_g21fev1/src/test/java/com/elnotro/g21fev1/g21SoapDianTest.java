/*
 * Runs g21SoapDian as a separate process against a DianStub server on a free port and a test
 * database, then checks the columns and files the program writes. The server, database and
 * certificate are set up once for the class and shared, so each test uses its own row ids (1 to
 * 12, control ids 50 to 53) to stay apart. Both service addresses reach the child as system
 * properties in JAVA_TOOL_OPTIONS. Files the tests prepare carry backslash paths such as
 * x\cert\c.p12, which on Linux are single file names in dir.
 */
package com.elnotro.g21fev1;

import static org.junit.jupiter.api.Assertions.*;

import com.elnotro.stubs.DianStub;
import com.elnotro.testsupport.Programa;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** g21SoapDian as its own process against the DIAN stand-in. */
class g21SoapDianTest {
    @TempDir
    static File dir;
    static String url, u;
    static HttpServer dian;
    static Map<String, String> entorno;
    /**
     * Ends the root start tag and adds a ds:Signature with a non-blank SignatureValue, which
     * DianStub requires before it calls a document valid.
     */
    static final String NS = "xmlns:cac=\"urn:oasis:names:specification:ubl:schema:xsd:CommonAggregateComponents-2\" "
            + "xmlns:cbc=\"urn:oasis:names:specification:ubl:schema:xsd:CommonBasicComponents-2\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\">"
            + "<ds:Signature><ds:SignatureValue>ZmlybWE=</ds:SignatureValue></ds:Signature>";

    @BeforeAll
    static void preparar() throws Exception {
        url = Programa.baseDatos("t_dian");
        dian = DianStub.iniciar(0, new File(dir, "dian"));
        u = "http://localhost:" + dian.getAddress().getPort() + "/WcfDianCustomerServices.svc";
        entorno = opciones("-Ddian.url.hab=" + u + " -Ddian.url.prod=" + u);
        Programa.certificado(new File(dir, "x\\cert\\c.p12"), "clave1");
        Programa.ejecutar(url, "insert into empresas values (1, 900123456, 'Empresa'), (2, 900123456, 'Empresa')");
        // Company 1 has fe_sw_amb 1, and company 2 has 2 with test set set1; validaProduccion and
        // validaPruebas show that 1 is sent straight for a verdict and 2 is sent as a test set
        // that gets a ZipKey.
        Programa.ejecutar(url, "insert into fe_config (empresa, fe_cert_ruta, fe_cert_pwdpub, fe_sw_amb, fe_sw_amb_nom, fe_sw_id, fe_sw_setpru, "
                + "fe_mail_body) values (1, 'c.p12', 'clave1', 1, 1, 'sw-elnotro-01', '', ''), (2, 'c.p12', 'clave1', 2, 2, 'sw-elnotro-01', 'set1', '')");
    }

    @AfterAll
    static void parar() {
        dian.stop(0);
    }

    static String factura(String cufe) {
        // cbc:ID is FE plus the key, which the ParentDocumentID assertion expects back.
        return "<Invoice xmlns=\"urn:oasis:names:specification:ubl:schema:xsd:Invoice-2\" " + NS + "<cbc:ID>FE" + cufe + "</cbc:ID><cbc:UUID>" + cufe
                + "</cbc:UUID><cac:AccountingSupplierParty><cac:Party><cac:PartyTaxScheme><cbc:RegistrationName>Empresa</cbc:RegistrationName>"
                + "<cbc:CompanyID>900123456</cbc:CompanyID></cac:PartyTaxScheme></cac:Party></cac:AccountingSupplierParty></Invoice>";
    }

    /** A movinv_cab_fe row and its zip, as g21jc Firmar leaves them. */
    static void fila(int id, String cufe, String xml) throws Exception {
        Programa.ejecutar(url, "insert into movinv_cab_fe (id, fe_cufe, fe_xml, fe_xml_nom, fe_xml_firmado) values (?, ?, ?, ?, ?)", id, cufe, xml,
                "fv" + id + ".xml", xml);
        zip("x\\temp\\g21xml\\fv" + id + ".zip", xml);
    }

    static void zip(String nombre, String xml) throws Exception {
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(dir, nombre)))) {
            // The entry takes the zip's last backslash segment with zip swapped for xml:
            // x\temp\g21xml\fv1.zip gives fv1. and then fv1.xml.
            z.putNextEntry(new ZipEntry(nombre.replaceAll(".*\\\\|zip$", "") + "xml"));
            z.write(xml.getBytes());
        }
    }

    /** A document DIAN already holds. */
    static void enDian(String cufe, String xml) throws Exception {
        // Uses the same layout as DianStub's guardar, dian/key/file, so GetStatus and
        // GetXmlByDocumentKey find the document by its key.
        new File(dir, "dian/" + cufe).mkdirs();
        Files.writeString(new File(dir, "dian/" + cufe + "/fv" + cufe + ".xml").toPath(), xml);
    }

    static void correr(String... args) throws Exception {
        Programa.Resultado r = correr(entorno, args);
        assertEquals(0, r.codigo, r.salida);
    }

    static Programa.Resultado correr(Map<String, String> e, String... args) throws Exception {
        // Every run gets the database url, user root and an empty password ahead of the test's own
        // arguments.
        String[] a = new String[args.length + 3];
        a[0] = url; a[1] = "root"; a[2] = "";
        System.arraycopy(args, 0, a, 3, args.length);
        return Programa.ejecutar(dir, e, "com.elnotro.g21fev1.g21SoapDian", a);
    }

    static Map<String, String> opciones(String opciones) {
        return Map.of("ALLUSERSPROFILE", "x", "elnotro", "x", "JAVA_TOOL_OPTIONS", opciones);
    }

    static String col(String sql, Object... p) throws Exception {
        // String.valueOf turns an SQL NULL into "null", the text that the NULL checks compare
        // with.
        return String.valueOf(Programa.valor(url, sql, p));
    }

    @Test
    void validaProduccion() throws Exception {
        fila(1, "cufe1", factura("cufe1"));
        correr("1", "1", "valida");
        assertTrue(col("select fe_dian_resp_consulta from movinv_cab_fe where id=1").contains("<b:IsValid>true</b:IsValid>"));
        assertTrue(col("select fe_app_response from movinv_cab_fe where id=1").contains("<cbc:UUID>cufe1</cbc:UUID>"));
        String ad = col("select fe_contenedor from movinv_cab_fe where id=1");
        assertTrue(ad.contains("<cbc:ParentDocumentID>FEcufe1</cbc:ParentDocumentID>"), ad);
        // The AttachedDocument stored in fe_contenedor is also written to a file named ad plus the
        // row id plus .xml.
        assertEquals(ad, Files.readString(new File(dir, "x\\temp\\g21xml\\ad1.xml").toPath()));
        assertEquals("1", col("select fe_dian_ok from movinv_cab_fe where id=1"));
    }

    @Test
    void validaPruebas() throws Exception {
        fila(2, "cufe2", factura("cufe2"));
        correr("2", "2", "valida");
        // extractvalue pulls the ZipKey from the stored send response; DianStub kept the document
        // under that key too.
        String zipKey = col("select extractvalue(fe_dian_resp_envio, '//b:ZipKey') from movinv_cab_fe where id=2");
        assertTrue(new File(dir, "dian/" + zipKey + "/fv2.xml").exists(), zipKey);
    }

    @Test
    void validanom() throws Exception {
        // A payroll document has no cbc:UUID: its number comes from NumeroSecuenciaXML and its key
        // from the CUNE attribute.
        fila(3, "cune3", "<NominaIndividual " + NS + "<NumeroSecuenciaXML Numero=\"NE3\"/><InformacionGeneral CUNE=\"cune3\"/></NominaIndividual>");
        correr("1", "3", "validanom");
        assertTrue(col("select fe_app_response from movinv_cab_fe where id=3").contains("<cbc:ID>NE3</cbc:ID><cbc:UUID>cune3</cbc:UUID>"));
        assertEquals("1", col("select fe_dian_ok from movinv_cab_fe where id=3"));
    }

    @Test
    void consulta() throws Exception {
        fila(4, "cufe4", factura("cufe4"));
        enDian("cufe4", factura("cufe4"));
        correr("1", "4", "consulta");
        assertTrue(col("select fe_dian_resp_consulta from movinv_cab_fe where id=4").contains("<b:XmlDocumentKey>cufe4</b:XmlDocumentKey>"));
    }

    @Test
    void consultaprv() throws Exception {
        enDian("cufe5", factura("cufe5"));
        Programa.ejecutar(url, "insert into tmp_control_feprov (tmp_id) values (50), (51)");
        correr("1", "50", "consultaprv", "cufe5");
        // fep_xml_nom is the file name DianStub returns without .xml, here fvcufe5, and tmp_pid
        // records the new row's id.
        assertEquals(col("select id from movinv_cab_fe_prv where fep_cufe='cufe5' and fep_xml_nom='fvcufe5' and fep_xml like '%FEcufe5%'"),
                col("select tmp_pid from tmp_control_feprov where tmp_id=50"));
        correr("1", "51", "consultaprv", "nohay");
        // A missing document leaves tmp_pid at 0, with a message naming the key.
        assertEquals("0", col("select tmp_pid from tmp_control_feprov where tmp_id=51"));
        assertTrue(col("select tmp_pmensaje from tmp_control_feprov where tmp_id=51").contains("nohay no existe"));
    }

    @Test
    void rangofactura() throws Exception {
        correr("1", "6", "rangofactura");
        // The expected FromNumber is read from the response logged in tmp_fe_log.
        assertEquals("990000000", col("select extractvalue(tarea, '//c:NumberRangeResponse[c:Prefix=\"SETP\"]/c:FromNumber') from tmp_fe_log where tarea like '%NumberRange%'"));
    }

    @Test
    void getxml() throws Exception {
        fila(7, "cufe7", factura("cufe7"));
        enDian("cufe7", factura("cufe7"));
        correr("1", "7", "getxml");
        // GetXmlByDocumentKey returns the kept file in Base64, so the column holds the original
        // invoice bytes, encoded.
        assertTrue(col("select fe_contenedor from movinv_cab_fe where id=7").contains(Base64.getEncoder().encodeToString(factura("cufe7").getBytes())));
    }

    @Test
    void eventoappr() throws Exception {
        Programa.ejecutar(url, "insert into movinv_cab_fe_prv (id, fep_xml_nom) values (8, 'fv09001234560002400000008')");
        zip("x\\temp\\g21xml\\fv09001234560002400000008.zip", "<ApplicationResponse " + NS + "<cbc:ID>EV8</cbc:ID><cbc:UUID>cude8</cbc:UUID>"
                + "<cac:SenderParty><cac:PartyTaxScheme><cbc:CompanyID>900123456</cbc:CompanyID></cac:PartyTaxScheme></cac:SenderParty></ApplicationResponse>");
        // The argument 030 matches the column fep_030_res, which receives the verdict.
        correr("1", "8", "eventoappr", "030");
        assertTrue(col("select fep_030_res from movinv_cab_fe_prv where id=8").contains("<b:XmlDocumentKey>cude8</b:XmlDocumentKey>"));
    }

    /** fe_sw_amb 2 (company 2): consulta asks DIAN's test service; rangofactura and getxml do nothing there. */
    @Test
    void pruebasSinProduccion() throws Exception {
        // Only the test address reaches DianStub; the production one points elsewhere.
        Map<String, String> e = opciones("-Ddian.url.hab=" + u + " -Ddian.url.prod=http://127.0.0.1:9/WcfDianCustomerServices.svc");
        fila(9, "cufe9", factura("cufe9"));
        enDian("cufe9", factura("cufe9"));
        for (String proceso : new String[] {"consulta", "rangofactura", "getxml"}) {
            Programa.Resultado r = correr(e, "2", "9", proceso);
            assertEquals(0, r.codigo, r.salida);
        }
        assertTrue(col("select fe_dian_resp_consulta from movinv_cab_fe where id=9").contains("<b:XmlDocumentKey>cufe9</b:XmlDocumentKey>"));
        // getxml stored nothing, so fe_contenedor is still NULL.
        assertEquals("null", col("select fe_contenedor from movinv_cab_fe where id=9"));
    }

    /** UTF-8 documents on a JVM whose default charset is ISO-8859-1. */
    @Test
    void textoUtf8() throws Exception {
        // The extra option sets the child JVM's default charset to ISO-8859-1 for both runs.
        Map<String, String> e = opciones(entorno.get("JAVA_TOOL_OPTIONS") + " -Dfile.encoding=ISO-8859-1");
        String xml = factura("cufe11").replace(">Empresa<", ">Compañía Ñandú<");
        enDian("cufe11", xml);
        Programa.ejecutar(url, "insert into tmp_control_feprov (tmp_id) values (53)");
        Programa.Resultado r = correr(e, "1", "53", "consultaprv", "cufe11");
        assertEquals(0, r.codigo, r.salida);
        // The accented text survives the Base64 round trip into fep_xml.
        assertTrue(col("select fep_xml from movinv_cab_fe_prv where fep_cufe='cufe11'").contains("Compañía Ñandú"));
        fila(12, "cufe12", factura("cufe12").replace(">Empresa<", ">Compañía Ñandú<"));
        r = correr(e, "1", "12", "valida");
        assertEquals(0, r.codigo, r.salida);
        // Files.readString reads UTF-8, so equality shows the file was written in UTF-8 despite
        // the default charset.
        assertEquals(col("select fe_contenedor from movinv_cab_fe where id=12"), Files.readString(new File(dir, "x\\temp\\g21xml\\ad12.xml").toPath()));
    }

    /** The provider row's insert fails: no control row may record an id. */
    @Test
    void consultaprvFallaInsercion() throws Exception {
        enDian("cufe10", factura("cufe10"));
        Programa.ejecutar(url, "insert into tmp_control_feprov (tmp_id) values (52)");
        // Raises SQLSTATE 45000 for cufe10 only, so just this insert fails.
        Programa.ejecutar(url, "create trigger prv_falla before insert on movinv_cab_fe_prv for each row "
                + "if new.fep_cufe = 'cufe10' then signal sqlstate '45000' set message_text = 'sin espacio'; end if");
        assertNotEquals(0, correr(entorno, "1", "52", "consultaprv", "cufe10").codigo);
        // tmp_pid stays NULL, not the 0 that a missing document writes, so a failed insert is told
        // apart from a key that was not found.
        assertEquals("null", col("select tmp_pid from tmp_control_feprov where tmp_id=52"));
    }
}

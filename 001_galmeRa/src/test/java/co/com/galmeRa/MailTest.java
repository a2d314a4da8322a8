/*
 * Tests the mail options of g21jc against a GreenMail SMTP server on port 3025, the port fe_config
 * gives. Setup marks row 1 accepted, stores a query response holding the CUFE, and adds the
 * company, client, branch, voucher type and sale rows the message is built from. enviar starts the
 * server, runs one option and returns the message sent to a given address; the last test never
 * starts the server, to see how a failed send is recorded.
 */
package co.com.galmeRa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elnotro.testsupport.Programa;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import java.io.File;
import java.util.zip.ZipInputStream;
import javax.mail.Message.RecipientType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** EnviarMail / ReenviarMail against GreenMail on fe_config's SMTP port 3025. */
class MailTest {

    @TempDir File trabajo;
    String url;
    /**
     * Created per test but started only inside enviar, so the last test runs with no server
     * listening.
     */
    GreenMail smtp = new GreenMail(ServerSetupTest.SMTP);

    @BeforeEach
    void filas() throws Exception {
        url = Programa.baseDatos("t_mail");
        Datos.filas(url, "<Invoice/>");
        Datos.aceptado(url, Datos.XML_NOM);
        Programa.ejecutar(url, "update movinv_cab_fe set fe_dian_resp_consulta = ? where id = 1",
                "<r><b:XmlDocumentKey>CUFE123</b:XmlDocumentKey></r>");
        Programa.ejecutar(url, "insert into empresas values (1, 900123456, 'Empresa SA')");
        Programa.ejecutar(url, "insert into mae_terceros values ('800555', 'Cliente Ltda', 'cliente@cliente.co')");
        Programa.ejecutar(url, "insert into mae_terceros_suc values ('800555', 1, 'sucursal@cliente.co', '', 'ODC7')");
        Programa.ejecutar(url, "insert into mae_comprobantes values (1, 'FV', 'Factura de venta', 'SETP', 1, null)");
        Programa.ejecutar(url, "insert into movinv_cab_2024 values (10, 1, 'FV', 990000001, '2024-05-02', '800555', 1)");
        // Matches fe_mail_user and fe_mail_pwd, so the program's SMTP login is accepted.
        smtp.setUser("fe@empresa.co", "clave");
    }

    @AfterEach
    void parar() {
        // Runs even for the test that never started the server.
        smtp.stop();
    }

    MimeMessage enviar(String opcion, String para) throws Exception {
        smtp.start();
        Datos.g21jc(trabajo, url, 1, opcion, "x");
        // The run must set fe_mail_ok to 1 before any message is looked at.
        assertEquals(1, Programa.valor(url, "select fe_mail_ok from movinv_cab_fe where id = 1"));
        for (MimeMessage m : smtp.getReceivedMessages()) {
            // Only the first recipient of each received message is compared.
            if (m.getAllRecipients()[0].toString().equals(para)) {
                return m;
            }
        }
        throw new AssertionError("sin correo a " + para);
    }

    @Test
    void enviarMailAlClienteEnProduccion() throws Exception {
        // With fe_sw_amb = 1 the message goes to the client; the ReenviarMail test keeps 2 and
        // expects it at fe_mail_pru.
        Programa.ejecutar(url, "update fe_config set fe_sw_amb = 1");
        MimeMessage m = enviar("EnviarMail", "cliente@cliente.co");
        // Semicolon-joined fields: company NIT and name, voucher prefix plus number (SETP and
        // 990000001 give SETP990000001), 01, and the company name again.
        assertEquals("900123456;Empresa SA; SETP990000001;01;Empresa SA", m.getSubject());
        // The branch's address goes in CC.
        assertArrayEquals(InternetAddress.parse("sucursal@cliente.co"), m.getRecipients(RecipientType.CC));
        MimeMultipart partes = (MimeMultipart) m.getContent();
        // Each placeholder of fe_mail_body is replaced: nombrecli by the client name, nombreemp by
        // the company, tipodoc by the voucher description, fechafac by the sale date, documentkey
        // by XmlDocumentKey from the query response, webconsultadian by the DIAN lookup address,
        // mailfe by fe_mail_user.
        assertEquals("Señor(a) Cliente Ltda: Empresa SA le envía Factura de venta del 2024-05-02. CUFE CUFE123 en"
                + " https://catalogo-vpfe.dian.gov.co/User/SearchDocument. Respuestas a fe@empresa.co",
                partes.getBodyPart(0).getContent());
        // Named like VerA's container but ending in .zip: ad09001234560002400000001.zip.
        assertEquals("ad" + Datos.XML_NOM.substring(2).replace(".xml", ".zip"), partes.getBodyPart(1).getFileName());
        // Two entries in this order: the stored container, then the stored PDF.
        try (ZipInputStream zip = new ZipInputStream(partes.getBodyPart(1).getInputStream())) {
            assertEquals(Datos.CONTENEDOR, new String(leer(zip, "ad" + Datos.XML_NOM.substring(2))));
            assertEquals(Datos.PDF, new String(leer(zip, Datos.XML_NOM.replace(".xml", ".pdf"))));
        }
    }

    /** The next entry's bytes; its name ends with nombre (on Linux it keeps the backslash path). */
    static byte[] leer(ZipInputStream zip, String nombre) throws Exception {
        assertEquals(true, zip.getNextEntry().getName().endsWith(nombre));
        return zip.readAllBytes();
    }

    @Test
    void reenviarMailConSiifVaAlCorreoDePruebasSinMarcas() throws Exception {
        // With a SIIF code on the branch the subject becomes that code, the order code and the
        // branch address.
        Programa.ejecutar(url, "update mae_terceros_suc set tsuc_siif = 'SIIF9'");
        MimeMessage m = enviar("ReenviarMail", "pruebas@empresa.co");
        assertEquals("SIIF9;ODC7;sucursal@cliente.co", m.getSubject());
    }

    @Test
    void sinServidorSmtpQuedaFeMailOkEnCeroYElFalloEnElLog() throws Exception {
        // Set to 1 first so the test sees the failed send reset it.
        Programa.ejecutar(url, "update movinv_cab_fe set fe_mail_ok = 1");
        Datos.g21jc(trabajo, url, 1, "EnviarMail", "x");
        assertEquals(0, Programa.valor(url, "select fe_mail_ok from movinv_cab_fe where id = 1"));
        // The failure is logged with the Envio: prefix and JavaMail's MailConnectException in its
        // text.
        assertEquals(1L, Programa.valor(url, "select count(*) from tmp_fe_log where tarea like 'Envio:%MailConnectException%'"));
    }
}

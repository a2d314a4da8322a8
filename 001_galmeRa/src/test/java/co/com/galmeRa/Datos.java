package co.com.galmeRa;

import com.elnotro.testsupport.Programa;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Shared by the g21jc tests: the environment, the company's PKCS12 certificate and the rows the jobs read. */
final class Datos {

    /**
     * CLAVE is both the password of the generated PKCS12 file and the fe_cert_pwdpub stored by
     * filas.
     */
    static final String ENV = "C:\\ProgramData", ELNOTRO = "C:\\elnotro", CLAVE = "clave123";
    /** fe_xml_nom of row 1; g21ExtraerDatosGen takes characters 2-16 of it for the container's name. */
    static final String XML_NOM = "fv09001234560002400000001.xml";

    /** On Linux the program's backslash paths are plain file names in its working folder; stubs/bin on PATH
     *  (rpv2pdf.exe, rundll32, which logs what it opens to abiertos.log there). */
    static Map<String, String> entorno() {
        // stubs/bin goes first on PATH so its rpv2pdf.exe and rundll32 are found before any
        // others.
        return Map.of("ALLUSERSPROFILE", ENV, "elnotro", ELNOTRO, "RUNDLL32_LOG", "abiertos.log",
                "PATH", new File(Programa.raiz(), "stubs/bin") + File.pathSeparator + System.getenv("PATH"));
    }

    /** Runs g21jc for empresa 1 in the working folder. */
    static Programa.Resultado g21jc(File trabajo, String url, int id, String opcion, String ruta) throws Exception {
        // Seven arguments: url, user, empty password, empresa 1, the row id, the option and the
        // route.
        return Programa.ejecutar(trabajo, entorno(), "co.com.galmeRa.g21jc", url, "root", "", "1", "" + id, opcion, ruta);
    }

    /** A zip holding one entry. */
    static byte[] zip(String entrada, String texto) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            // The entry name is kept as given, so a test can use a name that leaves the
            // destination folder.
            z.putNextEntry(new ZipEntry(entrada));
            z.write(texto.getBytes(StandardCharsets.UTF_8));
        }
        return b.toByteArray();
    }

    /**
     * Fixed contents that the tests compare exactly against what the program extracts or attaches.
     */
    static final String FIRMADO = "<Invoice>firmada</Invoice>", CONTENEDOR = "<AttachedDocument/>", PDF = "%PDF-1.4 factura";

    /** Row 1 accepted by DIAN: signed zip (one entry), container, QR image and PDF stored. */
    static void aceptado(String url, String entrada) throws Exception {
        // img_img holds just the bytes of "png". Only the Ver tests read it, and they check only
        // that the file is written.
        Programa.ejecutar(url, "update movinv_cab_fe set fe_dian_ok = 1, fe_zip_file = ?, fe_contenedor = ?, img_img = ?,"
                + " fe_qr_ok = 1, pdf_pdf = ?, fe_pdf_ok = 1 where id = 1", zip(entrada, FIRMADO), CONTENEDOR,
                "png".getBytes(), PDF.getBytes());
    }

    /** A temp file as g21jc names it: ALLUSERSPROFILE\temp\carpeta\nombre. */
    static File temporal(File trabajo, String carpeta, String nombre) {
        // Joined with backslashes as the program does. On Linux the result is one file name inside
        // trabajo.
        return new File(trabajo, ENV + "\\temp\\" + carpeta + "\\" + nombre);
    }

    /** Makes elnotro\cert\firma.p12 (self-signed RSA key, keytool) in the working folder. */
    static X509Certificate certificado(File trabajo) throws Exception {
        File p12 = new File(trabajo, ELNOTRO + "\\cert\\firma.p12");
        Programa.certificado(p12, CLAVE);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(p12)) {
            ks.load(in, CLAVE.toCharArray());
        }
        // Returns null if the keystore has no entry with the alias firma.
        return (X509Certificate) ks.getCertificate("firma");
    }

    /** fe_config of empresa 1 (certificate, mail settings and body) and movinv_cab_fe row 1 holding xml. */
    static void filas(String url, String xml) throws Exception {
        // fe_cert_ruta is a bare file name, matching the firma.p12 that certificado puts under
        // elnotro\cert. nombrecli, nombreemp, tipodoc, fechafac, documentkey, webconsultadian and
        // mailfe are the body words MailTest sees replaced.
        Programa.ejecutar(url, "insert into fe_config (empresa, fe_cert_ruta, fe_cert_pwdpub, fe_sw_amb, fe_mail_host,"
                + " fe_mail_port, fe_mail_user, fe_mail_pwd, fe_mail_cop, fe_mail_pru, fe_mail_body)"
                + " values (1, 'firma.p12', ?, 2, '127.0.0.1', '3025', 'fe@empresa.co', 'clave', 'copia@empresa.co',"
                + " 'pruebas@empresa.co', 'Señor(a) nombrecli: nombreemp le envía tipodoc del fechafac. CUFE documentkey"
                + " en webconsultadian. Respuestas a mailfe')", CLAVE);
        // img_nom and pdf_nom are the XML name with .png or .pdf, the names the Ver tests expect
        // on disk.
        Programa.ejecutar(url, "insert into movinv_cab_fe (id, cab_ano, cab_id, fe_xml, fe_xml_nom, fe_qr_txt, img_nom,"
                + " pdf_nom) values (1, 2024, 10, ?, ?, 'NumFac: SETP990000001', ?, ?)", xml, XML_NOM,
                XML_NOM.replace(".xml", ".png"), XML_NOM.replace(".xml", ".pdf"));
    }
}

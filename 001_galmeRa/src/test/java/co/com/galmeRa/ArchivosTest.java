/*
 * Tests the g21jc options that produce or open files. QR and PDF generation store their output in
 * row 1 of movinv_cab_fe, and the Ver options write files under the temp folder and pass them to
 * rundll32, whose log lines are then compared. Every test has row 1 holding <Invoice/> and runs
 * the program in a temporary working folder, where the program's backslash paths become plain file
 * names.
 */
package co.com.galmeRa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnotro.testsupport.Programa;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** GenerarQr, GenerarRpxPdf, GenerarItextPdf, Ver*: files made, stored and opened. */
class ArchivosTest {

    @TempDir File trabajo;
    String url;

    @BeforeEach
    void filas() throws Exception {
        // Row 1 holds only <Invoice/> and its names until a test stores a signed zip, container,
        // image and PDF with Datos.aceptado.
        url = Programa.baseDatos("t_archivos");
        Datos.filas(url, "<Invoice/>");
    }

    Object campo(String columna) throws Exception {
        return Programa.valor(url, "select " + columna + " from movinv_cab_fe where id = 1");
    }

    @Test
    void generarQr() throws Exception {
        Datos.g21jc(trabajo, url, 1, "GenerarQr", "x");
        // The stored PNG must be 200 pixels wide and must decode back to fe_qr_txt, so the image
        // carries exactly the stored text.
        BufferedImage img = ImageIO.read(new ByteArrayInputStream((byte[]) campo("img_img")));
        assertEquals(200, img.getWidth());
        assertEquals(campo("fe_qr_txt"), new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(img)))).getText());
        assertEquals(1, campo("fe_qr_ok"));
    }

    @Test
    void generarRpxPdf() throws Exception {
        Datos.g21jc(trabajo, url, 1, "GenerarRpxPdf", "informes/factura.rpv");
        try (PDDocument pdf = PDDocument.load((byte[]) campo("pdf_pdf"))) {
            // The expected text has a backslash where the argument had a slash, so the path handed
            // to the report tool is in Windows form.
            assertEquals("Informe: informes\\factura.rpv", new PDFTextStripper().getText(pdf).trim());
        }
        assertEquals(1, campo("fe_pdf_ok"));
    }

    @Test
    void generarItextPdf() throws Exception {
        Datos.g21jc(trabajo, url, 1, "GenerarItextPdf", "x");
        // GenerarItextPdf writes to a fixed Windows path, which on Linux is a single file name
        // inside the working folder.
        try (PDDocument pdf = PDDocument.load(new File(trabajo, "c:\\temp\\javapdf.pdf"))) {
            assertEquals(1, pdf.getNumberOfPages());
        }
    }

    @Test
    void verAbreElArchivoYVerFRefrescaElFirmado() throws Exception {
        Datos.aceptado(url, Datos.XML_NOM);
        // Each case is option, temp subfolder and expected file name; VerA swaps the first two
        // characters for ad, giving ad09001234560002400000001.xml, and VerF prefixes z, giving
        // zfv09001234560002400000001.xml.
        String[][] casos = {{"VerP", "g21pdf", Datos.XML_NOM.replace(".xml", ".pdf")},
            {"VerQ", "g21qr", Datos.XML_NOM.replace(".xml", ".png")}, {"VerX", "g21xml", Datos.XML_NOM},
            {"VerA", "g21xml", "ad" + Datos.XML_NOM.substring(2)}, {"VerF", "g21xml", "z" + Datos.XML_NOM}};
        List<String> esperado = new ArrayList<>();
        for (String[] c : casos) {
            Datos.g21jc(trabajo, url, 1, c[0], "x");
            File f = Datos.temporal(trabajo, c[1], c[2]);
            assertTrue(f.exists(), c[0]);
            // Relative paths are collected so they can be compared with the lines rundll32 wrote
            // to its log.
            esperado.add(trabajo.toPath().relativize(f.toPath()).toString());
        }
        // The log must list the files in the same order as the cases ran.
        assertEquals(esperado, abiertos(casos.length));
        // VerF also rewrites fe_xml_firmado with the XML found inside the stored zip.
        assertEquals(Datos.FIRMADO, campo("fe_xml_firmado"));
    }

    @Test
    void entradaDeZipFueraDeLaCarpetaSeRechaza() throws Exception {
        // The zip's only entry climbs three folders above the target with backslashes.
        Datos.aceptado(url, "..\\..\\..\\fuera.xml");
        Programa.Resultado r = Datos.g21jc(trabajo, url, 1, "VerF", "x");
        assertTrue(r.salida.contains("Entrada de zip fuera de la carpeta de destino"), r.salida);
        // No file whose name contains fuera may appear in the working folder.
        assertEquals(List.of(), List.of(trabajo.list((d, n) -> n.contains("fuera"))));
    }

    /** The rundll32 stand-in runs detached: waits for its lines. */
    List<String> abiertos(int lineas) throws Exception {
        File log = new File(trabajo, "abiertos.log");
        // Polls every 100 ms for at most 50 rounds, about five seconds, until the log exists with
        // enough lines; after that it reads whatever is there, and Files.readAllLines throws if
        // the log never appeared.
        for (int i = 0; i < 50 && (!log.exists() || Files.readAllLines(log.toPath()).size() < lineas); i++) {
            Thread.sleep(100);
        }
        return Files.readAllLines(log.toPath());
    }
}

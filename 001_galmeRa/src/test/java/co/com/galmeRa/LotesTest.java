/*
 * Tests three batch options of g21jc, each on its own working folder: lotePdf exports one user's
 * stored PDFs to files named after QR fields, loteZip copies the XML inside each stored zip to
 * movinv_cab_fe_at, and cargazipdb loads a zip file into a row.
 */
package co.com.galmeRa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elnotro.testsupport.Programa;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** lotePdf, loteZip, cargazipdb. */
class LotesTest {

    @TempDir File trabajo;
    String url;

    @BeforeEach
    void base() throws Exception {
        url = Programa.baseDatos("t_lotes");
    }

    @Test
    void lotePdfExportaLosDelUsuarioYSaltaNombresInvalidos() throws Exception {
        // The file name joins DocAdq and NumFac: 800555 and SETP1 give 800555-SETP1.pdf, while
        // 80/55 gives 80/55-SETP1.pdf, whose slash makes it invalid.
        String qr = "NumFac:SETP1\nFecFac:2024-05-02\nHorFac:10:00:00\nNitFac:900123456\nDocAdq:";
        Programa.ejecutar(url, "insert into movinv_cab_fe (id, fe_qr_txt, pdf_pdf) values (1, ?, ?), (2, ?, ?), (3, ?, ?)",
                qr + "800555", "pdf1".getBytes(), qr + "80/55", "pdf2".getBytes(), qr + "700", "pdf3".getBytes());
        // Rows 1 and 2 belong to user 7 and row 3 to user 8; the run below passes 7 as its id.
        Programa.ejecutar(url, "insert into tmp_exportapdf (id, nit_user) values (1, 7), (2, 7), (3, 8)");
        Datos.g21jc(trabajo, url, 7, "lotePdf", "salida");
        // Only one PDF: row 3 is another user's and row 2 is skipped; on Linux the salida folder
        // is part of the single file name.
        assertEquals(List.of("salida\\800555-SETP1.pdf"), List.of(trabajo.list((d, n) -> n.endsWith(".pdf"))));
        assertArrayEquals("pdf1".getBytes(), Files.readAllBytes(new File(trabajo, "salida\\800555-SETP1.pdf").toPath()));
        // The skipped name is logged once with the rejected file name.
        assertEquals(1L, Programa.valor(url, "select count(*) from tmp_fe_log where tarea = ?",
                "FirmaService.exportapdf: nombre de archivo no valido 80/55-SETP1.pdf"));
    }

    @Test
    void loteZipGuardaElXmlDeCadaZip() throws Exception {
        Programa.ejecutar(url, "insert into movinv_cab_fe (id, cab_ano, fe_xml_nom, fe_zip_file) values (48677, 2021, 'fv1.xml', ?)",
                Datos.zip("fv1.xml", Datos.FIRMADO));
        Datos.g21jc(trabajo, url, 1, "loteZip", "lote");
        // The entry's text lands in the copy table under the row's id.
        assertEquals(Datos.FIRMADO, Programa.valor(url, "select fe_xml_firmado from movinv_cab_fe_at where id = 48677"));
    }

    @Test
    void cargazipdbGuardaElArchivo() throws Exception {
        byte[] zip = Datos.zip("fv1.xml", Datos.FIRMADO);
        Files.write(new File(trabajo, "carga.zip").toPath(), zip);
        Programa.ejecutar(url, "insert into movinv_cab_fe (id) values (5)");
        Datos.g21jc(trabajo, url, 5, "cargazipdb", "carga.zip");
        // The row must hold the file's bytes unchanged.
        assertArrayEquals(zip, Programa.bytes(url, "select fe_zip_file from movinv_cab_fe where id = 5"));
    }
}

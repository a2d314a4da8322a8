/*
 * For one movinv_cab_fe row, picked by wFeId, loads its invoice XML, signed XML, status flags and
 * file names, then writes the related files under wEnvTemp in the g21qr, g21pdf and g21xml
 * folders. The XML is written if missing. The zip is rebuilt from the stored blob, or generated
 * and stored when there is none, and the signed XML is extracted from it. The QR image and the PDF
 * are restored from their blobs. The container XML is written and zipped together with the PDF.
 * wProceso decides which file is deleted first so that it can be produced again. g21actualizaxmlf
 * and g21actualizaad write wXmlF and wAd back to the same row, so they rely on the values loaded
 * here or set since.
 */
package co.com.galmeRa.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class g21ExtraerDatosGen {

    private String wFeConex, wFeUsr, wFePwd, wEnvTemp, wProceso, wTextoQr, wQrNom, wQrFile, wPdfNom, wPdfFile, wXml, wXmlNom, wXmlFile, wXmlF, wXmlFFile, wZipNom, wZipFile, wAd, wAdNom, wAdFile, wXmlDocumentKey;
    private Integer wFeId, wCabId, wAno, wFirmaOk, wDianOk, wQrOk, wPdfOk;
    private boolean wExiste, wExistePdf, wExisteXmlf, wBorrado;

    public void g21extraerdatosgen() throws Exception {
        // MySQL's EXTRACTVALUE pulls the XmlDocumentKey element out of the stored response. IFNULL
        // turns a NULL result into '', so getXmlDocumentKey returns '' rather than null in that
        // case.
        String wSentencia = "select *, IFNULL(EXTRACTVALUE(fe_dian_resp_consulta,'//b:XmlDocumentKey'),'') AS XmlDocumentKey  from movinv_cab_fe where id=" + wFeId + ";";
        Connection conexion = null;
        try {
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            conexion = DriverManager.getConnection(wFeConex, wFeUsr, wFePwd);
            Statement sSql = conexion.createStatement();
            ResultSet rSet = sSql.executeQuery(wSentencia);

            while (rSet.next()) {
                wCabId = rSet.getInt("cab_id");
                wAno = rSet.getInt("cab_ano");
                wTextoQr = rSet.getString("fe_qr_txt");
                wQrNom = rSet.getString("img_nom");
                // wEnvTemp must already end with a separator. For example, "C:\temp\" plus
                // "g21qr\" plus the image name gives a Windows path.
                wQrFile = wEnvTemp + "g21qr\\" + wQrNom;
                wPdfNom = rSet.getString("pdf_nom");
                wPdfFile = wEnvTemp + "g21pdf\\" + wPdfNom;
                wXmlNom = rSet.getString("fe_xml_nom");
                // fe_xml must not be NULL, or getString(...).getBytes throws. The UTF-8 bytes are
                // decoded as UTF-8.
                byte[] data = rSet.getString("fe_xml").getBytes("utf8");
                wXml = new String(data, "UTF-8");

                if (rSet.getString("fe_xml_firmado") != null) {
                    wXmlF = rSet.getString("fe_xml_firmado");
                } else {
                    wXmlF = "";
                }
                wFirmaOk = rSet.getInt("fe_firma_ok");
                wDianOk = rSet.getInt("fe_dian_ok");
                wQrOk = rSet.getInt("fe_qr_ok");
                wPdfOk = rSet.getInt("fe_pdf_ok");

                wXmlFile = wEnvTemp + "g21xml\\" + wXmlNom;
                // Every ".xml" in the path is replaced, so "…\g21xml\fv1.xml" becomes
                // "…\g21xml\fv1.zip".
                wZipFile = wXmlFile.replace(".xml", ".zip");
                wZipNom = wXmlNom.replace(".xml", "");
                wXmlDocumentKey = rSet.getString("XmlDocumentKey");
                // Nombre del contenedor: "ad" + parte del nombre del xml + id con 8 digitos
                String patron = "00000000";
                DecimalFormat objDF = new DecimalFormat(patron);
                // wXmlNom must be at least 17 characters long, or substring throws. The id is
                // padded to eight digits, so 42 becomes "00000042". The name is then "ad",
                // followed by the 15 characters at positions 2 to 16, followed by "00000042.xml".
                wAdNom = "ad" + wXmlNom.substring(2, 17) + objDF.format(wFeId) + ".xml";
                wAdFile = wEnvTemp + "g21xml\\" + wAdNom;

                g21ExisteArchivo g21ex = new g21ExisteArchivo();
                // A null wProceso makes this switch throw a NullPointerException. Any value not
                // listed deletes nothing here.
                switch (wProceso) {
                    case "GenerarQr":
                        wBorrado = g21ex.g21borraarchivo(wQrFile);
                        break;
                    case "GenerarRpxPdf":
                        wBorrado = g21ex.g21borraarchivo(wPdfFile);
                        break;
                    case "EnviarMail":
                        wBorrado = g21ex.g21borraarchivo(wAdFile);
                        String zipFileName = wAdFile.replace(".xml", ".zip");
                        wBorrado = g21ex.g21borraarchivo(zipFileName);
                        break;
                }
                // The XML is written only when the file is missing, so an existing file is kept as
                // it is.
                wExiste = g21ex.g21existearchivo(wXmlFile);
                if (wExiste == false) {
                    g21Blob2File g21b2f = new g21Blob2File();
                    g21b2f.g21text2file(wXml, wXmlFile);
                }
                 // Any old zip is removed, so the one read below always comes from the database or
                 // is freshly generated.
                 wExiste = g21ex.g21existearchivo(wZipFile);
                if (wExiste == true) {
                    wBorrado = g21ex.g21borraarchivo(wZipFile);
                }                
                if (wDianOk == 1) {
                    try {
                        // The stored zip is copied to wZipFile. When fe_zip_file is NULL,
                        // FirmaService.generateZip is called on the XML file, and the file at
                        // wZipFile is then stored into fe_zip_file.
                        if (rSet.getBlob("fe_zip_file") != null) {
                            Blob wBlob = rSet.getBlob("fe_zip_file");
                            g21Blob2File g21b2f = new g21Blob2File();
                            g21b2f.g21blob2file(wBlob, wZipFile);
                        } else {
                            FirmaService.generateZip(wXmlFile);
                            g21Img2Mysql.Img2MySql(wFeConex, wFeUsr, wFePwd, "movinv_cab_fe", "fe_zip_file", wFeId, wZipFile);
                        }
                    } catch (IOException ex) {
                        Logger.getLogger(g21ExtraerDatosGen.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    // Extrae el xml firmado del zip, con prefijo 'z' en el nombre
                    ZipInputStream zis = new ZipInputStream(new FileInputStream(wZipFile));
                    try {
                        ZipEntry entrada;
                        while (null != (entrada = zis.getNextEntry())) {
                            wXmlFFile = wEnvTemp + "g21xml\\" + 'z' + entrada.getName();
                            // Canonical paths resolve ".." and links, so an entry name such as
                            // "../x.xml" that lands outside g21xml stops the extraction with an
                            // IOException.
                            if (!g21dentrodecarpeta(wEnvTemp + "g21xml", wXmlFFile)) {
                                throw new IOException("Entrada de zip fuera de la carpeta de destino: " + entrada.getName());
                            }
                            wBorrado = g21ex.g21borraarchivo(wXmlFFile);
                            try (FileOutputStream fos = new FileOutputStream(wXmlFFile)) {
                                final byte[] buffer = new byte[1024];
                                int leido;
                                // read returns -1 at the end of the current entry, which ends this
                                // copy loop.
                                while (0 < (leido = zis.read(buffer))) {
                                    fos.write(buffer, 0, leido);
                                }
                            }
                            zis.closeEntry();
                            try (Scanner sc = new Scanner(new File(wXmlFFile), "UTF-8")) {
                                // The delimiter "\A" matches only the start of the input, so
                                // next() returns the whole file as one token. An empty file makes
                                // next() throw NoSuchElementException.
                                wXmlF = sc.useDelimiter("\\A").next();
                            }
                        }
                    } finally {
                        zis.close();
                    }
                }
               
                 // wAd is set only from a row with container text and fe_dian_ok = 1. Otherwise it
                 // keeps the value it had before this call.
                 if (wDianOk==1 && rSet.getString("fe_contenedor")!=null){
                    wAd = rSet.getString("fe_contenedor");
                 }

                wExiste = g21ex.g21existearchivo(wQrFile);
                // The QR image is written from img_img only when the file is missing and fe_qr_ok
                // = 1.
                if (wExiste == false && wQrOk == 1) {
                    Blob wBlob = rSet.getBlob("img_img");
                    g21Blob2File g21b2f = new g21Blob2File();
                    g21b2f.g21blob2file(wBlob, wQrFile);
                }

                wExistePdf = g21ex.g21existearchivo(wPdfFile);
                // During GenerarRpxPdf the PDF was deleted so that it can be produced again, so it
                // is not restored from pdf_pdf here.
                if (wExistePdf == false && wPdfOk == 1 && !wProceso.equals("GenerarRpxPdf")) {
                    Blob wBlob = rSet.getBlob("pdf_pdf");
                    g21Blob2File g21b2f = new g21Blob2File();
                    g21b2f.g21blob2file(wBlob, wPdfFile);
                    // Marks the PDF as present so the container zip below includes it.
                    wExistePdf = true;
                }
                // The container file is removed and then rewritten from wAd on each read, so it
                // always matches the database text.
                wBorrado = g21ex.g21borraarchivo(wAdFile);
                wExiste = g21ex.g21existearchivo(wAdFile);
                if (wExiste == false && wDianOk == 1 && wAd != null && !wAd.isEmpty()) {
                    g21Blob2File g21b2f = new g21Blob2File();
                    g21b2f.g21text2file(wAd, wAdFile);
                    if (wExistePdf == true) {
                        // Builds the zip from the container XML and the PDF; without a PDF no zip
                        // is made.
                        generateZip(wAdFile, wPdfFile);
                    }
                }

            }
        } catch (IOException ex) {
            Logger.getLogger(g21ExtraerDatosGen.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SQLException sqex){
         throw sqex;
        } finally {
            if (conexion != null) {
                conexion.close();
            }
        }
    }

    /**
     * Stores wXmlF, which holds the extracted signed XML or the stored one, into fe_xml_firmado of
     * row wFeId, using a parameterised update.
     */
    public void g21actualizaxmlf() throws SQLException, Exception {
        try {
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            Connection conexion = DriverManager.getConnection(wFeConex, wFeUsr, wFePwd);
            String wSentencia = "update movinv_cab_fe set fe_xml_firmado = ? where id = ?;";
            PreparedStatement sSql = conexion.prepareStatement(wSentencia);
            sSql.setString(1, wXmlF);
            sSql.setObject(2, wFeId);
            sSql.execute();
            conexion.close();

        } catch (SQLException e) {
            throw e;
        }
    }
    
    /**
     * Stores wAd into fe_contenedor of row wFeId. The text is converted to latin1 by MySQL before
     * it is saved.
     */
    public void g21actualizaad() throws SQLException, Exception {
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            Connection conexion = DriverManager.getConnection(wFeConex, wFeUsr, wFePwd);
            String wSentencia = "update movinv_cab_fe set fe_contenedor = convert(? using latin1) where id = ?;";
          
            PreparedStatement sSql = conexion.prepareStatement(wSentencia);
            sSql.setString(1, wAd);
            sSql.setObject(2, wFeId);
            sSql.execute();
            conexion.close();
    }
    

    /**
     * True only for a path strictly inside carpeta; the folder itself returns false. A backslash
     * separates folders here, as on Windows.
     */
    private static boolean g21dentrodecarpeta(String carpeta, String archivo) throws IOException {
        Path base = new File(carpeta.replace('\\', File.separatorChar)).getCanonicalFile().toPath();
        Path destino = new File(archivo.replace('\\', File.separatorChar)).getCanonicalFile().toPath();
        // For example, "C:\t\g21xml\za.xml" is inside "C:\t\g21xml", while "C:\t\g21xml" itself
        // and "C:\t\other\a.xml" are not.
        return destino.startsWith(base) && !destino.equals(base);
    }

    /**
     * Writes a zip next to the container XML, with ".xml" replaced by ".zip" in its name,
     * replacing any existing file. It holds two entries named after the container XML and the PDF,
     * in that order.
     */
    public static void generateZip(String adDoc, String pdfDoc) throws FileNotFoundException, IOException {
        File adFile = new File(adDoc);
        String zipFileName = adDoc.replace(".xml", ".zip");
        try (FileOutputStream fos = new FileOutputStream(zipFileName);
                ZipOutputStream zos = new ZipOutputStream(fos)) {
            ZipEntry ze = new ZipEntry(adFile.getName());
            zos.putNextEntry(ze);
            int len;
            try (FileInputStream fis = new FileInputStream(adFile)) {
                byte[] buffer = new byte[1024];
                while ((len = fis.read(buffer)) > 0) {
                    zos.write(buffer, 0, len);
                }
            }
            File pdfFile = new File(pdfDoc);
            ZipEntry pdf= new ZipEntry(pdfFile.getName());
            // putNextEntry closes the container entry that is still open before it starts the PDF
            // entry.
            zos.putNextEntry(pdf);
            try (FileInputStream pdfFis = new FileInputStream(pdfFile)) {
                byte[] pdfBuffer = new byte[1024];
                while ((len = pdfFis.read(pdfBuffer)) > 0) {
                    zos.write(pdfBuffer, 0, len);
                }
            }
            zos.closeEntry();
        }
    }

    public void setEnvTemp(String in_EnvTemp) {
        this.wEnvTemp = in_EnvTemp;
    }

    public void setFeid(Integer in_FeId) {
        this.wFeId = in_FeId;
    }

    public void setConex(String in_Conex) {
        this.wFeConex = in_Conex;
    }

    public void setUsr(String in_Usr) {
        this.wFeUsr = in_Usr;
    }

    public void setPwd(String in_Pwd) {
        this.wFePwd = in_Pwd;
    }

    public void setProceso(String in_Proceso) {
        this.wProceso = in_Proceso;
    }

    public Integer getCabId() {
        return wCabId;
    }

    public Integer getAno() {
        return wAno;
    }

    public String getQrTexto() {
        return wTextoQr;
    }

    public String getQrNombre() {
        return wQrNom;
    }

    public String getQrFile() {
        return wQrFile;
    }

    public String getPdfNombre() {
        return wPdfNom;
    }

    public String getPdfFile() {
        return wPdfFile;
    }

    public String getXmlNombre() {
        return wXmlNom;
    }

    public String getXmlTexto() {
        return wXml;
    }

    public String getXmlFile() {
        return wXmlFile;
    }

    public String getXmlFFile() {
        return wXmlFFile;
    }

    public String getZipNombre() {
        return wZipNom;
    }

    public String getZipFile() {
        return wZipFile;
    }
    
    public String getAdNombre() {
        return wAdNom;
    }

    public String getAdTexto() {
        return wAd;
    }
    
    public String getAdFile() {
        return wAdFile;
    }
    
        public String getXmlDocumentKey() {
        return wXmlDocumentKey;
    }
}

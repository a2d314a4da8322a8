/*
 * Unpacks the signed XML for movinv_cab_fe rows that have a stored zip and copies each one into
 * movinv_cab_fe_at. For each row, the zip blob is written to wCarpeta\fe_xml_nom.zip. Every entry
 * in the zip is extracted to wCarpeta\g21xml\fe_xml_nom, read back whole as UTF-8 text and
 * inserted with the row id. The four setters must be called before g21exportaxmlf. One connection
 * serves both the query and the inserts, and it is closed in finally.
 */
package co.com.galmeRa.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class g21LoteXmlF {
    private Integer wId;
    private String wCarpeta, wFeConex, wFeUsr, wFePwd;
    private String wZipFile, wRutaZip, wXmlFFile;
    private String wXmlF;
    private Blob wZip;
    

    public void g21exportaxmlf() throws SQLException, IOException, Exception {         
    String wSentencia;
    wSentencia= "SELECT id, fe_xml_nom, fe_zip_file from movinv_cab_fe where cab_ano = 2021 and fe_zip_file is not null and id > 48676;";
    
        Class.forName("com.mysql.jdbc.Driver").newInstance();    
        Connection conexion = DriverManager.getConnection(this.wFeConex, this.wFeUsr, this.wFePwd);
        Statement sSql = conexion.createStatement();
        ResultSet rSet =  sSql.executeQuery(wSentencia);  
        g21ActualizaLog.ActualizaDbLogFe(wFeConex, wFeUsr, wFePwd, 0,  "FirmaService.exportaxmlf: abierto db" );

        try {
            while(rSet.next()){
                this.wId = rSet.getInt("id");  
                this.wZipFile = rSet.getString("fe_xml_nom");  
                this.wZip = rSet.getBlob("fe_zip_file");
                
                // This is the same check used in g21LotePdf. A name that is null, empty, "." or
                // "..", or that holds a slash, backslash or colon, is logged and skipped, so the
                // zip and XML paths stay inside wCarpeta.
                if (!esNombreArchivo(this.wZipFile)) {
                    g21ActualizaLog.ActualizaDbLogFe(wFeConex, wFeUsr, wFePwd, 0,  "FirmaService.exportaxmlf: nombre de archivo no valido " + this.wZipFile);
                    continue;
                }
                
                g21Blob2File g21b2f = new g21Blob2File();
                
                
                
                 this.wRutaZip= this.wCarpeta  + "\\" + this.wZipFile + ".zip" ;

                g21ActualizaLog.ActualizaDbLogFe(wFeConex, wFeUsr, wFePwd, 0,  "FirmaService.exportazip: " + this.wRutaZip);
                g21b2f.g21blob2file(this.wZip, this.wRutaZip);
                
                // The zip is read back from the file just written, so g21blob2file must have
                // finished writing it before this stream opens.
                try (ZipInputStream zis = new ZipInputStream(new FileInputStream(this.wRutaZip))) {
                    ZipEntry entrada;
                     while (null != (entrada = zis.getNextEntry())) {
 
                        // The entry's own name is ignored and every entry goes to the same path. A
                        // zip with several entries therefore overwrites this file each time, but
                        // each entry still gets its own insert, because the read and the insert
                        // happen inside this loop. The g21xml subfolder must already exist, or
                        // FileOutputStream throws FileNotFoundException, which is logged and
                        // rethrown.
                        this.wXmlFFile = this.wCarpeta + "\\g21xml\\" + this.wZipFile;
                        try (FileOutputStream fos = new FileOutputStream(this.wXmlFFile)) {
                            byte[] buffer = new byte[1024];
                            int leido;

                                // read returns -1 at the end of the current entry, which ends the
                                // copy. The 1024-byte buffer is reused for each chunk.
                                while (0 < (leido = zis.read(buffer))) {
                                    fos.write(buffer, 0, leido);
                                }

                        }
                        zis.closeEntry();

                        try (Scanner sc = new Scanner(new File(this.wXmlFFile), "UTF-8")) {
                            // The \A delimiter matches only the start of input, so next() returns
                            // the whole file as one token. An empty file throws
                            // NoSuchElementException.
                            this.wXmlF = sc.useDelimiter("\\A").next();
                        }

                        // Only the id and the signed XML are filled; the other two columns get
                        // empty strings. One row is inserted for each zip entry.
                        wSentencia = "insert into movinv_cab_fe_at (id, fe_xml_firmado, fe_app_response, fe_contenedor) values (?,?,'','');"; 
                        try (PreparedStatement sSql2 = conexion.prepareStatement(wSentencia)) {
                            sSql2.setInt(1, this.wId);
                            sSql2.setString(2, this.wXmlF);

                            sSql2.execute();
                        }

                        g21ActualizaLog.ActualizaDbLogFe(wFeConex, wFeUsr, wFePwd, 0,  "FirmaService.exportaxmlf: escrito xml");
                    }                
                }
            }
        } catch (IOException | SQLException ex) {
            // IO and SQL failures are logged and rethrown, which stops the run at the current row.
            // Earlier inserts and written files remain.
            Logger.getLogger(g21ExtraerDatosGen.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            // Closing the connection also closes its statement and result set.
            conexion.close();
        }    
    }
     
    private static boolean esNombreArchivo(String nombre) {
        return nombre != null && !nombre.isEmpty()
                && nombre.indexOf('/') < 0 && nombre.indexOf('\\') < 0 && nombre.indexOf(':') < 0
                && !".".equals(nombre) && !"..".equals(nombre);
    }
     
    public void setCarpeta(String in_Carpeta) {
        this.wCarpeta = in_Carpeta;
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
}

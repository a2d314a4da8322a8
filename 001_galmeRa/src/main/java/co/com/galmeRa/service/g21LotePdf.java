/*
 * Exports one PDF file for each invoice row listed in tmp_exportapdf for the user set with
 * setNitUser, writing each row's pdf_pdf blob from movinv_cab_fe into the folder set with
 * setCarpeta. All five setters must be called before g21exportapdf, which opens its own JDBC
 * connection from the stored URL, user and password. Each row's QR text supplies the file name.
 * Rows whose name fails esNombreArchivo are logged and skipped; the others are logged and written
 * through g21Blob2File.
 */
package co.com.galmeRa.service;

import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class g21LotePdf {
    private Integer wNitUser;
    private String wCarpeta, wFeConex, wFeUsr, wFePwd;
    /**
     * These fields are overwritten on every row and hold only the current row between reading it
     * and writing its file.
     */
    private String wQrText, wPdfFile;
    private Blob wPdf;
    

    public void g21exportapdf() throws SQLException, Exception {         
    String wSentencia;
    wSentencia= "SELECT fe.fe_qr_txt, fe.pdf_pdf FROM tmp_exportapdf te INNER JOIN movinv_cab_fe fe ON te.id=fe.id where te.nit_user=" + this.wNitUser + ";";
    
        Class.forName("com.mysql.jdbc.Driver").newInstance();    
        Connection conexion = DriverManager.getConnection(this.wFeConex, this.wFeUsr, this.wFePwd);
        Statement sSql = conexion.createStatement();
        ResultSet rSet =  sSql.executeQuery(wSentencia);  
        g21ActualizaLog.ActualizaDbLogFe(wFeConex, wFeUsr, wFePwd, 0,  "FirmaService.exportapdf: abierto db" );

        try {
            while(rSet.next()){
                this.wQrText = rSet.getString("fe_qr_txt");  
                this.wPdf = rSet.getBlob("pdf_pdf");
                
                g21Blob2File g21b2f = new g21Blob2File();
                // The file name is built from the values of the first and fifth lines of the QR text
                String separador = "\\n";
                // The regex \n splits on newline characters. A QR text with fewer than five lines,
                // or a first or fifth line without a colon, throws ArrayIndexOutOfBoundsException,
                // which propagates out of the method. Only the text between the first and second
                // colon is kept: lines "A:X1" and "B:Y2" give "Y2-X1.pdf".
                String[] lineas = this.wQrText.split(separador);
                String[] nom1 = lineas[0].split(":");
                String[] nom2 = lineas[4].split(":");
                
                String wNombrePdf = nom2[1] + "-" + nom1[1] + ".pdf";
                // A name that fails the check is logged and skipped, and the loop moves on to the
                // next row.
                if (!esNombreArchivo(wNombrePdf)) {
                    g21ActualizaLog.ActualizaDbLogFe(wFeConex, wFeUsr, wFePwd, 0,  "FirmaService.exportapdf: nombre de archivo no valido " + wNombrePdf);
                    continue;
                }
                
                // A backslash joins the folder and the name, in Windows path form.
                this.wPdfFile= this.wCarpeta + "\\" + wNombrePdf ;
                
                g21ActualizaLog.ActualizaDbLogFe(wFeConex, wFeUsr, wFePwd, 0,  "FirmaService.exportapdf: " + this.wPdfFile);
                g21b2f.g21blob2file(this.wPdf, this.wPdfFile);  
            }
            conexion.close();     
        } catch (IOException ex) {
            // An IO failure while writing a file is logged and rethrown, which ends the export at
            // that row. Files already written stay in the folder.
            Logger.getLogger(g21ExtraerDatosGen.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }    
    }
  
    /**
     * Rejects null, empty, "." and "..", and any name that holds a slash, backslash or colon, so
     * the joined path is always a direct child of wCarpeta.
     */
    private static boolean esNombreArchivo(String nombre) {
        return nombre != null && !nombre.isEmpty()
                && nombre.indexOf('/') < 0 && nombre.indexOf('\\') < 0 && nombre.indexOf(':') < 0
                && !".".equals(nombre) && !"..".equals(nombre);
    }
  
    public void setNitUser(Integer in_NitUser) {
        this.wNitUser = in_NitUser;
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

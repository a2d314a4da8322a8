/*
 * Installs the application packages listed in the update server's parches table with proceso
 * 'ftp'. g21ActFtp selects rows whose id is above the number given through setVerPc. For each row,
 * g21EjecutaFtp downloads the named file from the FTP server into the temp folder and runs it with
 * silent switches, waiting for it to exit. Only when that returns true is the package recorded in
 * the mae_ver table of connection 2, and the first failure stops the loop. Row values pass between
 * the two methods through instance fields, and the setters must run before g21ActFtp.
 */
package com.elnotro.g21actualiza;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Actualiza la Versión local que esta como aplicacion en PC,
 * de acuerdo a los parches que se encuentran en el FTP del Servidor
 * de actualización.
 *
 */
public class g21ActFtp {

    private int wSpId;
    /**
     * Lower bound for package ids. It stays 0 if setVerPc is never called, and then every 'ftp'
     * row is selected.
     */
    private int wVerPc;
    private String wConex1;
    private String wUsr1;
    private String wPwd1;
    private String wConex2;
    private String wUsr2;
    private String wPwd2;    
    private String wMaxDb;
    private String wSqlProceso;
    /**
     * Here the paquete column holds the installer's path on the FTP server.
     */
    private String wSqlParche;
    private String wSqlReemplazo;
    private String wSpRelease;
    private String wSpVersion;
    private String wSpSp;
    private String wSpDb;
    private String wSpComenta;
    private String wFtpHost;
    private String wFtpPort;
    private String wFtpUsr;
    private String wFtpPwd;
    private String wPathTmp;
    private String wSentencia;
    private byte[] bwSqlParche;
    private byte[] bwSqlReemplazo;    
    
    /**
     * A void method, not a constructor, so it runs only when called explicitly after the setters.
     */
    public void g21ActFtp() {
        
        try {

        wPathTmp = "c:\\temp\\";
        
        frmprocesando frm = g21Actualiza.frm;
        
        // With wVerPc 7 this selects rows where id > 7.
        wSentencia = "SELECT * from parches where id > " +wVerPc+ " and proceso = 'ftp';";

        Class.forName("com.mysql.jdbc.Driver").newInstance();
        // Connection 1 stays open for the whole loop, including during downloads and installs.
        try (Connection conexion = DriverManager.getConnection(wConex1, wUsr1, wPwd1)) {

        Statement sSql = conexion.createStatement();

        ResultSet rSet = sSql.executeQuery(wSentencia);

        while (rSet.next()) {

            wSpId = rSet.getInt("id");
            wSpVersion = rSet.getString("version");
            wSpRelease = rSet.getString("release");
            wSpSp = rSet.getString("sp");
            wSpDb = rSet.getString("db");
            wSpComenta = rSet.getString("comenta");
            wSqlProceso = rSet.getString("proceso");
            wSqlParche = rSet.getString("paquete");

            frm.jLabel2.setText("Actualizando " + wSqlProceso + " " + wSqlParche + "(" +wSpId+")");

            // Un paquete fallido detiene los siguientes; uno instalado queda registrado en la base local
            if (!g21EjecutaFtp()) {
                break;
            }

            // Reached only after the installer exited with code 0.
            wSentencia = "insert into mae_ver (elnotro_version,elnotro_release,sp,db,comenta,paq_install) "
                + "values(?,?,?,?,?,?);";

            // Opens a fresh connection and statement for each package; both close at the end of
            // the block.
            try (Connection conexion2 = DriverManager.getConnection(wConex2, wUsr2, wPwd2);
                    PreparedStatement pSql = conexion2.prepareStatement(wSentencia)) {
                pSql.setString(1, wSpVersion);
                pSql.setString(2, wSpRelease);
                pSql.setString(3, wSpSp);
                pSql.setString(4, wSpDb);
                pSql.setString(5, wSpComenta);
                pSql.setInt(6, wSpId);
                pSql.execute();
            }

        }
        
        }

    } catch (SQLException sqle) {

        // An SQLException from the list query or from any insert ends the whole loop after this
        // dialog.
        JOptionPane.showMessageDialog(null, "Código de Error: " + sqle.getErrorCode() + "\n" + "SLQState: " + sqle.getSQLState() + "\n" + "Mensaje: " + sqle.getMessage() + "\n");

    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
        Logger.getLogger(g21ActFtp.class.getName()).log(Level.SEVERE, null, ex);
    }
        
    }
    
    /**
     * Returns true only when the download, the transfer confirmation and an installer exit code of
     * 0 all succeed. Any exception shows a dialog and returns false, and the finally block
     * disconnects in both cases.
     */
    private boolean g21EjecutaFtp() {

        FTPClient client = new FTPClient();   
            
         try {
             
            // A non-numeric port throws NumberFormatException, which the generic catch below turns
            // into false.
            client.connect(wFtpHost, Integer.parseInt(wFtpPort));

            client.login(wFtpUsr, wFtpPwd);

            client.mlistFile(wSqlParche);
            
            // Binary mode stops the FTP transfer from rewriting line endings inside the installer
            // bytes.
            client.setFileType(FTP.BINARY_FILE_TYPE);
            
            // El paquete queda en la carpeta temporal con su solo nombre, sin carpetas del servidor
            File downloadFile = new File( wPathTmp+new File(wSqlParche.replace('\\', '/')).getName() );  
            
            // retrieveFileStream returns null when no transfer could start, and the server's reply
            // text becomes the exception message.
            InputStream inputStream = client.retrieveFileStream(wSqlParche);  
            if (inputStream == null) {
                throw new IOException(client.getReplyString());
            }

            // Both streams close at the end of this block. The close must happen before
            // completePendingCommand, which waits for the server's end-of-transfer reply.
            try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(downloadFile)); inputStream) {
            byte[] bytesArray = new byte[4096];  
              int bytesRead = -1;  
            // Copies in 4096-byte chunks until read returns -1. Only the bytes actually read are
            // written each time.
            while ((bytesRead = inputStream.read(bytesArray)) != -1) {  
                 outputStream.write(bytesArray, 0, bytesRead);  
                   }  
            }
            
                 // False means the server did not confirm the transfer, so the file is treated as
                 // failed.
                 boolean success = client.completePendingCommand();  
                   if (!success) {  
                       throw new IOException(client.getReplyString());
                        }  
                       System.out.println("File #2 has been downloaded successfully.");  
                              client.logout();  
            
            //Ahora ejecutamos el instalador y esperamos a que termine antes del siguiente paquete
            
            String[] wEjecutable = {downloadFile.getPath(), "/VERYSILENT", "/SUPPRESSMSGBOXES", "/ALLUSERS"};
            
            // Passing an array keeps a path with spaces as one argument. waitFor blocks until the
            // installer exits, so packages never overlap. Paquete "pack\setup.exe" runs
            // "c:\temp\setup.exe", and exit code 2 fails with "c:\temp\setup.exe: 2".
            int wSalida = Runtime.getRuntime().exec(wEjecutable).waitFor();
            if (wSalida != 0) {
                throw new IOException(downloadFile.getPath() + ": " + wSalida);
            }
            return true;
            
    } catch (Exception e) {
        
        // Catches every Exception, including runtime ones, and shows only its message.
        JOptionPane.showMessageDialog(null, "Código de Error: "+e.getMessage());
        return false;

   } finally {
        try {
            // Runs on success and failure alike. An error while disconnecting is only logged and
            // does not change the result.
            client.disconnect();
        } catch (IOException e) {
            Logger.getLogger(g21ActFtp.class.getName()).log(Level.SEVERE, null, e);
        }
   }

    }
    
    public void setConex1 (String in_Conex1) {
        
        wConex1 = in_Conex1;
        
    }
    
    public void setUsr1 (String in_Usr1) {
        
        wUsr1 = in_Usr1;
        
    }
    
    public void setPwd1 (String in_Pwd1) {
        
        wPwd1 = in_Pwd1;
        
    }
    
    public void setConex2 (String in_Conex2) {
        
        wConex2 = in_Conex2;
        
    }
    
    public void setUsr2 (String in_Usr2) {
        
        wUsr2 = in_Usr2;
        
    }
    
    public void setPwd2 (String in_Pwd2) {
        
        wPwd2 = in_Pwd2;
        
    }    
    
    public void setFtpHost (String in_FtpHost) {
        
        wFtpHost = in_FtpHost;
        
    }
    
    public void setFtpPort (String in_FtpPort) {
        
        wFtpPort = in_FtpPort;
        
    }    
    
    public void setFtpUsr (String in_FtpUsr) {
        
        wFtpUsr = in_FtpUsr;
        
    }
    
    public void setFtpPwd (String in_FtpPwd) {
        
        wFtpPwd = in_FtpPwd;
        
    }
    
    /**
     * The Integer is unboxed here, so a null argument throws NullPointerException.
     */
    public void setVerPc (Integer in_VerPc) {
        
        wVerPc = in_VerPc;
        
    }
    
}

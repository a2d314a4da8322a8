/*
 * Reads the update-server settings from the first row of the infolic table. Each column is
 * decrypted with MySQL AES_DECRYPT and a key assigned inside the method. The caller sets the
 * connection with the three setters, calls g21ConexionActualizador and then reads the nine values
 * through the getters. If reading fails, all of them stay null.
 */
package com.elnotro.g21actualiza;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Lee de la tabla infolic los parámetros cifrados (Base de Datos y FTP) del servidor
 * de actualización, desde el cual se procederá a actualizar las Bases de Datos
 * y obtener nuevos paquetes de actualización.
 *
 */
public class g21ConexionActualizador {
    
    private String wConexion;
    private String wUsr;
    private String wPwd;
    /**
     * Concatenated into each AES_DECRYPT call of the query.
     */
    private String wKey;

    private String wAct_Host;
    private String wAct_Port;
    private String wAct_Db;
    private String wAct_Usr;
    private String wAct_Pwd;

    private String wAct_Ftp_Host;
    private String wAct_Ftp_Port;
    private String wAct_Ftp_Usr;
    private String wAct_Ftp_Pwd;

    /**
     * A void method, not a constructor, so it runs only when called after the setters.
     */
    public void g21ConexionActualizador(){

    try {
        
        wKey = "<AES_KEY>";
        
        // AES_DECRYPT returns NULL for a value that cannot be decrypted with the key, and that
        // column's getter then returns null.
        String wSentencia = "SELECT "
                + "AES_DECRYPT(act_host, '"+wKey+"') AS act_host  "
                + ", AES_DECRYPT(act_port, '"+wKey+"') AS act_port  "
                + ", AES_DECRYPT(act_db, '"+wKey+"') AS act_db  "
                + ", AES_DECRYPT(act_usr, '"+wKey+"') AS act_usr  "
                + ", AES_DECRYPT(act_pwd, '"+wKey+"') AS act_pwd  "

                + ", AES_DECRYPT(act_ftp_host, '"+wKey+"') AS act_ftp_host  "
                + ", AES_DECRYPT(act_ftp_port, '"+wKey+"') AS act_ftp_port  "
                + ", AES_DECRYPT(act_ftp_usr, '"+wKey+"') AS act_ftp_usr  "
                + ", AES_DECRYPT(act_ftp_pwd, '"+wKey+"') AS act_ftp_pwd FROM infolic;";

        Class.forName("com.mysql.jdbc.Driver").newInstance();
       
        try (Connection conexion = DriverManager.getConnection(wConexion, wUsr, wPwd)) {

        Statement sSql = conexion.createStatement();

        ResultSet rSet = sSql.executeQuery(wSentencia);

        // Only the first row is read. With no rows, next() returns false and the following
        // getString calls throw SQLException, leaving every field null.
        rSet.next();

        wAct_Host = rSet.getString("act_host");
        wAct_Port = rSet.getString("act_port");
        wAct_Db = rSet.getString("act_db");
        wAct_Usr = rSet.getString("act_usr");
        wAct_Pwd = rSet.getString("act_pwd");
        
        wAct_Ftp_Host = rSet.getString("act_ftp_host");
        wAct_Ftp_Port = rSet.getString("act_ftp_port");
        wAct_Ftp_Usr = rSet.getString("act_ftp_usr");
        wAct_Ftp_Pwd = rSet.getString("act_ftp_pwd");
        
        }

    } catch (SQLException sqle) {

        // Errors only show a dialog. The caller detects failure through a null getwAct_Host.
        JOptionPane.showMessageDialog(null, "Código de Error: " + sqle.getErrorCode() + "\n" + "SLQState: " + sqle.getSQLState() + "\n" + "Mensaje: " + sqle.getMessage() + "\n");

    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
        Logger.getLogger(g21ConexionActualizador.class.getName()).log(Level.SEVERE, null, ex);
    }
    
    } 

    /**
     * The three setters must run before g21ConexionActualizador, because they supply its JDBC URL
     * and credentials.
     */
    public void setwConexion(String wConexion) {
        this.wConexion = wConexion;
    }

    public void setwUsr(String wUsr) {
        this.wUsr = wUsr;
    }

    public void setwPwd(String wPwd) {
        this.wPwd = wPwd;
    }

    /**
     * The getters return null until the query has succeeded.
     */
    public String getwAct_Host() {
        return wAct_Host;
    }

    public String getwAct_Port() {
        return wAct_Port;
    }

    public String getwAct_Db() {
        return wAct_Db;
    }

    public String getwAct_Usr() {
        return wAct_Usr;
    }

    public String getwAct_Pwd() {
        return wAct_Pwd;
    }

    public String getwAct_Ftp_Host() {
        return wAct_Ftp_Host;
    }

    public String getwAct_Ftp_Port() {
        return wAct_Ftp_Port;
    }

    public String getwAct_Ftp_Usr() {
        return wAct_Ftp_Usr;
    }

    public String getwAct_Ftp_Pwd() {
        return wAct_Ftp_Pwd;
    }
    
}

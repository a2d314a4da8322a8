/*
 * Brings a database up to date by running the SQL patches listed in the update server's parches
 * table. g21ActDb first reads the highest paq_install recorded in the mae_ver table of connection
 * 2. Then g21AplicaParches selects every 'sql' patch whose id is above that value from connection
 * 1. It hands each row to g21EjecutaSql through instance fields, and g21EjecutaSql runs the patch
 * on connection 2 and records its id in mae_ver. The setters must be called before g21ActDb. A
 * failing patch ends the loop.
 */
package com.elnotro.g21actualiza;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Actualiza las Bases de Datos aplicando los parches SQL
 * registrados en el servidor de actualización.
 *
 */
public class g21ActDb {

    /**
     * Id of the current patch row. After a successful run it is stored as mae_ver.paq_install,
     * which sets the lower bound of the next run's query.
     */
    private int wSpId;
    private String wConex1;
    private String wUsr1;
    private String wPwd1;
    private String wConex2;
    private String wUsr2;
    private String wPwd2;    
    /**
     * Highest installed patch id read from mae_ver, or "0" when that table has no rows. It is
     * pasted into the patch query as text.
     */
    private String wMaxDb;
    /**
     * Fields from wSqlProceso to wSpComenta hold the columns of the current parches row and are
     * read by g21EjecutaSql, which takes no arguments.
     */
    private String wSqlProceso;
    /**
     * Patch text from the paquete column: one or more statements separated by '#'.
     */
    private String wSqlParche;
    /**
     * When not null, this value is appended in single quotes to every statement of the patch.
     */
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
    /**
     * Shared SQL text buffer reused by all three methods, so after a call it holds the last
     * statement built.
     */
    private String wSentencia;
    private byte[] bwSqlParche;
    private byte[] bwSqlReemplazo;    
    
    /**
     * A void method, not a constructor, so it runs only when called after the setters.
     */
    public void g21ActDb() {
        
        try {

        wPathTmp = "c:\\temp\\";
        
        // Ordering descending with LIMIT 1 returns only the largest paq_install.
        wSentencia = "SELECT mv.paq_install FROM mae_ver mv ORDER BY mv.paq_install DESC LIMIT 1;";

        // Driver loading errors are caught below, and then no patch is applied.
        Class.forName("com.mysql.jdbc.Driver").newInstance();
        try (Connection conexion = DriverManager.getConnection(wConex2, wUsr2, wPwd2)) {

        Statement sSql = conexion.createStatement();

        ResultSet rSet = sSql.executeQuery(wSentencia);

        // Sin filas (base nueva) no hay parches instalados todavía
        wMaxDb = rSet.next() ? rSet.getString("paq_install") : "0";
        
        }
        
        // Reached only when reading wMaxDb succeeded, because any exception above jumps to the
        // catch.
        g21AplicaParches();
        
    } catch (SQLException | ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            Logger.getLogger(g21ActDb.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
    
    private void g21AplicaParches() {

        try {
            
            frmprocesando frm = g21Actualiza.frm;
            
            // With wMaxDb "12" this builds "SELECT * from parches where id > 12 and proceso =
            // 'sql';".
            wSentencia = "SELECT * from parches where id > " + wMaxDb + " and proceso = 'sql';";

            Class.forName("com.mysql.jdbc.Driver").newInstance();
            // Connection 1 stays open while the loop runs. Each patch uses its own connection 2
            // inside g21EjecutaSql.
            try (Connection conexion = DriverManager.getConnection(wConex1, wUsr1, wPwd1)) {

            Statement sSql = conexion.createStatement();

            ResultSet rSet = sSql.executeQuery(wSentencia);

            while (rSet.next()) {

                // Each row overwrites all of these fields before g21EjecutaSql reads them.
                wSpId = rSet.getInt("id");
                wSpVersion = rSet.getString("version");
                wSpRelease = rSet.getString("release");
                wSpSp = rSet.getString("sp");
                wSpDb = rSet.getString("db");
                wSpComenta = rSet.getString("comenta");
                wSqlProceso = rSet.getString("proceso");
                wSqlParche = rSet.getString("paquete");
                wSqlReemplazo = rSet.getString("reemplazo");
                
                if (wSqlReemplazo != null) {
                    // getBytes with a charset name declares UnsupportedEncodingException, which
                    // the second catch below handles.
                    bwSqlReemplazo = wSqlReemplazo.getBytes("ISO-8859-1");
                }
                
                frm.jLabel2.setText("Actualizando " + wSqlProceso + " " + wSqlParche + "(" +wSpId+")");

                // Un parche fallido detiene los siguientes, para que se reintente en la próxima corrida
                if (!g21EjecutaSql()) {
                    break;
                }

            }
            
            }

        } catch (SQLException sqle) {
            
            // Errors reading the patch list only show a dialog with code, state and message.
            // g21ActDb then returns normally.
            JOptionPane.showMessageDialog(null, "Código de Error: " + sqle.getErrorCode() + "\n"
                    + "SLQState: " + sqle.getSQLState() + "\n"
                    + "Mensaje: " + sqle.getMessage() + "\n");
            
        } catch (UnsupportedEncodingException | ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            Logger.getLogger(g21ActDb.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true only when every statement of the patch and the mae_ver insert succeed. On false
     * no mae_ver row is written, so the same id is selected again next run.
     */
    private boolean g21EjecutaSql() {

         try {
             
             // El paquete trae varias sentencias separadas por '#'
             String wSeparador = Pattern.quote("#");
            wSentencia = wSqlParche;
            // Pattern.quote makes '#' a literal separator. String.split drops trailing empty
            // strings, so "A#B#" gives the two statements "A" and "B".
            String[] arrOfStr = wSentencia.split(wSeparador);
            
            Class.forName("com.mysql.jdbc.Driver").newInstance();
        
            // A new connection for each patch, closed when this block ends, including on the
            // return false below.
            try (Connection conexion2 = DriverManager.getConnection(wConex2, wUsr2, wPwd2)) {

            Statement sSql = conexion2.createStatement();
            
           try {
               
                for (String sentencia : arrOfStr) {
                    wSentencia = sentencia;
                    if ( wSqlReemplazo != null ) {
                        // For example, statement "UPDATE t SET c = " with reemplazo "x" runs as
                        // "UPDATE t SET c = 'x'".
                        wSentencia = sentencia + "'" + wSqlReemplazo + "'";
                    }
                    // Statements run in split order. The first SQLException skips the remaining
                    // statements and the insert.
                    sSql.execute(wSentencia);
                }
                
           } catch (SQLException sqle) {
               
               JOptionPane.showMessageDialog(null, "Código de Error: " + sqle.getErrorCode() + "\n"
                    + "SLQState: " + sqle.getSQLState() + "\n"
                    + "Mensaje: " + sqle.getMessage() + "\n");
               
               return false;
               
           }
           
           // paq_install receives the patch id, which is the value g21ActDb reads on the next run.
           wSentencia = "insert into mae_ver (elnotro_version,elnotro_release,sp,db,comenta,paq_install) "
                    + "values(?,?,?,?,?,?);";
   
           // The values are bound as parameters rather than concatenated into the SQL.
           PreparedStatement pSql = conexion2.prepareStatement(wSentencia);
           pSql.setString(1, wSpVersion);
           pSql.setString(2, wSpRelease);
           pSql.setString(3, wSpSp);
           pSql.setString(4, wSpDb);
           pSql.setString(5, wSpComenta);
           pSql.setInt(6, wSpId);
           pSql.execute();
         
            }
        
            return true;
        
         } catch (SQLException sqle) {
        
            // Errors opening connection 2 or running the insert end here and fall through to
            // return false.
            JOptionPane.showMessageDialog(null, "Código de Error: " + sqle.getErrorCode() + "\n"
                   + "SLQState: " + sqle.getSQLState() + "\n"
                   + "Mensaje: " + sqle.getMessage() + "\n");
        
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            Logger.getLogger(g21ActDb.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return false;
        
    }
    
    /**
     * The setters only store values. Connection 1 is the update server that holds the parches
     * table.
     */
    public void setConex1 (String in_Conex1) {
        
        wConex1 = in_Conex1;
        
    }
    
    public void setUsr1 (String in_Usr1) {
        
        wUsr1 = in_Usr1;
        
    }
    
    public void setPwd1 (String in_Pwd1) {
        
        wPwd1 = in_Pwd1;
        
    }
    
    /**
     * Connection 2 is used both to read mae_ver and to run each patch.
     */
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
    
}

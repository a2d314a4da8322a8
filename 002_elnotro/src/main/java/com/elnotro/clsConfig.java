/*
 * Loads the API credentials and branch id for one company from eds_config, bracketing the query
 * with two log rows. The setters fill static fields, clsConfig (a void method, not a constructor)
 * runs the SELECT, and the getters then expose the client id, secret and branch id. Because the
 * fields are static, the results persist across instances until the next load.
 */
package com.elnotro;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class clsConfig {
    public String driver = "com.mysql.cj.jdbc.Driver";
    
    private static String wConexion;
    private static String wUsr;
    private static String wPwd;    
    private static String wClient_Id;
    private static String wSecret;
    private static String wBranch_Id;  
    private static int wEmpresa;
   
    
    public void clsConfig () throws SQLException, Exception {        
        // The company number is an int, so concatenating it yields plain digits; for empresa 3 the
        // text is select * from eds_config where empresa = 3;.
        String wSentencia = "select * from eds_config where empresa = "+ wEmpresa + ";";
                           
        try  {
            g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, 0, "Inicia ClsConfig");
            //  Registro el driver mysql
            Class.forName(driver).newInstance();
            // obtenemos la conexion
            try (Connection conexion = DriverManager.getConnection(wConexion, wUsr, wPwd);
                 Statement sSql = conexion.createStatement();
                 ResultSet rSet = sSql.executeQuery(wSentencia)) {
            
                // Each row overwrites the previous values, so when several rows match, the last
                // one read wins; when none match, the getters keep whatever they held before.
                while (rSet.next()) {
                  wClient_Id = rSet.getString("client_Id");
                  wSecret    = rSet.getString("client_secret");
                  wBranch_Id = rSet.getString("branch_id");
                }
            }
            g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, 0, "Finaliza ClsConfig");
        } catch (SQLException ex) {
            System.out.println(ex);
            throw ex;
        }
    }   
    
     
    public void setEmpresa(int Empresa){
        wEmpresa    = Empresa;
    }    
    
     
    public void setConexion(String Conexion){
        wConexion   = Conexion;
    }    
    
    public void setUsuario(String Usuario){
        wUsr        = Usuario;
    }        
    
    public void setClave(String Clave){
        wPwd        = Clave;
    }    
    
    public String getClientId(){
        return wClient_Id;
    }
    
    public String getSecret(){
        return wSecret;
    }
    
    public String getBranchId(){
        return wBranch_Id;
    }    
        
}

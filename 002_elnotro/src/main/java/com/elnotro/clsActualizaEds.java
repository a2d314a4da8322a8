/*
 * Writes one fetched result back into the eds_consultas table. The caller sets the connection
 * details, row id, date range and consulta text through the setters, then calls clsActualizaEds,
 * which runs a single parameterized UPDATE on a fresh connection. All state fields are static, so
 * a value set through one instance is seen by every other instance and stays until it is replaced.
 */
package com.elnotro;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class clsActualizaEds {
    /**
     * Loaded reflectively before connecting; a missing class raises ClassNotFoundException, which
     * is not caught here and leaves through the throws Exception clause.
     */
    public String driver = "com.mysql.cj.jdbc.Driver";
    
    private static String wConexion;
    private static String wUsr;
    private static String wPwd;    
    private static String wStartDate;   
    private static String wEndDate;
    private static String wConsulta;
    private static int wId;
   
    
    /**
     * This is a void method, not a constructor, so it must be called explicitly after the setters;
     * an SQLException is printed and rethrown, and zero matched rows pass silently.
     */
    public void clsActualizaEds () throws SQLException, Exception {  
        String wSentencia = "update eds_consultas set eds_fecini = ?, eds_fecfin = ?, eds_consulta = ? where id = ?";
                           
        try  {
            //  Registro el driver mysql
            Class.forName(driver).newInstance();
            // obtenemos la conexion
            try (Connection conexion = DriverManager.getConnection(wConexion, wUsr, wPwd);
                 PreparedStatement sSql = conexion.prepareStatement(wSentencia)) {
                // Both dates are bound as strings exactly as the caller passed them, with no
                // parsing or validation in this method.
                sSql.setString(1, wStartDate);
                sSql.setString(2, wEndDate);
                sSql.setString(3, wConsulta);
                sSql.setInt(4, wId);
                sSql.execute();
            }
                   
        } catch (SQLException ex) {
            System.out.println(ex);
            throw ex;
        }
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
    
    public void setId(int Id){
        wId        = Id;
    }   
    
   public void setStartDate(String StartDate){
        wStartDate        = StartDate;
    }      
  
   public void setEndDate(String EndDate){
        wEndDate        = EndDate;
   }        
   
   public void setConsulta(String Consulta){
        wConsulta        = Consulta;
    }  
   
        
}

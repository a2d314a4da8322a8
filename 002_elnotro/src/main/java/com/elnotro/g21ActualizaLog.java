/*
 * Appends one progress row, made of a key and a task text, to tmp_fe_log, opening a fresh database
 * connection on each call.
 */
package com.elnotro;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class g21ActualizaLog {
    
    public static void ActualizaDbLogFe(String wConexion, String wUsr, String wPwd, Integer wLlave, String  wValor) throws Exception {
               
        // SQL and driver-loading errors are caught and discarded, so a failed log write never
        // stops the caller; other runtime exceptions still propagate.
        try {
            String wSentencia = "insert into tmp_fe_log (id_fe, tarea) values (?, ?)";           
            Class.forName("com.mysql.jdbc.Driver").newInstance();           
            try (Connection conexion = DriverManager.getConnection(wConexion, wUsr, wPwd)) {
                PreparedStatement sSql = conexion.prepareStatement(wSentencia);
                sSql.setObject(1, wLlave);
                sSql.setString(2, wValor);
                sSql.execute();           
               
            }
        } catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
        }
    }
}

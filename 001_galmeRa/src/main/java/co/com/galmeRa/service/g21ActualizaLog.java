/*
 * Inserts one row into tmp_fe_log pairing an id with a task text, opening a new MySQL connection
 * for each call.
 */
package co.com.galmeRa.service;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class g21ActualizaLog {

    public static void ActualizaDbLogFe(String wConexion, String wUsr, String wPwd,Integer wLlave,String wValor) throws Exception {
        
        try {
        	
		    String  wSentencia=    	"insert into tmp_fe_log (id_fe, tarea)"
		    						+ " values (?,?)";
 
			 
            // Loads the MySQL JDBC driver class by name before DriverManager is asked for a
            // connection.
            Class.forName("com.mysql.jdbc.Driver").newInstance();

            try (Connection conexion = DriverManager.getConnection(wConexion, wUsr, wPwd)) {
                // Both values are bound as parameters, so the task text needs no quoting or
                // escaping.
                PreparedStatement sSql = conexion.prepareStatement(wSentencia);
                sSql.setObject(1, wLlave);
                sSql.setString(2, wValor);

                sSql.execute();
            }
        } catch (SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            // Logging failures are swallowed so a broken log never stops the caller.
        }
	}
	
	
}

/*
 * Stores the bytes of one file into the given column of the movinv_cab_fe row with id wLlave. The
 * update runs in its own transaction, and the stream and the connection are closed whether it
 * succeeds or fails.
 */
package co.com.galmeRa.service;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

public class g21Img2Mysql {

public static void Img2MySql(String wConexion, String wUsr, String wPwd, String wTabla, String wCampo, Integer wLlave, String wImgFile) throws Exception {

        String wSentencia = "";
        FileInputStream wImgBit = null;
        Connection conexion = null;

        try {
            File wArchivo = new File(wImgFile);
            wImgBit = new FileInputStream(wArchivo);

            Class.forName("com.mysql.jdbc.Driver").newInstance();
            conexion = DriverManager.getConnection(wConexion, wUsr, wPwd);


            // The column name and the id are joined into the SQL text, so they cannot be passed as
            // parameters. The table is always movinv_cab_fe.
            wSentencia = "update movinv_cab_fe set " + wCampo + " = ? WHERE id = "+wLlave;
            // With auto-commit off, the update only takes effect at the commit below.
            conexion.setAutoCommit(false);

            PreparedStatement ps = conexion.prepareStatement(wSentencia);
            // The file length is cast to int, so files of 2 GiB or more would not fit.
            ps.setBinaryStream(1, wImgBit, (int) wArchivo.length());

            ps.executeUpdate();
            conexion.commit();

        } catch (Exception e) {
            // Errors are printed and rethrown, so the caller does not go on as if the file was
            // stored.
            e.printStackTrace();
            throw e;
        } finally {
            if (wImgBit != null) {
                wImgBit.close();
            }
            if (conexion != null) {
                conexion.close();
            }
        }
    }

}

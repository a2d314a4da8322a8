/*
 * Command-line entry point for one update cycle. It starts Spring Boot with headless mode off,
 * shows the progress form and reads five positional arguments. It then loads the update-server
 * settings and stops two running programs. Next it applies database patches, then application
 * packages, and finally exits. The static frm field is shared with g21ActDb and g21ActFtp, which
 * write progress text into its label.
 */
package com.elnotro.g21actualiza;

import java.io.IOException;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;

@SpringBootApplication
public class g21Actualiza {
    
    private static String wConexion;
    private static String wUsr;
    private static String wPwd;

    private static String wPathG21;
    private static int wVerPc;
    /**
     * Must be assigned before the updaters run, because they read it directly to update jLabel2.
     */
    static frmprocesando frm;
    public static void main(String[] args) throws Exception {
        
        SpringApplicationBuilder builder = new SpringApplicationBuilder(g21Actualiza.class);
        // Turning headless mode off lets the Swing progress window open.
        builder.headless(false);
        builder.run(args);
        
        //Mostramos el Form de Procesando...
        frm = new frmprocesando();
        frm.setVisible(true);
        frm.setLocationRelativeTo(null);
        frm.jLabel2.setText("Preparando Conexión...");
        
        //Cargamos las variables parametros;
        wConexion = args[0];
        // Expected order: local JDBC URL, user, password, integer version number and a path. Fewer
        // than five arguments throw ArrayIndexOutOfBoundsException, and a non-integer fourth
        // argument throws NumberFormatException.
        wUsr = args[1];
        wPwd= args[2];
        wVerPc = Integer.parseInt(args[3]);
        wPathG21 = args[4];
        
        //Leemos los parametros de actualización desde la Base de Datos
        g21ConexionActualizador conAct = new g21ConexionActualizador();
        conAct.setwConexion(wConexion);
        conAct.setwUsr(wUsr);
        conAct.setwPwd(wPwd);
        // Runs the decrypting query and must follow the three setters. On failure the getters
        // return null.
        conAct.g21ConexionActualizador();
        
        //Sin los parámetros del servidor de actualización no se puede continuar
        if (conAct.getwAct_Host() == null) {
            // A null host means the settings could not be read, so the process ends with exit code
            // 1 before anything is changed.
            System.exit(1);
        }
        
        //Forzamos el cierre de la aplicación si es que se encuentra abierta
        matarG21("tskill ELNOTRO");
        
        // matarG21 waits for each command to finish. A failure only prints a message, and the
        // update continues.
        matarG21("tskill ADOCONEX");   
        
        //Procedemos a Actualizar las Bases de Datos
        frm.jLabel2.setText("Actualizando Bases de Datos...");
        
        g21ActDb actDb = new g21ActDb();
        
        actDb.setConex1("jdbc:mysql://"+conAct.getwAct_Host()+":"+conAct.getwAct_Port()+"/"+conAct.getwAct_Db());
        actDb.setPwd1(conAct.getwAct_Pwd());
        actDb.setUsr1(conAct.getwAct_Usr());
        
        // Connection 2 is the database given on the command line, the one being patched.
        actDb.setConex2(wConexion);
        actDb.setPwd2(wPwd);
        actDb.setUsr2(wUsr);
        
        actDb.setFtpHost(conAct.getwAct_Ftp_Host());
        actDb.setFtpPort(conAct.getwAct_Ftp_Port());
        actDb.setFtpUsr(conAct.getwAct_Ftp_Usr());
        actDb.setFtpPwd(conAct.getwAct_Ftp_Pwd());
        
        // Returns normally even when a patch fails, so the application step below always runs.
        actDb.g21ActDb();
        
        //Ahora procedemos a Actualizar la Versión de la aplicación que esta en esta PC
        
        frm.jLabel2.setText("Actualizando Aplicación en PC...");
        
        g21ActFtp actFtp = new g21ActFtp();
        
        actFtp.setConex1("jdbc:mysql://"+conAct.getwAct_Host()+":"+conAct.getwAct_Port()+"/"+conAct.getwAct_Db());
        actFtp.setPwd1(conAct.getwAct_Pwd());
        actFtp.setUsr1(conAct.getwAct_Usr());
        
        actFtp.setConex2(wConexion);
        actFtp.setPwd2(wPwd);
        actFtp.setUsr2(wUsr);
        
        actFtp.setFtpHost(conAct.getwAct_Ftp_Host());
        actFtp.setFtpPort(conAct.getwAct_Ftp_Port());
        actFtp.setFtpUsr(conAct.getwAct_Ftp_Usr());
        actFtp.setFtpPwd(conAct.getwAct_Ftp_Pwd());
        
        // The version number from the fourth argument becomes the lower bound for package ids.
        actFtp.setVerPc(wVerPc);
        
        actFtp.g21ActFtp();
        
        // Exits with 0 whatever the patch results. The call also ends the JVM while the progress
        // window is still open.
        System.exit(0);

    }
    
      /**
       * Runs the given command line, waits for it and prints whether its exit code was 0. It never
       * throws.
       */
      private static void matarG21(String wProceso) {

        try {
                 
            Process hijo = Runtime.getRuntime().exec(wProceso);
            hijo.waitFor();

            if (hijo.exitValue() == 0) {
                System.out.println(wProceso+" matado con exito");
            } else {
                System.out.println("Incapaz de matar "+wProceso+". Exit code: " + hijo.exitValue() + "\n");
            }
        } catch (IOException | InterruptedException e) {
            System.out.println("Incapaz de matar proceso.");
        }
    }
    
}

/*
 * Test helper that runs a program's main class in a separate JVM, prepares MariaDB databases by
 * piping SQL scripts to the mariadb command-line client, makes PKCS12 keystores with keytool, and
 * reads or writes rows over JDBC as root with an empty password. Script paths resolve against
 * raiz(), found by walking up from the working directory. The URL that baseDatos returns is the
 * one the JDBC overloads of ejecutar, valor and bytes take.
 */
package com.elnotro.testsupport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Runs a program's main as its own process (each main ends in System.exit) against a fresh database. */
public class Programa {

    /**
     * Exit code and the combined stdout and stderr of one child process.
     */
    public static class Resultado {
        public final int codigo;
        public final String salida;

        Resultado(int codigo, String salida) {
            this.codigo = codigo;
            this.salida = salida;
        }
    }

    /**
     * Climbs one parent at a time from the working directory until a folder holding db/elnotro.sql
     * is found, and treats that folder as the root.
     */
    public static File raiz() {
        File f = new File("").getAbsoluteFile();
        while (!new File(f, "db/elnotro.sql").exists()) {
            f = f.getParentFile();
        }
        return f;
    }

    /** Drops and creates the database, loads the schema and the procedure; returns its JDBC URL. */
    public static String baseDatos(String nombre) throws Exception {
        return baseDatos(nombre, "db/elnotro.sql", "db/sp_fe_genxml_contenedor.sql");
    }

    /** Drops and creates the database, loads those of the files that exist; returns its JDBC URL. */
    public static String baseDatos(String nombre, String... archivos) throws Exception {
        // Runs without a database argument, since the database does not exist yet; both statements
        // go to one client call.
        mariadb(null, "drop database if exists " + nombre + "; create database " + nombre);
        for (String archivo : archivos) {
            File sql = new File(raiz(), archivo);
            // Files that don't exist are skipped without error, so the default pair of scripts
            // works even when one is absent.
            if (sql.exists()) {
                mariadb(nombre, Files.readString(sql.toPath(), StandardCharsets.UTF_8));
            }
        }
        return "jdbc:mysql://127.0.0.1:3306/" + nombre;
    }

    private static void mariadb(String base, String sql) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("mariadb", "-h127.0.0.1", "-uroot"));
        if (base != null) {
            cmd.add(base);
        }
        // SQL goes in on stdin, and stdin must be closed so the client sees end of input and
        // exits; stderr is merged so error text reaches the exception.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getOutputStream().write(sql.getBytes(StandardCharsets.UTF_8));
        p.getOutputStream().close();
        // Output is read to the end before waitFor, so the client never blocks on a full pipe
        // while this thread waits.
        String salida = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IllegalStateException("mariadb: " + salida);
        }
    }

    /** Makes a PKCS12 keystore with a self-signed RSA key (keytool), alias "firma". */
    public static void certificado(File p12, String clave) throws Exception {
        // Uses the keytool of the JDK running the tests; its output is discarded.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", p12.getPath(),
                "-storetype", "PKCS12", "-storepass", clave, "-alias", "firma", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "365", "-dname", "CN=Empresa Prueba,O=Empresa,C=CO")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
    }

    public static Resultado ejecutar(File carpeta, Map<String, String> entorno, String claseMain, String... args)
            throws IOException, InterruptedException {
        // The child uses the same java binary and classpath as the caller, so the program's
        // classes and dependencies are found.
        List<String> cmd = new ArrayList<>(List.of(
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), claseMain));
        cmd.addAll(List.of(args));
        File log = File.createTempFile("programa", ".log");
        // carpeta becomes the working directory for the program's relative paths; output goes to a
        // temp file, so nothing must be drained while waiting.
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(carpeta).redirectErrorStream(true).redirectOutput(log);
        pb.environment().putAll(entorno);
        Process p = pb.start();
        // After 120 seconds the process is killed and awaited, so exitValue below has a value to
        // return.
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly().waitFor();
        }
        String salida = Files.readString(log.toPath());
        log.delete();
        return new Resultado(p.exitValue(), salida);
    }

    public static void ejecutar(String url, String sql, Object... params) throws SQLException {
        try (Connection c = DriverManager.getConnection(url, "root", ""); PreparedStatement ps = preparar(c, sql, params)) {
            ps.execute();
        }
    }

    public static Object valor(String url, String sql, Object... params) throws SQLException {
        try (Connection c = DriverManager.getConnection(url, "root", ""); PreparedStatement ps = preparar(c, sql, params);
                ResultSet rs = ps.executeQuery()) {
            // First column of the first row, or null when the query returns no rows.
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    public static byte[] bytes(String url, String sql, Object... params) throws SQLException {
        // Throws ClassCastException when that value is not a byte array.
        return (byte[]) valor(url, sql, params);
    }

    private static PreparedStatement preparar(Connection c, String sql, Object... params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            // JDBC parameters are 1-based, so params[0] binds the first question mark.
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }
}

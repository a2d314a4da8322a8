/*
 * Tests g21Eds against a local HTTP server started once for the class on a free port and fed from
 * a data file. Each run inserts a new eds_consultas row, passes the server address as a system
 * property and expects the fetched JSON array in eds_consulta along with the date range; the tests
 * then read one field from every element. Empresa 1 has the right secret and branch, 2 a wrong
 * secret and 3 an unknown branch.
 */
package com.elnotro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.elnotro.stubs.DominusStub;
import com.elnotro.testsupport.Programa;
import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** products, clients, sales, fesales: g21Eds against the Dominus stand-in (stubs/dominus.txt: branch 101, client eds-demo / s3cr3t). */
class g21EdsTest {
    @TempDir
    static File carpeta;
    static String url;
    static int puerto;

    @BeforeAll
    static void preparar() throws Exception {
        url = Programa.baseDatos("t_eds");
        Programa.ejecutar(url, "insert into eds_config values (1, 'eds-demo', 's3cr3t', '101'), (2, 'eds-demo', 'otra', '101'),"
                + " (3, 'eds-demo', 's3cr3t', '999')");
        // Port 0 asks the system for a free port, which is read and released for the server to
        // bind.
        try (ServerSocket s = new ServerSocket(0)) {
            puerto = s.getLocalPort();
        }
        DominusStub.main(new String[] {"" + puerto, new File(Programa.raiz(), "stubs/dominus.txt").getPath()});
    }

    /** Runs one task for empresa into a new eds_consultas row id. */
    static Programa.Resultado correr(int empresa, int id, String tarea, String ini, String fin) throws Exception {
        // Each test uses its own id, and the row must exist before the run fills it.
        Programa.ejecutar(url, "insert into eds_consultas (id) values (?)", id);
        // JAVA_TOOL_OPTIONS carries the server address into the child JVM as a system property.
        return Programa.ejecutar(carpeta, Map.of("JAVA_TOOL_OPTIONS", "-Ddominus.url=http://127.0.0.1:" + puerto),
                "com.elnotro.g21Eds", url, "root", "", "" + empresa, "" + id, tarea, ini, fin);
    }

    /** Runs one task; checks the dates stored, returns the consulta. */
    static String consulta(int empresa, int id, String tarea, String ini, String fin) throws Exception {
        Programa.Resultado r = correr(empresa, id, tarea, ini, fin);
        assertEquals(0, r.codigo, r.salida);
        // concat joins the stored dates, so 2024-01-01 and 2024-01-31 must read back as 2024-01-01
        // 2024-01-31, in ISO form.
        assertEquals(ini + " " + fin, Programa.valor(url, "select concat(eds_fecini, ' ', eds_fecfin) from eds_consultas where id = ?", id));
        return (String) Programa.valor(url, "select eds_consulta from eds_consultas where id = ?", id);
    }

    static List<String> campo(String consulta, String clave) {
        List<String> valores = new ArrayList<>();
        // Collects clave from each element in array order; getString throws if an element lacks
        // it.
        new JSONArray(consulta).forEach(o -> valores.add(((JSONObject) o).getString(clave)));
        return valores;
    }

    @Test
    void products() throws Exception {
        assertEquals(List.of("ACPM", "CORR"), campo(consulta(1, 1, "products", "2024-01-01", "2024-01-31"), "code"));
    }

    @Test
    void clients() throws Exception {
        assertEquals(List.of("900123456"), campo(consulta(1, 2, "clients", "2024-01-01", "2024-01-31"), "nit"));
    }

    @Test
    void sales() throws Exception {
        assertEquals(List.of("V-1001"), campo(consulta(1, 3, "sales", "2024-01-15", "2024-01-31"), "number"));
    }

    @Test
    void fesales() throws Exception {
        assertEquals(List.of("FE-501", "FE-502"), campo(consulta(1, 4, "fesales", "2024-01-01", "2024-01-31"), "number"));
    }

    /** A failed fetch ends the run with an error and leaves the row as it was. */
    static void falla(int empresa, int id, String tarea) throws Exception {
        // Both dates are the same day; the run is expected to fail before storing anything.
        Programa.Resultado r = correr(empresa, id, tarea, "2024-01-15", "2024-01-15");
        assertNotEquals(0, r.codigo, r.salida);
        // eds_consulta must still be null, as the insert left it.
        assertNull(Programa.valor(url, "select eds_consulta from eds_consultas where id = ?", id));
    }

    /** A wrong secret gets no token. */
    @Test
    void secretoErrado() throws Exception {
        falla(2, 5, "products");
    }

    /** The API refuses the sales of a branch it does not know. */
    @Test
    void sucursalDesconocida() throws Exception {
        falla(3, 6, "sales");
    }
}

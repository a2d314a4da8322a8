/*
 * Runs g21jc with six arguments, one short of the seven required, and checks that the refusal is
 * logged in tmp_fe_log under the id_fe given.
 */
package co.com.galmeRa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elnotro.testsupport.Programa;
import java.io.File;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** A run with a wrong argument count is logged in tmp_fe_log. */
class ArgumentosTest {

    @Test
    void argumentosIncompletosQuedanEnElLog() throws Exception {
        String url = Programa.baseDatos("t_argumentos");
        // No route follows Firmar, so the run receives six arguments.
        Programa.ejecutar(new File("."), Map.of(), "co.com.galmeRa.g21jc", url, "root", "", "1", "77", "Firmar");
        assertEquals("Argumetos incompletos: Recibidos 6, requeridos 7",
                Programa.valor(url, "select tarea from tmp_fe_log where id_fe = 77"));
    }
}

/*
 * Runs the g21Actualiza updater as a separate process against two databases set up before each
 * test: a local one, whose mae_ver rows record installed packages, and a server one, whose parches
 * rows list patches. Before each run, infolic writes the local infolic row, encrypted column by
 * column, with the server database and FTP details, and parche adds patches. The tests check that
 * new sql patches run and are recorded, that a failing patch ends the run unrecorded, and that an
 * ftp patch is downloaded and its installer run.
 */
package com.elnotro.g21actualiza;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import ch.qos.logback.classic.Level;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import com.elnotro.testsupport.Programa;

class g21ActualizaTest {

    static final String CLAVE = "<AES_KEY>"; // la clave de g21ConexionActualizador
    /**
     * Only DISPLAY reaches the child process, taken from this JVM's environment or :99 when unset,
     * so the updater's Swing windows have an X display to open on.
     */
    static final Map<String, String> ENTORNO = Map.of("DISPLAY", System.getenv().getOrDefault("DISPLAY", ":99"));

    @TempDir
    File carpeta;
    String local, servidor;

    @BeforeEach
    void bases() throws Exception {
        local = Programa.baseDatos("t_actualiza");
        servidor = Programa.baseDatos("t_actualiza_srv", "db/actualizador.sql");
        // Package 5 is the installed baseline: aplicaLosParchesSqlNuevos shows that patch 3, below
        // it, is left unapplied while 6 and 7 run.
        Programa.ejecutar(local, "insert into mae_ver (elnotro_version, paq_install) values ('1', 5)");
    }

    void infolic(int puertoFtp) throws Exception {
        // The nine values, each encrypted with CLAVE, are database host, port, schema, user and
        // password, then FTP host, port, user and password; the FTP user and password match the
        // account the ftp test creates.
        Programa.ejecutar(local, "insert into infolic values (aes_encrypt(?,?), aes_encrypt(?,?), aes_encrypt(?,?),"
                + " aes_encrypt(?,?), aes_encrypt(?,?), aes_encrypt(?,?), aes_encrypt(?,?), aes_encrypt(?,?), aes_encrypt(?,?))",
                "127.0.0.1", CLAVE, "3306", CLAVE, "t_actualiza_srv", CLAVE, "root", CLAVE, "", CLAVE,
                "127.0.0.1", CLAVE, String.valueOf(puertoFtp), CLAVE, "act", CLAVE, "clave", CLAVE);
    }

    void parche(int id, String proceso, String paquete, String reemplazo) throws Exception {
        // Every patch is for version '2' and gets release 'r' plus its id, which the tests read
        // back from mae_ver.elnotro_release.
        Programa.ejecutar(servidor, "insert into parches (id, version, `release`, proceso, paquete, reemplazo)"
                + " values (?, '2', ?, ?, ?, ?)", id, "r" + id, proceso, paquete, reemplazo);
    }

    Programa.Resultado actualizar(String versionPc) throws Exception {
        return Programa.ejecutar(carpeta, ENTORNO, "com.elnotro.g21actualiza.g21Actualiza",
                local, "root", "", versionPc, "g21");
    }

    /** Runs the updater and presses Enter over the screen's centre meanwhile, closing its modal error dialogs. */
    Programa.Resultado actualizarCerrandoDialogos(String versionPc) throws Exception {
        // Runs on another thread so this one can keep pressing Enter; the checked exception is
        // wrapped because supplyAsync takes a Supplier, and get below rethrows it inside an
        // ExecutionException.
        CompletableFuture<Programa.Resultado> corrida = CompletableFuture.supplyAsync(() -> {
            try {
                return actualizar(versionPc);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Robot robot = new Robot();
        // Enter is pressed every 300 ms until the process ends, so each modal error dialog is
        // dismissed soon after it appears; Robot needs a display in this JVM as well.
        while (!corrida.isDone()) {
            robot.mouseMove(Toolkit.getDefaultToolkit().getScreenSize().width / 2,
                    Toolkit.getDefaultToolkit().getScreenSize().height / 2);
            robot.keyPress(KeyEvent.VK_ENTER);
            robot.keyRelease(KeyEvent.VK_ENTER);
            Thread.sleep(300);
        }
        return corrida.get();
    }

    @Test
    void aplicaLosParchesSqlNuevos() throws Exception {
        infolic(21);
        parche(3, "sql", "create table t_viejo (id int)", null);
        // Patch 6 holds two statements joined by #, and patch 7 puts its value in reemplazo; the
        // assertion on t_nuevo.txt shows that the # inside that value does not split the
        // statement.
        parche(6, "sql", "create table t_nuevo (id int, txt text)#insert into t_nuevo values (1, 'uno')", null);
        parche(7, "sql", "update t_nuevo set txt = ", "texto # largo");

        Programa.Resultado r = actualizar("0");

        assertEquals(0, r.codigo, r.salida);
        assertEquals("texto # largo", Programa.valor(local, "select txt from t_nuevo"));
        assertEquals(0L, Programa.valor(local, "select count(*) from information_schema.tables"
                + " where table_schema = 't_actualiza' and table_name = 't_viejo'"));
        // One mae_ver row per applied package, in id order: baseline 5, then 6 and 7.
        assertEquals("5,6,7", Programa.valor(local, "select group_concat(paq_install order by id) from mae_ver"));
        assertEquals("r7", Programa.valor(local, "select elnotro_release from mae_ver where paq_install = 7"));
    }

    @Test
    void unParcheFallidoNoQuedaInstaladoNiSigueConLosDemas() throws Exception {
        infolic(21);
        parche(6, "sql", "create table t_nuevo (id int)#insert into t_no_existe values (1)", null);
        parche(7, "sql", "create table t_siete (id int)", null);

        // The updater still exits 0 once its dialog is closed; only the baseline 5 stays recorded,
        // and patch 7 never creates its table.
        assertEquals(0, actualizarCerrandoDialogos("0").codigo);
        assertEquals("5", Programa.valor(local, "select group_concat(paq_install order by id) from mae_ver"));
        assertEquals(0L, Programa.valor(local, "select count(*) from information_schema.tables"
                + " where table_schema = 't_actualiza' and table_name = 't_siete'"));
    }

    @Test
    void traeElPaqueteFtpNuevoYCorreSuInstalador(@TempDir File paquetes) throws Exception {
        // El instalador: aquí un guion que anota sus argumentos un momento después de empezar
        byte[] instalador = "#!/bin/sh\nsleep 1\necho \"$@\" > instalado.txt\n".getBytes();
        Files.write(new File(paquetes, "g21 setup9.exe").toPath(), instalador);
        ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger("org.apache")).setLevel(Level.WARN);
        FtpServerFactory fabrica = new FtpServerFactory();
        ListenerFactory escucha = new ListenerFactory();
        // Port 0 takes any free port; the real one is read from the listener only after start,
        // which is why infolic is called after ftp.start().
        escucha.setPort(0);
        fabrica.addListener("default", escucha.createListener());
        // Un servidor que no conoce MLST
        CommandFactoryFactory comandos = new CommandFactoryFactory();
        comandos.addCommand("MLST", (sesion, contexto, pedido) ->
                sesion.write(new DefaultFtpReply(FtpReply.REPLY_502_COMMAND_NOT_IMPLEMENTED, "MLST")));
        fabrica.setCommandFactory(comandos.createCommandFactory());
        BaseUser usuario = new BaseUser();
        usuario.setName("act");
        usuario.setPassword("clave");
        usuario.setHomeDirectory(paquetes.getPath());
        fabrica.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        fabrica.getUserManager().save(usuario);
        FtpServer ftp = fabrica.createServer();
        ftp.start();
        infolic(fabrica.getListener("default").getPort());
        parche(9, "ftp", "g21 setup9.exe", null);

        // En Linux 'c:\temp\g21 setup9.exe' es un nombre de archivo de la carpeta: en el PATH y ejecutable, la
        // descarga lo reescribe y el programa lo corre como en Windows.
        File traido = new File(carpeta, "c:\\temp\\g21 setup9.exe");
        // Created empty, so that the byte comparison after the run shows the download replaced its
        // content.
        Files.write(traido.toPath(), new byte[0]);
        traido.setExecutable(true);
        Programa.Resultado r = Programa.ejecutar(carpeta, Map.of("DISPLAY", ENTORNO.get("DISPLAY"),
                "PATH", carpeta + ":" + System.getenv("PATH")), "com.elnotro.g21actualiza.g21Actualiza",
                local, "root", "", "8", "g21");
        ftp.stop();

        assertArrayEquals(instalador, Files.readAllBytes(traido.toPath()), r.salida);
        assertTrue(new File(carpeta, "instalado.txt").exists(), r.salida);
        // The script records the arguments it was run with: the three silent-install switches,
        // followed by echo's newline.
        assertEquals("/VERYSILENT /SUPPRESSMSGBOXES /ALLUSERS\n", Files.readString(new File(carpeta, "instalado.txt").toPath()));
        assertEquals("r9", Programa.valor(local, "select elnotro_release from mae_ver where paq_install = 9"));
    }
}

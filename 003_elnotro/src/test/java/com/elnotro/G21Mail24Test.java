/*
 * Runs the mailnom command of com.elnotro.g21Mail24 in a separate process against a GreenMail SMTP
 * server with one login, then checks the message it sent: its to and cc addresses, subject, text
 * part and attachment. The server is started before the run and stopped in finally, so a failing
 * assertion still frees its port for the next test.
 */
package com.elnotro;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elnotro.testsupport.Programa;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import javax.mail.Message.RecipientType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** mailnom: the payroll receipt reaches 'to' and 'cc' with its attachment (GreenMail SMTP on 3025). */
class G21Mail24Test {

    @TempDir File trabajo;

    @Test
    void mailnomEntregaElComprobante() throws Exception {
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP);
        smtp.setUser("nomina@empresa.co", "clave");
        smtp.start();
        try {
            Files.writeString(new File(trabajo, "recibo.pdf").toPath(), "%PDF-1.4 recibo");
            // Going by the assertions, the arguments are host, port, login, password, to, cc, the
            // name the attachment carries and the file whose bytes it holds; recibo.pdf is written
            // into trabajo just before.
            Programa.ejecutar(trabajo, Map.of(), "com.elnotro.g21Mail24", "mailnom", "127.0.0.1", "" + ServerSetupTest.SMTP.getPort(),
                    "nomina@empresa.co", "clave", "empleado@correo.co", "jefe@correo.co", "Nomina-05.pdf", "recibo.pdf");
            MimeMessage[] recibidos = smtp.getReceivedMessages();
            assertEquals(2, recibidos.length);
            MimeMessage m = recibidos[0];
            assertArrayEquals(InternetAddress.parse("empleado@correo.co"), m.getRecipients(RecipientType.TO));
            assertArrayEquals(InternetAddress.parse("jefe@correo.co"), m.getRecipients(RecipientType.CC));
            assertEquals("Coomprobante de pago Nómina", m.getSubject());
            MimeMultipart partes = (MimeMultipart) m.getContent();
            assertEquals("Adjunto comprobante de pago de Nómina", partes.getBodyPart(0).getContent());
            assertEquals("Nomina-05.pdf", partes.getBodyPart(1).getFileName());
            assertEquals("%PDF-1.4 recibo", new String(partes.getBodyPart(1).getInputStream().readAllBytes()));
        } finally {
            smtp.stop();
        }
    }
}

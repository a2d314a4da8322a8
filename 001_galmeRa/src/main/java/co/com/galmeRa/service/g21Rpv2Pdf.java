package co.com.galmeRa.service;

import java.io.File;

public class g21Rpv2Pdf {

    /**
     * Runs rpv2pdf.exe to convert wRpvFile to wPdfFile. It returns "S" when the command completes,
     * whether or not the PDF exists, and "N" if an exception occurs.
     */
    public static String generaPdf(String wConexion, String wUsr, String wPwd, Integer wFeId, String wRpvFile, String wPdfFile) {

        String wRetorno = "N";

        try {

            // The two paths are joined with ", " for the log line. exec gets them as separate
            // arguments, so paths containing spaces stay whole.
            String wComando = "rpv2pdf.exe " + wRpvFile + ", " + wPdfFile;

            g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, wFeId, "g21Rpv2Pdf.generaPdf: Ejecuta .- " + wComando);

            Process p = Runtime.getRuntime().exec(new String[] {"rpv2pdf.exe", wRpvFile + ",", wPdfFile});
            p.waitFor();

            // Busy-wait until the PDF appears or the counter runs out
            File wArchivo = new File(wPdfFile);
            int wContador = 0;
            String wSalir = "N";
            do {
                wContador++;
                // The loop is bounded by the 80000-iteration counter, not by time, so the actual
                // wait depends on CPU speed.
                if (wArchivo.exists() || wContador == 80000) {
                    wSalir = "S";
                }
            } while (wSalir == "N");

            wRetorno = "S";

        } catch (Exception e) {
            e.printStackTrace();

        }

        return wRetorno;

    }

}

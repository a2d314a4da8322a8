/*
 * Command-line tool that runs one electronic-document step for a single record in the
 * movinv_cab_fe table of a MySQL database, chosen by the sixth argument. main starts the Spring
 * context, copies the seven arguments into static fields, logs the chosen option and sends control
 * to one private method. That method gathers data through the extractor services and runs one
 * step: signing XML, making a QR image, rendering a PDF, mailing, opening a file or batch export.
 * Results are written back to the record through the two update helpers and the log service. The
 * process then ends with System.exit(0).
 */
package co.com.galmeRa;

import co.com.galmeRa.service.FirmaService;
import co.com.galmeRa.service.FirmaServicead;
import co.com.galmeRa.service.g21ActualizaLog;
import co.com.galmeRa.service.g21CreaXml;
import co.com.galmeRa.service.g21ExisteArchivo;
import co.com.galmeRa.service.g21ExtraerDatosAppr;
import co.com.galmeRa.service.g21ExtraerDatosCab;
import co.com.galmeRa.service.g21ExtraerDatosConf;
import co.com.galmeRa.service.g21ExtraerDatosGen;
import co.com.galmeRa.service.g21GenPdf;
import co.com.galmeRa.service.g21GenQr;
import co.com.galmeRa.service.g21Img2Mysql;
import co.com.galmeRa.service.g21LotePdf;
import co.com.galmeRa.service.g21LoteXmlF;
import co.com.galmeRa.service.g21Mail;
import co.com.galmeRa.service.g21Rpv2Pdf;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Entry class; all state lives in static fields filled by main before any helper runs, so the
 * helpers take no parameters and must not be called before main has assigned them.
 */
@SpringBootApplication
public class g21jc  {
    
    /**
     * wEmpresa and wFeId come from arguments four and five; wFeId is the row id used in every
     * update and log call; wNitEmpresa is not assigned in this class.
     */
    private static Integer wEmpresa, wFeId, wNitEmpresa;
    /**
     * wSentencia holds the SQL text shared by ActualizaDbCabFe and ActualizaDbCabFeAt; each of
     * them assigns it just before preparing it.
     */
    private static String wConexion, wUsr, wPwd, wOpcion, wTipoDoc, wSentencia; 
    /**
     * wRpvFile carries the seventh argument, whose meaning depends on the option: a report file, a
     * target folder or a zip path; wMailCli is set only by enviarMail.
     */
    private static String wEnvTemp, wFormatoFirma, wRpvFile, wMailCli;
    /**
     * Static fields start as null; only enviarMail assigns wWebDianConsulta, and wTipoMail is set
     * only by the two mail cases.
     */
    private static String wWebDianConsulta,wTipoMail;
    /**
     * Signed XML text read back from the signing service right after it signs, then stored in the
     * database.
     */
    private static String wXmlFirmado;
    /**
     * Holds the result of the folder check in the batch options.
     */
    private static boolean wExiste;
    
    public static void main(String[] args) throws Exception  {
        // The Spring context is started before the arguments are checked, so it also starts on
        // calls with too few arguments.
        SpringApplication.run(g21jc.class, args);   
        // Exactly seven arguments are needed to run an option; five or six, or more than seven,
        // only write a log line.
        if(args.length == 7) {
            wConexion = args[0];
            wUsr = args[1];
            wPwd = args[2];
            // Integer.valueOf throws NumberFormatException on a non-numeric company or fe id,
            // which ends main before anything is logged.
            wEmpresa = Integer.valueOf(args[3]);
            wFeId = Integer.valueOf(args[4]);
            wOpcion = args[5];
            wRpvFile = args[6];
            // Temp folder under the Windows all-users profile; if the variable is unset, getenv
            // returns null and the path begins with the text "null".
            wEnvTemp = System.getenv("ALLUSERSPROFILE") + "\\temp\\";
            // Forward slashes become backslashes, so a path such as c:/rpv/fac.rpt reaches the
            // services as c:\rpv\fac.rpt.
            wRpvFile = wRpvFile.replace("/", "\\");
            g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, wFeId, "Opción :" + wOpcion);
            // Matching is exact and case-sensitive; an option that matches no case does nothing
            // and the process still exits with status 0.
            switch(wOpcion) {
                case "Firmar":
                    // The four sign options differ only in wTipoDoc, which firmarDocumentoXml
                    // reads to choose the extractor and the signing service.
                    wTipoDoc = "fFe";
                    firmarDocumentoXml();
                    break;
                case "FirmarAd":
                    wTipoDoc = "fAd";
                    firmarDocumentoXml();
                    break;
                case "FirmarNom":
                    wTipoDoc = "fNo";
                    firmarDocumentoXml();
                    break;
                case "FirmarAppr":
                    wTipoDoc = "fAppr";
                    firmarDocumentoXml();
                    break;
                case "GenerarQr":
                    generarQr();
                    break;
                case "EscribirQr":
                    escribirQr();
                    break;
                case "GenerarRpxPdf":    
                    generarPdf();
                    break;
                case "GenerarItextPdf":    
                    crearPdf();
                    break;

                case "EnviarMail":
                    wTipoMail = "envio";
                    enviarMail();
                    break;
                case "ReenviarMail":    
                    wTipoMail = "reenvio";
                    enviarMail();
                    break;

                case "VerP":    
                    verArchivo("Pdf");
                    break;
                case "VerQ":    
                    verArchivo("Qr");
                    break;
                case "VerX":    
                    verArchivo("Xml");
                    break;
                case "VerF":    
                    verArchivo("XmlF");
                    break;
                case "VerA":    
                    verArchivo("Ad");
                    break;
                case "lotePdf":
                    lotePdf();
                    break;
                 case "loteZip":
                    lotezip();
                    break;
                case "cargazipdb":
                    cargazipdb();
            }            
            // Exit status is 0 even when a step throws, because an exception leaves main before
            // this line and the JVM reports its own failure code instead.
            System.exit(0);
        }else if (args.length < 5) {
            // Without the connection and the fe id there is no log to write to: it is printed.
            System.out.println("Argumetos incompletos: Recibidos " + args.length + ", requeridos 7");
        }else{
            // On a wrong argument count the log still reads args[0..2] and args[4].
            g21ActualizaLog.ActualizaDbLogFe(args[0], args[1], args[2], 
                    Integer.valueOf(args[4]), "Argumetos incompletos: Recibidos " + args.length + ", requeridos 7");
        } 
    }



    /**
     * Builds the unsigned XML file, reads the company's signing configuration, signs the file and
     * stores the result. All steps depend on wTipoDoc, so main must set it first.
     */
    private static void firmarDocumentoXml( ) throws Exception {
        g21ExtraerDatosGen exdg = new g21ExtraerDatosGen();        
        g21ExtraerDatosAppr exdap = new g21ExtraerDatosAppr();        
        //-- Para firmado el RPV no se requiere extraer datos generales 
        if(!"fAppr".equals(wTipoDoc)) {                        
            exdg.setConex(wConexion);
            exdg.setUsr(wUsr);
            exdg.setPwd(wPwd);
            exdg.setFeid(wFeId);
            exdg.setEnvTemp(wEnvTemp);
            exdg.setProceso(wOpcion);
            exdg.g21extraerdatosgen();
            // The file is written to disk before signing because the signing services take a file
            // path, not text.
            g21CreaXml.CrearXmlFile(exdg.getXmlTexto(), exdg.getXmlFile());            
        }else{
            exdap.setConex(wConexion);
            exdap.setUsr(wUsr);
            exdap.setPwd(wPwd);
            exdap.setFeid(wFeId);
            exdap.setEnvTemp(wEnvTemp);
            exdap.setProceso(wRpvFile);
            exdap.g21extraerdatosappr();
            g21CreaXml.CrearXmlFile(exdap.getXmlTexto(), exdap.getXmlFile());
        }
        g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, wFeId, "Creado archivo XML sin Firma");
        
        //-- Obtener datos de firmado y efacturación
        g21ExtraerDatosConf exdc = new g21ExtraerDatosConf();
        // Only the company and the connection matter here; client, document and consult-page
        // fields are blanked because this call just needs the certificate path and password.
        exdc.setConex(wConexion);
        exdc.setUsr(wUsr);
        exdc.setPwd(wPwd);
        exdc.setEmpresa(wEmpresa);
        exdc.setCliNom("");
        exdc.setNomEmp("");
        exdc.setTipCom("");
        exdc.setFecDoc("");
        exdc.setWebDianConsulta("");
        exdc.setDocumentKey("");
        exdc.g21extraerdatosconf();
        // Passed unchanged to the signing services as their format argument.
        wFormatoFirma = "sgnfmt.dll";
        
        switch(wTipoDoc) {
            case "fFe":
                // The signed text is read through a static getter after firmarDoc returns, so it
                // must be read before any other signing call in the same process.
                FirmaService.firmarDoc(exdg.getXmlFile(), exdc.getRutaCertificado(), exdc.getClaveCertificado(), wFormatoFirma);
                wXmlFirmado = FirmaService.getwXmlFirmado();
                // Signed text is stored before the ok flag; since the update helpers rethrow
                // errors, a failed write stops the sequence and fe_firma_ok stays unset.
                ActualizaDbCabFe("fe_xml_firmado", wXmlFirmado, "Texto");
                ActualizaDbCabFeAt(wXmlFirmado);
                ActualizaDbCabFe("fe_firma_ok", "1", "Texto");
                // The zip file named by the general extractor is uploaded into fe_zip_file after
                // the flag is set.
                g21Img2Mysql.Img2MySql(wConexion, wUsr, wPwd, "movinv_cab_fe", "fe_zip_file", wFeId, exdg.getZipFile());
                g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, wFeId, "FirmaService.firmarDoc: Firmado Ok");
                break;
            case "fAd": {
                // Signs the attached-document file rather than the main XML, using the service
                // variant that also takes the type code.
                FirmaServicead.firmarDoc(exdg.getAdFile(), exdc.getRutaCertificado(), exdc.getClaveCertificado(), wFormatoFirma, wTipoDoc);
                wXmlFirmado = FirmaServicead.getwXmlFirmado();
                // FirmaServicead ya devuelve el xml firmado leído como UTF-8
                ActualizaDbCabFe("fe_contenedor", wXmlFirmado, "Texto");
                ActualizaDbCabFeAt(wXmlFirmado);
                ActualizaDbCabFe("fe_contenedor_ok", "1", "Texto");
                g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, wFeId, "FirmaServiceAd.firmarDoc: Firmado Ad Ok");
                break;
            }
            case "fNo":
                // The payroll type signs the main XML with the attached-document service and the
                // type code fNo.
                FirmaServicead.firmarDoc(exdg.getXmlFile(), exdc.getRutaCertificado(), exdc.getClaveCertificado(), wFormatoFirma, wTipoDoc);
                wXmlFirmado = FirmaServicead.getwXmlFirmado();
                ActualizaDbCabFe("fe_xml_firmado", wXmlFirmado, "Texto");
                ActualizaDbCabFeAt(wXmlFirmado);
                //upload the zip file
                g21Img2Mysql.Img2MySql(wConexion, wUsr, wPwd, "movinv_cab_fe", "fe_zip_file", wFeId, exdg.getZipFile());
                ActualizaDbCabFe("fe_firma_ok", "1", "Texto");
                g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, wFeId, "FirmaServiceAd.firmarDoc: Firmado Ad Ok");
                break;
            case "fAppr":
                // The fAppr branch keeps the signed text only in wXmlFirmado and the log; it
                // writes nothing to movinv_cab_fe.
                FirmaService.firmarDoc(exdap.getXmlFile(), exdc.getRutaCertificado(), exdc.getClaveCertificado(), wFormatoFirma);
                wXmlFirmado = FirmaService.getwXmlFirmado();
                g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, wFeId, "FirmaService.firmarDoc: Firmado Ok");
                break;
          
        }
        
    }
    /**
     * Sets one column of the movinv_cab_fe row whose id is wFeId, opening and closing a connection
     * on each call.
     */
    private static void ActualizaDbCabFe(String wCampo, String wValor, String wTipoCampo) throws SQLException, Exception {
        // Only "Texto" builds a statement; every caller here passes it, and values such as flags
        // are bound as strings like "1".
        switch(wTipoCampo) {
            case "Texto":
                // The column name is joined into the SQL text, while the value and id are bound as
                // parameters; callers pass fixed column names.
                wSentencia = "update movinv_cab_fe set " + wCampo + " = ? where id = ?";
                break;
        }
        Connection conexion = null;
        PreparedStatement sSql;
        String driver = "com.mysql.jdbc.Driver";	
        try {
            // Loads and instantiates the MySQL driver class before DriverManager looks up a driver
            // for the connection URL.
            Class.forName( driver ).newInstance();
            conexion = DriverManager.getConnection(wConexion, wUsr,wPwd );
            sSql = conexion.prepareStatement(wSentencia);
            sSql.setString(1, wValor);
            sSql.setInt(2, wFeId);
            sSql.execute();
        } catch(SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e ){
            // Driver and SQL errors are rethrown, so the caller does not go on as if the write
            // succeeded.
            throw e;
        } finally {
            // The connection is closed in finally, so it is released on success and when an error
            // is rethrown.
            if (conexion != null) {
                conexion.close();
            }
        }
    }    
    /**
     * Writes a row to movinv_cab_fe_at holding the signed text, with the other two text columns
     * set to empty strings.
     */
    private static void ActualizaDbCabFeAt(String wValor) throws SQLException, Exception {
        // Inserts with id = wFeId. Running a sign option twice for the same id creates a second
        // row, or fails with an error if id is unique.
        wSentencia = "insert into movinv_cab_fe_at (id, fe_xml_firmado, fe_app_response, fe_contenedor) values ( ?, ?, '', '')";
        Connection conexion = null;
        PreparedStatement sSql;
        String driver = "com.mysql.jdbc.Driver";	
        try {
            Class.forName( driver ).newInstance();
            conexion = DriverManager.getConnection(wConexion, wUsr,wPwd );
            sSql = conexion.prepareStatement(wSentencia);
            sSql.setInt(1, wFeId);
            sSql.setString(2, wValor);
            sSql.execute();    
        } catch(SQLException | ClassNotFoundException | IllegalAccessException | InstantiationException e ){
            throw e;
        } finally {
            if (conexion != null) {
                conexion.close();
            }
        }
    }
    
    //-- Generar archivo QR ------------------------------------------------------------ 
    private static void generarQr( ) throws Exception {
        g21ExtraerDatosGen exdg = new g21ExtraerDatosGen();        
        //-- Obtiene datos generales 
        exdg.setConex(wConexion);
        exdg.setUsr(wUsr);
        exdg.setPwd(wPwd);
        exdg.setFeid(wFeId);
        exdg.setEnvTemp(wEnvTemp);
        exdg.setProceso(wOpcion);
        exdg.g21extraerdatosgen();
        // The value 200 is passed to the QR generator together with the text and target file.
        g21GenQr.g21genqr(exdg.getQrTexto(), exdg.getQrFile(), 200);
        g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, wFeId, "g21GenQr.g21genqr: Creado código QR");
        // The image is uploaded into img_img before fe_qr_ok is set, so the flag means the image
        // is already stored.
        g21Img2Mysql.Img2MySql(wConexion, wUsr, wPwd, "movinv_cab_fe", "img_img", wFeId, exdg.getQrFile());    
        ActualizaDbCabFe("fe_qr_ok", "1", "Texto");        
        g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, wFeId, "g21Img2Mysql.Img2MySql: Guardado código QR");        
    }  
    
    //-- Generar y escribir los archivos QR en la base de datos ------------------------- 
    private static void escribirQr( ) throws Exception {
        g21ExtraerDatosGen exdg = new g21ExtraerDatosGen();        
        //-- Obtiene datos generales 
        exdg.setConex(wConexion);
        exdg.setUsr(wUsr);
        exdg.setPwd(wPwd);
        exdg.setFeid(wFeId);
        exdg.setEnvTemp(wEnvTemp);
        exdg.setProceso(wOpcion);
        exdg.g21extraerdatosgen();
        g21GenQr.g21genqr(exdg.getQrTexto(), exdg.getQrFile(), 200);
        g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, wFeId, "g21GenQr.g21genqr: Creado código QR");
        g21Img2Mysql.Img2MySql(wConexion, wUsr, wPwd, "movinv_cab_fe", "img_img", wFeId, exdg.getQrFile());    
        ActualizaDbCabFe("fe_qr_ok", "1", "Texto");        
        g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, wFeId, "g21Img2Mysql.Img2MySql: Guardado código QR");          
    }  
    
    //-- Generar archivo PDF ------------------------------------------------------------- 
    private static void generarPdf( ) throws Exception {
        g21ExtraerDatosGen exdg = new g21ExtraerDatosGen();        
        //-- Obtiene datos generales 
        exdg.setConex(wConexion);
        exdg.setUsr(wUsr);
        exdg.setPwd(wPwd);
        exdg.setFeid(wFeId);
        exdg.setEnvTemp(wEnvTemp);
        exdg.setProceso(wOpcion);
        exdg.g21extraerdatosgen();
        g21Rpv2Pdf.generaPdf(wConexion, wUsr, wPwd, wFeId, wRpvFile, exdg.getPdfFile());
        // fe_pdf_ok is set before the PDF file is uploaded into pdf_pdf, so a failed upload leaves
        // the flag at 1.
        ActualizaDbCabFe("fe_pdf_ok", "1", "Texto");
        g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, wFeId, "g21Rpv2Pdf.generaPdf: Generado archivo PDF");
        g21Img2Mysql.Img2MySql(wConexion, wUsr, wPwd, "movinv_cab_fe", "pdf_pdf", wFeId, exdg.getPdfFile());  
    }                
 
    //-- Enviar por mail archivos PDF y XML ---------------------------------------------- 
    private static void enviarMail( ) throws Exception {
        g21ExtraerDatosGen exdg = new g21ExtraerDatosGen();        
        //-- Obtiene datos generales 
        exdg.setConex(wConexion);
        exdg.setUsr(wUsr);
        exdg.setPwd(wPwd);
        exdg.setFeid(wFeId);
        exdg.setEnvTemp(wEnvTemp);
        exdg.setProceso(wOpcion);
        exdg.g21extraerdatosgen();
        // Each log line joins the option to the step name, for example
        // "EnviarMailg21Extraerdatosgen".
        g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, wFeId,  wOpcion + "g21Extraerdatosgen");
       
        g21ExtraerDatosCab exdcab = new g21ExtraerDatosCab();
        exdcab.setConex(wConexion);
        exdcab.setUsr(wUsr);
        exdcab.setPwd(wPwd);
        // The header extractor is keyed by the year and header id found by the general extractor,
        // so that extractor must run first.
        exdcab.setAno(exdg.getAno());
        exdcab.setCabId(exdg.getCabId());
        exdcab.g21extraerdatoscab();
        g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, wFeId,  wOpcion + "g21Extraerdatoscab");        
        //-- Obtener datos del correo electrónico
        g21ExtraerDatosConf exdc = new g21ExtraerDatosConf();
        exdc.setConex(wConexion);
        exdc.setUsr(wUsr);
        exdc.setPwd(wPwd);
        exdc.setEmpresa(wEmpresa);
        exdc.setCliNom(exdcab.getClienteNombre());
        exdc.setNomEmp(exdcab.getNombreEmpresa());
        exdc.setTipCom(exdcab.getTipoComprobante());
        exdc.setFecDoc(exdcab.getFechaComprobante());
        exdc.setWebDianConsulta("");
        exdc.setDocumentKey("");
        // This first configuration pass supplies the environment value that picks the consult page
        // and the recipient.
        exdc.g21extraerdatosconf();
        g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, wFeId,  wOpcion + "g21Extraerdatosconf"); 
        // Environment 1 mails the customer and uses the production consult page; 2 mails the
        // configured test address and uses the test page; any other value leaves both fields null.
        switch(exdc.getAmbiente()) {
            case 1: 
                wWebDianConsulta =  "https://catalogo-vpfe.dian.gov.co/User/SearchDocument";
                wMailCli = exdcab.getClienteCorreo();
                break;
            case 2: 
                wWebDianConsulta =  "https://catalogo-vpfe-hab.dian.gov.co/User/SearchDocument";
                wMailCli = exdc.getCorreoPruebas();
                break;
        }
        exdc.setWebDianConsulta(wWebDianConsulta);
        exdc.setDocumentKey(exdg.getXmlDocumentKey());
        // Second pass with the consult page and document key, so the configuration can be rebuilt
        // with them; the mail body is read after this pass.
        exdc.g21extraerdatosconf();
        g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, wFeId,  wOpcion + "g21Extraerdatosconf2"); 
        g21Mail g21mail = new g21Mail();
        g21mail.setFeId(wFeId);
        g21mail.setTipoMail(wTipoMail);
        g21mail.setMailHost(exdc.getServidorCorreo());
        g21mail.setMailPort(exdc.getPuertoCorreo());
        g21mail.setMailUsr(exdc.getUsuarioCorreo());
        g21mail.setMailPwd(exdc.getClaveCorreo());
        g21mail.setCliEmail(wMailCli);        
        g21mail.setTerSiif(exdcab.getClienteSiif());
        g21mail.setSucOdc(exdcab.getSucOdc());
        g21mail.setSucEmail(exdcab.getSucCorreo());
        g21mail.setCcEmail(exdc.getCorreoCopia());
        g21mail.setEmpNit(exdcab.getNitEmpresa());
        g21mail.setEmpNom(exdcab.getNombreEmpresa());
        g21mail.setCabTip(exdcab.getTipoElectronica());
        g21mail.setCabNum(exdcab.getNumeroComprobante());
        g21mail.setXml(exdg.getXmlNombre());
        g21mail.setXmlFile(exdg.getXmlFile());
        // Every ".xml" in the name becomes ".zip", so "ad55.xml" is attached as "ad55.zip".
        g21mail.setAd(exdg.getAdNombre().replace(".xml", ".zip"));
        g21mail.setAdFile(exdg.getAdFile().replace(".xml", ".zip"));
        g21mail.setPdf(exdg.getPdfNombre());
        g21mail.setPdfFile(exdg.getPdfFile());
        g21mail.setMailBody(exdc.getCorreoBody());    
        g21mail.setFeAmb(exdc.getAmbiente());
        g21mail.setDbCon(wConexion);
        g21mail.setDbUsr(wUsr);
        g21mail.setDbPwd(wPwd);
        g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, wFeId,  wOpcion + "setparammail");
        g21mail.EnviaMail();
        // Any result other than 1 stores fe_mail_ok as "0".
        if (g21mail.getMailOk() == 1) {    
            ActualizaDbCabFe("fe_mail_ok", "1", "Texto");
        }else{
            ActualizaDbCabFe("fe_mail_ok", "0", "Texto");
        }

     }                

    //-- Visualizar archivos  ----------------------------------------------------------- 
    private static void verArchivo(String inTipo) throws Exception {
        g21ExtraerDatosGen exdg = new g21ExtraerDatosGen();        
        //-- Obtiene datos generales 
        exdg.setConex(wConexion);
        exdg.setUsr(wUsr);
        exdg.setPwd(wPwd);
        exdg.setFeid(wFeId);
        exdg.setEnvTemp(wEnvTemp);
        exdg.setProceso(wOpcion);
        exdg.g21extraerdatosgen();
        
        switch(inTipo) {
            case "Pdf":
                // Opens the file with the Windows default handler. The path is passed as one
                // argument, so a path containing spaces stays whole.
                Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", exdg.getPdfFile()});
                break;
            case "Qr":
                // exec starts a separate process and does not wait, so main's System.exit does not
                // close the viewer.
                Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", exdg.getQrFile()});
                break;
            case "Xml":
                Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", exdg.getXmlFile()});
                break;
            case "XmlF":
                // The signed-XML view first asks the extractor to refresh that file, then opens
                // the path it reports.
                exdg.g21actualizaxmlf();
                Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", exdg.getXmlFFile()});
                wRpvFile = exdg.getZipFile();
                break;
            case "Ad":    
                Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", exdg.getAdFile()});
                break;
            // An unknown type opens nothing.
            default:
                break;
        }
        
    }
    //-- Crear .pdf JAVA
    private static void crearPdf( ) throws IOException {
        g21GenPdf gpdf = new g21GenPdf();
        gpdf.setOutPdf("c:\\temp\\javapdf.pdf");
        gpdf.createPDF();
    }
    
    //-- Crear archivos PDF en lote ----------------------------------------------------- 
    private static void lotePdf( ) throws IOException, SQLException, Exception {
        g21ExisteArchivo g21ex = new g21ExisteArchivo();
        wExiste = g21ex.g21existecarpeta(wRpvFile);
        g21LotePdf g21lpdf = new g21LotePdf();
        g21lpdf.setConex(wConexion);
        g21lpdf.setUsr(wUsr);
        g21lpdf.setPwd(wPwd);
        // In this option the fifth argument, normally the fe id, is passed as the user nit and is
        // also used as the log id.
        g21lpdf.setNitUser(wFeId);
        g21lpdf.setCarpeta(wRpvFile);
        g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, wFeId, "FirmaService.exportapdf: a exportar");
        g21lpdf.g21exportapdf();

    }
    //-- Crear archivos ZIP en lote ----------------------------------------------------- 
    private static void lotezip( ) throws IOException, SQLException, Exception {
        g21ExisteArchivo g21ex = new g21ExisteArchivo();
        wExiste = g21ex.g21existecarpeta(wRpvFile);
        g21LoteXmlF g21lxmlf = new g21LoteXmlF();
        g21lxmlf.setConex(wConexion);
        g21lxmlf.setUsr(wUsr);
        g21lxmlf.setPwd(wPwd);
        g21lxmlf.setCarpeta(wRpvFile);
        g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, wFeId, "FirmaService.exportaxmlf: a exportar");
        g21lxmlf.g21exportaxmlf();

    }
    
    //-- Cargar archivo ZIP a BD ------------------------------------------------------- 
    private static void cargazipdb( ) throws Exception {
        g21Img2Mysql.Img2MySql(wConexion, wUsr, wPwd, "movinv_cab_fe", "fe_zip_file", wFeId, wRpvFile);
    }
        
           
}

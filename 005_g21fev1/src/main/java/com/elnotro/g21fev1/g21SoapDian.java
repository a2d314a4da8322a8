/*
 * Runs as a one-shot command-line job that sends an electronic document or query to the DIAN SOAP
 * service and records the outcome in MySQL. main reads the connection, the record id and a process
 * keyword from its arguments, loads configuration, and builds the zip payload with one of two
 * extractors. It then calls a DIAN method through g21SoapHab when the configured environment is 2,
 * or through g21SoapProd otherwise, and formats the response. The helpers write results back to
 * the database, opening a new connection for each step. All of them share static fields that main
 * sets first, chiefly wFeId, wTrackId, wDianMetodo and wRespDian, so the order of calls decides
 * which values each statement uses.
 */
package com.elnotro.g21fev1;

import com.rolandopalermo.facturacion.co.soap.v2.g21SoapHab;
import com.rolandopalermo.facturacion.co.soap.v2.g21SoapProd;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class g21SoapDian {
    
    private static int wNitEmp;
    private static int wEmpresa;
    /**
     * Id of the movinv_cab_fe row that most helpers update; consultaprv replaces it with the new
     * provider row id, or with 0 when the document is not valid.
     */
    private static int wFeId;
    private static int wAmbiente;
    /**
     * Set only when a seventh argument is given, copied from wFeId; it keeps the int default 0
     * otherwise and is the tmp_id that ActualizaTmpPrv updates.
     */
    private static int wTmpId;
    private static String wConexion;
    private static String wUsr;
    private static String wPwd;
    private static String wEnvTemp;
    private static String wProcesoG21;
    /**
     * SQL text shared by every helper; each one overwrites it before use, so its value only holds
     * until the next helper runs.
     */
    private static String wSentencia;
    private static String wDianMetodo;
    /**
     * Key passed to the SOAP helpers: cleared before sends, loaded from fe_cufe by
     * ActualizaDbTrackId, or taken from the seventh argument in consultaprv.
     */
    private static String wTrackId;
    private static String wRutaCert;
    private static String wPwdCert;
    private static String wXmlContenedor;
    private static String wXmlContenedorNom;
    private static String wXmlContenedorFile;
    private static String wZipFile;
    private static String wZipNom;
    private static String wSwId;
    private static String wTestSetId;
    /**
     * Formatted XML of the most recent SOAP call; each call replaces it, so a later call in the
     * same branch loses the earlier response.
     */
    private static String wRespDian;
    private static String wPrvCufe;
    /**
     * Column name built in eventoappr and passed to ActualizaDbCabFePrv.
     */
    private static String wCampoFep;
  

    public static void main(String[] args) throws Exception {
        SpringApplication.run(g21SoapDian.class, args);
        // Exactly six or seven arguments are accepted; any other count only prints the message,
        // and main returns without reaching System.exit.
        if (args.length != 6 && args.length != 7) {
            System.out.println("Argumetos incompletos :: conexión db,usuario,clave,empresa,feid");
        } else {            
            System.out.println(args[0]);
            // 0=conexion 1=usuario 2=clave 3=empresa 4=feid 5=proceso 6=cufe/dato del proveedor (opcional)
            wConexion = args[0];
            wUsr = args[1];
            wPwd = args[2];
            // A non-numeric empresa or feid throws NumberFormatException here, before any database
            // or SOAP work.
            wEmpresa = Integer.parseInt(args[3]);
            wFeId = Integer.parseInt(args[4]);
            wProcesoG21 = args[5];
            wPrvCufe = "";
            // With seven arguments the record id also serves as the control row id, and the
            // seventh value is kept as the key or event code.
            if (args.length == 7) {
                wTmpId = wFeId;
                wPrvCufe = args[6];
            }
            // Built with Windows separators. For example, ALLUSERSPROFILE=C:\ProgramData gives
            // C:\ProgramData\temp\, and an unset variable yields the text "null\temp\".
            wEnvTemp = System.getenv("ALLUSERSPROFILE") + "\\temp\\";
            
            // Extraemos data configuracion
            g21ExtraerDatosConf exdc = new g21ExtraerDatosConf(); 
            exdc.setConex(wConexion);
            exdc.setUsr(wUsr);
            exdc.setPwd(wPwd);
            exdc.setEmpresa(wEmpresa);
            exdc.setCliNom("");
            exdc.setNomEmp("");
            exdc.setTipCom("");
            exdc.setFecDoc("");
            // Configuration is loaded once here; the getters read after the extraction and in each
            // switch case take their values from this object.
            exdc.g21extraerdatosconf();
            
            // extraemos data de la transaccion cuando no es evento de aceptacion
            g21ExtraerDatosGen exdg =  new g21ExtraerDatosGen();
            // extraemos data de la transaccion cuando es evento de aceptacion (proveedores)
            g21ExtraerDatosAppr exdap = new g21ExtraerDatosAppr();           
            
            // Only the general extractor supplies a zip name, so for eventoappr the SOAP helpers
            // receive an empty name.
            wZipNom = "";
            if ("eventoappr".equals(wProcesoG21)) {
                exdap.setConex(wConexion);
                exdap.setUsr(wUsr);
                exdap.setPwd(wPwd);
                exdap.setFeid(wFeId);
                exdap.setEnvTemp(wEnvTemp);
                // For eventoappr the seventh argument is the event code. It is also used below to
                // build a column name, so it must match one of the fep_0NN_res columns.
                exdap.setProceso(wPrvCufe);
                exdap.g21extraerdatosappr();
                wZipFile = exdap.getZipFile(); 
           } else {
                exdg.setConex(wConexion);
                exdg.setUsr(wUsr);
                exdg.setPwd(wPwd);
                exdg.setFeid(wFeId);
                exdg.setEnvTemp(wEnvTemp);
                exdg.g21extraerdatosgen();
                wZipFile = exdg.getZipFile();
                wZipNom = exdg.getZipNombre();
            }      
            
            //Leemos data para consumir el ws de DIAN
            wSwId = exdc.getSwId();
            wNitEmp = exdc.getNitEmpresa();
            wRutaCert = exdc.getRutaCertificado();
            wPwdCert = exdc.getClaveCertificado();
           
            // A keyword that matches no case skips every DIAN call, but the extraction above has
            // already run and the process still exits with code 0.
            switch (wProcesoG21) {
                // validacion de facturas
                case "valida":
                    wAmbiente = exdc.getAmbiente();
                    wTestSetId = exdc.getTestSetId();
                    wTrackId = "";
                    // Environment 2 selects the test method through g21SoapHab; any other value
                    // takes the production path. The track id is cleared so the send carries no
                    // earlier value.
                    if (wAmbiente==2) { // pruebas en plataforma DIAN
                        wDianMetodo = "SendTestSetAsync";
                        CallSoapHab();
                        ActualizaDbCabFe("fe_dian_resp_envio", wRespDian, "Texto"); 
                        // After the test send, the key stored in fe_cufe is loaded into wTrackId.
                        ActualizaDbTrackId();
                    } else { // producción en plataforma DIAN
                        wDianMetodo = "SendBillSync";
                        CallSoapProd();
                        ActualizaDbCabFe("fe_dian_resp_consulta", wRespDian, "Texto");
                        ActualizaDbCabFe("fe_dian_ok_consulta", "1", "Numero");
                    }
                    // Works on the stored fe_dian_resp_consulta column in the database, not on
                    // wRespDian in memory.
                    extraeAppResponse(); // extrae appresponse de la respuesta de la DIAN
                    creaContenedor();    // genera contenedor de la factura electronica
                    // The done flag is written last, so an exception in any step above leaves
                    // fe_dian_ok unset.
                    ActualizaDbCabFe("fe_dian_ok", "1", "Numero");               
                    break;
                // validacion de nominas
                case "validanom":
                    wAmbiente = exdc.getAmbienteNom();
                    wTestSetId = exdc.getTestSetIdNom();
                    wTrackId = "";
                    if (wAmbiente==2) { // pruebas en plataforma DIAN
                        wDianMetodo = "SendTestSetAsync";
                        CallSoapHab();
                        ActualizaDbCabFe("fe_dian_resp_envio", wRespDian, "Texto"); 
                        ActualizaDbTrackId();
                    } else { // Producción en plataforma DIAN
                        wDianMetodo = "SendNominaSync";
                        CallSoapProd();
                        ActualizaDbCabFe("fe_dian_resp_consulta", wRespDian, "Texto");
                        ActualizaDbCabFe("fe_dian_ok_consulta", "1", "Numero");
                     }
                    extraeAppResponse(); // extrae appresponse de la respuesta de la DIAN
                    // Payroll follows the invoice path but builds no container file.
                    ActualizaDbCabFe("fe_dian_ok", "1", "Numero");               
                    break;
                // consulta de estado del documento en plataforma DIAN
                case "consulta":
                    wAmbiente = exdc.getAmbiente();
                    // The track id must be loaded before the call, because both SOAP helpers read
                    // wTrackId when they are configured.
                    ActualizaDbTrackId();
                    wDianMetodo = "GetStatus";                    
                    if (wAmbiente==2) { // pruebas en plataforma DIAN
                        CallSoapHab();
                    } else {
                        CallSoapProd();
                    }
                    ActualizaDbCabFe("fe_dian_resp_consulta", wRespDian, "Texto");
                    break;
                // carga de facturas de proveedores
                case "consultaprv":
                    // Always uses the production helper whatever the environment, with the seventh
                    // argument as the document key.
                    wDianMetodo="GetStatus";
                    wTrackId = wPrvCufe;
                    CallSoapProd();
                    XmlNodeRead xmlnr = new XmlNodeRead();
                    xmlnr.setXmlIn(wRespDian);
                    xmlnr.setXmlNode("b:IsValid");
                    String wValor = xmlnr.xmlNodeRead();
                    xmlnr.setXmlNode("b:StatusDescription");
                    String wMensaje = xmlnr.xmlNodeRead();

                    // Only the exact text "true" counts as valid; an empty or different value goes
                    // to the else branch.
                    if ("true".equals(wValor)) {

                        xmlnr.setXmlNode("b:XmlFileName");
                        wXmlContenedorNom = xmlnr.xmlNodeRead();

                        wDianMetodo = "GetXmlByDocumentKey";

                        // The second call reuses the same wTrackId, so it fetches the document for
                        // the key that was just checked.
                        CallSoapProd();

                        // Extrae el código de la respuesta
                        xmlnr.setXmlIn(wRespDian);
                        xmlnr.setXmlNode("b:Code");
                        wValor = xmlnr.xmlNodeRead();

                        // Extrae la cadena base64 del nodo XmlBytesBase64
                        xmlnr.setXmlNode("b:XmlBytesBase64");
                        String wTexto64 = xmlnr.xmlNodeRead();

                        // Decodificacion del contenido base64 de respuesta.
                        byte[] decodedBytes = Base64.getDecoder().decode(wTexto64);
                        // The decoded bytes are the document's UTF-8 text.
                        String decodedString = new String(decodedBytes, StandardCharsets.UTF_8);
                        // Formatea el xml antes de guardarlo en la BD (deja los atributos entre comillas dobles).
                        XmlFormatter xmlfmt = new XmlFormatter();
                        // The document's own text, apostrophes included, is kept as it is.
                        xmlfmt.setXmlIn(decodedString);
                        wXmlContenedor = xmlfmt.xmlFormatter();
                        // InsertaPrv replaces wFeId with the new row id, and ActualizaTmpPrv then
                        // stores that id in tmp_pid.
                        InsertaPrv(wXmlContenedor, wXmlContenedorNom);
                        ActualizaTmpPrv(wMensaje);
                        
                    } else {
                        // A rejected document stores 0 as tmp_pid together with DIAN's status
                        // message.
                        wFeId = 0;
                        ActualizaTmpPrv(wMensaje);
                    }
                    break;
                // obtiene los rangos en modo producción.
                case "rangofactura":
                    wAmbiente = exdc.getAmbiente();
                    // Environment 2 makes no call and writes nothing.
                    if (wAmbiente==2) {
                        // sin acción en ambiente de pruebas
                    } else {
                        wDianMetodo = "GetNumberingRange";
                        CallSoapProd();
                        // Despite its name, ActualizaMaeComp only appends wRespDian to tmp_fe_log.
                        ActualizaMaeComp(); // Registra la respuesta de la DIAN en tmp_fe_log
                        ActualizaDbCabFe("fe_dian_ok_consulta", "1", "Numero");
                    }
                    break;
                // obtiene el xml de la transacción proporcionada
                case "getxml":
                    wAmbiente = exdc.getAmbiente();
                    if (wAmbiente==2) {
                        // sin acción en ambiente de pruebas
                    } else {
                        wDianMetodo = "GetXmlByDocumentKey";
                        ActualizaDbTrackId();
                        CallSoapProd();
                        ActualizaMaeComp(); // Registra la respuesta de la DIAN en tmp_fe_log
                        // The whole formatted response is stored in fe_contenedor.
                        ActualizaDbCabFe("fe_contenedor", wRespDian, "Texto");
                    }
                    break;
                // evento de aceptación de facturas de proveedores
                case "eventoappr":
                    wAmbiente = exdc.getAmbiente();
                    wTrackId = "";
                    wDianMetodo = "SendEventUpdateStatus";
                    CallSoapProd();                                             
                    extraeAppResponse();                                    
                    // For example, a seventh argument of 030 gives fep_030_res; the value goes
                    // into the SQL text as a column name.
                    wCampoFep = "fep_" + wPrvCufe + "_res";
                    ActualizaDbCabFePrv(wCampoFep, wRespDian);
                    break;
            }            
            
            // Terminamos el proceso devolviendo código 0 exitoso
            System.exit(0);
        }                 
    }

    // Llama a la DIAN en Habilitación
    private static void CallSoapHab() throws Exception {
        // Obtenemos la respuesta en habilitación
        g21SoapHab g21sh = new g21SoapHab();
        g21sh.setPathCert(wRutaCert);
        g21sh.setPassCert(wPwdCert);
        g21sh.setTrackId(wTrackId);
        g21sh.setZipFile(wZipFile);
        g21sh.setZipFileName(wZipNom);
        g21sh.setTestSetId(wTestSetId);
        // wDianMetodo picks the DIAN operation, and the certificate, key, zip and test set id come
        // from the shared fields set beforehand.
        wRespDian = g21sh.g21SoapHab(wDianMetodo);

        // Función para formatear el xml de respuesta
        XmlFormatter xmlf = new XmlFormatter();
        xmlf.setXmlIn(wRespDian);
        // The raw response is replaced by its formatted form, which is the text later stored in
        // the database.
        wRespDian = xmlf.xmlFormatter();
    }
    
    // Llama a la DIAN en Producción
    private static void CallSoapProd() throws Exception {
        // Obtenemos la respuesta en producción
        g21SoapProd g21sp = new g21SoapProd();
        g21sp.setPathCert(wRutaCert);
        g21sp.setPassCert(wPwdCert);
        g21sp.setTrackId(wTrackId);
        g21sp.setZipFile(wZipFile);
        g21sp.setZipFileName(wZipNom);   
        g21sp.setAccountCode(wAmbiente);
        g21sp.setSoftwareCode(wSwId);
        g21sp.setAccountCode(wNitEmp);
        g21sp.setAccountCodeT(wNitEmp);
        // Same flow as CallSoapHab, except the production helper also gets the software id and the
        // company NIT instead of a test set id.
        wRespDian = g21sp.g21SoapProd(wDianMetodo);

        // Función para formatear el xml de respuesta
        XmlFormatter xmlf = new XmlFormatter();
        xmlf.setXmlIn(wRespDian);
        wRespDian = xmlf.xmlFormatter();
    } 
    
    private static void ActualizaDbCabFe(String wCampo, String wValor, String wTipoCampo) throws SQLException {

              
        // "Texto" binds wValor as a parameter, while "Numero" writes it into the SQL text. For
        // example, fe_dian_ok with "1" and wFeId 42 gives update movinv_cab_fe set fe_dian_ok = 1
        // where id = 42;.
        switch (wTipoCampo) {
            case "Texto":
                wSentencia = "update movinv_cab_fe set "+ wCampo +" = ? where id = "+ wFeId +";";
                break;
            case "Numero":
                wSentencia = "update movinv_cab_fe set "+ wCampo +" = "+ wValor +" where id = "+ wFeId +";";
                break;
        }
        
        try {                                                   
            // A missing driver class is only logged; the method still goes on to getConnection.
            Class.forName("com.mysql.jdbc.Driver").newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            Logger.getLogger(g21SoapDian.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // Conexión para actualizar los datos               
        try (Connection conexion = DriverManager.getConnection(wConexion, wUsr, wPwd)) {
            PreparedStatement sSql = conexion.prepareStatement(wSentencia);
            // Only the "Texto" statement has a placeholder, so only that one takes a bound value.
            if ("Texto".equals(wTipoCampo)) {
                sSql.setString(1, wValor);
            }
            sSql.execute();
        }
    }
   
    private static void extraeAppResponse() throws SQLException {        
        // MySQL extracts the b:XmlBase64Bytes node from the stored response and decodes it with
        // FROM_BASE64, all inside one UPDATE.
        wSentencia = "UPDATE movinv_cab_fe SET fe_app_response = FROM_BASE64(EXTRACTVALUE(fe_dian_resp_consulta,'//b:XmlBase64Bytes')) WHERE id = " + wFeId + ";";
        
        try {                                                   
            Class.forName("com.mysql.jdbc.Driver").newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            Logger.getLogger(g21SoapDian.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // Conexión para actualizar los datos               
        try (Connection conexion = DriverManager.getConnection(wConexion, wUsr, wPwd)) {
            Statement sSql = conexion.createStatement();
            sSql.execute(wSentencia);
        }
    }
    
    private static void creaContenedor() throws SQLException, UnsupportedEncodingException, IOException {
        // The stored procedure builds the container for wFeId; the select below reads its result
        // over the same connection.
        g21SoapDian.wSentencia = "call sp_fe_genxml_contenedor(" + wFeId + ");";
        
        try {                                                   
            Class.forName("com.mysql.jdbc.Driver").newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            Logger.getLogger(g21SoapDian.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // Conexión para actualizar los datos               
        try (Connection conexion = DriverManager.getConnection(wConexion, wUsr, wPwd)) {
            Statement sSql = conexion.createStatement();
            sSql.execute(g21SoapDian.wSentencia);
        
            // This local variable shadows the static field, so wSentencia keeps the procedure
            // call.
            String wSentencia = "select fe_xml_nom, fe_contenedor from movinv_cab_fe where id=" + wFeId + ";";
            ResultSet rSet = sSql.executeQuery(wSentencia);
        
            // Mientras haya contenedores
            while(rSet.next()) {            
                wXmlContenedorNom = rSet.getString("fe_xml_nom");
                // Replaces every "fv" in the name; for example, fv123.xml becomes ad123.xml.
                wXmlContenedorNom = wXmlContenedorNom.replace("fv", "ad");
                // The stored text is written to disk as UTF-8, the encoding its declaration names.
                byte[] data = rSet.getString("fe_contenedor").getBytes(StandardCharsets.UTF_8);
                wXmlContenedor = new String(data, StandardCharsets.UTF_8);
                // The g21xml folder must already exist under wEnvTemp; otherwise FileOutputStream
                // throws FileNotFoundException.
                wXmlContenedorFile = wEnvTemp + "g21xml\\" + wXmlContenedorNom;
                try (FileOutputStream out = new FileOutputStream(wXmlContenedorFile)) {
                    out.write(data);
                }
            }
        }
    }    
    
        /**
         * Loads the stored fe_cufe into wTrackId. If no row matches, wTrackId keeps its previous
         * value, and if several rows match, the last one read wins.
         */
        private static void ActualizaDbTrackId() throws SQLException {
        g21SoapDian.wSentencia = "SELECT fe_cufe FROM movinv_cab_fe WHERE id = "+ wFeId +";";
        
        try {                                                   
            Class.forName("com.mysql.jdbc.Driver").newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            Logger.getLogger(g21SoapDian.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // Conexión para leer los datos               
        try (Connection conexion = DriverManager.getConnection(wConexion, wUsr, wPwd)) {
            Statement sSql = conexion.createStatement();
            ResultSet rSet = sSql.executeQuery(wSentencia);
        
            // Toma el cufe del documento
            while(rSet.next()) {            
               // The value read here is what the next SOAP call sends as its key.
               wTrackId = rSet.getString("fe_cufe");
            }
        
        }
    }
    
   /**
    * Appends the current wRespDian to tmp_fe_log.tarea. Driver loading errors are only logged, but
    * SQL errors reach the caller.
    */
   private static void ActualizaMaeComp() throws SQLException {

        try {
            g21SoapDian.wSentencia = "insert into tmp_fe_log (tarea) values (?);";
            Class.forName("com.mysql.jdbc.Driver").newInstance();     
            // Conexión para actualizar los datos               
            try (Connection conexion = DriverManager.getConnection(wConexion, wUsr, wPwd)) {
                PreparedStatement sSql = conexion.prepareStatement(wSentencia);
                sSql.setString(1, wRespDian);
                sSql.execute();
            }
            
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            Logger.getLogger(g21SoapDian.class.getName()).log(Level.SEVERE, null, ex);
        }
    }     
    
    /**
     * Creates the provider document row. The CUFE comes from wTrackId, the name and XML come from
     * the arguments, and the event columns start empty. An SQL error reaches the caller, so no
     * control row records an id that was never inserted.
     */
    private static void InsertaPrv(String wValor, String wNombre) throws SQLException {
        try {
            // The company id is placed in the SQL text, and MySQL's user() fills fep_usr with the
            // connecting account.
            wSentencia = "insert into movinv_cab_fe_prv (empresa,fep_cufe,fep_pdf_pdf,fep_xml_nom,fep_xml,fep_030_xml,fep_031_xml,fep_032_xml,fep_033_xml,fep_034_xml,fep_usr,fep_030_res,fep_031_res,fep_032_res,fep_033_res,fep_034_res) values ("+ wEmpresa +",?,'',?,?,'','','','','',user(),'','','','','');";
            Class.forName("com.mysql.jdbc.Driver").newInstance();    
            // Conexión para actualizar los datos               
            try (Connection conexion = DriverManager.getConnection(wConexion, wUsr, wPwd)) {
                PreparedStatement pSql = conexion.prepareStatement(wSentencia);
                pSql.setString(1, wTrackId);
                pSql.setString(2, wNombre);
                pSql.setString(3, wValor);
                pSql.execute();
                // last_insert_id is per connection, so it must run on this same connection to
                // return the id just generated.
                wSentencia = "select last_insert_id() as ultimo_id;";
                Statement sSql = conexion.createStatement();
                ResultSet rSet = sSql.executeQuery(wSentencia);
                // Toma el id del registro insertado
                while(rSet.next()) {    
                    // From here on, wFeId points at the provider row rather than the id given on
                    // the command line.
                    wFeId = rSet.getInt("ultimo_id");
                }
            }
            
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            Logger.getLogger(g21SoapDian.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

     private static void ActualizaTmpPrv(String wValor) throws SQLException {
         try {
            
            // Writes both wFeId and wTmpId into the SQL text. With only six arguments, wTmpId is
            // 0, so tmp_id 0 is the row updated.
            g21SoapDian.wSentencia = "update tmp_control_feprov set tmp_pid="+ wFeId +", tmp_pmensaje = ? where tmp_id = "+ wTmpId +";";

            Class.forName("com.mysql.jdbc.Driver").newInstance();     
            // Conexión para actualizar los datos               
            try (Connection conexion = DriverManager.getConnection(wConexion, wUsr, wPwd)) {
                PreparedStatement sSql = conexion.prepareStatement(wSentencia);
                sSql.setString(1, wValor);
                sSql.execute();
            }
            
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            Logger.getLogger(g21SoapDian.class.getName()).log(Level.SEVERE, null, ex);
        }
    } 
    
    /**
     * Sets one caller-named column of movinv_cab_fe_prv, with the value bound as a parameter. The
     * row id is wFeId, which is the feid argument in the eventoappr branch.
     */
    private static void ActualizaDbCabFePrv(String wCampo, String wValor) throws SQLException {
           
         try {
            
            g21SoapDian.wSentencia = "update movinv_cab_fe_prv set "+ wCampo +" = ? where id = "+ wFeId +";";
                    
                    
            Class.forName("com.mysql.jdbc.Driver").newInstance();
    
            // Conexión para actualizar los datos               
            try (Connection conexion = DriverManager.getConnection(wConexion, wUsr, wPwd)) {
                PreparedStatement sSql = conexion.prepareStatement(wSentencia);
                // Stores the full formatted DIAN response for the event.
                sSql.setString(1, wValor);
                sSql.execute();

            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            Logger.getLogger(g21SoapDian.class.getName()).log(Level.SEVERE, null, ex);

        }    
        }

    
}

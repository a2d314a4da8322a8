/*
 * Reads the electronic invoicing settings of one company from fe_config: certificate path and
 * password, mail server settings, environment flag, test set id, service URL, and a mail body
 * template whose placeholders are filled in. The company, the connection settings and every
 * placeholder value (client name, company name, date, voucher type, document key and query web
 * address) must be set before g21extraerdatosconf is called, because the template is filled during
 * the read. The getters return null until a row has been read.
 */
package co.com.galmeRa.service;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class g21ExtraerDatosConf {

    private Integer wEmpresa, wFeAmbiente;
    private String wFeConex, wFeUsr, wFePwd, wCliNom, wNomEmp, wFecDoc, wTipCom, wEnvG21, wRutaCert, wPwdCert, wUrlDian, wMailHost, wMailPort, wMailUsr, wMailPwd, wMailPru, wMailCop, wTestSetId, wWebDianConsulta, wDocumentKey, wMailBody;

    public void g21extraerdatosconf() throws SQLException, Exception {
        // The company number is joined straight into the SQL text; if it is unset, the condition
        // becomes empresa=null and matches no row.
        String wSentencia = "select * from fe_config where empresa=" + wEmpresa + ";";
        Class.forName("com.mysql.jdbc.Driver").newInstance();
        Connection conexion = DriverManager.getConnection(wFeConex, wFeUsr, wFePwd);
        try {
        Statement sSql = conexion.createStatement();
        ResultSet rSet = sSql.executeQuery(wSentencia);
        // If several rows match, the values of the last one are kept. If none match, nothing is
        // set and wMailBody stays null.
        while (rSet.next()) {
            // The certificate path is built Windows-style under the elnotro environment variable.
            // If the variable is unset, the path starts with "null".
            wEnvG21 = System.getenv("elnotro");
            wRutaCert = wEnvG21 + "\\cert\\" + rSet.getString("fe_cert_ruta");
            wPwdCert = rSet.getString("fe_cert_pwdpub");
            wMailHost = rSet.getString("fe_mail_host");
            wMailPort = rSet.getString("fe_mail_port");
            wMailUsr = rSet.getString("fe_mail_user");
            wMailPwd = rSet.getString("fe_mail_pwd");
            wMailPru = rSet.getString("fe_mail_pru");
            wMailCop = rSet.getString("fe_mail_cop");
            // getInt returns 0 when fe_sw_amb is NULL.
            wFeAmbiente = rSet.getInt("fe_sw_amb");
            wTestSetId = rSet.getString("fe_sw_setpru");
            wUrlDian = rSet.getString("fe_sw_url");
            // If fe_mail_body is NULL, the first replace below throws a NullPointerException. The
            // same happens if any placeholder value was never set.
            wMailBody = rSet.getString("fe_mail_body");
            // replace swaps every literal occurrence, one placeholder after another. A value
            // inserted earlier can itself be rewritten by a later step, for example a client name
            // that contains the text "tipodoc".
            wMailBody = wMailBody.replace("nombrecli", wCliNom);
            wMailBody = wMailBody.replace("nombreemp", wNomEmp);
            wMailBody = wMailBody.replace("fechafac", wFecDoc);
            wMailBody = wMailBody.replace("tipodoc", wTipCom);
            wMailBody = wMailBody.replace("documentkey", wDocumentKey);
            wMailBody = wMailBody.replace("webconsultadian", wWebDianConsulta);
            // The mail address comes from fe_mail_user in this same row, so this step has to stay
            // after wMailUsr is assigned.
            wMailBody = wMailBody.replace("mailfe", wMailUsr);            
        }
        } finally {
            // The connection is closed even when a column read or a replacement fails.
            conexion.close();
        }
    }

    public void setEmpresa(Integer in_Empresa) {
        this.wEmpresa = in_Empresa;
    }

    public void setConex(String in_Conex) {
        this.wFeConex = in_Conex;
    }

    public void setUsr(String in_Usr) {
        this.wFeUsr = in_Usr;
    }

    public void setPwd(String in_Pwd) {
        this.wFePwd = in_Pwd;
    }

    public void setCliNom(String in_CliNom) {
        this.wCliNom = in_CliNom;
    }
    
    public void setNomEmp(String in_NomEmp) {
        this.wNomEmp = in_NomEmp;
    }
    
    public void setFecDoc(String in_FecDoc) {
        this.wFecDoc = in_FecDoc;
    }
    
    public void setTipCom(String in_TipCom) {
        this.wTipCom = in_TipCom;
    }

    public void setWebDianConsulta(String in_WebDianConsulta) {
        this.wWebDianConsulta = in_WebDianConsulta;
    }

    public void setDocumentKey(String in_DocumentKey) {
        this.wDocumentKey = in_DocumentKey;
    }
    
    public String getRutaCertificado() {
        return wRutaCert;
    }

    public String getClaveCertificado() {
        return wPwdCert;
    }

    public String getServidorCorreo() {
        return wMailHost;
    }

    public String getPuertoCorreo() {
        return wMailPort;
    }

    public String getUsuarioCorreo() {
        return wMailUsr;
    }

    public String getClaveCorreo() {
        return wMailPwd;
    }

    public String getCorreoPruebas() {
        return wMailPru;
    }

    public String getCorreoCopia() {
        return wMailCop;
    }
    
    public String getCorreoBody() {
        return wMailBody;
    }
    
    public Integer getAmbiente() {
        return wFeAmbiente;
    }

    public String getTestSetId() {
        return wTestSetId;
    }

    public String getUrlDian() {
        return wUrlDian;
    }
}

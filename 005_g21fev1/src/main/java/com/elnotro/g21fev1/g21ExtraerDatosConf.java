/*
 * Loads one company's electronic-invoicing settings from a MySQL database into fields and hands
 * them out through getters. Callers first set the connection URL, user and password, the company
 * code, and the four mail-template values (client name, company name, date, document type), then
 * call g21extraerdatosconf. The query joins fe_config with empresas on the company code. Every row
 * read overwrites the fields, so with several rows the last one wins, and with no rows the fields
 * keep their earlier values.
 */
package com.elnotro.g21fev1;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class g21ExtraerDatosConf {
	
	private Integer wEmpresa;
	private Integer wFeAmbiente;
	private Integer wNomAmbiente;
	private Integer wNitEmp; 
	private String wFeConex;
	private String wFeUsr;
	private String wFePwd;
	private String wCliNom;
	private String wNomEmp;
	private String wFecDoc;
	private String wTipCom;
	private String wSwId;
	private String wEnvG21;
	private String wRutaCert;
	private String wPwdCert;
	private String wMailHost;
	private String wMailPort;
	private String wMailUsr;
	private String wMailPwd;
	private String wMailPru;
	private String wMailCop;
	private String wTestSetId;
	private String wMailBody;
	private String wTestSetIdNom;

	public void g21extraerdatosconf() throws SQLException, Exception {
		//Lee la configuracion de facturacion electronica de la empresa y arma el cuerpo del correo
		
	    String wSentencia = "select fc.*, em.nit from fe_config fc, empresas em where em.cod = fc.empresa and fc.empresa =" + wEmpresa + ";";	
	    // Loads the driver class by name before connecting. A missing driver throws a
	    // ClassNotFoundException, which the SQLException handler below does not catch.
	    Class.forName ("com.mysql.jdbc.Driver").newInstance ();
        // SQLException from here on is logged and passed on to the caller; the connection is
        // closed either way.
	    try (Connection conexion = DriverManager.getConnection (wFeConex, wFeUsr, wFePwd)) {
        Statement sSql = conexion.createStatement();
        ResultSet rSet = sSql.executeQuery (wSentencia);
        while (rSet.next()) {
        	// Read from the elnotro environment variable; if unset the certificate path starts with
        	// "null".
        	wEnvG21 = System.getenv("elnotro");
        	wNitEmp = rSet.getInt("nit");
        	wSwId = rSet.getString("fe_sw_id");
        	// Builds a Windows-style path under a cert folder. For example, elnotro set to C:\g21
        	// and fe_cert_ruta empresa.p12 give C:\g21\cert\empresa.p12.
        	wRutaCert = wEnvG21 + "\\cert\\" + rSet.getString("fe_cert_ruta");
        	wPwdCert = rSet.getString("fe_cert_pwdpub");
        	wMailHost = rSet.getString("fe_mail_host");
        	wMailPort = rSet.getString("fe_mail_port");
        	wMailUsr = rSet.getString("fe_mail_user");
        	wMailPwd = rSet.getString("fe_mail_pwd");
        	wMailPru = rSet.getString("fe_mail_pru");
        	wMailCop = rSet.getString("fe_mail_cop");
        	// JDBC getInt returns 0 for a SQL NULL, so an empty column yields 0 here, not null
        	// (the same holds for nit and fe_sw_amb_nom).
        	wFeAmbiente = rSet.getInt("fe_sw_amb");
        	wTestSetId = rSet.getString("fe_sw_setpru");
        	wNomAmbiente = rSet.getInt("fe_sw_amb_nom");
        	wTestSetIdNom = rSet.getString("fe_sw_setpru_nom");
        	wMailBody = rSet.getString("fe_mail_body");
			// Replaces every literal occurrence of each placeholder word, so "Sr. nombrecli" with
			// a client name of X becomes "Sr. X". A NULL template or an unset template value
			// throws NullPointerException, which is not caught below. That makes setCliNom,
			// setNomEmp, setFecDoc and setTipCom required before the call.
			wMailBody = wMailBody.replace("nombrecli", wCliNom);
			wMailBody = wMailBody.replace("nombreemp", wNomEmp);
			wMailBody = wMailBody.replace("fechafac", wFecDoc);
			wMailBody = wMailBody.replace("tipodoc", wTipCom);
        } 
	    } catch (SQLException ex) {
        // Logs under the g21SoapDian class name rather than this class, then rethrows so the
        // caller still sees the failure.
        Logger.getLogger(g21SoapDian.class.getName()).log(Level.SEVERE, null, ex);
        throw ex;
    }
	}

	/**
	 * @param in_Empresa el wEmpresa a establecer
	 */
	public void setEmpresa(Integer in_Empresa) {
		this.wEmpresa = in_Empresa;
	}
	/**
	 * @param in_Conex establece el Conex
	 */
	public void setConex(String in_Conex) {
		this.wFeConex = in_Conex;
	}

	/**
	 * @param in_Usr establece el Usr
	 */
	public void setUsr(String in_Usr) {
		this.wFeUsr = in_Usr;
	}

	/**
	 * @param in_Pwd establece el Pwd
	 */
	public void setPwd(String in_Pwd) {
		this.wFePwd = in_Pwd;
	}
	
	/**
	 * @param in_CliNom establece el CliNom
	 */
	public void setCliNom(String in_CliNom) {
		this.wCliNom = in_CliNom;
	}
	
	/**
	 * @param in_NomEmp establece el NomEmp
	 */
	public void setNomEmp(String in_NomEmp) {
		this.wNomEmp = in_NomEmp;
	}
	
	/**
	 * @param in_FecDoc establece el FecDoc
	 */
	public void setFecDoc(String in_FecDoc) {
		this.wFecDoc = in_FecDoc;
	}
	
	/**
	 * @param in_TipCom establece el TipCom
	 */
	public void setTipCom(String in_TipCom) {
		this.wTipCom = in_TipCom;
	}
		
	/**
	 * This getter and the ones after it return what the last g21extraerdatosconf call stored.
	 * Before that call they return null.
	 */
	public String getSwId() { 
		return wSwId;
	}
	
    public Integer getNitEmpresa() {
        return wNitEmp;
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
    
    public Integer getAmbienteNom() {
    	return wNomAmbiente;
    }
    
    public String getTestSetIdNom() {
    	return wTestSetIdNom;
    }
}

package com.elnotro.g21fev1;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class g21ExtraerDatosGen {

	private String wFeConex;
	private String wFeUsr;
	private String wFePwd;
	private String wEnvTemp;
	private Integer wFeId;
	private Integer wCabId;
	private Integer wAno;
	private String wTextoQr;
	private String wQrNom;
	private String wQrFile;
	private String wPdfNom;
	private String wPdfFile;
	private String wXml;
	private String wXmlNom;
	private String wXmlFile;
	private String wZipNom;
	private String wZipFile;
	
	/**
	 * Reads the document row for wFeId and derives names and paths of its QR, PDF, XML and zip.
	 */
	public void g21extraerdatosgen() throws Exception, SQLException, UnsupportedEncodingException {
		//Lee el documento y arma los nombres y rutas del QR, PDF, XML y zip
		
	    String wSentencia = "select * from movinv_cab_fe where id=" + wFeId + ";";	
	    Class.forName ("com.mysql.jdbc.Driver").newInstance ();
	    try (Connection conexion = DriverManager.getConnection (wFeConex, wFeUsr, wFePwd)) {
        Statement sSql = conexion.createStatement();
        ResultSet rSet = sSql.executeQuery (wSentencia);
        // The last row wins; with no row the fields keep earlier values.
        while (rSet.next()) {
        	wCabId = rSet.getInt("cab_id");
        	wAno = rSet.getInt("cab_ano");
        	wTextoQr = rSet.getString("fe_qr_txt");
        	wQrNom = rSet.getString("img_nom");
        	wQrFile = wEnvTemp + "g21qr\\" + wQrNom;
        	wPdfNom = rSet.getString("pdf_nom");
        	wPdfFile = wEnvTemp + "g21pdf\\" + wPdfNom;
        	wXmlNom = rSet.getString("fe_xml_nom");	
			// A null fe_xml makes getBytes throw NullPointerException.
			byte[] data = rSet.getString("fe_xml").getBytes("UTF-8");
			wXml = new String(data, "UTF-8");
        	wXmlFile = wEnvTemp + "g21xml\\" + wXmlNom;
        	// Replaces every ".xml" in the full path, not just the extension, e.g.
        	// "a.xml.d\\b.xml" becomes "a.zip.d\\b.zip".
        	wZipFile = wXmlFile.replace(".xml", ".zip");
        	// The zip name has no extension, unlike wZipFile, which ends in ".zip".
        	wZipNom = wXmlNom.replace(".xml", "");
        }
	    }
	}

	/**
	 * @param in_EnvTemp the in_EnvTemp to set
	 */
	public void setEnvTemp(String in_EnvTemp) {
		this.wEnvTemp = in_EnvTemp;
	}

	/**
	 * @param in_FeId el wFeId a establecer
	 */
	public void setFeid(Integer in_FeId) {
		this.wFeId = in_FeId;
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
	 * @return el cabId
	 */
	public Integer getCabId() {
		return wCabId;
	}

	/**
	 * @return el Ano
	 */
	public Integer getAno() {
		return wAno;
	}

	/**
	 * @return el texto para el QR
	 */
	public String getQrTexto() {
		return wTextoQr;
	}
	
	/**
	 * @return el nombre del QR
	 */
	public String getQrNombre() {
		return wQrNom;
	}

	/**
	 * @return el directorio y nombre del QR
	 */
	public String getQrFile() {
		return wQrFile;
	}

	/**
	 * @return el nombre del PDF
	 */
	public String getPdfNombre() {
		return wPdfNom;
	}
	
	/**
	 * @return el directorio y nombre del PDF
	 */
	public String getPdfFile() {
		return wPdfFile;
	}

	/**
	 * @return el nombre del archivo XML
	 */
	public String getXmlNombre() {
		return wXmlNom;
	}
	
	/**
	 * @return el contenido del archivo XML
	 */
	public String getXmlTexto() {
		return wXml;
	}
	
	/**
	 * @return el directorio y nombre del archivo XML
	 */
	public String getXmlFile() {
		return wXmlFile;
	}

	/**
	 * @return el nombre del archivo zip
	 */
	public String getZipNombre() {
		return wZipNom;
	}

	/**
	 * @return el directorio y nombre del archivo zip
	 */
	public String getZipFile() {
		return wZipFile;
	}
}

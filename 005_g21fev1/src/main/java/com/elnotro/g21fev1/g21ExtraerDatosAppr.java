package com.elnotro.g21fev1;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class g21ExtraerDatosAppr {

	private String wFeConex;
	private String wFeUsr;
	private String wFePwd;
	private String wEnvTemp;
	private String wProceso;
	private String wTipNom;
	private String wNomCampo;
	private Integer wFeId;
	private Integer wAno;
	private String wZipNom;
	private String wZipFile;
	
	/**
	 * Reads the row of movinv_cab_fe_prv for wFeId; every setter, including setProceso, must be
	 * called first.
	 */
	public void g21extraerdatosappr() throws SQLException, Exception {
		//Lee el documento y arma el nombre y la ruta del zip segun el proceso
		
	    String wSentencia = "select * from movinv_cab_fe_prv where id=" + wFeId + ";";	
	    Class.forName ("com.mysql.jdbc.Driver").newInstance ();
	    try (Connection conexion = DriverManager.getConnection (wFeConex, wFeUsr, wFePwd)) {
        Statement sSql = conexion.createStatement();
        ResultSet rSet = sSql.executeQuery (wSentencia);
        // With several rows the last one wins; with none, wZipNom and wZipFile keep their previous
        // values.
        while (rSet.next()) {
        	wAno = rSet.getInt("cab_ano");
        	// A process outside 030 to 033 leaves wTipNom unchanged, null on first use, and charAt
        	// then throws.
        	switch(wProceso) {
        		case "030":
        			wTipNom = "0";
        			wNomCampo = "fep_030_xml";
        			break;
        		
        		case "031":
        			wTipNom = "1";
        			wNomCampo = "fep_031_xml";
        			break;
        			
        		case "032":
        			wTipNom = "2";
        			wNomCampo = "fep_032_xml";
        			break;
        			
        		case "033":
        			wTipNom = "3";
        			wNomCampo = "fep_033_xml";
        			break;
        	}
        	wZipNom = rSet.getString("fep_xml_nom") + ".zip";
        	StringBuilder wwZipNom = new StringBuilder(wZipNom);
        	// la posicion 17 del nombre lleva el tipo segun el proceso
        	wwZipNom.setCharAt(17, wTipNom.charAt(0));       	
        	wZipNom = wwZipNom.toString();
        	// wEnvTemp must end in a separator; e.g. "C:\tmp\" gives "C:\tmp\g21xml\<name>.zip".
        	wZipFile = wEnvTemp + "g21xml\\" + wZipNom;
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
	 * @param in_FeId el in_FeId a establecer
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
	 * @param in_Proceso establece el Proceso
	 */
	public void setProceso(String in_Proceso) {
		this.wProceso = in_Proceso;
	}
	
	public String getZipNombre() {
		return wZipNom;
	}

	public String getZipFile() {
		return wZipFile;
	}
	
}

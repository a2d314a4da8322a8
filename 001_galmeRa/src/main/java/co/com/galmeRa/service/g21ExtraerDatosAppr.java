/*
 * Reads one movinv_cab_fe_prv row by id and prepares its stored XML on disk. The process code
 * picks the XML column and the digit placed into the file name. The XML is written under the temp
 * folder's g21xml subfolder only if not already there, and any zip of the same name is deleted.
 * The connection, user, password, id, process and temp folder must be set before
 * g21extraerdatosappr runs, and the getters return what the last row read produced.
 */
package co.com.galmeRa.service;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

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
	private String  wXml;
	private String  wXmlNom;
	private String  wXmlFile;
	private String  wXmlFFile;
	private String  wZipNom;
	private String  wZipFile;
	private boolean wExiste;
	private boolean wBorrado;

    public void g21extraerdatosappr() throws SQLException, Exception{

		 
	    // wFeId is an Integer, so the text is digits; for id 42 the query is "select * from
	    // movinv_cab_fe_prv where id=42;".
	    String  wSentencia=    "select * from movinv_cab_fe_prv " 
	    						+   "where id=" 
	    						+   wFeId 
	    						+ ";";
	 
	    Class.forName("com.mysql.jdbc.Driver").newInstance();

        Connection conexion = DriverManager.getConnection(wFeConex, wFeUsr, wFePwd);
        Statement sSql = conexion.createStatement();
        ResultSet rSet = sSql.executeQuery(wSentencia);

        // Only IOException is logged and swallowed; SQL errors propagate, and the finally block
        // closes the connection either way.
        try {
            // With several matching rows the fields keep the last row's values; with none they
            // keep their previous values.
            while (rSet.next()) {
            	wAno      = rSet.getInt("cab_ano");
                // Codes other than 030 to 033 leave wTipNom and wNomCampo from an earlier call,
                // and a null wProceso throws a NullPointerException.
                switch (wProceso) {
                case "030": wTipNom = "0"; wNomCampo = "fep_030_xml"; break;
                case "031": wTipNom = "1"; wNomCampo = "fep_031_xml"; break;
                case "032": wTipNom = "2"; wNomCampo = "fep_032_xml"; break;
                case "033": wTipNom = "3"; wNomCampo = "fep_033_xml"; break;
                }
                
            	wXmlNom     = rSet.getString("fep_xml_nom") + ".xml";
            	StringBuilder wwXmlNom = new StringBuilder(wXmlNom);
                // Overwrites the 18th character (index 17) with the process digit, so process
                // "032" puts '2' there. Names shorter than 18 characters throw
                // StringIndexOutOfBoundsException.
                wwXmlNom.setCharAt(17, wTipNom.charAt(0));
            	wXmlNom = wwXmlNom.toString();
            	// Encoding and decoding with UTF-8 gives back the same string, so wXml equals the
            	// column's text.
            	byte[] data = rSet.getString(wNomCampo).getBytes("utf8");
            	wXml = new String(data, "UTF-8");
            	
            	// Backslash separators are used, and wEnvTemp must end with a separator: "T\" with
            	// name "N.xml" gives "T\g21xml\N.xml", zip path "T\g21xml\N.zip" and zip name "N".
            	wXmlFile    = wEnvTemp + "g21xml\\" + wXmlNom;
            	wZipFile    = wXmlFile.replace(".xml", ".zip");
            	wZipNom     = wXmlNom.replace(".xml", "");
            	
            	//verifica si existe el archivo xml y lo crea si no existe
                g21ExisteArchivo g21ex = new g21ExisteArchivo();
                wExiste=g21ex.g21existearchivo(wXmlFile);
            	// An existing XML file is kept as it is, so the database text is not written over
            	// it.
            	if (!wExiste)
            	{
            	   g21Blob2File g21b2f = new g21Blob2File();
            	   g21b2f.g21text2file(wXml, wXmlFile);
            	}
            	
            	//verifica si existe el archivo zip y lo borra si existe
            	wExiste=g21ex.g21existearchivo(wZipFile);
            	// Removes a zip left from an earlier run so none remains beside the XML.
            	if (wExiste)
            	{
   				    wBorrado = g21ex.g21borraarchivo(wZipFile);
            	}
            	
      }

        } catch (IOException ex) {
        	Logger.getLogger(g21ExtraerDatosGen.class.getName()).log(Level.SEVERE, null, ex);

        } finally {
            conexion.close();
        }
    }

	public void setEnvTemp(String in_EnvTemp){
		wEnvTemp = in_EnvTemp;
	}

	public void setFeid(Integer in_FeId){
		 wFeId = in_FeId;
	}

	public void setConex(String in_Conex){
		wFeConex = in_Conex;
	}
	
	public void setUsr(String in_Usr){
		 wFeUsr = in_Usr;
	}
	public void setPwd(String in_Pwd){
		 wFePwd = in_Pwd;
	}
	
	public void setProceso(String in_Proceso){
		wProceso = in_Proceso;
	}
	
	/**
	 * Null until a row has been read.
	 */
	public Integer getAno() {
		return wAno;
	}
	public String getXmlNombre() {
		return wXmlNom;
	}
	public String getXmlTexto() {
		return wXml;
	}
	public String getXmlFile() {
		return wXmlFile;
	}
	public String getXmlFFile() {
		return wXmlFFile;
	}

	public String getZipNombre() {
		return wZipNom;
	}
	public String getZipFile() {
		return wZipFile;
	}
}

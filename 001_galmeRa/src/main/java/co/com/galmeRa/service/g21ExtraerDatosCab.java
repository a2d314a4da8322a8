/*
 * Loads the header data of one movement record, looked up by its cab id in the table for the given
 * year, together with its voucher type, company, third party and branch. Each selected column is
 * kept in a field and read back through the getters. The connection URL, user, password, year and
 * cab id must be set before g21extraerdatoscab is called. The connection is opened and closed
 * within that one call, and the getters return null until a row has been read.
 */
package co.com.galmeRa.service;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class g21ExtraerDatosCab { 
    
    private Integer wFeAno, wCabId, wNitEmp;
    private String wFeConex, wFeUsr, wFePwd, wNomEmp, wTipFac, wTipCom, wPrefijo, wNumFac, wFecFac, wCliEmail, wSucEmail, wCliNom, wCliSiif, wSucOdc;
    
    public void g21extraerdatoscab() throws SQLException, Exception {

        // The table name is built from the year, so a year of 2023 reads movinv_cab_2023. tipo_fac
        // is '01' when com_fac = 1, '91' when com_tiponot is 'C', and '92' otherwise. The joins
        // are outer joins, so the header row still comes back when a lookup row is missing; its
        // columns are then NULL. suc_email becomes 'nosuc' when there is no branch email, and
        // cli_siif and suc_odc become ''.
        String wSentencia="select CONCAT(mcm.com_fac_pref,mc.cab_num) AS num_fac, mcm.com_fac_pref, vem.nit as nit_emp, vem.nombre as nom_emp, vte.TER_EMAIL AS cli_email, vte.TER_NOMBRE as cli_nom, IFNULL(tes.tsuc_siif,'') as cli_siif, mc.cab_fec, mcm.com_nom, ifnull(tes.tsuc_email,'nosuc') as suc_email, ifnull(tes.tsuc_odc,'') as suc_odc, if(com_fac=1,'01',if(com_fac_tiponot='C','91','92')) as tipo_fac\n" +
"  from movinv_cab_"+wFeAno+" mc\n" +
"  LEFT OUTER JOIN mae_comprobantes mcm ON mc.empresa = mcm.empresa AND mc.cab_tip = mcm.com_cod\n" +
"  LEFT OUTER JOIN vempresas vem ON mc.empresa = vem.cod\n" +
"  LEFT OUTER JOIN vterceros vte ON mc.cab_nit = vte.TER_NIT\n" +
"  LEFT OUTER JOIN mae_terceros_suc tes ON mc.cab_nit = tes.ter_nit and mc.cab_nit_suc = tes.tsuc_cod\n" +
"WHERE mc.cab_id = "+wCabId+";";
	Class.forName("com.mysql.jdbc.Driver").newInstance(); 
        Connection conexion = DriverManager.getConnection(wFeConex, wFeUsr, wFePwd);
        try {
            Statement sSql = conexion.createStatement();
            ResultSet rSet=sSql.executeQuery(wSentencia);
            
            // If there are several rows, the last one wins. If there are none, the fields keep
            // whatever values they already had.
            while(rSet.next()){
                // getInt returns 0 when nit is NULL.
                wNitEmp=rSet.getInt("nit_emp");
                wNomEmp=rSet.getString("nom_emp");
                wTipCom=rSet.getString("com_nom");
                wPrefijo=rSet.getString("com_fac_pref");
                wTipFac=rSet.getString("tipo_fac");
                wNumFac=rSet.getString("num_fac");
                wFecFac=rSet.getString("cab_fec");
                wCliEmail=rSet.getString("cli_email");
                wCliNom=rSet.getString("cli_nom");
                wSucEmail=rSet.getString("suc_email");
                wCliSiif=rSet.getString("cli_siif");
                wSucOdc=rSet.getString("suc_odc");
            }
        } finally {
            // Runs on success and on failure alike, so each call opens exactly one connection and
            // releases it.
            conexion.close();
        }
    }
    
    public void setConex(String in_Conex){
        this.wFeConex=in_Conex;
    }
    
    public void setUsr(String in_Usr){
        this.wFeUsr=in_Usr;
    }
    
    public void setPwd(String in_Pwd){
        this.wFePwd=in_Pwd;
    }  
    
    public void setAno(Integer in_Ano){
        this.wFeAno=in_Ano;
    }  
    
    public void setCabId(Integer in_CabId){
        this.wCabId=in_CabId;
    }
        
    public Integer getNitEmpresa(){
        return wNitEmp;
    }

    public String getNombreEmpresa(){
        return wNomEmp;
    }      
    
    public String getTipoElectronica(){
        return wTipFac;
    }       
    
    public String getTipoComprobante(){
        return wTipCom;
    }       
    
    public String getPrefijo(){
        return wPrefijo;
    }       
    
    public String getNumeroComprobante(){
        return wNumFac;
    }       
    
    public String getFechaComprobante(){
        return wFecFac;
    } 
    
    public String getClienteCorreo(){
        return wCliEmail;
    }
    
    public String getSucCorreo(){
        return wSucEmail;
    }
    
    public String getClienteNombre(){
        return wCliNom;
    }
    
    public String getClienteSiif(){
        return wCliSiif;
    }
    
    public String getSucOdc(){
        return wSucOdc;
    }
}

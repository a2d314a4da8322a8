/*
 * Fetches sales for one branch from a remote REST endpoint and keeps the "data" part of the JSON
 * reply as text. The task name picks the query form: a single date for "sales", or a start and end
 * date for "fesales". Callers set every field, call clsSales (a void method, not a constructor),
 * then read getSales; request or parse failures are printed and rethrown.
 */
package com.elnotro;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import org.json.JSONException;
import org.json.JSONObject;

public class clsSales {

    private String wUrl;    
    private String wToken;
    private String wBranchId;
    private String wTarea;
    private String wDateIni;
    private String wDateFin;
    private String wSales;    
    
    private String wParametros;

    public void clsSales () throws UnirestException {
        // wTarea must be set first, because a null task makes this switch throw
        // NullPointerException. Example: task fesales, branch 7 and dates a and b give
        // "?branch_id=7&start_date=a&end_date=b"; for sales, wDateFin is not used.
        switch (wTarea) {
            case "sales":
                wParametros = "?branch_id=" + wBranchId + "&date=" + wDateIni;
                break;
            case "fesales":
                wParametros = "?branch_id=" + wBranchId + "&start_date=" + wDateIni + "&end_date=" + wDateFin;
                break;
        }

        String URL_API = wUrl + wParametros;
       
        try {
            HttpResponse<JsonNode> jsonResponse = Unirest.get(URL_API)
                .header("accept", "application/json")
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + wToken) 
                .asJson();  
            JSONObject json = new JSONObject(jsonResponse.getBody().toString());                      
            wSales = json.get("data").toString();
        } catch (UnirestException | JSONException e) {
            System.out.println("No se ejecutó la orden");
            throw e;
        }
    }   
        
    
    
    public void setUrl(String Url){
        this.wUrl = Url;
    }
    
    public void setToken(String Token){
        this.wToken = Token;
    }    
    
    public void setBranchId(String BranchId){
        this.wBranchId = BranchId;
    } 
    
    public void setTarea(String Tarea){
        this.wTarea = Tarea;
    }    
    
    public void setDateIni(String DateIni){
        this.wDateIni = DateIni;
    }   
    
   public void setDateFin(String DateFin){
        this.wDateFin = DateFin;
    }   

    
    public String getSales(){
        return this.wSales;
    }
    
    
}

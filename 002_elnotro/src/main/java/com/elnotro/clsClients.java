/*
 * Fetches the client list for one branch from a remote REST endpoint using a bearer token, and
 * keeps the "data" part of the JSON reply as text. The caller sets the URL, token and branch id,
 * calls clsClients (a void method, not a constructor), then reads the result with getClients.
 */
package com.elnotro;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import org.json.JSONException;
import org.json.JSONObject;

public class clsClients {

    private String wUrl;    
    private String wToken;
    private String wBranchId;
    private String wClients;        
    
    private String wParametros;

    public void clsClients () throws UnirestException {
        
        // The query string is appended verbatim, so wUrl must be a base address without its own
        // query part; for branch 7 the request goes to wUrl + "?branch_id=7&search_network=false".
        wParametros = "?branch_id=" + wBranchId + "&search_network=false";
        
        String URL_API = wUrl + wParametros;
       
        try {
            HttpResponse<JsonNode> jsonResponse = Unirest.get(URL_API)
                .header("accept", "application/json")
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + wToken) 
                .asJson();  
            JSONObject json = new JSONObject(jsonResponse.getBody().toString());                      
            // get throws JSONException when "data" is absent, so an error body is a failure.
            wClients = json.get("data").toString();

        } catch (UnirestException | JSONException e) {
            // Rethrown, so the caller stores nothing as the consulta.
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

    public String getClients(){
        return this.wClients;
    }
        
}

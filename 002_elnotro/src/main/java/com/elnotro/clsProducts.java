/*
 * Fetches the product list for one branch from a remote REST endpoint and keeps the "data" part of
 * the JSON reply as text. The caller sets the URL, token and branch id, calls clsProducts (a void
 * method, not a constructor), then reads getProducts.
 */
package com.elnotro;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import org.json.JSONException;
import org.json.JSONObject;

public class clsProducts {

    private String wUrl;    
    private String wToken;
    private String wBranchId;
    private String wProducts;        
    
    private String wParametros;

    public void clsProducts () throws UnirestException {
        
        // Only branch_id is sent; for branch 7 the request goes to wUrl + "?branch_id=7".
        wParametros = "?branch_id=" + wBranchId;
        
        String URL_API = wUrl + wParametros;
       
        try {
            HttpResponse<JsonNode> jsonResponse = Unirest.get(URL_API)
                .header("accept", "application/json")
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + wToken) 
                .asJson();  
            // The body is reparsed from its string form into a JSONObject; a reply that is a JSON
            // array makes this constructor throw JSONException.
            JSONObject json = new JSONObject(jsonResponse.getBody().toString());                      
            // A missing "data" or a failed request is printed and rethrown to the caller.
            wProducts = json.get("data").toString();
                      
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
    
    public String getProducts(){
        return this.wProducts;
    }    
        
}

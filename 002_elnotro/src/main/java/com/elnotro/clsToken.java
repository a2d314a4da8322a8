/*
 * Obtains an OAuth2 access token with the client-credentials grant. The client id and secret set
 * through the setters are posted as a JSON body to the token endpoint, and the access_token from
 * the reply is kept for getToken.
 */
package com.elnotro;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import org.json.JSONException;
import org.json.JSONObject;

public class clsToken {
    
    private String wClientId;
    private String wSecret;
    private String wAccessToken;
    
    /**
     * Call after setClientId and setSecret; any error is printed and rethrown to the caller.
     */
    public void clsToken () throws UnirestException {
        // The host comes from the dominus.url system property, with a built-in default, so one -D
        // option redirects this call and every fetch URL built in g21Eds.
        String URL_API = System.getProperty("dominus.url", "https://dominus.iapropiada.com") + "/oauth/v2/token";
        try {
            JSONObject j = new JSONObject();
            j.put("client_id", wClientId);
            j.put("client_secret", wSecret);
            j.put("grant_type", "client_credentials");
            j.put("scope", "dominus");

            HttpResponse<JsonNode> jsonResponse = Unirest.post(URL_API)
                .header("accept", "application/json")
                .header("Content-Type", "application/json")
                .body(j)
                .asJson();  
            JSONObject json = new JSONObject(jsonResponse.getBody().toString());
            // getString throws JSONException when access_token is absent, so an error reply ends
            // in the catch below.
            this.wAccessToken = json.getString("access_token");
            
        } catch (UnirestException | JSONException e) {
            System.out.println("No se ejecutó la orden");
            throw e;
        }
    }
    
    public void setClientId(String ClientId){
        wClientId = ClientId;
    }  
    
    public void setSecret(String Secret){
        wSecret = Secret;
    }
    
    public String getToken(){
        return wAccessToken;
    }  

}

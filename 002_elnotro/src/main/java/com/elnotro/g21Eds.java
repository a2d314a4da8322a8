/*
 * Command-line entry point that runs one synchronization task from start to finish. After starting
 * the Spring context, it reads eight positional arguments and logs the start. It then loads the
 * company's credentials from the database, requests an access token, and fetches products, clients
 * or sales from the remote API according to the task. Finally it writes the fetched JSON into the
 * eds_consultas row given by the id. Each step passes its result to the next through the static
 * fields, so the steps must run in this order.
 */
package com.elnotro;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class g21Eds {
    private static String wTarea;
    private static String wUrl;
    private static String wClientId;
    private static String wSecret;
    private static String wToken;
    private static String wBranch_Id;    
    private static String wStartDate;
    private static String wEndDate;
    private static String wSales;
    private static String wProducts;
    private static String wClients;
    
    
    private static String wConexion;
    private static String wUsr;
    private static String wPwd;    
    private static int wEmpresa;    
    private static int wId;    

    
    public static void main(String[] args) throws Exception {
        SpringApplication.run(g21Eds.class, args);
        
        
        // Any other argument count skips all work, and the process still exits with status 0. The
        // order is connection URL, user, password, company number, row id, task, start date, end
        // date; args[3] and args[4] must be integers, or parseInt throws NumberFormatException.
        if (args.length == 8) {
            wConexion   = args[0];
            wUsr        = args[1];
            wPwd        = args[2];
            wEmpresa    = Integer.parseInt(args[3]);
            wId         = Integer.parseInt(args[4]);
            wTarea      = args[5];
            wStartDate  = args[6];
            wEndDate    = args[7];

            g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, 0, "Inicia el proceso");
            
            get_config();
            get_token();
            
            // A task other than the four listed matches no case, so nothing is fetched or written,
            // although the config and token have already been requested.
            switch (wTarea) {
                case "products":
                    get_products();
                    break;
                case "clients":
                    get_clients();
                    break;
                case "sales":
                    get_sales();
                    break;
                case "fesales":
                    get_sales();
                    break;
            }
        }
        // Ends the JVM with status 0, including the Spring context started above, once the task
        // has finished.
        System.exit(0);
    }
    
    /**
     * Exceptions are only printed here, so a failed config load leaves the client id, secret and
     * branch id as they were (null on a first run), and get_token still runs with them.
     */
    private static void get_config() {
            try {
                clsConfig clsconfig = new clsConfig();
                clsconfig.setEmpresa(wEmpresa);
                clsconfig.setConexion(wConexion);
                clsconfig.setUsuario(wUsr);
                clsconfig.setClave(wPwd);
                clsconfig.clsConfig ();
                wClientId = clsconfig.getClientId();
                wSecret   = clsconfig.getSecret();
                wBranch_Id = clsconfig.getBranchId();
            } catch (Exception ex) {
                System.out.println(ex);
            }                       
    }

    /**
     * Must follow get_config; the token it stores is sent as the bearer credential by each fetch
     * method.
     */
    private static void get_token() throws Exception {
        clsToken clstoken = new clsToken();
        clstoken.setClientId(wClientId);
        clstoken.setSecret(wSecret);
        clstoken.clsToken();
        wToken = clstoken.getToken();
        
        g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, 0, "Solicitó token");
              

    }
    
    /**
     * Both sales tasks share this method: the task picks the endpoint here and picks the query
     * form again inside clsSales. For fesales the endpoint path ends in /fesales and both dates
     * are sent.
     */
    private static void get_sales() throws Exception {
        switch (wTarea) {
            case "sales":
                wUrl = System.getProperty("dominus.url", "https://dominus.iapropiada.com") + "/integrations/administrative/dominus/sales";
                break;
            case "fesales":
                wUrl = System.getProperty("dominus.url", "https://dominus.iapropiada.com") + "/integrations/administrative/dominus/fesales";
                break;
        }
         
        clsSales clssales = new clsSales();
        clssales.setUrl(wUrl);
        clssales.setToken(wToken);
        clssales.setBranchId(wBranch_Id);
        clssales.setTarea(wTarea);
        clssales.setDateIni(wStartDate);
        clssales.setDateFin(wEndDate);
        clssales.clsSales();
        wSales = clssales.getSales(); 
        g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, 0, "Ejecutó " + wTarea);
        
        // A failed fetch has thrown above, so the row is updated only with a fetched consulta.
        clsActualizaEds acteds = new clsActualizaEds();
        acteds.setId(wId);
        acteds.setConsulta(wSales);
        acteds.setConexion(wConexion);
        acteds.setUsuario(wUsr);
        acteds.setClave(wPwd);
        acteds.setStartDate(wStartDate);
        acteds.setEndDate(wEndDate);
        acteds.clsActualizaEds ();
        g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, 0, "Actalizó DB");
    }
        
    /**
     * Follows the same fetch-then-store sequence as get_sales. Products for the configured branch
     * are fetched, logged and written into row wId together with the date arguments, which the
     * products request itself does not use.
     */
    private static void get_products() throws Exception {
        
        wUrl = System.getProperty("dominus.url", "https://dominus.iapropiada.com") + "/integrations/administrative/dominus/products";
        
        clsProducts clsproducts = new clsProducts();
        clsproducts.setUrl(wUrl);
        clsproducts.setToken(wToken);
        clsproducts.setBranchId(wBranch_Id);
        clsproducts.clsProducts();
        wProducts = clsproducts.getProducts();
        g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, 0, "Ejecutó Products");
       
        clsActualizaEds acteds = new clsActualizaEds();
        acteds.setId(wId);
        acteds.setConsulta(wProducts);
        acteds.setConexion(wConexion);
        acteds.setUsuario(wUsr);
        acteds.setClave(wPwd);
        acteds.setStartDate(wStartDate);
        acteds.setEndDate(wEndDate);
        acteds.clsActualizaEds ();
        g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, 0, "Actalizó DB");
    }    
    
    /**
     * Follows the same sequence for clients; the stored row keeps the start and end dates from the
     * arguments even though the clients request sends neither.
     */
    private static void get_clients() throws Exception {
        
        wUrl = System.getProperty("dominus.url", "https://dominus.iapropiada.com") + "/integrations/administrative/dominus/clients";

        clsClients clsclients = new clsClients();
        clsclients.setUrl(wUrl);
        clsclients.setToken(wToken);
        clsclients.setBranchId(wBranch_Id);
        clsclients.clsClients();
        wClients = clsclients.getClients();
        g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, 0, "Ejecutó Clients");
        
        clsActualizaEds acteds = new clsActualizaEds();
        
        acteds.setId(wId);
        acteds.setConsulta(wClients);
        acteds.setConexion(wConexion);
        acteds.setUsuario(wUsr);
        acteds.setClave(wPwd);
        acteds.setStartDate(wStartDate);
        acteds.setEndDate(wEndDate);        
        acteds.clsActualizaEds ();
        g21ActualizaLog.ActualizaDbLogFe(wConexion, wUsr, wPwd, 0, "Actalizó DB");
    }
    
}

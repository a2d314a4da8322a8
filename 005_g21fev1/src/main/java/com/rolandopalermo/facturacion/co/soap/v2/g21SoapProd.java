package com.rolandopalermo.facturacion.co.soap.v2;

/**
 * Client of DIAN's customer web service in producción: the requests of g21SoapHab, sent to DIAN's
 * production address unless the system property dian.url.prod names another.
 */
public class g21SoapProd extends g21SoapHab {

    /**
     * Only the address differs from g21SoapHab. Only this class sets the GetNumberingRange fields.
     */
    public String g21SoapProd(String metodo) throws Exception {
        return enviar(System.getProperty("dian.url.prod", "https://vpfe.dian.gov.co/WcfDianCustomerServices.svc"), metodo);
    }

    public void setAccountCode(int in_AccountCode) {
        this.wAccountCode = in_AccountCode;
    }

    public void setAccountCodeT(int in_AccountCodeT) {
        this.wAccountCodeT = in_AccountCodeT;
    }

    public void setSoftwareCode(String in_SoftwareCode) {
        this.wSoftwareCode = in_SoftwareCode;
    }
}

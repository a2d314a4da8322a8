/*
 * Sends one SMTP email with an HTML body and a single file attachment through JavaMail, and logs
 * each step to the database under wFeId. Callers set the fields through the setters, call
 * EnviaMail, then read getMailOk: 1 means the message was handed to the transport, 0 means a
 * MessagingException was caught. Recipients and subject follow two layouts, chosen by whether
 * wTerSiif is empty. Each stage overwrites wMailRespuesta and writes it with g21ActualizaLog, so
 * the last logged status shows where sending stopped.
 */
package co.com.galmeRa.service;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class g21Mail {
    /**
     * Holds the status text of the latest step; its value is what the finally block writes to the
     * log.
     */
    private String wMailRespuesta = "Envio:";
    private String wMailHost, wMailPort, wMailUsr, wMailPwd, wCliEmail, wSucEmail, wCcEmail, wEmpNom, wCabTip, wCabNum,wPrefijo, wXml, wXmlFile, wAd, wAdFile, wPdf, wPdfFile, wMailBody, wDbCon, wDbUsr, wDbPwd, wTerSiif, wTerOdc, wTerMailSup, wSucOdc, wTipoMail;
    private Integer wFeAmb, wFeId; 
    private Integer wEmpNit;
    /**
     * Null until EnviaMail runs. It is set to 0 at the start and to 1 only after sendMessage
     * returns.
     */
    private Integer wMailEnviado;
    
    public void setTipoMail(String in_TipoMail){
        this.wTipoMail=in_TipoMail;
    }
    
    public void setFeId(Integer in_FeId){
        this.wFeId=in_FeId;
    }
    
    public void setMailHost(String in_MailHost) {
        this.wMailHost = in_MailHost;
    }

    public void setMailPort(String in_MailPort) {
        this.wMailPort = in_MailPort;
    }

    public void setMailUsr(String in_MailUsr) {
        this.wMailUsr = in_MailUsr;
    }
    
    public void setMailPwd(String in_MailPwd) {
        this.wMailPwd = in_MailPwd;
    }       
    
    public void setCliEmail(String in_CliEmail) {
        this.wCliEmail = in_CliEmail;
    }   
    
    public void setSucEmail(String in_SucEmail) {
        this.wSucEmail = in_SucEmail;
    }  
   
        
    public void setSucOdc(String in_SucOdc) {
        this.wSucOdc = in_SucOdc;
    }    
    
    public void setCcEmail(String in_CcEmail) {
        this.wCcEmail = in_CcEmail;
    }      

    public void setEmpNit(int in_EmpNit) {
        this.wEmpNit = in_EmpNit;
    }    
    
    public void setEmpNom(String in_EmpNom) {
        this.wEmpNom = in_EmpNom;
    }
    
    public void setCabTip(String in_CabTip) {
        this.wCabTip = in_CabTip;
    }
    
    public void setCabNum(String in_CabNum) {
        this.wCabNum = in_CabNum;
    }
    
    public void setPrefijo(String in_Prefijo) {
        this.wPrefijo = in_Prefijo;
    }
    
    public void setXml(String in_Xml) {
        this.wXml = in_Xml;
    }    
   
    public void setXmlFile(String in_XmlFile) {
        this.wXmlFile = in_XmlFile;
    }     
    
    public void setAd(String in_Ad) {
        this.wAd = in_Ad;
    }    
   
    public void setAdFile(String in_AdFile) {
        this.wAdFile = in_AdFile;
    }     
    
    public void setPdf(String in_Pdf) {
        this.wPdf = in_Pdf;
    }
    
    public void setPdfFile(String in_PdfFile) {
        this.wPdfFile = in_PdfFile;
    }     
     
    public void setMailBody(String in_MailBody) {
        this.wMailBody = in_MailBody;
    }       
   
    public void setFeAmb(Integer in_FeAmb) {
        this.wFeAmb = in_FeAmb;
    }    

    public void setDbCon(String in_DbCon) {
        this.wDbCon = in_DbCon;
    }
    
    public void setDbUsr(String in_DbUsr) {
        this.wDbUsr = in_DbUsr;
    }
    
    public void setDbPwd(String in_DbPwd) {
        this.wDbPwd = in_DbPwd;
    }

    public void setTerSiif(String in_TerSiif) {
        this.wTerSiif = in_TerSiif;
    }

    public void setTerOdc(String in_TerOdc) {
        this.wTerOdc = in_TerOdc;
    }   
    
    /**
     * Returns null if EnviaMail has not been called.
     */
    public Integer getMailOk() {
        return wMailEnviado;
    }    
    
    /**
     * wMailPort, wMailBody, wCabTip, wCabNum and wFeAmb must be non-null. Otherwise a
     * NullPointerException is thrown, which the MessagingException handler does not catch, so it
     * reaches the caller.
     */
    public void EnviaMail() throws Exception
    {
        String to = wCliEmail;
        String cc = wSucEmail;
        String bcc = wCcEmail;
        String wFeAmbTxt="";
        
        this.wMailEnviado = 0;
        // Any environment value other than 1 marks the subject as a test; for example, wFeAmb 2
        // adds "- Ambiente de Pruebas ".
        if(this.wFeAmb!=1) wFeAmbTxt="- Ambiente de Pruebas ";

       Properties props =new Properties();
        props.put("mail.smtp.host", wMailHost);  //SMTP Host
        props.put("mail.smtp.auth", "true");

        props.put("mail.smtp.port", wMailPort);
        
        // Port 465 uses implicit SSL through the SSL socket factory, with no fallback to plain
        // sockets. Ports 587 and 25 upgrade the connection with STARTTLS. Any other port gets
        // neither.
        switch (this.wMailPort) {
            case "465":
                props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                props.put("mail.smtp.socketFactory.fallback", "false");
                props.put("mail.smtp.socketFactory.port", "465");
                break;
            case "587":
                props.put("mail.smtp.starttls.enable","true");
                break;
            case "25":
                props.put("mail.smtp.starttls.enable","true");
                break;
            default:
                break;
        }

        this.wMailRespuesta = "Envio: Configurado props|";
        g21ActualizaLog.ActualizaDbLogFe( this.wDbCon,  this.wDbUsr,  this.wDbPwd,  this.wFeId,  this.wMailRespuesta);
        
        // The authenticator returns the stored user and password whenever the session asks for
        // credentials.
        Session session = Session.getInstance(props, new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(wMailUsr, wMailPwd);
            }
        });

        this.wMailRespuesta = "Envio: Instanciado Session|";
        g21ActualizaLog.ActualizaDbLogFe( this.wDbCon,  this.wDbUsr,  this.wDbPwd,  this.wFeId,  this.wMailRespuesta);
 
        try
        {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(this.wMailUsr));
            message.addRecipients(Message.RecipientType.TO,InternetAddress.parse(to));            
            
            // CC is added only when wTerSiif is empty and wSucEmail contains "@", so a value
            // without an address is left out. When wTerSiif is empty, wSucEmail must be non-null.
            if ( (this.wTerSiif==null || this.wTerSiif.isEmpty() ) && (cc.contains("@")))
                message.addRecipients(Message.RecipientType.CC,InternetAddress.parse(cc));
            
            // BCC is added in both layouts.
            message.addRecipients(Message.RecipientType.BCC,InternetAddress.parse(bcc));
            // These headers ask the receiving client for a read receipt sent to wMailUsr and mark
            // the message as high priority.
            message.addHeader("Disposition-Notification-To",wMailUsr);
            message.addHeader("X-Priority","1");
            
            if ( (this.wTerSiif==null || this.wTerSiif.isEmpty() )){
                // Example: wEmpNit 900, wEmpNom "Emp", wFeAmb 2, wCabNum "15" and wCabTip "FV"
                // give "900;Emp;- Ambiente de Pruebas  15;FV;Emp". With wFeAmb 1 the subject is
                // "900;Emp; 15;FV;Emp".
                message.setSubject(wEmpNit + ";" + wEmpNom + ";" + wFeAmbTxt + " " + wCabNum + ";" + this.wCabTip + ";" + wEmpNom);
            } else {
                // When wTerSiif is set, the subject carries wTerSiif, wSucOdc and wSucEmail. For
                // wTipoMail "envio" it is wrapped in "#$" markers, for example "#$T1;O2;S3#$".
                if ("envio".equals(this.wTipoMail)) {
                    message.setSubject("#$" + this.wTerSiif + ";" + this.wSucOdc + ";" + this.wSucEmail + "#$");
                } else {
                    message.setSubject( this.wTerSiif + ";" + this.wSucOdc + ";" + this.wSucEmail);
                }
            }            
                            
            this.wMailRespuesta = "Envio: Configurado Message|";
            g21ActualizaLog.ActualizaDbLogFe( this.wDbCon,  this.wDbUsr,  this.wDbPwd,  this.wFeId,  this.wMailRespuesta);
            
            MimeBodyPart messageBodyPart = new MimeBodyPart();           
            // Every occurrence of the literal placeholders mailfe, cabtip and cabnum is replaced.
            // The result is stored back into wMailBody, so a second EnviaMail call finds the
            // placeholders already gone.
            this.wMailBody = this.wMailBody.replace("mailfe", this.wMailUsr);
            this.wMailBody = this.wMailBody.replace("cabtip", this.wCabTip);
            this.wMailBody = this.wMailBody.replace("cabnum", this.wCabNum);             
            messageBodyPart.setContent(wMailBody, "text/html; charset=UTF-8");  
            
            this.wMailRespuesta = "Envio: Configurado MimeBodyPart|";
            g21ActualizaLog.ActualizaDbLogFe( this.wDbCon,  this.wDbUsr,  this.wDbPwd,  this.wFeId,  this.wMailRespuesta);

            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(messageBodyPart);

            messageBodyPart = new MimeBodyPart();
            // Only the file at wAdFile is attached, under the name wAd.
            DataSource wAttXml = new FileDataSource(this.wAdFile);
            messageBodyPart.setDataHandler(new DataHandler(wAttXml));
            messageBodyPart.setFileName(this.wAd);
            multipart.addBodyPart(messageBodyPart);
            message.setContent(multipart);
                    
            // saveChanges fills in derived headers such as Content-Type and Message-ID before
            // sending.
            message.saveChanges();

            this.wMailRespuesta = "Envio: Salvado Message|";
            g21ActualizaLog.ActualizaDbLogFe( this.wDbCon,  this.wDbUsr,  this.wDbPwd,  this.wFeId,  this.wMailRespuesta);

            // try-with-resources closes the transport after sending or on failure. Integer.valueOf
            // throws NumberFormatException for a non-numeric port; it is not caught below, so it
            // leaves EnviaMail after the finally log.
            try (Transport tr = session.getTransport("smtp")) {
                tr.connect(wMailHost, Integer.valueOf(wMailPort) , wMailUsr, wMailPwd);
            
                this.wMailRespuesta = "Envio: Conectado Transport|";
                g21ActualizaLog.ActualizaDbLogFe( this.wDbCon,  this.wDbUsr,  this.wDbPwd,  this.wFeId,  this.wMailRespuesta);
                    
                // Sends to every TO, CC and BCC address collected on the message.
                tr.sendMessage(message, message.getAllRecipients());
            
                this.wMailRespuesta = "Envio: Enviado SendMessage|";
                g21ActualizaLog.ActualizaDbLogFe( this.wDbCon,  this.wDbUsr,  this.wDbPwd,  this.wFeId,  this.wMailRespuesta);
            
            }

            this.wMailRespuesta = "Envio: El mensaje ha sido enviado correctamente|";
            g21ActualizaLog.ActualizaDbLogFe( this.wDbCon,  this.wDbUsr,  this.wDbPwd,  this.wFeId,  this.wMailRespuesta);
            
           // Reached only when no exception occurred, so getMailOk returns 1 only after a
           // completed send.
           this.wMailEnviado=1;
       }
       
        catch (MessagingException e)
            {this.wMailRespuesta = "Envio:"+e.toString()+"|";
        }
        finally {
            // Always writes the final status. On success, the completed-send text is logged a
            // second time. On a MessagingException, its text is logged, the exception is swallowed
            // and wMailEnviado stays 0.
            g21ActualizaLog.ActualizaDbLogFe( this.wDbCon,  this.wDbUsr,  this.wDbPwd,  this.wFeId,  this.wMailRespuesta);
        }
    } 
}

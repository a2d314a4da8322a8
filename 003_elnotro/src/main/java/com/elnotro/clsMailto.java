/*
 * Builds and sends one SMTP email through JavaMail, with an HTML body and a single file
 * attachment. Callers fill the static fields through the setters, then call clsMailto() or
 * EnviaMail(). EnviaMail picks SSL or STARTTLS from the port, builds a two-part MIME message and
 * sends it over an authenticated transport. Because the fields are static, every instance shares
 * them, so values set through one object stay in effect for any later send.
 */
package com.elnotro;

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

public class clsMailto {

	
	/**
	 * Static and read by EnviaMail; wServer through wAsunto must all be set before sending, while
	 * wMailBody is overwritten inside EnviaMail.
	 */
	private static String wServer;
	private static String wPuerto;
	private static String wFrom;
	private static String wPwd;
	private static String wTo;
	private static String wCopia;
	private static String wNomAttach;
	private static String wAttach;
	private static String wAsunto;
	private static String wMailBody;
	
	
	/**
	 * Declared void, so this is an ordinary method and not a constructor; new clsMailto() sends
	 * nothing, and the mail goes out only when this method is called.
	 */
	public void clsMailto() throws Exception {
		 
        EnviaMail();
              
    }
	
	public void setServer(String inServer) {
	        wServer = inServer;
	    }
	 
	 public void setPuerto(String inPuerto) {
	        wPuerto = inPuerto;
		 
	 	}
	 
	 public void setFrom(String inFrom) {
	        wFrom = inFrom;
		 
	 	}
	 
	 public void setPwd(String inPwd) {
	        wPwd = inPwd;
		 
	 	}
	 
	 public void setTo(String inTo) {
	        wTo = inTo;
		 
	 	}
	 
	 public void setCopia(String inCopia) {
	        wCopia = inCopia;
		 
	 	}
	 	 
	 public void setAttach(String inAttach) {
		 
	        wAttach = inAttach;
		 
	 	}
	 
	 public void setNomAttach(String inNomAttach) {
	        wNomAttach = inNomAttach;
		 
	 	}
	 
	public void setAsunto(String inAsunto) {
	        wAsunto = inAsunto;
		 
	 	}
	 
	
	public void EnviaMail() throws MessagingException {
		
		 int wMailEnviado = 0;
		
		 System.out.println("Entra a clase mail");
		//--- Set properties
		
		 Properties props = new Properties();
		 props.put("mail.smtp.host", wServer);
		 props.put("mail.smtp.auth", "true");
		 props.put("mail.smtp.port", wPuerto);
		
		//--- SSL on port 465, STARTTLS on 587 and 25
		switch (wPuerto) {
		// With fallback set to false, a failed SSL connection on 465 is not retried unencrypted. A
		// port outside these three, such as "2525", gets neither setting and talks to the server
		// without encryption.
		case "465":
				    props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				    props.put("mail.smtp.socketFactory.fallback", "false");
			        props.put("mail.smtp.socketFactory.port", "465");    
		    break;
		case "587":
					props.put("mail.smtp.starttls.enable", "true");
		    break;
		case "25":
				props.put("mail.smtp.starttls.enable", "true");
		    break;
		}
		
		 //-- Get the session object
		
		 Session session = Session.getInstance(props,new Authenticator() {
		 // Supplies the sender address and password as SMTP login whenever the session asks for
		 // credentials.
		 protected PasswordAuthentication getPasswordAuthentication() {
			 return new PasswordAuthentication(wFrom, wPwd);
			 	}
		 });
		 
		 // InternetAddress.parse splits a comma-separated list, so a wTo of "a@x,b@y" yields two
		 // TO recipients; wCopia is split the same way into CC recipients.
		 try {
			 
         /* Create a new message */
			 MimeMessage message = new MimeMessage(session);

         /* Set the from address */
			 message.setFrom(new InternetAddress(wFrom));

         /* Set the to address */
         	
         	message.addRecipients(Message.RecipientType.TO, InternetAddress.parse(wTo));
         		
         /* Set the copia address */
             
         	message.addRecipients(Message.RecipientType.CC, InternetAddress.parse(wCopia));
         	// Asks the recipient's mail client for a read receipt sent back to the sender, and
         	// marks the message as high priority.
         	message.addHeader("Disposition-Notification-To", wFrom);
         	message.addHeader("X-Priority", "1");


         /* Set the subject */

         	message.setSubject(wAsunto);
         
         	MimeBodyPart messageBodyPart = new MimeBodyPart();
         	
         	
         	// The body text is fixed here and replaces any earlier value; no setter exists for it.
         	wMailBody = "Adjunto comprobante de pago de Nómina";
         	
         	
         	// Sent as HTML in UTF-8 so the accented characters arrive intact.
         	messageBodyPart.setContent(wMailBody, "text/html; charset=UTF-8");
         	
         /* Create a multiparter */

         	Multipart multipart = new MimeMultipart();
         	
         /* Set text message part */

         	multipart.addBodyPart(messageBodyPart);
         	
         	
         	messageBodyPart = new MimeBodyPart();
         	
         	// The file at path wAttach is not opened on this line; its bytes are read when the
         	// message is written out.
         	DataSource wAtt = new FileDataSource(wAttach);
         	
         	messageBodyPart.setDataHandler(new DataHandler(wAtt));
         	
         	// The recipient sees wNomAttach as the attachment's name rather than the name in the
         	// path.
         	messageBodyPart.setFileName(wNomAttach);
         	
         	
         	
         	
         	multipart.addBodyPart(messageBodyPart);
         	
         	

         /* Set the complete message parts */

         	message.setContent(multipart);
         	
         	
	     /* Send message */
         	
         	System.out.println("a guardar confguracion mensaje");
         	
         	// Brings the MIME headers, such as Content-Type, in line with the parts before
         	// sending.
         	message.saveChanges();
         	
         	
         	
	         Transport tr = session.getTransport("smtp");
	         try {
	             // Host and login are passed again explicitly; Integer.valueOf throws
	             // NumberFormatException if the port text is not a number.
	             tr.connect(wServer, Integer.valueOf(wPuerto), wFrom, wPwd);
	             System.out.println("Conectado al servido smtp");
	             // getAllRecipients returns the TO and CC addresses together, so both lists get
	             // the mail in one send.
	             tr.sendMessage(message, message.getAllRecipients());
	         
	         
	         } finally {
	             // Closes the connection even when connecting or sending throws.
	             tr.close();
	         }
	         System.out.println("mensaje enviado");
	         
	         wMailEnviado = 1;
         
		 } catch (MessagingException e) {
	         // Logs the error and rethrows it, so callers still see the failure.
	         System.out.println(e);
	         throw e;
		 }
	
	
	}
	
}

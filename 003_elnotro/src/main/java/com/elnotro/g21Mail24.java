/*
 * Command-line entry point: starts a Spring Boot context, then reads exactly nine arguments by
 * position. For the task "mailnom" it passes them to clsMailto, which sends one mail with an
 * attachment, and then the program exits.
 */
package com.elnotro;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class g21Mail24 {

	
	//Variables de entrada
	private static String wTarea;
	private static String wServer;
	private static String wPuerto;
	private static String wFrom;
	private static String wPwd;	
	private static String wTo;
	private static String wCopia;
	private static String wNomAttach;	
	private static String wAttach;

	
	
	public static void main(String[] args) throws Exception {
		
		SpringApplication.run(g21Mail24.class, args);
		
		System.out.printf("Entrada al programa");
		
		// Argument order: task, server, port, sender, password, recipients, CC, attachment display
		// name, attachment path. With any other count, nothing is sent and the program still exits
		// with status 0.
		if ( args.length == 9) {
			System.out.println("Entrada a la rutina");
			wTarea = args[0]; 
			wServer = args[1];
			wPuerto = args[2];
			wFrom = args[3];
			wPwd = args[4];
			wTo = args[5];
			wCopia = args[6];
			wNomAttach = args[7];
			wAttach = args[8];
			
			
			// Only "mailnom" is handled; any other task name sends nothing.
			switch (wTarea) {
			case "mailnom":   mail_nom();  break;
			
		    }
			
			
			
		}
		
		// Stops the JVM outright, which also ends the Spring context started above.
		System.exit(0);
	
	}

	private static void mail_nom() throws Exception {
		
		try {
			
			System.out.println("Carga parametros mail");
			
			clsMailto clsmailto = new clsMailto();
			
			// The setters store into clsMailto's static fields; the mail is sent only by the call
			// made after the subject is set.
			clsmailto.setServer(g21Mail24.wServer);
			clsmailto.setPuerto(g21Mail24.wPuerto);
			clsmailto.setFrom(g21Mail24.wFrom);
			clsmailto.setPwd(g21Mail24.wPwd);
			clsmailto.setTo(g21Mail24.wTo);
			clsmailto.setCopia(g21Mail24.wCopia);
			clsmailto.setNomAttach(g21Mail24.wNomAttach);
			clsmailto.setAttach(g21Mail24.wAttach);
			
			clsmailto.setAsunto("Coomprobante de pago Nómina");
			
			//Envia mail Nominas individuales
			clsmailto.clsMailto();
			
			
			
			
		} catch (Exception  ex) {          
            System.out.println(ex);
            // Rethrown out of main, so an unsent mail ends the program with a non-zero status.
            throw ex;
        }
		
		
	}
	
	

}

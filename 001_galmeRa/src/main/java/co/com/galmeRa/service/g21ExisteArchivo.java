/*
 * Small file-system checks on paths: whether a path exists, whether it is an existing directory,
 * and deleting a file with a boolean result.
 */
package co.com.galmeRa.service;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class g21ExisteArchivo {

	public boolean g21existearchivo (String inArchivo)
	{
        boolean wExiste = true;
	    File archivo = new File (inArchivo);  
	    if (!archivo.exists())    
	    {
	    	wExiste = false;
	    }
	    return wExiste;
	}
	public boolean g21borraarchivo (String inArchivo)
	{
		boolean wBorrado = true;
		try
		{
			
	    File archivo = new File (inArchivo);  
	    // delete returns false for a missing file or a non-empty directory, and that is reported
	    // as false.
	    if (!archivo.delete())    	    
	    {
	    	wBorrado = false;
	    }
		} 
		catch (Exception ex) {
        	// Errors are logged under the g21ExtraerDatosGen logger name.
        	Logger.getLogger(g21ExtraerDatosGen.class.getName()).log(Level.SEVERE, null, ex);

	    }
	    return wBorrado;
	}
	/**
	 * Returns true only when the path exists and is a directory.
	 */
	public boolean g21existecarpeta (String inCarpeta)
	{
        boolean wExiste = true;
        File carpeta = new File (inCarpeta);
        if (!carpeta.exists())    
	    {
	    	wExiste = false;
	    }
	    else
	    {
	    	if (!carpeta.isDirectory())    				
		    {
		    	wExiste = false;
		    }
	    }
	    return wExiste;
	}
}

package com.elnotro.g21fev1;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XmlFormatter {     

	private String wXmlIn;
    private String wXmlOut;
	
    /**
     * Indents the XML set with setXmlIn and returns it.
     * @return formatted xml string
    */
    public String xmlFormatter () throws TransformerConfigurationException, TransformerException {
        // Output is held only in a StringWriter; wXmlIn must be set through setXmlIn first, a
        // null input makes the transform fail.
        StringWriter xmlResultResource = new StringWriter();
        Transformer xmlTransformer = null;
        
		TransformerFactory xmlFactory = TransformerFactory.newInstance();
        // no external DTDs or stylesheets are resolved from the input
        xmlFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        xmlFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        xmlTransformer = xmlFactory.newTransformer();
        // Output property key for the JDK's Xalan-derived transformer; without it INDENT yes gives
        // line breaks but no spaces, here two per level.
        xmlTransformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        xmlTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // The identity transformer copies the input unchanged apart from layout; malformed XML
        // raises TransformerException.
        xmlTransformer.transform(new StreamSource(new StringReader(wXmlIn)),new StreamResult(xmlResultResource));
        // Kept in wXmlOut as well, so the last result stays on the instance after returning.
        wXmlOut = xmlResultResource.getBuffer().toString();
        return wXmlOut;
    }
    public void setXmlIn(String XmlIn) {
    	wXmlIn = XmlIn;
    }
}

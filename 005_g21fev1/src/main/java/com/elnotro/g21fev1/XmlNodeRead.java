package com.elnotro.g21fev1;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Reads the text of the first element with a given tag name (prefix included, e.g. b:IsValid) in
 * an XML text.
 */
public class XmlNodeRead {

    private String wXmlIn;
    private String wXmlNode;

    /**
     * The parser is not namespace-aware, so the tag matches by its qualified name. When no element
     * has that name, item(0) is null and this throws NullPointerException.
     */
    public String xmlNodeRead() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(wXmlIn)))
                .getElementsByTagName(wXmlNode).item(0).getTextContent();
    }

    public void setXmlIn(String XmlIn) {
        wXmlIn = XmlIn;
    }

    public void setXmlNode(String XmlNode) {
        wXmlNode = XmlNode;
    }
}

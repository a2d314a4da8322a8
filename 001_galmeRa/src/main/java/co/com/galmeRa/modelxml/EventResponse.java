package co.com.galmeRa.modelxml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Clase Java para EventResponse complex type, the element type of ArrayOfEventResponse.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EventResponse", namespace = "http://schemas.datacontract.org/2004/07/EventResponse")
public class EventResponse {

}

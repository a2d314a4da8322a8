package co.com.galmeRa.modelxml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Clase Java para ArrayOfEventResponse complex type.
 * 
 * <p>
 * El siguiente fragmento de esquema especifica el contenido que se espera que
 * esté contenido en esta clase.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfEventResponse"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="EventResponse" type="{http://schemas.datacontract.org/2004/07/EventResponse}EventResponse" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfEventResponse", namespace = "http://schemas.datacontract.org/2004/07/EventResponse", propOrder = { "eventResponse" })
public class ArrayOfEventResponse {

	// Entries may be null and are then written as xsi:nil elements, so readers of the list must
	// allow null items.
	@XmlElement(name = "EventResponse", nillable = true)
	protected List<EventResponse> eventResponse;

	/**
	 * Gets the value of the eventResponse property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the eventResponse property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getEventResponse().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link EventResponse }
	 * 
	 * 
	 */
	public List<EventResponse> getEventResponse() {
		// The list is created on first access, so this getter never returns null; an absent
		// element yields an empty list.
		if (this.eventResponse == null) {
			this.eventResponse = new ArrayList<EventResponse>();
		}
		// Adding to the returned list changes what is marshalled, because the list is the field
		// itself.
		return this.eventResponse;
	}

}

/**
 * Makes elements in this package's XML bindings namespace-qualified by default.
 */
@XmlSchema(namespace = "http://wcf.dian.colombia", elementFormDefault = XmlNsForm.QUALIFIED)
package co.com.galmeRa.modelxml;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

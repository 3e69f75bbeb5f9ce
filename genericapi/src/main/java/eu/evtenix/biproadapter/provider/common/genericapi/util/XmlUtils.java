/*
 * Writes a BiPRO exception as XML into the detail element of a CXF SOAP fault, using one
 * JAXBContext bound to BiproException.
 */
package eu.evtenix.biproadapter.provider.common.genericapi.util;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import net.bipro.namespace.nachrichten.BiproException;

import org.apache.cxf.interceptor.Fault;
import org.springframework.stereotype.Component;
import org.w3c.dom.Element;

@Component
public class XmlUtils {

	/**
	 * Built once when the bean is created, which is why the constructor declares JAXBException. A
	 * failure here stops the bean from being created.
	 */
	private JAXBContext jaxbContext = JAXBContext.newInstance(BiproException.class);
	
	public XmlUtils() throws JAXBException {
	}

	public void insertBiproExceptionIntoSoapFault(BiproException exception, Fault soapFault) {
		try {
			// A marshaller is created per call from the shared context, because JAXB marshallers
			// are not guaranteed to be thread-safe.
			Marshaller marshaller = jaxbContext.createMarshaller();
			// getOrCreateDetail ensures the fault has a detail element, and the marshalled
			// exception is added under it.
			Element detail = soapFault.getOrCreateDetail();
			marshaller.marshal(exception, detail);
		} catch (JAXBException e) {
			// Any JAXB failure, whether creating the marshaller or marshalling, is rethrown as an
			// unchecked IllegalStateException.
			throw new IllegalStateException("Error occured during creation of marshaller.", e);
		}
	}
	
}

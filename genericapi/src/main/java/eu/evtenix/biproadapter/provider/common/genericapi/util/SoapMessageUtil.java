/*
 * Helpers around a CXF SoapMessage. They pull a typed object out of the message's List content,
 * build a SOAP 1.1 message holding one content object, and read the invoked operation's local name
 * from the exchange.
 */
package eu.evtenix.biproadapter.provider.common.genericapi.util;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.apache.cxf.binding.soap.Soap11;
import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.message.Exchange;
import org.apache.cxf.message.MessageImpl;
import org.apache.cxf.service.model.BindingOperationInfo;

public class SoapMessageUtil {

	private SoapMessageUtil() {
	}

	/**
	 * Filters the List content by runtime type and returns whichever match findAny yields. A
	 * message without List content, or without a matching element, yields empty.
	 */
	public static <T> Optional<T> parseContent(SoapMessage message, Class<T> type) {
		List<?> contentAsList = message.getContent(List.class);
		if (contentAsList != null) {
			return contentAsList.stream().filter(type::isInstance).findAny().map(type::cast);
		}
		return Optional.empty();
	}

	public static <T> SoapMessage soapMessageWithContent(T content) {
		SoapMessage soapMessage = new SoapMessage(Soap11.getInstance());
		// Stores the content as an immutable one-element list, so parseContent on this message
		// finds it by its type.
		soapMessage.setContent(List.class, Collections.singletonList(content));
		return soapMessage;
	}

	public static Optional<String> findOperationName(SoapMessage message) {
		// Any null along the chain (message, exchange, binding operation, operation name) gives an
		// empty Optional instead of an exception.
		return Optional.ofNullable(message).map(MessageImpl::getExchange).map(Exchange::getBindingOperationInfo).map(BindingOperationInfo::getName).map(QName::getLocalPart);
	}

}

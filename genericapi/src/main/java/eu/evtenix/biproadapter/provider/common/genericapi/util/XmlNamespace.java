/*
 * Lists the XML namespaces used here, each with a fixed prefix and namespace URI, and builds
 * qualified names in them. GenericBiproStatusMessages uses qname to form its SOAP fault codes.
 */
package eu.evtenix.biproadapter.provider.common.genericapi.util;

import javax.xml.namespace.QName;

public enum XmlNamespace {

	// @formatter:off
	
	WS_TRUST("wst","http://schemas.xmlsoap.org/ws/2005/02/trust"),
	WS_SECURE_CONVERSATION("wsc","http://schemas.xmlsoap.org/ws/2005/02/sc"),
	WS_SECURITY_EXT("wsse","http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd"),
	WS_SECURITY_UTILITY("wsu","http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd"),
	SOAP("soap","http://schemas.xmlsoap.org/soap/envelope/"),
	BIPRO("bipro","http://www.bipro.net/namespace/nachrichten");
	
	// @formatter:on
	
	private final String namespaceURI;

	private final String prefix;

	/**
	 * Takes the prefix first and the URI second, matching the order in the constant list.
	 */
	private XmlNamespace(String prefix, String namespaceURI) {
		this.prefix = prefix;
		this.namespaceURI = namespaceURI;
	}

	public String getNamespaceURI() {
		return namespaceURI;
	}
	
	public String getPrefix() {
		return prefix;
	}

	
	/**
	 * Returns a new QName on each call. For example, SOAP.qname("Server") gives local part Server
	 * in the SOAP envelope namespace with prefix soap.
	 */
	public QName qname(String localPart) {
		return new QName(namespaceURI, localPart, prefix);
	}

}

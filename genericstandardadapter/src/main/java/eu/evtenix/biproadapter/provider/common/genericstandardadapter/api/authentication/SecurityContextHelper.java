/*
 * Static helpers that locate a WS-SecureConversation SecurityContextToken inside a WS-Security
 * Security SOAP header and read its Identifier text. findSecurityContextTokenIdentifierFromHeaders
 * chains the two steps over a header list, keeping the first header that yields both a token and
 * an identifier. parseIdentifierInSecurityContext instead reads an element the caller already has
 * and throws when nothing matches.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.authentication;

import static eu.evtenix.biproadapter.provider.common.genericapi.util.XmlNamespace.WS_SECURE_CONVERSATION;
import static eu.evtenix.biproadapter.provider.common.genericapi.util.XmlNamespace.WS_SECURITY_EXT;

import eu.evtenix.biproadapter.provider.common.genericapi.util.StreamUtils;
import eu.evtenix.biproadapter.provider.common.genericapi.util.XmlNamespace;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.cxf.headers.Header;
import org.apache.cxf.ws.security.trust.TrustException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class SecurityContextHelper {

	/**
	 * Takes the text of the first Identifier descendant even when several exist, unlike
	 * findValueBy; no match becomes a TrustException wrapping an IllegalStateException.
	 */
	public static String parseIdentifierInSecurityContext(Element securityContext) {
		return Optional.of(securityContext)
				.map(token -> token.getElementsByTagNameNS(WS_SECURE_CONVERSATION.getNamespaceURI(), "Identifier"))
				.filter(nodeList -> nodeList.getLength() >= 1)
				.map(nodeList -> nodeList.item(0))
				.map(Node::getTextContent)
				.orElseThrow(() -> new TrustException(new IllegalStateException("No Identifier found")));
	}

	/**
	 * A header qualifies only if its object is a DOM Element named Security in the WS-Security
	 * extension namespace; the first SecurityContextToken found at any depth below it is returned,
	 * and anything else gives empty.
	 */
	public static Optional<Element> findSecurityContextToken(@NonNull Header securityHeader) {
		return Optional.ofNullable(securityHeader)
				.map(Header::getObject)
				.filter(object -> Element.class.isAssignableFrom(object.getClass()))
				.filter(object -> ((Element) object).getNamespaceURI().equals(WS_SECURITY_EXT.getNamespaceURI()))
				.filter(object -> ((Element) object).getLocalName().equals("Security"))
				.map(object -> ((Element) object).getElementsByTagNameNS(
						WS_SECURE_CONVERSATION.getNamespaceURI(), "SecurityContextToken"))
				.filter(nodeList -> nodeList.getLength() >= 1)
				.map(nodeList -> nodeList.item(0))
				.flatMap(StreamUtils.castSafelyOptional(Element.class));
	}

	/**
	 * An empty list, or headers lacking a usable token and identifier, give an empty result.
	 */
	public static Optional<String> findSecurityContextTokenIdentifierFromHeaders(List<Header> soapHeaders) {
		return soapHeaders.stream()
				.map(SecurityContextHelper::findSecurityContextToken)
				.filter(Optional::isPresent)
				.map(SecurityContextHelper::findIdentifier)
				.filter(Optional::isPresent)
				.map(Optional::get)
				.findFirst();
	}

	private static Optional<String> findIdentifier(@NonNull final Optional<Element> securityContextToken) {
		return findValueBy(securityContextToken, WS_SECURE_CONVERSATION, "Identifier");
	}

	/**
	 * Yields a value only when exactly one matching descendant exists and it has a first child
	 * node; for example two Identifier elements give a count of 2, and an empty Identifier element
	 * has no child, so both return empty.
	 */
	public static Optional<String> findValueBy(@NonNull final Optional<Element> element, final XmlNamespace namespace,
			@NonNull String localName) {

		return Optional.ofNullable(element.orElse(null))
				.map(e -> e.getElementsByTagNameNS(namespace.getNamespaceURI(), localName))
				.filter(nodeList -> nodeList.getLength() == NumberUtils.INTEGER_ONE.intValue())
				.map(nodeList -> nodeList.item(NumberUtils.INTEGER_ZERO))
				.map(Node::getFirstChild)
				.filter(Objects::nonNull)
				.map(Node::getNodeValue);
	}

	private SecurityContextHelper() {
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}
}

/*
 * Checks how SecurityContextHelper finds a WS-SecureConversation token and its Identifier in SOAP
 * headers. Headers are built by parsing small XML strings with a namespace-aware DOM parser, so
 * elements carry real namespaces. A Security header counts only in the WS-Security namespace, and
 * only when it holds a SecurityContextToken. findValueBy gives nothing when the Identifier is
 * repeated, while parseIdentifierInSecurityContext takes the first one and throws TrustException
 * when there is none.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.authentication;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.StringReader;
import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.cxf.headers.Header;
import org.apache.cxf.ws.security.trust.TrustException;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class SecurityContextHelperTest {

    /**
     * The WS-Security extension namespace; Security headers in any other namespace are passed
     * over.
     */
    private static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    /**
     * The WS-SecureConversation namespace of the token and of its Identifier.
     */
    private static final String WSC = "http://schemas.xmlsoap.org/ws/2005/02/sc";

    @Test
    void theIdentifierComesFromTheFirstSecurityHeaderWithAToken() throws Exception {
        // The first header has the right local name and a token but the wrong namespace, the
        // second is a WS-Security header without a token, and only the third qualifies.
        List<Header> headers = List.of(header("urn:other", "Security", "<wsc:SecurityContextToken xmlns:wsc=\"" + WSC
                + "\"><wsc:Identifier>bipro:other</wsc:Identifier></wsc:SecurityContextToken>"),
            header(WSSE, "Security", ""),
            header(WSSE, "Security", "<wsc:SecurityContextToken xmlns:wsc=\"" + WSC + "\"><wsc:Identifier>bipro:abc</wsc:Identifier></wsc:SecurityContextToken>"));

        assertThat(SecurityContextHelper.findSecurityContextTokenIdentifierFromHeaders(headers)).contains("bipro:abc");
        // Without the third header no candidate qualifies, and the result is an empty Optional
        // rather than an exception.
        assertThat(SecurityContextHelper.findSecurityContextTokenIdentifierFromHeaders(headers.subList(0, 2))).isEmpty();
    }

    @Test
    void aTokenWithoutOneIdentifierHasNone() throws Exception {
        Element token = SecurityContextHelper.findSecurityContextToken(header(WSSE, "Security",
            "<wsc:SecurityContextToken xmlns:wsc=\"" + WSC + "\"><wsc:Identifier>a</wsc:Identifier><wsc:Identifier>b</wsc:Identifier></wsc:SecurityContextToken>")).get();
        Element empty = SecurityContextHelper.findSecurityContextToken(header(WSSE, "Security",
            "<wsc:SecurityContextToken xmlns:wsc=\"" + WSC + "\"/>")).get();

        // With two Identifier children findValueBy returns empty, whereas
        // parseIdentifierInSecurityContext on the next line takes the first.
        assertThat(SecurityContextHelper.findValueBy(Optional.of(token), eu.evtenix.biproadapter.provider.common.genericapi.util.XmlNamespace.WS_SECURE_CONVERSATION, "Identifier")).isEmpty();
        assertThat(SecurityContextHelper.parseIdentifierInSecurityContext(token)).isEqualTo("a");
        // A token with no Identifier at all is reported as a TrustException.
        assertThatThrownBy(() -> SecurityContextHelper.parseIdentifierInSecurityContext(empty)).isInstanceOf(TrustException.class);
    }

    /**
     * Wraps the content in an element of the given namespace and local name and parses it
     * namespace-aware; without setNamespaceAware the elements would carry no namespace for the
     * helper to match.
     */
    private static Header header(String namespace, String localName, String content) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element element = factory.newDocumentBuilder().parse(new InputSource(new StringReader(
            "<h:" + localName + " xmlns:h=\"" + namespace + "\">" + content + "</h:" + localName + ">"))).getDocumentElement();
        return new Header(new QName(namespace, localName), element);
    }
}

/*
 * Inbound SOAP interceptor that, when authentication is enabled in the adapter properties, finds
 * the SecurityContextToken in the request's SOAP headers and has the STSClient validate it.
 * Headers come from RequestContext rather than the message itself, and the first header carrying a
 * token wins. Failures surface as exceptions thrown out of handleMessage, which stop processing of
 * the message.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.authentication;

import eu.evtenix.biproadapter.provider.common.genericapi.RequestContext;
import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.InBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.GenericStandardAdapterProperties;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.InitializeRequestContextInterceptor;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.authentication.SecurityContextHelper;

import java.util.List;
import java.util.Optional;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.common.i18n.UncheckedException;
import org.apache.cxf.headers.Header;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.phase.Phase;
import org.apache.cxf.ws.security.tokenstore.SecurityToken;
import org.apache.cxf.ws.security.trust.STSClient;
import org.apache.cxf.ws.security.trust.TrustException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.w3c.dom.Element;

@Component
@InBiproAdapterInterceptor
public class SecurityTokenAuthenticationInterceptor extends AbstractSoapInterceptor {

	private static final Logger LOG = LoggerFactory.getLogger(SecurityTokenAuthenticationInterceptor.class);

	private final STSClient stsClient;
	private final boolean authenticationRequired;

	@Autowired
	public SecurityTokenAuthenticationInterceptor(STSClient stsClient, GenericStandardAdapterProperties properties) {
		super(Phase.UNMARSHAL);

		this.stsClient = stsClient;
		this.authenticationRequired = properties.isAuthenticationRequired();

		// Runs in the UNMARSHAL phase after InitializeRequestContextInterceptor, since the token
		// lookup reads SOAP headers from RequestContext.
		addAfter(InitializeRequestContextInterceptor.class.getName());
	}

	@Override
	public void handleMessage(SoapMessage message) throws Fault {
		// With authentication disabled every message passes without any header being inspected.
		if (!authenticationRequired) {
			return;
		}

		try {
			Element securityContextToken = findSecurityContextTokenElement();
			// Only the token element is supplied; the other two constructor arguments are null.
			SecurityToken tok = new SecurityToken(null, securityContextToken, null);
			LOG.debug("STSClient uses wsdl-location: {}", stsClient.getWsdlLocation());
			stsClient.validateSecurityToken(tok);
			LOG.debug("SCT is valid");
		} catch (TrustException e) {
			LOG.warn("SCT is invalid");
			throw e;
		} catch (Exception e) {
			LOG.error("Error while validating SCT");
			throw new UncheckedException(e);
		}
	}

	private Element findSecurityContextTokenElement() {
		List<Header> soapHeaders = RequestContext.getSoapHeaders();
		Optional<Element> securityContextToken = soapHeaders.stream()
				.map(SecurityContextHelper::findSecurityContextToken)
				.filter(Optional::isPresent)
				.map(Optional::get)
				.findFirst();
		if (!securityContextToken.isPresent()) {
			throw new TrustException(new IllegalStateException("No SecurityContextToken found"));
		}
		return securityContextToken.get();
	}

}

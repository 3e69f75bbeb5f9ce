/*
 * Spring configuration that builds the STSClient used for token validation, reading its target
 * from GenericStandardAdapterProperties and importing the CXF bus definition.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.authentication;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.GenericStandardAdapterProperties;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.Bus;
import org.apache.cxf.ext.logging.LoggingInInterceptor;
import org.apache.cxf.ext.logging.LoggingOutInterceptor;
import org.apache.cxf.ws.security.trust.STSClient;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

@Configuration
@ImportResource({"classpath:META-INF/cxf/cxf.xml"})
public class SecurityConfiguration {

	private final String wsdlLocation;
	private final String stsServiceName;
	private final String stsEndpointName;
	private final String stsLocation;

	public SecurityConfiguration(GenericStandardAdapterProperties properties) {
		wsdlLocation = properties.getAuthenticationWsdlLocation();
		stsServiceName = properties.getAuthenticationServiceName();
		stsEndpointName = properties.getAuthenticationEndpointName();
		stsLocation = properties.getAuthenticationStsLocation();
	}

	@Bean
	STSClient stsClient(Bus bus) {
		STSClient stsClient = new STSClient(bus);
		// A non-blank STS location is used directly and the WSDL location, service and endpoint
		// names are ignored; otherwise the client is addressed through those three WSDL settings.
		if (StringUtils.isNotBlank(stsLocation)) {
			stsClient.setLocation(stsLocation);
		} else {
			stsClient.setWsdlLocation(wsdlLocation);
			stsClient.setServiceName(stsServiceName);
			stsClient.setEndpointName(stsEndpointName);
		}

		// The WS-Trust namespace is fixed here, and the two logging interceptors log the client's
		// outgoing and incoming STS messages.
		stsClient.setNamespace("http://schemas.xmlsoap.org/ws/2005/02/trust");
		stsClient.getInInterceptors().add(new LoggingInInterceptor());
		stsClient.getOutInterceptors().add(new LoggingOutInterceptor());

		return stsClient;
	}
}

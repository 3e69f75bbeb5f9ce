/*
 * Builder-created CXF conduit configurer that only touches conduits whose name contains
 * SecurityTokenService, ignoring case. For those it may add Basic credentials, then applies a
 * client policy with the optional connection timeout and proxy settings, reusing the conduit's
 * existing policy when one is set.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.authentication;

import lombok.Builder;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.configuration.security.AuthorizationPolicy;
import org.apache.cxf.configuration.security.ProxyAuthorizationPolicy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transport.http.HTTPConduitConfigurer;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
@ToString
public class HTTPConduitBasicAuthConfigurer implements HTTPConduitConfigurer {

	private static final Logger log = LoggerFactory.getLogger(HTTPConduitBasicAuthConfigurer.class);
	private static final String SUPPORTED_AUTH_TYPE = "Basic";

	private final String authorizationType;
	private final String username;
	private final String password;

	private final boolean isProxyEnabled;
	private final String proxyHost;
	private final Integer proxyPort;
	private final String proxyUsername;
	private final String proxyPassword;

	private final Long connectionTimeout;

	@Override
	public void configure(final String name, final String address, final HTTPConduit conduit) {
		String conduitName = conduit.getConduitName();
		if (StringUtils.containsIgnoreCase(conduitName, "SecurityTokenService")) {
			if (SUPPORTED_AUTH_TYPE.equalsIgnoreCase(authorizationType)) {
				log.info("Configuring HTTPConduit {} to use Basic Authentication", conduitName);
				conduit.setAuthorization(authorizationPolicy());
			} else if (!StringUtils.isBlank(authorizationType)) {
				log.warn("Authorization type is not supported: {}", authorizationType);
			}

			HTTPClientPolicy httpClientPolicy = createHttpClientPolicy(conduit);
			conduit.setClient(httpClientPolicy);
		}
	}

	private HTTPClientPolicy createHttpClientPolicy(HTTPConduit conduit) {
		HTTPClientPolicy client = conduit.getClient();
		// Starting from the conduit's current policy keeps settings made elsewhere; a fresh policy
		// is only created when none exists.
		if (client == null) {
			client = new HTTPClientPolicy();
		}

		if (connectionTimeout != null) {
			client.setConnectionTimeout(connectionTimeout);
		}

		if (isProxyEnabled) {
			log.info("Configuring HTTPConduit {} to use proxy {}:{}", conduit.getConduitName(), proxyHost, proxyPort);
			// Proxy credentials are sent only when both proxy username and password are non-blank,
			// and always as Basic; without them the proxy host and port are still set.
			if (StringUtils.isNoneBlank(proxyUsername, proxyPassword)) {
				ProxyAuthorizationPolicy proxyAuthentication = new ProxyAuthorizationPolicy();
				proxyAuthentication.setAuthorizationType(SUPPORTED_AUTH_TYPE);
				proxyAuthentication.setUserName(proxyUsername);
				proxyAuthentication.setPassword(proxyPassword);

				conduit.setProxyAuthorization(proxyAuthentication);
			}

			client.setProxyServer(proxyHost);
			client.setProxyServerPort(proxyPort);
		}

		return client;
	}

	private AuthorizationPolicy authorizationPolicy() {
		AuthorizationPolicy authorizationPolicy = new AuthorizationPolicy();
		authorizationPolicy.setAuthorizationType(SUPPORTED_AUTH_TYPE);
		authorizationPolicy.setUserName(username);
		authorizationPolicy.setPassword(password);
		return authorizationPolicy;
	}
}

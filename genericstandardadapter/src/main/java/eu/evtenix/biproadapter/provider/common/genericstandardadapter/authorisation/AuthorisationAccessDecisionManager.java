/*
 * Decides access to secured methods by asking the authorisation service whether the current user
 * holds the required permission for the configured service domain. The enabled flag and domain are
 * fixed at construction, and the REST client is built only when authorisation is enabled. When it
 * is disabled, decide returns without checking, so every call is let through.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.authorisation;

import eu.evtenix.biproadapter.provider.common.genericapi.RequestContext;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.GenericStandardAdapterProperties;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.utilities.Constants;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.SpringSecurityMessageSource;
import org.springframework.stereotype.Component;

/**
 * Checks the permission of the current user for the configured service domain with the authorisation service, Venta.
 */
@Component
public class AuthorisationAccessDecisionManager implements AccessDecisionManager {
    private static final Logger log = LoggerFactory.getLogger(AuthorisationAccessDecisionManager.class);

    private final boolean isAuthorisationEnabled;
    private final String domain;
    /**
     * Left null when authorisation is disabled; decide only reaches it behind the same flag.
     */
    private VentaRestClient client;

    public AuthorisationAccessDecisionManager(GenericStandardAdapterProperties properties) {
        this.isAuthorisationEnabled = properties.isAuthorisationEnabled();
        this.domain = properties.getServiceDomain();
        if (isAuthorisationEnabled) {
            this.client = new VentaRestClient(properties.getAuthorisationUrl());
        }
    }

    public void decide(Authentication authentication, Object object, Collection<ConfigAttribute> configAttributes) {
        if (isAuthorisationEnabled) {

            // A request without a user id is still checked, using the placeholder value as the
            // user.
            String userId = RequestContext.getUserId().orElse(Constants.UNKNOWN_VALUE);
            // Only the first attribute is used as the permission; an empty collection makes next()
            // throw NoSuchElementException.
            String permission = configAttributes.iterator().next().getAttribute();

            // checkAuthority returns 1 for granted and -1 for denied, so any result other than 1
            // is a denial.
            if (client.checkAuthority(userId, domain, permission) != 1) {
                // Falls back to "Access is denied" when the message source has no text for this
                // key.
                throw new AccessDeniedException(SpringSecurityMessageSource.getAccessor().getMessage("AbstractAccessDecisionManager.accessDenied", "Access is denied"));
            }
        }
    }

    /**
     * Accepts any attribute that carries a string value, since that string becomes the permission.
     */
    public boolean supports(ConfigAttribute attribute) {
        return attribute.getAttribute() != null;
    }

    public boolean supports(Class<?> clazz) {
        return true;
    }

}

/*
 * Turns on @Secured method security and replaces Spring's default access decision manager with the
 * authorisation manager. Each @Secured value then arrives in its decide call as the permission to
 * check.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.authorisation;

import org.springframework.context.annotation.Configuration;
import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.method.configuration.GlobalMethodSecurityConfiguration;

@Configuration
@EnableGlobalMethodSecurity(securedEnabled = true)
public class AuthorisationConfiguration extends GlobalMethodSecurityConfiguration {

    private AuthorisationAccessDecisionManager authorisationAccessDecisionManager;

    public AuthorisationConfiguration(AuthorisationAccessDecisionManager authorisationAccessDecisionManager) {
        this.authorisationAccessDecisionManager = authorisationAccessDecisionManager;
    }

    @Override
    protected AccessDecisionManager accessDecisionManager() {
        return authorisationAccessDecisionManager;
    }
}

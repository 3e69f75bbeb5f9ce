/*
 * Spring Security setup whose only change is turning off CSRF checks on the HTTP filter chain.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter;

import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;

/**
 * Spring Security
 */
@EnableWebSecurity
public class WebSecurityConfiguration  extends WebSecurityConfigurerAdapter {
    /**
     * Because super is not called, the adapter's default request authorisation, form login and
     * HTTP Basic setup are not added.
     */
    @Override
    protected void configure(HttpSecurity http) throws Exception {
            http.csrf().disable();
    }
}

/*
 * Provides the BiproVersion bean by parsing the version string from
 * GenericStandardAdapterProperties. @ConditionalOnMissingBean lets another definition take
 * precedence; the interceptors and exception handler in this package depend on this bean.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter;

import eu.evtenix.biproadapter.provider.common.genericapi.BiproVersion;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BiproVersionConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public BiproVersion biproVersion(GenericStandardAdapterProperties properties) {
        return BiproVersion.parse(properties.getBiproVersion());
    }
}

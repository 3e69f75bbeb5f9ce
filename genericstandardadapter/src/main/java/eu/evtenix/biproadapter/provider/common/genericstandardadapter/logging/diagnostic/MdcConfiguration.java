/*
 * Spring configuration for the diagnostic logging package. It scans the package for components,
 * builds the single DefaultMdcManager from the adapter properties, and creates
 * MdcInitializerInterceptor only under the test_440 profile.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.diagnostic;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.GenericStandardAdapterProperties;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.logging.diagnostic.MdcManager;

import java.util.Optional;

import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.springframework.cloud.sleuth.Tracer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Profile;

/**
 * The scan skips MdcInitializerInterceptor, so it exists only through the profile bean below and
 * is not built twice.
 */
@Configuration
@ComponentScan(basePackages = {"eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.diagnostic"},
        excludeFilters = {
                @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, value = MdcInitializerInterceptor.class)
        }
)
public class MdcConfiguration {

    @Bean
    public MdcManager getMdcManager(final GenericStandardAdapterProperties properties) {
        // The BiPRO version is appended to the service name, so a name "adapter" and a version "V"
        // give "adapter vV".
        return new DefaultMdcManager(properties.getServiceName() + " v" + properties.getBiproVersion(),
                properties.getServiceInstanceId(), properties.getIpAddressProbeHost());
    }

    /**
     * The interceptor <strong>must be</strong> the very first soap interceptor in the interceptor chain!
     */
    @Profile("test_440")
    @Bean(name = "mdcInitializerInterceptor")
    public AbstractSoapInterceptor getMdcInitializerInterceptor(final MdcManager mdcManager, final Optional<Tracer> tracer) {
        // An empty Optional, when no Tracer bean exists, makes the interceptor fall back to random
        // request IDs.
        return new MdcInitializerInterceptor(mdcManager, tracer);
    }
}

package eu.evtenix.biproadapter.provider.norm420common.api;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * <p>
 * <code>Norm420CommonApiConfiguration</code> class concerns the API module configuration.
 * </p>
 */
@Configuration
@ComponentScan
public class Norm420CommonApiConfiguration {
}

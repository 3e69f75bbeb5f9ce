/*
 * Spring configuration that component-scans this package and its subpackages and registers the
 * adapter's components.
 */
package eu.evtenix.biproadapter.provider.norm420common.standardadapter;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan
public class Norm420CommonConfiguration {
}

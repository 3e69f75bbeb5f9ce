/*
 * Makes Spring scan this package and its subpackages for components.
 */
package eu.evtenix.biproadapter.provider.common.genericapi;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan
public class GenericApiConfiguration
{

}

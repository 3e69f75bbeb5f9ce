/*
 * Supplies the default ProzessAntwortExtractor used by the outbound statistics interceptor.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.statistics;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.ProzessAntwortExtractor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class StatisticsConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public ProzessAntwortExtractor createDefaultProzessAntwortExtractor() {
        return new ReflectionBasedProzessAntwortExtractor();
    }

}

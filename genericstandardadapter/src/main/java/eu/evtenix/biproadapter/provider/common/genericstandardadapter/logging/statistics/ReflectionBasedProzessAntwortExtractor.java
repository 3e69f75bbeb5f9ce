/*
 * Pulls the CTProzessAntwort out of an arbitrary BiPRO response object by reading its property
 * named response through GenericUtil. It is the default ProzessAntwortExtractor that
 * StatisticsConfiguration registers.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.statistics;

import eu.evtenix.biproadapter.provider.common.genericapi.util.GenericUtil;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.ProzessAntwortExtractor;

import java.util.Optional;

import net.bipro.namespace.nachrichten.CTProzessAntwort;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReflectionBasedProzessAntwortExtractor implements ProzessAntwortExtractor {

    private static final Logger log = LoggerFactory.getLogger(ReflectionBasedProzessAntwortExtractor.class);
    private static final String PROZESS_ANTWORT_ATTRIBUTE = "response";

    @Override
    public Optional<CTProzessAntwort> extractProzessAntwort(Object biproResponse) {
        var prozessAntwort = GenericUtil.getProperty(biproResponse, PROZESS_ANTWORT_ATTRIBUTE);
        // A missing property, a null value or any other type fails this check, so callers get an
        // empty Optional instead of a cast error.
        if (prozessAntwort instanceof CTProzessAntwort) {
            return Optional.of((CTProzessAntwort) prozessAntwort);
        }
        log.warn("CTProzessAntwort could not be extracted from BiPRO response. Logging features will malfunction.");
        return Optional.empty();
    }

}

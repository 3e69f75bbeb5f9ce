/*
 * Collects named value suppliers for one request's statistics log line. Interceptors register
 * suppliers while the response is processed, and the writer interceptor later reads every key and
 * evaluates its supplier, so values are computed only at write time. The entry is shared per
 * request through RequestContext.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.statistics;

import static eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.statistics.GenericStatisticalLogEntryKeys.STATISTIC_LOG;

import eu.evtenix.biproadapter.provider.common.genericapi.RequestContext;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.utilities.Constants;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.utilities.ContextKeys;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatisticalLogEntry {

    private static final Logger log = LoggerFactory.getLogger(StatisticalLogEntry.class);
    public static final String STATISTIC_LOG_IDENTIFIER = "stats";

    private static final String KEY_ALREADY_EXISTS_MESSAGE = "Key already exists: %s";

    private Map<String, Supplier<String>> suppliers = new HashMap<>();

    public StatisticalLogEntry() {
        // Every entry starts with this marker key, so the written line always carries the stats
        // identifier.
        addSupplier(STATISTIC_LOG, () -> STATISTIC_LOG_IDENTIFIER);
    }

    public static StatisticalLogEntry getInstanceForCurrentRequest() {
        return RequestContext.getValueRequired(ContextKeys.STATISTICAL_LOG_ENTRY.getKey());
    }

    public void addSupplier(String key, Supplier<String> supplier) {
        // A second supplier for the same key replaces the first; the replacement is only logged.
        if (null != suppliers.put(key, supplier)) {
            log.info(String.format(KEY_ALREADY_EXISTS_MESSAGE, key));
        }
    }

    public String getValue(String key) {
        Objects.requireNonNull(key);
        // Unknown keys and suppliers that return null both yield Constants.UNKNOWN_VALUE.
        String logValue = suppliers.getOrDefault(key, () -> Constants.UNKNOWN_VALUE).get();
        return logValue != null ? logValue : Constants.UNKNOWN_VALUE;
    }

    public Set<String> getSupplierKeys() {
        return suppliers.keySet();
    }

}

/*
 * Lists the permitted context keys, each bound to a fixed lookup string that getKey returns.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.utilities;

/**
 * Contains the allowed context keys.
 */
public enum ContextKeys {

    STATISTICAL_LOG_ENTRY("statistics.log.entry"),

    BIPRO_CONNECT_MDC_KEYS("BiproConnectMdcKeys");

    /**
     * The string actually used as the key, e.g. "statistics.log.entry" for STATISTICAL_LOG_ENTRY.
     */
    private final String key;

    ContextKeys(final String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

}

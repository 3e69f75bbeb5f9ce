/*
 * Holds the key under which the Norm426 statistics interceptor records the operating mode in a
 * StatisticalLogEntry.
 */
package eu.evtenix.biproadapter.provider.norm426.product.standardadapter.logging.statistics;

public final class Norm426StatisticalLogEntryKeys {

    public static final String OPERATING_MODE = "fcba.betriebsart";

    /**
     * Throws even when reached through reflection, so no instance can exist.
     */
    private Norm426StatisticalLogEntryKeys() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
    
}

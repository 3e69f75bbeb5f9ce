/*
 * Holds the key names used in a StatisticalLogEntry, which the writer interceptor copies into the
 * MDC as property names when the statistics line is written.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.statistics;

public final class GenericStatisticalLogEntryKeys {

    public static final String REQUEST_STARTED_TIME_STAMP = "fcba.request.started";
    public static final String RESPONSE_STATUS = "fcba.response.status";
    public static final String REQUEST_DURATION = "fcba.request.processing.time";
    public static final String USER_ID = "fcba.userid";
    public static final String ERROR_MESSAGE = "fcba.error.message";
    public static final String STATISTIC_LOG = "fcba.logger";
    public static final String DOCUMENT_CHECKSUMS = "fcba.docs.checksums";

    /**
     * Throws even when called reflectively, so no instance can ever exist.
     */
    private GenericStatisticalLogEntryKeys() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}

package eu.evtenix.biproadapter.provider.norm420common.standardadapter.logging.statistics;

/** Container for statistical log entry keys. */
public final class Norm420CommonStatisticalLogEntryKeys {

  /** Id of the product. */
  public static final String PRODUCT_ID = "fcba.product.id";

  /** Products sector (Sparte). Available only for outbound messages */
  public static final String PRODUCT_SPARTE = "fcba.sparte";

  /** VM request number. */
  public static final String OPERATION_NUMBER_VM = "fcba.antragsnummer.vm";

  /** Agent number. */
  public static final String AGENT_NUMBER = "fcba.agent.number";

  /** Tariff information. */
  public static final String TARIF = "fcba.tariff.id";

  /** The 'job key' (Beruf Schluessel). */
  public static final String JOB_KEY = "fcba.beruf.schluessel";

  /**
   * Throwing here also blocks instantiation through reflection.
   */
  private Norm420CommonStatisticalLogEntryKeys() {
    throw new UnsupportedOperationException(
        "This is a utility class and cannot be instantiated");
  }
}

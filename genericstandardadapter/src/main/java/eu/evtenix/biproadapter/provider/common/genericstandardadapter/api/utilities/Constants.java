/*
 * Shared string constants; an unset MDC value is written as the same placeholder used for unknown
 * values.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.utilities;

public final class Constants {

	public static final String UNKNOWN_VALUE = "n.a.";
	public static final String EMPTY_MDC_VALUE = UNKNOWN_VALUE;

	private Constants() {
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}

}

/*
 * Unchecked exception that carries a ready CTProzessAntwort. getProzessAntwort casts it to the
 * subtype the caller expects, and a mismatch fails with ClassCastException where the result is
 * assigned.
 */
package eu.evtenix.biproadapter.provider.common.genericapi.exception;

import net.bipro.namespace.nachrichten.CTProzessAntwort;

public class RequestValidationException extends RuntimeException
{
    private final CTProzessAntwort prozessAntwort;

    public <T extends CTProzessAntwort> RequestValidationException(T prozessAntwort)
    {
        this.prozessAntwort = prozessAntwort;
    }

    public <T extends CTProzessAntwort> T getProzessAntwort()
    {
        return (T)prozessAntwort;
    }
}

/*
 * Three message kinds, each holding German text returned by value(); CommonBiproObjectFactory
 * turns each constant into the STMeldungsart constant of the same name.
 */
package eu.evtenix.biproadapter.provider.common.genericapi.data.simpletype;

public enum SimpleTypeMeldungsart
{
    /**
     * Meldungsart "Fehler"
     */
    FEHLER("Fehler"),

    /**
     * Meldungsart "Hinweis"
     */
    HINWEIS("Hinweis"),

    /**
     * Meldungsart "Warnung"
     */
    WARNUNG("Warnung");

    private final String value;

    private SimpleTypeMeldungsart(String value)
    {
        this.value = value;
    }

    public String value()
    {
        return value;
    }
}

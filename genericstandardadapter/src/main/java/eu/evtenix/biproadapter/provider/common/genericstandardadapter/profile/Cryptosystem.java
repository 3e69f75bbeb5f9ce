/*
 * Defines string identifiers for cryptosystem variants, plus separate base64 and ignore values, as
 * compile-time constants that other code can compare against. The class only groups these values.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.profile;

/**
 * This class contains the cryptosystems identifiers.
 */
public final class Cryptosystem {

    public static final String JKT_ENCRYPTION = "jkt_encryption";
    public static final String JKS_ENCRYPTION = "jks_encryption";
    public static final String JKS_SIGNATURE = "jks_signature";
    public static final String JKS_ENCRYPTION_SIGNATURE = "jks_encryption_signature";

    public static final String BASE64 = "base64";

    public static final String IGNORE = "ignore";

    /**
     * Throws even when reached through reflection, so no instance of this holder can ever exist.
     */
    private Cryptosystem() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}

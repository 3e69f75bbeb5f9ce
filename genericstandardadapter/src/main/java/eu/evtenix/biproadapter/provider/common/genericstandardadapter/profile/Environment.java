/*
 * Groups the environment profile names as string constants, including a negated test profile and a
 * separate test_440 profile; the class itself cannot be instantiated.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.profile;

/**
 * This class contains environment profile identifiers.
 */
public final class Environment {

    public static final String DEFAULT = "default";
    public static final String LOCAL = "local";

    public static final String DEV = "development";

    public static final String TEST = "test";

    /**
     * The leading '!' is the negation form used in Spring profile expressions, applied here to the
     * same name as TEST.
     */
    public static final String NO_TEST = "!test";

    public static final String PROD = "production";

    public static final String TEST_440 = "test_440";

    private Environment() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
